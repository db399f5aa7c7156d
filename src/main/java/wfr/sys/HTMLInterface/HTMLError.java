package wfr.sys.HTMLInterface;

import java.io.Serializable;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Erro ao desenhar um formulário ou componente: o texto é a mensagem formatada com o formulário,
 * o componente e a exceção, no idioma dos recursos informados.
 */
public class HTMLError implements Serializable {

	private static final long serialVersionUID = 1L;

	public WFRComponent COMPONENT;
	public HTMLElement ELEMENT;
	public WFRForm FORM;
	public Exception EXCEPTION;
	private transient Resources resources;

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	@Override
	public String toString() {
		return Functions.formatError(EXCEPTION, COMPONENT, FORM, resources);
	}
}
