/*
 * Stand-in for the native PDF codec's context that PDFActivity opens documents with (a native
 * library no registry serves). It hands on to PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class b {

	/** Opens the PDF file at path. */
	public PdfDocument a(String path) throws IOException {
		return new PdfDocument(PDDocument.load(new File(path)));
	}
}
