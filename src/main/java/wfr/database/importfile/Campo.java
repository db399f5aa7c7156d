/*
 * Describes one field of a fixed-position text record by name, start and end offsets, type and
 * mask, and cuts that field's text out of a source line with extractValue.
 */
package wfr.database.importfile;

public class Campo {
	private int inicio;
	private int fim;
	private String name;
	private String mascara;
	private String tipo;
	public int getInicio() {
		return inicio;
	}
	public String getTipo() {
		return tipo;
	}

	/*
	 * Retorna um campo específico da String fonteVal, apartir de seu tamanho e posição
	 */
	public String extractValue(String fonteVal){
		// Returned as is when the source is null or empty, or the clamped range is empty.
		String result = "";

		int ini = inicio < 0 ? 0 : inicio;
		// The end is clamped to the source length: start 2, end 10 on "ABCDEFG" (length 7) gives
		// substring(2, 7), "CDEFG".
		int fimT = fonteVal != null && fim > fonteVal.length() ? fonteVal.length() : fim;
		
		if(fonteVal!=null && !fonteVal.equals("")){
			// A start at or past the clamped end, such as a field beyond a short line, yields the
			// empty string.
			if (fimT>ini){
				result = fonteVal.substring(ini, fimT);
			}
		}
		
		// Trimming strips the padding around the value.
		return result.trim();
	}
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public int getFim() {
		return fim;
	}
	public void setInicio(int inicio) {
		this.inicio = inicio;
	}
	public String getName() {
		return name;
	}
	public Campo(String nome, int inicio, int fim, String tipo){
		this.name = nome;
		this.setInicio(inicio);
		this.setFim(fim);
		this.tipo = tipo;
	}
	public String getMascara() {
		return mascara;
	}
	public void setFim(int fim) {
		this.fim = fim;
	}
}
