package wfr.com;

import java.io.Serializable;

import unnamed.a;

/**
 * Representa um utilitario, uma forma rapida de fazer alguma coisa. Eh composto
 * de:
 * <ul>
 * <li>Codigo: Codigo do Wfr Report ou Wfr Form</li>
 * <li>Descricao: Descricao do atalho</li>
 * <li>Imagem: Nome do arquivo que contem a imagem</li>
 * <li>Top e Left: Posicao na tela de onde ele deve ser mostrado</li>
 * </ul>
 */
public class WFRShortcut implements Serializable {

	private static final long serialVersionUID = -6789859688458871934L;

	/**
	 * Descricao do atalho
	 */
	private String description;

	/**
	 * Codigo do formulario
	 */
	private String code;

	/**
	 * Nome da imagem
	 */
	private String imageSource;

	/**
	 * Posicao esquerda na tela
	 */
	private String positionLeft;

	/**
	 * Posicao em cima na tela
	 */
	private String positionTop;

	/**
	 * Indica se o atalho e para o gerente
	 */
	private boolean forManager = true;
	
	private String id;
	
	private String link;
	
	private WFRShortcutType type;

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public void setForManager(boolean pForManager) {
		this.forManager = pForManager;
	}

	public WFRShortcutType getType() {
		return type;
	}

	public String getPositionLeft() {
		return positionLeft;
	}

	public String getLink() {
		return link;
	}

	public String getId() {
		return id;
	}

	public void setImageSource(String pImageSource) {
		this.imageSource = pImageSource;
	}

	public void setId(String pId) {
		this.id = pId;
	}

	@Override
	public boolean equals(Object pObj) {
		boolean result = false;

		if (this == pObj) {
			// Both are reference to the same object
			result = true;
		} else if (!(pObj instanceof WFRShortcut)) {
			result = false;
		} else {
			WFRShortcut externalObject = (WFRShortcut) pObj;

			if ((getId() != null) && !getId().equals("")) {
				if ((externalObject.getId() != null) && !externalObject.getId().equals("")) {
					result = (getId().equals(externalObject.getId()));
				}
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return ((getId() != null) && !getId().equals("")) ? getId().hashCode() : System.identityHashCode(this);
	}

	public String getLinkByForm(String pSystemCoce, WFRForm pForm) throws Exception {
		return getType().getFunction() + a.a("") + pSystemCoce + a.a("") + getCode() + a.a("") + pForm.getWidth()
				+ a.a("") + pForm.getHeight() + a.a("");
	}

	public void setCode(String pCode) {
		this.code = pCode;
	}

	public void setLink(String pLink) {
		this.link = pLink;
	}

	public void setType(WFRShortcutType pType) {
		this.type = pType;
	}

	public String getDescription() {
		return this.description;
	}

	public void setPositionLeft(String pPositionLeft) {
		this.positionLeft = pPositionLeft;
	}

	public String getPositionTop() {
		return positionTop;
	}

	public String getCode() {
		return code;
	}

	public String getLinkByReport(String pSystemCoce, WFRReport pReport) throws Exception {
		return getType().getFunction() + a.a("") + pSystemCoce + a.a("") + getCode() + a.a("") + pReport.getName()
				+ a.a("");
	}

	public void setPositionTop(String pPositionTop) {
		this.positionTop = pPositionTop;
	}

	public boolean isForManager() {
		return forManager;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append(a.a("")).append(this.getId());
		sb.append(a.a("")).append(this.getDescription());
		sb.append(a.a("")).append(this.getImageSource());
		sb.append(a.a("")).append(this.getLink());
		sb.append(a.a("")).append(this.getPositionLeft());
		sb.append(a.a("")).append(this.getPositionTop());
		sb.append(a.a("")).append(this.isForManager());

		return sb.toString();
	}

	public String getImageSource() {
		return imageSource;
	}

}
