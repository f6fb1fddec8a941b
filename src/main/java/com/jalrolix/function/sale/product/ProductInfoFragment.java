/*
 * Shows one product's details. onCreateView fills text views from the fragment arguments and sends
 * a detail request for productId with action 125. onDataEvent receives the resulting
 * ProductDetail. Its media items feed both the zoomable pager (ImagePagerAdapter) and the
 * thumbnail strip (MediaAdapter over the products vector), and its HTML goes to a WebView.
 * currentIndex and selectedIndex are shared by thumbnail clicks, page swipes and refreshSelection,
 * which highlights one thumbnail. Tapping a pager page calls back into onImageClicked, which opens
 * the media from the PRODUCTS folder or downloads it first on a background task.
 */
package com.jalrolix.function.sale.product;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.HorizontalListView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.image.gallery.GalleryAdapter;
import com.jalrolix.common.image.zoom.ImageViewTouch;
import com.jalrolix.common.image.zoom.ZoomPagerAdapter;
import com.jalrolix.common.image.zoom.ZoomViewPaper;
import android.support.v4.view.ViewPager;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.DMSScrollView;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.MediaAdapter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.MediaItem;
import com.jalrolix.function.dto.view.ProductDetail;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The fragment is also the pager adapter's ProductInfoCallback (setupImagePager passes this), so
 * page taps land in onImageClicked. The other listener methods here are empty.
 */
public class ProductInfoFragment extends BaseFragment implements OnClickListener, OnTouchListener, OnItemClickListener,
        PageSelectListener, ViewPager.OnPageChangeListener,
        ProductInfoCallback {
    TextView specificationsView;
    TextView uomView;
    TextView priceView;
    TextView stockView;
    TextView stockHeaderView;
    LinearLayout stockLayout;
    TextView categoryView;
    TextView priceHeaderView;
    private ImageView fullImageView;
    private String productId;
    private TextView productNameView;
    HorizontalListView thumbnailList;
    MediaAdapter galleryAdapter;
    ZoomViewPaper imagePager;
    ImagePagerAdapter pagerAdapter;
    private LinearLayout galleryLayout;
    private FrameLayout imageContainer;
    private TextView resultView;
    /**
     * Index of the page shown in the pager. onImageClicked also uses it to look up
     * productFileNames, so it must stay below that list's size.
     */
    protected int currentIndex;
    /**
     * Media URLs in the order the pager shows them, rebuilt on every detail response so that entry
     * i matches page i.
     */
    ArrayList<String> productFileNames;
    public static final String TAG = ProductInfoFragment.class.getName();
    private WebView introduceWebView;
    private GestureDetector gestureDetector;
    /**
     * Index into products of the highlighted thumbnail. The click path and the page-change path
     * both set it equal to currentIndex.
     */
    private int selectedIndex;
    private TextView productCodeView;
    private TextView descriptionView;
    /**
     * Backs the thumbnail adapter and holds attachm.copy() results rather than the items handed to
     * the pager. refreshSelection flips isSelected on these entries.
     */
    public Vector<MediaItem> products = new Vector<MediaItem>();
    /**
     * Set true in onResume and cleared by onImageClicked, so only one open or download runs per
     * resume.
     */
    private boolean canRefresh;
    /**
     * The media item last shown or selected. Its mediaType decides image versus video handling in
     * onImageClicked.
     */
    MediaItem currentProduct;

    /**
     * Creates a new instance with the given arguments.
     */
    public static ProductInfoFragment newInstance(Bundle data) {
        // The bundle must carry the INTENT_PRODUCT_* strings that onCreateView reads. onCreateView
        // calls getArguments() without a null check.
        ProductInfoFragment f = new ProductInfoFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated content goes to super.onCreateView, and every later findViewById runs on
        // the view the base class returns.
        ViewGroup layoutContent = (ViewGroup) inflater.inflate(R.layout.pro_layout_introduce_product,
                container, false);
        View v = super.onCreateView(inflater,layoutContent, savedInstanceState);
        // Global flag read by ImagePagerAdapter.instantiateItem. With it false, pages get no extra
        // touch listener.
        AppConfig.ANIMATIONS_ENABLED = false;

        Bundle data = getArguments();
        // The argument keys and the local names are offset. price1 holds INTENT_PRODUCT_UNIT,
        // price2 holds PRICE1, uom holds PRICE2 and uomExchange holds SPECIFICATIONS. Each value
        // is shown in the view its local name suggests.
        productId = data.getString("INTENT_PRODUCT_ID");
        String productCode = data.getString("INTENT_PRODUCT_CODE");
        String productName = data.getString("INTENT_PRODUCT_NAME");
        String categoryCode = data.getString("INTENT_PRODUCT_ROW");
        String price1 = data.getString("INTENT_PRODUCT_UNIT");
        String price2 = data.getString("INTENT_PRODUCT_PRICE1");
        String uom = data.getString("INTENT_PRODUCT_PRICE2");
        String uomExchange = data.getString("INTENT_PRODUCT_SPECIFICATIONS");
        String numStock = data.getString("INTENT_PRODUCT_INVENTORY");

        priceHeaderView = (TextView) v.findViewById(R.id.tvPriceHeader);

        imageContainer = (FrameLayout) v.findViewById(R.id.flImageViewFull);
        imageContainer.setOnClickListener(this);
        fullImageView = (ImageView) v.findViewById(R.id.imgViewFull);
        fullImageView.setOnClickListener(this);
        productNameView = (TextView) v.findViewById(R.id.tvProductName);
        fullImageView.setVisibility(View.GONE);
        resultView = (TextView) v.findViewById(R.id.txtResult);
        categoryView = (TextView) v.findViewById(R.id.tvCate);
        categoryView.setText(categoryCode);

        uomView = (TextView) v.findViewById(R.id.tvUOM);
        // A null or empty price1 shows the N/A string instead.
        if(!StringUtils.isNullOrEmpty(price1)){
            uomView.setText(price1);
        }else{
            uomView.setText(R.string.TEXT_BLANK_N_A);
        }
        priceView = (TextView) v.findViewById(R.id.tvPrice);
        // Placeholder text only. Both branches below overwrite priceView with formatted numbers.
        priceView.setText(price2 + "/" + uom);
        specificationsView = (TextView) v.findViewById(R.id.tvConfact);
        specificationsView.setText(uomExchange);
        stockView = (TextView) v.findViewById(R.id.tvStock);
        stockView.setText(numStock);
        // Stock is shown only when getStockTotalAllowed() is 1. Outside mock mode the whole
        // llStock row toggles; in mock mode the value and its header toggle separately.
        if(!AppConfig.isMockEnabled()){
            stockLayout = (LinearLayout) v.findViewById(R.id.llStock);
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
                stockLayout.setVisibility(View.VISIBLE);
            } else {
                stockLayout.setVisibility(View.GONE);
            }
        }else{
            stockHeaderView = (TextView) v.findViewById(R.id.tvStockHeader);
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
                stockView.setVisibility(View.VISIBLE);
                stockHeaderView.setVisibility(View.VISIBLE);
            } else {
                stockView.setVisibility(View.GONE);
                stockHeaderView.setVisibility(View.GONE);
            }
        }

        // Both branches fill the same views. Only the category label differs, since the non-mock
        // branch prefixes it with the TEXT_PRODUCT_CATE_COLON2 string.
        if(!AppConfig.isMockEnabled()){
            if(priceHeaderView != null)
                priceHeaderView.setText(StringUtils.getString(getActivity(), R.string.TEXT_COLUM_PRICE)
                        + " (" + GlobalInfo.getInstance().getCurrency() + "):");

            productCodeView = (TextView) v.findViewById(R.id.tvProductCode);
            productCodeView.setText(productCode + " - " + productName);

            if(!StringUtils.isNullOrEmpty(categoryCode)){
                categoryView.setText(StringUtils.getString(getActivity(),
                        R.string.TEXT_PRODUCT_CATE_COLON2) + " " + categoryCode);
            }else{
                categoryView.setText(StringUtils.getString(getActivity(),
                        R.string.TEXT_PRODUCT_CATE_COLON2) + " " + DateUtils
                        .getString(R.string.TEXT_BLANK_N_A));
            }

            // When getHowToShowPrice() is 1, only uom is shown; otherwise the text is
            // "price2/uom". Each value goes through Double.parseDouble, so a null argument throws
            // NullPointerException and non-numeric text throws NumberFormatException.
            if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
                priceView.setText(DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(uom)), "f"));
            } else {
                priceView.setText(DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(price2)), "f") + "/" + DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(uom)), "f"));
            }

            // An empty numStock counts as 0. uomExchange is parsed as an int and passed to
            // formatQuantity with the stock, and a null uomExchange shows N/A.
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
                long sto = 0;
                if (!StringUtils.isNullOrEmpty(numStock)) {
                    sto = Long.parseLong(numStock);
                }
                if(uomExchange == null){
                    stockView.setText(R.string.TEXT_BLANK_N_A);
                }else{
                    stockView.setText(DateUtils.formatQuantity(sto,Integer.parseInt(uomExchange)));
                }
            }
            descriptionView = (TextView) v.findViewById(R.id.tvDescription);
        }else{
            if(priceHeaderView != null)
                priceHeaderView.setText(StringUtils.getString(getActivity(), R.string.TEXT_COLUM_PRICE)
                + " (" + GlobalInfo.getInstance().getCurrency() + "):");

            productCodeView = (TextView) v.findViewById(R.id.tvProductCode);
            productCodeView.setText(productCode + " - " + productName);

            if(!StringUtils.isNullOrEmpty(categoryCode)){
                categoryView.setText(categoryCode);
            }else{
                categoryView.setText(R.string.TEXT_BLANK_N_A);
            }

            if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
                // Same price rule as the non-mock branch, with the same parse exceptions on null
                // or non-numeric input.
                priceView.setText(DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(uom)), "f"));
            } else {
                priceView.setText(DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(price2)), "f") + "/" + DateUtils.formatNumber(Double.valueOf(Double
                        .parseDouble(uom)), "f"));
            }

            // Same stock rule as above: numStock defaults to 0 and uomExchange must parse as an
            // int unless it is null.
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
                long sto = 0;
                if (!StringUtils.isNullOrEmpty(numStock)) {
                    sto = Long.parseLong(numStock);
                }
                if(uomExchange == null){
                    stockView.setText(R.string.TEXT_BLANK_N_A);
                }else{
                    stockView.setText(DateUtils.formatQuantity(sto,Integer.parseInt(uomExchange)));
                }
            }
            descriptionView = (TextView) v.findViewById(R.id.tvDescription);
        }


        // The gallery starts visible, and showGallery hides it once the response carries no media.
        galleryLayout = (LinearLayout) v.findViewById(R.id.llGallery);
        galleryLayout.setVisibility(View.VISIBLE);
        thumbnailList = (HorizontalListView) v.findViewById(R.id.glCategoryView);

        // JavaScript is disabled and a transparent background is set. Content arrives later
        // through showIntro.
        introduceWebView = (WebView) v.findViewById(R.id.wvIntroduce);
        introduceWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        introduceWebView.getSettings().setJavaScriptEnabled(false);

        setTitle(R.string.TITLE_PRODUCT_INFO);
        // Starts the detail request. The progress dialog it opens is closed in onDataEvent,
        // onErrorEvent or onResume.
        setAddress(productId);
        // Wires the pager before any data exists. setupImagePager attaches its adapter when the
        // response arrives.
        initPager(v);
        return v;
    }

    /**
     * init file list
     */
    private void initProductFileList() {
        // Creates the list only when it is null, so existing names are kept.
        if (productFileNames == null) {
            productFileNames = new ArrayList<String>();
        }
    }

    private void initPager(View v) {
        imagePager = (ZoomViewPaper) v.findViewById(R.id.myfivepanelpager);

        // The pager sits inside a DMSScrollView. Each touch on the pager asks the scroll view not
        // to intercept, so horizontal swipes reach the pager, and returning false lets the pager
        // still handle the event itself.
        final DMSScrollView scrollView = (DMSScrollView) v.findViewById(R.id.scroll);
        imagePager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Pager events go to this fragment, so swipes reach onPageSelected.
        imagePager.setHostFragment(this);
        imagePager.setOnPageChangeListener(this);
        // On first creation currentIndex is 0.
        imagePager.setCurrentItem(currentIndex);
    }

    private void setAddress(String categoryId) {
        activity.showProgressDialog(getString(R.string.loading));
        Bundle para = new Bundle();
        // Despite the parameter name, both callers pass productId. It is sent under
        // INTENT_PRODUCT_ID to SaleActionHandler.
        para.putString("INTENT_PRODUCT_ID", categoryId);
        // request the product detail
        this.executeRequest(para, 125, SaleActionHandler.getInstance());
    }

    /**
     * show introduce
     *
     * @param productDetail the product detail
     */
    private void showIntro(ProductDetail productDetail) {
        // A null HTML string leaves the WebView and resultView untouched. An empty string shows
        // resultView and still loads an empty body.
        String html = productDetail.getHtmlContent();
        /*
        * disable zoom cho web view
        * */
        introduceWebView.getSettings().setSupportZoom(false);

        if (html != null) {
            if (html.length() == 0) {
                resultView.setVisibility(View.VISIBLE);
            } else {
                resultView.setVisibility(View.GONE);
            }
            // Strips at most one surrounding double quote from each end. For example,
            // "\"<b>x</b>\"" becomes "<b>x</b>".
            if (html.startsWith("\""))
                html = html.substring(1, html.length());
            if (html.endsWith("\""))
                html = html.substring(0, html.length() - 1);
            // Wraps the fragment in a page with a UTF-8 meta tag and loads it with a null base
            // URL.
            String data =  "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>"
                    + html + "</body></html>";
            introduceWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    /**
     * hien thi hinh, mac dinh hien thi hinh dau tien
     *
     * @param mListImages hinh cua mat hang
     */
    private void showGallery(List<MediaItem> mListImages) {
        // With no media, the image container and the gallery are hidden. products is not cleared
        // in that case, so it keeps the previous items.
        int size = mListImages.size();
        if (size == 0) {
            imageContainer.setVisibility(View.GONE);
            if(!AppConfig.isMockEnabled()){
                galleryLayout.setVisibility(View.GONE);
            }else{
                galleryLayout.setVisibility(View.GONE);
            }

        } else {
            imageContainer.setVisibility(View.VISIBLE);
            if(!AppConfig.isMockEnabled()){
                galleryLayout.setVisibility(View.VISIBLE);
            }

            // Rebuilds products from copies, in the same order as the list given to the pager.
            products.clear();
            for (int i = 0; i < size; i++) {
                MediaItem attachm = mListImages.get(i);
                products.add(attachm.copy());
            }

            galleryAdapter = new MediaAdapter(activity,
                    R.layout.layout_media_item, products, true);

            try {
                galleryAdapter = new MediaAdapter(activity,
                        R.layout.layout_media_item, products, true);
                // The adapter is built inside a try; any exception is logged and setAdapter is
                // called again after it.
                thumbnailList.setAdapter(galleryAdapter);

            } catch (Exception e) {
                DebugLog.logStackTrace(e);
            }
            thumbnailList.setAdapter(galleryAdapter);

            thumbnailList
                    .setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view,
                                                int position, long arg3) {

                            // A thumbnail click moves the pager and aligns both indices before
                            // refreshing the highlight. If the page changes, onPageSelected also
                            // runs refreshSelection.
                            selectedIndex = position;
                            currentIndex = selectedIndex;
                            setPagerPage(currentIndex);
                            MediaItem item = products.get(position);
                            showProduct(item);

                            refreshSelection();

                        }
                    });
            // This branch always has items, so the first one is selected and shown by default.
            if (products.size() > 0) {
                selectedIndex = 0;
                currentIndex = selectedIndex;
                MediaItem product = products.get(0);
                showProduct(product);
                refreshSelection();
            }
        }
    }
    /**
     * set page for view pager
     * @param page
     */
    private void setPagerPage(int page) {
        // ViewPager calls onPageSelected when this changes the page.
        imagePager.setCurrentItem(page);
    }

    /**
     * refresh color for gallery
     */
    protected void refreshSelection() {
        // After this loop, currentProduct is set to the item at selectedIndex.
        for (MediaItem product : products) {
            // Clears every item's flag so that only the one set below stays highlighted.
            product.isSelected = false;
            currentProduct = product;
        }
        // selectedIndex must lie within products; Vector.elementAt throws
        // ArrayIndexOutOfBoundsException otherwise.
        currentProduct = products.elementAt(selectedIndex);
        // Publishes the selected item's media type in the global AppConfig.CURRENT_MODE.
        AppConfig.CURRENT_MODE = products.elementAt(selectedIndex).mediaType;
        if (products.elementAt(selectedIndex).mediaType == 1)
            imagePager.setVisibility(View.VISIBLE);
        else
            imagePager.setVisibility(View.VISIBLE);

        // Exactly one item ends up flagged, and notifyDataSetChanged redraws the thumbnails with
        // it.
        products.elementAt(selectedIndex).isSelected = true;
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * show the selected media item
     *
     * @param product the media item
     */
    private void showProduct(MediaItem product) {
        // Records the item and its media type globally. In both branches the pager is shown and
        // fullImageView stays hidden.
        currentProduct = product;
        AppConfig.CURRENT_MODE = product.mediaType;
        if (product.mediaType == 1) {
            imagePager.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
        } else {
            imagePager.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
        }
    }

    /**
     * show image
     *
     * @param url the url
     */
    private void showImage(String url) {
        BitmapUtil.displayWithDefaultListener(url,fullImageView);
    }

    /**
     * open media
     *
     * @param path the url
     * @param type the type
     */
    protected void openMedia(String path, int type) {
        // Opens the file through ViewUtils with the media type, which decides how it is shown.
        ViewUtils.openMedia(activity, path, type);
    }

    /**
     * enabled footer of app
     */
    @Override
    protected boolean isFooterEnabled() {
        // Tells BaseFragment to show the app footer on this screen.
        return true;
    }

    private String downloadFile(String surl) throws IOException {
        // The output file is named after the item at selectedIndex, not after surl.
        MediaItem prod = products.get(selectedIndex);
        URL url = new URL(surl);
        URLConnection connection = url.openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        if (input == null) {
            throw new RuntimeException("stream is null");
        }
        // The target is ROOT_PATH + "PRODUCTS/". mkdirs is harmless when the folder already
        // exists, and its result is ignored.
        File dir = new File(AppPaths.ROOT_PATH + "PRODUCTS/");
        dir.mkdirs();
        File outputFile;
        // mediaType 0 saves as .jpg, and any other value saves as .mp4. The name is
        // StringUtils.toFileName(prod.url) plus that extension.
        if (prod.mediaType == 0) {
            outputFile = new File(dir,
                    StringUtils.toFileName(prod.url)
                            + ".jpg");
        } else {
            outputFile = new File(dir,
                    StringUtils.toFileName(prod.url)
                            + ".mp4");
        }
        // Per java.io.File, this asks for the file to be deleted when the VM exits normally.
        outputFile.deleteOnExit();
        String result = outputFile.getAbsolutePath();
        // Copies in 128-byte chunks until read returns 0 or -1.
        byte data[] = new byte[128];
        OutputStream output = null;
        try {
            output = new FileOutputStream(outputFile);
            try {
                int count = 0;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // remove the partially written file
                input.close();
                output.close();
                File deleteFile = new File(result);
                if (deleteFile.exists())
                    deleteFile.delete();
                // Rethrows after removing the partial file. The outer catch logs and rethrows it,
                // and finally tries to close output once more.
                throw e;
            }
            output.close();
        } catch (IOException e) {
            DebugLog.logStackTrace(e);
            throw e;
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            }
        }
        // The input stream is closed here only after a successful copy.
        try {
            input.close();
        } catch (IOException e) {
            DebugLog.logStackTrace(e);
        }
        // Returns the absolute path that the task stores in localPath.
        return result;
    }

    /**
     * download file product background
     */
    private class DownloadProductFileTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts.
            activity.showProgressDialog(getString(R.string.downloading_product_info));
        }

        @Override
        protected String doInBackground(String... sUrl) {
            String fileCreated = null;
            try {
                // publishProgress passes the path to onProgressUpdate on the UI thread, which
                // opens the file. Any exception makes the task return null, which onPostExecute
                // reports.
                fileCreated = downloadFile(sUrl[0]);
                publishProgress(fileCreated);
                return fileCreated;
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
                return null;
            }
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (progress != null) {
                // Writes the downloaded path into the item at the current selectedIndex, closes
                // the dialog and opens the file.
                MediaItem product = products.get(selectedIndex);
                product.localPath = progress[0];
                activity.closeProgressDialog();
                ViewUtils.openMedia(activity, product.localPath, product.mediaType);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // null means the download failed: the dialog is closed and a warning toast is shown.
            // On success the dialog was already closed in onProgressUpdate.
            if (result == null) {
                activity.closeProgressDialog();
                activity.showToastMessage((CharSequence) StringUtils.getString(activity,
                        R.string.TEXT_WARNING_DOWNLOAD_FILE));
            }
        }
    }

    @Override
    public void onImageClicked() {
        // The dialog is shown before the early return, which closes it again.
        activity.showProgressDialog(getString(R.string.loading));

        // Returns early when canRefresh is false or the elapsed-time check is under 5000 ms.
        if (SystemClock.elapsedRealtime() - 0 < 5000L
                || !canRefresh) {
            activity.closeProgressDialog();
            return;
        }
        // Blocks further taps until onResume re-arms the flag, for example after coming back from
        // the media viewer.
        canRefresh = false;
        // The entry is the item's URL string. It serves both as the cache name checked in PRODUCTS
        // and as the suffix appended to the server image base.
        String fileName = productFileNames.get(currentIndex);
        File folder = new File(AppPaths.ROOT_PATH
                + "PRODUCTS/");
        boolean isVideo = false;
        if (currentProduct.mediaType == 0) {// image
            isVideo = false;
        } else if (currentProduct.mediaType == 1){ // video
            isVideo = true;
        }
        if (ViewUtils.fileExists(folder, fileName)) {
            openMedia(AppPaths.ROOT_PATH + "PRODUCTS/" + fileName,
                    currentProduct.mediaType);
        } else {
            // With no network, the dialog is closed and a toast explains why; nothing is
            // downloaded.
            if(ViewUtils
                    .isNetworkAvailable()) {
                // The download URL is getServerImageProduct() followed by fileName.
                new DownloadProductFileTask().execute(GlobalInfo.getInstance().getServerImageProduct()
                        + fileName);
            }else {
                activity.closeProgressDialog();
                activity.showToastMessage((CharSequence) StringUtils.getString(activity,
                        R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            }
        }
    }

    /**
     * adapter viewpager
     */
    private class ImagePagerAdapter extends ZoomPagerAdapter {

        /**
         * The same list passed to setupImagePager, so getCount follows its size.
         */
        private List<MediaItem> images;
        private OnTouchListener touchListener = null;
        private LayoutInflater inflater;
        /**
         * Set through setCallback or setCallbackListener, which both assign this field. When it is
         * null, taps and near-end events are dropped.
         */
        private ProductInfoCallback callback = null;
        private BaseFragment host;

        /**
         * @param activity     instance of activity
         * @param baseFragment the host fragment
         * @param images       the list of media items
         */
        public ImagePagerAdapter(Activity activity, BaseFragment baseFragment,
                                 List<MediaItem> images) {
            // Only the inflater is taken from the activity; images load through BitmapUtil and the
            // host fragment.
            inflater = activity.getLayoutInflater();
            this.images = images;
            this.host = baseFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        private OnTouchListener createTouchListener() {
            return new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            };
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own layout. Video items (mediaType 1) show the bundled video
            // icon; other items load their URL through BitmapUtil.
            View imageLayout = inflater.inflate(
                    R.layout.layout_item_pager_image, container, false);
            MediaItem productAtt = images.get(position);
            final ImageViewTouch image = (ImageViewTouch) imageLayout
                    .findViewById(R.id.image);

            image.setHostFragment(host);
            // The touch listener is created once and shared by all pages, but only while
            // ANIMATIONS_ENABLED is true.
            if (AppConfig.ANIMATIONS_ENABLED){
                if (touchListener == null) {
                    touchListener = createTouchListener();
                }
                image.setOnTouchListener(touchListener);
            }

            if (productAtt.mediaType == 1) {
                image.setImageBitmap(BitmapFactory.decodeResource(
                        host.getResources(),
                        R.drawable.videoicon));
            } else {
                BitmapUtil.displayImage(productAtt.url, image, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failures go to BitmapUtil's shared loadErrorListener when one is set.
                        if (BitmapUtil.loadErrorListener != null) {
                            BitmapUtil.loadErrorListener.onLoadingFailed(imageUri, view,
                                    failReason);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A successful load sets the bitmap through ImageViewTouch.setBitmap with
                        // true.
                        image.setBitmap(loadedImage, true);
                    }
                });
            }
            // notify the callback when the pager nears its last pages
            if (getCount() - 3 == position) {
                if (callback != null) {
                    callback.onNearEnd();
                }
            }

            // A tap anywhere on the page layout goes to the callback. Here that is the fragment's
            // onImageClicked.
            imageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onImageClicked();
                    }
                }
            });
            // The page is inserted at child index 0, and the same view is returned as the key that
            // isViewFromObject compares.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a page to its key by equals, since instantiateItem returns the view itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No adapter state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }

        public void setTouchListener(OnTouchListener touchListener) {
            // Used only when ANIMATIONS_ENABLED is true; otherwise instantiateItem never attaches
            // it.
            this.touchListener = touchListener;
        }

        public void setCallback(ProductInfoCallback callback) {
            this.callback = callback;
        }

        public void setCallbackListener(ProductInfoCallback listener) {
            this.callback = listener;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch handling to the views.
        return false;
    }

    @Override
    public void onNearEnd() {
    }

    @Override
    public void onResume() {
        // Re-arms image taps and closes any progress dialog still open, such as one left by
        // onImageClicked before an activity switch.
        canRefresh = true;
        activity.closeProgressDialog();
        super.onResume();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // A swipe keeps both indices and the thumbnail highlight in step with the pager.
        currentIndex = arg0;
        selectedIndex = arg0;
        refreshSelection();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // Any message reaching here is cast to ProductDetail. The pager is set up first, then the
        // thumbnails, then the HTML.
        activity.closeProgressDialog();
        super.onDataEvent(msg);

        ProductDetail productDetail = (ProductDetail) msg.getData();
        setupImagePager(productDetail.getMediaItems());
        showGallery(productDetail.getMediaItems());
        showIntro(productDetail);
    }

    private List<String> setupImagePager(List<MediaItem> result) {
        //Initiate file Product
        if (productFileNames == null) {
            productFileNames = new ArrayList<String>();
        }else {
            productFileNames.clear();
        }

        //Add file name to product
        for (MediaItem entity : result) {
            // Adds one URL per item in order, so productFileNames.get(i) is page i's URL.
            productFileNames.add(entity.url);
        }

        //Define adapter for pager
        pagerAdapter = new ImagePagerAdapter(activity, this, result);
        //pass the adapter class to view pager
        imagePager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The callback is attached after setAdapter, and pages read it on each tap or near-end
        // check.
        pagerAdapter.setCallback(this);
        return productFileNames;
    }

    @Override
    public void onErrorEvent(AppMessage msg) {
        // Closes the dialog from setAddress before the base class handles the error.
        activity.closeProgressDialog();
        super.onErrorEvent(msg);
    }

    @Override
    public void onItemSelected3(View sender, Object item) {
    }

    @Override
    public void onItemSelected2(int actionType, View sender, Object item) {
    }

    @Override
    protected void receiveBroadcast(int eventType, Bundle data) {
        // Event 9 re-requests the product detail, but only while the fragment is visible. Other
        // events go to the base class.
        switch (eventType) {
            case 9:
                // reload the product info while visible
                if (isVisible()) {
                    setAddress(productId);
                }
                break;
            default:
                super.receiveBroadcast(eventType, data);
                break;
        }
    }

}
