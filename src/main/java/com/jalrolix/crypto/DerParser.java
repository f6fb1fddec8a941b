/*
 * Keeps the byte array it is given, not a copy, for subclasses and this package to read.
 */
package com.jalrolix.crypto;

/**
 * Reads the DER entities held in the content of a constructed DerValue.
 */
class DerParser {
	protected final byte[] data;

	public DerParser(byte[] data) {
		this.data = data;
	}
}
