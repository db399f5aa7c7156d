/*
 * Keeps a process-wide index of the system files found in the configured systems directory, and a
 * cache of the WFR instances built from them, creating each WFR the first time its code is
 * requested. The index is a key-ordered map plus a sorted list. It is built once under wfreLock
 * and then kept in step with the directory by a timer that runs hotDeploy, which adds, replaces or
 * removes entries whose files appeared, changed or vanished. The static initializer starts the
 * maintenance scheduler and the hot deploy timer, processes the JS i18n data, and reads the
 * component dependency XML into a map that getComponentDependences expands. The public lookups
 * call createScheduler and createWFREList first, so the index exists before any lookup in it.
 */
package wfr.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Groups all the WFR's
 */
public class WFRLoader {

    private static Logger logger             = Logger.getLogger(WFRLoader.class);

    /**
     * Guards building and changing wfre and systemsList; createWFREList, addWFRE, hotDeploy and
     * removeWFRE all take it, and it is reentrant, so hotDeploy can call addWFRE while holding it.
     */
    private static Object wfreLock           = new Object();

    /**
     * List of WFREs
     */
    private static Map<String, WFREFile> wfre              = null;

    /**
     * Ordered WFREs
     */
    private static List<WFREFile> systemsList        = null;

    /**
     * Scheduler lock
     */
    private static Object schedulerLock      = new Object();

    /**
     * Start hot deploy scheduler
     */
    private static Timer hotDeployTimer      = new Timer();

    /**
     * Last generated hashcode
     */
    private static long   lastHash           = 0L;

    /**
     * Component dependences
     */
    private static final Map<String, List<String>> componentDependences = new HashMap<String, List<String>>();

    /**
     * List of loaded WFR's
     */
    private static Map<String, WFR> loadedSystems      = null;

    // Mensagens de erro
    public static final ErrorMessagesManager errorMessagesManager = new ErrorMessagesManager();

    /**
     * Instância do scheduler
     */
    private static WFRScheduler     scheduler         = null;

    /**
     * Counter appended to a derived key that is already taken; it only grows until reloadAll sets
     * it back to zero, so within one index each suffixed key is distinct.
     */
    private static int collisions = 0;

    /**
     * Makes sure the scheduler and the index exist, rejects a null or empty code with
     * SystemNotFoundException, then returns the cached WFR or has createSystem build it.
     */
    public static WFR getWFR(String code) throws Exception {

        // Temporizador de arquivos temporários
        if (scheduler == null)
            createScheduler();

        // Gera a lista de WFRE
        if (wfre == null)
            createWFREList();

        WFR wfr = null;

        // Se o WFR não foi especificado
        if (code == null || code.length() == 0) {

            SystemNotFoundException snfex = new SystemNotFoundException(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
            throw snfex;

        }

        // This read takes no lock because loadedSystems is a ConcurrentHashMap; createSystem
        // repeats the check under the class lock, so two callers racing on one code build only one
        // WFR.
        if ((wfr = loadedSystems.get(code)) == null) {

            wfr = createSystem(code);

        }

        return wfr;

    }

    /**
     * Runs under the class lock: re-checks the cache, refreshes Logger.debugMode, then wraps the
     * WFREFile registered under the code in a new WFR and caches it. Either a primary code or a
     * key derived by addWFRE works here, since both are keys of wfre; any other code throws
     * SystemNotFoundException.
     */
    private synchronized static WFR createSystem(String code) throws Exception {

        WFR wfr = null;
        if ((wfr = loadedSystems.get(code)) == null) {

            // Define se está configurado para mostrar as
            // mensagens de debug
            configureDebugMode();

            // Se o elemento existe no mapa
            if (wfre.containsKey(code)) {

                wfr = new WFR(wfre.get(code));
                loadedSystems.put(code, wfr);

            } else {

                // Informa que o sistema é desconhecido
                SystemNotFoundException snfex = new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND);
                throw snfex;

            }

        }

        return wfr;

    }

    /**
     * Only the caches are dropped; the next call to getWFR, systemsList or addWFRE rebuilds the
     * index from the directory, and the collision suffixes start again from zero.
     */
    public synchronized static String reloadAll() {

        loadedSystems.clear();
        wfre = null;
        systemsList = null;
        collisions = 0;
        return "";

    }

    /**
     * Replaces an already loaded system with a fresh WFR built from the same WFREFile and returns
     * a localized message. A code that is not loaded is left alone, and any exception is logged
     * and turned into a failure message instead of being thrown.
     */
    public synchronized static String reloadSystem(String code) throws Exception {

        try {

            if (loadedSystems != null && loadedSystems.containsKey(code)) {

                WFRSystem oldSystem = WFRLoader.getSystem(code);

                WFR newWFR = new WFR(wfre.get(code));
                loadedSystems.put(code, newWFR);

                // Copia o sistema DebugManager
                DebugManager.getGlobalDebugManager(oldSystem).setSystem(newWFR.getSystem());
                // Both global managers are moved to the new system before the old one is closed,
                // and the map already holds the new WFR, so lookups during the swap find the
                // replacement.
                ProfileManager.getGlobalProfileManager(oldSystem).setSystem(newWFR.getSystem());

                oldSystem.close();

                return Resources.getThreadResources().getString(ExceptionMessage.INFO_SUCCESSFULL_RESTARTED_SYSTEM, oldSystem.getDescription());

            } else {

                return Resources.getThreadResources().getString(ExceptionMessage.INFO_SYSTEM_NOT_STARTED);

            }

        } catch (Exception ex) {

            logger.error("", code, a.a("") + ex.getMessage(), ex);
            return Resources.getThreadResources().getString(ExceptionMessage.ERROR_SYSTEM_RESTART_FAILED, ex.getMessage());

        }

    }

    /**
     * Double-checked build: it fills a local map and list, and only then assigns the static
     * fields, so other threads see either null or a complete index.
     */
    private static void createWFREList() throws Exception {

        if (wfre == null)

            synchronized (wfreLock) {

                if (wfre == null) {

                    // Armazena o nível de hierarquia
                    int level = WFRConfig.config().getInt(a.a(""), a.a(""));

                    // Lista de arquivos a serem processados
                    Map<String, WFREFile> listWFRE = new TreeMap<String, WFREFile>();
                    // This local list shadows the static field of the same name, which is why the
                    // assignment below qualifies it with the class name.
                    List<WFREFile> systemsList = new ArrayList<WFREFile>();

                    // Obtém a lista de arquivos aguardando processamento
                    File dir = new File((WFRConfig.systemsDir() + a.a("")));

                    // Lista de arquivos do diretório
                    File[] list = dir.listFiles();
                    // listFiles returns null when the directory is missing or can't be read; the
                    // index is then published empty.
                    if (list != null)
                        for (File file : list)
                            if (file != null && file.isFile())
                                addWFRE(file, listWFRE, systemsList, false);

                    // The fields must be assigned before the eager start below, because getWFR
                    // calls createWFREList again while wfre is still null, and the reentrant lock
                    // would let it recurse.
                    wfre = listWFRE;
                    WFRLoader.systemsList = systemsList;

                    // Inicia os sistemas, se configurado, já com a lista pronta
                    if (level == 1)
                        for (WFREFile path : systemsList)
                            getWFR(path.getCode());

                }

            }

    }

    /**
     * Returns the shared static list itself, sorted by addWFRE, so later hot deploy changes show
     * through it.
     */
    public static List<WFREFile> systemsList() throws Exception {

        // Define se está configurado para mostrar as mensagens de debug
        configureDebugMode();

        // Temporizador de arquivos temporários
        if (scheduler == null)
            createScheduler();

        // Gera a lista de WFRE
        if (wfre == null)
            createWFREList();

        return systemsList;

    }

    /**
     * Returns null for a code that isn't loaded; unlike getWFR it never triggers a load.
     */
    public static WFRSystem getSystem(String code) {

        WFRSystem system = null;

        if (loadedSystems != null && loadedSystems.containsKey(code))
            system = loadedSystems.get(code).getSystem();
        return system;

    }

    /**
     * Changes Logger.debugMode only when the configured value is non-empty after trimming and
     * lower-casing; an empty value keeps the current mode.
     */
    private static void configureDebugMode() {

        // Define o modo de debug
        String str = "";
        if ((str = WFRConfig.config().get(a.a(""), a.a("")).trim().toLowerCase()).length() > 0)
            Logger.debugMode = Functions.stringToBoolean(str);

    }

    /**
     * Expects the index to have been built by an earlier public call; unknown codes give null.
     */
    public static WFREFile getWFREFile(String code) {

        return wfre.get(code);

    }

    /**
     * Public form: makes sure the index exists, then registers the file into the live map and list
     * without starting it.
     */
    public static void addWFRE(File file) throws Exception {

        configureDebugMode();

        // Temporizador de arquivos temporários
        if (scheduler == null)
            createScheduler();

        // Gera a lista de WFRE
        if (wfre == null)
            createWFREList();

        // Adiciona o arquivo
        WFRLoader.addWFRE(file, wfre, systemsList, false);

    }

    /**
     * Under wfreLock, a file with the accepted extension becomes a WFREFile. The first file for a
     * code is stored under that code, and also under a derived key: the code plus the reduced,
     * upper-cased file name. A later file with the same code is stored only under the derived key,
     * gets the collision counter appended if that key is taken too, and has its own code renamed
     * to the key. Example: three files with the same code and derived key end up under the code,
     * the derived key, and the derived key plus the counter.
     */
    private static void addWFRE(File file, Map<String, WFREFile> listWFRE, List<WFREFile> systemsList, boolean start) throws Exception {

        synchronized (wfreLock) {

            logger.info(a.a("") + file.getName() + a.a(""));

            // Se é um arquivo mapeável entrar aqui
            if (Functions.extensionIS(file, a.a(""))) {

                // Preenche o cabeçalho
                WFREFile path = new WFREFile(WFRConfig.systemsDir() + File.separatorChar, file.getName());
                if (!listWFRE.containsKey(path.getCode())) {

                    listWFRE.put(path.getCode(), path);
                    systemsList.add(path);

                    // Cria uma chave alternativa
                    WFREFile alternative = new WFREFile(WFRConfig.systemsDir() + File.separatorChar, file.getName());
                    String key = alternative.getCode() + a.a("") + Functions.reduceVariable(file.getName().toUpperCase().replace(a.a(""), ""), true).toUpperCase();
                    alternative.setCode(key);
                    // The alternative goes only into the map, so systemsList holds one entry per
                    // file.
                    listWFRE.put(key, alternative);

                    // Inicia o sistema, se solicitado
                    if (start) getWFR(path.getCode());

                } else {

                    String key;
                    key = path.getCode() + a.a("") + Functions.reduceVariable(file.getName().toUpperCase().replace(a.a(""), ""), true).toUpperCase();
                    if (listWFRE.containsKey(key)) {
                    	collisions++;
                    	key += a.a("") + collisions;
                    }
                    listWFRE.put(key, path);
                    systemsList.add(path);

                    // Renaming the code makes later removeWFRE and getWFR calls for this file use
                    // the derived key.
                    path.setCode(key);

                    // Inicia o sistema, se solicitado
                    if (start) getWFR(path.getCode());
                }

                // Ordena os resultados das chaves
                Collections.sort(systemsList, WFREFile.getComparator(a.a("")));

            }

        }

    }

    /**
     * Double-checked under schedulerLock. A non-positive configured interval means 600000 ms for
     * the maintenance scheduler and 30000 ms for hot deploy. Each task first runs after one
     * interval, and because scheduler is set first, the hot deploy task is scheduled only once.
     */
    private static void createScheduler() throws Exception {

        if (scheduler == null) {

            synchronized (schedulerLock) {

                if (scheduler == null) {

                    // Lê o intervalo do scheduler
                    int millis = 0;
                    if ((millis = WFRConfig.config().getInt(a.a(""), a.a(""))) <= 0)
                        millis = 600000;

                    // Cria o scheduler com o intervalo assinalado
                    scheduler = new WFRScheduler(millis);

                    // Lê o intervalo do hot deploy
                    long hotMillis = 0;
                    if ((hotMillis = WFRConfig.config().getInt(a.a(""), a.a(""))) <= 0)
                        hotMillis = 30000;

                    // Cria o processador que faz o hot deploy
                    hotDeployTimer.scheduleAtFixedRate(new HotWFREDeploy(), hotMillis, hotMillis);

                }

            }

        }

    }

    /**
     * Does nothing until the index exists. It returns true when it added, replaced or removed at
     * least one entry.
     */
    public synchronized static boolean hotDeploy() throws Exception {

        boolean executed = false;

        if (WFRLoader.systemsList != null)

            synchronized (wfreLock) {

                // Obtém a lista de arquivos aguardando processamento
                File dir = new File((WFRConfig.systemsDir() + a.a("")));

                // Lista de arquivos do diretório
                File[] list = dir.listFiles();

                if (list != null) {

                    // Arquivos tratados
                    List<WFREFile> processed = new ArrayList<WFREFile>(WFRLoader.systemsList.size());
                    // Starts from a copy of every known file; matched files are struck off, and
                    // whatever is left at the end no longer exists in the directory.
                    for (int i = 0; i < WFRLoader.systemsList.size(); i++)
                        processed.add(WFRLoader.systemsList.get(i));

                    // Gera o hashcode
                    StringBuffer buff = new StringBuffer();
                    for (File file : list)
                        if (file.isFile() && file.getName().endsWith(a.a("")))
                            buff.append(file.getName() + file.lastModified() + file.length());
                    // Fingerprint of names, timestamps and sizes; String.hashCode is an int
                    // widened to long. An empty directory hashes to 0, which equals the initial
                    // lastHash, so the first run then returns false at once.
                    long hash = buff.toString().hashCode();

                    // Evita processamentos desnecessários de comparações
                    if (hash != lastHash)
                        lastHash = hash;
                    else
                        return executed;

                    // Navega pelos arquivos
                    for (File file : list) {

                        // Se é um arquivo mapeável entrar aqui
                        if (file.isFile() && file.getName().endsWith(a.a(""))) {

                            boolean notFound = true;
                            for (int i = 0; i < WFRLoader.systemsList.size(); i++) {

                                WFREFile wfre1 = WFRLoader.systemsList.get(i);
                                // The WFREFile for the directory file is built fresh on each
                                // comparison and compared by getFile; its MD5 decides whether the
                                // content changed.
                                WFREFile wfre2 = new WFREFile(file);
                                if (wfre1.getFile().equals(wfre2.getFile())) {

                                    notFound = false;
                                    processed.remove(wfre1);

                                    if (!wfre1.getMD5().equals(wfre2.getMD5())) {

                                        executed = true;

                                        // Removing closes the loaded system and drops its entry;
                                        // re-adding registers the new content, which is loaded
                                        // lazily on the next getWFR.
                                        removeWFRE(wfre1.getCode());
                                        addWFRE(file);

                                    }

                                    // Leaving the loop here is needed because removeWFRE and
                                    // addWFRE have just changed the list being iterated.
                                    break;

                                }

                            }

                            if (notFound) {

                                executed = true;
                                addWFRE(file);

                            }

                        }

                    }

                    // These entries have no file left in the directory, so their systems are
                    // closed and unregistered.
                    for (int i = 0; i < processed.size(); i++) {

                        executed = true;
                        removeWFRE(processed.get(i).getCode());

                    }

                }

            }

        return executed;

    }

    /**
     * Under wfreLock, closes the system if it is loaded, then removes the key from the map, the
     * file from the list and the cached WFR; an unknown code is ignored.
     */
    public static void removeWFRE(String code) throws Exception {

        synchronized (wfreLock) {

            // Remove o caminho
            WFREFile path = wfre.get(code);

            if (path != null) {

                // Libera o sistema
                if (loadedSystems != null && loadedSystems.containsKey(code)) {

                    WFRSystem system = WFRLoader.getSystem(code);
                    system.close();

                }

                // Remove o caminho
                wfre.remove(code);
                systemsList.remove(path);

                // Remove o sistema
                loadedSystems.remove(code);

            }

        }

    }

    /**
     * Runs hotDeploy on the timer thread; exceptions are printed rather than thrown, since an
     * exception escaping a TimerTask cancels its Timer.
     */
    private static class HotWFREDeploy extends TimerTask {

        @Override
        public void run() {

            try {

                WFRLoader.hotDeploy();

            } catch (Exception ex) {

                ex.printStackTrace();

            }

        }

    }

    static {

        // Runs on first use of the class. loadedSystems must be created here, because getWFR and
        // createSystem read it without a null check. A failure is only logged, so the class still
        // loads but the later steps may be skipped.
        try {

            // Registra o começo da execução
            logger.info("", "", a.a(""));
            logger.info("", "", a.a("") + Settings.CHARSET);
            logger.info("", "", a.a("") + Settings.JRE);

            // Inicializa a lista de sistemas
            loadedSystems = new ConcurrentHashMap<String, WFR>();

            // Cria o scheduler e define as configurações
            // das dependências dos componentes
            createScheduler();
            WFRRuleJSSystemManager.processI18NJs();
            defineComponentDependences();

        } catch (Exception ex) {

            logger.info("", "", a.a("") + ex.getMessage());

        }

    }

    /**
     * Parses the dependency XML from the configuration directory and expands each component
     * element in document order.
     */
    private static void defineComponentDependences() throws Exception {

        // Lê o XML de configuração
        Element root = Functions.parseXML(WFRConfig.dir() + a.a(""), null, false).getRootElement();

        // Obtém a lista de componentes
        List<Element> components = (List<Element>) List.class.cast(root.getChildren(a.a("")));
        for (Element component : components)
            defineComponentDependences(component);

    }

    /**
     * The component's list becomes the union of the already expanded lists of its named
     * dependencies, with the component itself added last. This needs each dependency to appear
     * earlier in the file. Example: A with none gives [A], B depending on A gives [A, B], and C
     * depending on B gives [A, B, C].
     */
    private static void defineComponentDependences(Element component) throws Exception {

        // Define a chave
        String key = component.getAttributeValue(a.a("")).trim();

        // Armazena o componente no mapa
        componentDependences.put(key, new ArrayList<String>());

        // Obtém a lista de dependências
        List<Element> dependences = null;
        if ((dependences = (List<Element>) List.class.cast(component.getChildren(a.a("")))) != null) {

            for (Element dependence : dependences) {

                String dependencyKey = dependence.getText();
                List<String> dependencies = componentDependences.get(dependencyKey);

                List<String> subComponents = componentDependences.get(key);
                for (String dependenceKey : dependencies) {

                    // Adiciona o item na lista de componentes
                    if (!subComponents.contains(dependenceKey))
                        subComponents.add(dependenceKey);
                }

            }

        }
        componentDependences.get(key).add(key);

    }

    /**
     * Merges the expanded lists of the requested codes in first-seen order without duplicates;
     * with the lists above, [C, A] gives [A, B, C]. Each code must be a defined component.
     */
    public static List<String> getComponentDependences(List<String> components) {

        List<String> mustInclude = new ArrayList<String>();

        for (String componentCode : components) {

            // Obtém a lista de componentes
            List<String> dependences = componentDependences.get(componentCode);

            for (String aDependence : dependences)
                if (!mustInclude.contains(aDependence))
                    mustInclude.add(aDependence);

        }

        return mustInclude;

    }

    public static List<String> getComponentDependences(String... components) {

        return getComponentDependences(Arrays.asList(components));

    }

    /**
     * Returns null when the WFREFile constructor throws.
     */
    public static WFREFile createWFREFile(File file) {

        WFREFile wfre = null;
        try {

            wfre = new WFREFile(file);

        } catch (Exception ex) {
        }

        return wfre;

    }

}
