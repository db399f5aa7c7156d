package wfr.sys.HTMLInterface;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.steema.teechart.TChart;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Gráfico (tipo A). A série é a do próprio componente: o tipo (TIPO_GRAFICO), a consulta e os
 * campos que HTMLSerie lê; o gráfico a desenha no renderizador e a exporta como imagem PNG.
 */
public class HTMLChart extends HTMLElement {

	private static final long serialVersionUID = 1L;
	private List<HTMLSerie> series;

	public HTMLChart(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, component, rs, out);
		series = new ArrayList<HTMLSerie>();
		HTMLSerie serie = new HTMLSerie(htmli, data, sys, component, rs, out);
		serie.setHtmlChart(this);
		series.add(serie);
	}

	public List<HTMLSerie> getSeries() {
		return series;
	}

	/** Desenha as séries no tamanho do componente e escreve a imagem PNG em out. */
	public void exportPNG(OutputStream out) throws Exception {
		TChart chart = new TChart();
		chart.setSize(getWidth(), getHeight());
		for (HTMLSerie serie : series) {
			serie.setHttpServletRequest(request);
			serie.designSerie(chart);
		}
		chart.exportPNG(out);
	}
}
