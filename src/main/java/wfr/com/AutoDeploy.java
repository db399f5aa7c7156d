package wfr.com;

import java.io.File;
import java.util.Arrays;

import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Implanta, ao carregar um sistema recarregável, os arquivos XML deixados na pasta de
 * autodeploy do sistema (WFRConfig.autodeployDir(), subpasta com o código do sistema em
 * minúsculas): os formulários e as regras de cada arquivo passam a fazer parte do sistema.
 */
public class AutoDeploy {
	private static Logger logger = Logger.getLogger(AutoDeploy.class);

	private WFRSystem system;

	public AutoDeploy(WFRSystem system) {
		this.system = system;
	}

	public void process() throws Exception {
		File dir = new File(WFRConfig.autodeployDir(), system.getCode().toLowerCase());
		File[] files = dir.listFiles();

		if (files == null) {
			return;
		}

		Arrays.sort(files);

		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")) {
				logger.info("", system.getCode(), file.getAbsolutePath());
				system.createXMLForms(file, false);
				system.createXMLRules(file, false);
			}
		}
	}
}
