/*
 * Decorates another ListAdapter so list rows get cached images without blocking. getView lets the
 * wrapped adapter build the row, then binds each listed ImageView whose tag is a String key. A
 * cached bitmap is set at once; otherwise a one-shot bus receiver is registered for the key and
 * the image is requested from the cache. Every other adapter method forwards to the wrapped
 * adapter.
 */
package com.libs.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.bus.AbstractBus;
import com.libs.commonsware.cwac.cache.ImageCache;

import java.util.WeakHashMap;

/**
 * Wraps a list adapter. In each row, the ImageViews with the given ids whose tag is an image path
 * get that image from the cache: at once when it is cached, else when the cache announces it on its
 * bus (if the view still shows the same path by then).
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private final ImageCache<ThumbnailBus, Thumbnail> cache;
    private final int[] imageIds;
    /**
     * One pending receiver per view; weak keys let discarded views drop out of the map.
     */
    private final WeakHashMap<ImageView, AbstractBus.Receiver<Thumbnail>> receivers = new WeakHashMap<>();

    public ThumbnailAdapter(Activity host, ListAdapter wrapped, ImageCache<ThumbnailBus, Thumbnail> cache,
                            int[] imageIds) {
        this.wrapped = wrapped;
        this.cache = cache;
        // With no ids every row passes through untouched.
        this.imageIds = imageIds != null ? imageIds : new int[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        for (int id : imageIds) {
            View v = row.findViewById(id);
            if (v instanceof ImageView && v.getTag() instanceof String) {
                bind((ImageView) v, (String) v.getTag(), position);
            }
        }
        return row;
    }

    private void bind(final ImageView view, final String key, int position) {
        // A recycled view may still be waiting for its previous key, so that receiver is
        // unregistered first and the old image cannot arrive later.
        AbstractBus.Receiver<Thumbnail> old = receivers.remove(view);
        if (old != null) {
            cache.getBus().unregister(old);
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            // A hit needs no request and no receiver.
            view.setImageBitmap(cached);
            return;
        }
        // Until the announcement, the view keeps whatever image the wrapped adapter gave it.
        AbstractBus.Receiver<Thumbnail> receiver = new AbstractBus.Receiver<Thumbnail>() {
            @Override
            public void onReceive(Thumbnail message) {
                // The receiver removes itself on its first message, so it fires once.
                cache.getBus().unregister(this);
                receivers.remove(view);
                Bitmap b = cache.get(key);
                // Reads the bitmap from the cache again and sets it only if the view's tag still
                // names this key.
                if (b != null && key.equals(view.getTag())) {
                    view.setImageBitmap(b);
                }
            }
        };
        receivers.put(view, receiver);
        cache.getBus().register(key, receiver);
        // The request carries this view and the row position.
        Thumbnail thumbnail = cache.getBus().newThumbnail(key);
        thumbnail.setImageView(view);
        thumbnail.position = position;
        cache.request(thumbnail);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its change notifications reach the list
        // directly.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
