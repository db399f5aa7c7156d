/*
 * Parses a text form description into a tree of DFMObject nodes, one character at a time. load
 * stores the text and calls parse, which checks the leading keyword and then hands off to
 * parseObject. parseObject recurses for each nested object and calls getValue for property values.
 * Every reader shares the cursor fields and moves them only through getNext, so each reader leaves
 * current on the first character it did not consume.
 */
package wfr.util.dfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

public class DFMParser {

	/**
	 * Non-static inner class, so an instance needs an enclosing DFMParser.
	 */
	public class DFMParserException
		extends Exception
	{
		private static final long serialVersionUID = 1027037629572429838L;

		public DFMParserException (String string) {
			super(string);
		}
	}

	/**
	 * One node: a type, property names mapped to raw value text, and children in source order.
	 * level is 0 for the root and parent plus 1 for each child; parent stays null on the root.
	 */
	public class DFMObject {
		private String type = "";
		protected Map<String, String> properties;
		protected List<DFMObject> objects;
		private int level = 0;
		private DFMObject parent = null;

		public DFMObject getParent() {
			return parent;
		}
		public String getProperty(String propertyName) {
			return properties.get(propertyName);
		}
		
		/**
		 * Indents two units per level, with properties one level deeper than their node, and
		 * recurses into children. Property lines follow HashMap order, not source order.
		 */
		@Override
		public String toString (){
			StringBuilder tabText = new StringBuilder();
			StringBuilder childTabText = new StringBuilder();
			for (int i = 0; i < level*2; i++) {
				tabText.append(a.a(""));
			}
			for (int i = 0; i < (level+1)*2; i++) {
				childTabText.append(a.a(""));
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(tabText).append(a.a(""));
			String name = properties.get(a.a(""));
			if (name != null) {
				stringBuilder.append(name).append(a.a(""));
			}
			stringBuilder.append(type+"\n");
			String propertyValue;
			for (Iterator<String> propertiesNames = properties.keySet().iterator(); propertiesNames.hasNext();) {
				String propertyName = propertiesNames.next(); 
				propertyValue = properties.get(propertyName);
				stringBuilder.append(childTabText).append(propertyName).append(a.a(""))
						.append(propertyValue).append("\n");
			}
			for (Iterator<DFMObject> objectsIterator = objects.iterator(); objectsIterator.hasNext();)  {
				DFMObject object = objectsIterator.next();
				stringBuilder.append(object.toString()).append("\n");
			}
			stringBuilder.append(tabText).append(a.a(""));
			return stringBuilder.toString();
		}
		
		public DFMObject() {
			objects = new ArrayList<DFMObject>();
			properties = new HashMap<String, String>();
			level = 0;
		}
		public int getLevel() {
			return level;
		}
	}
	/**
	 * Each pattern is matched against the one-character string in current, never against a whole
	 * token.
	 */
	private static final String exprHexDigits = "";
	private static final String exprDigits = "";
	private static final String exprIdentifier = "";
	private static final String exprPropertyIdentifier = "";
	private static final String exprEqual = "";
	private static final String exprBlankReturns = "";
	private static final String exprColon = "";
	private static final String exprSetValue = "";

	
	/**
	 * current is the one-character substring at parseIndex. After the last character it keeps that
	 * character while endOfParse turns true, so every loop also tests endOfParse.
	 */
	private int parseIndex = 0;
	private String current = "";
	
	private boolean endOfParse = false;
	
	/**
	 * Replaced on each parse, so a failed load leaves a partly filled tree here.
	 */
	private DFMObject root;
	private String source = "";

	public DFMParser() { }

	public DFMParser(String fileText) throws DFMParserException {
		load(fileText);
	}

	/**
	 * Steps over the marker and casts the token's integer value to a char, e.g. 65 gives A. An
	 * empty or non-numeric token makes parseInt throw NumberFormatException.
	 */
	private String getEscapedChar() {
		getNext();
		return String.valueOf((char)Integer.parseInt(getToken("")));
	}

	/**
	 * The first non-blank character picks the reader. Delimited branches call getNext once more to
	 * skip the closing character. If no branch applies, null is returned and stored as the
	 * property value.
	 */
	private String getValue() {
		String value = null;
		getBlanks();
		if (current.matches(a.a(""))) {
			value = getToken(exprIdentifier);
		} else if (current.matches(a.a(""))) {
			value = getToken(exprDigits);
		} else if (current.matches(a.a(""))) {
			value = getString(false);
		} else if (current.equals("")) {
			getNext();
			value = getToken("");
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			getBlanks();
			// The first character inside decides between strings joined by getString(true) and
			// numbers joined by getIntegers.
			if (current.matches(a.a(""))) {
				value = getString(true);
			} else {
				value = getIntegers();
			}
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			value = "";
			// Also stops at end of input, returning what was collected from an unclosed group.
			while(!current.equals(a.a("")) && !endOfParse) {
				getBlanks();
				value += getToken("");
			}
			getNext();
		}
		return value;
	}

	/**
	 * Returns an empty string without consuming anything past the blanks when the first character
	 * does not match.
	 */
	private String getToken(String pattern) {
		getBlanks();
		StringBuilder value = new StringBuilder();
		String tempCurrent = current;
		while(tempCurrent.matches(pattern) &&  !endOfParse){
			value.append(current);
			getNext();
			tempCurrent = current;
		}
		return value.toString();
	}

	/**
	 * With force set, a separator goes between parts that were not linked by the continuation
	 * character.
	 */
	private String getString(boolean force) {
		StringBuilder value = new StringBuilder();
		boolean stringContent = false;
		while (current.matches(a.a(""))) {
			if (force && stringContent) {
				value.append(a.a(""));
			}
			stringContent = true;
			if (current.equals(a.a(""))) {
				value.append(getQuotedString());
			} else if (current.equals("")) {
				value.append(getEscapedChar());
			}
			getBlanks();
			// concatenated parts continue the same string
			if (current.equals(a.a(""))) {
				stringContent = false;
				getNext();
				getBlanks();
			}
		}
		return value.toString();
	}

	public DFMObject getRoot() {
		return root;
	}

	/**
	 * Resets cursor and root so load can be called again. An empty source makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private void parse() throws DFMParserException {
		endOfParse = false;
		root = new DFMObject();
		parseIndex = 0;
		current = source.substring(parseIndex, parseIndex+1);
		getBlanks();
		String tipo = getToken("");
		if (tipo.equals(a.a(""))){
			//percorre todo o arquivo
			parseObject(root);
		} else {
			throw new DFMParserException(a.a("")+tipo );
		}
	}


	@Override
	public String toString() {
		return root.toString();
	}

	public void load(String fileText) throws DFMParserException {
		this.source = fileText;
		this.parse();

	}
	
	/**
	 * Depending on the colon-pattern token, the first name is stored under a fixed key with the
	 * type read next, or becomes the type itself. Each loop pass then handles one entry: a child
	 * keyword recurses, the closing keyword returns, a name plus the equals pattern reads a value,
	 * and anything else throws with parseIndex.
	 */
	private void parseObject(DFMObject object) throws DFMParserException {
		String propertyName = getToken("");
		if (getToken(exprColon).equals("")) {
			object.properties.put(a.a(""), propertyName);
			object.type = getToken(exprIdentifier);
		} else {
			object.type = propertyName;
		}

		String propertyValue = null; 
		while(true){
			if ((propertyName = getToken("")).equals(a.a(""))) {
				DFMObject newObject = new DFMObject();
				newObject.parent=object;
				newObject.level = object.level +1;
				object.objects.add(newObject);
				parseObject(newObject);
			} else if (propertyName.equals(a.a(""))){
				break;
			} else if (getToken(exprEqual).equals("")) {
				propertyValue = getValue();
				object.properties.put(propertyName, propertyValue);
			} else {
				throw new DFMParserException(a.a("")+parseIndex);
			}
			// Once the source is exhausted no further getNext can change the state, so the loop
			// ends here.
			if (endOfParse) {
				break;
			}
		}
	}

	private void getBlanks() {
		String tempCurrent = current;
		while(tempCurrent.matches(exprBlankReturns) && !endOfParse){
			getNext();
			tempCurrent = current;
		}
	}

	/**
	 * Delimiters on both ends are consumed but left out of the result.
	 */
	private String getQuotedString() {
		StringBuilder string = new StringBuilder();
		getNext();
		while(!current.equals(a.a("")) && !endOfParse){
			string.append(current);
			getNext();
		}
		getNext();
		return string.toString();
	}

	/**
	 * Puts a separator before every token except the first.
	 */
	private String getIntegers() {
		StringBuilder string = new StringBuilder();
		boolean isFirst = true;
		while(current.matches(a.a(""))){
			if (isFirst) {
				isFirst = false;
			} else {
				string.append(a.a(""));
			}
			string.append(getToken(""));
			getBlanks();
		}
		return string.toString();
	}

	/**
	 * Further calls past the end keep increasing parseIndex but leave current unchanged.
	 */
	private void getNext() {
		parseIndex++;
		if (parseIndex < source.length()) {
			current = source.substring(parseIndex, parseIndex+1);
		} else {
			endOfParse = true;
		}

	}
}
