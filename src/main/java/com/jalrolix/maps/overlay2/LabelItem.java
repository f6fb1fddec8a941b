/*
 * Renders a TextLabel as a callout on the map canvas and remembers where it drew it. draw projects
 * the anchor to pixels and lays out every row with addRows to learn the box height. It then paints
 * the box with its pointer, the bitmap and the rows. The box and link rectangles it records serve
 * hitTest and getLinkMap until the next draw or reset. Both Paint objects are static and
 * reconfigured on each use, so all instances share them.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a TextLabel as a box above its anchor (shifted by the label offset), with a pointer down
 * to the anchor: the optional bitmap on the left, the label text as title, then its lines and its
 * extra lines, which are links. Long text is wrapped to the label width.
 */
public class LabelItem extends Overlay {
	private TextLabel label;
	/** Box of the last draw, in screen pixels. */
	private Rect screenRect = null;
	/** Link rectangles of the last draw, relative to the box's top-left corner. */
	private Map<Rect, String> linkMap = null;

	private static Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelItem(TextLabel label) {
		this.label = label;
		if (label.getAnchor() != null) {
			// Bounds collapse to the anchor point; a label without an anchor leaves the inherited
			// bounds untouched.
			bounds = new GeoBoundary(label.getAnchor(), label.getAnchor());
		}
	}

	public Rect getScreenRect() {
		return screenRect;
	}

	public Map<Rect, String> getLinkMap() {
		return linkMap;
	}

	@Override
	public void reset() {
		screenRect = null;
		linkMap = null;
		super.reset();
	}

	@Override
	public void draw(Canvas canvas, com.jalrolix.maps.MapView mapView, MapProjection projection, GeoBoundary viewBounds) {
		GeoPoint anchor = label.getAnchor();
		if (anchor == null) {
			return;
		}
		Point pt = projection.geoToPixel(anchor);
		if (label.getOffset() != null) {
			pt.x += label.getOffset().x;
			pt.y += label.getOffset().y;
		}

		int padding = MapConfig.toPixels(6);
		int pointer = MapConfig.toPixels(8);
		int width = label.getWidth();
		Bitmap bitmap = label.getBitmap();
		// With padding 12 and a 48 px bitmap, textLeft is 72, so a 200 px label leaves textWidth
		// 116. Math.max keeps the width at least 1 when the label is too narrow.
		int textLeft = padding + (bitmap != null ? bitmap.getWidth() + padding : 0);
		int textWidth = Math.max(1, width - textLeft - padding);

		// lay out every text row first so that the box height is known
		List<Row> rows = new ArrayList<Row>();
		if (label.getText() != null && label.getText().length() > 0) {
			addRows(rows, label.getText(), label.getTextSize(), label.getTitleTypeface(), label.getStrokeColor(), null, textWidth);
		}
		if (label.getLines() != null) {
			for (TextLine line : label.getLines()) {
				String text = line.getSnippet() != null ? line.getTitle() + ": " + line.getSnippet() : line.getTitle();
				Typeface face = line.getSnippet() != null ? label.getBoldTypeface() : label.getBodyTypeface();
				addRows(rows, text, label.getSnippetTextSize(), face, label.getShadowColor(), null, textWidth);
			}
		}
		if (label.getExtraLines() != null) {
			for (TextLine line : label.getExtraLines()) {
				String link = line.getSnippet() != null ? line.getSnippet() : line.getTitle();
				addRows(rows, line.getTitle(), label.getSnippetTextSize(), label.getDefaultTypeface(), label.getHighlightColor(), link, textWidth);
			}
		}
		int textHeight = 0;
		for (Row row : rows) {
			textHeight += row.height;
		}
		// The box is as tall as the taller of the text and the bitmap, plus padding top and
		// bottom.
		int contentHeight = Math.max(textHeight, bitmap != null ? bitmap.getHeight() : 0);
		int height = contentHeight + 2 * padding;

		int left = pt.x - width / 2;
		// The box is centred on the anchor and ends pointer pixels above it, leaving room for the
		// tip.
		int top = pt.y - pointer - height;
		screenRect = new Rect(left, top, left + width, top + height);

		// box with a pointer to the anchor
		Path path = new Path();
		path.addRoundRect(new RectF(screenRect), padding, padding, Path.Direction.CW);
		Path tip = new Path();
		tip.moveTo(pt.x - pointer, top + height);
		tip.lineTo(pt.x, pt.y);
		tip.lineTo(pt.x + pointer, top + height);
		tip.close();
		path.op(tip, Path.Op.UNION);
		boxPaint.setStyle(Paint.Style.FILL);
		boxPaint.setColor(0xFFFFFFFF);
		// setColor also resets alpha, so the alpha must be applied after it.
		boxPaint.setAlpha(TextLabel.alphaValue);
		canvas.drawPath(path, boxPaint);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(MapConfig.getDensity());
		boxPaint.setColor(TextLabel.borderColor);
		canvas.drawPath(path, boxPaint);

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left + padding, top + padding, null);
		}

		HashMap<Rect, String> links = new HashMap<Rect, String>();
		int y = padding;
		for (Row row : rows) {
			textPaint.setTextSize(row.size);
			textPaint.setTypeface(row.typeface);
			textPaint.setColor(row.color);
			textPaint.setUnderlineText(row.link != null);
			// Subtracting the negative ascent turns the row's top into its baseline.
			canvas.drawText(row.text, left + textLeft, top + y - textPaint.ascent(), textPaint);
			if (row.link != null) {
				// Rectangles are relative to the box, so a tap must be shifted by screenRect's
				// left and top before lookup. The width is the row text's own width, not the
				// box's.
				links.put(new Rect(textLeft, y, textLeft + (int) Math.ceil(textPaint.measureText(row.text)), y + row.height), row.link);
			}
			y += row.height;
		}
		textPaint.setUnderlineText(false);
		linkMap = links;
	}

	@Override
	public boolean hitTest(Point screenPt, GeoPoint geoPt) {
		// Only the box of the last draw counts, not the pointer; the result is false before any
		// draw or after reset.
		return screenPt != null && screenRect != null && screenRect.contains(screenPt.x, screenPt.y);
	}

	/**
	 * Breaks the text into rows no wider than width; each row of a link keeps the link.
	 */
	private static void addRows(List<Row> rows, String text, int size, Typeface typeface, int color, String link, int width) {
		textPaint.setTextSize(size);
		textPaint.setTypeface(typeface);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Ascent is negative, so this is the full line height, shared by every row of one call.
		int rowHeight = fm.descent - fm.ascent;
		for (String paragraph : text.split("\n")) {
			String rest = paragraph;
			do {
				int n = textPaint.breakText(rest, true, width, null);
				// Forcing at least one character keeps the loop moving when even one glyph is
				// wider than width.
				if (n <= 0) n = 1;
				if (n < rest.length()) {
					// A break inside a word backs up to just after the last space at or before it.
					// E.g. "hello world" broken at 8 gives the row "hello " and leaves "world". A
					// space at index 0 is not used.
					int space = rest.lastIndexOf(' ', n);
					if (space > 0) n = space + 1;
				}
				// An empty paragraph still gives one empty row; trailing newlines give none, since
				// split drops trailing empty strings.
				rows.add(new Row(rest.substring(0, Math.min(n, rest.length())).trim(), size, typeface, color, link, rowHeight));
				rest = rest.substring(Math.min(n, rest.length()));
			} while (rest.length() > 0);
		}
	}

	private static class Row {
		final String text;
		final int size;
		final Typeface typeface;
		final int color;
		final String link;
		final int height;

		Row(String text, int size, Typeface typeface, int color, String link, int height) {
			this.text = text;
			this.size = size;
			this.typeface = typeface;
			this.color = color;
			this.link = link;
			this.height = height;
		}
	}
}
