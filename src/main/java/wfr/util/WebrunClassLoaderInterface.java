/*
 * Contract for a pluggable class loader; WebrunClassLoader forwards each of its lookups to the
 * matching method here.
 */
package wfr.util;

public interface WebrunClassLoaderInterface {
	abstract public Class<?> forName(String classFolder, String className) throws ClassNotFoundException;
	abstract public Class<?> forName(String className) throws ClassNotFoundException;
	abstract public String classFolder(Class<?> cl, Boolean withPackage) throws Exception;
	abstract public boolean classFileExists(String className) throws Exception;
	abstract public boolean classFileExists(String className, String fileName) throws Exception;
}
