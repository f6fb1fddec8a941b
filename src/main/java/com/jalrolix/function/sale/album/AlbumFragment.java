/*
 * Shows one customer's photo albums in a grid and lets the user add a photo to an album, but only
 * after a distance check against the customer's stored position. onCreate takes the customer from
 * the arguments or from saved state. onCreateView then clears the album list, shows it empty and
 * sends action 58 through SaleActionHandler; the reply in onDataEvent replaces albums, maxDistance
 * and customer before the grid adapter is refreshed. The take-photo button and the album-type
 * popup both run the same distance test, and the camera result is compressed and passed to the
 * host activity's uploadPhoto together with the value kept in curAlbumIndex. albumState is the
 * shared state that is saved across recreation and read by the adapter, the popup and every
 * distance check.
 */
package com.jalrolix.function.sale.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.AlbumModel;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.order.TypeAlbumPopup;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.ImageCompressor;
import com.jalrolix.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads back, so the model, the
	 * customer and the chosen album survive recreation.
	 */
	public static final String KEY_MODEL = "KEY_STATE_MODEL";
	public static final String KEY_CUSTOMER = "KEY_STATE_CUSTOMER";
	public static final String KEY_CUR_ALBUM = "KEY_STATE_CUR_ALBUM";
	/**
	 * Action code given to the too-far alert, so that its close button can be recognised when it
	 * reports back.
	 */
	public static final int DIALOG_CLOSE_ACTION = 1;
	public static final String TAG = AlbumFragment.class.getName();

	private View rootView;
	/**
	 * Column count handed to the album-type popup.
	 */
	private final int spanCount = 2;
	private TypeAlbumPopup albumTypeAdapter;
	/**
	 * Holds the albums, the customer and maxDistance. It starts empty, so the grid can be built
	 * before the first reply arrives.
	 */
	private AlbumModel albumState = new AlbumModel();

	private SwipeRefreshLayout refreshLayout;
	private TextView noDataView, customerCodeView, customerNameView;
	private TextView albumTitleView;
	private GridView albumGrid;
	private DMSButtonWhite takePhotoButton;
	private AlbumGridAdapter gridAdapter;

	private GlobalBaseActivity hostActivity;
	private CustomerDto customer;
	private AbstractAlertDialog albumTypeDialog;
	private String shopId, staffId;
	/**
	 * Album value recorded just before the camera starts. It is kept across recreation so the
	 * upload that follows the photo goes to the album that was picked.
	 */
	private int curAlbumIndex;

	/**
	 * The arguments must carry a Serializable "customerDTO" and a "shopId", because onCreate reads
	 * both of them.
	 */
	public static AlbumFragment newInstance(Bundle aArgs) {
		AlbumFragment fragment = new AlbumFragment();
		fragment.setArguments(aArgs);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a GlobalBaseActivity; any other activity fails with a
		// ClassCastException at attach time.
		hostActivity = (GlobalBaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments are read on every creation: shopId always comes from them, while the
		// customer comes from them only when there is no saved state.
		Bundle bundle = getArguments();
		if (savedInstanceState != null) {
			albumState = (AlbumModel) savedInstanceState
					.getSerializable(KEY_MODEL);
			customer = (CustomerDto) savedInstanceState
					.getSerializable(KEY_CUSTOMER);
			curAlbumIndex = savedInstanceState.getInt(KEY_CUR_ALBUM);
		} else {
			customer = (CustomerDto) bundle.getSerializable("customerDTO");
		}

		shopId = bundle.getString("shopId");
		// staffId is the logged-in user's numeric id written as a decimal string, and it is sent
		// with every album load.
		staffId = Integer.toString(GlobalInfo.getInstance().getProfile()
				.getUserInfo().userId);
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Null values are not written, so onCreate gets null back for a key that was skipped.
		if (albumState != null)
			out.putSerializable(KEY_MODEL, albumState);
		if (customer != null)
			out.putSerializable(KEY_CUSTOMER, customer);
		out.putSerializable(KEY_CUR_ALBUM, curAlbumIndex);
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedState) {
		ViewGroup ll = (ViewGroup) aInflater.inflate(
				R.layout.img_layout_album_user_view, aContainer, false);
		// The inflated layout is passed to the base class as the container, and the base class's
		// view is what this method returns.
		View v = super.onCreateView(aInflater, ll, aSavedState);
		bindViews(ll);
		setTitle(R.string.TITLE_VIEW_IMAGE_LIST);
		// Albums load only when a customer is known. The list is cleared and the grid redrawn
		// first, so albums restored from saved state are not shown while the new request is
		// running.
		if (customer != null) {
			albumState.setCustomer(customer);
			albumState.getAlbums().clear();
			updateAlbums();
			loadAlbums();
		}

		return v;
	}

	private void bindViews(ViewGroup aView) {
		customerCodeView = (TextView) aView.findViewById(R.id.tvCustomerCode);
		customerNameView = (TextView) aView.findViewById(R.id.tvCustomerName);

		refreshLayout = (SwipeRefreshLayout) aView
				.findViewById(R.id.srl_list_album);
		noDataView = (TextView) aView.findViewById(R.id.tvNoDataResult);
		// Moves the pull-to-refresh spinner down to a 200-pixel offset.
		refreshLayout.setProgressViewOffset(false, 0, 200);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload starts 1500 ms after the pull. The spinner is hidden as soon as the
				// request is sent, not when its reply comes back.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadAlbums();
						refreshLayout.setRefreshing(false);
					}
				}, 1500);
			}
		});

		takePhotoButton = (DMSButtonWhite) aView.findViewById(R.id.btTakePhoto);
		takePhotoButton.setOnClickListener(this);

		albumGrid = (GridView) aView.findViewById(R.id.gvImageUserAlbumView);
		albumGrid.setOnItemClickListener(this);

		rootView = aView;
		// showCustomerInfo reads fields of customer, so bindViews needs the customer that onCreate
		// sets.
		showCustomerInfo();
	}

	/**
	 * The first call creates the adapter and attaches it to the grid; later calls only swap in the
	 * list. Setting gridAdapter to null elsewhere makes the next call build a new adapter and
	 * attach it to the current grid.
	 */
	private void updateAlbums() {
		if (gridAdapter == null) {
			gridAdapter = new AlbumGridAdapter(hostActivity, albumState.getAlbums());
			albumGrid.setAdapter(gridAdapter);
		} else {
			gridAdapter.setAlbums(albumState.getAlbums());
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends action 58, whose reply is handled in onDataEvent case 58. albumState must already hold
	 * a customer, or getCustomerId fails.
	 */
	private void loadAlbums() {
		Bundle b = new Bundle();
		b.putString("INTENT_CUSTOMER_ID", albumState
				.getCustomer().getCustomerId());
		b.putString("shopId", shopId);
		b.putString("staffId", staffId);

		executeRequest(b, 58,
				SaleActionHandler.getInstance());
	}

	/**
	 * Each line is a label followed by the value, or by the N/A text when the value is blank. The
	 * label is appended with flag 0 and the value with flag 1.
	 */
	private void showCustomerInfo() {

		if (!StringUtils.isBlank(customer.customerName)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils
					.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ",
					BitmapUtil.getColor2(R.color.BLACK), 0);
			builder.append(customer.customerName,
					BitmapUtil.getColor2(R.color.BLACK), 1);
			customerNameView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils
					.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ",
					BitmapUtil.getColor2(R.color.BLACK), 0);
			builder.append(
					DateUtils.getString(R.string.TEXT_BLANK_N_A) + " ",
					BitmapUtil.getColor2(R.color.BLACK), 1);
			customerNameView.setText(builder.build());
		}

		if (!StringUtils.isBlank(customer.customerCode)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils
					.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE) + " ",
					BitmapUtil.getColor2(R.color.BLACK), 0);
			builder.append(customer.customerCode,
					BitmapUtil.getColor2(R.color.BLACK), 1);
			customerCodeView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils
					.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE) + " ",
					BitmapUtil.getColor2(R.color.BLACK), 0);
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A),
					BitmapUtil.getColor2(R.color.BLACK), 1);
			customerCodeView.setText(builder.build());
		}

	}

	/**
	 * Only an album with at least one image opens, through action 138; a tap on an empty album
	 * does nothing.
	 */
	private void openAlbumDetail(int position) {
		if (albumState.getAlbums().get(position).getImageCount() > 0) {
			Bundle args = new Bundle();
			args.putString("INTENT_CUSTOMER_ID", albumState
					.getCustomer().getCustomerId());
			args.putString("shopId", shopId);
			args.putString("CUSTOMER_NAME", albumState.getCustomer().getCustomerName());
			args.putString("customerCode", albumState.getCustomer().getCustomerCode());
			args.putSerializable("album_info", (Serializable) albumState.getAlbums().get(
					position));
			executeRequest(args, 138,
					SaleActionHandler.getInstance());
		}
	}

	/**
	 * The popup and the dialog are built once and then reused. Their items are reset on every
	 * call, so the counts from the latest load are shown.
	 */
	private void showAlbumTypeDialog() {
		if (albumTypeDialog == null) {
			albumTypeAdapter = new TypeAlbumPopup(hostActivity, spanCount, this,
					albumState.albums);
			String title = DateUtils
					.getString(R.string.TEXT_HEADER_CHOOSE_TYPE_ALBUM);
			albumTypeDialog = new AbstractAlertDialog(hostActivity, null, title,
					-3, -3);
			albumTypeDialog.setCanceledOnTouchOutside(false);
			albumTypeDialog.setMainView(albumTypeAdapter.contentView);
		}
		if (albumTypeAdapter != null)
			albumTypeAdapter.setItems(albumState.getAlbums());
		// Calling show again while the dialog is already open is avoided.
		if (!albumTypeDialog.isShowing()) {
			albumTypeDialog.show();
		}
	}

	/**
	 * A photo is allowed only when both positions have a positive latitude and longitude and their
	 * distance is at most maxDistance. For example, with maxDistance 100, a distance of 80 passes
	 * and 120 fails, and a latitude of 0 fails even next to the shop.
	 */
	@SuppressWarnings("deprecation")
	public void capturePhotoAt(int position) {

		LatLng2 latlngFrom = new LatLng2(customer.lat,
				customer.lng);
		LatLng2 latlngTo = new LatLng2(GlobalInfo.getInstance().getProfile()
				.getLocation().getLatitude(), GlobalInfo.getInstance().getProfile()
				.getLocation().getLongitude());
		// photos may only be taken within the allowed distance of the customer
		if (!(latlngTo.latitude > 0 && latlngTo.longitude > 0 && latlngFrom.latitude > 0
				&& latlngFrom.longitude > 0
				&& ViewUtils.distanceBetween(latlngTo, latlngFrom) <= albumState.maxDistance)) {

			// The customer label reads "code-name" when both parts are present; otherwise it is
			// just the name.
			SpannableBuilder builder = new SpannableBuilder();
			if (!StringUtils.isBlank(customer.customerCode)
					&& !StringUtils.isBlank(customer.customerName)) {
				builder.append(customer.customerCode,
						BitmapUtil.getColor2(R.color.BLACK), 1);
				builder.append("-" + customer.customerName,
						BitmapUtil.getColor2(R.color.BLACK), 1);
			} else {
				builder.append(customer.customerName,
						BitmapUtil.getColor2(R.color.BLACK), 1);
			}
			// There are three outcomes. With network and location on, the too-far alert appears if
			// the customer has a position, and otherwise a location error appears. With location
			// on but no network, the alert also asks the user to relocate. With location off,
			// nothing is shown.
			if (ViewUtils.isNetworkAvailable()
					&& PositionManager.getInstance().isLocationEnabled()) {
				if (customer.lat > 0
						&& customer.lng > 0) {

					String strMsg = StringUtils.getString(hostActivity,
							R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
							+ " "
							+ builder.build()
							+ " "
							+ StringUtils.getString(hostActivity,
									R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);

					// The same message that the alert shows is logged against the customer id.
					hostActivity.logCustomerMessage(
							String.valueOf(customer.customerId), strMsg);

					ViewUtils.showAlertDialog(
							this,
							hostActivity,
							strMsg,
							StringUtils.getString(hostActivity,
									R.string.TEXT_BUTTON_CLOSE),
							DIALOG_CLOSE_ACTION, null, true);
				} else {
					hostActivity
							.showMessage((CharSequence) DateUtils
									.getString(R.string.ERROR_CUSTOMER_LOCATION));
				}
			} else if (!ViewUtils.isNetworkAvailable()
					&& PositionManager.getInstance().isLocationEnabled()) {
				String strMsg = StringUtils.getString(hostActivity,
						R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
						+ " "
						+ builder.build()
						+ " "
						+ StringUtils.getString(hostActivity,
								R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2)
						+ StringUtils.getString(hostActivity,
								R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);

				hostActivity.logCustomerMessage(
						String.valueOf(customer.customerId), strMsg);

				ViewUtils.showAlertDialog(this, hostActivity, strMsg,
						StringUtils.getString(hostActivity,
								R.string.TEXT_BUTTON_CLOSE),
						DIALOG_CLOSE_ACTION, null, true);
			}

		} else {
			// The album is recorded before the camera starts. The photo file is kept on the host
			// activity so onActivityResult can find it under request code 999.
			curAlbumIndex = position;
			hostActivity.takenPhotoFile = ViewUtils.takePhoto(this, 999);
		}
	}

	/**
	 * Runs the same test as capturePhotoAt, but returns the result instead of showing anything. It
	 * starts as true, so any exception, such as a missing profile location, counts as near.
	 */
	private boolean isNearShop() {

		boolean isNear = true;
		try {

			LatLng2 latlngFrom = new LatLng2(customer.lat,
					customer.lng);
			LatLng2 latlngTo = new LatLng2(GlobalInfo.getInstance()
					.getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
					.getProfile().getLocation().getLongitude());
			if (!(latlngTo.latitude > 0 && latlngTo.longitude > 0 && latlngFrom.latitude > 0
					&& latlngFrom.longitude > 0
					&& ViewUtils.distanceBetween(latlngTo, latlngFrom) <= albumState.maxDistance)) {
				isNear = false;
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			DebugLog.logInfo("Exception is Check Location Befor TakePhoto: ",
					e.toString());
		}

		return isNear;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View aView) {
		// Runs the same distance gate as capturePhotoAt, but a pass opens the album picker instead
		// of the camera. The picker's choice reaches capturePhotoAt through onItemClick case 2, so
		// the test runs again at that point.
		if (aView == takePhotoButton) {
			LatLng2 latlngFrom = new LatLng2(customer.lat,
					customer.lng);
			LatLng2 latlngTo = new LatLng2(GlobalInfo.getInstance()
					.getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
					.getProfile().getLocation().getLongitude());
			if (!(latlngTo.latitude > 0 && latlngTo.longitude > 0 && latlngFrom.latitude > 0
					&& latlngFrom.longitude > 0
					&& ViewUtils.distanceBetween(latlngTo, latlngFrom) <= albumState.maxDistance)) {
				SpannableBuilder builder = new SpannableBuilder();
				if (!StringUtils.isBlank(customer.customerCode)
						&& !StringUtils.isBlank(customer.customerName)) {
					builder.append(customer.customerCode,
							BitmapUtil.getColor2(R.color.BLACK), 1);
					builder.append("-" + customer.customerName,
							BitmapUtil.getColor2(R.color.BLACK), 1);
				} else {
					builder.append(customer.customerName,
							BitmapUtil.getColor2(R.color.BLACK), 1);
				}
				if (ViewUtils.isNetworkAvailable()
						&& PositionManager.getInstance().isLocationEnabled()) {
					if (customer.lat > 0
							&& customer.lng > 0) {

						String strMsg = StringUtils
								.getString(hostActivity,
										R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
								+ " "
								+ builder.build()
								+ " "
								+ StringUtils.getString(hostActivity,
										R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);

						hostActivity.logCustomerMessage(
								String.valueOf(customer.customerId), strMsg);
						ViewUtils.showAlertDialog(
								this,
								hostActivity,
								strMsg,
								StringUtils.getString(hostActivity,
										R.string.TEXT_BUTTON_CLOSE),
								DIALOG_CLOSE_ACTION, null, true);
					} else {
						hostActivity
								.showMessage((CharSequence) DateUtils
										.getString(R.string.ERROR_CUSTOMER_LOCATION));
					}
				} else if (!ViewUtils.isNetworkAvailable()
						&& PositionManager.getInstance().isLocationEnabled()) {
					String strMsg = StringUtils.getString(hostActivity,
							R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
							+ " "
							+ builder.build()
							+ " "
							+ StringUtils
									.getString(hostActivity,
											R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2)
							+ StringUtils
									.getString(hostActivity,
											R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);

					hostActivity.logCustomerMessage(
							String.valueOf(customer.customerId), strMsg);
					ViewUtils.showAlertDialog(this, hostActivity, strMsg,
							StringUtils.getString(hostActivity,
									R.string.TEXT_BUTTON_CLOSE),
							DIALOG_CLOSE_ACTION, null, true);

				}
			} else {
				showAlbumTypeDialog();
			}
		} else {
			// Any other view goes to the base fragment's handler.
			super.onClick(aView);
		}
	}

	@Override
	public void onDataEvent(AppMessage aMessage) {
		switch (aMessage.getContext().action) {
		// Reply after a photo is saved: the adapter is dropped so the next update rebuilds it, and
		// an open photo grid (ImageListFragment2) is told to refresh.
		case 26: {
			gridAdapter = null;

			if (albumState != null) {
				albumState.needsReload = false;
			}
			ImageListFragment2 screen = (ImageListFragment2) getActivity()
					.getFragmentManager().findFragmentByTag(
							ImageListFragment2.TAG);
			if (screen != null) {
				screen.receiveBroadcast(141, null);
			}

			// Clears the receiver set before the upload, so later replies to the host no longer
			// reach this fragment, and closes the progress dialog.
			hostActivity.eventReceiver = null;
			hostActivity.closeProgressDialog();
			break;
		}

		case 58: {
					// The reply replaces the albums, maxDistance and customer. The customer field
					// is replaced as well, so later distance checks and uploads use the returned
					// copy.
					AlbumModel model = (AlbumModel) aMessage.getData();
					albumState.albums = model.albums;
					albumState.maxDistance = model.maxDistance;
					albumState.customer = model.customer;
					customer = albumState.customer;
					updateAlbums();
					hostActivity.closeProgressDialog();
					break;
				}
		default:
			super.onDataEvent(aMessage);
			break;
		}
	}

	@Override
	protected void updateListVisibility(ListView aTableView, int aItemCount) {
		// A negative count changes neither view.
		if (aItemCount > 0) {
			noDataView.setVisibility(View.GONE);
			aTableView.setVisibility(View.VISIBLE);
		} else if (aItemCount == 0) {
			aTableView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorEvent(AppMessage aException) {
		// Closes the progress dialog before the base class handles the error.
		hostActivity.closeProgressDialog();
		super.onErrorEvent(aException);
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
			long aId) {
		if (aParent == albumGrid) {
			// Positions at or past the album count are ignored, because getItem does not return an
			// album.
			if (aPosition < albumState.getAlbums().size())
				openAlbumDetail(aPosition);
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {

		switch (aRequestCode) {
		// Matches the request code passed to takePhoto in capturePhotoAt.
		case 999:
			if (aResultCode == Activity.RESULT_OK) {
				if (hostActivity.takenPhotoFile != null) {
					String photoPath = hostActivity.takenPhotoFile
							.getAbsolutePath();
					ImageCompressor compressor = new ImageCompressor(hostActivity, photoPath, 600, true);
					compressor.compress(aIntent);
					// The upload happens only when compression succeeds; otherwise nothing is
					// shown.
					if (compressor.isCompressed()) {
						// This fragment becomes the host's receiver so the upload reply reaches
						// onDataEvent case 26. Nearness is checked again here and sent along with
						// the upload.
						hostActivity.eventReceiver = this;
						boolean isNear = isNearShop();
						hostActivity.uploadPhoto(curAlbumIndex,
								String.valueOf(customer.customerId),
								customer.customerCode, isNear);
					}
				} else {
					hostActivity.showMessage((CharSequence) StringUtils.getString(
							hostActivity, R.string.TEXT_ERROR_CAPTURE));
				}
			}
			break;
		default:
			super.onActivityResult(aRequestCode, aResultCode, aIntent);
			break;
		}
	}

	@Override
	protected void receiveBroadcast(int aActionCode, Bundle aData) {
		switch (aActionCode) {
		// Action 9 reloads only while the fragment is visible.
		case 9:
			if (isVisible())
				loadAlbums();
			break;
		// Action 135 toggles the search view between shown and hidden, if the layout has one, and
		// only when mock mode is off.
		case 135:
			if (!AppConfig.isMockEnabled()) {
				View searchView = rootView.findViewById(R.id.viewSearch);
				if (searchView != null) {
					if (searchView.getVisibility() == View.GONE) {
						searchView.setVisibility(View.VISIBLE);
					} else {
						searchView.setVisibility(View.GONE);
					}
				}
			}
			break;
		default:
			super.receiveBroadcast(aActionCode, aData);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Drops the adapter so the next updateAlbums attaches a new one to the new grid.
		gridAdapter = null;
		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(int aActionCode, View aView, Object aData) {
		switch (aActionCode) {
		// Action 1 closes the picker. Action 2 closes it, drops the adapter so it is rebuilt, and
		// starts the photo flow with the chosen album's type.
		case 1:
			if (albumTypeDialog != null && albumTypeDialog.isShowing()) {
				albumTypeDialog.dismiss();
			}
			break;
		case 2:
			albumTypeDialog.cancel();
			AlbumInfo album = (AlbumInfo) aData;
			gridAdapter = null;
			capturePhotoAt(album.getAlbumType());
			break;
		default:
			super.onItemClick(aActionCode, aView, aData);
			break;
		}
	}

	/**
	 * Caches a cell's three views in the view's tag, so a recycled cell skips findViewById.
	 */
	public static class AlbumViewHolder {
		public ImageView thumbnailView;
		public TextView nameView;
		public TextView countView;
	}

	/**
	 * Keeps a reference to the list it is given, and its size comes from that list.
	 */
	public class AlbumGridAdapter extends BaseAdapter {
		private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();

		public AlbumGridAdapter(Context context, ArrayList<AlbumInfo> albums) {

			this.albums = albums;
		}

		public void setAlbums(ArrayList<AlbumInfo> albums) {
			this.albums.clear();
			this.albums = albums;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return albums != null ? albums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of an album, so callers index albumState themselves, as
			// onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			AlbumViewHolder holder;

			// A new cell is inflated only when no recycled view is offered.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) hostActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.img_layout_album_user,
						null);

				holder = new AlbumViewHolder();

				holder.thumbnailView = (ImageView) rowView
						.findViewById(R.id.imgAlbumImage);
				holder.nameView = (TextView) rowView
						.findViewById(R.id.tvAlbumName);
				holder.countView = (TextView) rowView
						.findViewById(R.id.tvNumImage);
				rowView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) rowView.getTag();
			}

			// The cell is reset to the default picture before the async load, so a recycled cell
			// does not show the previous album's image in the meantime.
			holder.thumbnailView.setImageResource(R.drawable.album_default);
			if (!StringUtils.isBlank(albums.get(position).getImagePath())) {
				BitmapUtil.loadImageAsync(albums.get(position)
						.getImagePath(), holder.thumbnailView);
			}
			// The album name and image count are written on every call, whether the cell is new or
			// recycled.
			holder.nameView.setText(albums.get(position).getAlbumName());

			if (albums.get(position).getImageCount() < 2) {
				holder.countView.setText(albums.get(position).getImageCount() + " ");
			} else {
				holder.countView.setText(albums.get(position).getImageCount() + " ");

			}

			return rowView;
		}
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}
}
