package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface HTMLNavigationShow {
	public void showResult (ResultSet rs)  throws Exception;
	public ResultSet getNavigationResultSet () throws Exception;

	public void setHttpServletRequest(HttpServletRequest request);

	public void navigateResults(String go, boolean next, boolean last) throws Exception;

	/**
	* Imprime o cabeçalho da tabela.
	*/   
	public void showResultsTop() throws Exception;	

   /**
   * Permite pesquisar em registros da tabela.
   * 
   * @param names, nomes dos controles.
   * 
   * @param condition, condições de pesquisa para os campos.
   * 
   * @param content, conteúdo dos campos.
   * 
   * @param deferenceCase, considera maiúsculas e minúsculas?
   * 
   * @param wholeWords, considera totalmente o conteúdo do campo?
   */   
	public boolean searchResults(List<String> names, List<String> condition, List<String> content, boolean deferenceCase, boolean wholeWords) throws Exception;

   /**
	* Imprime a rodapé da tabela.
	*/	
	public void showResultsDown() throws Exception;
}
