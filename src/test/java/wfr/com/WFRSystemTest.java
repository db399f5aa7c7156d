/*
 * Closing a WFRSystem must cancel its FLOW_JOB_CONTROLLER_TIMER. java.util.Timer throws
 * IllegalStateException when a task is scheduled on a cancelled timer, and that exception is what
 * the test waits for.
 */
package wfr.com;

import static org.junit.Assert.fail;

import java.util.TimerTask;

import org.junit.Test;

import wfr.rules.RulesTestSystem;

public class WFRSystemTest {

	@Test
	public void aClosedSystemStopsItsFlowJobTimer() {
		WFRSystem system = new RulesTestSystem();
		system.close();
		try {
			system.FLOW_JOB_CONTROLLER_TIMER.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000L);
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
