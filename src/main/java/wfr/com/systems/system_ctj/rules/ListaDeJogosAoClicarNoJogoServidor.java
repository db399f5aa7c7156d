/*
 * Server rule that takes a game id and reads that game from tbjogos: the time left until its date
 * and time, split into day, hour, minute and second text, and its open flag. It builds a countdown
 * string from those parts, padding small values with a leading zero. It then sets the form
 * component AbertoFechado to "Aberto" or "Fechado" according to the flag. Finally it sets a rule
 * timeout of 5 and returns the countdown string as the rule's result.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class ListaDeJogosAoClicarNoJogoServidor extends WebrunFunctions {

	public ListaDeJogosAoClicarNoJogoServidor() {
		init();
	}

	public ListaDeJogosAoClicarNoJogoServidor(
		WFRRuleManager ruleManager,
		DBConnection con,
		WFRRuleClient wfrRuleClient,
		WFRFormData formData) {

		super(ruleManager, con, wfrRuleClient, formData);
		init();
	}

	private void init() {

		// The declared return type is "Letras" and the single parameter is "Inteiro", matching the
		// one entry in inputNames.
		metaData.setReturnType("Letras");
		metaData.add("Inteiro");

		// Names by position for the two slots of the vars array in run: slot 0 holds the query
		// result and slot 1 holds the countdown text.
		variableNames = new String[] {
			"BuscaDiaHoraMinuto",
			"ContagemRegressiva"
		};

		inputNames = new String[] {
			"IDJogo"
		};

		ruleName = "Lista de Jogos - Ao Clicar no Jogo - Servidor";
	}

	@Override
	public Variant run(Variant... paramInputs) throws Exception {
		checkInterrupt();

		// Publishing vars through currentVariables before it is filled lets the framework see the
		// rule's variables while the rule runs.
		Variant[] vars = new Variant[2];
		currentVariables = vars;

		this.currentInputs = paramInputs;
		vars[0] = VariantPool.get((Object) null);
		vars[1] = VariantPool.get("");

		// The query builds a timestamp by joining datajogo and horajogo with a space, subtracts
		// now(), and formats each part separately with to_char. The only placeholder is bound to
		// paramInputs[0], the game id.
		vars[0] =
			ebfSQLExecuteScrollQuery(
				"Select " +
					"  tbjogos.idjogo, " +
					"  to_char(Cast(tbjogos.datajogo || ' ' || tbjogos.horajogo As TimeStamp) -   now(), 'DD') As \"Dia\", " +
					"  to_char(Cast(tbjogos.datajogo || ' ' || tbjogos.horajogo As TimeStamp) -   now(), 'HH24') As " +
					"\"Hora\", " +
					"  to_char(Cast(tbjogos.datajogo || ' ' || tbjogos.horajogo As TimeStamp) -   now(), 'MI') As " +
					"\"Minuto\", " +
					"  to_char(Cast(tbjogos.datajogo || ' ' || tbjogos.horajogo As TimeStamp) -   now(), 'SS') As " +
					"\"Segundo\", " +
					"  tbjogos.tagaberto As \"Aberto\" " +
					"From " +
					"  tbjogos " +
					"Where " +
					"  (tbjogos.idjogo = ?)",
				1,
				paramInputs[0],
				Variant.VARIANT_NULL);

		// Each part is compared with 9 and gets a leading "0" when smaller; for example, a minute
		// of 7 becomes "07". The suffix " Dias " follows the first part only when that part
		// compares greater than "01". Hours, minutes and seconds are joined with ":".
		vars[1] =
			ebfConcat(
				isMinor(ebfSQLField(vars[0], VariantPool.get("")), VariantPool.get((long) 9)).getBoolean()
					? ebfConcat(VariantPool.get("0"), ebfSQLField(vars[0], VariantPool.get("")))
					: ebfSQLField(vars[0], VariantPool.get("")),
				isMinorOrEqual(ebfSQLField(vars[0], VariantPool.get("")), VariantPool.get("01")).getBoolean()
					? VariantPool.get("")
					: VariantPool.get(" Dias "),
				isMinor(ebfSQLField(vars[0], VariantPool.get("Hora")), VariantPool.get((long) 9)).getBoolean()
					? ebfConcat(VariantPool.get("0"), ebfSQLField(vars[0], VariantPool.get("Hora")))
					: ebfSQLField(vars[0], VariantPool.get("Hora")),
				VariantPool.get(":"),
				isMinor(ebfSQLField(vars[0], VariantPool.get("Minuto")), VariantPool.get((long) 9)).getBoolean()
					? ebfConcat(VariantPool.get("0"), ebfSQLField(vars[0], VariantPool.get("Minuto")))
					: ebfSQLField(vars[0], VariantPool.get("Minuto")),
				VariantPool.get(":"),
				isMinor(ebfSQLField(vars[0], VariantPool.get("Segundo")), VariantPool.get((long) 9)).getBoolean()
					? ebfConcat(VariantPool.get("0"), ebfSQLField(vars[0], VariantPool.get("Segundo")))
					: ebfSQLField(vars[0], VariantPool.get("Segundo")));

		// Both branches clear the colour of labelContagem and differ only in the text written to
		// AbertoFechado. Both end in FlowExpression2, so the countdown is returned whichever
		// branch runs.
		if (ebfSQLField(vars[0], VariantPool.get("Aberto")).getBoolean()) {

			ebfFormSetColor(VariantPool.get("labelContagem"), VariantPool.get(""));
			ebfFormChangeComponentValue(VariantPool.get(""), VariantPool.get("AbertoFechado"), VariantPool.get("Aberto"));

			return (FlowExpression2(vars, paramInputs));
		}
		else {

			ebfFormSetColor(VariantPool.get("labelContagem"), VariantPool.get(""));
			ebfFormChangeComponentValue(VariantPool.get(""), VariantPool.get("AbertoFechado"), VariantPool.get("Fechado"));

			return (FlowExpression2(vars, paramInputs));
		}
	}

	/**
	 * Sets the rule timeout to 5 and returns the countdown built in run, which is held in vars[1].
	 */
	protected Variant FlowExpression2(Variant[] vars, Variant[] paramInputs) throws Exception {

		ebfRuleSetTimeout(VariantPool.get((long) 5));

		return vars[1];
	}
}
