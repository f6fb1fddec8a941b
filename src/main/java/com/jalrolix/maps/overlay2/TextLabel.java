/*
 * Describes an info label anchored at a geographic point. It holds a title string, a list of body
 * lines, optional extra lines, an optional bitmap and a pixel offset, plus sizes, colours and
 * typefaces. Style statics are read once when each label is built, so changing them affects only
 * later labels, and sizes are converted to pixels through MapConfig.toPixels at that moment.
 * MarkerOverlay builds one from a marker's title and snippet.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapConfig;

import java.util.ArrayList;

public class TextLabel {
	public static int titleColor = Color.BLACK;
	public static int snippetColor = Color.BLACK;
	public static int bodyColor = Color.BLACK;
	public static int borderColor = Color.GRAY;	
	public static int titleSize = 13;
	public static int snippetSize = 11;
	public static int bodySize = 14;
	public static int alphaValue = 230;
	/**
	 * This minimum is in unscaled units; setWidth multiplies it by the screen density.
	 */
	public static int minWidth = 75;
	private GeoPoint anchor;
	private Point offset;	
	// Hien thi
	private ArrayList<TextLine> lines;
	private ArrayList<TextLine> extraLines;
	private String text;
	/**
	 * The sizes in the statics are converted to pixels here, so these instance fields hold pixel
	 * values.
	 */
	private int textSize = MapConfig.toPixels(titleSize);
	private int textColor = bodyColor;
	private Typeface titleTypeface = Typeface.DEFAULT_BOLD;
	private int snippetTextSize = MapConfig.toPixels(snippetSize);
	private int strokeColor = titleColor;
	private Typeface bodyTypeface = Typeface.DEFAULT;
	private int shadowColor = snippetColor;
	private Typeface defaultTypeface = Typeface.DEFAULT;
	private int bodyTextSize = MapConfig.toPixels(bodySize);
	private int highlightColor = Color.BLUE;
	private Typeface boldTypeface = Typeface.DEFAULT_BOLD;
	private int width = MapConfig.toPixels(alphaValue);
	private Bitmap bitmap;

	/**
	 * With this constructor, lines start null and are created lazily by the add methods; getLines
	 * returns null until one of them runs.
	 */
	public TextLabel(String text, GeoPoint anchor) {
		super();
		this.text = text;
		this.anchor = anchor;
	}

    public TextLabel(String text, GeoPoint anchor, ArrayList<TextLine> lines) {
        super();
        this.text = text;
        this.anchor = anchor;
        this.lines = lines;
    }
    
    public TextLabel(String text, GeoPoint anchor, ArrayList<TextLine> lines, Bitmap bitmap) {
        super();
        this.text = text;
        this.anchor = anchor;
        this.lines = lines;
        this.bitmap = bitmap;
    }

    public TextLabel setAnchor(GeoPoint anchor) {
		this.anchor = anchor;
		return this;
	}

	public GeoPoint getAnchor() {
		return anchor;
	}

	public TextLabel setText(String text) {
		this.text = text;
		return this;
	}

	public String getText() {
		return text;
	}

	/**
	 * Splits the snippet at newlines into one TextLine per part, each with a null snippet, so
	 * "a\nb" adds two lines. Java's split drops trailing empty parts, so "a\n" adds only one. A
	 * null or empty snippet adds nothing, but the list is still created.
	 */
	public TextLabel addLines(String snippet) {
	    if(lines == null) {
            lines = new ArrayList<TextLine>();
        }
		if(snippet != null && snippet.length() > 0) {
		    String[] arr = snippet.split("\n");
		    if(arr != null && arr.length > 0) {
		        for(String s : arr) {
		            TextLine tl = new TextLine(s, null);
		            lines.add(tl);
		        }
		    }
		}
		return this;
	}

    /**
     * Appends without null checks, so a null title or snippet is stored as given.
     */
    public TextLabel addLine(String title, String snippet) {
        if(lines == null) {
            lines = new ArrayList<TextLine>();
        }
        TextLine tl = new TextLine(title, snippet);
        lines.add(tl);
        return this;
    }
    
    public TextLabel addLine(TextLine tl) {
        if(lines == null) {
            lines = new ArrayList<TextLine>();
        }
        lines.add(tl);
        return this;
    }
    
    /**
     * Stores the list by reference, so later add calls append to the caller's list.
     */
    public TextLabel setLines(ArrayList<TextLine> lines) {
        this.lines = lines;
        return this;
    }
    
    public ArrayList<TextLine> getLines() {
        return this.lines;
    }
    
	public TextLabel setBitmap(Bitmap icon) {
		this.bitmap = icon;
		return this;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public TextLabel setOffset(Point offset) {
		this.offset = offset;
		return this;
	}

	public Point getOffset() {
		return this.offset;
	}

	public int getTextSize() {
		return textSize;
	}

	public TextLabel setTextSize(int textSize) {
		this.textSize = textSize;
		return this;
	}

	public int getSnippetTextSize() {
		return snippetTextSize;
	}

	public TextLabel setSnippetTextSize(int snippetTextSize) {
		this.snippetTextSize = snippetTextSize;
		return this;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public TextLabel setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public TextLabel setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public int getTextColor() {
		return textColor;
	}

	public TextLabel setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public int getWidth() {
		return width;
	}

	public TextLabel setWidth(int width) {
	    // Clamps to a density-scaled minimum. With minWidth 75 and density 2, minW is 150, so
	    // setWidth(100) stores 150 and setWidth(200) stores 200. The cast truncates, so density
	    // 1.5 gives 112.
	    int minW = (int) (minWidth * MapConfig.getDensity()); // nho nhat
        this.width = width < minW ? minW : width;
		return this;
	}

	public ArrayList<TextLine> getExtraLines() {
		return extraLines;
	}

	/**
	 * Extra lines are kept apart from the main lines and, like them, the list is created on the
	 * first add.
	 */
	public TextLabel addExtraLine(String title, String snippet) {
		if(extraLines == null) {
		    extraLines = new ArrayList<TextLine>();
		}
		TextLine tl = new TextLine(title, snippet);
		extraLines.add(tl);
		return this;
	}
	
    public TextLabel addExtraLine(TextLine tl) {
        if(extraLines == null) {
            extraLines = new ArrayList<TextLine>();
        }
        extraLines.add(tl);
        return this;
    }
    
	/**
	 * Unlike most setters, this one and the typeface and body-size setters return void, so they
	 * cannot be chained.
	 */
	public void setExtraLines(ArrayList<TextLine> extraLines) {
		this.extraLines = extraLines;
	}

	public Typeface getTitleTypeface() {
		return titleTypeface;
	}

	public void setTitleTypeface(Typeface themeTypeface) {
		this.titleTypeface = themeTypeface;
	}

	public Typeface getBodyTypeface() {
		return bodyTypeface;
	}

	public void setBodyTypeface(Typeface bodyTypeface) {
		this.bodyTypeface = bodyTypeface;
	}

	public Typeface getDefaultTypeface() {
		return defaultTypeface;
	}

	public void setDefaultTypeface(Typeface defaultTypeface) {
		this.defaultTypeface = defaultTypeface;
	}

	public int getBodyTextSize() {
		return bodyTextSize;
	}

	public void setBodyTextSize(int bodyTextSize) {
		this.bodyTextSize = bodyTextSize;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public Typeface getBoldTypeface() {
		return boldTypeface;
	}

	public void setBoldTypeface(Typeface boldTypeface) {
		this.boldTypeface = boldTypeface;
	}
}
