/*
 * Shows a customer's photo albums in a grid and lets the user take and upload a photo into a
 * chosen album, but only while standing close enough to the customer. onCreate restores or reads
 * the customer, and onCreateView binds the header and sends request 58 for the album list.
 * onDataEvent copies the reply into albumModel and rebinds the grid. The take-photo button checks
 * the distance, opens the type chooser, and a pick routes through onItemClick to startCapture,
 * which starts the camera with request 997. onActivityResult compresses and uploads the photo, and
 * the upload reply (26) returns here because this fragment is registered as the host's event
 * receiver.
 */
package com.jalrolix.function.supervisor.album;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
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

/**
 *  Quan ly anh khach hang
 */
public class CustomerAlbumFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = CustomerAlbumFragment.class.getName();
	/**
	 * Keys for the saved-state bundle; onSaveInstanceState writes them and onCreate reads them
	 * back, so both sides must use the same constant.
	 */
	public static final String STATE_MODEL_KEY = "KEY_STATE_MODEL";
	public static final String STATE_CUSTOMER_KEY = "KEY_STATE_CUSTOMER";
	public static final String STATE_CURRENT_ALBUM_KEY = "KEY_STATE_CUR_ALBUM";

	/**
	 * Action code handed to the alert dialogs shown here; onItemClick treats it as a request to
	 * close the type chooser if it is open.
	 */
	public static final int ACTION_DISMISS = 1; // hiding
	/**
	 * Holds the customer, the album list and maxDistance. onCreate replaces it with the saved copy
	 * on restore, and the first adapter is built directly on its album list.
	 */
	private AlbumModel albumModel = new AlbumModel();
	private GridView albumGrid;

	/**
	 * Album type picked before the camera opens; it is saved in the instance state so
	 * onActivityResult can still upload into it if the fragment was recreated meanwhile.
	 */
	private int albumType;
	private CustomerDto customer;
	private TextView customerCodeView;
	private TextView customerNameView;
	private Button actionButton;
	private View rootView;
	private GlobalBaseActivity hostActivity;
	/**
	 * Action code the TypeAlbumPopup reports when a type is picked. Being a final int with a
	 * constant initializer makes it usable as a case label in onItemClick.
	 */
	private final int chooserType = 2;
	private TypeAlbumPopup typeChooser;
	private AbstractAlertDialog chooserDialog;
	/**
	 * Built lazily by bindAlbums; several paths set it to null so that the next bind creates a
	 * fresh adapter over the model's current list.
	 */
	private AlbumAdapter adapter = null;
	private SwipeRefreshLayout refreshLayout;
	private DMSButtonWhite takePhotoButton;
	private String staffId;

	private String shopId;


	/**
	 * The arguments are expected to carry "customerDTO", "staffId" and "shopId", which onCreate
	 * reads.
	 */
	public static CustomerAlbumFragment newInstance(Bundle bundle) {
		CustomerAlbumFragment f = new CustomerAlbumFragment();
		f.setArguments(bundle);
		return f;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GlobalBaseActivity; it supplies the progress dialog, toasts, the
		// photo file slot and the upload call.
		this.hostActivity = (GlobalBaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = this.getArguments();
		// On restore, the model, customer and album type come from the saved state. staffId and
		// shopId are always read from the arguments.
		if (savedInstanceState != null) { // resume from saved state
			this.albumModel = (AlbumModel) savedInstanceState.getSerializable(STATE_MODEL_KEY);
			this.customer = (CustomerDto) savedInstanceState.getSerializable(STATE_CUSTOMER_KEY);
			this.albumType = savedInstanceState.getInt(STATE_CURRENT_ALBUM_KEY);
		} else { // init data
			this.customer = (CustomerDto) extra.getSerializable("customerDTO");
		}
		this.staffId = extra.getString("staffId");
		this.shopId = extra.getString("shopId");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.albumModel != null) outState.putSerializable(STATE_MODEL_KEY, this.albumModel);
		if (this.customer != null) outState.putSerializable(STATE_CUSTOMER_KEY, customer);
		// Stored through putSerializable as a boxed Integer, which Bundle.getInt in onCreate reads
		// back as an int.
		outState.putSerializable(STATE_CURRENT_ALBUM_KEY, this.albumType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup main = (ViewGroup) inflater.inflate(R.layout.im_layout_supervisor_album_user_view, container, false);
		// The base class wraps the inflated layout; the view it returns is what the fragment
		// shows, while bindViews looks up children in the inner layout.
		View view = super.onCreateView(inflater, main, savedInstanceState);
		this.bindViews(main);
		this.setTitle(R.string.TITLE_VIEW_IMAGE_LIST);
		if (this.customer != null) {
			this.bindCustomerInfo();
			this.albumModel.setCustomer(customer);
			// Any albums from a restored model are dropped, so the grid shows empty until the
			// reply to request 58 arrives.
			this.albumModel.getAlbums().clear();
			this.bindAlbums();
			requestAlbumList();
		}
		return view;
	}

	/**
	 * The first call wraps the model's own list in a new adapter. Later calls hand the list to
	 * updateAlbums, which copies it into the adapter's list.
	 */
	private void bindAlbums() {
		if (adapter == null) {
			adapter = new AlbumAdapter(hostActivity, albumModel.getAlbums());
			albumGrid.setAdapter(adapter);
		} else {
			adapter.updateAlbums(albumModel.getAlbums());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each line is a plain label followed by a bold value; an empty code or name is shown as the
	 * N/A text.
	 */
	private void bindCustomerInfo() {
		if (!StringUtils.isNullOrEmpty(this.customer.getCustomerCode())) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE) + " ", BitmapUtil.getColor2(R.color.BLACK),
					Typeface.NORMAL);
			builder.append(this.customer.getCustomerCode(), BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
			this.customerCodeView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE) + " ", BitmapUtil.getColor2(R.color.BLACK),
					Typeface.NORMAL);
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
			this.customerCodeView.setText(builder.build());
		}
		if (!StringUtils.isNullOrEmpty(this.customer.getCustomerName())) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ", BitmapUtil.getColor2(R.color.BLACK),
					Typeface.NORMAL);
			builder.append(this.customer.getCustomerName(), BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
			this.customerNameView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ", BitmapUtil.getColor2(R.color.BLACK),
					Typeface.NORMAL);
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
			this.customerNameView.setText(builder.build());
		}
	}

	/**
	 * Tim cac subviews
	 */
	private void bindViews(ViewGroup main) {
		this.albumGrid = (GridView) main.findViewById(R.id.gvImageUserAlbumView);
		this.albumGrid.setOnItemClickListener(this);
		takePhotoButton = (DMSButtonWhite) main.findViewById(R.id.llTakePhoto);
		refreshLayout = (SwipeRefreshLayout) main.findViewById(R.id.srl_list_album);
		// Places the pull-to-refresh spinner between offset 0 and 200 pixels from the top.
		refreshLayout.setProgressViewOffset(false, 0, 200);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 1500 ms after the pull. The spinner is hidden right after the
				// request is sent, not when the reply arrives.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						requestAlbumList();
						refreshLayout.setRefreshing(false);
					}
				};
				handler.postDelayed(runnable, 1500);
			}
		});
		takePhotoButton.setOnClickListener(this);
		this.customerCodeView = (TextView) main.findViewById(R.id.tvKH);
		this.customerNameView = (TextView) main.findViewById(R.id.tvHoTenKH);
		this.rootView = main;
	}

	/**
	 * Needs albumModel's customer to be set, as onCreateView and the case-58 reply do. The reply
	 * is handled in onDataEvent under action 58.
	 */
	private void requestAlbumList() {
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_CUSTOMER_ID", this.albumModel.getCustomer().getCustomerId());
		bundle.putString("shopId", this.shopId);
		bundle.putString("staffId", staffId);
		// The owner id is the logged-in user's id, taken from the global profile.
		bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
		// 58: album list request
		this.executeRequest(bundle, 58, ActionRouter.getInstance());
	}

	/**
	 * Callback used by the type popup and the alert dialogs; it is separate from the grid's
	 * AdapterView click handler.
	 */
	@Override
	public void onItemClick(int action, View control, Object data) {
		switch (action) {
			case ACTION_DISMISS:
				if (chooserDialog != null && chooserDialog.isShowing())
					chooserDialog.dismiss();
				break;
			case chooserType:
				// The chooser is closed and the adapter dropped before capture. startCapture
				// repeats the distance check, because the user may have moved while the chooser
				// was open.
				this.chooserDialog.cancel();
				AlbumInfo info = (AlbumInfo) data;
				adapter = null;
				this.startCapture(info.getAlbumType());

				break;
			default:
				super.onItemClick(action, control, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == takePhotoButton) {
			// Proximity gate: a zero or negative coordinate on either point fails it. Example:
			// with maxDistance 300, a distance of 250 opens the chooser, while 350 falls through
			// to the message branch.
			LatLng2 shopPt = new LatLng2(customer.lat, customer.lng);
			LatLng2 myPt = new LatLng2(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
					.getProfile().getLocation().getLongitude());
			if (myPt.longitude > 0 && myPt.latitude > 0 && shopPt.longitude > 0 && shopPt.latitude > 0
					&& ViewUtils.distanceBetween(myPt, shopPt) <= albumModel.maxDistance) {
				this.showChooserDialog();
			} else {
				SpannableBuilder builder = new SpannableBuilder();
				// The customer label is "code-name" when both values are present, otherwise the
				// name alone.
				if (!StringUtils.isNullOrEmpty(this.customer.customerCode) && !StringUtils.isNullOrEmpty(this.customer.customerName)) {
					builder.append(this.customer.customerCode, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
					builder.append("-" + this.customer.customerName, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
				} else {
					builder.append(this.customer.customerName, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
				}

				// With network and location on, a too-far alert is logged and shown if the
				// customer has positive coordinates, otherwise a toast reports a missing customer
				// location. With no network but location on, the alert also asks the user to
				// relocate. With location off, nothing is shown.
				if (ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
					if(customer.lat > 0 && customer.lng > 0) {
						String msg = StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + builder.build()
								+ " " + StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
						hostActivity.logCustomerMessage(String.valueOf(this.customer.customerId), msg);
						ViewUtils.showAlertDialog(this, hostActivity, msg, DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_DISMISS, null,
								true);
					} else {
						hostActivity.showToastMessage(DateUtils.getString(R.string.ERROR_CUSTOMER_LOCATION));
					}
				} else if (!ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
					String msg = StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + builder.build()
							+ " " + StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2)
							+ StringUtils.getString(hostActivity, R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);
					hostActivity.logCustomerMessage(String.valueOf(this.customer.customerId), msg);
					ViewUtils.showAlertDialog(this, hostActivity, msg, DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_DISMISS, null,
							true);
				}
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Hien thi popup chon loai photo
	 */
	private void showChooserDialog() {
		// The dialog and popup are built once and reused. setItems below reloads the popup on
		// every show, because a case-58 reply replaces the model's album list.
		if (chooserDialog == null) {
			this.typeChooser = new TypeAlbumPopup(hostActivity, chooserType, this, this.albumModel.albums);
			this.chooserDialog = new AbstractAlertDialog(hostActivity, null, DateUtils.getString(R.string.TEXT_HEADER_CHOOSE_TYPE_ALBUM),
					-3, -3);
			this.chooserDialog.setCanceledOnTouchOutside(false);
			this.chooserDialog.setMainView(typeChooser.contentView);
		}
		if (this.typeChooser != null) {
			typeChooser.setItems(this.albumModel.getAlbums());
		}
		if (!this.chooserDialog.isShowing()) {
			this.chooserDialog.show();
		}

	}

	/**
	 * Repeats the same distance gate as onClick. On success it records the album type and keeps
	 * the camera output file on the host activity, so onActivityResult can find it under request
	 * 997.
	 */
	public void startCapture(int albumType) {
		LatLng2 shopPt = new LatLng2(customer.lat, customer.lng);
		LatLng2 myPt = new LatLng2(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
				.getProfile().getLocation().getLongitude());
		if (myPt.longitude > 0 && myPt.latitude > 0 && shopPt.longitude > 0 && shopPt.latitude > 0
				&& ViewUtils.distanceBetween(myPt, shopPt) <= albumModel.maxDistance) {

			this.albumType = albumType;
			// 997: take photo request code
			hostActivity.takenPhotoFile = ViewUtils.takePhoto(this, 997);
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			if (!StringUtils.isNullOrEmpty(this.customer.customerCode) && !StringUtils.isNullOrEmpty(this.customer.customerName)) {
				builder.append(this.customer.customerCode, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
				builder.append("-" + this.customer.customerName, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
			} else {
				builder.append(this.customer.customerName, BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.BOLD);
			}
			String msg = StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + builder.build() + " "
					+ StringUtils.getString(hostActivity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
			hostActivity.logCustomerMessage(String.valueOf(this.customer.customerId), msg);
			ViewUtils.showAlertDialog(this, hostActivity, msg, DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_DISMISS, null,
					true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		// The position is checked against the model's list, because the grid could show a list of
		// a different size.
		if (parent == this.albumGrid && position < this.albumModel.getAlbums().size()) {
			this.openAlbumDetail(position);
		}
	}

	/**
	 * Goi man hinh danh sach hinh anh
	 */
	private void openAlbumDetail(int position) {
		// Albums that contain no images do not open.
		if (this.albumModel.getAlbums().get(position).getImageCount() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_CUSTOMER_ID", this.albumModel.getCustomer().getCustomerId());
			bundle.putString("shopId", shopId);
			bundle.putString("customerCode", this.albumModel.getCustomer().getCustomerCode());
			bundle.putString("CUSTOMER_NAME", this.albumModel.getCustomer().getCustomerName());
			bundle.putString("createUser", this.albumModel.getCustomer().getCreateUser());
			// The selected AlbumInfo travels in the bundle under "album_info", so it must be
			// castable to Serializable.
			bundle.putSerializable("album_info", (Serializable) this.albumModel.getAlbums().get(position));
			bundle.putString("staffId", staffId);
			// 138: open album detail screen
			this.executeRequest(bundle, 138, ActionRouter.getInstance());
		}

	}

	@Override
	public void onDataEvent(final AppMessage msg) {
		switch (msg.getContext().action) {
			case 58: // album list received
				// The reply's albums, maxDistance and customer are copied into the existing model,
				// and this.customer follows the server's version. Later distance checks and
				// requests use these values.
				AlbumModel newRes = (AlbumModel) msg.getData();
				this.adapter = null;
				this.albumModel.albums = newRes.albums;
				this.albumModel.maxDistance = newRes.maxDistance;
				this.albumModel.customer = newRes.customer;
				this.customer = albumModel.customer;
				this.bindAlbums();
				hostActivity.closeProgressDialog();
				break;
			case 26: // album photo uploaded
				// After an upload, an open AlbumDetailFragment is told to refresh (141). The
				// receiver is then cleared so the host stops routing events here.
				this.adapter = null;
				if (this.albumModel != null)
					this.albumModel.needsReload = false;
				FragmentManager fm = this.getActivity().getFragmentManager();
				AlbumDetailFragment frg = (AlbumDetailFragment) fm.findFragmentByTag(AlbumDetailFragment.TAG);
				if (frg != null)
					frg.receiveBroadcast(141, null);
				hostActivity.eventReceiver = null;
				hostActivity.closeProgressDialog();
				break;
			default:
				super.onDataEvent(msg);
				break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		// Closes the progress dialog before the base class handles the error.
		hostActivity.closeProgressDialog();
		super.onErrorEvent(msg);
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	@Override
	protected void receiveBroadcast(int actionEvent, Bundle data) {
		switch (actionEvent) {
			case 9: // screen resumed
				// The list is reloaded on resume only while this fragment is visible.
				if (isVisible()) {
					this.requestAlbumList();
				}
				break;
			case 135: // toggle search view
				// In mock mode the search bar toggle does nothing; otherwise each broadcast flips
				// it between shown and hidden.
				if (!AppConfig.isMockEnabled()) {
					View edittext = rootView.findViewById(R.id.viewSearch);
					if (edittext != null)
						if (edittext.getVisibility() == View.GONE) {
							edittext.setVisibility(View.VISIBLE);
						} else {
							edittext.setVisibility(View.GONE);
						}
				}
				break;
			default:
				super.receiveBroadcast(actionEvent, data);
				break;
		}
	}

	/**
	 * Uses the same gate as onClick. flag starts true, so an exception anywhere in the check (for
	 * example a missing location) reports the user as near.
	 */
	private boolean isNearShop() {
		boolean flag = true;
		try {
			LatLng2 shopPt = new LatLng2(customer.lat, customer.lng);
			LatLng2 myPt = new LatLng2(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
					.getProfile().getLocation().getLongitude());
			if (myPt.longitude > 0 && myPt.latitude > 0 && shopPt.longitude > 0 && shopPt.latitude > 0
					&& ViewUtils.distanceBetween(myPt, shopPt) <= albumModel.maxDistance) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Only a successful camera result is handled. A missing output file shows a capture
			// error instead of uploading.
			case 997:
				if (resultCode == Activity.RESULT_OK) {

					if (hostActivity.takenPhotoFile != null) {
						String filePath = hostActivity.takenPhotoFile.getAbsolutePath();
						// The photo is compressed in place with a limit of 600; the upload starts
						// only if compression succeeded.
						ImageCompressor compressor = new ImageCompressor(hostActivity, filePath, 600);
						compressor.compress(data);
						if (compressor.isCompressed()) {
							// Registering as the event receiver is what routes the upload reply
							// (26) to onDataEvent. Nearness is re-evaluated at upload time and
							// sent with the photo.
							hostActivity.eventReceiver = this;
							boolean isNear = isNearShop();
							hostActivity.uploadPhoto(albumType, String.valueOf(customer.customerId),
									customer.customerCode, isNear);
						}
					} else {
						hostActivity.showToastMessage(StringUtils.getString(hostActivity, R.string.TEXT_ERROR_CAPTURE));
					}

				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Keeps a reference to the list it is given rather than a copy, so changes to that list show
	 * after notifyDataSetChanged.
	 */
	public class AlbumAdapter extends BaseAdapter {
		private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();

		public AlbumAdapter(Context context, ArrayList<AlbumInfo> albums) {
			super();
			this.albums = albums;
		}

		@Override
		public int getCount() {
			return this.albums != null ? albums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the album; callers look up albums in the model's list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			// A new row view is inflated only when none can be recycled; its child views are
			// cached in a holder kept in the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.im_layout_album_user, null);
				holder = new AlbumViewHolder();
				holder.thumbnail = (ImageView) view.findViewById(R.id.imgAlbumImage);
				holder.nameView = (TextView) view.findViewById(R.id.tvAlbumName);
				holder.countView = (TextView) view.findViewById(R.id.tvNumImage);
				view.setTag(holder);
				convertView = view;
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}
			// The default image is set first, because recycled rows would otherwise keep the
			// previous album's thumbnail.
			holder.thumbnail.setImageResource(R.drawable.album_default);
			if(!StringUtils.isNullOrEmpty(this.albums.get(position).getImagePath())){
				// Paths under AppPaths.ROOT_PATH are local and kept as they are; any other path is
				// prefixed with the sync URL. The result goes only into the tag, and
				// displayWithDefaultListener receives the raw path.
				if(this.albums.get(position).getImagePath().contains(AppPaths.ROOT_PATH)){
					holder.thumbnail.setTag(this.albums.get(position).getImagePath());
				}else{
					holder.thumbnail.setTag(ServerConfig.getSyncUrl()+this.albums.get(position).getImagePath());
				}
			}

			if (!StringUtils.isNullOrEmpty(this.albums.get(position).getAlbumName())) {
				holder.nameView.setText(this.albums.get(position).getAlbumName());
			} else {
				holder.nameView.setText(R.string.TEXT_BLANK_N_A);
			}
			AlbumInfo albumInfo = this.albums.get(position);
			holder.countView.setText(albumInfo.getImageCount() + " ");
			Log.d("TAG", ""+albumInfo.getImageCount()+"-"+albumInfo.getAlbumName());
			if (!StringUtils.isNullOrEmpty(this.albums.get(position).getImagePath())) {
				BitmapUtil.displayWithDefaultListener(albumInfo.getImagePath(), holder.thumbnail);
			}
			return convertView;
		}

		/**
		 * Does nothing if either list is null; otherwise it replaces the contents and refreshes
		 * the grid.
		 */
		public void updateAlbums(ArrayList<AlbumInfo> albumsRes) {
			if (albums != null && albumsRes != null) {
				albums.clear();
				albums.addAll(albumsRes);
				this.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onDestroyView() {
		// Drops the adapter so that a rebuilt view gets a new one from bindAlbums.
		this.adapter = null;
		super.onDestroyView();
	}

	public static class AlbumViewHolder {
		public TextView nameView;
		public TextView countView;
		public ImageView thumbnail;
		public ImageView icon;
	}

}
