/*
 * Immutable pair set once in the constructor. Either part may be null, and LabelItem picks the
 * typeface and link target by whether the snippet is null.
 */
package com.jalrolix.maps.overlay2;

/**
 * One line of a TextLabel: a title and an optional snippet. A line whose snippet is set is shown
 * as "title: snippet"; an extra line of a label is shown as a link and its snippet (else its title)
 * is the link that LabelItem.getLinkMap reports.
 */
public class TextLine {
	private String title;
	private String snippet;

	public TextLine(String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
