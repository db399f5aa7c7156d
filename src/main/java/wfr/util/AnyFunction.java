/*
 * Registers as a JEP postfix math command whose run leaves the evaluation stack unchanged.
 */
package wfr.util;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class AnyFunction extends PostfixMathCommand {
	@Override
	public void run(Stack stack) throws ParseException {
	}

}
