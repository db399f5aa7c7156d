package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import wfr.com.WFRComponent;

public class HTMLElementFactoryTest {

	private static WFRComponent component(final char letter) {
		return new WFRComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public char getType() {
				return letter;
			}
		};
	}

	@Test
	public void eachComponentTypeOfTheApplicationGetsItsElement() {
		char[] types = { 'B', 'C', 'E', 'G', 'H', 'I', 'K', 'L', 'M', 'R', 'V', 'Z', 'A', 'D', 'U', 'N' };
		Class<?>[] classes = { HTMLButton.class, HTMLComboBox.class, HTMLEdit.class, HTMLGrid.class,
				HTMLCheckbox.class, HTMLImage.class, HTMLLookup.class, HTMLPanel.class, HTMLMemo.class,
				HTMLRadioGroup.class, HTMLPanel.class, HTMLHidden.class, HTMLChart.class, HTMLDetailPanel.class,
				HTMLDualList.class, HTMLTreeViewLevel.class };
		for (int i = 0; i < types.length; i++) {
			assertEquals(String.valueOf(types[i]), classes[i].getSimpleName(),
					HTMLElementFactory.getComponentClassName(component(types[i])));
		}
	}

	@Test
	public void theSystemComponentIsNotDrawn() throws Exception {
		WFRComponent system = component('S');
		assertNull(HTMLElementFactory.getInstance(null, null, system, null, null, null));
		assertEquals("HTMLElement", HTMLElementFactory.getComponentClassName(system));
	}
}
