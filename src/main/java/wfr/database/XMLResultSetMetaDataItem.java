/*
 * Holds one column's metadata as plain fields with package access, so code in wfr.database reads
 * and writes them directly, with no accessors.
 */
package wfr.database;

/**
 * The metadata of one column of an {@link XMLResultSetMetaData}.
 */
public class XMLResultSetMetaDataItem {

	String catalogName;
	String columnClassName;
	int columnDisplaySize;
	String columnLabel;
	String columnName;
	int columnType;
	String columnTypeName;
	int precision;
	int scale;
	String schemaName;
	String tableName;
	boolean isAutoIncrement;
	boolean isCaseSensitive;
	boolean isCurrency;
	boolean isDefinitelyWritable;
	/**
	 * An int rather than a boolean, so it can hold more than two nullability states.
	 */
	int isNullable;
	boolean isReadOnly;
	boolean isSearchable;
	boolean isSigned;
	boolean isWritable;

}
