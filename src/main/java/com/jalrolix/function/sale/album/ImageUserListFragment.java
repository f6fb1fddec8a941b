/*
 * Shows a customer's album images in a paged grid, with the image count in the title,
 * pull-to-refresh and take-photo controls. onCreateView sets up albumData from the arguments and,
 * on its first run, sends a count request under action 138. Further pages go through loadPage,
 * called when the last grid cell is drawn or on broadcast 139. onDataEvent merges each reply into
 * the image list that albumData and the adapter share, advances offset and ends paging on a short
 * page, while broadcast 141 resets paging and raises the count so the next onCreateView starts
 * over.
 */
package com.jalrolix.function.sale.album;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.AlbumDetail;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.SessionInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ImageUserListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ImageUserListFragment.class.getName();
	private String shopId;
	private SwipeRefreshLayout swipeRefreshLayout;
	View rootView;
	private GridView gridView;
	private ImageUserAdapter adapter = null;
	/**
	 * Same role as in the program view: selected is set after the first setup and cleared by
	 * broadcast 141, so the next onCreateView rebuilds and requests again.
	 */
	SessionInfo albumData = new SessionInfo();
	/**
	 * Images received since the last reset; page numbers are offset / PAGE_SIZE.
	 */
	private int offset = 0;
	private TextView countView;
	/**
	 * Set by broadcast 9 so the next zero-retry reply replaces the list; cleared after every reply
	 * of action 138.
	 */
	private boolean reloading = false;
	private boolean hasMore = true;
	private String fromDate = "";
	private String toDate = "";
	private int imageType;
	/**
	 * From the arguments' album info; 0 hides the take-photo controls and 4 adds a prefix to the
	 * title.
	 */
	int albumType = 0;
	public AlbumDetail albumInfo = null;
	Button takePhotoButton;
	DMSButtonWhite takePhotoLayout;
	TextView customerCodeView;
	TextView customerNameView;
	private boolean pendingReload = false; // clears the list when the next page arrives
	private int singleItemMode = 0; // set when the adapter shows a single item
	/**
	 * Count shown in the title; it starts from the config's image count and broadcast 141 adds
	 * one.
	 */
	private int totalCount;
	private static final int PAGE_SIZE = 20;
	/**
	 * Blocks loadPage while a page request is out; cleared by a nonzero-retry reply or an error
	 * for action 138.
	 */
	private boolean pageLoading = false;

	/**
	 * newInstance constructor for creating fragment with arguments
	 */
	public static ImageUserListFragment newInstance(Bundle aArguments) {
		ImageUserListFragment f = new ImageUserListFragment();
		f.setArguments(aArguments);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged, and the field keeps whatever value it had.
			this.activity = (GlobalBaseActivity) activity;
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle savedInstanceState) {
		ViewGroup rootView1 = (ViewGroup) aInflater.inflate(
				R.layout.img_layout_photo_thumbnail_user_view, aContainer,
				false);
		View view = super.onCreateView(aInflater, rootView1, savedInstanceState);
		this.rootView = rootView1;
		Bundle inData = getArguments();
		// get data from bundle
		String customerId = inData
				.getString("INTENT_CUSTOMER_ID");
		String customerCode = inData
				.getString("customerCode");
		String customerName = inData
				.getString("CUSTOMER_NAME");
		shopId = inData.getString("shopId");
		if (StringUtils.isNullOrEmpty(shopId)) {
			shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
		}
		setTitle(getString(R.string.TITLE_VIEW_IMAGE_LIST));
		fromDate = inData.getString("FROM_DATE");
		toDate = inData.getString("TO_DATE");
		AlbumInfo albumInfo2 = (AlbumInfo) inData
				.getSerializable("album_info");
		// The arguments must carry album_info, or this call fails.
		albumType = albumInfo2.getAlbumType();
		gridView = (GridView) rootView1
				.findViewById(R.id.gvImageUserAlbumView);
		gridView.setOnItemClickListener(this);
		takePhotoButton = (Button) rootView1.findViewById(R.id.btTakePhoto);
		takePhotoLayout = (DMSButtonWhite) rootView1.findViewById(R.id.llTakePhoto);
		takePhotoButton.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		// Album type 0 gets no take-photo controls.
		if (albumType == 0) {
			takePhotoLayout.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.GONE);
		}
		customerCodeView = (TextView) rootView1.findViewById(R.id.tvMaKH);
		customerNameView = (TextView) rootView1.findViewById(R.id.tvHoTenKH);
		// Each label gets a plain prefix and a bold value, with the N/A text when the value is
		// empty or missing.
		if (!StringUtils.isNullOrEmpty(customerName)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(
					DateUtils
							.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ",
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.NORMAL);
			builder.append(customerName, BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.BOLD);
			customerNameView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(
					DateUtils
							.getString(R.string.TEXT_PHOTO_CUSTOMER_NAME) + " ",
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.NORMAL);
			builder.append(
					DateUtils.getString(R.string.TEXT_BLANK_N_A),
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.BOLD);
			customerNameView.setText(builder.build());
		}
		if (!StringUtils.isNullOrEmpty(customerCode)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(
					DateUtils
							.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE)
							+ " ",
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.NORMAL);
			builder.append(
					customerCode,
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.BOLD);
			customerCodeView.setText(builder.build());
		} else {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(DateUtils.getString(R.string.TEXT_PHOTO_CUSTOMER_CODE) + " ",
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.NORMAL);
			builder.append(
					DateUtils.getString(R.string.TEXT_BLANK_N_A),
					BitmapUtil.getColor2(R.color.BLACK),
					android.graphics.Typeface.BOLD);
			customerCodeView.setText(builder.build());
		}

		View imgDragger = rootView1.findViewById(R.id.imgDragger);
		if (imgDragger != null) {
			imgDragger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					broadcastAction(135,
							new Bundle());
				}
			});
		}
		// On a recreated view albumData is already filled, so the existing adapter is reattached
		// and totalCount keeps its last value; the mock config widens the grid to 6 columns.
		if (albumData.selected) {
			if (AppConfig.isMockEnabled()) {
				gridView.setNumColumns(6);
				gridView.setAdapter(adapter);
			} else {
				gridView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} else {
			albumData.setTitle(customerId);
			albumData.setSubtitle(customerName);
			albumData.setConfig(albumInfo2.getAlbumConfig());
			albumData.selected = true;
			setupAdapter();
			//request data from server
			requestImageCount();
			// The title count is read from the config's stored image count right after the request
			// is sent, not from its reply.
			totalCount = albumData.getConfig().getImageCount();
		}
		showTitle(totalCount);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView1.findViewById(R.id.srl_list_image);
		swipeRefreshLayout.setProgressViewOffset(false, 0, 200);
		// After a 1.5 second delay the refresh only rebinds or redraws the current list and stops
		// the spinner; it sends no request.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1500L);
			}
		});

		return view;
	}

	private void setupAdapter() {
		if (adapter == null) {
			adapter = new ImageUserAdapter(activity, albumData.getConfig()
					.getImages());
		}
		if (AppConfig.isMockEnabled()){
			gridView.setNumColumns(6);
			gridView.setAdapter(adapter);
		} else {
			gridView.setAdapter(adapter);
		}
	}

	private void requestImageCount() {
		Bundle data = new Bundle();
		data.putInt("type", imageType);
		data.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
		data.putString("shopId", shopId);
		data.putInt("album_type", albumData.getConfig().getAlbumType());
		data.putInt("max_image_per_page", PAGE_SIZE);
		data.putInt("page", offset / PAGE_SIZE);
		// isGetCount true marks the count request, where loadPage sends false; both send the
		// current user's staff id as staffOwnerId.
		data.putBoolean("isGetCount", true);
		data.putString("staffOwnerId", String
				.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));

		executeRequest(data, 138,
				SaleActionHandler.getInstance());
	}

	private void showTitle(int aCount) {
		SpannableBuilder builder = new SpannableBuilder();
		// E.g. album type 4, album name Shelf and count 12 give the picture label, then Shelf,
		// then (12) with 12 in bold black.
		if (albumType == 4) {
			builder.append(StringUtils.getString(activity, R.string.TEXT_PICTURE));
		}
		builder.append(albumData.getConfig().getAlbumName());
		builder.append(" (");
		builder.append(String.valueOf(aCount), BitmapUtil.getColor2(R.color.BLACK),
				android.graphics.Typeface.BOLD);
		builder.append(")");
		setTitleFromItem(builder);
	}

	@Override
	public void onDataEvent(AppMessage aModel) {
		switch (aModel.getContext().action) {
		case 138:
			SessionInfo albumData2 = (SessionInfo) aModel.getData();
			if (aModel.getContext().retryCount == 0) {
				// With a zero retryCount the list is replaced when reloading or paging has ended,
				// otherwise appended; a null adapter, as after broadcast 141, is rebuilt.
				if (!hasMore || reloading) {
					albumData.getConfig().getImages().clear();
				}
				albumData.getConfig().getImages().addAll(albumData2.getConfig().getImages());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					setupAdapter();
				}
				// E.g. offset 0 and 20 images give offset 20 and next page 1; 5 more give offset
				// 25 and stop paging.
				int numResults = albumData2.getConfig().getImages().size();
				offset += numResults;
				if (numResults < PAGE_SIZE) {
					hasMore = false;
				}
			} else {
				// pageLoading is cleared in this branch and in onErrorEvent.
				pageLoading = false;
				// The list is cleared before appending when the grid held a single item or a
				// broadcast 141 reset is pending.
				if (singleItemMode == 1) {
					albumData.getConfig().getImages().clear();
				}
				if (pendingReload) {
					albumData.getConfig().getImages().clear();
					pendingReload = false;
				}
				
				if (albumData2.getConfig().getImages().size() < PAGE_SIZE) {
					hasMore = false;
				}
				offset += albumData2.getConfig().getImages().size();
				albumData.getConfig().getImages().addAll(albumData2.getConfig().getImages());
				// The updated config goes to an open ImageViewFragment as broadcast 140 so the
				// viewer gets the new images.
				Bundle data = new Bundle();
				data.putSerializable("album_info",
						albumData.getConfig());
				FragmentManager fm = getActivity().getFragmentManager();
				ImageViewFragment fragment = (ImageViewFragment) fm
						.findFragmentByTag(ImageViewFragment.TAG);
				if (fragment != null) {
					fragment.receiveBroadcast(140, data);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					setupAdapter();
				}
			}

			reloading = false;
			// The progress dialog is closed after either branch.
			activity.closeProgressDialog();
			break;
		default:
			super.onDataEvent(aModel);
			break;
		}
		
	}

	@Override
	public void onErrorEvent(AppMessage aModel) {
		if (aModel.getContext().action == 138) {
			// Lets loadPage ask for the failed page again, since offset is unchanged.
			pageLoading = false;
		}
		super.onErrorEvent(aModel);
	}

	@Override
	public void onClick(View v) {
		// Both take-photo views hand the capture to the AlbumFragment found by its tag, passing
		// this album's type; nothing happens when that fragment is not found.
		if (v == takePhotoLayout || v == takePhotoButton) {
			AlbumFragment albumFragment = (AlbumFragment) getFragmentManager()
					.findFragmentByTag(AlbumFragment.TAG);
			if (albumFragment != null) {
				albumFragment.capturePhotoAt(albumData.getConfig().getAlbumType());
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Bundle data = new Bundle();
		data.putSerializable("album_info",
				albumData.getConfig());
		data.putInt("album_index_image", position);
		data.putString("from", TAG);
		// Opens the tapped image through action 145 with the album config, its index and this
		// fragment's tag.
		executeAfterRequest(data,
				145, SaleActionHandler.getInstance());
	}

	/** view holder class */
	public static class ViewHolder {
		public TextView nameView;
		public ImageView imageView;
	}

	public class ImageUserAdapter extends BaseAdapter {
		private ArrayList<ProductInfo> items = new ArrayList<ProductInfo>();

		public ImageUserAdapter(Context aContext, ArrayList<ProductInfo> aItems) {
			// Holds the config's image list itself, so appends to albumData appear after
			// notifyDataSetChanged.
			items = aItems;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the product.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if (view == null) {
				LayoutInflater viewInflator = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = viewInflator.inflate(
						R.layout.img_layout_album_detail_user, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.imgAlbumImage);
				holder.nameView = (TextView) view
						.findViewById(R.id.tvAlbumName);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Placeholder first, so a recycled cell does not keep a previous image; an empty name
			// leaves the placeholder.
			holder.imageView.setImageResource(R.drawable.album_default);
			if (!StringUtils.isNullOrEmpty(items.get(position).name)) {
				BitmapUtil.displayWithDefaultListener((items.get(position).name),
						holder.imageView);
			}
			holder.nameView.setText(items.get(position).type);
			// Drawing the last cell asks for the next page, and hasMore and pageLoading stop
			// repeats; with a single item, singleItemMode is set so a later page reply replaces
			// that item.
			if (position == items.size() - 1) {
				if (position == 0 && items.size() == 1) {
					singleItemMode = 1;
				}
				loadPage(1);
			}
			return view;
		}
	}

	public void loadPage(int actionCode) {
		// E.g. offset 40 sends page 2; both callers shown pass 1 as actionCode, and 138 goes with
		// it to executeRequestWithGroup.
		if (hasMore && !pageLoading) {
			Bundle data = new Bundle();
			data.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
			data.putString("shopId", shopId);
			data.putInt("album_type", albumData.getConfig().getAlbumType());
			data.putInt("max_image_per_page", PAGE_SIZE);
			data.putInt("page", offset / PAGE_SIZE);
			data.putBoolean("isGetCount", false);
			data.putString("staffOwnerId", String
					.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
			pageLoading = true;
			executeRequestWithGroup(data, actionCode, 138,
					SaleActionHandler.getInstance());
		}
	}

	@Override
	protected void receiveBroadcast(int actionCode, Bundle messageData) {
		switch (actionCode) {
		case 9:
			// Broadcast 9 restarts from page 0 with a new count request, only while the fragment
			// is visible.
			if (isVisible()) {
				offset = 0;
				hasMore = true;
				reloading = true;
				requestImageCount();
			}
			break;
		case 139:
			loadPage(1);
			break;
		case 141:
			// Broadcast 141 sends nothing here: it drops the adapter, resets paging, raises and
			// stores the count, and clears selected, so the next onCreateView rebuilds and asks
			// again while pendingReload makes a later page reply clear the list.
			pendingReload = true;
			adapter = null;
			reloading = false;
			hasMore = true;
			offset = 0;
			totalCount++;
			albumData.getConfig().setImageCount(totalCount);
			albumData.selected = false;
			break;
		default:
			super.receiveBroadcast(actionCode, messageData);
			break;
		}
	}

	private void refreshAdapter() {
		// Builds an adapter only when broadcast 141 has cleared it; the mock config uses 4 columns
		// here rather than 6.
		if (adapter == null) {
			adapter = new ImageUserAdapter(activity, albumData.getConfig().getImages());
			if (AppConfig.isMockEnabled()) {
				gridView.setNumColumns(4);
				gridView.setAdapter(adapter);
			} else {
				gridView.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}
}
