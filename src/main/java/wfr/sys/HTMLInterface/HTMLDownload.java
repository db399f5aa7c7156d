package wfr.sys.HTMLInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import wfr.util.Settings;

/**
 * Pedido de download de um arquivo gerado no servidor: o caminho do arquivo, codificado para a URL.
 */
public class HTMLDownload {

	private HTMLDownload() {
	}

	public static String createRequest(String filePath) throws UnsupportedEncodingException {
		return URLEncoder.encode(filePath, Settings.CHARSET);
	}
}
