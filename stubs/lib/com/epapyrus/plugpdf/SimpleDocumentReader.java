/*
 * Stand-in for the PlugPDF reader library (not served by any registry). A plain viewer in place of
 * the renderer: it becomes the activity's content, opens a document that is a PDF and tells the
 * listener, and moves between pages. It keeps the annotation listener and hands it a tap on an
 * annotation, as the renderer does when the finger lifts on a link. It draws no page, reads no
 * annotations from the document, and takes the other listeners and display settings without acting
 * on them.
 */
package com.epapyrus.plugpdf;

import android.app.Activity;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.BaseDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SimpleDocumentReader {

	private final SimpleDocumentReaderListener listener;
	private final ReaderView readerView;
	private AnnotEventListener annotEventListener;

	SimpleDocumentReader(Activity activity, SimpleDocumentReaderListener listener) {
		this.listener = listener;
		this.readerView = new ReaderView(activity);
		activity.setContentView(readerView);
	}

	/**
	 * Opens the document from its bytes; bytes that do not start as a PDF do not open.
	 */
	public void openData(byte[] data, int length, String password) {
		if (length >= 5 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
			readerView.goToPage(0);
			listener.onLoadFinish(DocumentState.OPEN.SUCCESS);
		}
	}

	public void openFile(String path, String password) {
		try (InputStream is = new FileInputStream(new File(path))) {
			byte[] data = is.readAllBytes();
			openData(data, data.length, password);
		} catch (IOException e) {
		}
	}

	public ReaderView getReaderView() {
		return readerView;
	}

	public void goToPage(int pageIdx) {
		readerView.goToPage(pageIdx);
	}

	public void setAnnotEventLisener(AnnotEventListener listener) {
		this.annotEventListener = listener;
	}

	/**
	 * A finger lifting on the given annotation: the registered listener's answer, or false when none is set.
	 */
	public boolean tapUpAnnot(BaseAnnot annot) {
		return annotEventListener != null && annotEventListener.onTapUp(annot);
	}

	public void setPageViewListener(PageViewListener listener) {
	}

	public void setTitle(String title) {
		readerView.setContentDescription(title);
	}

	public void setPageDisplayMode(BaseDisplay.PageDisplayMode mode) {
	}

	public void enableAnnotationMenu(boolean enable) {
	}

	public void refreshLayout() {
		readerView.requestLayout();
	}
}
