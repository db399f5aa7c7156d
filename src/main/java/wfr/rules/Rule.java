/*
 * Mutable holder for one rule definition, where each setter stores its argument as given, with no
 * checks or defaults, so fields stay null or false until set.
 */
package wfr.rules;

import org.jdom.Element;

/**
 * Definição de uma regra: código, nome, descrição, o XML do fluxo e a função
 * gerada a partir dele.
 */
public class Rule {

	/**
	 * A Long, so it is null until setCodigo is called.
	 */
	private Long codigo;
	private String hash;
	private String nome;
	/**
	 * Kept apart from nome, so a rule can carry both names at once.
	 */
	private String nomeOriginal;
	private String descricao;
	/**
	 * The setter stores the reference itself, so later edits to that JDOM Element show through
	 * getRoot.
	 */
	private Element root;
	/**
	 * Set from outside, but this class has no getter for it.
	 */
	private boolean compressedError;
	private String function;
	private boolean debugMode;
	private boolean profileMode;

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeOriginal() {
		return nomeOriginal;
	}

	public void setNomeOriginal(String nomeOriginal) {
		this.nomeOriginal = nomeOriginal;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Element getRoot() {
		return root;
	}

	public void setRoot(Element root) {
		this.root = root;
	}

	public void setCompressedError(boolean compressedError) {
		this.compressedError = compressedError;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isProfileMode() {
		return profileMode;
	}

	public void setProfileMode(boolean profileMode) {
		this.profileMode = profileMode;
	}
}
