package wfr.rules;

import java.io.Serializable;

/**
 * Categoria de uma função de fluxo.
 */
public class FlowMethodCategory implements Serializable {

	private static final long serialVersionUID = 1L;
}
