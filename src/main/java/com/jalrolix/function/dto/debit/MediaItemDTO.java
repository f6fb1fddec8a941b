/*
 * Carries the data of one photo to be sent to the server and holds fields only; lat and lng give
 * where it was taken and createDate when.
 */
package com.jalrolix.function.dto.debit;

import java.io.Serializable;

/**
 * A photo sent to the server (a MEDIA_ITEM row): the object it belongs to (a customer), its album
 * type, where and when it was taken, by whom, its size and description.
 */
public class MediaItemDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public long objectId;
	public int mediaType;
	public int mediaAlbumId;
	public String url;
	public String thumbUrl;
	public long fileSize;
	public double lat;
	public double lng;
	public int status;
	public int type;
	public String description;
	public int staffId;
	public int shopId;
	public String createUser;
	public String createDate;
}
