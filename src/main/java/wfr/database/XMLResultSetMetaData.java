/*
 * Keeps a snapshot of JDBC column metadata in a map keyed by column index, filled either by
 * copying every column of a live ResultSetMetaData or by reading a parsed XML document. Every
 * per-column accessor looks up that map through getItem and returns one field of the stored
 * XMLResultSetMetaDataItem. The column count is kept in its own field rather than derived from the
 * map. The wrapper methods report that nothing is wrapped.
 */
package wfr.database;

import java.io.File;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.util.Functions;

/**
 * Class that implements the ResultSetMetaData interface. Transforms database
 * data from an XML file and applies them to the implemented methods
 */
public class XMLResultSetMetaData implements ResultSetMetaData {

    /**
     * Assigned last in each constructor; in the XML path it is read from its own element, not
     * counted from the items, so it can differ from data.size(). It stays 0 when XML parsing
     * yields null.
     */
    private int columnCount;
    /**
     * Keys are the column indexes callers pass to the accessors; the copy constructor uses JDBC's
     * 1-based indexes, so a three-column result gives keys 1, 2 and 3.
     */
    private Map<Integer, XMLResultSetMetaDataItem> data = new HashMap<Integer, XMLResultSetMetaDataItem>();
    
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// No wrapped object is exposed for any interface.
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		// Like every per-column accessor here, this reads one field of the stored item; an index
		// with no entry makes getItem return null, so the field access throws
		// NullPointerException.
		return this.getItem(column).columnDisplaySize;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		return this.getItem(column).columnClassName;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return this.getItem(column).isSigned;
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return this.getItem(column).catalogName;
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return this.getItem(column).columnTypeName;
	}

	@Override
	public int getColumnCount() throws SQLException {
		// Returns the stored count without consulting the map.
		return this.columnCount;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return this.getItem(column).isNullable;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return this.getItem(column).isReadOnly;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return this.getItem(column).isAutoIncrement;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return this.getItem(column).isSearchable;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return this.getItem(column).isCaseSensitive;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return this.getItem(column).columnType;
	}

	@Override
	public int getScale(int column) throws SQLException {
		return this.getItem(column).scale;
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return this.getItem(column).columnLabel;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return this.getItem(column).isDefinitelyWritable;
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return this.getItem(column).columnName;
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return this.getItem(column).schemaName;
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return this.getItem(column).tableName;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return this.getItem(column).precision;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return this.getItem(column).isCurrency;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return this.getItem(column).isWritable;
	}

    /**
     * Constructor. Copies the metadata of every column.
     * 
     * @param rsmd source metadata
     * @throws SQLException
     */
    public XMLResultSetMetaData(final ResultSetMetaData rsmd) throws SQLException {
	
	// Starts at 1 because JDBC column indexes are 1-based; the source's column count is queried
	// again on every pass.
	for (int i = 1; i <= rsmd.getColumnCount(); i++) {
	    
	    final XMLResultSetMetaDataItem item = new XMLResultSetMetaDataItem();
	    item.catalogName = rsmd.getCatalogName(i);
	    item.columnClassName = rsmd.getColumnClassName(i);
	    item.columnDisplaySize = rsmd.getColumnDisplaySize(i);
	    item.columnLabel = rsmd.getColumnLabel(i);
	    item.columnName = rsmd.getColumnName(i);
	    item.columnType = rsmd.getColumnType(i);
	    item.columnTypeName = rsmd.getColumnTypeName(i);
	    item.precision = rsmd.getPrecision(i);
	    item.scale = rsmd.getScale(i);
	    item.schemaName = rsmd.getSchemaName(i);
	    item.tableName = rsmd.getTableName(i);
	    item.isAutoIncrement = rsmd.isAutoIncrement(i);
	    item.isCaseSensitive = rsmd.isCaseSensitive(i);
	    item.isCurrency = rsmd.isCurrency(i);
	    item.isDefinitelyWritable = rsmd.isDefinitelyWritable(i);
	    item.isNullable = rsmd.isNullable(i);
	    item.isReadOnly = rsmd.isReadOnly(i);
	    item.isSearchable = rsmd.isSearchable(i);
	    item.isSigned = rsmd.isSigned(i);
	    item.isWritable = rsmd.isWritable(i);
	    // Stored under the same index the caller later passes to the accessors.
	    data.put(i, item);
	}
	
	this.columnCount = rsmd.getColumnCount();
    }
    
    /**
     * Retrieves the Item corresponding to the column.
     * 
     * @param column column index
     * @return The item of the column, or {@code null} if there is none.
     */
    private XMLResultSetMetaDataItem getItem(int column) {
	// The int is autoboxed for the map lookup; an index never stored gives null.
	return data.get(column);
    }
    
    /**
     * Constructor. Reads the metadata from an XML file.
     * 
     * @param xmlFile XML file
     * @throws Exception
     */
    public XMLResultSetMetaData(final File xmlFile) throws Exception {

	final Document doc;
	// When parseXML returns null, the constructor ends with an empty map and a column count of 0,
	// without throwing.
	if ((doc = Functions.parseXML(xmlFile.getAbsolutePath(), null, false)) != null) {
        
        final Element resultSetMetaDataElement = doc.getRootElement().getChild(a.a(""));
        // Each child element of this list describes one column.
        final List<Element> items = resultSetMetaDataElement.getChild(a.a("")).getChildren();
        for (int i = 0; i < items.size(); i++) {

            final Element item = items.get(i);
            final Element localItem = item.getChild("");
            final XMLResultSetMetaDataItem resultSetItem = new XMLResultSetMetaDataItem();
            resultSetItem.catalogName = localItem.getChild(a.a("")).getValue();
            resultSetItem.columnClassName = localItem.getChild(a.a("")).getValue();
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text, which
            // aborts the constructor through its Exception clause.
            resultSetItem.columnDisplaySize = Integer.parseInt(localItem.getChild(a.a("")).getValue());
            resultSetItem.columnLabel = localItem.getChild(a.a("")).getValue();
            resultSetItem.columnName = localItem.getChild(a.a("")).getValue();
            resultSetItem.columnType = Integer.parseInt(localItem.getChild(a.a("")).getValue());
            resultSetItem.columnTypeName = localItem.getChild(a.a("")).getValue();
            resultSetItem.precision = Integer.parseInt(localItem.getChild(a.a("")).getValue());
            resultSetItem.scale = Integer.parseInt(localItem.getChild(a.a("")).getValue());
            resultSetItem.schemaName = localItem.getChild(a.a("")).getValue();
            resultSetItem.tableName = localItem.getChild(a.a("")).getValue();
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // including empty, gives false.
            resultSetItem.isAutoIncrement = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isCaseSensitive = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isCurrency = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isDefinitelyWritable = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            // isNullable is an int code, so it is parsed as a number, unlike the boolean flags
            // around it.
            resultSetItem.isNullable = Integer.parseInt(localItem.getChild(a.a("")).getValue());
            resultSetItem.isReadOnly = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isSearchable = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isSigned = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            resultSetItem.isWritable = Boolean.parseBoolean(localItem.getChild(a.a("")).getValue());
            // The key comes from the item's "int" child, not from the loop position i; an item
            // repeating a key replaces the earlier entry.
            this.data.put(Integer.parseInt(item.getChild("int").getValue()), resultSetItem);
        }

        // Read separately from the items, so the count reported by getColumnCount follows this
        // element alone.
        this.columnCount = Integer.parseInt(resultSetMetaDataElement.getChild(a.a("")).getValue());
	}
    }
}
