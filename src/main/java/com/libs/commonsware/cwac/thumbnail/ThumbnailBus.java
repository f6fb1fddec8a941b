/*
 * An event bus that carries Thumbnail messages keyed by string and delivers each one through a
 * strategy that matches on the thumbnail's key.
 */
package com.libs.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<Thumbnail, String, ThumbnailBus.ThumbnailStrategy> {
	public ThumbnailBus() {
		setStrategy(new ThumbnailStrategy());
	}

	public Thumbnail newThumbnail(String key) {
		return (new Thumbnail(key));
	}

	class ThumbnailStrategy implements AbstractBus.Strategy<Thumbnail, String> {
		@Override
		public boolean isMatch(Thumbnail thumb, String key) {
			// A null key or a null thumbnail never matches, so a listener registered with a null
			// key gets nothing.
			return (key != null && thumb != null && key.equals(thumb.getKey()));
		}
	}
}
