package wfr.com;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import wfr.rules.Variant;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

/**
 * Executa, numa thread própria e numa conexão própria, a regra de um job agendado que o
 * FlowJobController achou na hora. Os parâmetros do job são as entradas da regra, na ordem;
 * as que faltam vão nulas. A regra roda numa transação: falhou, é desfeita.
 */
public class FlowJob extends Thread {
	private static final Logger logger = Logger.getLogger(FlowJob.class);

	private FlowJobController controller;
	private Job job;

	public FlowJob(FlowJobController controller, Job job) {
		this.controller = controller;
		this.job = job;
	}

	@Override
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			logger.error("", controller.getSystem().getCode(), e);
		}
	}

	/**
	 * Roda a regra do job e devolve o seu retorno.
	 */
	public Variant execute() throws Exception {
		WFRSystem system = controller.getSystem();
		WFRData data = new WFRData(system);

		try {
			WFRRuleClient client = new WFRRuleClient(system, data, new PrintWriter(new StringWriter()));
			WFRRule rule = system.getRuleManager().getRuleClass(job.getRuleName(), client, data.connection(),
					new WFRFormData(), false);

			String[] names = rule.getInputNames();
			List<String> values = job.getParameters();
			Variant[] params = new Variant[(names == null) ? 0 : names.length];

			for (int i = 0; i < params.length; i++) {
				String value = ((values != null) && (i < values.size())) ? values.get(i) : null;
				params[i] = new Variant(rule.getMetaData().get(i), value);
			}

			data.connection().startTransaction();

			try {
				Variant result = rule.execute(params);
				data.connection().commitTransaction();

				return result;
			} catch (Exception e) {
				data.connection().rollbackTransaction();
				throw e;
			}
		} finally {
			data.close();
		}
	}
}
