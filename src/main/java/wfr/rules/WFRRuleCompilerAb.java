/*
 * Compiles a rule's JDOM XML tree into Java source text. getFunction is the entry point. It fills
 * referenceMethods from REFERENCE elements and maps every PARAM and VAR name to an indexed
 * statement in input and variable. It writes the class header into classContent and walks the top
 * ACTION list through parseAction. parseAction dispatches each child by element name to
 * parseExpression, parseDecision, parseLoop, parseActivity, parseCallRule, parseReturn or
 * parseRemark. Those recurse through parseFunction, parseVariable and parseConstant, and SQL
 * constants are routed to the subclass hooks. Nothing here clears rule, the maps or classContent,
 * so a second getFunction call on the same instance appends to what the first one left.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.filter.Filter;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Compilador de regras
 */
public abstract class WFRRuleCompilerAb implements RulesConstants {

    /**
     * Set by getFunction before any parsing. The parse methods read its debug and profile flags
     * and its original name (for errors), so they need getFunction to have assigned it first.
     */
    protected Rule rule;
    protected boolean developmentMode;
    protected static final String EBF_SQLEOF = "";
    /**
     * Matches only Element nodes named REFERENCE. getFunction uses it to find every reference
     * under the rule's ACTION element.
     */
    private static final Filter REFERENCE_FILTER = new Filter() {
	private static final long serialVersionUID = -3284148973111107129L;

	public boolean matches(Object param) {
	    if (param instanceof Element == false)
		return false;

	    Element element = (Element) param;
	    return element != null && element.getName().equals("REFERENCE");
	}
    };

    /**
     * Maps each trimmed REFERENCE component name to a flag saying whether the call site must
     * capture the result in a variable (see getFunction). The constructor backs it with a
     * synchronized HashMap, so the order in which getFunction emits the reference methods follows
     * HashMap iteration and is not the document order.
     */
    protected Map<String, Boolean> referenceMethods;
    protected static final String EBF_SQLFIELD = "";

    /**
     * Buffer for the whole generated class. parseAction appends each top-level action here when it
     * is called with a null buffer, and getFunction finally stores its text in the rule.
     */
    protected StringBuilder classContent = new StringBuilder();
    /**
     * Counter behind getActivityID. It starts at zero and is never reset, so IDs keep growing
     * across calls.
     */
    protected int activityNum;
    protected static final String EBF_SQLEOF_CLOSE_RS = "";
    /**
     * Counter behind getParamID, with the same rules as activityNum.
     */
    protected int parameterNum;
    /**
     * Maps an upper-cased, trimmed VAR name to the indexed access expression built in getFunction.
     * getVariable returns null for names that were never registered.
     */
    protected Map<String, String> variable;
    protected static final String EBF_CATCH = "ebfCatch";
    /**
     * Maps an upper-cased, trimmed PARAM name to its indexed statement. The lookups check it
     * before variable, so a PARAM shadows a VAR with the same name.
     */
    protected Map<String, String> input = new TreeMap<String, String>();
    protected static final String EBF_SQLFIELD_CLOSE_RS = "";
    /**
     * Source of resources, the JS rule manager and the API version property. It must be set before
     * getResources, parseCallRule or compileJavaFunction run, because each of them dereferences
     * it.
     */
    protected WFRSystem sys;
    protected static final String EBF_TRY = "";

    /**
     * Closes what parseProfileFlowStart opened, and getFunction calls it after the action body in
     * profile mode. It writes three lines: the middle one is indented one extra level, and the
     * last one is followed by a blank line.
     */
    public void parseProfileFlowEnd(String tabulation, StringBuilder sb) throws Exception {
	sb.append(tabulation);
	sb.append(a.a(""));
	appendNewLine(sb);
	sb.append(tabulation);
	appendTab(sb);
	sb.append(a.a(""));
	appendNewLine(sb);
	sb.append(tabulation);
	sb.append(a.a(""));
	appendNewLine(2, sb);
    }

    /**
     * Builds a string of quant line feeds, so 3 gives three newlines and 0 or a negative value
     * gives the empty string.
     */
    protected String newLine(int quant) {
	String ret = "";
	for (int i = quant; i > 0; i--)
	    ret = ret + "\n";

	return ret;
    }

    /**
     * Emits a parameterized SQL constant taken from its COMMAND child. Newlines are flattened, and
     * WFRData.getParams lists the named parameters. Each ":name" is replaced in descending sorted
     * order, so for names ID and IDX, ":IDX" is replaced before ":ID" can eat its prefix.
     * replaceAll treats the name as a regular expression. Each parameter's definition is then
     * resolved in getParams order, so args lines up with the placeholders. The SQL text is escaped
     * by textToString, and the argument list goes to setSQLParameters.
     */
    private void parsePSQL(Element element, String tabulation, StringBuilder sb) throws Exception {
	List<Element> childrens;
	List<String> args = new ArrayList<String>();

	Element child = element.getChild("COMMAND");
	if (child != null) {
	    String value = child.getValue().replaceAll("\n", a.a("")).trim();
	    List<String> params = WFRData.getParams(value);
	    List<String> clones = new ArrayList<String>(params);
	    Collections.sort(clones);
	    Collections.reverse(clones);

	    for (String param : clones)
		value = value.replaceAll(":" + param, a.a(""));

	    for (String param : params) {
		// The XPath is built from the parameter name, so each placeholder is matched to its own
		// definition element. A missing match yields null, which parseDefine still turns into one
		// entry.
		XPath path = XPath.newInstance(a.a("") + param + a.a(""));
		Element define = (Element) path.selectSingleNode(element);
		parseDefine(define, args, tabulation, sb);
	    }

	    sb.append(a.a("")).append(textToString(value)).append(a.a(""));
	    // The grandparent's child count decides the executeBatch flag: more than one sibling at
	    // that level passes true to setSQLParameters.
	    Element parent = (Element) element.getParent().getParent();
	    childrens = parent.getChildren();
	    setSQLParameters(args, childrens.size() > 1, sb, tabulation);
	}
    }

    /**
     * Writes nothing unless COMPONENTNAME is present. It appends the component name and the
     * description (null becomes empty, then trimmed and escaped with Functions.stringToJava)
     * inline. There is no indentation or newline because parseDecision calls it in the middle of
     * the condition line.
     */
    public void parseProfileDecisionStart(Element element, StringBuilder sb) throws Exception {
	String description;
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    description = element.getAttributeValue("DESCRIPTION");
	    if (description == null)
		description = "";
	    else
		description = description.trim();
	    String componentName = componentNameAttribute.getValue();

	    sb.append(a.a("")).append(componentName).append(a.a(""));

	    sb.append(a.a("")).append(Functions.stringToJava(description)).append(a.a(""));
	}
    }

    protected void appendNewLine(StringBuilder sb) {
	appendNewLine(1, sb);
    }

    /**
     * A REMARK produces only a comment block through insertComment; no executable code is emitted
     * for it.
     */
    public void parseRemark(Element element, String tabulation, StringBuilder sb) {
	insertComment(sb, element.getValue(), tabulation);
    }

    /**
     * Always throws WFRRuleException carrying the rule's original name and the element's
     * COMPONENTNAME and DESCRIPTION. Callers rely on this throw to stop the branch they are in,
     * since it never returns normally.
     */
    protected void gerarMensagemErro(Element element, ExceptionMessage exceptionMessage) throws Exception {
	String description = element.getAttributeValue("DESCRIPTION");
	String componentName = element.getAttributeValue("COMPONENTNAME");

	throw new WFRRuleException(exceptionMessage, rule.getNomeOriginal(), componentName, description);
    }

    /**
     * Runs only when COMPONENTNAME exists. A non-empty trimmed description is first written as a
     * comment. Then one indented line carries the component name and the escaped description.
     * parseAction and parseMethod call it before each non-REMARK action in debug mode, and
     * parseLoop calls it at the end of the loop body.
     */
    public void parseDebug(Element element, String tabulation, StringBuilder sb) throws Exception {
	String description;
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    description = element.getAttributeValue("DESCRIPTION");
	    if (description == null)
		description = "";
	    else
		description = description.trim();

	    if (description.length() > 0) {
		String comment = a.a("") + description;
		insertComment(sb, comment, tabulation);
	    }

	    String componentName = componentNameAttribute.getValue();

	    sb.append(tabulation);
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	    sb.append(a.a("")).append(Functions.stringToJava(description)).append(a.a(""));

	    appendNewLine(sb);
	}
    }

    /**
     * Opens the profile wrapper around a single action, starting on a fresh line. Besides the
     * component name and escaped description, it appends the element name (such as EXPRESSION or
     * ACTIVITY). The COMPONENTNAME check matches parseProfileExpressionEnd, so start and end
     * appear together or not at all.
     */
    public void parseProfileExpressionStart(Element element, String tabulation, StringBuilder sb) throws Exception {
	String description;
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    description = element.getAttributeValue("DESCRIPTION");
	    if (description == null)
		description = "";
	    else
		description = description.trim();
	    String componentName = componentNameAttribute.getValue();

	    appendNewLine(sb);
	    sb.append(tabulation);
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	    sb.append(a.a("")).append(Functions.stringToJava(description)).append(a.a("")).append(element.getName())
		    .append(a.a(""));

	    appendNewLine(sb);
	}
    }

    /**
     * Pre-increments the counter, so the first call returns PARAM1 and the second PARAM2.
     */
    protected String getParamID() {
	parameterNum++;
	return "PARAM" + parameterNum;
    }

    /**
     * adiciona o elemento formatado em SQL a lista de parametros
     */
    private void parseDefine(Element element, List<String> holder, String tabulation, StringBuilder sb) throws Exception {
	// An absent definition still adds one entry, which keeps holder the same length as the
	// placeholder list that parsePSQL built. The children are checked in the order CONSTANT,
	// VARIABLE, FUNCTION, and the first one present wins.
	if (element == null) {
	    holder.add(a.a(""));
	} else {
	    Element constant = element.getChild("CONSTANT");
	    Element function = element.getChild("FUNCTION");
	    Element variable = element.getChild("VARIABLE");

	    if (constant != null)
		parseConstantForPSQL(constant, holder);
	    else if (variable != null)
		parseVariableForPSQL(variable, holder, tabulation);
	    else if (function != null) {
		// The function text is built in its own builder so that it becomes one list entry. sb is
		// passed along only for nested SQL output.
		StringBuilder stringBuilder = new StringBuilder();
		parseFunctionForPSQL(function, stringBuilder, tabulation, sb);
		holder.add(stringBuilder.toString());
	    } else
		holder.add(a.a(""));
	}
    }

    /**
     * Appends the NAME attribute verbatim. If the attribute is missing, StringBuilder appends the
     * text "null".
     */
    public void parseSQLField(Element element, StringBuilder sb) {
	String fieldName = element.getAttributeValue("NAME");
	sb.append(fieldName);
    }

    /**
     * Emits the else part only when IFFALSE has an ACTION child with at least one element, so an
     * empty branch produces no else block at all. The nested actions are indented two spaces
     * deeper than the decision.
     */
    private void parseIfFalse(Element element, String tabulation, StringBuilder sb) throws Exception {
	Element child = element.getChild("IFFALSE");

	if (child != null) {
	    Element action = child.getChild("ACTION");
	    if (action != null) {
		List<Element> elements = action.getChildren();
		if (elements.size() > 0) {
		    sb.append(a.a(""));
		    appendNewLine(sb);
		    parseAction(action, tabulation + "  ", sb);
		    appendNewLine(sb);
		    sb.append(tabulation);
		    sb.append(a.a(""));
		    appendNewLine(sb);
		}
	    }
	}
    }

    /**
     * Finds the first element under ACTION whose COMPONENTNAME equals componentName. It reports
     * whether the last sibling in that element's parent list is a RULERETURN, and returns false
     * when no element matches. getFunction uses the result to decide whether a loop reference
     * needs its result captured.
     */
    private boolean isReturnLastReferenceElement(Element root, String componentName) {
	Filter filter = getReferenceNameFilter(componentName);
	Iterator<?> iterator = root.getChild("ACTION").getDescendants(filter);
	if (iterator.hasNext()) {
	    Element element = (Element) iterator.next();
	    Element parentElement = element.getParentElement();
	    List<Element> children = parentElement.getChildren();
	    Element lastElement = children.get(children.size() - 1);
	    return lastElement.getName().equals("RULERETURN");
	}

	return false;
    }

    /**
     * gera a estrutura compilada para DESCISOES
     */
    public void parseDecision(Element element, String tabulation, StringBuilder sb) throws Exception {
	// The description comment is written even when CONDITION is missing. In that case nothing else
	// is emitted and no error is raised.
	String description = element.getAttributeValue("DESCRIPTION");
	insertComment(sb, description, tabulation);

	Element child;

	child = element.getChild("CONDITION");
	if (child != null) {
	    sb.append(tabulation);
	    sb.append(a.a(""));
	    if (rule.isProfileMode()) {
		parseProfileDecisionStart(element, sb);
	    }
	    // Only the first child of CONDITION becomes the test. An empty CONDITION throws
	    // ERROR_RULE_INVALID_DECISION, and an unsupported child kind throws
	    // ERROR_RULE_PARAMETER_NOT_FOUND.
	    List<Element> children = child.getChildren();
	    if (!children.isEmpty()) {
		Element expArit = children.get(0);

		if ("FUNCTION".equals(expArit.getName()))
		    parseFunction(expArit, tabulation, sb, false);
		else if ("VARIABLE".equals(expArit.getName()))
		    parseVariable(expArit, tabulation, sb);
		else if ("CONSTANT".equals(expArit.getName()))
		    parseConstant(expArit, tabulation, sb);
		else if ("CALLRULE".equals(expArit.getName()))
		    parseCallRule(expArit, "", true, false, false, sb);
		else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);
	    } else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_DECISION);
	    sb.append(a.a(""));
	    if (rule.isProfileMode()) {
		parseProfileDecisionEnd(element, sb);
	    }
	    sb.append(a.a(""));
	    appendNewLine(sb);

	    // The true branch gets two extra spaces of indentation. The else part is called with the
	    // decision's own tabulation so that its closing line aligns with the opening one.
	    parseIfTrue(element, tabulation + "  ", sb);
	    appendNewLine(sb);
	    sb.append(tabulation);
	    sb.append(a.a(""));

	    parseIfFalse(element, tabulation, sb);
	}
    }

    /**
     * Resolves a VARIABLE for a parameterized SQL argument. A name mapped to the empty string
     * throws ERROR_RULE_INVALID_VARIABLE. The PARAM mapping wins over the VAR mapping, and a name
     * found in neither map adds null to holder.
     */
    private void parseVariableForPSQL(Element element, List<String> holder, String tabulation) throws Exception {
	String variable = getVariable(element.getAttribute("NAME").getValue());
	if (variable != null && variable.equals(""))
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE);

	String param = getInput(element.getAttribute("NAME").getValue());

	param = param == null ? variable : param;
	holder.add(param);
    }

    /**
     * Emits each child action in document order. With a null buffer (the top level) every action
     * is built in a fresh builder and appended to classContent; otherwise everything goes straight
     * into buffer. REMARK, RULERETURN, DECISION and WHILE skip the profile wrapper because they
     * write their own profile markers or none.
     */
    public void parseAction(Element element, String tabulation, StringBuilder buffer) throws Exception {
	List<Element> actionList = element.getChildren();
	if (actionList == null)
	    return;
	for (Element action : actionList) {
	    String componentName = action.getAttributeValue("COMPONENTNAME");
	    String actionName = action.getName();

	    // An element is a reference when its COMPONENTNAME is a referenceMethods key or it is
	    // itself named REFERENCE.
	    boolean isRef = referenceMethods.containsKey(componentName) || "REFERENCE".equals(actionName);
	    boolean isNew = buffer == null;
	    StringBuilder strBuffer = isNew ? new StringBuilder() : buffer;

	    // After the reference call is emitted the loop breaks, so this element and all later
	    // siblings are left out here. getFunction later emits them as a separate method through
	    // parseMethod, which starts at the first element carrying that name.
	    if (isRef) {
		parseReference(action, tabulation, strBuffer);
		if (isNew)
		    classContent.append(strBuffer);
		break;
	    }

	    boolean envolveDebug = rule.isDebugMode() && "REMARK".equals(actionName) == false;
	    boolean envolveProfile = rule.isProfileMode() && "REMARK".equals(actionName) == false
		    && "RULERETURN".equals(actionName) == false && "DECISION".equals(actionName) == false
		    && "WHILE".equals(actionName) == false;

	    if (envolveDebug)
		parseDebug(action, tabulation, strBuffer);

	    if (envolveProfile)
		parseProfileExpressionStart(action, tabulation, strBuffer);

	    if ("EXPRESSION".equals(actionName))
		parseExpression(action, tabulation, strBuffer);
	    else if ("DECISION".equals(actionName))
		parseDecision(action, tabulation, strBuffer);
	    else if ("WHILE".equals(actionName))
		parseLoop(action, tabulation, strBuffer);
	    else if ("ACTIVITY".equals(actionName))
		parseActivity(action, tabulation, strBuffer);
	    else if ("CALLRULE".equals(actionName))
		parseCallRule(action, tabulation, false, true, true, strBuffer);
	    else if ("RULERETURN".equals(actionName))
		parseReturn(action, tabulation, strBuffer);
	    else if ("REMARK".equals(actionName))
		parseRemark(action, tabulation, strBuffer);
	    else
		gerarMensagemErro(action, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);

	    if (envolveProfile)
		parseProfileExpressionEnd(action, tabulation, strBuffer);

	    if (isNew)
		classContent.append(strBuffer);
	}
    }

    /**
     * Writes one operand of a SQL statement. The children are checked in a fixed priority order:
     * CONSTANT, SQLCONSTANT, VARIABLE, FUNCTION, SQLFUNCTION, CALLRULE, then SQLFIELD. SQLFIELD is
     * accepted only when delete is false, and anything else throws
     * ERROR_RULE_PARAMETER_SQL_NOT_FOUND.
     */
    public void parseSQLElement(Element element, List<String> parameters, String tabulation, String prefix, StringBuilder sb, boolean delete)
	    throws Exception {
	Element constantElement = element.getChild("CONSTANT");
	Element functionElement = element.getChild("FUNCTION");
	Element variableElement = element.getChild("VARIABLE");
	Element sqlconstantElement = element.getChild("SQLCONSTANT");
	Element sqlFunctionElement = element.getChild("SQLFUNCTION");
	Element sqlFieldElement = element.getChild("SQLFIELD");
	Element callRuleElement = element.getChild("CALLRULE");

	if (constantElement != null)
	    parseConstantForSQL(constantElement, parameters, null, true, sb);
	else if (sqlconstantElement != null)
	    parseSQLConstant(sqlconstantElement, tabulation, prefix, sb);
	else if (variableElement != null)
	    parseVariableForSQL(variableElement, parameters, null, tabulation, true, sb);
	else if (functionElement != null) {
	    // The Java text of the function is collected separately and added to parameters as a
	    // single entry. parseFunctionForSQL also gets parameters, but it only hands them on to
	    // nested functions.
	    StringBuilder stringBuilder = new StringBuilder();
	    parseFunctionForSQL(functionElement, stringBuilder, parameters, tabulation, true, sb);
	    parameters.add(stringBuilder.toString());
	} else if (sqlFunctionElement != null)
	    parseSQLFunction(sqlFunctionElement, parameters, tabulation, prefix, sb);
	else if (callRuleElement != null)
	    parseCallRuleForSQL(callRuleElement, null, parameters, true, sb);
	else if (delete == false && sqlFieldElement != null)
	    parseSQLField(sqlFieldElement, sb);
	else
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND);
    }

    /**
     * Two spaces per level, so quant 3 gives six spaces and 0 or a negative value gives none.
     */
    protected void appendTab(int quant, StringBuilder sb) {
	for (int i = quant; i > 0; i--)
	    sb.append("  ");
    }

    /**
     * With parameters it appends the count and then each value on its own line, indented two
     * spaces past tabulation and preceded by a separator; two values give the count 2 and two such
     * lines. With none it appends one fragment, plus a second one only when executeBatch is false.
     */
    private void setSQLParameters(List<String> parameters, boolean executeBatch, StringBuilder sb, String tabulation) {
	if (parameters != null && parameters.isEmpty() == false) {
	    sb.append(a.a("")).append(parameters.size());
	    for (String value : parameters)
		sb.append(a.a("")).append("\n").append(tabulation + "  ").append(value);
	} else {
	    sb.append(a.a(""));
	    if (executeBatch == false)
		sb.append(a.a(""));
	}
    }

    /**
     * Same lookup rules as parseVariableForPSQL. When jdbcSql is true a fragment is written into
     * the SQL text in sb. The value goes to parameters, or to stringBuilder when parameters is
     * null, so at least one of those two must be non-null.
     */
    private void parseVariableForSQL(Element element, List<String> parameters, StringBuilder stringBuilder, String tabulation, boolean jdbcSql,
	    StringBuilder sb) throws Exception {
	String variable = getVariable(element.getAttribute("NAME").getValue());
	if (variable != null && variable.equals(""))
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE);

	String param = getInput(element.getAttribute("NAME").getValue());
	if (jdbcSql)
	    sb.append(a.a(""));

	param = param == null ? variable : param;
	if (parameters == null)
	    stringBuilder.append(param);
	else
	    parameters.add(param);
    }

    /**
     * Keys are upper-cased and trimmed, so " id" and "ID" collide, and a later put replaces the
     * earlier statement. getInput normalizes the same way, which makes lookups case-insensitive.
     */
    protected void putInput(String input, String statement) {
	this.input.put(input.toUpperCase().trim(), statement);
    }

    /**
     * A null tabulation becomes empty, and null or blank text writes nothing. Otherwise the text
     * is trimmed, cleaned by one regex replacement and split on line feeds. Each line is written
     * between an opening and a closing line. The extra fragment after a line is added only while
     * lineNo is below the line count: for "a\nb", lineNo 1 < 2 adds it after "a", and 2 < 2 skips
     * it after "b".
     */
    private void insertComment(StringBuilder sb, String rawStatement, String tabulation) {
	if (tabulation == null)
	    tabulation = "";
	if (rawStatement != null && rawStatement.trim().length() != 0) {
	    int lineNo = 1;
	    rawStatement = rawStatement.trim().replaceAll(a.a(""), "");
	    String aux[] = rawStatement.split("\n");
	    appendNewLine(sb);
	    sb.append(tabulation).append(a.a(""));
	    appendNewLine(sb);
	    for (String line : aux) {
		sb.append(tabulation).append(a.a("")).append(line);
		if (lineNo++ < aux.length)
		    sb.append(a.a(""));
		appendNewLine(sb);
	    }

	    sb.append(tabulation).append(a.a(""));
	    appendNewLine(sb);
	}
    }

    /**
     * Opens the profile block that parseProfileFlowEnd closes. getFunction calls it before the
     * variable initialization in profile mode. It writes two lines followed by a blank line.
     */
    public void parseProfileFlowStart(String tabulation, StringBuilder sb) throws Exception {
	sb.append(tabulation).append(a.a(""));
	appendNewLine(sb);
	sb.append(tabulation).append(a.a(""));
	appendNewLine(2, sb);
    }

    /**
     * Inline counterpart of parseProfileDecisionStart for loops. parseLoop calls it inside the
     * loop header, so it writes no indentation or newline.
     */
    public void parseProfileLoopStart(Element element, StringBuilder sb) throws Exception {
	String description;
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    description = element.getAttributeValue("DESCRIPTION");
	    if (description == null)
		description = "";
	    else
		description = description.trim();
	    String componentName = componentNameAttribute.getValue();
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	    sb.append(a.a("")).append(Functions.stringToJava(description)).append(a.a(""));
	}
    }

    /**
     * Subclass hook for TYPE DELETE, called by parseSQL. The subclass writes the statement into
     * the builder and fills the list with the Java argument expressions that setSQLParameters then
     * emits. The string argument receives the tabulation.
     */
    protected abstract void parseSQLDelete(Element element, List<String> list, String s, StringBuilder stringbuilder) throws Exception;

    /**
     * Matches Elements whose COMPONENTNAME equals referenceName. Elements without that attribute
     * never match, because equals(null) is false.
     */
    private Filter getReferenceNameFilter(final String referenceName) {
	return new Filter() {
	    private static final long serialVersionUID = -1305757376895372238L;

	    public boolean matches(Object param) {
		if (param instanceof Element == false)
		    return false;

		Element element = (Element) param;
		return element != null && referenceName.equals(element.getAttributeValue("COMPONENTNAME"));
	    }
	};
    }

    /**
     * adiciona o elemento formatado em SQL a lista e parametros
     */
    private void parseConstantForSQL(Element element, List<String> parameters, StringBuilder stringBuilder, boolean jdbcSql, StringBuilder sb)
	    throws Exception {
	// Boolean.valueOf accepts only "true" in any case, so a missing or other NULL attribute means
	// the constant has a value.
	if (Boolean.valueOf(element.getAttributeValue("NULL"))) {
	    if (jdbcSql)
		sb.append(a.a(""));
	    String param = a.a("");
	    if (parameters == null)
		stringBuilder.append(param);
	    else
		parameters.add(param);
	} else {
	    // The TYPE is normalized by RulesFunctions.reduceVariable before the comparisons. Every
	    // branch follows the same pattern: write a fragment into sb when jdbcSql, then add the
	    // wrapped value to parameters or to stringBuilder when parameters is null. An unrecognized
	    // type throws ERROR_RULE_UNKNOWN_TYPE.
	    String constantType = RulesFunctions.reduceVariable(element.getAttributeValue("TYPE"), true);
	    String constantValue = element.getValue();

	    if ("INTEIRO".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		String value = a.a("") + constantValue + a.a("");
		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else if ("FRACIONADO".equals(constantType) || "NUMERO".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		// Decimal constants go through one regex replacement on their raw text before being
		// wrapped.
		constantValue = constantValue.replaceAll(a.a(""), a.a(""));
		String value = a.a("") + constantValue + a.a("");
		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else if ("DATA".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		String value = a.a("") + constantValue + a.a("");
		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else if ("HORA".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		String value = a.a("") + constantValue + a.a("");
		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else if ("LOGICO".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		String value;
		if (Functions.stringToBoolean(constantValue))
		    value = a.a("");
		else
		    value = a.a("");

		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else if ("LETRAS".equals(constantType) || "CAMPO".equals(constantType) || "COMPONENTE".equals(constantType) || "".equals(constantType)
		    || "FORMULARIO".equals(constantType) || "".equals(constantType)) {
		if (jdbcSql)
		    sb.append(a.a(""));
		String value = a.a("") + textToString(constantValue) + a.a("");
		if (parameters == null)
		    stringBuilder.append(value);
		else
		    parameters.add(value);
	    } else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
	}
    }

    /**
     * One indentation level, two spaces.
     */
    protected void appendTab(StringBuilder sb) {
	appendTab(1, sb);
    }

    /**
     * Builds the Java call text for a function used inside SQL into stringBuilder. The fragment in
     * sb is written only for the outermost call, when stringBuilder is still empty and jdbcSql is
     * true. Nested FUNCTION parameters recurse with jdbcSql false, so they add nothing to sb.
     */
    private void parseFunctionForSQL(Element element, StringBuilder stringBuilder, List<String> parameters, String tabulation, boolean jdbcSql,
	    StringBuilder sb) throws Exception {
	List<Element> elements;
	String functionName;
	if (stringBuilder.length() == 0 && jdbcSql)
	    sb.append(a.a(""));

	functionName = element.getAttributeValue("REALNAME");
	if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null)
		functionName = "";
	}

	else if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null)
		functionName = "";
	}

	// OPRIF writes no name before the opening, and OPRAND and OPROR write a prefix instead of
	// their name. Any other REALNAME is written as the method name.
	boolean oprIf = functionName.equalsIgnoreCase("OPRIF");
	boolean oprAnd = functionName.equalsIgnoreCase("OPRAND");
	boolean oprOr = functionName.equalsIgnoreCase("OPROR");

	if (oprAnd || oprOr)
	    stringBuilder.append(a.a(""));
	else if (oprIf == false)
	    stringBuilder.append(functionName);
	stringBuilder.append(a.a(""));

	Element parametersElement = element.getChild("PARAMS");
	// Parameters are written inline, one after another. Unsupported kinds report the function
	// element, not the parameter, in the thrown error.
	if (parametersElement != null && (elements = parametersElement.getChildren()) != null && elements.isEmpty() == false) {
	    boolean firstParam = true;
	    for (Iterator<Element> p = elements.iterator(); p.hasNext();) {
		Element parameter = p.next();

		if (parameter != null && parameter.getName() != null) {
		    String parameterName = parameter.getName();
		    String param = null;

		    if ("VARIABLE".equals(parameterName)) {
			String variable = getVariable(parameter.getAttribute("NAME").getValue());
			String input = getInput(parameter.getAttribute("NAME").getValue());

			param = input == null ? variable : input;
			stringBuilder.append(param);
		    } else if ("CONSTANT".equals(parameterName)) {
			if (Boolean.valueOf(parameter.getAttributeValue("NULL"))) {
			    param = a.a("");
			    stringBuilder.append(param);
			} else {
			    String constantType = RulesFunctions.reduceVariable(parameter.getAttributeValue("TYPE"), true);
			    String constantValue = parameter.getValue();
			    if ("INTEIRO".equals(constantType)) {
				param = a.a("") + constantValue + a.a("");
				stringBuilder.append(param);
			    } else if ("FRACIONADO".equals(constantType) || "NUMERO".equals(constantType)) {
				param = a.a("") + constantValue + a.a("");
				stringBuilder.append(param);
			    } else if ("DATA".equals(constantType)) {
				param = a.a("") + constantValue + a.a("");
				stringBuilder.append(param);
			    } else if ("HORA".equals(constantType)) {
				stringBuilder.append(a.a(""));
				stringBuilder.append(a.a(""));
				param = constantValue;
				stringBuilder.append(param);
				stringBuilder.append(a.a(""));
			    } else if ("LOGICO".equals(constantType)) {
				String booleanValue;
				if (Functions.stringToBoolean(constantValue))
				    booleanValue = a.a("");
				else
				    booleanValue = a.a("");

				param = booleanValue;
				stringBuilder.append(param);
			    } else if ("LETRAS".equals(constantType) || "CAMPO".equals(constantType) || "COMPONENTE".equals(constantType) || "".equals(constantType)
				    || "FORMULARIO".equals(constantType) || "".equals(constantType)) {
				// Text constants are escaped with textToString so quotes, backslashes and line
				// feeds survive inside the generated literal.
				stringBuilder.append(a.a("") + textToString(constantValue) + a.a(""));
			    } else if ("SQL".equals(constantType) || "SQL_CONSULTA".equals(constantType)) {
				// A SQL constant inside a function is expanded by parsePSQLForSQL, which appends
				// the statement text and its arguments to stringBuilder.
				Element sqlElement = parameter.getChild("");
				if (sqlElement != null) {
				    parsePSQLForSQL(sqlElement, stringBuilder, tabulation, sb);
				}
			    } else
				gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);
			}
		    } else if ("CALLRULE".equals(parameterName))
			parseCallRuleForSQL(parameter, stringBuilder, null, false, sb);
		    else if (parameterName.equals("FUNCTION"))
			parseFunctionForSQL(parameter, stringBuilder, parameters, tabulation, false, sb);
		    else
			gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND);
		    // For AND and OR, every operand gets a suffix, and the whole expression gets one more
		    // after the closing.
		    if (oprAnd || oprOr)
			stringBuilder.append(a.a(""));
		    // Separators go only between parameters. OPRIF uses one separator after its first
		    // operand and another after the later ones, so three operands give the first
		    // separator, then the second, and none after the last.
		    if (p.hasNext()) {
			if (oprIf) {
			    if (firstParam)
				stringBuilder.append(a.a(""));
			    else
				stringBuilder.append(a.a(""));
			} else if (oprAnd)
			    stringBuilder.append(a.a(""));
			else if (oprOr)
			    stringBuilder.append(a.a(""));
			else
			    stringBuilder.append(a.a(""));
		    }
		}
		firstParam = false;
	    }
	}

	stringBuilder.append(a.a(""));
	if (oprAnd || oprOr)
	    stringBuilder.append(a.a(""));
    }

    /**
     * Appends quant line feeds; a value of 0 or less appends nothing.
     */
    protected void appendNewLine(int quant, StringBuilder sb) {
	for (int i = quant; i > 0; i--)
	    sb.append("\n");

    }

    /**
     * When IFTRUE and its ACTION exist, it writes the tabulation plus one more level and then the
     * action list at the given tabulation. If either element is missing, the branch body stays
     * empty.
     */
    private void parseIfTrue(Element element, String tabulation, StringBuilder sb) throws Exception {

	Element elementIfTrue = element.getChild("IFTRUE");
	if (elementIfTrue != null) {
	    Element action = elementIfTrue.getChild("ACTION");
	    if (action != null) {
		sb.append(tabulation);
		appendTab(sb);
		parseAction(action, tabulation, sb);
	    }

	}
    }

    /**
     * Appends the closing piece only when COMPONENTNAME exists, mirroring
     * parseProfileReturnEndOpen so the pair stays balanced for the same element.
     */
    public void parseProfileReturnEndClose(Element element, StringBuilder sb) throws Exception {
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null)
	    sb.append(a.a(""));
    }

    protected Resources getResources() {
	return sys.getResources();
    }

    /**
     * Looks up the normalized name. It returns null for an unregistered name and needs a non-null
     * argument.
     */
    protected String getVariable(String variableName) {
	return variable.get(variableName.toUpperCase().trim());
    }

    protected abstract void parseCompose(Element element, List<String> parameters, String prefix, String tabulation, StringBuilder sb) throws Exception;

    /**
     * Gera o codigo Java de compilacao da funcao
     */
    public StringBuilder compileJavaFunction(String source, String objectPackage, String objectClassName, String codeSource) {
	StringBuilder java = new StringBuilder();
	java.append(a.a("")).append(objectPackage).append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a("") + objectClassName + a.a("")).append(codeSource).append(a.a(""));
	java.append(a.a("") + objectClassName + a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a("") + objectClassName + a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a("")).append(sys.getProperty(ComponentProperty.CURRENT_API_VERSION)).append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a(""));
	java.append(a.a("") + Functions.stringToJava(objectClassName) + a.a(""));
	java.append(source);
	java.append("\n");
	java.append(a.a(""));
	java.append(a.a(""));
	return java;
    }

    /**
     * Same type dispatch as parseConstantForSQL, but it always adds to parameters and writes
     * nothing into SQL text. An unknown type throws ERROR_RULE_INVALID_PARAMETER_TYPE rather than
     * ERROR_RULE_UNKNOWN_TYPE.
     */
    private void parseConstantForPSQL(Element element, List<String> parameters) throws Exception {
	if (Boolean.valueOf(element.getAttributeValue("NULL"))) {
	    parameters.add(a.a(""));
	} else {
	    String constantType = RulesFunctions.reduceVariable(element.getAttributeValue("TYPE"), true);
	    String constantValue = element.getValue();

	    if ("INTEIRO".equals(constantType))
		parameters.add(a.a("") + constantValue + a.a(""));

	    else if ("FRACIONADO".equals(constantType) || "NUMERO".equals(constantType)) {
		constantValue = constantValue.replaceAll(a.a(""), a.a(""));

		parameters.add(a.a("") + constantValue + a.a(""));
	    }

	    else if ("DATA".equals(constantType)) {
		parameters.add(a.a("") + constantValue + a.a(""));
	    }

	    else if ("HORA".equals(constantType))
		parameters.add(a.a("") + constantValue + a.a(""));

	    else if ("LOGICO".equals(constantType)) {
		if (Functions.stringToBoolean(constantValue))
		    parameters.add(a.a(""));
		else
		    parameters.add(a.a(""));
	    }

	    else if ("LETRAS".equals(constantType) || "CAMPO".equals(constantType) || "COMPONENTE".equals(constantType) || "".equals(constantType)
		    || "FORMULARIO".equals(constantType) || "".equals(constantType))
		parameters.add(a.a("") + textToString(constantValue) + a.a(""));

	    else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);
	}
    }

    /**
     * Closes the wrapper opened by parseProfileExpressionStart. It writes a newline, an indented
     * closing line and a blank line, and only when COMPONENTNAME exists.
     */
    public void parseProfileExpressionEnd(Element element, String tabulation, StringBuilder sb) throws Exception {
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    appendNewLine(sb);
	    sb.append(tabulation);
	    sb.append(a.a(""));
	    appendNewLine(2, sb);
	}
    }

    /**
     * Same normalization as putInput, so VAR lookups are case-insensitive and a repeated name
     * overwrites the earlier mapping.
     */
    protected void putVariable(String variableName, String statement) {
	variable.put(variableName.toUpperCase().trim(), statement);
    }

    /**
     * Each backslash, double quote and line feed is replaced by a fixed piece, and every other
     * character, carriage return included, is copied. The scan looks at each input character once,
     * so characters added by an earlier replacement are never escaped again. value must be
     * non-null.
     */
    private String textToString(String value) {
	StringBuilder sb = new StringBuilder();

	int len = value.length();
	for (int i = 0; i < len; i++) {
	    char c;
	    if ((c = value.charAt(i)) == '\\')
		sb.append(a.a(""));
	    else if (c == '"')
		sb.append(a.a(""));
	    else if (c == '\n')
		sb.append(a.a(""));
	    else
		sb.append(c);
	}

	return sb.toString();
    }

    /**
     * Generates the body of the method for one reference name. It starts at the first element
     * under ACTION whose COMPONENTNAME matches and returns an empty string when there is none.
     */
    public String parseMethod(Element root, String referenceName, String tabulation) throws Exception {
	String lastReferenceMethod = "";
	Filter filter = getReferenceNameFilter(referenceName);
	Iterator<?> iterator = root.getChild("ACTION").getDescendants(filter);
	if (iterator.hasNext()) {
	    Element referenced = (Element) iterator.next();
	    lastReferenceMethod = parseMethod(referenced, tabulation);
	}

	return lastReferenceMethod;
    }

    /**
     * Walks up from the parent one ancestor at a time and returns true at the first WHILE. For a
     * REFERENCE inside WHILE/ACTION, the first step sees ACTION and the second sees WHILE, giving
     * true. It reaches false only at the document root.
     */
    private boolean descendantFromLoop(Element element) {
	Element parent = element.getParentElement();
	for (Element current = parent; parent != null; current = parent = parent.getParentElement()) {
	    String parentName = current.getName();
	    if ("WHILE".equals(parentName)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Subclass hook for TYPE INSERT, with the same contract as parseSQLDelete.
     */
    protected abstract void parseSQLInsert(Element element, List<String> list, String s, StringBuilder stringbuilder) throws Exception;

    /**
     * gera regras para CALLRULE
     */
    private void parseCallRule(Element element, String tabulation, boolean asParameter, boolean openSection, boolean closeSection, StringBuilder sb)
	    throws Exception {
	// A missing or empty NAME throws ERROR_RULE_PARAMETER_NOT_FOUND.
	String description = element.getAttributeValue("DESCRIPTION");
	insertComment(sb, description, tabulation);

	if (closeSection)
	    sb.append(tabulation);

	String callName = element.getAttributeValue("NAME");
	if (callName == null || callName.equals(""))
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);

	String reducedCallName = RulesFunctions.reduceVariable(callName);
	// JS rules are emitted through their reduced name and cannot appear as a value inside another
	// expression: asParameter throws ERROR_RULE_ILLEGAL_FUNCTION_PARAMETER. This branch returns
	// early, so the RETURN attribute and PARAMSCOUNT are not checked for JS rules.
	if (sys.getJSManager().isJSRule(reducedCallName)) {
	    if (asParameter)
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_ILLEGAL_FUNCTION_PARAMETER);
	    sb.append(a.a("")).append(reducedCallName).append(a.a(""));
	    sb.append(a.a("")).append(a.a(""));
	    if (parseRuleParams(element, sb) == false)
		sb.append(a.a(""));
	    sb.append(a.a(""));

	    appendNewLine(sb);
	    return;
	}

	// The assignment prefix is written only when closeSection is set. parseExpression passes
	// closeSection false when it has already written the assignment itself, which avoids a double
	// prefix.
	if (closeSection) {
	    String variable = element.getAttributeValue("RETURN");
	    boolean isReturn = variable != null && variable.equals("") == false;

	    if (isReturn) {
		String var = getVariable(variable);
		String input = getInput(variable);
		var = input == null ? var : input;

		sb.append(var).append(a.a(""));
	    }
	}
	sb.append(a.a(""));

	// When PARAMSCOUNT is present it must match the number of PARAMS children. For example, "3"
	// with two children throws ERROR_RULE_CALL_PARAMS_COUNT with the arguments (name, 3, 2). A
	// non-numeric value makes Integer.parseInt throw NumberFormatException.
	String paramsCountAttr = element.getAttributeValue("PARAMSCOUNT");
	if (paramsCountAttr != null && paramsCountAttr.equals("") == false) {
	    int paramsCount = Integer.parseInt(paramsCountAttr);
	    int paramsElementCount = 0;

	    Element paramsElement = element.getChild("PARAMS");
	    List<?> params;
	    if (paramsElement != null && (params = paramsElement.getChildren()) != null)
		paramsElementCount = params.size();

	    if (paramsCount != paramsElementCount)
		throw new WFRRuleException(ExceptionMessage.ERROR_RULE_CALL_PARAMS_COUNT, callName,
			new Object[] { callName, Integer.valueOf(paramsCount), Integer.valueOf(paramsElementCount) });
	}

	sb.append(a.a(""));
	// The generated call uses the original NAME, not the reduced form used for the JS check.
	sb.append(a.a("")).append(callName).append(a.a(""));
	sb.append(a.a("")).append(a.a(""));

	if (parseRuleParams(element, sb))
	    sb.append(a.a(""));

	else
	    sb.append(a.a("")).append(a.a(""));

	// As a parameter the call stays inline with no terminator or newline. Otherwise a newline
	// follows, and openSection adds a statement terminator first.
	if (asParameter == false) {
	    if (openSection)
		sb.append(a.a(""));

	    appendNewLine(sb);
	}
    }

    /**
     * trata elemento ACTIVITY
     */
    public void parseActivity(Element element, String tabulation, StringBuilder sb) throws Exception {
	// An ACTIVITY without a non-blank REALNAME is skipped entirely, including its description
	// comment.
	String functionName = element.getAttributeValue("REALNAME");
	if (functionName == null || functionName.trim().length() <= 0)
	    return;

	String description = element.getAttributeValue("DESCRIPTION");
	insertComment(sb, description, tabulation);

	sb.append(tabulation);

	// A non-empty RETURN attribute becomes an assignment prefix. The PARAM mapping wins over the
	// VAR mapping, and a VAR mapped to the empty string throws ERROR_RULE_INVALID_VARIABLE.
	if (element.getAttributeValue("RETURN") != null && element.getAttributeValue("RETURN").equals("") == false) {
	    String variable = getVariable(element.getAttributeValue("RETURN"));
	    if (variable != null && variable.equals(""))
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE);

	    String input = getInput(element.getAttributeValue("RETURN"));
	    variable = input == null ? variable : input;

	    sb.append(variable).append(a.a(""));
	}

	// The call target is the simple name of WFRRuleActivities followed by REALNAME.
	String activitiesClasseName = WFRRuleActivities.class.getSimpleName();
	sb.append(activitiesClasseName).append(a.a("")).append(functionName).append(a.a(""));
	sb.append(a.a(""));

	Element params = element.getChild("PARAMS");
	List<?> children;
	if (params != null && (children = params.getChildren()) != null && children.isEmpty() == false) {
	    sb.append(a.a(""));
	    for (Iterator<?> it = children.iterator(); it.hasNext();) {
		Element parameter = (Element) it.next();
		if ("FUNCTION".equals(parameter.getName()))
		    parseFunction(parameter, tabulation, sb, false);

		else if ("VARIABLE".equals(parameter.getName()))
		    parseVariable(parameter, tabulation, sb);

		else if ("CONSTANT".equals(parameter.getName()))
		    parseConstant(parameter, tabulation, sb);

		else if ("CALLRULE".equals(parameter.getName()))
		    parseCallRule(parameter, "", true, false, false, sb);

		else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);

		// Separators go only between arguments, so n arguments produce n-1 separators.
		if (it.hasNext())
		    sb.append(a.a(""));
	    }

	}
	sb.append(a.a(""));

	appendNewLine(sb);
    }

    /**
     * Inline opening piece for a profiled return; written only when COMPONENTNAME exists.
     */
    public void parseProfileReturnEndOpen(Element element, StringBuilder sb) throws Exception {
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null)
	    sb.append(a.a(""));
    }

    /**
     * SQL counterpart of parseRuleParams. Each PARAMS child is converted by its kind into
     * stringBuilder, and an unsupported kind throws ERROR_RULE_PARAMETER_NOT_FOUND. A separator
     * between arguments goes to stringBuilder when that builder already has text, and otherwise to
     * sb. The return value tells whether there was at least one child.
     */
    private boolean parseRuleSQLParams(Element element, StringBuilder stringBuilder, StringBuilder sb) throws Exception {
	List<Element> children = new ArrayList<Element>();
	List<?> aux;
	Element parameters = element.getChild("PARAMS");
	if (parameters != null && (aux = parameters.getChildren()) != null)
	    children = (List<Element>) aux;

	for (Iterator<Element> c = children.iterator(); c.hasNext();) {
	    Element parameter = c.next();
	    if (parameter != null && parameter.getName() != null) {
		String parameterName = parameter.getName();
		if ("VARIABLE".equals(parameterName))
		    parseVariableForSQL(parameter, null, stringBuilder, "", false, sb);
		else if ("CONSTANT".equals(parameterName))
		    parseConstantForSQL(parameter, null, stringBuilder, false, sb);
		else if ("FUNCTION".equals(parameterName))
		    parseFunctionForSQL(parameter, stringBuilder, null, "", false, sb);
		else if ("CALLRULE".equals(parameterName))
		    parseCallRuleForSQL(parameter, stringBuilder, null, false, sb);
		else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);
		if (c.hasNext())
		    if (stringBuilder != null && stringBuilder.length() > 0)
			stringBuilder.append(a.a(""));
		    else
			sb.append(a.a(""));
	    }
	}

	return children.isEmpty() == false;
    }

    /**
     * trata elemento EXPRESSION
     */
    public void parseExpression(Element element, String tabulation, StringBuilder sb) throws Exception {
	String description = element.getAttributeValue("DESCRIPTION");
	insertComment(sb, description, tabulation);
	// isCatch is set only by FUNCTION children. It suppresses the terminator because parseFunction
	// already writes a complete block for that case.
	boolean isCatch = false;

	List<Element> children = element.getChildren();
	if (children != null && !children.isEmpty()) {
	    for (Iterator<Element> iterator = children.iterator(); iterator.hasNext();) {
		Element child = iterator.next();
		// RETURN is read once per child, so an expression with several children writes the
		// assignment prefix before each of them.
		String variable = element.getAttributeValue("RETURN");
		boolean isReturn = variable != null && variable.equals("") == false;

		if (isReturn) {
		    String var = getVariable(variable);
		    String input = getInput(variable);
		    var = input == null ? var : input;

		    sb.append(tabulation);
		    sb.append(var).append(a.a(""));
		}
		if ("VARIABLE".equals(child.getName()))
		    parseVariable(child, tabulation, sb);
		else if ("CONSTANT".equals(child.getName())) {
		    // A bare constant is accepted only as the right side of an assignment; without RETURN,
		    // ERROR_CONSTANT_TYPE_NEEDS_ALLOCATION is thrown.
		    if (isReturn == false)
			gerarMensagemErro(element, ExceptionMessage.ERROR_CONSTANT_TYPE_NEEDS_ALLOCATION);
		    parseConstant(child, tabulation, sb);
		} else if ("FUNCTION".equals(child.getName())) {
		    // fullExpression is true only without an assignment, so parseFunction writes the
		    // indentation only when no prefix has already been written on that line.
		    parseFunction(child, tabulation, sb, !isReturn);

		    String functionName = child.getAttributeValue("REALNAME");
		    isCatch = "".equals(functionName) || EBF_CATCH.equals(functionName);
		} else if ("CALLRULE".equals(child.getName()))
		    parseCallRule(child, tabulation, false, true, !isReturn, sb);
		else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);

		// CALLRULE children end their own statement through parseCallRule's openSection, so no
		// terminator is added here.
		if (!isCatch && !"CALLRULE".equals(child.getName()))
		    sb.append(a.a(""));
	    }
	}

	appendNewLine(sb);
    }

    /**
     * Emits the call to the generated method for a reference. componentName must be a key in
     * referenceMethods, because the unboxing of get() fails for unknown names. Both forms end with
     * a newline.
     */
    public void parseReference(Element action, String tabulation, StringBuilder sb) throws Exception {
	String componentName = action.getAttributeValue("COMPONENTNAME");
	appendNewLine(sb);
	sb.append(tabulation);
	boolean contains = referenceMethods.get(componentName).booleanValue();
	// For flagged references (inside a loop and not followed by a return) the result is captured
	// and tested against InvalidVariant, with an indented line when the test succeeds. Otherwise a
	// single call line is written.
	if (contains) {
	    sb.append(a.a("")).append(componentName).append(a.a("")).append(componentName).append(a.a(""));
	    appendNewLine(sb);

	    sb.append(tabulation);
	    sb.append(a.a("")).append(componentName).append(a.a("")).append(InvalidVariant.class.getSimpleName())
		    .append(a.a(""));
	    appendNewLine(sb);

	    sb.append(tabulation).append("  ");
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	    appendNewLine(sb);

	    sb.append(tabulation);
	    sb.append(a.a(""));
	} else {
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	}
	appendNewLine(sb);
    }

    /**
     * trata elemento FUNCTION
     */
    public void parseFunction(Element element, String tabulation, StringBuilder sb, boolean fullExpression) throws Exception {
	// Writes a function call inline. EBF_CATCH produces a full block instead of a call. OPRIF and
	// the eight operator names are matched case-insensitively.
	String functionName = element.getAttributeValue("REALNAME");
	List<Element> parameterList;

	if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null)
		functionName = "";
	} else if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null)
		functionName = "";
	} else if ("".equals(functionName)) {
	    sb.append(tabulation).append(a.a(""));
	    return;
	}

	else if (EBF_CATCH.equals(functionName)) {
	    sb.append(tabulation).append(a.a("")).append("\n");
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null && linkFunctionElement.getTextTrim().length() > 0) {
		String variableName = linkFunctionElement.getTextTrim();
		sb.append(tabulation).append("  ").append(a.a("")).append("\n");
		sb.append(tabulation).append("  ");
		sb.append(a.a("")).append("\n");
		sb.append(tabulation).append("  ").append(a.a("")).append("\n");
		sb.append(tabulation).append("  ").append(a.a("")).append("\n");
		sb.append(tabulation).append("  ").append(a.a("")).append("\n");
		sb.append(tabulation).append("  ").append(a.a("")).append(textToString(variableName)).append(a.a("")).append("\n");
	    }

	    sb.append(tabulation).append(a.a("")).append("\n");
	    return;
	}

	boolean oprIf = functionName.equalsIgnoreCase("OPRIF");
	boolean oprAnd = functionName.equalsIgnoreCase("OPRAND");
	boolean oprOr = functionName.equalsIgnoreCase("OPROR");
	boolean oprXor = functionName.equalsIgnoreCase("OPRXOR");
	boolean oprAndBit = functionName.equalsIgnoreCase("OPRANDBIT");
	boolean oprOrBit = functionName.equalsIgnoreCase("OPRORBIT");
	boolean oprShiftLeft = functionName.equalsIgnoreCase("OPRSHIFTLEFT");
	boolean oprShiftRight = functionName.equalsIgnoreCase("OPRSHIFTRIGHT");
	boolean oprUnsignedShiftRight = functionName.equalsIgnoreCase("OPRUNSIGNEDSHIFTRIGHT");

	// The eight binary operators are written with a prefix and a per-operand suffix instead of a
	// name. OPRIF is excluded: it gets neither a name nor a prefix.
	boolean isOperator = oprAnd || oprOr || oprXor || oprAndBit || oprOrBit || oprShiftLeft || oprShiftRight || oprUnsignedShiftRight;

	if (fullExpression)
	    sb.append(tabulation);
	if (isOperator)
	    sb.append(a.a(""));
	else if (oprIf == false)
	    sb.append(functionName);

	sb.append(a.a(""));
	Element parameters = element.getChild("PARAMS");
	// With no PARAMS element the call is closed at once. An empty PARAMS list falls through to the
	// final closing at the end of the method.
	if (parameters == null) {
	    sb.append(a.a(""));
	    return;
	}
	parameterList = parameters.getChildren();
	if (parameterList != null && parameterList.isEmpty() == false) {
	    boolean firstParam = true;
	    for (Iterator<Element> p = parameterList.iterator(); p.hasNext();) {
		Element parameter = p.next();

		// A null or unnamed parameter throws ERROR_RULE_PARAMETER_NOT_FOUND. An unsupported kind
		// throws ERROR_RULE_INVALID_PARAMETER_TYPE.
		if (parameter != null && parameter.getName() != null) {
		    String parameterName = parameter.getName();
		    if ("VARIABLE".equals(parameterName))
			parseVariable(parameter, tabulation, sb);

		    else if ("CONSTANT".equals(parameterName))
			parseConstant(parameter, tabulation, sb);

		    else if ("FUNCTION".equals(parameterName))
			parseFunction(parameter, tabulation, sb, false);

		    else if ("CALLRULE".equals(parameterName))
			parseCallRule(parameter, "", true, false, false, sb);
		    else
			gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);

		    if (isOperator)
			sb.append(a.a(""));

		    // One separator between operands, chosen by operator. For example, OPRSHIFTLEFT with
		    // two operands writes the prefix, the opening, the first operand and its suffix, the
		    // shift separator, the second operand and its suffix, the closing, and the final
		    // suffix.
		    if (p.hasNext()) {
			if (oprIf) {
			    if (firstParam)
				sb.append(a.a(""));
			    else
				sb.append(a.a(""));
			} else if (oprAnd)
			    sb.append(a.a(""));
			else if (oprOr)
			    sb.append(a.a(""));
			else if (oprXor)
			    sb.append(a.a(""));
			else if (oprAndBit)
			    sb.append(a.a(""));
			else if (oprOrBit)
			    sb.append(a.a(""));
			else if (oprShiftLeft)
			    sb.append(a.a(""));
			else if (oprShiftRight)
			    sb.append(a.a(""));
			else if (oprUnsignedShiftRight)
			    sb.append(a.a(""));
			else
			    sb.append(a.a(""));
		    }
		} else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);
		firstParam = false;
	    }

	    sb.append(a.a(""));
	    if (isOperator)
		sb.append(a.a(""));
	    return;
	}
	sb.append(a.a(""));
    }

    /**
     * Inline closing piece for a profiled decision condition, written only when COMPONENTNAME
     * exists.
     */
    public void parseProfileDecisionEnd(Element element, StringBuilder sb) throws Exception {
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null)
	    sb.append(a.a(""));
    }

    /**
     * Subclass hook for TYPE UPDATE, with the same contract as parseSQLDelete.
     */
    protected abstract void parseSQLUpdate(Element element, List<String> list, String s, StringBuilder stringbuilder) throws Exception;

    /**
     * Builds a rule call for use inside SQL. The text is built in its own builder and then added
     * to parameters as one entry, or to stringBuilder when parameters is null. When jdbcSql is
     * true a fragment is first written into the SQL text in sb. An empty NAME throws
     * ERROR_RULE_PARAMETER_NOT_FOUND.
     */
    private void parseCallRuleForSQL(Element element, StringBuilder stringBuilder, List<String> parameters, boolean jdbcSql, StringBuilder sb)
	    throws Exception {
	if (jdbcSql)
	    sb.append(a.a(""));
	StringBuilder value = new StringBuilder();
	value.append(a.a(""));
	String name;
	name = element.getAttributeValue("NAME");
	if (name.equals(""))
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);
	value.append(a.a(""));
	value.append(a.a("")).append(name).append(a.a(""));
	value.append(a.a("")).append(a.a(""));
	// The argument list comes from parseRuleSQLParams, whose return value selects between two
	// closings: one for an argument list and one for no arguments.
	if (parseRuleSQLParams(element, value, sb))
	    value.append(a.a(""));
	else
	    value.append(a.a("")).append(a.a(""));
	if (parameters == null)
	    stringBuilder.append(value.toString());
	else
	    parameters.add(value.toString());
    }

    /**
     * Opens a profiled return on its own line with the component name and escaped description. It
     * is written only when COMPONENTNAME exists.
     */
    public void parseProfileReturnStart(Element element, String tabulation, StringBuilder sb) throws Exception {
	String description;
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null) {
	    description = element.getAttributeValue("DESCRIPTION");
	    if (description == null)
		description = "";
	    else
		description = description.trim();
	    String componentName = componentNameAttribute.getValue();

	    appendNewLine(sb);
	    sb.append(tabulation);
	    sb.append(a.a("")).append(componentName).append(a.a(""));
	    sb.append(a.a("")).append(Functions.stringToJava(description)).append(a.a(""));

	    appendNewLine(sb);
	}
    }

    /**
     * tratamento para string SQL
     */
    private void parseSQL(Element sqlNode, String tabulation, StringBuilder sb) throws Exception {
	List<String> parameters = new ArrayList<String>();
	// TYPE picks the subclass hook: UPDATE, INSERT or DELETE. Any other value throws
	// ERROR_RULE_UNKNOWN_TYPE.
	String operation = sqlNode.getAttributeValue("TYPE");
	List<?> childs;
	Element parent;

	if ("UPDATE".equals(operation)) {
	    parseSQLUpdate(sqlNode, parameters, tabulation, sb);
	    // The grandparent's child count becomes the executeBatch flag. With a single child and no
	    // parameters, setSQLParameters writes its extra fragment.
	    parent = (Element) sqlNode.getParent().getParent();
	    childs = parent.getChildren();
	    setSQLParameters(parameters, childs.size() > 1, sb, tabulation);
	} else if ("INSERT".equals(operation)) {
	    parseSQLInsert(sqlNode, parameters, tabulation, sb);
	    parent = (Element) sqlNode.getParent().getParent();
	    childs = parent.getChildren();
	    setSQLParameters(parameters, childs.size() > 1, sb, tabulation);
	} else if ("DELETE".equals(operation)) {
	    parseSQLDelete(sqlNode, parameters, tabulation, sb);
	    parent = (Element) sqlNode.getParent().getParent();
	    childs = parent.getChildren();
	    setSQLParameters(parameters, childs.size() > 1, sb, tabulation);
	} else
	    gerarMensagemErro(sqlNode, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
    }

    /**
     * recupera input conforme nome
     */
    protected String getInput(String inputName) {
	// Returns null when no PARAM of that name was registered; inputName must be non-null.
	return input.get(inputName.toUpperCase().trim());
    }

    /**
     * Builds an array text from element values, each escaped by textToString. A separator goes
     * before every item but the first, so three items get two separators, and an empty list yields
     * only the opening and closing pieces.
     */
    private String getArray(List<Element> elements) {
	String value = a.a("");
	for (int i = 0; i < elements.size(); i++) {
	    Element element = elements.get(i);
	    if (i != 0)
		value += a.a("");
	    value += a.a("") + textToString(element.getValue()) + a.a("");
	}

	value += a.a("");
	return value;
    }

    /**
     * Inline closing piece for a profiled loop header, written only when COMPONENTNAME exists.
     */
    public void parseProfileLoopEnd(Element element, StringBuilder sb) throws Exception {
	Attribute componentNameAttribute = element.getAttribute("COMPONENTNAME");
	if (componentNameAttribute != null)
	    sb.append(a.a(""));
    }

    /**
     * trata lista de parametros associados a SQL
     */
    public void parseSQLFunction(Element functionNode, List<String> parameters, String tabulation, String prefix, StringBuilder sb) throws Exception {
	Element parametersElement;
	List<Element> parameterList;
	String functionName = functionNode.getAttributeValue("REALNAME");

	parametersElement = functionNode.getChild("PARAMS");
	// PARAMS must exist. An empty parameter list returns before anything is written, not even the
	// operator.
	parameterList = parametersElement.getChildren();
	if (parameterList == null || parameterList.isEmpty())
	    return;
	// The subclass decides the operator. If isFunction is true, its name is written first and the
	// arguments follow separated by a plain separator; otherwise the operator is placed between
	// the arguments, as in a op b.
	RuleOperator op = getSqlFunctionOp(functionNode, functionName);
	if (op.isFunction())
	    sb.append(op);
	sb.append(a.a(""));
	for (Iterator<Element> p = parameterList.iterator(); p.hasNext();) {
	    Element parameter = p.next();
	    if (parameter != null && parameter.getName() != null) {
		String parameterName = parameter.getName();

		if ("VARIABLE".equals(parameterName))
		    parseVariableForSQL(parameter, parameters, null, tabulation, true, sb);
		else if ("CONSTANT".equals(parameterName))
		    parseConstantForSQL(parameter, parameters, null, true, sb);
		else if ("FUNCTION".equals(parameterName)) {
		    // Function arguments are converted to Java text and collected in parameters as one
		    // entry each. parseFunctionForSQL writes their fragment into sb.
		    StringBuilder stringBuilder = new StringBuilder();
		    parseFunctionForSQL(parameter, stringBuilder, parameters, tabulation, true, sb);
		    parameters.add(stringBuilder.toString());
		} else if ("SQLFUNCTION".equals(parameterName))
		    parseSQLFunction(parameter, parameters, tabulation, prefix, sb);
		else if ("SQLFIELD".equals(parameterName))
		    parseSQLField(parameter, sb);
		else if ("SQLCONSTANT".equals(parameterName))
		    parseSQLConstant(parameter, tabulation, prefix, sb);
		else if ("CALLRULE".equals(parameterName))
		    parseCallRule(parameter, "", true, false, false, sb);
		else
		    gerarMensagemErro(functionNode, ExceptionMessage.ERROR_RULE_PARAMETER_SQL_NOT_FOUND);

		if (p.hasNext())
		    if (op.isFunction())
			sb.append(a.a(""));
		    else
			sb.append(a.a("")).append(op).append(a.a(""));
	    }
	}

	sb.append(a.a(""));
    }

    /**
     * trata elementos associados a funcao SQL
     */
    public void parseSQLElement(Element element, List<String> parameters, String tabulation, String prefix, StringBuilder sb) throws Exception {
	// Delegates with delete false, so SQLFIELD operands are allowed.
	parseSQLElement(element, parameters, tabulation, prefix, sb, false);
    }

    /**
     * Uses the same placeholder preparation as parsePSQL. The output, however, is appended as text
     * to stringBuilder instead of being handed to setSQLParameters.
     */
    private void parsePSQLForSQL(Element element, StringBuilder stringBuilder, String tabulation, StringBuilder sb) throws Exception {
	List<String> args = new ArrayList<String>();

	Element child = element.getChild("COMMAND");
	if (child != null) {
	    String value = child.getValue().replaceAll("\n", a.a("")).trim();
	    List<String> params = WFRData.getParams(value);
	    List<String> clones = new ArrayList<String>(params);
	    Collections.sort(clones);
	    Collections.reverse(clones);

	    for (String param : clones)
		value = value.replaceAll(":" + param, a.a(""));

	    for (String param : params) {
		XPath path = XPath.newInstance(a.a("") + param + a.a(""));
		Element define = (Element) path.selectSingleNode(element);

		parseDefine(define, args, tabulation, sb);
	    }

	    // From here on sb is a local builder, and the caller's sb keeps only what parseDefine
	    // wrote above. The result is the escaped SQL, the argument count and then each argument:
	    // two definitions give the count 2 followed by both arguments.
	    sb = new StringBuilder();
	    sb.append(a.a("")).append(textToString(value)).append(a.a(""));
	    if (args != null && args.isEmpty() == false) {
		sb.append(args.size());
		for (String arg : args) {
		    sb.append(a.a("")).append(arg);
		}
	    } else {
		// With no arguments the count is 0. If the grandparent holds only one child, an extra line
		// is also appended.
		sb.append(0);
		Element parent = (Element) element.getParent().getParent();
		List<?> childrens = parent.getChildren();
		boolean executeBatch = childrens.size() > 1;
		if (!executeBatch)
		    sb.append(a.a("")).append("\n").append(tabulation).append(a.a(""));
	    }

	    stringBuilder.append(sb.toString());
	}
    }

    /**
     * inicia o processamento de compilacao rulenames
     */
    public void getFunction(Rule currentRule, String accessMode, String returnType) throws Exception {
	// rule must be set before anything else, because every parse helper reads its modes and error
	// context.
	rule = currentRule;
	StringBuilder variablesSB;
	Element root = currentRule.getRoot();
	// A REFERENCE gets a true flag only when it sits under a WHILE and the list holding the first
	// element with its name does not end in RULERETURN. Keys are trimmed, and a repeated name
	// keeps the flag of its last REFERENCE.
	Iterator<?> references = root.getChild("ACTION").getDescendants(REFERENCE_FILTER);
	while (references.hasNext()) {
	    Element reference = (Element) references.next();
	    String componentName = reference.getAttributeValue("COMPONENTNAME");
	    if (componentName != null) {
		boolean declareVar = descendantFromLoop(reference) && !isReturnLastReferenceElement(root, componentName);
		referenceMethods.put(componentName.trim(), Boolean.valueOf(declareVar));
	    }
	}

	variablesSB = new StringBuilder();

	Element declareReturn;
	declareReturn = root.getChild("DECLARERETURN");
	// When DECLARERETURN is present, its TYPE attribute must exist, because it is trimmed. A
	// non-blank TYPE adds a return declaration to variablesSB.
	if (declareReturn != null && declareReturn.getAttributeValue("TYPE").trim().length() > 0) {
	    appendTab(2, variablesSB);
	    variablesSB.append(a.a("")).append(declareReturn.getAttributeValue("TYPE")).append(a.a(""));
	    appendNewLine(1, variablesSB);
	}

	List<Element> paramChildren;
	paramChildren = root.getChildren("PARAM");
	for (int i = 0; i < paramChildren.size(); i++) {
	    Element param = paramChildren.get(i);
	    String paramName = param.getValue();
	    // The i-th PARAM maps to an indexed statement ending in "i]", so the third PARAM gets
	    // index 2. It is registered here, before parseAction, so that variable lookups in the body
	    // succeed.
	    String statement = a.a("") + i + "]";
	    putInput(paramName, statement);

	    appendTab(2, variablesSB);
	    variablesSB.append(a.a("")).append(param.getAttributeValue("TYPE")).append(a.a(""));
	    appendNewLine(variablesSB);
	}

	List<Element> varChildren = root.getChildren("VAR");
	// The class header and the method signature go first, in a fixed order of pieces. The rule
	// description is added as a comment through insertComment.
	classContent.append(a.a("")).append(accessMode).append(a.a(""));
	appendNewLine(2, classContent);
	classContent.append(a.a(""));

	appendNewLine(classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);
	classContent.append(a.a(""));

	appendNewLine(classContent);
	classContent.append(a.a(""));
	appendNewLine(2, classContent);

	classContent.append(a.a(""));
	appendNewLine(2, classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);

	classContent.append(a.a(""));
	appendNewLine(2, classContent);

	insertComment(classContent, currentRule.getDescricao(), "");

	classContent.append(a.a("")).append(currentRule.getNome()).append(a.a("")).append(accessMode).append(a.a(""))
		.append(returnType).append(a.a(""));
	appendNewLine(2, classContent);
	appendTab(classContent);

	classContent.append(a.a("")).append(currentRule.getNome()).append(a.a(""));
	appendNewLine(classContent);
	appendTab(2, classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);
	appendTab(classContent);

	classContent.append(a.a(""));
	appendNewLine(2, classContent);
	appendTab(classContent);

	classContent.append(a.a("")).append(currentRule.getNome());
	classContent.append(a.a(""));
	classContent.append(a.a(""));
	appendNewLine(classContent);
	appendTab(2, classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);
	appendTab(2, classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);
	appendTab(classContent);

	classContent.append(a.a(""));
	appendNewLine(2, classContent);
	appendTab(classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);

	appendTab(classContent);
	classContent.append(a.a("")).append(getResources().getString(ExceptionMessage.INFO_DEFINE_RULENAME_VARS_PARAMS));

	appendNewLine(classContent);
	appendTab(classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);
	appendTab(classContent);

	classContent.append(a.a(""));
	appendNewLine(classContent);
	// The return and parameter declarations collected above are inserted here, followed by arrays
	// of the VAR and PARAM names and the escaped original rule name.
	classContent.append(variablesSB);

	appendTab(2, classContent);
	classContent.append(a.a("")).append(getArray(varChildren)).append(a.a(""));
	appendNewLine(classContent);
	appendTab(2, classContent);

	classContent.append(a.a("")).append(getArray(paramChildren)).append(a.a(""));
	appendNewLine(classContent);

	appendTab(2, classContent);
	classContent.append(a.a("")).append(Functions.stringToJava(rule.getNomeOriginal())).append(a.a(""));
	appendNewLine(classContent);
	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(2, classContent);

	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);

	// A comment mapping each VAR to its index is written only when the rule has VARs.
	if (varChildren.size() > 0) {
	    appendTab(classContent);
	    classContent.append(a.a("")).append(getResources().getString(ExceptionMessage.INFO_COMPILER_VARIABLES_MAPPING)).append(a.a(""));
	    appendNewLine(classContent);
	    for (int i = 0; i < varChildren.size(); i++) {
		Element var = varChildren.get(i);
		appendTab(classContent);
		classContent.append(a.a("")).append(a.a("")).append(i).append(a.a("")).append(var.getValue());
		appendNewLine(classContent);
	    }
	}

	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);

	if (paramChildren.size() > 0) {
	    for (int i = 0; i < paramChildren.size(); i++) {
		Element param = paramChildren.get(i);
		appendTab(classContent);
		classContent.append(a.a("")).append(param.getValue()).append(a.a(""));
		// Each PARAM line uses the INFO_COMPILER_INPUT_EQUAL resource with the same "i]" index
		// statement that putInput registered.
		classContent.append(getResources().getString(ExceptionMessage.INFO_COMPILER_INPUT_EQUAL, a.a("") + i + "]"));
		appendNewLine(classContent);
	    }
	}

	Element header;
	header = root.getChild("HEADER");
	// HEADER, AUTHOR and DATE are all optional, and blank values are skipped; kept values are
	// trimmed.
	if (header != null) {
	    Element author;
	    String authorName;
	    author = header.getChild("AUTHOR");
	    if (author != null && (authorName = author.getValue()) != null && authorName.trim().length() > 0) {
		appendTab(classContent);
		classContent.append(a.a("")).append(authorName.trim());
		appendNewLine(classContent);
	    }

	    Element date;
	    String dateValue;
	    date = header.getChild("DATE");
	    if (date != null && (dateValue = date.getValue()) != null && dateValue.trim().length() > 0) {
		appendTab(classContent);
		classContent.append(a.a("")).append(dateValue.trim());
		appendNewLine(classContent);
	    }

	}
	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);

	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);

	if (currentRule.isProfileMode())
	    parseProfileFlowStart(tab(2), classContent);
	appendTab(2, classContent);
	classContent.append(a.a(""));

	appendNewLine(2, classContent);

	appendTab(2, classContent);
	// The VAR count is written into the generated text before the per-variable initializations.
	classContent.append(a.a("")).append(varChildren.size()).append(a.a(""));

	appendNewLine(2, classContent);

	appendTab(2, classContent);
	classContent.append(a.a(""));

	appendNewLine(classContent);

	appendTab(2, classContent);
	classContent.append(a.a(""));
	appendNewLine(classContent);
	if (varChildren.size() > 0) {
	    appendNewLine(classContent);
	    for (int i = 0; i < varChildren.size(); i++) {

		Element var = varChildren.get(i);
		String variableType = RulesFunctions.reduceVariable(var.getAttributeValue("TYPE"), true);
		String variable = a.a("") + i + "]";
		// Each VAR is registered through putVariable here, before parseAction runs below, which is
		// required for the body to resolve VAR names. Its normalized TYPE picks the initialization
		// piece, and unknown types fall into the last branch without an error.
		putVariable(var.getValue(), variable);
		appendTab(2, classContent);

		if ("INTEIRO".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("FRACIONADO".equals(variableType) || "NUMERO".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("DATA".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("HORA".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("LOGICO".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("LETRAS".equals(variableType) || "CAMPO".equals(variableType) || "COMPONENTE".equals(variableType) || "".equals(variableType)
			|| "FORMULARIO".equals(variableType) || "".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else if ("TABELA".equals(variableType))
		    classContent.append(variable).append(a.a(""));
		else
		    classContent.append(variable).append(a.a(""));

		classContent.append(a.a(""));

		// Newlines go between initializations but not after the last; the newline after the loop
		// ends the block.
		if (i < varChildren.size() - 1)
		    appendNewLine(classContent);
	    }
	}

	appendNewLine(classContent);

	if (currentRule.isDebugMode()) {
	    insertComment(classContent, a.a(""), tab(2));

	    appendTab(2, classContent);
	    classContent.append(a.a(""));
	    appendNewLine(2, classContent);
	}

	Element action = root.getChild("ACTION");
	// A null buffer makes parseAction append each top-level action directly to classContent at two
	// levels of indentation.
	parseAction(action, tab(2), null);

	appendNewLine(classContent);

	if (currentRule.isProfileMode()) {
	    parseProfileFlowEnd(tab(2), classContent);
	}

	appendTab(classContent);
	classContent.append(a.a(""));
	appendNewLine(2, classContent);

	Iterator<?> iterator;
	// One method per reference key, in HashMap order: a header, the body from parseMethod, two
	// extra lines for flagged keys and a closing piece. The for-update adds two newlines after
	// each method.
	for (iterator = referenceMethods.keySet().iterator(); iterator.hasNext(); appendNewLine(2, classContent)) {
	    String key = (String) iterator.next();

	    appendTab(classContent);
	    classContent.append(a.a("")).append(key).append(a.a(""));
	    appendNewLine(classContent);
	    String methodBody = parseMethod(root, key, tab(2));
	    classContent.append(methodBody);

	    boolean contains = referenceMethods.get(key).booleanValue();
	    if (contains) {
		appendNewLine(classContent);
		appendTab(2, classContent);
		classContent.append(a.a(""));
		appendNewLine(classContent);
	    }

	    appendTab(classContent);
	    classContent.append(a.a(""));
	}

	classContent.append(a.a(""));

	// Only the string is stored. classContent itself keeps its content, so a later call would
	// append to it.
	currentRule.setFunction(classContent.toString());

    }

    /**
     * trata variavel
     */
    public void parseVariable(Element element, String tabulation, StringBuilder sb) throws Exception {
	// A VAR mapped to the empty string throws ERROR_RULE_INVALID_VARIABLE. The PARAM mapping wins
	// over the VAR mapping, and a name in neither map writes the text "null".
	String variable = getVariable(element.getAttribute("NAME").getValue());
	if (variable != null && variable.equals(""))
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_VARIABLE);

	String param = getInput(element.getAttribute("NAME").getValue());

	param = param == null ? variable : param;
	sb.append(param);
    }

    /**
     * Subclass hook for SQLCONSTANT operands. Callers pass the tabulation as the second argument
     * and their prefix as the third.
     */
    protected abstract void parseSQLConstant(Element element, String prefix, String s, StringBuilder stringbuilder) throws Exception;

    /**
     * Writes a rule call's arguments inline with empty tabulation and a separator between them. It
     * returns true when PARAMS has at least one child, which parseCallRule uses to choose its
     * closing; a missing PARAMS returns false.
     */
    private boolean parseRuleParams(Element element, StringBuilder sb) throws Exception {
	List<Element> children = new ArrayList<Element>();

	Element parameters = element.getChild("PARAMS");
	if (parameters != null) {
	    List<?> aux;
	    if ((aux = parameters.getChildren()) != null)
		children = (List<Element>) aux;

	    for (Iterator<Element> c = children.iterator(); c.hasNext();) {
		Element parameter = c.next();

		if (parameter != null && parameter.getName() != null) {
		    String parameterName = parameter.getName();

		    if ("VARIABLE".equals(parameterName))
			parseVariable(parameter, "", sb);
		    else if ("CONSTANT".equals(parameterName))
			parseConstant(parameter, "", sb);
		    else if ("FUNCTION".equals(parameterName))
			parseFunction(parameter, "", sb, false);
		    else if ("CALLRULE".equals(parameterName))
			parseCallRule(parameter, "", true, false, false, sb);
		    else
			gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_PARAMETER_NOT_FOUND);

		    if (c.hasNext())
			sb.append(a.a(""));
		}
	    }
	}
	return children.isEmpty() == false;
    }

    /**
     * Pre-increments, so the first call returns ACTIVITY1.
     */
    protected String getActivityID() {
	activityNum++;
	return "ACTIVITY" + activityNum;
    }

    /**
     * gera n niveis de tabulacao
     */
    protected String tab(int n) {
	// tab(2) returns four spaces, the same two-space unit that appendTab uses.
	String value = "";
	for (int i = n; i > 0; i--)
	    value = value + "  ";

	return value;
    }

    /**
     * gera estrutura para LOOP
     */
    public void parseLoop(Element element, String tabulation, StringBuilder sb) throws Exception {
	Element action, child;

	String description = element.getAttributeValue("DESCRIPTION");
	insertComment(sb, description, tabulation);

	// The header is written before CONDITION is checked. A missing CONDITION throws
	// ERROR_RULE_LOOP_INVALID_DECISION, while an empty one writes no test and raises no error.
	child = element.getChild("CONDITION");
	sb.append(tabulation);
	sb.append(a.a(""));
	if (rule.isProfileMode()) {
	    parseProfileLoopStart(element, sb);
	}
	if (child != null) {
	    List<Element> children = child.getChildren();
	    if (!children.isEmpty()) {
		Element expArit = children.get(0);

		if ("FUNCTION".equals(expArit.getName()))
		    parseFunction(expArit, tabulation, sb, false);

		else if ("VARIABLE".equals(expArit.getName()))
		    parseVariable(expArit, tabulation, sb);

		else if ("CONSTANT".equals(expArit.getName()))
		    parseConstant(expArit, tabulation, sb);

		else if ("CALLRULE".equals(expArit.getName()))
		    parseCallRule(expArit, "", true, false, false, sb);

		else
		    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);
	    }

	} else
	    gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_LOOP_INVALID_DECISION);
	sb.append(a.a(""));
	if (rule.isProfileMode()) {
	    parseProfileLoopEnd(element, sb);
	}
	sb.append(a.a(""));
	appendNewLine(sb);

	// The body opener sits one level deeper, and the body actions are indented two spaces past the
	// loop.
	sb.append(tabulation);
	appendTab(sb);
	sb.append(a.a(""));
	appendNewLine(sb);

	action = element.getChild("ACTION");

	if (action != null)
	    parseAction(action, tabulation + "  ", sb);

	// In debug mode a debug line for the loop element is added at the end of the body, after the
	// inner actions.
	if (rule.isDebugMode())
	    parseDebug(element, tabulation, sb);
	sb.append(tabulation);
	sb.append(a.a(""));
	appendNewLine(sb);
    }

    public WFRRuleCompilerAb() {
	// input is already initialized at its declaration. Here variable is set up as a TreeMap and
	// referenceMethods as a synchronized HashMap.
	variable = new TreeMap<String, String>();
	referenceMethods = Collections.synchronizedMap(new HashMap<String, Boolean>());
    }

    /**
     * Writes a constant as an inline Java value, with the same type dispatch as the SQL variants.
     * A NULL constant writes one fixed piece, whatever its TYPE.
     */
    public void parseConstant(Element element, String tabulation, StringBuilder sb) throws Exception {
	if (Boolean.valueOf(element.getAttributeValue("NULL"))) {
	    sb.append(a.a(""));
	} else {
	    String constantType = RulesFunctions.reduceVariable(element.getAttributeValue("TYPE"), true);
	    String constantValue = element.getValue();

	    if ("INTEIRO".equals(constantType))
		sb.append(a.a("")).append(constantValue).append(a.a(""));

	    else if ("FRACIONADO".equals(constantType) || "NUMERO".equals(constantType)) {
		constantValue = constantValue.replaceAll(a.a(""), a.a(""));
		sb.append(a.a("")).append(constantValue).append(a.a(""));
	    }

	    else if ("DATA".equals(constantType)) {
		sb.append(a.a(""));
		sb.append(constantValue);
		sb.append(a.a(""));
	    }

	    else if ("HORA".equals(constantType)) {
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(constantValue);
		sb.append(a.a(""));
	    }

	    else if ("LOGICO".equals(constantType)) {
		if (Functions.stringToBoolean(constantValue))
		    sb.append(a.a(""));
		else
		    sb.append(a.a(""));
	    }

	    else if ("LETRAS".equals(constantType) || "CAMPO".equals(constantType) || "COMPONENTE".equals(constantType) || "".equals(constantType)
		    || "FORMULARIO".equals(constantType) || "".equals(constantType))
		sb.append(a.a("")).append(textToString(constantValue)).append(a.a(""));

	    else if ("SQL".equals(constantType) || "SQL_ATUALIZACAO".equals(constantType) || "SQL_CONSULTA".equals(constantType)) {
		// SQL-typed constants use the SQL child through parseSQL first. Otherwise they fall back
		// to parsePSQL for the other child looked up, and with neither present nothing is written.
		Element sql = element.getChild("SQL");
		Element psql = element.getChild("");
		if (sql != null)
		    parseSQL(sql, tabulation, sb);

		else if (psql != null)
		    parsePSQL(psql, tabulation, sb);
	    } else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
	}
    }

    /**
     * Writes a return statement. Only the first child becomes the returned value, and an absent
     * child writes a fallback piece. In profile mode the value is wrapped by the open and close
     * pieces. A CALLRULE value is passed with all flags false, so it adds no assignment or
     * terminator of its own.
     */
    public void parseReturn(Element element, String tabulation, StringBuilder sb) throws Exception {
	String description = element.getAttributeValue("DESCRIPTION");

	insertComment(sb, description, tabulation);
	List<Element> children = element.getChildren();
	if (rule.isProfileMode()) {
	    parseProfileReturnStart(element, tabulation, sb);
	}
	sb.append(tabulation);
	sb.append(a.a(""));

	if (rule.isProfileMode()) {
	    parseProfileReturnEndOpen(element, sb);
	}

	if (children == null || children.isEmpty()) {
	    sb.append(a.a(""));
	} else {
	    Element firstChild = children.iterator().next();
	    if ("VARIABLE".equals(firstChild.getName()))
		parseVariable(firstChild, tabulation, sb);

	    else if ("CONSTANT".equals(firstChild.getName()))
		parseConstant(firstChild, tabulation, sb);

	    else if ("FUNCTION".equals(firstChild.getName()))
		parseFunction(firstChild, tabulation, sb, false);

	    else if ("CALLRULE".equals(firstChild.getName()))
		parseCallRule(firstChild, tabulation, false, false, false, sb);

	    else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);
	}

	if (rule.isProfileMode())
	    parseProfileReturnEndClose(element, sb);

	sb.append(a.a(""));
	appendNewLine(sb);
    }

    /**
     * Subclass hook that turns a SQLFUNCTION into a RuleOperator. parseSQLFunction uses its
     * isFunction result to choose between prefix and infix output.
     */
    protected abstract RuleOperator getSqlFunctionOp(Element element1, String s) throws Exception;

    /**
     * Variant of parseFunctionForSQL for functions in parameterized SQL definitions. It writes
     * nothing into SQL text. It accepts parameters named SQL or SQL_CONSULTA directly, and a
     * constant of any other type adds nothing.
     */
    private void parseFunctionForPSQL(Element element, StringBuilder stringBuilder, String tabulation, StringBuilder sb) throws Exception {
	List<Element> childrens;
	String functionName = element.getAttributeValue("REALNAME");

	if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element found = (Element) selector.selectSingleNode(element);
	    if (found != null)
		functionName = "";
	} else if ("".equals(functionName)) {
	    XPath selector = XPath.newInstance(a.a(""));
	    Element linkFunctionElement = (Element) selector.selectSingleNode(element);
	    if (linkFunctionElement != null)
		functionName = "";
	}

	boolean oprIf = functionName.equalsIgnoreCase("OPRIF");
	boolean oprAnd = functionName.equalsIgnoreCase("OPRAND");
	boolean oprOr = functionName.equalsIgnoreCase("OPROR");

	if (oprAnd || oprOr)
	    stringBuilder.append(a.a(""));
	else if (oprIf == false)
	    stringBuilder.append(functionName);
	stringBuilder.append(a.a(""));

	Element parametersElement = element.getChild("PARAMS");
	if (parametersElement != null && (childrens = parametersElement.getChildren()) != null && childrens.isEmpty() == false) {
	    boolean firstParam = true;
	    for (Iterator<Element> p = childrens.iterator(); p.hasNext();) {
		Element parameter = p.next();
		if (parameter != null && parameter.getName() != null) {
		    String parameterName = parameter.getName();
		    // The PARAM mapping wins over the VAR mapping. Unlike parseVariable, a VAR mapped to
		    // the empty string raises no error here.
		    if ("VARIABLE".equals(parameterName)) {
			String variable = getVariable(parameter.getAttribute("NAME").getValue());
			String param = getInput(parameter.getAttribute("NAME").getValue());
			param = param == null ? variable : param;
			stringBuilder.append(param);
		    } else if ("CONSTANT".equals(parameterName)) {
			if (Boolean.valueOf(parameter.getAttributeValue("NULL"))) {
			    String nullValue = a.a("");
			    stringBuilder.append(nullValue);
			} else {
			    String constantType = RulesFunctions.reduceVariable(parameter.getAttributeValue("TYPE"), true);
			    String constantValue = parameter.getValue();
			    if ("INTEIRO".equals(constantType)) {
				String value = a.a("") + constantValue + a.a("");
				stringBuilder.append(value);
			    } else if ("FRACIONADO".equals(constantType) || "NUMERO".equals(constantType)) {
				String value = a.a("") + constantValue + a.a("");
				stringBuilder.append(value);
			    } else if ("DATA".equals(constantType)) {
				String value = a.a("") + constantValue + a.a("");
				stringBuilder.append(value);
			    } else if ("HORA".equals(constantType)) {
				stringBuilder.append(a.a(""));
				stringBuilder.append(constantValue);
				stringBuilder.append(a.a(""));
			    } else if ("LOGICO".equals(constantType)) {
				if (Functions.stringToBoolean(constantValue))
				    stringBuilder.append(a.a(""));
				else
				    stringBuilder.append(a.a(""));
			    }

			    else if ("LETRAS".equals(constantType) || "CAMPO".equals(constantType) || "COMPONENTE".equals(constantType) || "".equals(constantType)
				    || "FORMULARIO".equals(constantType) || "".equals(constantType))
				stringBuilder.append(a.a("") + textToString(constantValue) + a.a(""));

			    else if ("SQL".equals(constantType) || "SQL_CONSULTA".equals(constantType)) {
				Element sqlElement = parameter.getChild("");
				if (sqlElement != null)
				    parsePSQLForSQL(sqlElement, stringBuilder, "", sb);
			    }
			}
		    } else if ("CALLRULE".equals(parameterName))
			parseCallRuleForSQL(parameter, stringBuilder, null, false, sb);
		    else if ("FUNCTION".equals(parameterName))
			parseFunctionForPSQL(parameter, stringBuilder, tabulation, sb);
		    else if ("SQL".equals(parameterName) || "SQL_CONSULTA".equals(parameterName)) {
			Element sqlElement = parameter.getChild("");

			if (sqlElement != null)
			    parsePSQLForSQL(sqlElement, stringBuilder, tabulation, sb);
		    } else
			gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_INVALID_PARAMETER_TYPE);
		    if (oprAnd || oprOr)
			stringBuilder.append(a.a(""));
		    // Separators follow the same rules as in parseFunctionForSQL: they go only between
		    // parameters, and OPRIF uses a different one after its first operand.
		    if (p.hasNext())
			if (oprIf) {
			    if (firstParam)
				stringBuilder.append(a.a(""));
			    else
				stringBuilder.append(a.a(""));
			} else if (oprAnd)
			    stringBuilder.append(a.a(""));
			else if (oprOr)
			    stringBuilder.append(a.a(""));
			else
			    stringBuilder.append(a.a(""));
		}
		firstParam = false;
	    }

	}
	stringBuilder.append(a.a(""));
	if (oprAnd || oprOr)
	    stringBuilder.append(a.a(""));
    }

    /**
     * Emits the body of a reference method, starting at referenced and running through its later
     * siblings. If referenced is not found in its parent's list, offset reaches the list size and
     * nothing is emitted.
     */
    public String parseMethod(Element referenced, String tabulation) throws Exception {
	StringBuilder sb = new StringBuilder();
	Element parent = referenced.getParentElement();
	List<Element> elements = parent.getChildren();

	int offset = 0;
	for (Iterator<Element> iterator = elements.iterator(); iterator.hasNext();) {
	    Element element = iterator.next();
	    if (element.equals(referenced))
		break;

	    offset++;
	}

	boolean lastCallWasReference = false;
	for (int i = offset; i < elements.size(); i++) {
	    Element element = elements.get(i);
	    String actionName = element.getName();
	    String elementComponentName = element.getAttributeValue("COMPONENTNAME");

	    // At offset itself the key check is skipped, so the method's own first element is not
	    // mistaken for a call to itself. A later element with a key name emits a call and ends the
	    // body, because the rest belongs to that method.
	    boolean isReference = (referenceMethods.containsKey(elementComponentName) && i > offset) || "REFERENCE".equals(actionName);
	    if (isReference) {
		parseReference(element, tabulation, sb);
		// A reference whose name is not a key does not end the body. It marks
		// lastCallWasReference, so a RULERETURN right after it is dropped.
		if (!referenceMethods.containsKey(elementComponentName)) {
		    lastCallWasReference = true;
		    continue;
		}
		break;
	    }

	    // Every other element is handled exactly as in parseAction, including the same debug and
	    // profile wrapping rules.
	    boolean envolveDebug = rule.isDebugMode() && "REMARK".equals(actionName) == false;
	    boolean envolveProfile = rule.isProfileMode() && "REMARK".equals(actionName) == false
		    && "RULERETURN".equals(actionName) == false && "DECISION".equals(actionName) == false
		    && "WHILE".equals(actionName) == false;

	    if (envolveDebug)
		parseDebug(element, tabulation, sb);

	    if (envolveProfile)
		parseProfileExpressionStart(element, tabulation, sb);

	    if ("EXPRESSION".equals(actionName))
		parseExpression(element, tabulation, sb);
	    else if ("DECISION".equals(actionName))
		parseDecision(element, tabulation, sb);
	    else if ("WHILE".equals(actionName))
		parseLoop(element, tabulation, sb);
	    else if ("ACTIVITY".equals(actionName))
		parseActivity(element, tabulation, sb);
	    else if ("CALLRULE".equals(actionName))
		parseCallRule(element, tabulation, false, true, true, sb);
	    else if ("RULERETURN".equals(actionName)) {
		if (lastCallWasReference == false)
		    parseReturn(element, tabulation, sb);
	    } else if ("REMARK".equals(actionName))
		parseRemark(element, tabulation, sb);
	    else
		gerarMensagemErro(element, ExceptionMessage.ERROR_RULE_UNKNOWN_TYPE);

	    if (envolveProfile)
		parseProfileExpressionEnd(element, tabulation, sb);

	    // The flag covers only the element right after a reference; any other element resets it.
	    lastCallWasReference = false;
	}

	return sb.toString();
    }

}
