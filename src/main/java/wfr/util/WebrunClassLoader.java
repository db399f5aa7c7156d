/*
 * Routes class lookups through an optional pluggable loader. On first use, init reads a system
 * property naming a WebrunClassLoaderInterface implementation and instantiates it; setClassLoader
 * can also set one. When a loader is present, each method delegates to it with the same arguments.
 * Otherwise, file checks look under Functions.classFolder(), classFolder derives a path from this
 * class's code source, and forName uses Class.forName, or returns null in the two-argument form.
 */
package wfr.util;

import java.io.File;
import java.net.URLDecoder;

import unnamed.a;

public class WebrunClassLoader {

	private static WebrunClassLoaderInterface definedClassLoader=null;
	/**
	 * setClassLoader does not set this flag, so a loader set before the first init is replaced
	 * when the property names a class.
	 */
	private static boolean initializated=false;
	
	public static boolean classFileExists(String className, String fileName) throws Exception {
		init();
		if(definedClassLoader!=null)
			return definedClassLoader.classFileExists(className, fileName);
		
		// Turns a class name into a relative path, for example "pkg.sub.Cls" becomes "pkg/sub/Cls"
		// on Unix.
		String className_=className.replace('.', File.separatorChar);
		File f=new File(Functions.classFolder()+File.separatorChar+className_+a.a("")+fileName);
		return f.exists();
	}
	
	public static void setClassLoader(WebrunClassLoaderInterface classLoader) {
		definedClassLoader=classLoader;
	}
	
	/**
	 * 
	 * @param withPackage se verdadeiro, concatena a localização dos arquivos de acordo com o pacote da classe
	 */
	public static String classFolder(Class<?> cl, Boolean withPackage) throws Exception {
		init();
		if(definedClassLoader!=null)
			return definedClassLoader.classFolder(cl, withPackage);
		
		
		String ret="";
		try {
			Class cls = WebrunClassLoader.class;
			if(cls.getProtectionDomain()!=null && cls.getProtectionDomain().getCodeSource()!=null) {
				// The code-source location is URL-decoded before a regex containing this class's
				// simple name (and, on Windows, an extra fragment) strips part of it.
				ret = URLDecoder.decode(cls.getProtectionDomain().getCodeSource().getLocation().toString(),"");

				String startWithSlash=Functions.isWindows()?a.a(""):"";
				ret = ret.replaceAll(a.a("")+startWithSlash+a.a("")+startWithSlash+a.a("") +
						cls.getSimpleName()+a.a(""),"");
			}
		}
		catch(Exception ee) {
			// Any failure gives an empty base, so the returned path is relative.
			ret="";
		}
		// withPackage is unboxed here, so it must not be null.
		if(withPackage)
			return Functions.adjustPath(ret + File.separatorChar + cl.getPackage().getName().replace('.', File.separatorChar));
		else
			return Functions.adjustPath(ret);
	}
	
	private static void init() throws ClassNotFoundException {
		//usar o System.properties
		if(!initializated) {
			String className=null;
			if((className=System.getProperty(a.a("")))!=null && className.length()>0)
				try {definedClassLoader=(WebrunClassLoaderInterface)Class.forName(className).newInstance();}
				catch(Exception ee) {
					// The flag is not set when this throws, so the next call retries the
					// instantiation.
					throw new ClassNotFoundException(ee.getMessage(),ee);
				}
			initializated=true;
		}
	}

	public static boolean classFileExists(String className) throws Exception {
		init();
		if(definedClassLoader!=null)
			return definedClassLoader.classFileExists(className);

		String className_=className.replace('.', File.separatorChar);
		File f=new File(Functions.classFolder()+File.separatorChar+className_+a.a(""));
		// The file check comes first; otherwise Class.forName decides, which also initializes the
		// class when found.
		if(f.exists()) 
			return true;
		else {
			try {
				Class.forName(className);
			}
			catch(ClassNotFoundException ee) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasUserDefinedClassLoader() throws ClassNotFoundException {
		init();
		return definedClassLoader!=null;
	}

	
	public static Class<?> forName(String name) throws ClassNotFoundException {
		init();
		
		if(definedClassLoader!=null)
			return definedClassLoader.forName(name);
		else
			return Class.forName(name);
	}

	/**
	 * Without a pluggable loader, this returns null instead of throwing.
	 */
	public static Class<?> forName(String classFolder, String name) throws ClassNotFoundException {
		init();
		if(definedClassLoader!=null)
			return definedClassLoader.forName(classFolder, name);
		else
			return null;
	}
}
