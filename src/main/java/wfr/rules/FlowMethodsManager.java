package wfr.rules;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;

/**
 * Funções de fluxo de um sistema: a classe WebrunFunctions (base das regras) e o
 * arquivo de funções JavaScript das regras de cliente. Um sistema compilado já
 * traz as duas; gerá-las a partir de funções definidas no banco não é feito aqui.
 */
public class FlowMethodsManager implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String CLASS_NAME = "WebrunFunctions";

	protected WFRSystem sys;
	protected Map<String, FlowMethod> methods = new LinkedHashMap<String, FlowMethod>();
	protected String filePackage;
	protected String fileDir;
	protected String fileToGenerate;

	public FlowMethodsManager(WFRSystem sys) {
		this.sys = sys;
		this.filePackage = "wfr.com.systems.system_" + sys.getCode().toLowerCase() + ".rules";
		this.fileDir = Functions.rulesSourceFolder() + File.separator + filePackage.replace('.', File.separatorChar) + File.separator;
		this.fileToGenerate = fileDir + CLASS_NAME + ".java";
	}

	/**
	 * As funções do sistema; um sistema compilado não as carrega.
	 */
	public void setWebrunFunctions(DBConnection db) throws Exception {
		methods.clear();
	}

	protected void insertJavaComment(StringBuilder sb, String comment) {
		if (comment != null && comment.trim().length() > 0) {
			sb.append("  /*\n");
			for (String line : comment.trim().split("\n")) {
				sb.append("   * ").append(line.replace("*/", "* /")).append("\n");
			}
			sb.append("   */\n");
		}
	}

	protected int getHashInFileComment() {
		return Functions.getHashInFileComment(fileToGenerate);
	}

	protected void afterMethodsCreation(int hash) throws Exception {
	}

	public String compileJavaFunctions() throws Exception {
		return compileJavaFunctions(true);
	}

	/**
	 * Devolve o arquivo fonte de WebrunFunctions. As funções de um sistema
	 * compilado já estão na sua classe WebrunFunctions: não há o que gerar.
	 */
	public String compileJavaFunctions(boolean recompile) throws Exception {
		return fileToGenerate;
	}

	/**
	 * As funções de cliente de um sistema compilado já estão no seu arquivo de
	 * funções JavaScript: não há o que gerar.
	 */
	public void compileJavascriptFunctions() throws Exception {
	}

	/**
	 * Solta as funções carregadas depois de geradas.
	 */
	public void removeFromSession() {
		methods.clear();
	}

	/**
	 * Caminho, relativo à aplicação, do arquivo de funções JavaScript do sistema.
	 */
	public String getRulesFunctionsName() {
		return "jsRule/" + sys.getCode().toLowerCase() + "/" + CLASS_NAME + ".js";
	}
}
