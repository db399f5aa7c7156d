package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

import unnamed.a;

/**
 * Complementa o PrintWriter para processar corretamente os scripts.
 */

public class WFRPrintWriter extends PrintWriter {

	/**
	 * Modifica o script
	 */
	private boolean modifyScripts = true;

	/**
	 * Saída encapsulada
	 */
	protected StringBuffer saida = new StringBuffer();

	public WFRPrintWriter(Writer out, boolean modify) {

		super(out, false);
		this.modifyScripts = modify;

	}

	/**
	 * Sobrecarga do método <code>Writer.write</code>; acumula o texto na saída
	 * 
	 * @param text
	 *            Texto a ser escrito
	 */
	@Override
	public void write(String text) {

		if (modifyScripts) {

			if (!text.trim().startsWith(a.a(""))
					&& !text.trim().startsWith(a.a(""))
					&& !text.trim().startsWith(a.a(""))) {

				text = text.replaceAll(a.a(""), a.a(""));
				text = text
						.replaceAll(a.a(""), a.a(""));
				text = text
						.replaceAll(a.a(""), a.a(""));

			}

		}

		// Escreve dados
		saida.append(text);

	}

	/**
	 * Retorna a saída
	 */
	public String getSaida() {

		String returno = saida.toString().trim();
		return returno;

	}

	/**
	 * Define a saída
	 */
	public void setSaida(String output) {

		saida = new StringBuffer();
		saida.append(output);

	}

	public WFRPrintWriter(Writer out) {

		super(out, false);

	}

	/**
	 * Nova linha, somente quando os scripts não são modificados
	 */
	@Override
	public void println() {

		if (!modifyScripts)
			saida.append("\n");

	}

}
