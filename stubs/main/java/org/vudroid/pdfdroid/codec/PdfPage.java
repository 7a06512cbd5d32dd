/*
 * Stand-in for the native PDF codec's page (a native library no registry serves). It renders
 * with PDFBox and copies the pixels into an Android Bitmap.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfPage {
	private final PDDocument document;
	private final int index;

	PdfPage(PDDocument document, int index) {
		this.document = document;
		this.index = index;
	}

	/**
	 * Renders the part of the page that rect gives (fractions of its width and height, 0..1)
	 * into a width x height bitmap.
	 */
	public Bitmap a(int width, int height, RectF rect) {
		float pageWidth = document.getPage(index).getMediaBox().getWidth();
		float pageHeight = document.getPage(index).getMediaBox().getHeight();
		float scale = Math.min(width / (pageWidth * rect.width()), height / (pageHeight * rect.height()));
		BufferedImage image;
		try {
			image = new PDFRenderer(document).renderImage(index, scale);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int left = (int) (rect.left * image.getWidth());
		int top = (int) (rect.top * image.getHeight());
		int w = Math.max(1, Math.min((int) (rect.width() * image.getWidth()), image.getWidth() - left));
		int h = Math.max(1, Math.min((int) (rect.height() * image.getHeight()), image.getHeight() - top));
		int[] pixels = image.getRGB(left, top, w, h, null, 0, w);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
