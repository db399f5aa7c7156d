/*
 * Extends the flow-method manager so that, after the base class handles Java functions, every
 * method flagged as a .NET function is gathered into one generated source file for the class
 * WebrunFunctionsDotNet and handed to the static DOTNET_COMPILER. compileDotNetFunctions hashes
 * the current .NET sources and compares that hash with the one stored in the existing file's
 * comment. On a match, when the class file exists, it only binds the wrapper class; otherwise it
 * rewrites the file and compiles it, restoring a backup if compilation throws. Each
 * compileJavaFunctions overload runs the base Java step first and the .NET step last.
 */
package wfr.rules;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

public class DotNetFlowMethodsManager extends FlowMethodsManager {
	
	/**
	 * Shared by all instances and used on every path of compileDotNetFunctions, so it must be
	 * assigned before any compile or bind call.
	 */
	public static FlowDotNetInterface DOTNET_COMPILER;
	private static final long serialVersionUID = 1514116561673444889L;
	private static final String wfrDotNetRuleName = "WebrunFunctionsDotNet";
	/**
	 * Writes header lines carrying dotNetSourceHash, then the class opening, then each .NET
	 * method's trimmed source preceded by its description as a comment, then the closing text;
	 * methods appear in the map's iteration order.
	 */
	private String getDotNetSource(Map<String, FlowMethod> methods, int dotNetSourceHash) {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("")).append("\n");	
		// compileDotNetFunctions later reads this number back with Functions.getHashInFileComment
		// to tell whether the saved file still matches the current sources.
		sb.append(a.a("")).append(a.a("")).append(dotNetSourceHash).append("\n");		
		sb.append(a.a("")).append("\n");	
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a("")+filePackage+a.a("")).append(a.a(""));	
		sb.append(a.a("")).append(wfrDotNetRuleName).append(a.a(""));	
		
		Iterator it = methods.values().iterator();	
		while (it.hasNext()) {
			FlowMethod mDotNet = (FlowMethod) it.next();
			if (mDotNet.isDotNetFunction()) {
				String source = mDotNet.getDotNetSource();
				String description = mDotNet.getDescription();
				// Null or blank sources add nothing, so a flagged method without code leaves no
				// empty entry.
				if (source != null && source.trim().length() > 0) {
					sb.append("\n");
					insertJavaComment(sb, description);
					sb.append("  ").append(source.trim());
					sb.append("\n");
				}
			}
		}
		sb.append(a.a(""));
		return sb.toString();
	}
	
	@Override
	public String compileJavaFunctions() throws Exception {
		// Runs the base Java compile, then always regenerates and compiles the .NET part with
		// recompile set to true.
		super.compileJavaFunctions();
		return this.compileDotNetFunctions();		
	}
	
	public String compileDotNetFunctions() throws Exception {
		boolean recompile = true;
		return compileDotNetFunctions(recompile);		
	}
	
	@Override
	protected int getHashInFileComment() {
		return Functions.getHashInFileComment((fileDir + "WebrunFunctions" + a.a("")).replace(a.a(""), a.a("")));
	}
	
	/**
	 * Concatenates the .NET sources of the flagged methods and hashes the text, so any edit to any
	 * such source changes the result; a null or empty map hashes empty text.
	 */
	private int extractDotNetHash(Map<String, FlowMethod> methods) {
		StringBuilder sb = new StringBuilder();
		if(methods != null && !methods.isEmpty()) {
			Iterator<FlowMethod> it = methods.values().iterator();	
			while (it.hasNext()) {
				FlowMethod mDotNet = (FlowMethod) it.next();
				if (mDotNet.isDotNetFunction()) {
					sb.append(mDotNet.getDotNetSource());
				}
			}
		}
		return Math.abs(sb.toString().hashCode());
	}


	/**
	 * Besides the base step, compiles the generated Java file into dir before the .NET step runs.
	 */
	public String compileJavaFunctions(boolean recompile, String dir) throws Exception {		
		String javaFile = super.compileJavaFunctions(recompile);
		Functions.compileFile(javaFile, "WebrunFunctions", dir);
		return compileDotNetFunctions(recompile);
	}
	
	@Override
	protected void afterMethodsCreation(int hash) throws Exception {
		// Writes only a header comment holding hash into a file whose path is derived from
		// fileToGenerate.
		StringBuffer comments = new StringBuffer();
		comments.append(a.a("")).append("\n");	
		comments.append(a.a("")).append(a.a("")).append(hash).append("\n");
		comments.append(a.a("")).append("\n");
		Functions.saveBytesToFile(comments.toString().getBytes(Settings.CHARSET), fileToGenerate.replace(a.a(""), a.a("")));	
	}
	
	public String compileDotNetFunctions(boolean compile) throws Exception {
		String dir = fileDir;
		String className = wfrDotNetRuleName;
		
		String fName = dir + className + a.a("");
		// Non-reloadable systems skip all file work and only bind the existing wrapper class.
		if (sys.isReloadable()) {		
			boolean methodsLoaded = false;					
			File bak = null;
			// The backup is taken before any rewrite, so a failed compile can put back the last
			// source that was on disk.
			if (new File(fName).exists()) {
				bak = new File(fName+a.a(""));
				Functions.copyFileTo(new File(fName), bak);
			}
		
			int hashDotNetSource = extractDotNetHash(methods);
			int hashFile = Functions.getHashInFileComment(fName);
			// Equal hashes mean the file already holds the current sources and need not be
			// rewritten.
			methodsLoaded = hashDotNetSource == hashFile;
			boolean classExists = WebrunClassLoader.classFileExists(filePackage+a.a("")+className);			
			String javaRule;
			// When the hashes match but the class file is missing, control falls through to
			// compile the unchanged file.
			if (methodsLoaded) { // Verifica se a classe ja foi carregada
				if (classExists) {
					DOTNET_COMPILER.assignWrapperClass(filePackage, className);
					return fName;
				}
			} else {
				javaRule = getDotNetSource(methods, hashDotNetSource);
				Functions.saveBytesToFile(javaRule.getBytes(Settings.CHARSET), fName);			
			}
			if (compile) {			
				try {
					DOTNET_COMPILER.compile(fName, className, null, true);
				} catch (Exception e) {
					// Restores the previous source, deletes the backup and rethrows, leaving the
					// file as it was before this call.
					if (bak != null) {
						Functions.copyFileTo(bak, new File(fName));
						bak.delete();
					}
					throw e;
				}
			} else {
				DOTNET_COMPILER.assignWrapperClass(filePackage, className);
			}
		}	 else {		
			DOTNET_COMPILER.assignWrapperClass(filePackage, className);	
		}
		return fName;
	}
	
	
	
	public DotNetFlowMethodsManager(WFRSystem sys) {
		super(sys);
	}


	/**
	 * The reloading flag doubles as the compile flag, so a false value only binds the wrapper.
	 */
	@Override
	public String compileJavaFunctions(boolean reloading) throws Exception {
		super.compileJavaFunctions(reloading);
		return compileDotNetFunctions(reloading);
	}

	


}
