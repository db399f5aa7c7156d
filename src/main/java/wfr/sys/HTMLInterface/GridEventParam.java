package wfr.sys.HTMLInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Dados que a grade passa aos seus eventos (propriedade PARAMETROS_DOS_EVENTOS): a lista das
 * chaves primárias e a dos valores da consulta da linha.
 */
public enum GridEventParam {
	PRIMARY_KEY_LIST,
	QUERY_VALUES_LIST;

	/** Os parâmetros nomeados na propriedade, separados por linha, vírgula ou ponto e vírgula. */
	public static List<GridEventParam> asList(String property) {
		List<GridEventParam> list = new ArrayList<GridEventParam>();
		if (property != null) {
			StringTokenizer tokens = new StringTokenizer(property, "\n\r,;");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				for (GridEventParam param : values()) {
					if (param.name().equalsIgnoreCase(token) && !list.contains(param)) {
						list.add(param);
					}
				}
			}
		}
		return list;
	}

	/** Vetor JavaScript com os nomes dos parâmetros. */
	public static String asStringArray(List<GridEventParam> params) {
		StringBuilder sb = new StringBuilder("[");
		if (params != null) {
			for (GridEventParam param : params) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append('"').append(param.name()).append('"');
			}
		}
		return sb.append(']').toString();
	}
}
