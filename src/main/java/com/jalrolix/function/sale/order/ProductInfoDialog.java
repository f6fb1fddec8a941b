/*
 * Shows one product's details in an alert dialog: its code and name, category, type, price, stock,
 * units, an HTML introduction, and its media as a zoomable pager plus a horizontal thumbnail
 * strip. The constructor inflates and binds the views, but nothing is filled until onShow, so
 * setProductInfo must be called before the dialog is shown. The strip and the pager share
 * selectedIndex and currentIndex: tapping a thumbnail moves the pager, and paging calls
 * refreshSelection to mark the matching thumbnail. Tapping a pager page reaches onDismiss through
 * the adapter, which opens a cached file under the products folder or downloads it on a background
 * task and then opens it.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.HorizontalListView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import android.support.v4.view.ViewPager;
import com.jalrolix.common.image.zoom.ImageViewTouchDialog;
import com.jalrolix.common.image.zoom.ZoomPagerAdapter;
import com.jalrolix.common.image.zoom.ZoomViewPaperDialog;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.storage.AppPaths;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Product Info
 *
 */
public class ProductInfoDialog extends AbstractAlertDialog implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, PageSelectListener, ItemClickListener, ViewPager.OnPageChangeListener, OrderRefreshListener {
	/**
	 * Zoomable pager with one page per media item; collectFileNames gives it a new adapter on each
	 * show.
	 */
	private ZoomViewPaperDialog mediaPager;
	/**
	 * Index of the chosen media item; onDismiss uses it to pick the file name from fileNames.
	 */
	protected int selectedIndex;
	ImagePagerAdapter pagerAdapter;
	private ScrollView scrollView;
	private ProductDto productInfo;

	private TextView productCodeText;
	private TextView productNameText;
	private TextView productTypeText;
	private TextView productPartText;
	private TextView priceText;
	private TextView priceHeaderText;
	private TextView stockText;
	private TextView stockHeaderText;
	private LinearLayout stockLayout;
	private TextView uomText;
	private TextView resultText;
	private FrameLayout fullFrame;
	private ImageView fullImage;
	private LinearLayout galleryLayout;
	private HorizontalListView categoryList;
	private WebView introWebView;
	private MediaAdapter mediaAdapter;

	/**
	 * Kept equal to selectedIndex by the tap and page handlers; refreshSelection, downloadFile and
	 * the download task read the item at this index.
	 */
	private int currentIndex;

	/**
	 * Items backing the thumbnail strip, cleared and refilled with MediaItem.copy results on each
	 * showMedia call.
	 */
	private Vector<MediaItem> mediaItems = new Vector<>();

	/**
	 * Media URLs in the same order as the pager pages, so a page index maps straight to its file
	 * name.
	 */
	private ArrayList<String> fileNames;
	private MediaItem currentItem;

	int pendingIndex = 0;

	private boolean dismissRequested = true;

	/**
	 * SystemClock.elapsedRealtime value of the last tap that got past the throttle in onDismiss.
	 */
	private long lastActionTime = 0;

	private Context hostContext;

	public BaseFragment host;

	/**
	 * Width fills the parent and height wraps the content; the product itself is shown later, in
	 * onShow.
	 */
	public ProductInfoDialog(Context context, BaseFragment fragment, CharSequence title) {
		super(context, fragment, title, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		hostContext = context;
		View view = inflateContent(R.layout.od_layout_product_info_detail_add);
		host = fragment;
		// Must run before anything touches the text views, since this is where they are looked up.
		resetLayoutSize(view);

		// Runs after inflation because it looks up the pager and scroll view in the same content
		// view.
		bindPager(view);

		setCloseButtonVisible(true);
	}

	/**
	 * When mock mode is off, the whole stock row is shown only if the stock-total setting equals
	 * 1; in mock mode the stock value and its header are toggled separately instead.
	 */
	private void resetLayoutSize(View view) {
		productCodeText = (TextView) view.findViewById(R.id.tvProductCode);
		productNameText = (TextView) view.findViewById(R.id.tvProductName);
		productTypeText = (TextView) view.findViewById(R.id.tvProductType);
		productPartText = (TextView) view.findViewById(R.id.tvProductPart);
		fullFrame = (FrameLayout) view.findViewById(R.id.flImageViewFull);
		fullImage = (ImageView) view.findViewById(R.id.imgViewFull);
		fullImage.setOnClickListener(this);
		galleryLayout = (LinearLayout) view.findViewById(R.id.llGallery);
		galleryLayout.setVisibility(View.VISIBLE);
		categoryList = (HorizontalListView) view.findViewById(R.id.glCategoryView);
		uomText = (TextView) view.findViewById(R.id.tvUOM);
		priceHeaderText = (TextView) view.findViewById(R.id.tvPriceHeader);
		priceText = (TextView) view.findViewById(R.id.tvPrice);
		stockText = (TextView) view.findViewById(R.id.tvStock);
		if (!AppConfig.isMockEnabled()) {
			stockLayout = (LinearLayout) view.findViewById(R.id.llStock);
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
				stockLayout.setVisibility(View.VISIBLE);
			} else {
				stockLayout.setVisibility(View.GONE);
			}

		} else {
			stockHeaderText = (TextView) view.findViewById(R.id.tvStockHeader);
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
				stockText.setVisibility(View.VISIBLE);
				stockHeaderText.setVisibility(View.VISIBLE);
			} else {
				stockText.setVisibility(View.GONE);
				stockHeaderText.setVisibility(View.GONE);
			}
		}
		resultText = (TextView) view.findViewById(R.id.txtResult);
		introWebView = (WebView) view.findViewById(R.id.wvIntroduce);
		// Color 0 is fully transparent, so the dialog background shows behind the HTML.
		introWebView.setBackgroundColor(0);
		introWebView.getSettings().setJavaScriptEnabled(false);

	}

	/**
	 * Called from the constructor, when selectedIndex is still 0, so the pager starts on its first
	 * page; page changes are routed to onPageSelected.
	 */
	private void bindPager(View view) {
		mediaPager = (ZoomViewPaperDialog) view.findViewById(R.id.myfivepanelpager);
		scrollView = (ScrollView) view.findViewById(R.id.scroll);
		mediaPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// when touch the image, not allow scrollview
				// intercept event
				scrollView.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the pager itself, so swiping and zooming
				// still work.
				return false;
			}
		});
		mediaPager.setDialog(this);
		mediaPager.setOnPageChangeListener(this);
		mediaPager.setCurrentItem(selectedIndex);

	}

	/**
	 * onShow reads this each time the dialog is shown, so set it before show.
	 */
	public void setProductInfo(ProductDto productDTO) {
		this.productInfo = productDTO;
	}

	@Override
	protected void onStart() {
		// Scrolls back to the top on every start so a reopened dialog does not keep its old
		// position; an exception is only logged and start goes on.
		try {
			if (scrollView != null) {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		super.onStart();
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		// Without a product every view keeps its layout defaults.
		if (productInfo == null) {
			return;
		}
		// show Gia
		if (!AppConfig.isMockEnabled()) {
			// The header is the price label plus the currency in parentheses, with a trailing
			// colon only when mock mode is off.
			priceHeaderText.setText(StringUtils.getString(hostContext, R.string.TEXT_COLUM_PRICE)
					+ " (" + GlobalInfo.getInstance().getCurrency() + "):");

		} else {
			priceHeaderText.setText(StringUtils.getString(hostContext, R.string.TEXT_COLUM_PRICE)
					+ " (" + GlobalInfo.getInstance().getCurrency() + ")");
		}
		// Package price and unit price are joined by a slash, matching the units line below, which
		// lists uom2 then uom1.
		priceText.setText(DateUtils.formatNumber(productInfo.packagePrice, "f") + "/" + DateUtils.formatNumber(productInfo.price, "f"));
		// Ma.Ten SP
		String productcode = "";
		if (!StringUtils.isNullOrEmpty(productInfo.productCode)) {
			productcode += productInfo.productCode;
		} else {
			productcode += "N/A";
		}

		if (!StringUtils.isNullOrEmpty(productInfo.productName)) {
			productcode += " - " + productInfo.productName;
		} else {
			productcode += " - N/A";
		}
		productCodeText.setText(productcode);

		// Outside mock mode the category follows the part label; in mock mode only the category,
		// or N/A, is shown.
		if (!AppConfig.isMockEnabled()) {
			if (!StringUtils.isNullOrEmpty(productInfo.category)) {
				productPartText
						.setText(DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_PART)
								+ " " + productInfo.category);
			} else {
				productPartText
						.setText(DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_PART)
								+ " "
								+ "N/A");
			}
		} else {
			if (!StringUtils.isNullOrEmpty(productInfo.category)) {
				productPartText.setText(" " + productInfo.category);
			} else {
				productPartText.setText("N/A");
			}
		}

		// An empty stock leaves the text unchanged; otherwise Long.parseLong must succeed or a
		// NumberFormatException is thrown, and the value is formatted against convfact.
		if (!StringUtils.isNullOrEmpty(productInfo.stock)) {
			stockText.setText("" + DateUtils.formatQuantity(Long.parseLong(productInfo.stock), productInfo.convfact));
		}
		productTypeText.setText("" + productInfo.productType);
		uomText.setText(productInfo.uom2 + "/" + productInfo.uom1);

		// show Gioi thieu
		introWebView.getSettings().setSupportZoom(false);
		// With an introduction the web view replaces the result text; without one the result text
		// is shown instead.
		if (!StringUtils.isNullOrEmpty(productInfo.introduction)) {
			resultText.setVisibility(View.GONE);
			introWebView.setVisibility(View.VISIBLE);
			String htmlParams = productInfo.introduction;
			String htmlData;
			if (htmlParams != null) {
				// One double quote is stripped from each end, so "\"<b>Hi</b>\"" becomes
				// "<b>Hi</b>".
				if (htmlParams.startsWith("\"")) {
					htmlParams = htmlParams.substring(1, htmlParams.length());
				}
				if (htmlParams.endsWith("\"")) {
					htmlParams = htmlParams.substring(0, htmlParams.length() - 1);
				}

				// The fragment is wrapped in a minimal page that declares UTF-8 so non-ASCII text
				// renders; with a null base URL the page loads as about:blank.
				htmlData = "<html>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
						+ "<body>" + htmlParams + "</body></html>";

				introWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
			}
		} else {
			introWebView.setVisibility(View.GONE);
			resultText.setVisibility(View.VISIBLE);
		}
		// Runs first so the pager and fileNames exist before showMedia selects item 0; both
		// methods iterate mediaItems, so it must not be null.
		collectFileNames(productInfo.mediaItems);
		showMedia(productInfo.mediaItems);
	}

	/**
	 * Show cac file Media
	 */
	private void showMedia(List<MediaItem> result) {
		int mediaSize = result.size();
		if (mediaSize == 0) {
			galleryLayout.setVisibility(View.GONE);
			fullFrame.setVisibility(View.GONE);
		} else {
			galleryLayout.setVisibility(View.VISIBLE);
			fullFrame.setVisibility(View.VISIBLE);
			mediaItems.clear();
			for (int index = 0; index < mediaSize; index++) {
				MediaItem item = result.get(index);
				mediaItems.add(item.copy());
			}
			mediaAdapter = new MediaAdapter(activity, R.layout.layout_media_item, mediaItems, true);
			categoryList.setAdapter(mediaAdapter);

			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
					// A tap sets both indices, moves the pager and marks the thumbnail; when the
					// page changes, onPageSelected repeats the same refresh.
					currentIndex = which;
					selectedIndex = which;
					selectPagerPage(selectedIndex);
					MediaItem item = mediaItems.get(which);
					showItem(item);
					refreshSelection();
				}
			});
			if (mediaItems.size() > 0) {
				currentIndex = 0;
				selectedIndex = currentIndex;
				MediaItem item = mediaItems.get(0);
				refreshSelection();
				showItem(item);
			}
		}
	}

	private void selectPagerPage(int index) {
		mediaPager.setCurrentItem(index);
	}

	/** Collects the file paths of the media and binds them to the pager */
	private List<String> collectFileNames(List<MediaItem> result) {
		if (fileNames == null) {
			fileNames = new ArrayList<String>();
		} else {
			fileNames.clear();
		}
		for (MediaItem item : result) {
			fileNames.add(item.url);
		}
		pagerAdapter = new ImagePagerAdapter(activity, this, result);
		mediaPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter.setActionListener(this);
		return fileNames;
	}

	/**
	 * Publishes the media type to the global AppConfig.CURRENT_MODE; for type 1 the video
	 * placeholder is loaded into the full image, but in both branches the full image is hidden and
	 * the pager shown.
	 */
	private void showItem(MediaItem item) {
		currentItem = item;
		AppConfig.CURRENT_MODE = item.mediaType;
		if (item.mediaType == 1) {
			mediaPager.setVisibility(View.VISIBLE);
			fullImage.setImageResource(R.drawable.videofull);
			fullImage.setVisibility(View.GONE);
		} else {
			mediaPager.setVisibility(View.VISIBLE);
			fullImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears isSelected on every strip item, marks the one at currentIndex and redraws the strip;
	 * currentIndex must lie within mediaItems or elementAt throws ArrayIndexOutOfBoundsException.
	 */
	protected void refreshSelection() {
		for (MediaItem item : mediaItems) {
			item.isSelected = false;
			currentItem = item;
		}
		currentItem = mediaItems.elementAt(currentIndex);
		AppConfig.CURRENT_MODE = mediaItems.elementAt(currentIndex).mediaType;
		if (mediaItems.elementAt(currentIndex).mediaType == 1) {
			mediaPager.setVisibility(View.VISIBLE);
		} else {
			mediaPager.setVisibility(View.VISIBLE);
		}
		mediaItems.elementAt(currentIndex).isSelected = true;
		mediaAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the URL into the full image through BitmapUtil's default listener.
	 */
	private void loadImage(String url) {
		BitmapUtil.displayWithDefaultListener(url, fullImage);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

	}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void onItemClick(int event, View view, Object data) {
	}

	@Override
	public void onItemSelected3(View parent, Object selectedItem) {

	}

	@Override
	public void onItemSelected2(int selectedIndex, View parent, Object selectedItem) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		currentIndex = position;
		refreshSelection();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onDismiss() {
		// The progress dialog is shown before the throttle check, so the throttled path has to
		// close it again.
		activity.showProgressDialog(hostContext.getString(R.string.loading));
		// ignore repeated taps within 5 seconds
		if (SystemClock.elapsedRealtime() - lastActionTime < 5000) {
			activity.closeProgressDialog();
			return;
		}
		// Updated only when a tap passes, so taps at 0 s, 3 s and 6 s open media at 0 s and 6 s
		// only.
		lastActionTime = SystemClock.elapsedRealtime();
		String fileName = fileNames.get(selectedIndex);
		// The type comes from currentItem, set by showItem and refreshSelection, while the name
		// comes from selectedIndex.
		int format = currentItem.mediaType;
		
		File f = new File(AppPaths.ROOT_PATH + "PRODUCTS/");

		if (ViewUtils.fileExists(f, fileName)) {
			String path = AppPaths.ROOT_PATH + "PRODUCTS/" + fileName;
			activity.closeProgressDialog();
			openMedia(path, format);
		} else {
			if (ViewUtils.isNetworkAvailable()) {
				// Progress stays up here; the download task closes it when it opens the file or
				// reports failure.
				new DownloadMediaTask().execute(GlobalInfo.getInstance().getServerImageProduct() + fileName);
			} else {
				activity.closeProgressDialog();
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
			}
		}
	}

	private void openMedia(String path, int format) {
		ViewUtils.openMedia(activity, path, format);
	}

	@Override
	public void onBackPressed() {
		dismissRequested = true;
		activity.closeProgressDialog();

	}

	/**
	 * Downloads one URL off the main thread. A successful path is published and, on the main
	 * thread, stored as localPath of the item at currentIndex and opened; on failure the result is
	 * null and onPostExecute closes the progress and shows a warning.
	 */
	private class DownloadMediaTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			activity.showProgressDialog(DateUtils.getString(R.string.downloading_product_info));
		}

		@Override
		protected String doInBackground(String... params) {

			String downloadPath = null;
			String fileURL = params[0];

			try {
				downloadPath = downloadFile(fileURL);
				// Hands the path to the main thread while this method is still running, so the
				// file opens before onPostExecute.
				publishProgress(downloadPath);
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
			return downloadPath;
		}

		@Override
		protected void onProgressUpdate(String... downloadPath) {
			super.onProgressUpdate(downloadPath);
			if (downloadPath != null) {
				// currentIndex is read at delivery time, so the path goes to whichever item is
				// current then.
				MediaItem currentItem = mediaItems.get(currentIndex);
				currentItem.localPath = downloadPath[0];
				activity.closeProgressDialog();
				ViewUtils.openMedia(activity, currentItem.localPath, currentItem.mediaType);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			showDownloadError(result);
		}

		protected void showDownloadError(String result) {
			// A non-null result means onProgressUpdate has already opened the file, so nothing
			// more is done.
			if (result == null) {
				activity.closeProgressDialog();
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_WARNING_DOWNLOAD_FILE));
			}
		}
	}

	/**
	 * Format 0 is treated as a local image file wrapped in a file URI; any other format is parsed
	 * as a URI and typed video/mp4; with no app to handle it, the error is logged and a message
	 * shown.
	 */
	private void playMedia(String path, int format) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		if (format == 0) {
			File file = new File(path);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
		} else {
			Uri uri = Uri.parse(path);
			intent.setDataAndType(uri, "video/mp4");
		}

		try {
			hostContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			DebugLog.logStackTrace(ex);
			activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_NOT_FOUND_PLAY_MEDIA));
		}
	}

	/**
	 * One page per media item, each a zoomable image view tied to the host dialog; saved state is
	 * ignored, so pages are always rebuilt from items.
	 */
	private class ImagePagerAdapter extends ZoomPagerAdapter {

		private LayoutInflater inflater;
		private List<MediaItem> items;
		private View.OnTouchListener touchListener = null;
		private OrderRefreshListener listener = null;
		private AbstractAlertDialog host;

		public ImagePagerAdapter(Activity activity, AbstractAlertDialog dialog, List<MediaItem> medias) {
			inflater = activity.getLayoutInflater();
			items = medias;
			host = dialog;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Do nothing
		}

		@Override
		public Parcelable saveState() {
			// Do nothing
			return null;
		}

		@Override
		public void startUpdate(View container) {
			// Do nothing
		}

		@Override
		public void finishUpdate(View container) {
			// Do nothing
		}

		private View.OnTouchListener createTouchListener() {
			return new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			};
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.layout_item_pager_image_dialog, container, false);
			MediaItem item = items.get(position);
			final ImageViewTouchDialog etouchView = (ImageViewTouchDialog) imageLayout.findViewById(R.id.image);
			etouchView.setDialog(host);
			
			if (AppConfig.ANIMATIONS_ENABLED) {
				// Created once and shared across pages, and only when ANIMATIONS_ENABLED is set;
				// it returns false so touches still reach the zoom view.
				if(touchListener == null) {
					touchListener = createTouchListener();
				}
				etouchView.setOnTouchListener(touchListener);
			}
			// No image is loaded for type 1 items; others load asynchronously and the bitmap is
			// set on the zoom view when loading completes.
			if (item.mediaType != 1) {
				BitmapUtil.displayImage(item.url, etouchView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						// On failure the call is forwarded to BitmapUtil.loadErrorListener when one
						// is set. On success the bitmap is placed in the zoomable view.
						if (BitmapUtil.loadErrorListener != null) {
							BitmapUtil.loadErrorListener.onLoadingFailed(imageUri, view, failReason);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						etouchView.setBitmap(loadedImage, true);
					}

				});
				
			}
			// Fires onRefresh when the page three from the end is built: with 5 items that is
			// position 2, and with fewer than 3 items no position matches.
			if (getCount() - 3 ==  position) {
				if(listener != null) {
					listener.onRefresh(); }
			}
			// A tap anywhere on a page sends onDismiss to the listener, which is how the dialog
			// learns to open the media.
			imageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onDismiss();
					}
				}
			});

			// The page view is its own key object, which isViewFromObject matches with equals.
			container.addView(imageLayout, 0);

			return imageLayout;
		}

		public void setTouchListener(View.OnTouchListener touchListener) {
			this.touchListener = touchListener;
		}

		public void setActionListener(OrderRefreshListener listener) {
			this.listener = listener;
		}

		/**
		 * Same effect as setActionListener; both replace the single listener.
		 */
		public void setActionListener2(OrderRefreshListener listener) {
			this.listener = listener;
		}

	}

	/**
	 * Streams the URL into ROOT_PATH + "PRODUCTS/", named from the current item's url through
	 * StringUtils.toFileName with .jpg for type 0 and .mp4 otherwise, and returns the absolute
	 * path; a null stream raises RuntimeException.
	 */
	private String downloadFile(String file_url) throws IOException {
		MediaItem item = mediaItems.get(currentIndex);

		URL url = new URL(file_url);
		URLConnection connection = url.openConnection();
		connection.connect();
		InputStream is = connection.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		
		File root = new File(AppPaths.ROOT_PATH + "PRODUCTS/");
		// Creates the folder on first download and does nothing when it already exists.
		root.mkdirs();
		File myFile;
		if (item.mediaType == 0) {
			myFile = new File(root, StringUtils.toFileName(item.url) + ".jpg");
		} else {
			myFile = new File(root, StringUtils.toFileName(item.url) + ".mp4");
		}
		myFile.deleteOnExit();

		String outputFilePath = myFile.getAbsolutePath();
		FileOutputStream fos = null;
		byte[] buffer = new byte[128];
		int c;

		try {
			fos = new FileOutputStream(myFile);
			try {
				// Copies 128 bytes at a time until read returns 0 or -1.
				while ((c = is.read(buffer)) > 0) {
					fos.write(buffer, 0, c);
				}
			} catch (Exception ex) {
				// remove the partially written file
				is.close();
				fos.close();
				File f = new File(outputFilePath);
				if (f.exists())
					f.delete();
				throw ex;

			}
			fos.close();

		} catch (IOException e) {
			DebugLog.logStackTrace(e);
			throw e;
		} finally {
			// Closes both streams on every path, logging a close error instead of throwing it.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					DebugLog.logStackTrace(e);
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				DebugLog.logStackTrace(e);
			}
		}

		return outputFilePath;
	}

}
