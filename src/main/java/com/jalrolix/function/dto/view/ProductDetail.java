/*
 * Holds a product's HTML introduction and its media items for the detail screen.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product's introduction (HTML) and its pictures and videos.
 */
public class ProductDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String htmlContent;
	private List<MediaItem> mediaItems = new ArrayList<MediaItem>();

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * Returns the held list itself, so callers add media to it directly; there is no setter.
	 */
	public List<MediaItem> getMediaItems() {
		return mediaItems;
	}
}
