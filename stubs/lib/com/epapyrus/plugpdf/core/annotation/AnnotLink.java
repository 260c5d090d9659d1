/*
 * Stand-in for the PlugPDF reader library (not served by any registry): a link annotation whose
 * destination reads "GoTo:page" or "URI:address".
 */
package com.epapyrus.plugpdf.core.annotation;

public class AnnotLink extends BaseAnnot {

	private final String destination;

	public AnnotLink(int pageIdx, String destination) {
		super("LINK", pageIdx);
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}
}
