/*
 * Holds two independent pieces of state: a plain text string set through the constructor or
 * setText, and a growing buffer filled only by append and emptied by clear, which leaves the text
 * untouched.
 */
package com.jalrolix.utils;

/**
 * Class represents the text buffer which can be modified
 */
public class TextBuffer {

	private String				text	= "";

	private StringBuffer	buffer;

	public TextBuffer() {
		buffer = new StringBuffer();
	}

	public TextBuffer(String source) {
		text = source;
		buffer = new StringBuffer();
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return buffer.toString();
	}

	public void clear() {
		buffer.setLength(0);
	}

	public void append(String word) {
		buffer.append(word);
	}

}
