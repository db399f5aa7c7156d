/*
 * Holds the web application's directory layout and its lazily loaded Config objects as static
 * state shared by the whole JVM. setContext fills webdir, contextPath, name and serverHash from
 * the servlet context, and it does this only while webdir is still null. configDir then derives
 * the local, config, reports, systems and deploy directories from those values. Each Config
 * accessor reads its file from configDir() when that file exists there, and otherwise from dir().
 * Since configDir() returns null until webdir is set, most getters need setContext (or
 * setContext(String)) to run first. reset clears every cached value and the per-server shared
 * folder, then runs setContext again and reloads through WFRLoader.
 */
package wfr.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.WFRLoader;

public class WFRConfig { 
	
	/**
	 * Lock for the one-time initialization block in setContext.
	 */
	private static Object semaphore = new Object();
	private static Logger logger = Logger.getLogger(WFRConfig.class);
    private static ServletContext context =null;
    private static String webdir=null;  
    /**
     * Read outside the lock in setContext, so once it is true, later calls skip synchronization
     * entirely; it becomes true only when webdir was resolved.
     */
    private static volatile boolean contextSet=false;
    /**
     * Set while setContext's error path runs reset, so a second failure inside that reset does not
     * start another reset.
     */
    private static boolean resetting=false;
    private static String confdir=null;  
	private static String localdir=null;  
    private static String reportsdir=null;
    private static String deploydir=null;
    private static String systemsdir=null;
    private static String generateddir=null;
    private static String filesDir=null;
    private static Config admin=null;
    private static Config config=null;
    private static Config database=null; 
    private static Config skins=null; 
    private static Config users=null;
    private static String name="";
    private static String drive=null;
    private static String contextPath="";
    /**
     * Names this server's copy under Functions.sharedFolder(); setContext replaces this random
     * start value with an upper-cased MD5 of webdir and name.
     */
    private static String serverHash=RandomGUID.newGUID();
    /**
     * Caches built on first call and cleared by reset.
     */
    private static String SYSTEMS_DIR =null;
    private static String AUTODEPLOY_DIR =null;
    
    public static String filesDir() {
		return filesDir;
	}
    
	public static String autodeployDir(){
		if(AUTODEPLOY_DIR==null)
			AUTODEPLOY_DIR = WFRConfig.dir()+a.a("");

		return AUTODEPLOY_DIR;
	}

	/**
	 * Loaded once; on that first load it also applies proxy settings and exports a map section
	 * into system properties, so later edits to the file take effect only after reset. setContext
	 * calls this, which also triggers configDir().
	 */
	public static Config config() {
		if(config==null) {
			if(new File(configDir()+a.a("")).exists())
				config=new Config(configDir()+a.a(""));
			else
				config=new Config(dir()+a.a(""));

			Functions.setProxyServer(config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")));

			// Each key in the section becomes a JVM-wide system property holding the value stored
			// under that key in the same section.
			Map map = config.getMapItems(a.a(""));
			if(map!=null) {
				Iterator x=map.keySet().iterator();
				while(x.hasNext()) {
					String key=(String)x.next();
					System.setProperty(key, config.get(a.a(""), key));
				}

			}
		}
		return config;
	}

	/**
	 * Same lookup order as config(): the file under configDir() wins, else the one under dir().
	 */
	public static Config users() {
		if(users==null) {
			if(new File(configDir()+a.a("")).exists())
				users=new Config(configDir()+a.a(""));
			else
				users=new Config(dir()+a.a(""));
		}
		return users;
	}

	public static String deployDir() {
		// configDir() fills deploydir as a side effect; without it this returns null on first use.
		configDir(); //necessário para inicializar a variável
		return deploydir;
	}
    
    public static boolean hasDigitalCaptureSuport() {
    	// Support is inferred only from whether a fixed path under dir() exists.
    	File maybe=new File(WFRConfig.dir()+a.a(""));
    	return maybe.exists();
    }
	
	/**
	 * Deletes the shared copy named by the current serverHash; reset calls it before generating a
	 * new hash, so the old copy would otherwise stay behind.
	 */
	public static void clearServerHashFolder() {
		File serverHashFolder=null;
		serverHashFolder=new File(Functions.sharedFolder()+a.a("")+serverHash);
		if(serverHashFolder.exists()) {
			Functions.deleteFolder(serverHashFolder);
		}
	}
	
	/**
	 * Order matters: the shared folder is deleted while the old hash is still known, caches are
	 * nulled so setContext's webdir==null branch runs again, and WFRLoader reloads only after the
	 * new paths exist.
	 */
	public static void reset(ServletContext servletContext, HttpServletRequest req) throws Exception {
		Resources.reset();
		
		clearServerHashFolder();
		
		confdir=null;  
		localdir=null;  
		reportsdir=null;
		systemsdir=null;
		generateddir=null;
		deploydir=null;
		webdir=null;
		contextSet=false;
		filesDir=null;
		admin=null;
		config=null;
		database=null;
		skins=null;
    	users=null;
    	SYSTEMS_DIR=null;
		AUTODEPLOY_DIR=null;
		// Placeholder hash; setContext overwrites it with the MD5 form if it gets that far.
		serverHash=RandomGUID.newGUID();
		contextPath="";
		
		setContext(servletContext, req);
		WFRLoader.reloadAll();
	}

	public static String configDir() {
		// Computes once per webdir: skipped while webdir is null, and after that confdir being
		// non-null marks the work as done.
		if(webdir!=null && confdir==null) {
			String d=null;

			String tempFolder=System.getProperty(a.a(""))+a.a("");
			String name_=name;
			if(name_==null || name_.length()==0)
				name_=a.a("");

			File f=null;
			//verifica se exsite variável de ambiente
			d=System.getenv(a.a("")+name_.toUpperCase());
			// An environment variable keyed by the upper-cased name wins, but only when the path
			// it gives exists.
			if(d!=null && new File(d).exists()) {
				tempFolder=d;
			}
			else {
				File maybeSystems=new File(dir()+a.a(""));
				logger.debug(a.a("")+maybeSystems.getAbsolutePath()+a.a("")+maybeSystems.exists());
				if(maybeSystems.exists()) {
					File shared=new File(Functions.sharedFolder()+a.a("") + serverHash+a.a(""));
					logger.debug(a.a("")+shared.getAbsolutePath()+a.a("")+shared.exists());
					// The copy from dir() is made only when the shared folder does not exist yet,
					// so each serverHash gets one copy, reused until reset deletes it.
					if(!shared.exists()) {
						try {shared.mkdirs();}
						catch(Exception ee) {
							logger.error("", "",ee);
						}
						Functions.copyFolderTo(new File(dir()+a.a("")), shared, false);
					}

					// If mkdirs or the copy failed, the folder under dir() is used in place.
					if(shared.exists())
						tempFolder=shared.getAbsolutePath();
					else
						tempFolder=dir()+a.a("");
				}
				else {
					if((d=System.getenv(""))!=null && (f=new File(d)).exists() && f.isDirectory()) {
						tempFolder=d;
					}
					// The system-folder file is read only when the preceding environment check
					// gave no existing path; any read failure leaves tempFolder unchanged.
					if((f==null || !f.exists()) && (f=new File(Functions.systemFolder()+a.a(""))).exists()) {
						try {
							StringBuffer content=Functions.getFileContent(Functions.systemFolder()+a.a(""));
							// Keeps the text after the position found by indexOf, skipping one
							// character, trimmed.
							tempFolder=content.substring(content.indexOf("")+1, content.length()).trim();
						}
						catch(Exception ee) {}
					}
				}
			}

			// Every directory derives from the same tempFolder; localdir is the root used by
			// reportsExecutable.
			localdir=Functions.fixPath(tempFolder);
			confdir=Functions.fixPath(tempFolder+a.a(""));
			reportsdir=Functions.fixPath(tempFolder+a.a(""));
			systemsdir=Functions.fixPath(tempFolder+a.a(""));

			// When this environment variable is set, it overrides the deploy directory without any
			// existence check.
			d=System.getenv(a.a(""));
			if(d!=null)
				deploydir=d;
			else
				deploydir=Functions.fixPath(tempFolder+a.a(""));

			logger.info(a.a("")+localdir+a.a("")+reportsdir+a.a("")+systemsdir+a.a("")+deploydir);
		}
		return confdir;
	}
    
	public static String reportsExecutable() {
		return reportsExecutable(a.a(""));
	}
	
	/**
	 * setContext overwrites name when it initializes, so this value only matters before that or
	 * when setContext(String) is used.
	 */
	public static void setName(String name) {
        WFRConfig.name=name;  
	}
    
    public static String schemasDir() {        
    	// The separator is added explicitly, unlike the other paths built on dir().
    	return dir()+File.separatorChar+a.a(""); 
	}
    
    public static Config database() {
    	if(database==null) {
    		if(new File(configDir()+a.a("")).exists())
    			database=new Config(configDir()+a.a(""));
    		else
    			database=new Config(dir()+a.a(""));
		}
		return database;
	}
    
    //diretório dos relatórios gerados
    public static String reportsGeneratedDir() {
    	// Called only for its side effect; generateddir stays null until webdir is known, and it
    	// is retried on each call until then.
    	configDir();
    	if(generateddir==null) {
	    	if(webdir!=null) {
	    		generateddir=Functions.fixPath(webdir+a.a(""));
	    	}
    	}
    	return generateddir;
    }
    
    public static String getServletContextName() {    	
    	return contextPath;	
    }
    
    /**
     * Sets the web directory.
     * @param dir
     */
    public static void setContext(String dir) {
    	// Sets webdir alone, without contextSet, name, serverHash or filesDir; because
    	// setContext(ServletContext) initializes only while webdir is null, calling this first
    	// makes that whole block skip.
    	webdir=dir;
    }
    
    public static String drive() {
    	if(drive==null) {
    		// On Windows, keeps the first two characters of dir(), for example "C:" from
    		// "C:\apps\web"; elsewhere it is empty. Either way the value is cached.
    		if(Functions.isWindows())
    			drive=dir().substring(0, 2);
    		else
    			drive="";
    	}
    	return drive;
    }
    
    public static String helpURL() {
    	return a.a("");
	}
    
    /**
     * Same lookup order as config(): the configDir() copy first, else dir().
     */
    public static Config skins() {
    	if(skins==null) {
    		if(new File(configDir()+a.a("")).exists())
    			skins=new Config(configDir()+a.a(""));
    		else
    			skins=new Config(dir()+a.a(""));     			
    	}
    	return skins;
    }
    
    public static String dir() {
    	return webdir;
    }

	/**
	 * Same lookup order as config(): the configDir() copy first, else dir().
	 */
	public static Config admin() {
		if(admin==null) {
    		if(new File(configDir()+a.a("")).exists())
    			admin=new Config(configDir()+a.a(""));
    		else
    			admin=new Config(dir()+a.a(""));     			
		}
		return admin;
	}
	
	public static String reportsDir() {
		// configDir() fills reportsdir as a side effect.
		configDir();//necessário para inicializar a variável
		return reportsdir;
	}
    
	public static String reportsGeneratedURL() {
		return a.a("");
	}

    public static void setContext(ServletContext servletContext, HttpServletRequest req) throws UnsupportedEncodingException, MalformedURLException {  
    	// Double-checked: contextSet is tested without the lock, and webdir inside it, so only one
    	// thread initializes.
    	if (!contextSet) {
	    	synchronized (semaphore) {
	    		if ( webdir == null) {
			    	try {        		
			    		context = servletContext;
			    		webdir=context.getRealPath("");
			    		contextPath=context.getContextPath();
			    		if(contextPath.startsWith(a.a("")))
			    			contextPath=contextPath.substring(1, contextPath.length());
			    		
			    		// getRealPath returns null when the application is not served from an
			    		// expanded directory; for one server type, the path is then rebuilt from a
			    		// resource URL.
			    		if(webdir==null) {
			    			if(context.getServerInfo().startsWith(a.a(""))) {
			    				URL url=context.getResource(a.a(""));
			    				webdir=URLDecoder.decode(url.toString(),"");
			    				if(Functions.isWindows()) {
			    					webdir=webdir.replace(a.a(""), "");
				    				webdir=webdir.replace(a.a(""), "");  
				    			}
			    				else {
		    						webdir=webdir.replace(a.a(""), "");
				    				webdir=webdir.replace(a.a(""), "");
			    				}

			    				// Drops exactly one trailing character when it matches either
			    				// suffix.
			    				if(webdir.endsWith(a.a("")) || webdir.endsWith(a.a("")))
			    					webdir=webdir.substring(0, webdir.length()-1);
			    			}
			    		}
			    		// name and serverHash must be set before config() is called below, because
			    		// configDir() uses name for its environment lookup and serverHash for the
			    		// shared folder.
			    		name=context.getContextPath().replaceAll(a.a(""), "");
			    		
			    		serverHash=Functions.MD5AsString(webdir+a.a("")+name).toUpperCase();
			    		
			    		// This call runs configDir() for the first time, which fills the confdir
			    		// read in the else branch.
			    		String path = config().get(a.a(""), a.a(""));
			    		if(path.trim().length()>0){
			    			if(path.endsWith(a.a("")) || path.endsWith(a.a(""))) {
			    				path=path.substring(0, path.length()-1);
			    			}

			    			filesDir=path;
			    		}else{
			    			filesDir=confdir+a.a("");
			    		}
			    		
						filesDir=Functions.fixPath(filesDir);
			    		
			    		logger.debug(a.a("")+contextPath+a.a("")+webdir+a.a("")+name+a.a("")+serverHash);
			    		// A null webdir leaves contextSet false, so the next call tries again.
			    		contextSet=webdir!=null;
			    		
			    		
			    	}
			    	catch(Exception ee) {
			    		// reset calls back into setContext; the resetting flag limits this to one
			    		// nested attempt.
			    		logger.error("", "", ee);
			    		// failing again inside that reset: no further reset, the next call tries again
			    		if(resetting) webdir=null;
			    		else try {resetting=true; reset(servletContext, req);}
			    		catch(Exception eee) {
			    			logger.error("", "", eee);
			    		}
			    		finally {resetting=false;}
			    	} 
	    		}
	    	}
    	}
    }
    
    public static String systemsDir() {
    	// Cached after the first call; reset clears it.
    	if(SYSTEMS_DIR==null) {
    		configDir(); //necessário para inicializar variáveis
	    	SYSTEMS_DIR=systemsdir;
	        // The name is appended only when it is non-empty, not one of two excluded values, and
	        // a matching subfolder exists.
	        if(name.length()>0 && !name.equals(a.a("")) && !name.equals(a.a("")) && new File(systemsdir+a.a("")+name).exists()) {
	        	SYSTEMS_DIR=SYSTEMS_DIR+a.a("")+name;
	        }
    	}
    	return SYSTEMS_DIR;
    }
    
    public static String reportsExecutable(String path) {
		String p="";
		
		configDir(); //necessário para inicializar a variavel
		// Built from localdir, so configDir() must have resolved it; on Linux a further prefix is
		// added.
		p=a.a("")+localdir+ a.a("") + path + a.a("");
		
		if(Functions.isLinux())
			return a.a("")+p;
		else
			return p;
	}
}
