/*
 * Adds only a bitmap to HttpRequest. ApiClient.send detects this subtype and writes the body
 * itself, so a data string set on it is not sent.
 */
package com.jalrolix.common.http;

import android.graphics.Bitmap;

import com.jalrolix.lib.net.http.HttpRequest;

/**
 * Photo upload: sent by ApiClient.uploadImage as multipart/form-data, the image as the part "file"
 * and the key/value Vector of the request's RequestContext.requestBody as text fields.
 */
public class ImageRequest extends HttpRequest {
	private Bitmap image;

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
