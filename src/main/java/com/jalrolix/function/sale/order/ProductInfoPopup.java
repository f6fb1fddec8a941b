/*
 * Shows a dialog with a product's code, name, category and conversion line, plus a horizontal
 * strip of its images and videos. setProduct must be called before the dialog is shown, because
 * onShow reads the stored product to fill the texts and the strip. Selecting a strip item marks it
 * and shows it in the large view. Tapping the large view opens the media from the PRODUCTS folder
 * if the file is already there; otherwise an AsyncTask downloads it and opens it once the local
 * path is published. selectedIndex is the state shared by the strip listener, refreshSelection,
 * downloadFile and the task.
 */
package com.jalrolix.function.sale.order;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.control.HorizontalListView;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.MediaAdapter;
import com.jalrolix.function.dto.debit.MediaItem;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProductInfoPopup extends AbstractAlertDialog {

	private ProductDto product;

	public BaseFragment parentScreen;

	/** id product */
	private TextView codeText;

	/** product name */
	private TextView nameText;

	/** product convfact */
	private TextView typeText;

	private TextView partText;

	WebView webView;

	private FrameLayout fullImageLayout;
	private ImageView fullImageView;
	private LinearLayout galleryLayout;
	private TextView noImageText;
	private HorizontalListView mediaListView;

	private MediaAdapter mediaAdapter;

	private Vector<MediaItem> mediaItems = new Vector<MediaItem>();

	private int selectedIndex;
	private MediaItem selectedMedia;

	public ProductInfoPopup(Context context, BaseFragment aParentScreen,
			CharSequence title) {

		super(context, aParentScreen, title, -1, -2);
		// The context is kept so openMediaExternally can start the viewer activity.
		hostContext = context;
		View v = inflateContent(R.layout.od_layout_product_info_detail);
		this.parentScreen = aParentScreen;
		resetLayoutSize(v);
		this.setCloseButtonVisible(true);
	}

	/**
	 * This method only looks up the child views and wires the click on the full image; it changes
	 * no sizes.
	 */
	private void resetLayoutSize(View v) {
		codeText = (TextView) v.findViewById(R.id.tvProductCode);
		nameText = (TextView) v.findViewById(R.id.tvProductName);
		typeText = (TextView) v.findViewById(R.id.tvProductType);
		partText = (TextView) v.findViewById(R.id.tvProductPart);

		fullImageLayout = (FrameLayout) v.findViewById(R.id.flImageViewFull);
		fullImageView = (ImageView) v.findViewById(R.id.imgViewFull);
		fullImageView.setOnClickListener(this);

		galleryLayout = (LinearLayout) v.findViewById(R.id.llGallery);
		galleryLayout.setVisibility(View.VISIBLE);

		mediaListView = (HorizontalListView) v
				.findViewById(R.id.glCategoryView);

		noImageText = (TextView) v.findViewById(R.id.tvnoImage);

	}

	public void setProduct(ProductDto dto) {
		this.product = dto;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		// When no product has been set, the fields keep the texts from the layout.
		if (product != null) {
			// Each text falls back to its label followed by N/A when the field is null or empty;
			// for example, an empty code shows the ID label and then N/A.
			if (!StringUtils.isNullOrEmpty(product.productCode)) {
				codeText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_ID)
						+ " " + product.productCode);
			}
			else  {
				codeText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_ID)
						+ " N/A");
			}
			if (!StringUtils.isNullOrEmpty(product.productName)) {
				nameText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_NAME)
						+ " " + product.productName);
			}
			else  {
				nameText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_NAME)
						+ " N/A");
			}
			if (!StringUtils.isNullOrEmpty(product.category)) {
				partText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_PART)
						+ " " + product.category);
			}
			else  {
				partText.setText(DateUtils
						.getString(R.string.TEXT_PRODUCT_DETAIL_PART)
						+ " N/A");
			}
			// The conversion line is written as label, convfact, uom1/uom2; for example, convfact
			// 12 with units A and B ends in "12 A/B".
			typeText.setText(DateUtils
					.getString(R.string.TEXT_PRODUCT_DETAIL_CONVFACT_COLON)
					+ " "
					+ product.convfact
					+ " " + product.uom1 + "/" + product.uom2);


	    	// product.mediaItems must be non-null, because showMediaList reads its size directly.
	    	showMediaList(product.mediaItems);
		}

	}

	private void showMediaList(List<MediaItem> lstMedia) {
		int sz = lstMedia.size();
		// An empty list hides both the strip and the large view and shows the no-image text
		// instead.
		if (sz == 0) {
			galleryLayout.setVisibility(View.GONE);
			noImageText.setVisibility(View.VISIBLE);
			fullImageLayout.setVisibility(View.GONE);
		} else {
			noImageText.setVisibility(View.GONE);
			galleryLayout.setVisibility(View.VISIBLE);
			fullImageLayout.setVisibility(View.VISIBLE);
			// The strip holds the objects returned by copy(), and refreshSelection sets isSelected
			// on those objects.
			mediaItems.clear();
			for (int i = 0; i < sz; i++) {
				MediaItem item = lstMedia.get(i);
				mediaItems.add(item.copy());
			}
			mediaAdapter = new MediaAdapter(activity,
					R.layout.layout_media_item, mediaItems, true);
			mediaListView.setAdapter(mediaAdapter);
			// The listener updates selectedIndex first, because refreshSelection uses it to mark
			// the tapped item.
			this.mediaListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ProductInfoPopup.this.selectedIndex = position;
							MediaItem item = mediaItems.get(position);
							showSelectedMedia(item);
							refreshSelection();
						}
					});

			// The first item is shown right away, so the large view has content as soon as the
			// dialog opens with media.
			if (mediaItems.size() > 0) {
				this.selectedIndex = 0;
				MediaItem item = mediaItems.get(0);
				refreshSelection();
				showSelectedMedia(item);
			}
		}
	}

	private void showSelectedMedia(MediaItem item) {
		selectedMedia = item;
		// Type 1 shows a fixed video placeholder; any other type loads the image from the server's
		// product image base joined with the item's url.
		if (item.mediaType == 1) {
			fullImageView.setImageResource(R.drawable.videofull);
		} else {
			String url = GlobalInfo.getInstance().getServerImageProduct()
					+ item.url;
			loadImage(url);
		}
	}

	/**
	 * Every item is unmarked and then only the item at selectedIndex is marked, so exactly one
	 * item is highlighted after each call.
	 */
	protected void refreshSelection() {
		Iterator<MediaItem> it = mediaItems.iterator();
		while (it.hasNext()) {
			MediaItem image = (MediaItem) it.next();
			image.isSelected = false;
		}
		mediaItems.elementAt(selectedIndex).isSelected = true;
		mediaAdapter.notifyDataSetChanged();
	}

	private void loadImage(String url) {
		BitmapUtil.displayWithDefaultListener(url, fullImageView);
	}

	long lastClickTime = 0;

	Context hostContext;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == fullImageView) {
			// Taps within 5000 ms of the last accepted tap are ignored; for example, a second tap
			// after 3 s does nothing, so the same download is not started twice.
			if (SystemClock.elapsedRealtime() - lastClickTime >= 5000) {
				lastClickTime = SystemClock.elapsedRealtime();
				String fileName = "";
				// The local name comes from the url, with .jpg for type 0 and .mp4 for any other
				// type. downloadFile uses the same rule, so a finished download is found here on
				// the next tap.
				if (selectedMedia.mediaType == 0) {
					fileName = StringUtils.toFileName(selectedMedia.url)
							+ ".jpg";
				} else {
					fileName = StringUtils.toFileName(selectedMedia.url)
							+ ".mp4";
				}
				File fdir = new File(AppPaths.ROOT_PATH
						+ "PRODUCTS/");
				if (ViewUtils.fileExists(fdir, fileName)) {
					ViewUtils.openMedia(activity, AppPaths.ROOT_PATH
							+ "PRODUCTS/"
							+ fileName, selectedMedia.mediaType);
				} else {
					// Without a network, only a message is shown and nothing is downloaded.
					if (!ViewUtils.isNetworkAvailable()) {
						this.activity
								.showMessage((CharSequence) StringUtils
										.getString(activity,
											R.string.
											TEXT_NETWORK_DISABLE_PRODUCT_INFO));
					} else {
						// bat dau download file về
						new ImageDownloadTask()
								.execute(GlobalInfo.getInstance().
										getServerImageProduct()
										+ selectedMedia.url);
					}
				}
			}
		}
	}

	/**
	 * Images are passed as a file Uri and videos by parsing the string as a Uri. If no app can
	 * handle the intent, a message is shown instead of the exception escaping.
	 */
	private void openMediaExternally(String fileName, int mediaType) {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (mediaType == 0) {
			intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/*");
		} else {
			intent.setDataAndType(Uri.parse(fileName), "video/mp4");
		}
		try {
			hostContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.logStackTrace(e);
			this.activity.showMessage((CharSequence) StringUtils.getString(activity,
					R.string.TEXT_NOT_FOUND_PLAY_MEDIA));
		}
	}

	int retryCount = 0;

	/**
	 * Downloads the selected media into the products folder and returns its local path.
	 */
	private String downloadFile(String img_path) throws IOException {
		// The file name comes from the item at selectedIndex, while the address to fetch comes
		// from the argument.
		MediaItem item = mediaItems.get(selectedIndex);
		URL url = new URL(img_path);
		URLConnection con = url.openConnection();
		con.connect();
		InputStream is = null;
		is = con.getInputStream();

		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		File root = new File(AppPaths.ROOT_PATH
				+ "PRODUCTS/");
		root.mkdirs();

		File file;

		if (item.mediaType == 0) {
			file = new File(root, StringUtils.toFileName(item.url)
					+ ".jpg");
		} else {
			file = new File(root, StringUtils.toFileName(item.url)
					+ ".mp4");
		}

		file.deleteOnExit();
		FileOutputStream os = null;
		String fileName = file.getAbsolutePath();
		try {

			// Data is copied in 128-byte chunks until read signals the end of the stream.
			int bufferSize = 128;
			byte[] ba = new byte[bufferSize];

			os = new FileOutputStream(file);
			int n = 0;
			try {
				while ((n = is.read(ba)) > 0) {
					os.write(ba, 0, n);
				}
			} catch (Exception e) {
				is.close();
				os.close();
				File filecheck = new File(fileName);
				if (filecheck.exists()) {
					filecheck.delete();
				}
				throw e;
			}
			os.close();
		} catch (IOException e) {
			DebugLog.logStackTrace(e);
			throw e;
		} finally {
			// The finally block closes the streams again and only logs any error from those
			// closes.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					DebugLog.logStackTrace(e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					DebugLog.logStackTrace(e);
				}
			}
		}

		// The absolute path is returned so the task can store it on the item and open the file.
		return fileName;

	}

	private class ImageDownloadTask extends
			AsyncTask<String, String, String> {

		/**
		 * koi tao doi tuong td
		 */
		public ImageDownloadTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String img_path = params[0];
			String retVal = "";
			try {
				// The path is sent through publishProgress so it is opened on the UI thread. Any
				// failure makes the result null, which onPostExecute reports.
				retVal = downloadFile(img_path);
				publishProgress(retVal);
			} catch (Exception e) {
				// Couldn't download the file
				DebugLog.logStackTrace(e);
				retVal = null;
			}
			return retVal;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values != null) {
				// The path is stored on the selected item, and the progress dialog opened in
				// onPreExecute is closed before the file is opened.
				MediaItem item = mediaItems.get(selectedIndex);
				item.localPath = values[0];
				activity.closeProgressDialog();
				ViewUtils.openMedia(activity, item.localPath, item.mediaType);
			}
		}

		protected void onDownloadFinished(String fileName) {
			// Only failure needs handling here, because success was already handled in
			// onProgressUpdate.
			if (fileName == null) {
				activity.closeProgressDialog();
			activity.showMessage(
					(CharSequence) StringUtils.getString(activity,
							R.string.TEXT_WARNING_DOWNLOAD_FILE));
			}
		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog(DateUtils.getString(R.string.downloading_product_info));
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}
	}
}
