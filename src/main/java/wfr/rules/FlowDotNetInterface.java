package wfr.rules;

/**
 * Compilador das funções .NET dos fluxos. Quem o entrega é a plataforma .NET que
 * hospeda o runtime, em DotNetFlowMethodsManager.DOTNET_COMPILER.
 */
public interface FlowDotNetInterface {

	void assignWrapperClass(String classPackage, String className) throws Exception;

	void compile(String fileName, String className, String classPath, boolean load) throws Exception;
}
