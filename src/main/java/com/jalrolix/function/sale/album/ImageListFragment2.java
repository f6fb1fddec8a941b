/*
 * Shows a paged grid of a customer's album images and opens a tapped image in a viewer.
 * onCreateView fills albumData from the fragment arguments and, on its first run, binds the
 * adapter and sends the first page request (action 137). Later pages come from loadMore, which the
 * adapter calls when the last cell is drawn or which broadcast 139 triggers. onDataEvent merges
 * each reply into the list that albumData and the adapter share, advances offset by the number of
 * images received and clears hasMore on a short page, with offset, hasMore, loadingMore and
 * reloading shared by all these methods.
 */
package com.jalrolix.function.sale.album;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.SessionInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageListFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ImageListFragment2.class.getName();
	/**
	 * Raw start date from the arguments; requestImages checks and converts it, and the converted
	 * text goes to fromDateValue.
	 */
	String fromDate = "";
	TextView infoView;
	TextView dateRangeView;
	TextView customerView;
	View containerView;
	private GridView gridView;
	private String shopId;
	private ImageAdapter adapter = null;
	/**
	 * Holds the customer id as title, the name as subtitle and the album config whose image list
	 * backs the adapter; selected marks it as set up, so a recreated view reuses it instead of
	 * requesting again.
	 */
	SessionInfo albumData = new SessionInfo();
	/**
	 * Number of images received since the last reset; page numbers are offset / PAGE_SIZE, so
	 * offset 40 asks for page 2.
	 */
	private int offset = 0;
	private static final int PAGE_SIZE = 20;
	/**
	 * Cleared when a reply has fewer than PAGE_SIZE images; loadMore sends nothing while it is
	 * false.
	 */
	private boolean hasMore = true;
	/**
	 * True while a page request is awaiting its reply; loadMore sends nothing while this is set.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by broadcast 9 so that the next reply replaces the list instead of appending to it.
	 */
	private boolean reloading = false;
	/**
	 * Start and end dates as yyyy-MM-dd, kept from the last valid requestImages so loadMore can
	 * send the same range without checking again.
	 */
	String fromDateValue = "";
	String toDateValue = "";
	String toDate = "";
	String searchText = "";

	/**
	 * newInstance constructor for creating fragment with arguments
	 */
	public static ImageListFragment2 newInstance(Bundle aArguments) {
		ImageListFragment2 f = new ImageListFragment2();
		f.setArguments(aArguments);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup)aInflater.inflate(R.layout.img_layout_photo_thumbnail_programe_view, aContainer, false);
		View view = super.onCreateView(aInflater, rootView, savedInstanceState);
		
		setTitle(R.string.TITLE_VIEW_IMAGE_LIST);
		
		Bundle inData = getArguments();
		//get data from bundle
		String customerId = inData.getString("INTENT_CUSTOMER_ID");
		String customerCode = inData.getString("customerCode");
		String customerName = inData.getString("CUSTOMER_NAME");
		shopId = inData.getString("shopId");
		// Falls back to the logged-in user's shop when the arguments carry no shop id.
		if (StringUtils.isNullOrEmpty(shopId)) {
			shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId; 
		}
		fromDate = inData.getString("FROM_DATE");
		toDate = inData.getString("TO_DATE");
		AlbumInfo albumInfo = (AlbumInfo)inData.getSerializable("album_info");
		
		gridView = (GridView)rootView.findViewById(R.id.gvImageView);
		// Both pause flags are false, so image loading keeps running while the grid scrolls or
		// flings.
		com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), false, false);
		gridView.setOnScrollListener(listener );
		
		gridView.setOnItemClickListener(this);
		dateRangeView = (TextView)rootView.findViewById(R.id.tvFromDateToDate);
		customerView = (TextView)rootView.findViewById(R.id.tvMaTenKH);
		// The range line is filled when either date is present.
		if (!StringUtils.isNullOrEmpty(fromDate) || !StringUtils.isNullOrEmpty(toDate)) {
			dateRangeView.setText(fromDate+" - "+ toDate);
		}
		// Without both code and name, only the name is shown.
		if (!StringUtils.isNullOrEmpty(customerCode) && !StringUtils.isNullOrEmpty(customerName)) {
			customerView.setText(customerCode +" - "+ customerName);
		} else {
			customerView.setText(customerName);
		}
		View imgDragger = rootView.findViewById(R.id.imgDragger);
		if (imgDragger != null) {
			imgDragger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					broadcastAction(135, new Bundle()); 
				}
			});
		}
		// albumData is a field of the fragment, so when only the view is recreated it is already
		// set up and the existing adapter is reattached instead of requesting the first page
		// again.
		if (albumData.selected) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			albumData.setTitle(customerId);
			albumData.setSubtitle(customerName);
			// The arguments must carry album_info; its config supplies the album type and the
			// image list.
			albumData.setConfig(albumInfo.getAlbumConfig());
			albumData.selected = true;
			setupAdapter();
			//request data from server
			requestImages();
		}
		return view;
	}
	
	private void setupAdapter() {
		// The adapter keeps the config's image list itself, so later addAll calls on that list
		// appear after notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ImageAdapter(activity, albumData.getConfig().getImages());
		}
		gridView.setAdapter(adapter);
	}
	
	private void requestImages() {
		Bundle data = new Bundle();
		data.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
		data.putString("shopId", shopId);
		data.putInt("album_type", albumData.getConfig().getAlbumType());
		data.putInt("max_image_per_page", PAGE_SIZE);
		// Page 0 on first load and after broadcast 9 resets offset.
		data.putInt("page", offset/PAGE_SIZE);
		
		// Each date must fully match the pattern from resources; on a mismatch or a parse failure
		// a message is shown and no request is sent.
		Pattern pattern = Pattern.compile(StringUtils.getString(activity, R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			String fromDate1 = fromDate.trim();
			Matcher matcher = pattern.matcher(fromDate1);
			if (!matcher.matches()) {
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
			try {
				// Re-rendered as yyyy-MM-dd and stored, so loadMore sends the same converted
				// value.
				Date startDate1 = DateUtils.parseDate(fromDate1, "");
				fromDateValue = DateUtils.formatDate(startDate1, "yyyy-MM-dd");
				
				data.putString("FROM_DATE", fromDateValue);
			} catch (Exception ex) {
				DebugLog.logStackTrace(ex);
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		}
		if (!StringUtils.isNullOrEmpty(toDate)) {
			String toDate1 = toDate.trim();
			Matcher matcher = pattern.matcher(toDate1);
			if (!matcher.matches()) {
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
			try {
				Date toDate = DateUtils.parseDate(toDate1, "");
				toDateValue = DateUtils.formatDate(toDate, "yyyy-MM-dd");
				data.putString("TO_DATE", toDateValue);
			} catch (Exception ex) {
				DebugLog.logStackTrace(ex);
				activity.showMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		}
		
		// This path neither checks nor sets loadingMore; replies arrive in onDataEvent or
		// onErrorEvent under action 137.
		executeRequest(data, 137, SaleActionHandler.getInstance());
	}

	
	@Override
	public void onDataEvent(AppMessage aModel) {
		switch (aModel.getContext().action) {
		case 137:
			SessionInfo albumData2 = (SessionInfo) aModel.getData();
			// With a zero retryCount the reply is merged in place; the list is cleared first when
			// a reload was asked for or paging has already ended, so the reply replaces it.
			if (aModel.getContext().retryCount == 0) { 
				if (!hasMore || reloading) {
					albumData.getConfig().getImages().clear();
				}
				albumData.getConfig().getImages().addAll(albumData2.getConfig().getImages());
				adapter.notifyDataSetChanged();
				// E.g. offset 0 and 20 images give offset 20 and next page 1; then 7 images give
				// offset 27 and hasMore false.
				int page = albumData2.getConfig().getImages().size();
				offset = offset + page;
				if (page < PAGE_SIZE) {
					hasMore = false;
				}
			} else {
				// With a nonzero retryCount the images are appended, and the updated config also
				// goes to an open ImageViewFragment as broadcast 140 so the viewer sees the added
				// images.
				if (albumData2.getConfig().getImages().size() < PAGE_SIZE) {
					hasMore = false;
				}
				offset = offset + albumData2.getConfig().getImages().size();
				albumData.getConfig().getImages().addAll(albumData2.getConfig().getImages());
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("album_info", albumData.getConfig());
				FragmentManager fm = activity.getFragmentManager();
				ImageViewFragment fragment = 
						(ImageViewFragment) fm.findFragmentByTag(ImageViewFragment.TAG);
				if (fragment != null) {
					fragment.receiveBroadcast(140, bundle);
				}
				adapter.notifyDataSetChanged();
			}
			// Cleared after either branch so the next reload or loadMore can proceed.
			reloading = false;
			loadingMore = false;
			break;
		default:
			super.onDataEvent(aModel);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage aModel) {
		if (aModel.getContext().action == 137) {
			// Clearing the flag lets a later loadMore ask for the failed page again, since offset
			// is unchanged.
			loadingMore = false;
		}
		super.onErrorEvent(aModel);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Bundle data = new Bundle();
		data.putSerializable("album_info", albumData.getConfig());
		data.putInt("album_index_image", position);
		data.putString("from", TAG);
		// Hands the album config and the tapped index to action 145, naming this fragment as the
		// source.
		executeAfterRequest(data, 145, SaleActionHandler.getInstance());
	}
	
	/** view holder class */
	public static class ViewHolder {
		public TextView nameView;
		public ImageView imageView;
	}
	
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<ProductInfo> items = new ArrayList<ProductInfo>();

		public ImageAdapter(Context aContext, ArrayList<ProductInfo> aItems) {
			// items is the album config's image list object, shared with albumData.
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
				LayoutInflater viewInflator = (LayoutInflater) activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
				view = viewInflator.inflate(R.layout.img_layout_album_detail_user, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.imgAlbumImage);
				holder.nameView = (TextView) view.findViewById(R.id.tvAlbumName);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A recycled cell may still show its previous image, so the placeholder is set first;
			// cells with an empty name keep it.
			holder.imageView.setImageResource(R.drawable.album_default);
			if (!StringUtils.isNullOrEmpty(items.get(position).name)) {
				BitmapUtil.displayWithDefaultListener((items.get(position).name), holder.imageView);
			}
			holder.nameView.setText(items.get(position).type);
			// Reaching the last cell triggers the next page; this can fire on every redraw of that
			// cell, and hasMore and loadingMore are what stop repeats.
			if (position == items.size()-1) {
				loadMore();
			}
			return view;
		}
	}
	
	@Override
	protected void receiveBroadcast(int actionCode, Bundle messageData) {
		switch (actionCode) {
		case 9:
			if (isVisible()) {
				// Broadcast 9 restarts from page 0 only while the fragment is visible; reloading
				// makes the reply replace the list.
				offset = 0;
				hasMore = true;
				reloading = true;
				requestImages();
			}
			break;
		case 139:
			loadMore();
			break;
		case 141:
			// Broadcast 141 reruns requestImages at the current offset without resetting paging.
			requestImages();
			break;
		default:
			super.receiveBroadcast(actionCode, messageData);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void loadMore() {
		// At most one page request from here is outstanding; onDataEvent and onErrorEvent clear
		// loadingMore.
		if (hasMore && !loadingMore) {
			loadingMore = true;
			Bundle data = new Bundle();
			data.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
			data.putString("shopId", shopId);
			data.putInt("album_type", albumData.getConfig().getAlbumType());
			data.putInt("max_image_per_page", PAGE_SIZE);
			// E.g. offset 20 gives page 1; a short page leaves offset off a multiple of PAGE_SIZE
			// but also clears hasMore, so no further page is asked for.
			int page = offset / PAGE_SIZE;
			data.putInt("page", page);
			
			// Dates are sent only if an earlier requestImages validated them.
			if (!StringUtils.isNullOrEmpty(fromDateValue)) {
				data.putString("FROM_DATE", fromDateValue);
			}
			if (!StringUtils.isNullOrEmpty(toDateValue)) {
				data.putString("TO_DATE", toDateValue);
			}
			
			executeRequest(data, 137, SaleActionHandler.getInstance());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
