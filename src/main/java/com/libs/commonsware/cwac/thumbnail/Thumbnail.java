/*
 * Holds the state of one thumbnail: the key it is looked up by, its target ImageView, a tag, a
 * loading state and image parameters.
 */
package com.libs.commonsware.cwac.thumbnail;

import android.widget.ImageView;

public class Thumbnail {
  public static final int STATE_IDLE = 0, STATE_PENDING = 1, STATE_LOADED = 2, STATE_ERROR = 3, STATE_DONE = 4;
  public boolean loaded;
  private ImageView imageView;
  private String tag;
  public int rotation = 0, sampleSize = 0, position = -1;

  private String key;

  public Thumbnail(String key) {
    this.key = key;
  }

  public String getKey() {
    return (key);
  }

  public ImageView getImageView() {
    return imageView;
  }

  public void setImageView(ImageView imageView) {
    this.imageView = imageView;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Equality depends only on the tag, compared by reference with ==, so the key, the view and the
   * other fields play no part.
   */
  @Override
  public boolean equals(Object o) {
    Thumbnail i = (Thumbnail) o;
    return this.tag == i.tag;
  }
}
