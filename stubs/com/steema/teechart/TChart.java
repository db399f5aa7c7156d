/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.steema.teechart.legend.LegendResolver;

public class TChart {

	private final Chart chart = new Chart(this);
	private LegendResolver legendResolver;
	private int width = 400;
	private int height = 300;

	public Chart getChart() {
		return chart;
	}

	public void setLegendResolver(LegendResolver legendResolver) {
		this.legendResolver = legendResolver;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/* Nothing is drawn: the image is the chart's blank, white area. */
	public void exportPNG(OutputStream out) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ImageIO.write(image, "png", out);
	}
}
