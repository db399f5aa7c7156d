/*
 * List whose indexOf matches a String argument against each element's toString ignoring case, and
 * whose remove(Object) removes at that index, so remove("ABC") drops the first "abc".
 */
package wfr.util;

import java.util.ArrayList;

public class ArrayListCI<E> extends ArrayList<E> {

	private static final long serialVersionUID = -5460233009308124277L;

	@Override
	public boolean remove(Object o) {
		boolean removed = false;
		
		int i = indexOf(o);
		if (i>=0) {
			removed = super.remove(i)!=null;
		}
		
		return removed;
	}
	
	@Override
	public int indexOf(Object o) {
		// Null elements are skipped; other argument types keep ArrayList's equals search.
		if (o instanceof String) {
			for (int i=0; i<size(); i++) {
				Object oElement = get(i);
				if (oElement!=null) {
					String sElement = oElement.toString();
					if (((String)o).equalsIgnoreCase(sElement)) {
						return i;
					}
				}
			}
				
			return -1;
		} else {
			return super.indexOf(o);
		}			
	}
}
