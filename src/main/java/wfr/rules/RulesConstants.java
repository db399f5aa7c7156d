package wfr.rules;

/**
 * Marca as classes que compilam ou executam regras.
 */
public interface RulesConstants {
}
