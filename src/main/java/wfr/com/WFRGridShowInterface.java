/*
 * Contract for objects shown as grid columns: visibility flag, width, description, field name and
 * cloning.
 */
package wfr.com;

public interface WFRGridShowInterface {
	public void setGridShow(boolean op);

	public boolean getGridShow();

	public int getGridWidth();

	public Object clone() throws CloneNotSupportedException;

	public String getDescription();

	public void setGridWidth(int width);

	public String getGridField();
}
