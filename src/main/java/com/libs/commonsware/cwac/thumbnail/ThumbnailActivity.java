/*
 * A list screen that wraps any adapter it is given in a ThumbnailAdapter, which shares one image
 * cache tied to a ThumbnailBus and uses the sizes from the subclass.
 */
package com.libs.commonsware.cwac.thumbnail;

import android.app.ListActivity;
import android.widget.ListAdapter;

import com.libs.commonsware.cwac.cache.ImageCache;

abstract public class ThumbnailActivity extends ListActivity {
	private ThumbnailBus bus = new ThumbnailBus();
	private ImageCache<ThumbnailBus, Thumbnail> cache;

	@Override
	public void setListAdapter(ListAdapter adapter) {
		// The cache is built on first use and then kept, so later adapters reuse it.
		if (cache == null) {
			cache = new ImageCache<ThumbnailBus, Thumbnail>(getApplicationContext(),
					null, null, 101, bus, true);
		}
		super.setListAdapter(new ThumbnailAdapter(this, adapter, cache,
				getThumbnailSizes()));
	}

	abstract protected int[] getThumbnailSizes();
}
