/*
 * Validates a 25-character serial key against a customer name and a system code, and exposes the
 * expiry date the key carries. The name must first be given to setNomeEntidade, which derives a
 * 15-character digest of it, and the system code to setCodigoSistema. setChaveSerial then decodes
 * the key with the position-dependent shift in ascToAlpha and splits it into date, system,
 * customer and check fields. It recomputes the check value, compares every field and fills the
 * expiry date. Each failed check throws WFRSystemExpired carrying the customer name.
 */
package wfr.com;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRSystemExpired;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class WFRSerial {

	private Calendar fDataValidade;

	private static Logger logger = Logger.getLogger(WFRSerial.class);

	/**
	 * Field widths: 1 random + 4 date + 3 system + 15 customer + 2 check = 25, which equals
	 * TAM_CHAVE_SERIAL.
	 */
	private final int TAM_RANDOMICO = 1;

	private String fCodigoSistema;

	private final int TAM_NUM_CHECK = 2;

	private final int TAM_ABREV_ENTIDADE = 15;

	private String fEntidadeAbreviada;

	private final int TAM_DATA_VALIDADE = 4;

	private String fNomeEntidade;

	private final int TAM_CHAVE_SERIAL = 25;

	private final int TAM_CODIGO_SISTEMA = 3;

	/**
	 * A 36-symbol alphabet; every index, shift and modulo in the encoding works on it, so changing
	 * it changes how every key is read.
	 */
	private final String ALPHA_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public WFRSerial() {
	}

	public String getNomeEntidade() {
		return fNomeEntidade;
	}

	private String setCharAt(int i, char caractere, String pStr) {
		return pStr.substring(0, i) + caractere + pStr.substring(i + 1);
	}

	private String stringOfChar(char caractere, int quant) {
		String result = "";
		for (int a = 1; a <= quant; a++) {
			result += caractere;
		}
		return result;
	}

	/**
	 * The abbreviation is recomputed at once, so the name must be set before setChaveSerial
	 * compares the customer field.
	 */
	public void setNomeEntidade(String pNome) throws Exception {
		if ((pNome == null) || (pNome.length() == 0)) {
			throw new WFRException(ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED);
		} else {
			fNomeEntidade = pNome.toUpperCase();
			fEntidadeAbreviada = codificaNomeEntidade();
		}
	}

	private String iif(boolean pCondição, String pValorTrue, String pValorFalse) {
		if (pCondição)
			return pValorTrue;
		else
			return pValorFalse;
	}

	/**
	 * With 'E' the result is prefixed with a random shift symbol and each symbol moves forward;
	 * any other type reads that symbol back, drops it and moves each symbol back by the same
	 * amounts, so decoding reverses encoding.
	 */
	private String ascToAlpha(String pStr, char pTipo) {

		int preDesloc = 0;
		int desloc = 0;
		String result = "";

		if (pTipo == 'E') {
			// ENCODE
			preDesloc = (int) (Math.random() * (ALPHA_CHARS.length() - 1));
			desloc = 1;
		} else {
			// pTipo == 'D'
			// DECODE
			preDesloc = ALPHA_CHARS.indexOf(pStr.charAt(0));
			pStr = deleteCharAt(0, pStr);
			desloc = -1;
		}

		preDesloc++;
		for (int a = 0; a < pStr.length(); a++) {
			int valor = ALPHA_CHARS.indexOf(pStr.charAt(a));
			// Odd 1-based positions shift by position plus base, even ones by position minus base.
			// Example: with base 3, 'A' (index 0) at position 1 moves by 4 to 'E', and decoding
			// 'E' moves back by 4 to 'A'.
			valor = valor + (desloc * (iif(odd(a + 1), a + 1 + preDesloc, a + 1 - preDesloc)));
			// Brings the value into 0..35; for example, -4 becomes 36 + (-4) = 32.
			do {
				if (valor > ALPHA_CHARS.length() - 1) {
					valor = valor % ALPHA_CHARS.length();
				}
				if (valor < 0) {
					valor = ALPHA_CHARS.length() + valor % ALPHA_CHARS.length();
				}
			} while ((valor > ALPHA_CHARS.length() - 1) || (valor < 0));
			valor = valor + 1;
			result = result + ALPHA_CHARS.charAt(valor - 1);
		}

		if (pTipo == 'E') {
			// Stores the symbol at base-1, so the decoder's indexOf plus its increment yields the
			// same base.
			result = ALPHA_CHARS.charAt(preDesloc - 1) + result;
		}

		return result;

	}

	/**
	 * Replaces each character found in the first table with the character at the same position in
	 * the second; other characters pass through unchanged.
	 */
	private String translateAcentos(String pStr) {

		String acentos = a.a("");
		String semAcentos = a.a("");

		int i;
		String strAux = "";
		for (i = 0; i < pStr.length(); i++) {
			int pos;
			if ((pos = acentos.indexOf(pStr.charAt(i))) != -1) {
				strAux += semAcentos.charAt(pos);
			} else {
				strAux += pStr.charAt(i);
			}
		}
		return strAux;
	}

	/**
	 * Weights run 2..9 starting from the rightmost digit and then repeat; a sum modulo 11 of 0 or
	 * 1 gives "0", otherwise 11 minus it. Example: "123" gives 3*2 + 2*3 + 1*4 = 16, 16 % 11 = 5,
	 * result "6".
	 */
	private String calcdig(String pStr) {

		int S = 0;
		int i;
		for (i = pStr.length() - 1; i >= 0; i--) {
			int Pi = (pStr.length() - (i + 1)) % 8 + 2;
			S += Pi * Integer.parseInt(pStr.charAt(i) + "");
		}
		S = S % 11;
		return iif(S <= 1, "0", String.valueOf(11 - S));
	}

	private boolean charsInSet(String pString, String pSet) {
		boolean result = true;
		int a;
		for (a = 0; a < pString.length(); a++) {
			if (pSet.indexOf(pString.charAt(a)) == -1) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces characters of the first table with spaces and drops any other character that is
	 * neither a space nor in ALPHA_CHARS. It then splits the name into words and removes ignored
	 * words; the empty entry matches any empty token.
	 */
	protected String abreviaNomeEntidade() {
		final String CHARS_IN_USE = a.a("");
		final String IGNORE_WORDS[] = { "", a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("") };
		String result = "";
		int i, ix;
		String nomeEmpresa = fNomeEntidade.toUpperCase();
		nomeEmpresa = translateAcentos(nomeEmpresa);
		for (i = nomeEmpresa.length() - 1; i >= 0; i--) {
			if (CHARS_IN_USE.indexOf(nomeEmpresa.charAt(i)) != -1) {
				nomeEmpresa = setCharAt(i, ' ', nomeEmpresa);
			} else {
				if (nomeEmpresa.charAt(i) != ' ' && ALPHA_CHARS.indexOf(nomeEmpresa.charAt(i)) == -1) {
					nomeEmpresa = deleteCharAt(i, nomeEmpresa);
				}
			}

		}

		try {

			List<String> palavras = Functions.stringToList(nomeEmpresa, a.a(""));

			for (ix = palavras.size() - 1; ix >= 0; ix--) {
				if ((indexOfString(palavras.get(ix), IGNORE_WORDS, false) != -1)) {
					palavras.remove(ix);
				}
			}

			for (ix = 0; ix < palavras.size(); ix++) {
				// Shares the remaining width among the remaining words: three words get 15/3 = 5,
				// (15-5)/2 = 5 and (15-10)/1 = 5. A word shorter than its share makes substring
				// throw; the catch logs it, and the partial result is padded.
				int tam = (TAM_ABREV_ENTIDADE - result.length()) / (palavras.size() - ix);
				result += palavras.get(ix).substring(0, tam);
			}

		} catch (Exception e) {
			logger.error("", this.getCodigoSistema(), e);
		}

		// Pads with '0' or cuts the result to exactly 15 characters.
		result = padr(result, TAM_ABREV_ENTIDADE, '0');
		return result;
	}

	public void setCodigoSistema(String pCodigoSistema) {
		this.fCodigoSistema = pCodigoSistema;
	}

	private String deleteCharAt(int i, String pStr) {
		return pStr.substring(0, i) + pStr.substring(i + 1);
	}

	public String getCodigoSistema() {
		return fCodigoSistema;
	}

	/**
	 * Masks each signed byte to 0..255; for example, -1 becomes 255.
	 */
	private int[] convertBytes(byte pBytes[]) {
		int result[] = new int[pBytes.length];
		int ix;
		for (ix = 0; ix < pBytes.length; ix++) {
			result[ix] = 0x000000FF & pBytes[ix];
		}
		return result;
	}

	/**
	 * Left-pads with zeros to pTam digits, and longer numbers stay as they are: formatNum(65, 3)
	 * gives "065".
	 */
	private String formatNum(int pNum, int pTam) {
		String num = String.valueOf(pNum);
		int numTam = num.length();
		for (int a = 1; a <= (pTam - numTam); a++) {
			num = "0" + num;
		}
		return num;
	}

	/**
	 * Example: padr("AB", 5, '0') gives "AB000"; longer inputs are cut to pTam.
	 */
	private String padr(String pStr, int pTam, char pChar) {
		String result = pStr + stringOfChar(pChar, pTam);
		return result.substring(0, pTam);
	}

	public void setChaveSerial(String pChaveSerial) throws Exception {

		// Checks run in order: missing key, wrong length, symbols outside the alphabet, then the
		// decoded fields; the first failure throws.
		makeErrorIf(((pChaveSerial == null) || (pChaveSerial.length() == 0)), ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND);

		makeErrorIf(pChaveSerial.length() != TAM_CHAVE_SERIAL, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);

		makeErrorIf(!charsInSet(pChaveSerial, ALPHA_CHARS), ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED);

		int i = 0;

		// o caractere randomico ja eh removido na decodificacao
		String chaveDecodificada = ascToAlpha(pChaveSerial, 'D');

		String dataVal = chaveDecodificada.substring(i, i + TAM_DATA_VALIDADE);
		i += TAM_DATA_VALIDADE;

		String codigoSistema = chaveDecodificada.substring(i, i + TAM_CODIGO_SISTEMA);
		i += TAM_CODIGO_SISTEMA;

		String entidadeAbreviada = chaveDecodificada.substring(i, i + TAM_ABREV_ENTIDADE);
		i += TAM_ABREV_ENTIDADE;

		String numCheckStr = chaveDecodificada.substring(i, i + TAM_NUM_CHECK);

		// The check value covers everything before the last two characters, that is date, system
		// and customer.
		String strAux = chaveDecodificada.substring(0, chaveDecodificada.length() - TAM_NUM_CHECK);

		String numCheckCalc = calcNumChk(strAux);
		makeErrorIf(!numCheckCalc.equals(numCheckStr), ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);
		// The stored system code is right-padded with '0' or cut to 3 characters before comparing,
		// so it must be set before this call.
		makeErrorIf(!codigoSistema.equals(padr(fCodigoSistema, TAM_CODIGO_SISTEMA, '0')), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_SYSTEM);
		makeErrorIf(!entidadeAbreviada.equals(fEntidadeAbreviada), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_CUSTOMER);

		fDataValidade = Calendar.getInstance();
		// Day zero is 30 December 1899 (Calendar months start at 0); the four date characters are
		// read as a hexadecimal day count and added to it.
		fDataValidade.set(1899, 11, 30, 0, 0, 0);
		fDataValidade.add(Calendar.DATE, Integer.parseInt(dataVal, 16));

	}

	/**
	 * Keeps the first 15 characters of the digest text, which setChaveSerial compares with the
	 * decoded customer field.
	 */
	private String codificaNomeEntidade() {
		String result = MD5AsString(fNomeEntidade).substring(0, TAM_ABREV_ENTIDADE);
		return result;
	}

	/**
	 * Writes each character's code as three digits and feeds the units digits to one string and
	 * the tens digits to another; calcdig of each is joined. Example: 'A' is 65, giving "065",
	 * which adds 5 to the first string and 6 to the second.
	 */
	private String calcNumChk(String pStr) {

		String StrDigitosVetor1 = "";
		String StrDigitosVetor2 = "";

		for (int i = 0; i < pStr.length(); i++) {
			String Str = formatNum(pStr.charAt(i), 3);
			StrDigitosVetor1 += Str.charAt(2);
			StrDigitosVetor2 += Str.charAt(1);
		}

		String Ch1 = calcdig(StrDigitosVetor1);
		String Ch2 = calcdig(StrDigitosVetor2);
		String result = Ch1 + Ch2;
		return result;
	}

	public Calendar getDataValidade() {
		return fDataValidade;
	}

	/**
	 * Turns each digest byte into ALPHA_CHARS[byte % 36]; on any exception the result is empty.
	 */
	private String MD5AsString(String pString) {

		String result = "";

		try {
			MessageDigest md = MessageDigest.getInstance(a.a(""));
			md.update(pString.getBytes(Settings.CHARSET));
			byte bytesDigest[] = md.digest();
			int vetor[] = convertBytes(bytesDigest);
			for (int k = 0; k < vetor.length; k++) {
				result = result + ALPHA_CHARS.charAt(vetor[k] % ALPHA_CHARS.length());
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	private int iif(boolean pCondição, int pValorTrue, int pValorFalse) {
		if (pCondição)
			return pValorTrue;
		else
			return pValorFalse;
	}

	/**
	 * Returns the index of the first match, or -1 when there is none.
	 */
	private int indexOfString(String s, String vetor[], boolean pCaseSensitive) {
		int result = -1;
		int a;
		for (a = 0; a < vetor.length; a++) {
			if (((pCaseSensitive) && (s.compareTo(vetor[a]) == 0)) || ((!pCaseSensitive) && (s.equalsIgnoreCase(vetor[a])))) {
				result = a;
				break;
			}
		}
		return result;
	}

	/**
	 * Every failed check uses this exception type and attaches the customer name.
	 */
	private void makeErrorIf(boolean pCondição, ExceptionMessage pErrorID) throws Exception {
		if (pCondição) {
			throw new WFRSystemExpired(pErrorID, fNomeEntidade);
		}
	}

	private boolean odd(int pInt) {
		return ((pInt % 2) != 0);
	}

}
