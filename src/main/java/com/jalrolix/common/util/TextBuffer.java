/*
 * Keeps a fixed text value beside a separate growing buffer. setText() and getText() never touch
 * the buffer, and append(), getContent() and clear() never touch the text.
 */
package com.jalrolix.common.util;

public class TextBuffer {

    private String text;
    private StringBuffer buffer;
    
    public TextBuffer() {
        text = "";
        buffer = new StringBuffer();
    }
    
    public TextBuffer(String newText) {
        text = newText;
        buffer = new StringBuffer();
    }
    
    public void setText(String newText) {
        text = newText;
    }
    
    public String getText() {
        return text;
    }
    
    public String getContent() {
        return buffer.toString();
    }
    
    public void clear() {
        // Empties the content while leaving the text as it is.
        buffer.setLength(0);
    }
    
    public void append(String newText) {
        buffer.append(newText);
    }
}
