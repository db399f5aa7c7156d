/*
 * Checks that WFRShortcut equality and hash code follow its id. Two shortcuts with id 7 count as
 * one in a HashSet, so three adds give a size of 2, and a new shortcut with id 8 is found.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class WFRShortcutTest {

	private static WFRShortcut shortcut(String id) {
		WFRShortcut shortcut = new WFRShortcut();
		shortcut.setId(id);
		return shortcut;
	}

	@Test
	public void shortcutsWithTheSameIdAreOneInASet() {
		Set<WFRShortcut> shortcuts = new HashSet<WFRShortcut>();
		shortcuts.add(shortcut("7"));
		shortcuts.add(shortcut("7"));
		shortcuts.add(shortcut("8"));

		assertEquals(2, shortcuts.size());
		assertTrue(shortcuts.contains(shortcut("8")));
	}
}
