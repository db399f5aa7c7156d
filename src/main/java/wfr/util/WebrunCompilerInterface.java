/*
 * Contract for the compiler that WebrunCompiler delegates to, in its two-folder and three-folder
 * forms.
 */
package wfr.util;

public interface WebrunCompilerInterface {
	abstract public void compileFile(String []source, String targetFolder, String encoding) throws Exception;
	public void compileFile(String []classesReferenced, String classCompiledFolder, String classFolder, String encoding) throws Exception;
}
