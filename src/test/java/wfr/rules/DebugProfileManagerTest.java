package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What HTMLInterface does with the debugger and the profiler of a session in development mode.
 * The system has its own code, so no other test's rules meet these managers.
 */
public class DebugProfileManagerTest {

	private final RulesTestSystem sys = new RulesTestSystem() {
		private static final long serialVersionUID = 1L;
		{
			code = "DBG";
		}
	};

	@Test
	public void aSessionFollowsTheGlobalProfilerAndCannotDebugWhileItRuns() throws Exception {
		DebugManager.getMyDebugManager("s1", sys).setDevelopmentMode(true);
		ProfileManager.getMyProfileManager(sys, "s1").setDevelopmentMode(true);
		ProfileManager global = ProfileManager.getGlobalProfileManager(sys);
		DebugManager debug = DebugManager.getDebugManager("s1", sys);
		try {
			assertEquals("", global.start());
			assertSame(global, ProfileManager.getProfileManager(sys, "s1"));

			assertFalse(debug.setActive(true).isEmpty());
			assertFalse(debug.isActive());

			global.finish();
			assertEquals("", debug.setActive(true));
			assertTrue(debug.isActive());
			assertSame(debug, DebugManager.getDebugManager("s1", sys));
			assertFalse(ProfileManager.getProfileManager(sys, "s1").setActive(true).isEmpty());
			assertFalse(ProfileManager.getProfileManager(sys, "s1").isActive());
		} finally {
			debug.setActive(false);
			global.setActive(false);
		}
		assertFalse(debug.isActive());
	}

	@Test
	public void outsideDevelopmentModeNothingIsSwitchedOn() throws Exception {
		DebugManager debug = DebugManager.getMyDebugManager("s2", sys);
		ProfileManager profile = ProfileManager.getMyProfileManager(sys, "s2");

		debug.setActive(true);
		profile.setActive(true);

		assertFalse(debug.isActive());
		assertFalse(profile.isActive());
	}
}
