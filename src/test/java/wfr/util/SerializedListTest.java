package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.Serializable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializedListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static class Item implements GUIDInterface, Serializable {
		private static final long serialVersionUID = 1L;
		private final String guid;

		Item(String guid) {
			this.guid = guid;
		}

		public String getGUID() {
			return guid;
		}
	}

	@Test
	public void insertingAndRemovingInTheMiddleKeepsTheOrder() throws Exception {
		SerializedList<Item> list = new SerializedList<Item>(folder.newFolder("lista"));
		String[] guids = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l" };
		for (String guid : guids)
			list.add(new Item(guid));

		list.add(1, new Item("novo"));
		list.remove(6);

		assertEquals(12, list.size());
		assertEquals(0, list.indexOf(new Item("a")));
		assertEquals(1, list.indexOf(new Item("novo")));
		assertEquals(2, list.indexOf(new Item("b")));
		assertEquals(5, list.indexOf(new Item("e")));
		assertEquals(-1, list.indexOf(new Item("f")));
		assertEquals(6, list.indexOf(new Item("g")));
		assertEquals(11, list.indexOf(new Item("l")));
		assertEquals("g", list.get(6).getGUID());
	}

	static class Unsaved extends Item {
		private static final long serialVersionUID = 1L;
		final Object lock = new Object(); // not serializable

		Unsaved(String guid) {
			super(guid);
		}
	}

	@Test
	public void anElementThatCannotBeWrittenIsNotAdded() throws Exception {
		SerializedList<Item> list = new SerializedList<Item>(folder.newFolder("lista"));
		list.add(new Item("a"));
		list.add(new Item("b"));

		assertFalse(list.add(new Unsaved("x")));
		list.add(1, new Unsaved("y"));

		assertEquals(2, list.size());
		assertEquals("b", list.get(1).getGUID());
	}
}
