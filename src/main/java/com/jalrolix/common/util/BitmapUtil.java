/*
 * Decodes, resizes, rotates and JPEG-encodes Android bitmaps from content URIs, local files,
 * resources and HTTP URLs, and sends server or local image paths to Universal Image Loader.
 * Network reads go through openUrlStream, which retries the connection and unwraps gzip, and
 * decodeUrl, decodeFileDefault and loadImageAsync build on it. File pipelines read only the bounds
 * first, pick a sample size and decode, then correct orientation from the EXIF tag via
 * getExifRotation and fitAndRotate or rotateBitmap before compressing. Some helpers recycle the
 * bitmap they are given, so callers must switch to the returned instance. Display options are
 * built lazily into two static fields and reused across calls.
 */
package com.jalrolix.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class BitmapUtil {
	/**
	 * Đường dẫn ảnh.
	 */
	public static final String FULL_PREFIX = "full_";
	public static final String THUMB_PREFIX = "thumb_248_";

	/**
	 * Copies the whole content stream into a byte array with a 4 KB buffer and decodes it in one
	 * go, so memory briefly holds both the raw bytes and the bitmap. A URI that cannot be found is
	 * logged and yields null, as does data that is not a decodable image. Other read errors
	 * propagate as IOException after the stream is closed in finally.
	 */
	public static Bitmap decodeUri(Uri selectedImage) throws IOException {

		Bitmap bm = null;
		InputStream is = null;
		try {
			is = GlobalInfo.getInstance().getAppContext()
					.getContentResolver().openInputStream(selectedImage);
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			byte[] byteArray = byteBuffer.toByteArray();
			bm = BitmapFactory
					.decodeByteArray(byteArray, 0, byteArray.length);
		} catch (FileNotFoundException e) {
			DebugLog.logStackTrace(e);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return bm;
	}

	/**
	 * Dịch ra đường dẫn ảnh
	 * 
	 * @param imagePath
	 * @return String
	 */
	public static String resolvePath(String imagePath) {
		// Plain concatenation with the server image base; no separator is inserted, so the base
		// and the path must already join correctly.
		String value = GlobalInfo.getInstance().getServerImageProduct() + imagePath;
		return value;
	}

	/**
	 * co anh
	 * 
	 * @param dimension
	 * @return Bitmap
	 * @throws Exception
	 */
	public static Bitmap decodeScaledFile(String imagePath, int dimension)
			throws Exception {
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = false;
		// The sample size is computed against a fixed 600x600 target, not against dimension. For a
		// 3000x2000 file the rounded-up ratios are 5 and 4, so 5 is requested, and the decoder may
		// round that to a power of two.
		dbo.inSampleSize = calculateInSampleSize(new File(imagePath), 600, 600);

		Bitmap result = BitmapFactory.decodeFile(imagePath, dbo);

		// A null from decodeFile means the file was unreadable or undecodable; turning it into an
		// exception means callers never receive null.
		if (result == null) {
			throw new Exception("decode image failed");
		}
		int rotate = getExifRotation(imagePath);
		// The bitmap is scaled and EXIF rotation applied only when the longer side still exceeds
		// dimension; a bitmap already within bounds is returned unrotated. fitAndRotate uses the
		// same size test, so here it always returns a new bitmap and the decoded source can be
		// recycled.
		if (Math.max(result.getWidth(), result.getHeight()) > dimension) {
			Bitmap scaledFile = fitAndRotate(result, dimension, rotate);
			result.recycle();
			return scaledFile;
		}
		return result;
	}

	/**
	 * Phục vụ các trường hợp decode file truyền thống.
	 * 
	 * @param pathName
	 * @return Bitmap
	 */
	public static Bitmap decodeFile(String pathName) {
		// Decodes at full resolution through a buffered stream. Every failure, including
		// OutOfMemoryError, is logged and gives null, and a failed close is only logged and leaves
		// the returned bitmap unchanged.
		Bitmap bitmap = null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(pathName);
			bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fs));
		} catch (Throwable e) {
			DebugLog.logStackTrace(e);
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					DebugLog.logStackTrace(e);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Giải mã ảnh dựa trên resource id
	 * 
	 * @param res
	 * @param resId
	 * @return Bitmap
	 */
	public static Bitmap decodeResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Decode ảnh theo url với cấu hình mặc định.
	 * 
	 * @param pathName
	 * @return Bitmap
	 */
	public static Bitmap decodeFileDefault(String pathName) {
		// Although the parameter is called a path, the value is handed to decodeUrl and fetched
		// over HTTP with openUrlStream's retries. A sample size of 1 keeps full resolution.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPurgeable = true;
		return decodeUrl(pathName, options);
	}

	/**
	 * Hiển ảnh theo url lên ảnh
	 * 
	 * 
	 * @param url
	 * @param imageView
	 */
	public static void setImageFromUrl(final Activity activity, final String url,
			final ImageView imageView) {

		// Download and decode run on a new thread, and only the view update is posted to the UI
		// thread, because views may only be touched there. Any failure is logged and leaves the
		// view unchanged. The activity and the view stay referenced until the thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable d = Drawable.createFromStream(
							(InputStream) new URL(url).getContent(), "src name");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(d);
						}
					});
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
		}).start();
	}

	public static void loadImageAsync(final String s,
			final ImageView iv) {
		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// Looper thread, normally the UI thread. The decoded bitmap travels back as msg.obj, and a
		// null bitmap is skipped.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					if (iv != null && msg.obj != null) {
						iv.setImageBitmap((Bitmap) msg.obj);
					}
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
				return false;
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inPurgeable = true;
				if (s != null && s != "") {
					Bitmap bitmap = BitmapUtil.decodeUrl(s, options);
					// The message is sent even when decoding failed; msg.obj is then null and the
					// callback does nothing.
					handler.obtainMessage(0, bitmap).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Phục vụ các trường hợp decode file theo url.
	 * 
	 * 
	 * @param url
	 * @param options
	 * @return Bitmap
	 */
	public static Bitmap decodeUrl(String url, BitmapFactory.Options options) {
		// Every Throwable is caught, so the result is null on any failure: all retries in
		// openUrlStream failing, a body that is not an image, or OutOfMemoryError. The stream is
		// closed after decodeStream returns.
		Bitmap returnBitmap = null;
		try {
			InputStream is = null;
			is = openUrlStream(url);
			if (is != null) {
				returnBitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}
		} catch (Throwable e) {
			DebugLog.logStackTrace(e);
		}
		return returnBitmap;
	}

	/**
	 * mở
	 * 
	 * @param imageUri
	 * @return InputStream
	 * @throws MalformedURLException
	 */
	public static InputStream openUrlStream(String imageUri)
			throws MalformedURLException {
		// A malformed URL fails here, before any retry, and is thrown to the caller.
		URL newurl = new URL(imageUri);
		InputStream is = null;
		boolean retry = false;
		int count = 0;

		// The loop continues while count <= 5, checked after the increment, so there are at most
		// six attempts. After the fifth attempt count is 5 and a retry is still allowed; after the
		// sixth, count is 6 and the loop ends.
		do {
			retry = false;
			count++;
			try {

				// The casts assume an HTTP or HTTPS URL. Any other scheme throws
				// ClassCastException, which the generic catch logs and retries like a network
				// error.
				URLConnection connection = newurl.openConnection();

				((HttpURLConnection) connection).setRequestMethod("GET");
				((HttpURLConnection) connection).connect();

				if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Only a Content-Encoding of exactly gzip is unwrapped; any other value, or
					// none, hands the raw body to the caller.
					String contentEncoding = connection.getContentEncoding();
					if (null != contentEncoding
							&& "gzip".equals(contentEncoding)) {
						is = new GZIPInputStream(
								((HttpURLConnection) connection)
										.getInputStream());
					} else {
						is = ((HttpURLConnection) connection).getInputStream();
					}
				}

				// A non-200 response leaves is null and waits one second before the next attempt,
				// while exceptions retry at once without that pause. After the last attempt the
				// method returns null. On success the open stream belongs to the caller, who must
				// close it.
				if (is == null) {
					Thread.sleep(1000);
					retry = true;
				}

			} catch (FileNotFoundException e) {
				DebugLog.logStackTrace(e);
				retry = true;
			} catch (IOException e) {
				DebugLog.logStackTrace(e);
				retry = true;
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
				retry = true;
			}

		} while ((count <= 5) && retry);
		return is;
	}

	/**
	 * ảnh sang byte[]
	 * 
	 * @param bitmap
	 * @return byte[]
	 */
	public static byte[] toJpegBytes(Bitmap bitmap) {
		// Quality 100 is still lossy JPEG, and JPEG drops alpha. The input bitmap is neither
		// changed nor recycled.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * dinh lai kich thuoc anh
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Width and height are scaled independently, so the aspect ratio is not kept: 400x200
		// scaled to 100x100 uses factors 0.25 and 0.5. Filtering is on, and the source is left for
		// the caller to recycle.
		Bitmap scaledBitmap = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		matrix.postScale(scaleWidth, scaleHeight);

		scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);

		return scaledBitmap;
	}

	/**
	 * quay
	 * 
	 * @param bitmap
	 * @param angle
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		// The source is always recycled after the copy, so callers must use only the returned
		// bitmap. Rotating by 90 or -90 swaps width and height in the result.
		Bitmap rotateBitmap = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		if (angle != 0) {
			matrix.postRotate(angle);
		}

		rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		bitmap.recycle();

		return rotateBitmap;
	}

	/**
	 * dinh anh lai kich thuoc
	 * 
	 * @param bitmap
	 * @param keepSize
	 * @param rotate
	 * @return Bitmap
	 */
	public static Bitmap fitAndRotate(Bitmap bitmap, int keepSize, int rotate) {
		// When both sides are within keepSize, the same instance comes back and rotate is ignored,
		// so callers must check identity and rotate themselves, as compressFileToJpeg does.
		// Otherwise the longer side becomes keepSize: 1200x800 with 600 gives ratio 1.5, newHeight
		// 400 and a scale of 0.5 on both axes. Rotation follows scaling in the same matrix, and
		// the source is not recycled.
		Bitmap fitBitmap = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > keepSize || height > keepSize) {
			float ratio = (float) width / (float) height;
			int newHeight = keepSize;
			int newWidth = keepSize;
			// A ratio of exactly 1 takes the else branch and gives keepSize x keepSize.
			if (ratio > 1) {
				newHeight = (int) (keepSize / ratio);
			} else {
				newWidth = (int) (keepSize * ratio);
			}

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			if (rotate != 0) {
				matrix.postRotate(rotate);
			}

			fitBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}
		return fitBitmap;
	}

	/**
	 * dinh lai kick thuoc anh
	 * 
	 * @param bitmap
	 * @param keepSize
	 * @return Bitmap
	 */
	public static Bitmap fitWithin(Bitmap bitmap, int keepSize) {
		// Uses the same aspect-preserving fit as fitAndRotate, without rotation. For 800x1200 with
		// 600 the ratio is about 0.667, so newWidth is 400 and newHeight is 600. An image already
		// within bounds is returned as the same instance.
		Bitmap fitBitmap = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > keepSize || height > keepSize) {
			float ratio = (float) width / (float) height;
			int newHeight = keepSize;
			int newWidth = keepSize;
			if (ratio > 1) {
				newHeight = (int) (keepSize / ratio);
			} else {
				newWidth = (int) (keepSize * ratio);
			}

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			fitBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}
		return fitBitmap;
	}

	/**
	 * Ve anh len nen trang
	 * 
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		// Builds a new ARGB_8888 bitmap of the same size. It is filled with opaque white, then the
		// source is drawn with SRC_IN, which keeps the source pixels scaled by the destination
		// alpha of 1. A null input is returned as null, and the source is not recycled.
		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final Rect rect2 = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			int color1 = 0xFFFFFFFF;
			canvas.drawColor(color1);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect2, rect, paint);
			return output;
		} else {
			return bitmap;
		}
	}

	/**
	 * chuyen ID mau sang mau
	 * 
	 * @param colorID
	 * @return int
	 */
	public static int getColor2(int colorID) {
		// Looks up a color resource through the application context, so no Activity is needed.
		return GlobalInfo.getInstance().getAppContext().getResources()
				.getColor(colorID);
	}

	/**
	 * ENCODE FILE TO JPEG
	 * 
	 * @param fileName
	 * @return byte[]
	 */
	public static byte[] compressFileToJpeg(String fileName) {
		// Reads only the bounds first, so a large file is never decoded at full size just to
		// choose the path. An OutOfMemoryError is logged and yields null, as does a file that is
		// not a readable image.
		byte[] compBitmapBytes = null;
		boolean quickRead = false;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			if (options.outWidth != -1) {// neu lay ra chinh xac tham so anh
											// thi chay code xu ly nhanh
				// anh khong qua to, lay kich thuoc goc
				if ((options.outWidth <= 600) && (options.outHeight <= 600)) {
					quickRead = true;
				}
			} else
				// khong xac dinh dc anh la gi
				return null;

			// The small path re-encodes at full size without applying EXIF rotation. The returned
			// JPEG therefore keeps the raw pixel orientation and carries none of the original
			// metadata.
			if (quickRead) {// anh nho, nen luon anh goc
				Bitmap tempBitmap = BitmapFactory.decodeFile(fileName);
				if (tempBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					tempBitmap.recycle();
					return baos.toByteArray();
				}
				return null;
			}

			// anh qua to, giam kich thuoc truoc khi nen
			int scale = 1;
			// Integer division of the longer side by 600 gives the sample size: 2000x1500 gives 3
			// and 700x500 gives 1. The exact fit to 600 is left to fitAndRotate.
			if (options.outWidth > options.outHeight)
				scale = options.outWidth / 600;
			else
				scale = options.outHeight / 600;
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			options2.inPurgeable = true;// cho he thong tu clear anh
			Bitmap tempBitmap = BitmapFactory.decodeFile(fileName, options2);
			if (tempBitmap != null) {
				int rotation = getExifRotation(fileName);
				Bitmap fitAndRotateBitmap = fitAndRotate(tempBitmap, 600,
						rotation);
				// If fitAndRotate scaled, the intermediate decode is freed here. If the sampled
				// bitmap already fits within 600, it came back unchanged and unrotated, so
				// rotation is done here, and rotateBitmap recycles the decode itself.
				if (fitAndRotateBitmap != tempBitmap) {
					tempBitmap.recycle();
				} else if (rotation != 0) {
					fitAndRotateBitmap = rotateBitmap(tempBitmap, rotation);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				fitAndRotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				fitAndRotateBitmap.recycle();
				return baos.toByteArray();
			}
			return null;

		} catch (OutOfMemoryError e) {
			DebugLog.logStackTrace(e);
		}
		return compBitmapBytes;
	}

	/**
	 * LAY RA HUONG QUAY CUA ANH
	 * 
	 * @param fileName
	 * @return int
	 */
	public static int getExifRotation(String fileName) {
		// Maps the EXIF orientation tag to degrees for Matrix.postRotate: 90, 180, or -90 for the
		// 270 value, which is the same turn. Any other value, including the mirrored orientations,
		// gives 0. A missing tag or an unreadable file ends in the catch and also yields 0.
		int rotationInDegrees = 0;
		try {
			ExifInterface exifReader = new ExifInterface(fileName);
			String s = exifReader.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (s.equals(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)))
				rotationInDegrees = 90;
			else if (s.equals(String.valueOf(ExifInterface.ORIENTATION_ROTATE_180)))
				rotationInDegrees = 180;
			else if (s.equals(String.valueOf(ExifInterface.ORIENTATION_ROTATE_270)))
				rotationInDegrees = -90;
		} catch (Throwable e) {
			DebugLog.logStackTrace(e);
		}

		return rotationInDegrees;
	}

	/** Thu nho anh theo ti le khi vuot qua kich thuoc cho phep */
	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		int realWidth = bitmap.getWidth();
		int realHeight = bitmap.getHeight();

		// The new size is bounded by width, then clamped to height. For
		// example, 400x800 with 300x300 gives ratio 0.5 and 150x300. A copy is always returned via
		// createScaledBitmap.
		if (realWidth > width || realHeight > height) {
			float ratio = (float) realWidth / (float) realHeight;

			int newHeight = realHeight;
			int newWidth = realWidth;

			if (ratio > 1) {
				newHeight = (int) (width / ratio);
				newWidth = width;
			} else {
				newWidth = (int) (width * ratio);
				newHeight = width;
			}
			// The height clamp handles wide limits: 1000x500 with 300x100 first gives 300x150,
			// then the height is clamped to 100 and the width becomes 200. Filtering is off in
			// createScaledBitmap.
			if (newHeight > height) {
				newHeight = height;
				newWidth = (int) (height * ratio);
			}

			return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		} else {
			return Bitmap.createScaledBitmap(bitmap, realWidth, realHeight,
					false);
		}
	}

	/**
	 * DOC ANH TU PATH
	 * 
	 * @param imagePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return byte[]
	 */
	public static byte[] readImageBytes(String imagePath, int maxWidth,
			int maxHeight) {
		// Returns JPEG bytes, or the original file bytes, for a local path. The result is null if
		// the bounds cannot be read or decoding fails. IOExceptions escape unchecked through
		// sneakyThrow, and OutOfMemoryError is rethrown rather than swallowed.
		byte[] imageBytes = null;

		int index = imagePath.indexOf(":/");
		if (index != -1) {
			imagePath = imagePath.substring(index + 1);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		if (options.outWidth != -1 && options.outHeight != -1) {
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			boolean readOriginal = false;
			int sampleSize = 1;

			// Width and height are swapped so that imageWidth is always the longer side. maxWidth
			// therefore bounds the long edge and maxHeight the short edge, whatever the
			// orientation.
			if (imageWidth < imageHeight) {
				int temp = imageWidth;
				imageWidth = imageHeight;
				imageHeight = temp;
			}

			if (imageWidth <= maxWidth && imageHeight <= maxHeight) {
				readOriginal = true;
			}

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];

			// An image that fits is returned as the unmodified file bytes, so its format and EXIF
			// metadata pass through and no rotation is applied.
			if (readOriginal) {

				int len = 0;
				FileInputStream fis = null;
				try {
					try {
						fis = new FileInputStream(imagePath);
						while ((len = fis.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						imageBytes = byteBuffer.toByteArray();
					} catch (OutOfMemoryError e) {
						throw e;
					} catch (Exception e) {
						throw e;
					} finally {
						if (fis != null) {
							fis.close();
							fis = null;
						}
					}
				} catch (IOException e) {
					// loi doc file duoc nem tiep ma khong khai bao throws
					throw sneakyThrow(e);
				}

			} else {

				// The side that overshoots more, in proportion, sets the integer sample size. For
				// 4000x3000 with 1280x960 the ratios are equal, so 4000/1280 gives 3, and the
				// decoder may use a power of two instead. Sampling is the only reduction, so the
				// result is not clamped to the limits.
				if ((double) imageWidth / (double) imageHeight >= (double) maxWidth
						/ (double) maxHeight) {
					sampleSize = imageWidth / maxWidth;
				} else {
					sampleSize = imageHeight / maxHeight;
				}

				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = sampleSize;
				options2.inPurgeable = true;

				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(imagePath, options2);
				} catch (OutOfMemoryError e) {
					throw e;
				}

				// The rotation is read after decoding, and rotateBitmap recycles the sampled
				// bitmap so that only the rotated copy remains. The encode then uses quality 90.
				final int rotationInDegrees = getExifRotation(imagePath);

				if (rotationInDegrees != 0 && bitmap != null) {
					bitmap = rotateBitmap(bitmap, rotationInDegrees);
				}

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
					bitmap.recycle();
					bitmap = null;
					imageBytes = byteBuffer.toByteArray();
				}

			}
		}

		return imageBytes;

	}

	/**
	 * NEN ANH VE BYTE
	 * 
	 * @param bitmap
	 * @param maxWidth
	 * @param maxHeight
	 * @return byte[]
	 */
	public static byte[] compressBitmapToBytes(Bitmap bitmap, int maxWidth,
			int maxHeight) {
		// Applies the same long-edge and short-edge rule as readImageBytes to a bitmap already in
		// memory. The path for a bitmap that fits compresses it without touching the input. The
		// downscale path recycles the input, so callers cannot reuse the bitmap after a downscale.
		byte[] imageBytes = null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width > 0 && height > 0) {
			int imageWidth = width;
			int imageHeight = height;
			boolean readOriginal = false;

			if (imageWidth < imageHeight) {
				int temp = imageWidth;
				imageWidth = imageHeight;
				imageHeight = temp;
			}

			if (imageWidth <= maxWidth && imageHeight <= maxHeight) {
				readOriginal = true;
			}

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			if (readOriginal) {

				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
					imageBytes = byteBuffer.toByteArray();
				} catch (OutOfMemoryError e) {
					throw e;
				} catch (Exception e) {
					throw e;
				}

			} else {

				// Fits the long edge to maxWidth, then clamps the short edge to maxHeight:
				// 1200x800 with 640x480 gives ratio 1.5 and 640x426, which fits. For a portrait
				// 800x1200, the pair is swapped back below to 426x640.
				float ratio = (float) imageWidth / (float) imageHeight;
				int newHeight = maxWidth;
				int newWidth = maxWidth;
				if (ratio > 1) {
					newHeight = (int) (maxWidth / ratio);
				} else {
					newWidth = (int) (maxWidth * ratio);
				}
				if (newHeight > maxHeight) {
					newHeight = maxHeight;
					newWidth = (int) (maxHeight * ratio);
				}

				// giu huong doc cua anh goc
				if (width < height) {
					int temp = newWidth;
					newWidth = newHeight;
					newHeight = temp;
				}

				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth,
						newHeight, false);
				bitmap.recycle();
				bitmap = null;

				if (bitmap2 != null) {
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
					bitmap2.recycle();
					bitmap2 = null;
					imageBytes = byteBuffer.toByteArray();
				}
			}
		}

		return imageBytes;

	}

	// tinh inSampleSize de giam kich thuoc anh khi decode
	public static int calculateInSampleSize(File mediaFile, int minWidth,
			int minHeight) {
		// A zero target returns 1 before any division takes place.
		if (minWidth == 0 || minHeight == 0) {
			return 1;
		}
		final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mediaFile.getAbsolutePath(),
				bmpFactoryOptions);

		// Both ratios are rounded up and applied only when both exceed 1, and the larger one is
		// taken. 2400x1800 against 600x600 gives 4 and 3, so the result is 4. 2400x500 gives a
		// height ratio of 1 and stays at 1. An unreadable file reports -1 bounds, which also ends
		// at 1.
		int heightRatio = (int) Math.ceil((float) bmpFactoryOptions.outHeight
				/ (float) minHeight);
		int widthRatio = (int) Math.ceil((float) bmpFactoryOptions.outWidth
				/ (float) minWidth);

		bmpFactoryOptions.inSampleSize = 1;

		if (heightRatio > 1 && widthRatio > 1) {

			if (heightRatio > widthRatio) {

				bmpFactoryOptions.inSampleSize = heightRatio;

			} else {

				bmpFactoryOptions.inSampleSize = widthRatio;

			}
		}

		int result = bmpFactoryOptions.inSampleSize;

		DebugLog.logDebug("BigPhotoCache",
				"bmpFactoryOptions.inSampleSize " + result);

		return result;
	}

	/**
	 * Bo sung app_image_background cho cac ViewGroup o Layout
	 * 
	 * @param view
	 * @param background
	 */
	public static void setBackgroundResource(View view, int background) {
		applyBackground(view, background, 1);
	}

	public static void setBackgroundColor(View view, int color) {
		applyBackground(view, color, 2);
	}

	public static void setBackgroundColorResource(View view, int color) {
		// The color resource is resolved first, because the color mode of applyBackground expects
		// a color value, not an id.
		applyBackground(view, getColor2(color), 2);
	}

	/**
	 * Mode 1 treats background as a drawable resource id and mode 2 as a color value. Any other
	 * mode, or a null view, does nothing.
	 */
	static void applyBackground(View view, int background, int mode) {
		if (view != null) {
			switch (mode) {
			case 1:
				// Padding is saved before and restored after, because setting a drawable
				// background can replace the view's padding with the drawable's own padding, as
				// with nine-patches.
				int paddingLeft = view.getPaddingLeft();
				int paddingRight = view.getPaddingRight();
				int paddingTop = view.getPaddingTop();
				int paddingBottom = view.getPaddingBottom();

				ViewGroup.LayoutParams lp = view.getLayoutParams();

				view.setBackgroundResource(background);

				if (lp != null) {
					view.setLayoutParams(lp);
				}

				view.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);

				break;

			case 2:

				view.setBackgroundColor(background);

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Named forms of the mode values that the switch in applyBackground compares as the literals 1
	 * and 2.
	 */
	static final int MODE_RESOURCE = 1;
	static final int MODE_COLOR = 2;

	public static com.nostra13.universalimageloader.core.DisplayImageOptions getDefaultOptions() {
		// Built on first use and then reused. This set shows a loading placeholder and falls back
		// to the album image for empty or failed URIs. It caches neither in memory nor on disk,
		// skips scaling and decodes as RGB_565.
		if (defaultOptions == null) {
			defaultOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.delayBeforeLoading(0)
					.showImageOnLoading(R.drawable.image_loading)
					.showImageForEmptyUri(R.drawable.album_default)
					.showImageOnFail(R.drawable.album_default).resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisk(false)
					.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
		}
		return defaultOptions;
	}

	public static com.nostra13.universalimageloader.core.DisplayImageOptions getExactOptions() {
		// Unlike the default set, this one caches in memory, scales to the exact view size and
		// shows no loading placeholder.
		if (exactOptions == null) {
			exactOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.delayBeforeLoading(0).showImageForEmptyUri(R.drawable.album_default)
					.showImageOnFail(R.drawable.album_default).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(false)
					.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
		}
		return exactOptions;
	}

	/**
	 * Filled lazily by getDefaultOptions and getExactOptions.
	 */
	private static volatile com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions;
	private static volatile com.nostra13.universalimageloader.core.DisplayImageOptions exactOptions;

	/** Share load error listener */
	public static final com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener loadErrorListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		@Override
		public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			// Turns the failure type into a readable message and logs it with the cause. A type
			// outside the listed cases logs a null message.
			String message = null;
			switch (failReason.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case DECODING_ERROR:
				message = "Image can't be decoded";
				break;
			case NETWORK_DENIED:
				message = "Downloads are denied";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			default:
				break;
			}
			DebugLog.logError("ImagePagerAdapter load image fail", message,
					failReason.getCause());
		}
	};

	/**
	 * Chuyen home ve URL dung cho moi he thong
	 * 
	 * @param relativePath
	 * @param imageView
	 */
	public static void displayImage(String relativePath, ImageView imageView,
			com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener) {
		// The sync server base is removed first, so full server URLs and relative paths both end
		// up relative. replaceFirst reads that base as a regular expression.
		relativePath = relativePath.replaceFirst(ServerConfig.getSyncUrl(), "");

		if (relativePath != null && imageView != null) {
			String uri = null;
			boolean defaultOption = true;
			if (relativePath.contains(AppPaths.ROOT_PATH)) {
				uri = "file://" + relativePath;
				defaultOption = false;
			} else {
				uri = ServerConfig.getSyncUrl() + relativePath;
				defaultOption = true;
			}
			dispatchDisplay(ImageLoader.getInstance(), uri, imageView, listener,
					defaultOption);
		}
	}

	public static void displayWithDefaultListener(String relativePath,
			ImageView imageView) {
		displayImage(relativePath, imageView, loadErrorListener);
	}

	public static void displayImageFromPath(String imagePath, ImageView imageView) {
		if (imagePath != null && imageView != null) {
			// The path is resolved against the product image base and shown with the loader's own
			// defaults and the shared error listener.
			String uri = resolvePath(imagePath);
			dispatchDisplay(ImageLoader.getInstance(),
					uri, imageView, loadErrorListener, true);
		}
	}

	private static void dispatchDisplay(ImageLoader imageLoader,
			String uri, ImageView imageView, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener, boolean etag) {
		// A true flag passes no options, so the loader's global configuration applies. False uses
		// getDefaultOptions, which turns caching off.
		if (uri != null && imageView != null) {
			if (etag) {
				imageLoader.displayImage(uri, imageView, listener);
			} else {
				imageLoader.displayImage(uri, imageView, getDefaultOptions(),
						listener);
			}
		}
	}

	/**
	 * The unchecked cast to the inferred T is erased at runtime, so a checked exception can leave
	 * a method that does not declare it. The declared RuntimeException return type only lets
	 * callers write 'throw sneakyThrow(e)' so the compiler sees that path end; nothing is ever
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
