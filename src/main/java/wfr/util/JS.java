/*
 * Keeps a case-insensitive map from file paths to hash strings so that getPath can append a file's
 * hash to its path. load fills the map once, either from a properties cache file or by walking the
 * configured directory, hashing each matching file with createFileHash and then saving the result
 * with saveToFile. createFileHash stores each hash under three key forms of the same file, so
 * absolute, directory-relative and context-prefixed lookups all find it. All map writes, file
 * reads and file writes happen while holding semaphore.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import unnamed.a;

public class JS {
    /**
     * Lock object shared by every method that writes paths or touches the cache file, including
     * the double-checked block in load.
     */
    private static Object semaphore = new Object();
    private static boolean loaded = false;
    private static Logger logger = Logger.getLogger(JS.class);

    /**
     * Keys compare ignoring case, so "/App/X.js" and "/app/x.js" share one entry and a later put
     * replaces the earlier value.
     */
    private static Map<String, String> paths = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Resolves the name against the configured directory and re-hashes that file, overwriting
     * whatever its three keys held before.
     */
    public static void reloadHash(String fileNameToAdd) {
        createFileHash(new File(Functions.fixPath(WFRConfig.dir() + File.separatorChar + fileNameToAdd)));
    }

    /**
     * Depth-first walk that appends to the caller's list every regular file whose name ends with
     * the suffix from a.a, descending into each subdirectory it meets.
     */
    private static void getJSFiles(File directory, List<File> filesInDirectory) {
        File[] fileList = directory.listFiles();

        if (filesInDirectory != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    getJSFiles(file, filesInDirectory);
                } else {
                    if (file.getName().endsWith(a.a(""))) {
                        filesInDirectory.add(file);
                    }
                }
            }
        }
    }

    /**
     * Returns false without touching the map when the file is absent, and also when reading fails;
     * entries read before a failure stay in the map.
     */
    private static boolean loadFromFile(File file) {
        synchronized(semaphore) {
            try {
                if (file.exists() == false) return false;
                logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
                Properties p = new Properties();
                FileInputStream fis = new FileInputStream(file);
                try {
                    p.load(fis);
                    for (Iterator i = p.keySet().iterator(); i.hasNext();) {
                        Object k = i.next();
                        // Each key is rewritten by two string replacements, the first putting the
                        // configured directory back in, while each value is copied unchanged.
                        paths.put(k.toString().replace(a.a(""), WFRConfig.dir()).replace(a.a(""), a.a("")), p.get(k).toString());
                    }
                } finally {
                    fis.close();
                }
                return true;
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return false;
    }

    /**
     * The hash is the file's signature, or a random GUID when the signature call throws (the GUID
     * assigned first is kept) or returns an empty string, and it is then prefixed before being
     * stored and returned.
     */
    private static String createFileHash(File file) {
        String uuid = null;
        synchronized(semaphore) {
            uuid = RandomGUID.newGUID();
            try {
                uuid=Functions.getSignatureFromFile(file);
            } catch (Exception e1) {
                logger.error("","",e1);
            }
            if (uuid.length() == 0) uuid = RandomGUID.newGUID();
            uuid = a.a("") + uuid;
            // For directory "/app" and file "/app/js/x.js" these keys are "/app/js/x.js",
            // "js/x.js" and the same relative path prefixed with the servlet context name.
            paths.put(file.getAbsolutePath().replace('\\', '/'), uuid);
            // The directory prefix is stripped before backslashes become slashes, so the separator
            // it matches is the platform's own.
            paths.put(file.getAbsolutePath().replace(WFRConfig.dir() + File.separatorChar, "").replace('\\','/'), uuid);
            paths.put(a.a("") + WFRConfig.getServletContextName() + a.a("") + file.getAbsolutePath().replace(WFRConfig.dir() + File.separatorChar, "").replace('\\','/'), uuid);
        }
        return uuid;
    }

    /**
     * Replaces the file with the current map as properties, returning true on success and false
     * after logging any exception.
     */
    public static boolean saveToFile(File file) {
        synchronized(semaphore) {
            try {
                logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
                if (file.exists()) file.delete();
                Properties p = new Properties();
                for (Iterator i = paths.keySet().iterator(); i.hasNext();) {
                    Object k = i.next();
                    // Key rewrite that undoes the directory insertion done by loadFromFile, so the
                    // cache holds keys without the configured directory.
                    p.put(k.toString().replace(WFRConfig.dir().replace(a.a(""), a.a("")), a.a("")), paths.get(k));
                }
                // Creates missing parent directories so the output stream can be opened.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    p.store(fos, "");
                } finally {
                    fos.close();
                }
                return true;
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return false;
    }

    // Appends the file's hash to the path, computing the hash on first request.
    public static String getPath(String path) {
        // A path that already contains the string from a.a is returned untouched and never hashed.
        if (path.contains(a.a(""))) return path;
        path = path.replace('\\', '/');
        if (paths.containsKey(path)) {
            String hash = paths.get(path);
            return path + (hash == null ? "" : hash);
        } else {
            // A miss triggers hashing; if the path matches none of the three stored key forms, the
            // lookup stays null and the path is returned without a hash.
            reloadHash(path);
            String hash = paths.get(path);
            return path + (hash == null ? "" : hash);
        }
    }

    /**
     * The outer check skips locking once loaded; the inner check stops a second thread from
     * repeating the load after waiting on the lock.
     */
    public static void load() {
        if (loaded == false) {
            synchronized(semaphore) {
                if (loaded == false) {
                    File cacheFile = new File(WFRConfig.dir() + a.a(""));
                    // A readable cache file wins; only when it is missing or unreadable is the
                    // directory scanned and every matching file hashed.
                    if (loadFromFile(cacheFile) == false) {
                        logger.debug(a.a(""));
                        List<File> files = new ArrayList<File>();
                        getJSFiles(new File(WFRConfig.dir()), files);
                        for (File file: files) {
                            createFileHash(file);
                        }
                        // The scan result is written back only when this file already exists.
                        if (new File(WFRConfig.dir() + a.a("")).exists()) {
                            saveToFile(new File(WFRConfig.dir() + a.a("")));
                        }
                    }
                    // Set even when the scan found nothing, so load never retries.
                    loaded = true;
                }
            }
        }
    }
}
