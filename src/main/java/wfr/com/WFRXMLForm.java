package wfr.com;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import wfr.database.DBConnection;

/**
 * Formulário descrito num elemento XML (os formulários de acesso e os formulários de arquivo
 * XML do sistema):
 *
 * <pre>
 * &lt;FORM CODE="..."&gt;
 *   &lt;PROPERTIES&gt;...&lt;/PROPERTIES&gt;
 *   &lt;COMPONENT CODE="..." TYPE="E"&gt;&lt;PROPERTIES&gt;...&lt;/PROPERTIES&gt;&lt;/COMPONENT&gt;
 * &lt;/FORM&gt;
 * </pre>
 *
 * As propriedades são lidas como WebrunProperties.load(Element) as lê.
 */
public class WFRXMLForm extends WFRForm {
	private static final long serialVersionUID = 1L;

	private transient Element element;

	public WFRXMLForm(WFRSystem sys, DBConnection con, Element element) throws Exception {
		super();
		this.element = element;
		this.db = con;
		this.sys = sys;

		String codeAttr = element.getAttributeValue("CODE");
		code = (codeAttr == null || codeAttr.trim().length() == 0) ? 0 : Integer.parseInt(codeAttr.trim());
		this.resources = sys.getResources();
		this.formProperties = createFormProperties();
		create(formProperties);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		return properties(element);
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();

		for (Object child : element.getChildren("COMPONENT")) {
			final Element comp = (Element) child;
			String type = comp.getAttributeValue("TYPE");

			list.add(new WFRComponent(db, this, Integer.parseInt(comp.getAttributeValue("CODE").trim()),
					(type == null || type.length() == 0) ? ' ' : type.charAt(0)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected WebrunProperties createComponentProperties() throws Exception {
					return properties(comp);
				}

				@Override
				protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
					return new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
				}
			});
		}

		return list;
	}

	/** O formulário vem de um arquivo: o log fica só na memória. */
	@Override
	protected void updateLog(boolean logable, DBConnection conn) throws Exception {
		this.logable = logable;
	}

	private static WebrunProperties properties(Element e) throws Exception {
		WebrunProperties props = new WebrunProperties();
		Element p = e.getChild("PROPERTIES");

		if (p != null) {
			props.load(p);
		}

		return props;
	}
}
