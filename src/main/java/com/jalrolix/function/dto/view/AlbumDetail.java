/*
 * Plain serializable record of an album type, filled directly through its public fields.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * An album type (ALBUM_TYPE): id, code and name, as offered in the album filters and the program
 * popup.
 */
public class AlbumDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String code;
	public String name;
}
