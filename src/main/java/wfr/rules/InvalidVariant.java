package wfr.rules;

import unnamed.a;

/*
 * Tipo de valor para indicar uma condição que resulte em um erro.
 */

public class InvalidVariant extends Variant { 
	
	private static final InvalidVariant instance = new InvalidVariant();
	private InvalidVariant() {
		//Fechar construtor para evitar criar instancias diferentes
	}	
	@Override
	public String toString() {		
		return a.a("")+InvalidVariant.class.getSimpleName();
	}
	
	public static InvalidVariant getInstance() {
		return instance;
	}
}
