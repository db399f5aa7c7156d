/*
 * Forwards compile requests to an optional compiler, named by a system property on first use or
 * set through setCompiler. With no compiler, both compileFile forms do nothing and return
 * normally.
 */
package wfr.util;

import unnamed.a;

public class WebrunCompiler {
	private static WebrunCompilerInterface definedCompiler=null;
	private static boolean initializated=false;
	
	/**
	 * Instantiation exceptions propagate unwrapped and leave the flag false, so a later call
	 * retries.
	 */
	private static void init() throws Exception {
		//usar o System.properties
		if(!initializated) {
			String className=null;
			if((className=System.getProperty(a.a("")))!=null && className.length()>0)
				definedCompiler=(WebrunCompilerInterface)Class.forName(className).newInstance();
			initializated=true;
		}
	}
	
	public static void compileFile(String []classesReferenced, String classFolder, String encoding) throws Exception {
		init();
		if(definedCompiler!=null) {
			definedCompiler.compileFile(classesReferenced, classFolder, encoding);
		}
	}

	public static void compileFile(String []classesReferenced, String classCompiledFolder, String classFolder, String encoding) throws Exception {
		init();
		if(definedCompiler!=null) {
			definedCompiler.compileFile(classesReferenced, classCompiledFolder, classFolder, encoding);
		}
	}
	
	public static void setCompiler(WebrunCompilerInterface classLoader) {
		definedCompiler=classLoader;
	}
	
	public static boolean hasUserDefinedCompiler() throws Exception {
		init();
		return definedCompiler!=null;
	}
}
