/*
 * Bean-style holder of one album and its loaded photos. The scalar fields go through getters and
 * setters. images is created once, has no setter and is filled by adding to the list that
 * getImages returns. imageCount is stored separately, so it can differ from images.size() while
 * only part of the photos is loaded.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo album of a customer (ALBUM_TYPE): its type and name, the number of photos, the path of
 * its latest photo and the photos loaded so far (each a ProductInfo: code = media id, name = the
 * photo's path, type = when it was taken, note = its description).
 */
public class AlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int albumType;
	private String albumName;
	private int imageCount;
	private String imagePath;
	private ArrayList<ProductInfo> images = new ArrayList<ProductInfo>();

	public int getAlbumType() {
		return albumType;
	}

	public void setAlbumType(int albumType) {
		this.albumType = albumType;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ArrayList<ProductInfo> getImages() {
		return images;
	}

	/**
	 * The album as the header of a photo page: the same album.
	 */
	public AlbumInfo getAlbumConfig() {
		// Returns this same object, not a copy, so changes made through the header show in the
		// album.
		return this;
	}
}
