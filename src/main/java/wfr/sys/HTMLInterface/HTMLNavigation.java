/*
 * Pages through a JDBC result set in fixed-size pages, writing each page's rows through an
 * HTMLNavigationShow and then a navigation block to the PrintWriter. navigateResults gets the
 * result set from WFRData by form field or by object and moves the cursor for the command. The
 * show object then prints a header, up to PAGE_SIZE rows and a footer, and the four boundary flags
 * are set. The cursor is left on the last printed row, and the page arithmetic for later commands
 * starts from that position. The navigation type picks table markup, one XML element per flag, or
 * no wrapper at all.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.Strings;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLNavigation {
	private HTMLInterface htmli;
	private String id;
	private boolean first = false;
	private boolean previous = false;
	private boolean next = false;
	private boolean last = false;
	private WFRData data;
	private WFRSystem sys;
	/**
	 * Rows per page and the divisor of every page computation, so it must be positive.
	 */
	private int PAGE_SIZE;
	private HTMLNavigationShow show;
	private PrintWriter out;
	public final static int NAV_TYPE_TABLE = 1;
	public final static int NAV_TYPE_XML = 2;
	public final static int NAV_TYPE_CUST = 3;
	/**
	 * Chooses the markup written around the rows; NAV_TYPE_CUST writes neither the wrapper nor a
	 * navigation block.
	 */
	private int navType = NAV_TYPE_TABLE;
	private String cid;

	public void setPrintWriter (PrintWriter out) {
		this.out = out;
	}

	/**
	* indica se aponta para o final do resultset.
	* @return boolean.
	*/
	public boolean next() {
		return this.next;
	}

	/**
	* indica se aponta para depois do último registro do resultset.
	* @return boolean.
	*/
	public boolean last() {
		return this.last;
	}

	/**
	* indica se aponta para o inicio do resultset.
	* @return boolean.
	*/
	public boolean first() {
		return this.first;
	}

	public HTMLInterface getHtmli() {
		return this.htmli;
	}

	/**
	 * Stores the negation of its argument, as setPrevious, setNext and setLast also do, so passing
	 * true clears the flag.
	 */
	public void setFirst (boolean _next) {
		this.first = !_next;
	}

	/* posiciona o rs antes do primeiro registro da página corrente */

	public void gotoFirstFromPage (ResultSet rs) {
		// The values -10, -1 and -9 only mark no row, before first and after last; only a positive
		// current row repositions the cursor.
		int r = -10;
		try {
			if (rs != null) {
				// A cursor past the end is moved onto the last row so that the page holding the
				// final row is found.
				if(rs.isAfterLast()) {
					rs.last();
				}
				if (rs.isBeforeFirst()) {
					r = -1;
				} else if (rs.isAfterLast()) {
					r = -9;
				} else {
					r  = rs.getRow();
				}
				if (r > 0) {
					int l = 0;
					// Example with PAGE_SIZE 10: on row 25, l is 5 and pag is 2, so absolute(20)
					// leaves next() on row 21. On row 20, l is 0, so pag drops to 1 and
					// absolute(10) leaves next() on row 11. Any row up to 10 gives pag 0 and
					// beforeFirst.
					l = rs.getRow() % PAGE_SIZE;
					int pag = 0;
					pag = rs.getRow() / PAGE_SIZE;
					if (l == 0) {
						pag--;
					}
					if (pag == 0) {
						rs.beforeFirst();
					} else {
						rs.absolute(pag * PAGE_SIZE);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void setPrevious (boolean _previous) {
		this.previous = !_previous;
	}

	public void setNext (boolean _next) {
		this.next = !_next;
	}

	 public boolean previous() {
		return this.previous;
	}

	public void setLast (boolean _last) {
		this.last = !_last;
	}

	/**
	 * Writes one markup line carrying the system, the form id and the four flags, joined by text
	 * that comes from Strings.
	 */
	private void designNavigation (boolean first, boolean p, boolean n, boolean l) throws Exception {
		out.println(Strings.get("") +
			this.sys +
			Strings.get("") +
			this.id +
			Strings.get("") +
			first +
			Strings.get("") +
			p +
			Strings.get("") +
			n +
			Strings.get("") +
			l +
			Strings.get(""));
	}

	/* @navigate Indica se o comando é para fazer o primeiro, o anterior, o próximo ou o último. */
	public void navigateResults(String nameOfField, String navigate, int searchType, HttpServletRequest request) throws Exception {
		ResultSet resOfSearcher = null;
		// searchType 1 reads the result set for a form field of the request and 2 reads it for an
		// object. Any other value leaves it null, which skips every cursor move and row.
		if (searchType == 1) {
			resOfSearcher = this.data.getFormResultSet(nameOfField, request);
		}
		if (searchType == 2) {
			resOfSearcher = this.data.getObjectResultSet(nameOfField);
		}
		// Two of the commands rewind to just before the current page's first row, so that page is
		// printed again.
		if (navigate.compareToIgnoreCase(Strings.get("")) == 0 || navigate.compareToIgnoreCase(Strings.get("")) == 0) {
			gotoFirstFromPage(resOfSearcher);
		}
		if (resOfSearcher != null && navigate.compareToIgnoreCase(Strings.get("")) == 0) {
			resOfSearcher.beforeFirst();
		}
		if (resOfSearcher != null && navigate.compareToIgnoreCase(Strings.get("")) == 0) {
			resOfSearcher.last();
			int rst = 0;
			// Start of the last page: with PAGE_SIZE 10 and 25 rows, rst is 5 and absolute(20)
			// leaves next() on row 21. With 30 rows, rst becomes 10 and gives absolute(20) again.
			rst = resOfSearcher.getRow() % PAGE_SIZE;
			if (rst == 0) {
				rst = PAGE_SIZE;
			}
			resOfSearcher.absolute(resOfSearcher.getRow() - rst);
		}
		if (resOfSearcher != null && navigate.compareToIgnoreCase(Strings.get("")) == 0) {
			if (resOfSearcher.isAfterLast()) {
				resOfSearcher.last();
			}
			// Backs up one page from the last printed row. On row 30 with PAGE_SIZE 10, rmod is 0
			// and mult is 2, so r is 10 and rows 11 to 20 follow. A short last page ending at row
			// 25 gives rmod 5 and mult 1, also r 10.
			int rmod = resOfSearcher.getRow() % PAGE_SIZE;
			int mult = 2;
			if (rmod > 0) {
				mult = 1;
			}
			int r = 0;
			r = resOfSearcher.getRow() - PAGE_SIZE * mult - rmod;
			// An r of zero or less means the previous page is the first one.
			if (r <= 0) {
				resOfSearcher.beforeFirst();
			} else {
				resOfSearcher.beforeFirst();
				resOfSearcher.absolute(r);
			}
		}
		// For multi-row pages the first flag is read from the cursor before any row is printed;
		// previous copies it.
		if (PAGE_SIZE > 1) {
			try {
				if (resOfSearcher != null) {
					first = resOfSearcher.isBeforeFirst() || resOfSearcher.isFirst();
				}
				previous = first;
			} catch (Exception e) {}
		}
		if (this.navType == NAV_TYPE_TABLE) {
			this.out.println(Strings.get(""));
		}
		this.show.showResultsTop();
		int row = 0;
		try {
			if (resOfSearcher != null) {
				// The break leaves the cursor on the last printed row rather than one past it.
				while (resOfSearcher.next()) {
					row++;
					this.show.showResult(resOfSearcher);
					if (row >= this.PAGE_SIZE) {
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		// With single-row pages the flag is read after the one row, so it is true when that row is
		// row 1.
		if (PAGE_SIZE == 1) {
			try {
				if (resOfSearcher != null) {
					first = resOfSearcher.isBeforeFirst() || resOfSearcher.isFirst();
				}
				previous = first;
			} catch (Exception e) {}
		}
		try {
			if (resOfSearcher != null) {
				  // Probes for one more row. setNext stores the negation, so next is true when no
				  // row follows, and a found row is stepped back over to keep the cursor on the
				  // last printed row.
				  this.setNext (resOfSearcher.next());
				if (!next) {
					resOfSearcher.previous();
				}
			/* VOLTA NO REGISTRO APONTADO */
			}
		} catch (Exception e) {
			this.setNext (false);
		}
		// last always equals next, just as previous equals first.
		last = next;
		this.show.showResultsDown();
		if (this.navType == NAV_TYPE_TABLE) {
			// Written only when at least one flag is false, so a lone page with nothing before or
			// after gets no navigation block.
			if (!first || !previous || !next || !last) {
				out.println(Strings.get(""));
				out.println(Strings.get(""));
				out.println("");
				designNavigation(first, previous, next, last);
				out.println("");
				out.println(Strings.get(""));
				out.println(Strings.get(""));
			}
		} else if (this.navType == NAV_TYPE_XML) {
			// Writes one element per flag, in the order first, previous, next, last.
			out.print(Strings.get(""));
			this.xmlNavigation(Strings.get(""), first);
			this.xmlNavigation(Strings.get(""), previous);
			this.xmlNavigation(Strings.get(""), next);
			this.xmlNavigation(Strings.get(""), last);
			out.print(Strings.get(""));
		} else if (this.navType == NAV_TYPE_CUST) {

		}
	}

	public HTMLNavigation(HTMLInterface htmli, HTMLNavigationShow show,
			int PAGE_SIZE, WFRData data, WFRSystem sys, Object control, ResultSet rs,
			String nameOfSearcher, PrintWriter out) throws Exception {
		this.htmli = htmli;
		this.data = data;
		this.sys = sys;
		this.show = show;
		this.out = out;
		this.PAGE_SIZE = PAGE_SIZE;
		if (nameOfSearcher.length() == 0) {
			nameOfSearcher = Strings.get("");
		}
		// A form gives its own code as id and an empty cid. Anything else is cast to WFRComponent,
		// giving its form's code as id and its own code as cid.
		if (control instanceof WFRForm) {
			this.id =       String.valueOf (((WFRForm) control).getCode());
			this.cid = "";
		} else {
			this.id =       String.valueOf (((WFRComponent)control).getForm().getCode());
			this.cid = String.valueOf (((WFRComponent)control).getCode());
		}
	}

	/**
	 * Writes one element named by tag with the system code, id and cid; v holds a fixed marker
	 * only when the flag is true.
	 */
	private void xmlNavigation (String tag, boolean action) {
		String v =  "";
		if (action) {
			v = Strings.get("");
		}
		out.print(Strings.get("") + tag + Strings.get("") + v + Strings.get("") + this.sys.getCode()
				+ Strings.get("") + this.id + Strings.get("") + this.cid + Strings.get("") + tag
				+ Strings.get("") + tag + Strings.get(""));
	}

	public void setNavigationType (int navType) {
		this.navType = navType;
	}
}
