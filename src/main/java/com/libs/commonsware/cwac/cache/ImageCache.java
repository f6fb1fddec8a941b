package com.libs.commonsware.cwac.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.commonsware.cwac.bus.AbstractBus;
import com.libs.commonsware.cwac.thumbnail.Thumbnail;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Memory cache of decoded images, keyed by file path (a leading "file://" is dropped). A request
 * decodes the image (with the thumbnail's sample size and rotation), keeps at most maxEntries
 * bitmaps and announces the loaded thumbnail on the bus, on the main thread.
 */
public class ImageCache<B extends AbstractBus<M, String, ?>, M extends Thumbnail> {
    private final Executor executor;
    private final BitmapFactory.Options options;
    private final LruCache<String, Bitmap> bitmaps;
    private final B bus;
    private final boolean async;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param executor where images are decoded when async; null for a single background thread
     * @param options decode options; null for the defaults
     * @param maxEntries how many bitmaps are kept
     * @param async decode on the executor (true) or on the calling thread (false)
     */
    public ImageCache(Context context, Executor executor, BitmapFactory.Options options, int maxEntries, B bus,
                      boolean async) {
        // Without an executor a single background thread is created, so decodes run one at a time
        // in request order.
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
        this.options = options;
        // LruCache counts entries here because sizeOf is not overridden, and it rejects sizes
        // below 1, hence the floor.
        this.bitmaps = new LruCache<String, Bitmap>(Math.max(1, maxEntries));
        this.bus = bus;
        this.async = async;
    }

    public B getBus() {
        return bus;
    }

    public Bitmap get(String key) {
        return key == null ? null : bitmaps.get(key);
    }

    public void request(final M thumbnail) {
        if (get(thumbnail.getKey()) != null) {
            // Even a hit is announced through the main-thread handler, so listeners are called
            // later, never inside request.
            announce(thumbnail);
            return;
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                Bitmap b = decode(thumbnail);
                // A failed decode stores and announces nothing.
                if (b != null) {
                    bitmaps.put(thumbnail.getKey(), b);
                    announce(thumbnail);
                }
            }
        };
        if (async) {
            executor.execute(load);
        } else {
            load.run();
        }
    }

    private void announce(final M thumbnail) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // loaded is set on the main thread just before sending, so receivers see it true.
                thumbnail.loaded = true;
                bus.send(thumbnail);
            }
        });
    }

    private Bitmap decode(Thumbnail thumbnail) {
        String path = thumbnail.getKey();
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (options != null) {
            // Only the colour config and sample size are copied; a fresh Options per decode leaves
            // the shared one unchanged.
            o.inPreferredConfig = options.inPreferredConfig;
            o.inSampleSize = options.inSampleSize;
        }
        if (thumbnail.sampleSize > 0) {
            o.inSampleSize = thumbnail.sampleSize;
        }
        Bitmap b = BitmapFactory.decodeFile(path, o);
        // Multiples of 360 are skipped; -90 still rotates, as -90 % 360 is -90.
        if (b != null && thumbnail.rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(thumbnail.rotation);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
        return b;
    }
}
