/*
 * Shows an album's photos full screen in a zoomable pager with a thumbnail gallery underneath, and
 * titles each photo with the staff who took it and its time. onAttach reads the AlbumInfo and
 * start index from the arguments and builds imagePaths, the same list object given to both the
 * pager and gallery adapters; onCreateView then wires the pager, the gallery and the map and
 * download menu items. Pager swipes and gallery taps keep each other in step through currentIndex
 * and suppressPageSelect, and each change calls showPhotoInfo to refresh the title and note. The
 * map item opens a dialog that places the photo on a Google map fragment or an in-app MapView,
 * chosen by GlobalInfo's map type, using the photo's price and amount as latitude and longitude.
 */
package com.jalrolix.function.sale.album;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.MenuItemView;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.image.gallery.GalleryAdapter;
import com.jalrolix.common.image.gallery.GalleryAdapter.GalleryListener;
import com.jalrolix.common.image.adapter.ImagePagerAdapter;
import android.support.v4.view.ViewPager;
import com.jalrolix.common.image.zoom.ZoomViewPaper;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.map.IconMarkerView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Mo ta: Phong to hinh anh
 */
public class ImageViewFragment extends BaseFragment implements
        OnTouchListener, OnItemClickListener,OnMapReadyCallback, GalleryListener, ViewPager.OnPageChangeListener {
    /**
     * MENU_MAP and MENU_DOWNLOAD are the ids given to showMenuItem and compared in onItemClick;
     * MENU_NOTE is handled only when the click does not come from a MenuItemView.
     */
    public static final int MENU_NOTE = 1;
    private static final int MENU_MAP = 0;
    private static final int MENU_DOWNLOAD = 2;
    public static final String TAG = ImageViewFragment.class.getName();
    private ZoomViewPaper viewPager;
    public ArrayList<ProductInfo> albumImages;
    public ArrayList<String> imagePaths;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Indexes both albumImages and imagePaths, which line up because extractPaths adds one path
     * per ProductInfo in the same order.
     */
    protected int currentIndex;
    private LinearLayout galleryLayout;
    private Gallery gallery;
    private GalleryAdapter imageAdapter;
    private GestureDetector gestureDetector;
    private TextView noteView;
    private RelativeLayout mapContainer;
    /**==============NEW MAP==========**/
    GoogleMap googleMap;
    /**
     * googleMap and marker stay null until onMapReady runs; moveMarkerTo checks for that.
     */
    Marker marker;
    /**=============END================*/
    private GeoPoint positionItem;
    private MapView mapView;
    private AbstractAlertDialog positionDialog;
    /**
     * Set false when the map dialog is built and back to true by every showPhotoInfo call.
     * Example: opening the map on one photo, closing it and reopening without swiping leaves the
     * marker alone; swiping first makes the reopened dialog move to the new photo's coordinates.
     */
    private boolean mapInitialized = false;	//khoi tao chua

    public static ImageViewFragment newInstance(Bundle args) {
        ImageViewFragment f = new ImageViewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This static setting is switched on for the whole app and is not reset here when the
        // fragment goes away.
        AppConfig.ANIMATIONS_ENABLED = true;
        Bundle args = getArguments();
        // The arguments must hold an AlbumInfo under "album_info"; a missing bundle or entry
        // throws NullPointerException.
        AlbumInfo dto = (AlbumInfo) args.getSerializable("album_info");
        albumImages = dto.getImages();
        extractPaths(albumImages);
        // getInt returns 0 when "album_index_image" is absent, so the album opens on its first
        // photo.
        currentIndex = args.getInt("album_index_image");
    }

    //	加载UI XML文件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.img_view_image_full, container, false);
        // The base fragment wraps the inflated layout, and all lookups below are made on the view
        // it returns.
        View v = super.onCreateView(inflater, layout, savedInstanceState);
        noteView = (TextView) v.findViewById(R.id.tvPhotoNote);
        mapContainer = (RelativeLayout) v.findViewById(R.id.lnViewImage);
        // showPhotoInfo must come last: it reads galleryLayout, which is assigned only in
        // setupGallery, and initData must run before the pager so gestureDetector exists when
        // touches are forwarded.
        hideAll();
        setTitle(R.string.TITLE_VIEW_IMAGE_FULL);
        setupActionBar();//set ab
        initData();//init
        setupViewPager(v);
        setupGallery(v);//set gallery show o duoi
        showPhotoInfo(currentIndex);
        return v;
    }


    /**
     * khoi tao Data
     */
    private void initData(){
        // These fallbacks apply only if onAttach did not fill the lists; normally both are already
        // set.
        if (albumImages == null)
            albumImages = new ArrayList<ProductInfo>();
        if (imagePaths == null)
            imagePaths = new ArrayList<String>();
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    /**
     * khoi tao ActionBar
     */
    private void setupActionBar(){
        setMenuListener(this);
        showMenuItem(R.drawable.icon_map, MENU_MAP);
        showMenuItem(R.drawable.ic_download,MENU_DOWNLOAD);
    }

    /**
     * khoi tao gallery hien thi tai bottom
     */
    private void setupGallery(View v){
        galleryLayout = (LinearLayout)v.findViewById(R.id.llGallery);
        galleryLayout.setVisibility(View.VISIBLE);
        //set gallery show anh o duoi
        gallery =  (Gallery)v.findViewById(R.id.gallery);
        imageAdapter = new GalleryAdapter(getActivity(), imagePaths);
        imageAdapter.setListener(this);
        gallery.setAdapter(imageAdapter);
        // Starts the thumbnail strip on the same photo the pager opens at.
        gallery.setSelection(currentIndex);//set item be nhat
        // The Gallery reports a selection change only after a fling settles, not at each item it
        // passes.
        gallery.setCallbackDuringFling(false);
        gallery.setOnItemClickListener(this);
    }

    private void setupViewPager(View v){
        pagerAdapter = new ImagePagerAdapter(activity, this, imagePaths);
        // Touches on pager pages are forwarded to onTouch and from there to gestureDetector, where
        // a single tap toggles the gallery and note.
        pagerAdapter.setOnTouchListener((OnTouchListener) this);
        pagerAdapter.setPageListener((GalleryListener) this);
        //phong to
        viewPager = (ZoomViewPaper) v.findViewById(R.id.myfivepanelpager);
        viewPager.setHostFragment((BaseFragment)this);
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the change listener is attached, so it does not trigger
        // onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
    }


    /**
     * Lay du lieu dz dan
     */
    private ArrayList<String> extractPaths(ArrayList<ProductInfo> infos) {
        // The existing list is cleared and refilled rather than replaced, so adapters already
        // holding it see the new paths. A null list of infos throws in the loop; an empty one
        // leaves imagePaths empty.
        if (imagePaths == null)
            imagePaths = new ArrayList<String>();
        else
            imagePaths.clear();
        for (ProductInfo pInfo : infos) {
            imagePaths.add(pInfo.name);
        }
        return imagePaths;
    }

    /**
     * on/hide note
     */
    private void toggleNoteVisibility(){
        // The gallery's visibility is the toggle state: if it is gone, the gallery is shown and
        // the note shown only when the current photo has one; if it is visible, both are hidden;
        // any other visibility is left as it is.
        if(galleryLayout.getVisibility() == View.GONE){
            ViewUtils.setVisible(galleryLayout, true);
            if(StringUtils.isNullOrEmpty(albumImages.get(currentIndex).note) == false){
                ViewUtils.setVisible(noteView, true);
            }
            else{
                ViewUtils.setVisible(noteView, false);
            }
        }else if(galleryLayout.getVisibility() == View.VISIBLE){
            ViewUtils.setVisible(noteView, false);
            ViewUtils.setVisible(galleryLayout, false);
        }
    }

    /**
     * Show ProductInfo from the selected AlbumInfo object at position {index}.
     */
    protected void showPhotoInfo(int index) {
        // Also updates currentIndex, so an index outside albumImages throws
        // IndexOutOfBoundsException.
        this.currentIndex = index;
        mapInitialized = true;
        ProductInfo dto = albumImages.get(currentIndex);
        // The photo's time comes from the type field.
        String timePhoto = DateUtils.formatDateTime(dto.type);
        String formatStr = "";
        // The mock layout puts the time label directly after the name; the other layout starts it
        // on a new line.
        if (AppConfig.isMockEnabled()) {
            formatStr = "{0}"
                    + StringUtils.getString(activity, R.string.TEXT_TIME_TAKE_PHOTO) + " " + timePhoto;
        } else {
            formatStr = "{0}\n"
                    + StringUtils.getString(activity, R.string.TEXT_TIME_TAKE_PHOTO_PHONE) + " " + timePhoto;
        }
        //remove "null" text
        dto.staffCode = "null".equals(dto.staffCode) ? "" : dto.staffCode;
        // The literal text "null" is blanked and written back into the ProductInfo itself.
        // Example: code "S01" with name "Staff" gives "S01 - Staff" before the time label; with
        // only one of them set that one is used; with neither, the remark is used.
        dto.staffName = "null".equals(dto.staffName) ? "" : dto.staffName;
        String title;
        if (!StringUtils.isNullOrEmpty(dto.staffCode)
                && !StringUtils.isNullOrEmpty(dto.staffName)) {
            title = formatStr.replace("{0}", dto.staffCode + " - "
                    + dto.staffName);
        } else if (StringUtils.isNullOrEmpty(dto.staffCode)
                && !StringUtils.isNullOrEmpty(dto.staffName)) {
            title = formatStr.replace("{0}", dto.staffName);
        } else if (!StringUtils.isNullOrEmpty(dto.staffCode)
                && StringUtils.isNullOrEmpty(dto.staffName)) {
            title = formatStr.replace("{0}", dto.staffCode);
        } else {
            title = formatStr.replace("{0}", dto.remark);
        }

        SpannableBuilder builder = new SpannableBuilder();
        builder.append(title, BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
        setTitle(builder.build());
//		Set note for full screen image
        if(!StringUtils.isNullOrEmpty(dto.note)){
            builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_NOTE) + ": ", BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            builder.append(dto.note, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            noteView.setText(builder.build());
            if(galleryLayout.getVisibility() == View.GONE){
                ViewUtils.setVisible(noteView, false);
            }else if(galleryLayout.getVisibility() == View.VISIBLE){
                ViewUtils.setVisible(noteView, true);
            }
        } else{
            ViewUtils.setVisible(noteView, false);
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // No action is handled here; every message goes on to the base class.
        switch (msg.getContext().action) {
        default:
            break;
        }
        super.onDataEvent(msg);
    }

    @Override
    public void onErrorEvent(AppMessage msg) {
        switch (msg.getContext().action) {
        default:
            break;
        }
        super.onErrorEvent(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Show note for product
     */
    public void showNote(){
        // Sends action 139 with an empty Bundle to the fragment registered under
        // ImageUserListFragment.TAG; when that fragment is not present nothing happens.
        Bundle data = new Bundle();
        BaseFragment f = (BaseFragment) getActivity().getFragmentManager().findFragmentByTag(ImageUserListFragment.TAG);
        if(f != null) {
            ((ImageUserListFragment)f).receiveBroadcast(139, data);
        }
    }

    @Override
    public void onItemClick(int object, View v, Object o) {
        if(v instanceof MenuItemView){
            if(object == MENU_MAP){
                showMapPopup();
            }else if(object == MENU_DOWNLOAD){
                // The checks run in order: a local path under AppPaths.ROOT_PATH gets a toast, a
                // file already saved in downloadDir as toFileName(name) + ".jpg" gets a toast with
                // its full path, no network gets a toast, and only otherwise does a DownloadTask
                // start for the name.
                ProductInfo photoDTO = albumImages.get(currentIndex);
                if(photoDTO.name.contains(AppPaths.ROOT_PATH)){
                    activity.showToastMessage((CharSequence)StringUtils.getString(activity, R.string.TEXT_YET_NOT_UPLOAD_PHOTO));
                }else if(ViewUtils.fileExists(new File(AppPaths.downloadDir), StringUtils.toFileName(photoDTO.name) + ".jpg")){
                    activity.showToastMessage((CharSequence) (StringUtils.getString(activity, R.string.TEXT_DOWNLOAD_PHOTO_SUCCESS) + " " + AppPaths.downloadDir + File.separator + StringUtils.toFileName(photoDTO.name) + ".jpg"));
                }else if(!ViewUtils.isNetworkAvailable()){
                    activity.showToastMessage((CharSequence)StringUtils.getString(activity, R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
                }else{
                    new DownloadTask().execute(photoDTO.name);
                }
            }
        }else if(object == MENU_NOTE){
            showNote();
        }else{
            super.onItemClick(object, v, o);
        }
    }


    public void showMapPopup(){
        ProductInfo dto = albumImages.get(currentIndex);
        // Both values must be above zero; otherwise only the no-position toast is shown.
        if(dto.price > 0 && dto.amount > 0){
            if (positionDialog == null){
                // For map type 1, if the activity already holds a fragment with id map while no
                // dialog exists, the method returns without building or showing one.
                if (GlobalInfo.getInstance().getMapType() == 1
                        && activity.getFragmentManager().findFragmentById(R.id.map) != null ){
                    return;
                }

                mapInitialized = false;
                PositionView positionView = new PositionView(activity);
                positionView.setCallback(this);
                // The map is placed into the position view's layout before the dialog is built
                // around that view; the dialog is then kept and reused on later calls.
                showLocation(positionView.mapLayout, dto.price, dto.amount);
                positionDialog = new AbstractAlertDialog(activity, this,
                        DateUtils.getString(R.string.TEXT_POSITION_IN_MAP), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                positionDialog.setMainView(positionView);
            } else{ // da tao roi
                if(mapInitialized == true){
                    moveMarkerTo(dto.price, dto.amount);
                }
            }
            positionDialog.show();
        }else{
            activity.showToastMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_NO_POSITION_IMAGE));
        }

    }


    private void moveMarkerTo(double latitude, double longitude){
        /**============NEW MAP===============**/
        if(GlobalInfo.getInstance().getMapType() == 1){
            // Before the async callback marker and googleMap are still null, so the position is
            // kept for onMapReady instead.
            if(marker == null || googleMap == null){
                mLatitudeForNewMap = latitude;
                mLongitudeForNewMap = longitude;
                return;
            }
            // Moves the existing marker and animates the camera to the point at zoom 17.
            marker.setPosition(new LatLng(latitude, longitude));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(17).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }else {
        /**=================OLD MAP====================**/
            if(positionItem != null){
                positionItem.setLatitude(latitude);
                positionItem.setLongitude(longitude);
                mapView.setCenter(positionItem);
                mapView.invalidate();
            }
        }
    }

    private void showLocation(RelativeLayout container, double latitude, double longitude){
        if(GlobalInfo.getInstance().getMapType() == 1){
            //NEW MAP
            loadMapFragment(latitude,longitude);
        }else{
            //OLD MAP
            createMapView(container, latitude, longitude);
        }
    }

    private void loadMapFragment(double latitude, double longitude){
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment!=null) {
            // The coordinates are stored first because getMapAsync delivers the map later, to
            // onMapReady, which reads them from these fields. Without a map fragment nothing is
            // stored or requested.
            mLatitudeForNewMap = latitude;
            mLongitudeForNewMap = longitude;
            mapFragment.getMapAsync(this);
        }
    }
    /**
     * Until coordinates are stored these stay 0, so a map ready before that centres on latitude 0,
     * longitude 0.
     */
    private double mLatitudeForNewMap = 0;
    private double mLongitudeForNewMap = 0;
    @Override
    public void onMapReady(GoogleMap map) {
            // The my-location layer and its button are turned off; each call adds a new marker and
            // replaces the marker field with it.
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(false);
            googleMap = map;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(mLatitudeForNewMap, mLongitudeForNewMap)).zoom(17).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mLatitudeForNewMap, mLongitudeForNewMap))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location)));
    }

    /**============OLD MAP===============**/
    private void createMapView(RelativeLayout container, double latitude, double longitude){
        //Init map
        View waitingView = new View(activity);
        // A plain background view is added first so the container is not empty while the map view
        // loads.
        waitingView.setBackgroundColor(Color.rgb(237, 234, 226));
        waitingView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        container.addView(waitingView);
        //add control map view
        mapView = new MapView(activity);
        mapView.setApiKey("YOUR_MAP_API_KEY");
        mapView.setZoomControlEnabled(true);
        mapView.setScaleControlEnabled(false);
        container.addView(mapView);
        //add control zoom
        ZoomControl zoomControl = (ZoomControl) mapView.getControl(1);
        if(zoomControl != null){
            mapView.removeView(zoomControl);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = 100;
            zoomControl.setLayoutParams(lp);
            zoomControl.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            container.addView(zoomControl);
        }
        //add marker
        positionItem = new GeoPoint(latitude, longitude);
        mapView.setCenter(positionItem);
        IconMarkerView iv = new IconMarkerView(getActivity(),R.drawable.icon_location);
        MarkerOptions2 option = new MarkerOptions2();
        option.setPosition(positionItem);
        option.setAnchor(1);
        OverlayGroup group1 = new OverlayGroup();
        mapView.addOverlayGroup(group1);
        group1.addMarker(iv, option);
    }

    @Override
    public void receiveBroadcast(int action, Bundle data){
        // Action 140 replaces the whole album. Paths are re-extracted into the shared list, then
        // both adapters redraw. currentIndex is kept within the new album.
        if(action == 140){
            AlbumInfo dto = (AlbumInfo) data.getSerializable("album_info");
            albumImages = dto.getImages();
            extractPaths(albumImages);
            pagerAdapter.notifyDataSetChanged();
            imageAdapter.notifyDataSetChanged();
            // Example: a new album of 3 photos while currentIndex is 5 gives index 2; an empty
            // album gives 0, and showPhotoInfo is skipped because albumImages.get(0) would throw.
            if(currentIndex >= albumImages.size()){
                currentIndex = Math.max(albumImages.size() - 1, 0);
            }
            if(!albumImages.isEmpty()){
                showPhotoInfo(currentIndex);
            }
        }
    }


    @Override
    public void onDialogClose() {
        // The dialog is dismissed but kept, so the next showMapPopup reuses it instead of building
        // a new one.
        positionDialog.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Set by a gallery tap just before the pager is moved, so the onPageSelected that follows does
     * not set the gallery selection again.
     */
    private boolean suppressPageSelect = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Example: a thumbnail tap on 4 while on 1 sets the flag and moves the pager;
        // onPageSelected(4) then only clears the flag. A swipe to 2 leaves the flag false, so the
        // gallery is set to 2.
        showPhotoInfo(position);
        if(suppressPageSelect){
            suppressPageSelect = false;
        } else{
            currentIndex = position;
            gallery.setSelection(currentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){ }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the thumbnail already shown does nothing.
        if(currentIndex != position){
            showPhotoInfo(position);
            suppressPageSelect = true;
            currentIndex = position;
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Only a single tap has an effect, toggling the gallery and note; every handler returns false.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleNoteVisibility();
            return false;
        }
    }

    /**
     * Note requests from the gallery or pager listener go to the same path as MENU_NOTE.
     */
    @Override
    public void onNoteRequested() {
        showNote();
    }

    @Override
    public void onNoteDismissed() {

    }

}
