/*
 * Serializable holder of a title, a subtitle, an AlbumInfo config and a public selected flag.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

public class SessionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	
	private String subtitle;

	private AlbumInfo config;

	public boolean selected;

	/**
	 * Creates an empty AlbumInfo, so getConfig returns a non-null value until setConfig is given
	 * null; title and subtitle stay null until set.
	 */
	public SessionInfo() {
		setConfig(new AlbumInfo());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public AlbumInfo getConfig() {
		return config;
	}

	public void setConfig(AlbumInfo config) {
		this.config = config;
	}
}
