package wfr.util;

import org.nfunk.jep.JEP;
import org.nfunk.jep.ParseException;

/**
 * A logical expression over named variables, parsed by JEP.
 */
public class LogicalExpression {

	private JEP parser;

	public LogicalExpression(String expression) throws ParseException {
		parser = new JEP();
		parser.setAllowUndeclared(true);
		parser.addStandardFunctions();
		parser.parseExpression(expression);
		if (parser.hasError())
			throw new ParseException(parser.getErrorInfo());
	}

	/**
	 * @return the names of the variables that the expression reads
	 */
	public String[] variableNames() {
		return (String[]) parser.getSymbolTable().keySet().toArray(new String[0]);
	}

}
