/*
 * Represents one decoded DER element as its identifier byte, its declared length and its content
 * bytes, and interprets the content on request. The content can be read as nested elements, as a
 * signed integer or as a string whose charset follows the tag number. Each accessor checks the tag
 * first and throws IOException on a mismatch.
 */
package com.jalrolix.crypto;

import java.io.IOException;
import java.math.BigInteger;

class DerValue
{
	protected final int tag;
	protected final int tagNumber;
	protected final int length;
	protected final byte[] content;
	
	public DerValue(int tag, int length, byte[] content) {
		this.tag = tag;
		// The low five bits give the tag number and bit 0x20 gives the constructed flag. Tag 0x30
		// yields number 0x10 and is constructed, while tag 0x02 yields 2 and is primitive.
		this.tagNumber = tag & 0x1F;
		this.length = length;
		this.content = content;
	}
	
	public int getTagNumber() {
		return tagNumber;
	}
	
	public int getLength() {
		return length;
	}
	
	public byte[] getContent() {
		return content;
	}
	
	public boolean isConstructed() {
		return (tag & 0x20) == 0x20;
	}
	
	public DerParser getInnerStream() throws IOException {
		if (!isConstructed())
			throw new IOException("Invalid DER: can't parse primitive entity");
		return new DerParser(content);
	}

	public BigInteger getInteger() throws IOException {
		if (tagNumber != 2)
			throw new IOException("Invalid DER: object is not integer");
		// BigInteger reads the content as big-endian two's complement, so {0x00, 0xFF} is 255
		// while {0xFF} is -1.
		return new BigInteger(content);
	}
	
	public String getString() throws IOException {
		String encoding;
		
		switch (tagNumber) {
		// Not all are Latin-1 but it's the closest thing
		case 0x13: // PrintableString
		case 0x16: // IA5String (ASCII)
		case 0x1A: // VisualString (ISO 646 => ASCII)
		case 0x14: // T61String (T.61 => ISO-8859-1)
		case 0x19: // GraphicString (ISO-8859-1 I think)
		case 0x1B: // GeneralString (too many possibilities => ISO-8859-1)
		case 0x15: // VideotexString (=> ISO-8859-1)
			encoding = "ISO-8859-1";
			break;
		
		case 0x0C: // UTF8String
			encoding = "UTF-8";
			break;
		
		case 0x1C: // UniversalString
			throw new IOException("Invalid DER: can't handle UCS-4 string");
		
		case 0x1E: // BMPString
			encoding = "UTF-16BE";
			break;
		
		default:
			throw new IOException("Invalid DER: object is not a string");
		}
		
		return new String(content, encoding);
	}


}
