/*
 * Loads map tile bitmaps for a MapView through three tiers: an in-memory LRU map, a file cache on
 * external or internal storage, and an HTTP download. getTile answers only from memory. On a miss
 * it pushes a TileRequest onto a shared stack and starts a RequestDispatcher thread, which hands
 * requests to a fixed pool of TileFetcher threads. Each fetcher decodes the tile from its cache
 * file or downloads it, stores the bitmap in memory and writes downloaded bytes to disk, then
 * posts a message to the view's handler. release recycles the bitmaps and nulls the shared fields.
 */
package com.jalrolix.maps.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.tile.MapUrls.CacheConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class TileLoader {

	/*
	 * ung dung dang dung DiskCache
	 */
	private DiskCache diskCache = null;
	private Bitmap placeholder = null;
	private MapView mapView = null;
	private RequestDispatcher dispatcher = null;
	/**
	 * LIFO stack shared by callers of getTile and the dispatcher thread, so the most recently
	 * requested tile is fetched first. Requests are not de-duplicated, so a tile asked for twice
	 * before it loads is fetched twice.
	 */
	private Stack<TileRequest> pendingRequests = null;
	/**
	 * Keyed by MapTile.getKey(), the same string a fetcher opens as its download URL.
	 */
	private Map<String, Bitmap> memoryCache = null;
	/**
	 * Slots are created by the first RequestDispatcher and reused by later ones. A null slot or a
	 * fetcher whose running flag is false counts as free.
	 */
	private TileFetcher[] fetchers = null;

	public TileLoader(MapView mapView) {
		this.mapView = mapView;
		init();
	}

	private void init() {
		pendingRequests = new Stack<TileRequest>();
		// Access-ordered LRU cache; evicted bitmaps are recycled
		memoryCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(CacheConfig.capacity, 0.75f, true) {
					private static final long serialVersionUID = 6181405213515184955L;

					@Override
					protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
						// With a capacity of 3, the fourth put makes the size 4, which is more
						// than 3, so the least recently accessed entry is dropped and its bitmap
						// recycled. Because access order is true, a get also counts as use.
						boolean shouldRemove = size() > CacheConfig.capacity;
						if (shouldRemove && eldest != null) {
							Bitmap bitmap = eldest.getValue();
							if (bitmap != null) {
								bitmap.recycle();
							}

							eldest.setValue(null);
						}

						return shouldRemove;
					}
				});
		// The placeholder is decoded once, from a drawable resource looked up by name.
		int resId = MapConfig.getDrawableId("vtmap_ic_bg_nomap");
		this.placeholder = BitmapFactory.decodeResource(MapConfig.context.getResources(), resId);
		this.diskCache = new DiskCache();
	}

	public void clearPendingRequests() {
		pendingRequests.clear();
	}

	/**
	 * The dispatcher is interrupted first so its polling sleep throws and its loop ends. Fetchers
	 * that are already running read the nulled fields into locals and skip storing or notifying.
	 */
	public void release() {
		if (dispatcher != null) {
			if (dispatcher.isRunning()) {
				dispatcher.interrupt();
			}

			dispatcher = null;
		}

		if (pendingRequests != null) {
			pendingRequests.clear();
			pendingRequests = null;
		}

		if (memoryCache != null) {
			Collection<Bitmap> bitmaps = memoryCache.values();
			if (bitmaps != null) {
				for (Bitmap bm : bitmaps) {
					if (bm != null) {
						bm.recycle();
					}
				}

				// Clearing the values view also empties the backing map.
				bitmaps.clear();
			}

			memoryCache.clear();
			memoryCache = null;
		}

		if (placeholder != null) {
			placeholder.recycle();
			placeholder = null;
		}

		if (diskCache != null) {
			diskCache.close();
			diskCache = null;
		}

		mapView = null;
	}

	/*
	 * ung dung dang dung memoryCache
	 */
	public Bitmap getTile(MapTile key, boolean keepLoading) {
		// Only a bitmap already in memory is returned; null means not loaded yet. When keepLoading
		// is false, a miss queues a load: onDisk is true only if the cache file exists at this
		// moment. A null file (no usable cache directory) sends the request to the network, and
		// nothing is written to disk afterwards.
		Bitmap bitmap = null;
		if (key != null) {
			bitmap = getFromMemory(key.getKey());
			if (bitmap == null && keepLoading == false) {
				File file = diskCache.getFile(key);
				if (file != null) {
					if (file.exists() == true) {
						enqueue(key, file, true);
					} else {
						enqueue(key, file, false);
					}
				} else {
					enqueue(key, null, false);
				}
			}
		}

		return bitmap;
	}

	public Bitmap getTileOrPlaceholder(MapTile key, boolean keepLoading) {
		Bitmap bitmap = null;
		if (key == null) {
			bitmap = null;
		} else {
			bitmap = getTile(key, keepLoading);
			// The placeholder replaces a miss only in debug mode; otherwise callers get null.
			if (bitmap == null && MapUrls.debugMode == true) {
				bitmap = this.placeholder;
			}
		}

		return bitmap;
	}

	public Bitmap getPlaceholder() {
		return placeholder;
	}

	private Bitmap getFromMemory(String key) {
		return memoryCache.get(key);
	}

	private void enqueue(MapTile key, File file, boolean onDisk) {
		if (key != null) {
			pendingRequests.push(new TileRequest(key, file, onDisk));
			// The dispatcher is started after every push, so one that emptied the stack and
			// finished is replaced.
			startDispatcher();
		}
	}

	/*
	 * ung dung dang dung dispatcher
	 */
	private void startDispatcher() {
		// A new thread is made only after the previous one has set running to false. A dispatcher
		// still looping picks up the pushed request itself.
		if (dispatcher == null || dispatcher.isRunning() == false) {
			dispatcher = new RequestDispatcher();
			dispatcher.start();
		}
	}

	private void onTileLoaded(TileRequest request, Bitmap bitmap) {

		// The message sent depends on whether the tile lies inside the provider's bounds
		MapView view = mapView;
		// Nothing is sent for a failed load (null bitmap). For a loaded tile, the message chosen
		// depends on whether the tile's boundary lies inside the provider's bounds.
		if (bitmap != null && view != null) {
			if (view.createTileSource().getProvider().isInBounds(request.key.getBoundary())) {
				view.getHandler().sendEmptyMessage(WHAT_INVALIDATE);
			} else {
				view.getHandler().sendEmptyMessage(WHAT_CACHE_FULL);
			}
		}
	}

	/**
	 * Runs a single request once. running turns false just before the callback, so the dispatcher
	 * can reuse this slot while the callback runs.
	 */
	private class TileFetcher extends Thread {

		private TileRequest request = null;
		private boolean running = true;

		public TileFetcher(TileRequest request) {
			this.request = request;
			this.running = true;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			if (this.request.onDisk == true) {
				// Load from diskCache
				String key = this.request.key.getKey();
				File file = this.request.file;
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					opt.inJustDecodeBounds = false;
					// The sample size for a 256x256 target is computed from the file before the
					// full decode.
					opt.inSampleSize = TileUtils.calculateSampleSize(file.getAbsoluteFile(), 256, 256);

					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					// The field is read once into a local because release may null it while this
					// thread runs; the null check then skips storing.
					Map<String, Bitmap> cache = memoryCache;
					if (cache != null) {
						cache.put(key, bitmap);
					}

				} catch (OutOfMemoryError oom) {
					// After an OutOfMemoryError the tile counts as not loaded, so onTileLoaded
					// sends nothing and a later getTile miss queues it again.
					MapConfig.logError("Memory is too low. The application auto free memory...");
					if (MapUrls.cacheEnabled) {
						oom.printStackTrace();
					}
					System.gc();
					bitmap = null;
				}

			} else {
				// Load from online
				String key = this.request.key.getKey();
				File file = this.request.file;
				try {
					URL url = new URL(key);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					int responseCode = conn.getResponseCode();
					// Any status other than 200 logs the error body and leaves the bitmap null;
					// nothing is cached in memory or on disk.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						String message = "Download tile error: statusCode=" + responseCode;
						MapConfig.logError(message + " (" + TileUtils.readErrorMessage(conn.getErrorStream()) + ")");

					} else {
						InputStream is = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is, 8 * 1024); // 8kb buffer
						ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024); // 10kb buffer
						byte[] buffer = new byte[10 * 1024]; // 10kb buffer

						int length = 0;
						// The whole response is held in memory so the same bytes can be both
						// decoded and written to the cache file.
						while ((length = bis.read(buffer)) != -1) {
							baos.write(buffer, 0, length);
						}

						baos.flush();
						baos.close();
						bis.close();
						is.close();

						buffer = baos.toByteArray();

						try {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPurgeable = true;
							opt.inJustDecodeBounds = false;
							opt.inSampleSize = TileUtils.calculateSampleSize(buffer, 256, 256);
							
							bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
							Map<String, Bitmap> cache = memoryCache;
							if (cache != null) {
								cache.put(key, bitmap);
							}
							
						} catch (OutOfMemoryError oom) {
							if (MapUrls.cacheEnabled) {
								oom.printStackTrace();
							}
							System.gc();
							bitmap = null;
						}

						// write data to file cache
						DiskCache disk = diskCache;
						// The bytes are written even if decoding failed or ran out of memory, as
						// long as some bytes arrived and a cache file was resolved.
						if (file != null && buffer.length != 0 && disk != null) {
							disk.writeFile(file, buffer);
						}
					}

					conn.disconnect();

				} catch (Exception e) {
					// Any exception, such as a malformed key URL or an I/O error, leaves the
					// bitmap null; its stack trace is printed only when cacheEnabled.
					if (MapUrls.cacheEnabled) {
						e.printStackTrace();
					}
				}
			}

			running = false;
			/*
			 * ung dung dang dung onTileLoaded(request, bitmap)
			 */
			onTileLoaded(request, bitmap);
		}
	}

	/**
	 * file may be null when no cache directory exists. onDisk records whether that file existed
	 * when the request was queued.
	 */
	protected class TileRequest {
		public MapTile key = null;
		public File file = null;
		public boolean onDisk = false;

		public TileRequest(MapTile key, File file, boolean onDisk) {
			this.key = key;
			this.file = file;
			this.onDisk = onDisk;
		}
	}

	private class RequestDispatcher extends Thread {

		private boolean running = true;

		public RequestDispatcher() {
			if (fetchers == null) {
				// MapUrls.retryLimit sets the number of fetchers that may run at once.
				fetchers = new TileFetcher[MapUrls.retryLimit];
				for (int i = 0; i < fetchers.length; i++) {
					fetchers[i] = null;
				}
			}
			this.running = true;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			dispatch();
		}

		/**
		 * Each pass finds the first free slot, pops the newest request and starts a fetcher there.
		 * With no free slot it polls every 100 ms. The loop ends when the stack is empty or the
		 * sleep is interrupted.
		 */
		public synchronized void dispatch() {
			Stack<TileRequest> queue = pendingRequests;
			if (fetchers != null && queue != null) {
				TileRequest request = null;
				while (queue.isEmpty() == false) {
					int position = -1;
					for (int i = 0; i < fetchers.length; i++) {
						if (fetchers[i] == null || (fetchers[i] != null && fetchers[i].isRunning() == false)) {
							position = i;
							break;
						}
					}

					if (position >= 0) {
						request = null;
						try {
							// clearPendingRequests on another thread can empty the stack between
							// isEmpty and pop. The exception is then swallowed and the loop
							// re-checks.
							request = queue.pop();
						} catch (EmptyStackException e) {

						}

						if (request != null) {
							fetchers[position] = new TileFetcher(request);
							fetchers[position].start();
						}

					} else {
						try {
							Thread.sleep(100);

						} catch (Exception e) {
							MapConfig.logError("Unable to sleep to wait. This thread stopped.");
							if (MapUrls.cacheEnabled) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}
			running = false;
		}
	}

	/**
	 * Picks a cache directory and a size limit once, at construction.
	 */
	private class DiskCache {

		private File cacheDir = null;
		private long maxSize = 0;
		private long currentSize = 0;

		protected DiskCache() {
			long freeSpace = 0;

			if (TileUtils.isExternalStorageMounted() == true) {
				// If external storage is mounted but has no room beyond the reserve, freeSpace is
				// recomputed from internal storage below.
				freeSpace = TileUtils.getExternalFreeBytes() - RESERVED_BYTES;
				if (freeSpace > 0) {
					this.cacheDir = resolveDirectory(DIR_EXTERNAL);
				}
			}

			if (this.cacheDir == null) {
				freeSpace = TileUtils.getInternalFreeBytes() - RESERVED_BYTES;
				if (freeSpace > 0) {
					this.cacheDir = resolveDirectory(DIR_INTERNAL);
				}
			}

			if (this.cacheDir != null) {
				this.maxSize = MAX_CACHE_BYTES;
				this.currentSize = readSize(this.cacheDir);

				// Example: with 12 MB free, freeSpace is 2 MB; with 5 MB already recorded, maxSize
				// drops from 20 MB to 7 MB.
				if (this.maxSize > (freeSpace + this.currentSize)) {
					this.maxSize = freeSpace + this.currentSize;
				}

				if (this.currentSize >= this.maxSize) {
					trim();
				}
			}
		}

		/**
		 * Saves currentSize so the next constructor's readSize starts from it.
		 */
		private void close() {
			if (this.cacheDir != null) {
				writeSize(this.cacheDir, this.currentSize);
			}

			this.cacheDir = null;
			this.maxSize = 0;
			this.currentSize = 0;
		}

		public File getFile(MapTile key) {
			File file = null;
			if (this.cacheDir != null) {
				try {
					// If the path lookup throws, null is returned and the tile is downloaded
					// without being written to disk.
					file = TileUtils.getTileCacheFile(this.cacheDir, key);

				} catch (Exception e) {
					if (MapUrls.cacheEnabled) {
						e.printStackTrace();
					}
				}
			}

			return file;
		}

		public void writeFile(File file, byte[] data) {
			try {
				// An existing file at this path is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				fos.close();

			} catch (Exception e) {
				MapConfig.logError("Unable to save cache at '" + file.getPath());
				if (MapUrls.cacheEnabled) {
					e.printStackTrace();
				}
			}
		}

		private File resolveDirectory(int type) {
			File cacheDir = null;

			String path = null;
			try {
				if (type == DIR_EXTERNAL) {
					// The external cache lives under Android/data, in a folder named by the base
					// package, then a cache subfolder.
					path = Environment.getExternalStorageDirectory().toString() + File.separator + "Android"
							+ File.separator  + "data" + File.separator + MapConfig.getBasePackage() + File.separator + "cache";
				} else if (type == DIR_INTERNAL) {
					path = MapConfig.context.getCacheDir().toString();
				}

				if (path != null) {
					cacheDir = new File(path);
				}
			} catch (Exception e) {
				MapConfig.logError("Unable to create cache at external SD Card");
				if (MapUrls.cacheEnabled) {
					MapConfig.logError(e);
				}
			}

			return cacheDir;
		}

		private long readSize(File cacheDir) {
			long size = 0;
			if (cacheDir != null) {
				// Only the first line is parsed, as a decimal long. A missing file gives 0, as on
				// a first run.
				String filename = cacheDir.getAbsolutePath() + File.separator + CACHE_INFO_FILE;
				try {
					FileReader reader = new FileReader(filename);
					BufferedReader br = new BufferedReader(reader);

					/* Read first line */
					String line = br.readLine();
					if (line != null) {
						size = Long.parseLong(line);
					}

					br.close();
					reader.close();

				} catch (FileNotFoundException e) {
					MapConfig.logError("Unable to open file '" + filename + "'");
				} catch (IOException e) {
					MapConfig.logError("Error reading file '" + filename + "'");
				}
			}

			return size;
		}

		private boolean writeSize(File cacheDir, long size) {
			if (cacheDir != null) {
				String filename = cacheDir.getAbsolutePath() + File.separator + CacheConfig.CACHE_INFO_FILE;
				try {
					FileWriter writer = new FileWriter(filename);
					BufferedWriter bw = new BufferedWriter(writer);

					// The size is written as the file's only line, the form readSize parses.
					bw.write("" + size);

					bw.close();
					writer.close();

				} catch (IOException e) {
					MapConfig.logError("Error writing to file '" + filename + "'");
				}
			}

			return false;
		}

		public void trim() {
			// No trimming is done
		}
	}

	/**
	 * Walks the tree under the first argument depth-first and deletes each plain file it reaches.
	 */
	private class FileDeleteTask extends AsyncTask<File, Integer, Void> {

		@Override
		protected Void doInBackground(File... files) {
			try {
				deleteRecursively(files[0]);

			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		/*
		 * ung dung khong dung deleteRecursively
		 */
		private synchronized void deleteRecursively(File file) {
			if (file.isDirectory() == true) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					File child = new File(file, children[i]);
					deleteRecursively(child);
				}

			} else {
				file.delete();
			}
		}
	}

	/**
	 * Holds the byte count last saved by close.
	 */
	private static final String CACHE_INFO_FILE = "CacheInfo.txt";
	/**
	 * Message codes sent to the view's handler by onTileLoaded.
	 */
	private static final int WHAT_INVALIDATE = 1;
	private static final int WHAT_CACHE_FULL = 2;
	private static final int DIR_EXTERNAL = 0;
	private static final int DIR_INTERNAL = 1;
	// Free space kept untouched on the storage holding the cache
	private static final long RESERVED_BYTES = 10L * 1024 * 1024;
	/**
	 * Upper bound of the disk cache; the DiskCache constructor lowers it when storage is short.
	 */
	private static final long MAX_CACHE_BYTES = 20L * 1024 * 1024;
}
