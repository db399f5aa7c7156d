package wfr.com;

/**
 * Unidade de tempo em que um job agendado se repete; o FlowJobController compara cada uma
 * com a parte correspondente da hora atual.
 */
public enum FlowJobPrecision {
	MINUTE,
	HOUR,
	DAY,
	MONTH,
	WEEKDAY
}
