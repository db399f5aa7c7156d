package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.util.Resources;

/**
 * Cria o elemento HTML de cada componente, pela letra do seu tipo (as constantes de HTMLElement).
 * Um tipo sem elemento (o componente do sistema ou do formulário) não é desenhado.
 */
public class HTMLElementFactory {

	private HTMLElementFactory() {
	}

	/** Classe do elemento que desenha o tipo informado, ou null se o tipo não tem elemento. */
	static Class<? extends HTMLElement> getElementClass(char type) {
		switch (type) {
		case HTMLElement.CHART:
			return HTMLChart.class;
		case HTMLElement.BUTTON:
			return HTMLButton.class;
		case HTMLElement.COMBOBOX:
			return HTMLComboBox.class;
		case HTMLElement.DETAILPANEL:
			return HTMLDetailPanel.class;
		case HTMLElement.EDIT:
			return HTMLEdit.class;
		case HTMLElement.GRID:
			return HTMLGrid.class;
		case HTMLElement.CHECKBOX:
			return HTMLCheckbox.class;
		case HTMLElement.IMAGE:
			return HTMLImage.class;
		case HTMLElement.LOOKUP:
			return HTMLLookup.class;
		case HTMLElement.LABEL:
		case HTMLElement.BEVEL:
			return HTMLPanel.class;
		case HTMLElement.MEMO:
			return HTMLMemo.class;
		case HTMLElement.TREEVIEWLEVEL:
			return HTMLTreeViewLevel.class;
		case HTMLElement.RADIOGROUP:
			return HTMLRadioGroup.class;
		case HTMLElement.DUALLIST:
			return HTMLDualList.class;
		case HTMLElement.HIDDEN:
			return HTMLHidden.class;
		default:
			return null;
		}
	}

	public static HTMLElement getInstance(HTMLInterface htmli, WFRData data, WFRComponent component,
			WFRSystem sys, ResultSet rs, PrintWriter out) throws Exception {
		Class<? extends HTMLElement> elementClass = getElementClass(component.getType());
		if (elementClass == null) {
			return null;
		}
		Constructor<? extends HTMLElement> constructor = elementClass.getConstructor(HTMLInterface.class,
				WFRData.class, WFRSystem.class, WFRComponent.class, ResultSet.class, PrintWriter.class);
		try {
			return constructor.newInstance(htmli, data, sys, component, rs, out);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	/** O campo oculto de um componente: guarda o seu valor na página sem mostrá-lo. */
	public static HTMLHidden getHiddenInstance(HTMLInterface htmli, WFRData data, WFRComponent component,
			WFRSystem sys, ResultSet rs, PrintWriter out) throws Exception {
		return new HTMLHidden(htmli, data, sys, component, rs, out);
	}

	/** Nome da classe do elemento do componente, a chave das suas dependências de script. */
	public static String getComponentClassName(WFRComponent component) {
		Class<? extends HTMLElement> elementClass = getElementClass(component.getType());
		return (elementClass != null ? elementClass : HTMLElement.class).getSimpleName();
	}

	/** Nome do tipo do componente para as mensagens: o do recurso de mesmo nome da classe, se houver. */
	public static String getComponentName(WFRComponent component, Resources rb) {
		String className = getComponentClassName(component);
		return rb != null ? rb.getString(className, className) : className;
	}
}
