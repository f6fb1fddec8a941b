/*
 * Describes one picture or video for display; copy gives a gallery its own item, whose isSelected
 * can change without touching the original.
 */
package com.jalrolix.function.dto.debit;

import java.io.Serializable;

/**
 * A media file (MEDIA_ITEM): its path on the server (url, under the server's files), its type
 * (0 image, 1 video), the local copy once downloaded and whether it is the one selected in a
 * gallery.
 */
public class MediaItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public int mediaType;
	public String localPath;
	public boolean isSelected;

	/**
	 * A copy of this item, so a gallery can mark its own selection.
	 */
	public MediaItem copy() {
		// All four fields are copied, including the current selection.
		MediaItem item = new MediaItem();
		item.url = url;
		item.mediaType = mediaType;
		item.localPath = localPath;
		item.isSelected = isSelected;
		return item;
	}
}
