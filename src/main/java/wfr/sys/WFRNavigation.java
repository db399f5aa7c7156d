package wfr.sys;

import java.sql.ResultSet;

import wfr.util.Logger;

/**
 * Classe que controla a navegação pelos QueryObjects
 */

public class WFRNavigation {

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(WFRNavigation.class);

	private boolean next, last, prev, first;

	/**
	 * Indica se é possível ir para a primeira linha
	 */
	public boolean hasFirst() {
		return first;
	}

	/**
	 * Define se há página anterior
	 */
	public void setPrev(boolean prev) {
		this.prev = prev;
	}

	/**
	 * Indica se há página anterior
	 */
	public boolean hasPrev() {
		return prev;
	}

	/**
	 * Indica se há próxima página
	 */
	public boolean hasNext() {
		return next;
	}

	public WFRNavigation() {

	}

	public WFRNavigation(ResultSet rs, WFRData data) throws Exception {

		// Caso a consulta tenha retornado algum
		// registro faz navegação
		if (data.hasData(rs) && !data.isInInsert(rs)) {

			setFirst(!rs.isBeforeFirst() && !rs.isFirst());
			setNext(!rs.isLast() && !rs.isAfterLast());

			if (hasNext()) {

				try {

					boolean hasNext = rs.next();
					if (hasNext)
						rs.previous();

					if (hasNext() && !hasNext) {

						rs.previous();
						setNext(false);

					}

				} catch (Exception ex) {

					setNext(false);
					logger.error("SYSTEM", data.getSystem().getCode(), ex);

				}

			}

			setPrev(hasFirst());
			setLast(hasNext());

		}

	}

	/**
	 * Indica se é possível ir para a última página
	 */
	public boolean hasLast() {
		return last;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

}
