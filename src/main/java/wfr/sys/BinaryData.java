package wfr.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

/**
 * Utility class for managing binary and file data within WFR components.
 * Handles conversion of binary data to files and vice versa, and provides
 * methods for updating result sets with binary data.
 *
 **/
public class BinaryData
implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2754695841279692639L;
	
	/** Map storing binary data (either as Bytes objects or file paths) */
	private HashMap<String, Object> bts = new HashMap<>();
	
	/**
	 * Updates a result set with binary data for a specific field
	 * @param key The field key to update
	 * @param rs The result set to update
	 * @param field The field name in the result set
	 * @throws Exception if there is an error updating the result set
	 */
	public void updateResultSet(String key, ResultSet rs, String field)
	throws Exception{
		Object object;
		if ((object=getObject(key))==null){
			rs.updateNull(field);
		} else if (object instanceof byte[]){
			rs.updateBytes(field, (byte[]) object);
		} else {
			rs.updateString(field, object.toString());
		}
	}
	
	/**
	 * Sets binary data, storing it as binary when the given result set
	 * field is binary
	 * @param key The field key to set
	 * @param object The object to store
	 * @param rs The result set containing the field
	 * @param field The field name in the result set
	 * @throws Exception if there is an error setting the binary data
	 */
	public void setBytes(String key, Object object, ResultSet rs, String field)
	throws Exception {
		setBytes(key, object, WFRData.isBinary(rs, field));
	}
	
	/**
	 * Sets binary data for a specific field
	 * @param key The field key to set
	 * @param object The object to store (String, byte[], or File)
	 * @param binary Whether to store as binary data or as a file
	 * @throws Exception if there is an error setting the binary data
	 */
	public void setBytes(String key, Object object, boolean binary)
	throws Exception {
		String ext="";
		if (object instanceof String){
			bts.put(key, object);
		} else {
			byte[] bytes=null;
			if (object == null){
				bytes = null;
			} else if (object instanceof byte[]){
				bytes = (byte[]) object;
			} else if (object instanceof File){
				ext = Functions.getFileExtension((File) object);
				if (((File) object).exists()){
					InputStream is=new FileInputStream((File) object);
					bytes = new byte[is.available()];
					is.read(bytes);
					is.close();
				}
			}
			if (binary){
				bts.put(key, new Bytes(bytes));
			} else {
				String fName=null;
				if (bytes!=null){
					fName=generateFile(bytes, ext);
				}
				bts.put(key, fName);
			}
		}
	}

	/**
	 * Rolls back binary data changes and deletes associated files
	 * @param key The field key to roll back
	 * @throws Exception if there is an error during roll back
	 */
	public void rollBack(String key) throws Exception{
		rollBack(key, true);
	}
	
	/**
	 * Checks if binary data exists for a specific field
	 * @param key The field key to check
	 * @return true if binary data exists, false otherwise
	 */
	public boolean existsBytes(String key){
		return bts.containsKey(key);
	}
	
	/**
	 * Retrieves binary data for a specific field
	 * @param key The field key to retrieve
	 * @return The binary data as a byte array, or null if not found
	 */
	public byte[] getBytes(String key){
		Object object;
		if ((object = bts.get(key))!= null){
			if (object instanceof Bytes){
				return ((Bytes) object).getBytes();
			} else {
				File f;
				if ((f=new File(WFRConfig.filesDir()+File.separator+object.toString())).exists()){
					try {
						InputStream is=new FileInputStream(f);
						byte[] bytes = new byte[is.available()];
						is.read(bytes);
						is.close();
						return bytes;
					} catch (Exception e){
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Generates a full file path for binary data
	 * @param bytes The binary data to save
	 * @param ext The file extension
	 * @return The full path to the saved file
	 * @throws Exception if there is an error generating the file
	 */
	public static String generateFullFile(byte[] bytes, String ext)
	throws Exception {
		return WFRConfig.filesDir()+File.separator+generateFile(bytes,ext);
	}
	
	/**
	 * Rolls back binary data changes with option to delete files
	 * @param key The field key to roll back
	 * @param delete Whether to delete associated files
	 * @throws Exception if there is an error during roll back
	 */
	public void rollBack(String key, boolean delete) throws Exception{
		Object object = getObject(key);
		if (delete) if (object instanceof String){
			File file=new 
				File(WFRConfig.filesDir()+File.separator+object.toString());
			file.delete();
		}
		removeBytes(key);
	}

	/**
	 * Retrieves an object from the binary data map
	 * @param key The field key
	 * @return The stored object or null if not found
	 */
	public Object getObject(String key){
		Object object;
		if ((object = bts.get(key))!= null){
			if (object instanceof Bytes){
				return ((Bytes) object).getBytes();
			} else {
				return object;
			}
		}
		return null;
	}

	/**
	 * Generates a file from binary data
	 * @param bytes The binary data to save
	 * @param ext The file extension
	 * @return The filename (without path)
	 * @throws Exception if there is an error generating the file
	 */
	public static String generateFile(byte[] bytes, String ext)
	throws Exception {
		RandomGUID rg=new RandomGUID();
		String fName=rg.toString()+a.a("")+Functions.MD5AsString(bytes==null?new byte[0]: bytes);
		fName = fName.toUpperCase()+(ext.length()>0?a.a("")+ext:"");
		File newFile=new 
			File(WFRConfig.filesDir()+File.separator+fName);
		Functions.saveBytesToFile(bytes==null?new byte[0]: bytes, newFile);
		return fName;
	}
	
	/**
	 * Sets binary data from a result set field
	 * @param key The field key to set
	 * @param rs The result set containing the field
	 * @param field The field name in the result set
	 * @throws Exception if there is an error setting the binary data
	 */
	public void setBytesFromResultSet(String key, ResultSet rs, String field)
	throws Exception {
		if (WFRData.isBinary(rs, field)){
			setBytes(key, rs.getBytes(field),true);
		} else {
			setBytes(key, rs.getString(field), false);
		}
	}

	/**
	 * Removes binary data for a specific field
	 * @param key The field key to remove
	 */
	public void removeBytes(String key) {
		bts.remove(key);
	}

}
