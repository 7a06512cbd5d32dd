/*
 * Stand-in for the native PDF codec's document (a native library no registry serves). It hands
 * on to PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
	private final PDDocument document;

	PdfDocument(PDDocument document) {
		this.document = document;
	}

	/** The number of pages. */
	public int a() {
		return document.getNumberOfPages();
	}

	/** The page at a zero-based index. */
	public PdfPage a(int index) {
		if (index < 0 || index >= a()) {
			throw new IndexOutOfBoundsException("page " + index + " of " + a());
		}
		return new PdfPage(document, index);
	}
}
