/*
 * Base screen fragment that the app's screens build on, tying a shared layout, a header with title
 * and menu bar, and request/response plumbing to the parent GlobalBaseActivity. Lifecycle
 * callbacks register an app-wide broadcast receiver, read tab and fragment sections from the
 * arguments, and inflate a base layout with a draggable relocate button and a scroll-to-top
 * button. Subclasses send requests through controllers with this fragment as extraValue, and
 * results come back through onDataEvent and onErrorEvent, which open product or promotion dialogs.
 * Header helpers need hideAll to have run, since the menu bar is placed inside the inflated header
 * view.
 */
package com.jalrolix.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.config.ActionMenuBase;
import com.jalrolix.common.config.ActionMenuItem;
import com.jalrolix.common.control.MenuItemView;
import com.jalrolix.common.control.RightHeaderMenuBar;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.controller.BaseController;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.menu.ListSection;
import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerPositionLog;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.order.PromotionInfoDialog;
import com.jalrolix.function.sale.order.ProductInfoDialog;
import com.jalrolix.function.sale.promotion.PromotionProgramDetailDialog;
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

/**
 * Acts as the click, drag, list-scroll and menu-item listener for its own views, and as the
 * controller receiver that gets data and error events back.
 */
public class BaseFragment extends Fragment implements View.OnClickListener,
		View.OnDragListener, AbsListView.OnScrollListener,
		ItemClickListener, BaseController.Receiver {

	/**
	 * Stored as the scroll-top view's tag and reused as both the label and the text of the drag
	 * ClipData built on long press.
	 */
	private static final String relativeLayoutTag = "RelativeLayout";
	public boolean hasPendingAction;
	/** the parent activity */
	protected GlobalBaseActivity activity;
	RelativeLayout mainLayout;
	protected ArrayList<ListSection> tabs;

	/**
	 * Copied from the activity in onAttach, so it holds the activity's mode at attach time.
	 */
	protected int screenMode;
	RelativeLayout contentLayout;

	public int tabIndex;

	protected TextView titleView;

	public RightHeaderMenuBar menuBar;

	/** list view in main screen */
	public ListView listView;

	public SwipeRefreshLayout swipeRefresh;

	/**
	 * Set false in onCreateView and onResume, and true in onDestroy before the lists are cleared.
	 */
	public boolean destroyed = false;

	public LinearLayout noDataLayout;

	public LinearLayout menuLayout;

	/** scroll to top relative layout */
	public RelativeLayout scrollTopLayout;

	public FloatingActionButton relocateButton;

	private View headerView;

	/**
	 * Created once and reused, so later calls to showPromotion refill the same dialog instead of
	 * stacking new ones.
	 */
	private PromotionProgramDetailDialog promotionDialog;

	/**
	 * Lazily created and reused by showProduct in the same way as the promotion dialog.
	 */
	private ProductInfoDialog productDialog;

	/**
	 * Passed to setupRefresh and called after a pull-to-refresh delay.
	 */
	public interface RefreshCallback {
		public void onRefresh();
	}

	/**
	 * The receiver is registered with the app's broadcast permission, so only senders holding it
	 * reach receiveBroadcast; registration errors are logged, not thrown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			IntentFilter intentFilter = new IntentFilter(
					"com.jalrolix.dms.lite.BROADCAST");
			activity.registerReceiver(actionReceiver, intentFilter,
					"com.jalrolix.dms.lite.permission.BROADCAST", null);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
	}

	/**
	 * The cast throws ClassCastException unless the host extends GlobalBaseActivity. onAttach runs
	 * before onCreate, so these empty lists are later replaced if arguments exist.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = (GlobalBaseActivity) activity;
		screenMode = this.activity.screenMode;
		// the list of tabs to init
		if (tabs == null) {
			tabs = new ArrayList<ListSection>();
		}
		// the list of fragment to init
		if (fragments == null) {
			fragments = new ArrayList<ListSection>();
		}
		super.onAttach(activity);
	}

	/**
	 * Subclasses override this to show the activity header; onResume reads it on each resume.
	 */
	protected boolean isHeaderEnabled() {
		return false;
	}

	/**
	 * Same pattern as isHeaderEnabled, for the activity footer.
	 */
	protected boolean isFooterEnabled() {
		return false;
	}

	@Override
	public void onResume() {
		if (!AppConfig.isMockEnabled()) {
			this.activity.setHeaderVisible(isHeaderEnabled());
			this.activity.setFooterVisible(isFooterEnabled());
		}
		if (AppConfig.isMockEnabled()) {
			this.activity.setHeaderVisible(isHeaderEnabled());
			this.activity.setFooterVisible(isFooterEnabled());
		}
		destroyed = false;
		super.onResume();
		// The screen name is the class's simple name upper-cased with a prefix, so a class named
		// OrderFragment is tracked as ANDROID_ORDERFRAGMENT.
		ViewUtils.trackScreen("ANDROID_" + this.getClass().getSimpleName().toUpperCase());
	}

	@Override
	public void onDestroyView() {
		// Any exception, including the one raised for a receiver that is not registered, is logged
		// and ignored so teardown continues.
		try {
			Activity activity = getActivity();
			activity.unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		super.onDestroyView();
	}

	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action code and the sender's hash code both come from the extras that
			// broadcastAction writes.
			int act = intent.getExtras().getInt("dms.action");
			// skip broadcasts tagged with this fragment's hash code
			if (intent.getExtras().getInt("dms.hashCode") != BaseFragment.this
					.hashCode()) {
				receiveBroadcast(act, intent.getExtras());
			}
		}
	};

	@Override
	public void onDestroy() {
		// Both lists are dropped here; code that reads tabs or fragments after destruction must
		// expect null.
		destroyed = true;
		tabs = null;
		fragments = null;
		try {
			Activity activity = getActivity();
			// The receiver may already have been unregistered in onDestroyView, in which case the
			// exception is caught and logged.
			activity.unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}

		super.onDestroy();
	}

	private String reportType = "REPORT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When arguments exist, the fields are overwritten with whatever the bundle holds;
		// getSerializable returns null for a missing key, so a list can end up null.
		Bundle args = getArguments();
		if (args != null) {
			tabs = (ArrayList<ListSection>) args.getSerializable("lstTab");
			fragments = (ArrayList<ListSection>) args
					.getSerializable("lstFragment");
			// Defaults to 0 when the key is absent.
			selectedKey = args.getInt("key", 0);
		}
	}

	protected ArrayList<ListSection> fragments;
	protected int selectedKey;
	/** position of the dragged relocate button */
	private int dragX = 0;
	/**
	 * Last drag coordinates reported to the relocate button's drag listener.
	 */
	private int dragY = 0;
	private int counter = 0;
	/**
	 * Shadow and clip data are built at the end of onCreateView and reused for every long-press
	 * drag of the relocate button.
	 */
	private View.DragShadowBuilder dragShadow;
	private ClipData clipData;
	/**
	 * Captured at drag start and then edited in place when the drag exits the button.
	 */
	private RelativeLayout.LayoutParams dragLayoutParams;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the caller attaches the returned view.
		View view = inflater.inflate(R.layout.layout_fragment_base, null, false);
		mainLayout = (RelativeLayout) view.findViewById(R.id.llMain);
		mainLayout.addView(container);
		scrollTopLayout = (RelativeLayout) view
				.findViewById(R.id.rlScrollTop);
		relocateButton = (FloatingActionButton) view
				.findViewById(R.id.img_relocate);
		noDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);

		// Clicking starts a location request through onRelocateClick.
		relocateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRelocateClick();
			}
		});

		// clipData and dragShadow are still null here, but a long press can only happen after they
		// are assigned below. Returning false does not consume the long press.
		relocateButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				relocateButton.startDrag(clipData, dragShadow, relocateButton,
						0);
				return false;
			}
		});

		// When the drag leaves the button, the last exit position becomes its margins; for
		// example, an exit at x 120, y 300 sets leftMargin 120 and topMargin 300.
		relocateButton.setOnDragListener(new View.OnDragListener() {
			public boolean onDrag(View v, DragEvent event) {
				final int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					dragLayoutParams = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					dragX = (int) event.getX();
					dragY = (int) event.getY();
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					dragX = (int) event.getX();
					dragY = (int) event.getY();
					dragLayoutParams.leftMargin = dragX;
					dragLayoutParams.topMargin = dragY;
					v.setLayoutParams(dragLayoutParams);
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					dragX = (int) event.getX();
					dragY = (int) event.getY();
					break;
				default:
					break;
				}
				// Returning true for every action keeps the button receiving the rest of the
				// drag's events.
				return true;
			}
		});
		clipData = ClipData.newPlainText("", "");
		dragShadow = new View.DragShadowBuilder(relocateButton);

		// The tag must be a String, because the long-press handler casts it to CharSequence and
		// also calls toString on it.
		scrollTopLayout.setTag(relativeLayoutTag);
		scrollTopLayout.setOnClickListener(this);
		// A long press starts a drag of the scroll-top button itself and hides it; the container's
		// onDrag puts it back and makes it visible on drop.
		scrollTopLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v == scrollTopLayout) {
					ClipData.Item item = new ClipData.Item(
							(CharSequence) v.getTag());
					String[] clipDescription = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData dragData;
					dragData = new ClipData(v.getTag().toString(),
							clipDescription, item);
					View.DragShadowBuilder myShadow = new View.DragShadowBuilder(
							scrollTopLayout);
					v.startDrag(dragData, myShadow, v, 0);
					v.setVisibility(View.INVISIBLE);
					return true;
				} else {
					return false;
				}
			}

		});
		// The container is the drop target, handled by onDrag below.
		container.setOnDragListener(this);
		destroyed = false;
		// hide the soft keyboard when the content is touched
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ViewUtils.hideKeyboard(activity);
				// Returning false lets the touch continue to the touched views after the keyboard
				// is hidden.
				return false;
			}
		});
		return view;
	}

	/**
	 * Inflates the fragment header, inserts it as the first child of the main layout and keeps its
	 * title view. zoomToFit and setMenuListener read headerView, so this must run first; each call
	 * adds another header.
	 */
	public void hideAll() {
		headerView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_fragment_header, null);
		mainLayout.addView(headerView, 0);
		titleView = (TextView) headerView.findViewById(R.id.tvTitle);
		// add marquee feature
		titleView.setSelected(true);
	}

	/**
	 * The relocating flag is set globally before the location request so the activity can tell
	 * this request apart.
	 */
	public void onRelocateClick() {
		GlobalBaseActivity.setRelocating(true);
		// requestLocation receives this fragment together with the codes 1016 and 1017.
		activity.requestLocation(this, 1016, 1017);
	}

	/**
	 * Does nothing until hideAll has created the title view.
	 */
	protected void setTitle(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * The screen's header, added first if the screen has none, shows the string resId.
	 */
	protected void setTitle(int resId) {
		if (headerView == null) {
			hideAll();
		}
		setTitle(getString(resId));
	}

	/**
	 * Builds the spannable text from the builder and shows it; ignored if there is no header yet.
	 */
	protected void setTitleFromItem(SpannableBuilder itemMessageTitle) {
		if (titleView != null) {
			titleView.setText(itemMessageTitle.build());
		}
	}

	protected void setTitle(SpannableString title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Writes into the caller's bundle, so it must not be null and gains both keys. The hash code
	 * stored is that of the Intent class, which receivers compare against their own fragment's
	 * hash code before handling it.
	 */
	public void broadcastAction(int action, Bundle b) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.jalrolix.dms.lite.BROADCAST");
		b.putInt("dms.action", action);
		b.putInt("dms.hashCode", broadcastIntent
				.getClass().hashCode());
		broadcastIntent.putExtras(b);
		this.activity.sendBroadcast(broadcastIntent,
				"com.jalrolix.dms.lite.permission.BROADCAST");
	}

	/**
	 * Empty hook; subclasses override it to react to broadcasts that pass the hash check.
	 */
	protected void receiveBroadcast(int action, Bundle bundle) {
	}

	/**
	 * Each case matches the action code a request helper below sends: 128 from requestProduct, 193
	 * from requestPromotion and 219 from requestPromotionList. Other actions are ignored here.
	 */
	public void onDataEvent(AppMessage event) {
		switch (event.getContext().action) {
		case 128:
			ProductDto productStockTotalDetail = (ProductDto) event.getData();
			showProduct(productStockTotalDetail);
			break;
		case 193:
			PromotionProgram programDetail = (PromotionProgram) event.getData();
			showPromotion(programDetail);
			break;
		case 219:
			List<PromotionProgram> sdpDays = (List<PromotionProgram>) event
					.getData();
			showPromotionList(sdpDays);
			break;
		default:
			break;
		}
	}

	/**
	 * Action 10 is the code setGeocodeTask sends. For it, only data equal to 1 shows a dialog;
	 * other data is dropped. Every other action goes to the activity's handler.
	 */
	public void onErrorEvent(AppMessage event) {
		switch (event.getContext().action) {
		case 10:
			if (event.getData() != null && (Integer) event.getData() == 1) {
				try {
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.create();
					dialog.setMessage(StringUtils
							.getString(
									GlobalInfo.getInstance()
											.getActivityContext(),
									R.string.ERROR_TIME_OFFLINE_INVALID));
					dialog.setButton(StringUtils.getString(GlobalInfo.getInstance()
							.getActivityContext(),
							R.string.TEXT_BUTTON_CLOSE),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// After closing, the dialog opens the system date settings.
									startActivity(new Intent(
											Settings.ACTION_DATE_SETTINGS));
								}
							});
					dialog.show();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
			break;
		default:
			this.activity.onErrorEvent(event);
			break;
		}
	}

	/**
	 * Passes an event to the activity's error handler without checking its action.
	 */
	public void forwardEvent(AppMessage event) {
		this.activity.onErrorEvent(event);
	}

	/**
	 * Adds a new menu bar with this fragment as the listener into the header's menu area; each
	 * call adds another bar, and headerView must already exist.
	 */
	public void zoomToFit() {
		menuBar = new RightHeaderMenuBar(getActivity());
		menuBar.setListener(this);
		LinearLayout ll_menubar = (LinearLayout) headerView
				.findViewById(R.id.ll_menubar);
		ll_menubar.addView(menuBar);

	}

	/**
	 * The item's order field is passed as the image id argument and its actionCode as the tag. The
	 * handler is kept so onItemClick can dispatch to it, and activatedId is then selected.
	 */
	public void setupMenu(ActionMenuBase menu, int activatedId) {
		zoomToFit();
		this.menuHandler = menu;
		for (int i = 0; i < menu.getItems().length; i++) {
			ActionMenuItem item = menu.getItems()[i];
			showMenuText(item.label, item.order, item.actionCode);
		}
		setMenuSelection(activatedId);
	}

	/**
	 * Same as zoomToFit but with a caller-supplied listener, so onItemClick here is bypassed.
	 */
	public void setMenuListener(ItemClickListener listener) {
		menuBar = new RightHeaderMenuBar(getActivity());
		menuBar.setListener(listener);
		LinearLayout ll_menubar = (LinearLayout) headerView
				.findViewById(R.id.ll_menubar);
		ll_menubar.addView(menuBar);
	}

	/**
	 * These add to the bar made by zoomToFit or setMenuListener; calling them first throws
	 * NullPointerException. The plain variants pass a count of 0.
	 */
	public void showMenuItem(int imageId, int tag) {
		menuBar.addMenuItem(imageId, tag, 0, null);
	}

	public void showMenuText(String text, int imageId, int tag) {
		menuBar.addTitledMenuItem(text, imageId, tag, 0, null);

	}

	public void showMenuItemWithCount(int imageId, int tag, int count) {
		menuBar.addMenuItem(imageId, tag, count, null);
	}

	public void showMenuTextWithCount(String text, int imageId, int tag,
			int count) {
		menuBar.addTitledMenuItem(text, imageId, tag, count, null);
	}

	/**
	 * Safe to call before a menu bar exists; it is simply skipped.
	 */
	public void setMenuSelection(int pos) {
		if (menuBar != null) {
			menuBar.setSelectedIndex(pos);
		}
	}

	@Override
	public void onClick(View v) {
		// Reacts only to the scroll-top button, scrolling the list to position 0 with no offset.
		// listView and its adapter must be set. submitOnDone also routes through this method.
		if (v == scrollTopLayout) {
			int max = listView.getAdapter().getCount();
			for (int i = 0; i < max; i++) {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	/**
	 * Pops every back-stack entry down to and including the one named by this class's name, so the
	 * screen and anything above it go.
	 */
	public void clearRoute() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fm.popBackStack(getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.commit();
		
	}

	/**
	 * Set by setupMenu; while null, menu item clicks do nothing.
	 */
	protected ActionMenuBase menuHandler = null;

	@Override
	public void onItemClick(int position, View view, Object pv) {
		if (view instanceof MenuItemView) {
			if (menuHandler != null) {
				// Read before dispatching so the handler gets both the new position and the index
				// that was selected until now.
				int previousIndex = menuBar.getSelectedIndex();
				menuHandler.dispatchIfPresent(this, position, previousIndex);
			}
		}
	}

	/**
	 * Wraps the caller's task in a new request with action 10 and isSync false; errors for it come
	 * back to onErrorEvent here through extraValue.
	 */
	public void setGeocodeTask(RequestContext task) {
		RequestContext request = new RequestContext();
		Bundle data = new Bundle();
		data.putBoolean("isSync", false);
		request.requestBody = data;
		request.extraValue = this;
		request.extraData = task;
		request.action = 10;
		FragmentFactory.getInstance().execute(request);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// A hidden list also hides the scroll-top button.
		if (scrollTopLayout != null && listView.getVisibility() == View.GONE){
			scrollTopLayout.setVisibility(View.GONE);
		}
		// The first visible row decides: 0 or 1 hides the button, 3 or more shows it, and exactly
		// 2 leaves it as it was.
		if (scrollTopLayout != null
				&& firstVisibleItem < 2) {
			scrollTopLayout.setVisibility(View.GONE);
		} else if (scrollTopLayout != null
				&& firstVisibleItem > 2) {
			scrollTopLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * On drop, the dragged view is removed and re-added to its parent, which puts it last in
	 * drawing order, then centred on the drop point; a drop at x 300 of a 100-wide view sets x to
	 * 250.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DROP:
			View view = (View) event.getLocalState();
			ViewGroup owner = (ViewGroup) view.getParent();
			owner.removeView(view);
			view.setX(event.getX() - (view.getWidth() / 2));
			view.setY(event.getY() - (view.getHeight() / 2));
			owner.addView(view);
			view.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Returning true for every action, including DRAG_STARTED, is what makes the container
		// accept the drop.
		return true;
	}

	/**
	 * A positive size shows the list, zero shows the no-data layout and hides the scroll-top
	 * button, and a negative size changes nothing.
	 */
	protected void updateListVisibility(ListView listView, int datasize) {
		if (datasize > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (datasize == 0) {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			scrollTopLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call inflates and adds another empty view to the list's parent; the list shows it only
	 * while its adapter is empty. A null text keeps the layout's default.
	 */
	protected void setEmptyViewWithText(ListView listView, String emptyText) {
		LayoutInflater li = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = li.inflate(R.layout.layout_empty_listview,
				(ViewGroup) listView.getParent(), false);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		if (emptyText != null) {
			((TextView) emptyView.findViewById(R.id.tvNoResult))
					.setText(emptyText);
		}
	}

	/**
	 * Same as setEmptyViewWithText but keeps the layout's own text.
	 */
	protected void setEmptyView(ListView listView) {
		LayoutInflater li = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = li.inflate(R.layout.layout_empty_listview,
				(ViewGroup) listView.getParent(), false);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when any section holds an item with that name whose show flag is set. The break
	 * only leaves the inner loop, but isShow stays true. Null fragments gives false.
	 */
	protected boolean isItemShown(String itemMenu) {
		boolean isShow = false;
		if (fragments != null) {
			for (int i = 0, size = fragments.size(); i < size; i++) {
				ListSection s = fragments.get(i);
				for (MenuItem2 m2 : s.getItems()) {
					if (m2.name.equals(itemMenu) && m2.show) {
						isShow = true;
						break;
					}
				}
			}
		}
		return isShow;
	}

	/**
	 * Only the customer code reaches the title; the other arguments are ignored.
	 */
	protected void setTitleOnly(String customerCode, String serial,
			String assetCode, int statusEquip) {
		setTitle(customerCode);

	}

	/**
	 * Builds the same request as executeRequest but calls the controller's onAfterRequest instead
	 * of execute. A null bundle becomes an empty one.
	 */
	protected void executeAfterRequest(Bundle bundle, int what,
			BaseController controller) {
		RequestContext requestContext = new RequestContext();
		requestContext.extraValue = this;
		if (bundle == null) {
			bundle = new Bundle();
		}

		requestContext.requestBody = bundle;
		requestContext.action = what;

		controller.onAfterRequest(requestContext);
	}

	protected void executeRequest(Bundle bundle, int what,
			BaseController controller) {
		RequestContext requestContext = new RequestContext();
		requestContext.extraValue = this;
		if (bundle == null) {
			bundle = new Bundle();
		}

		requestContext.requestBody = bundle;
		requestContext.action = what;

		// Only actions 120 and 217 are marked finished before execution.
		if (what == 120
				|| what == 217)
			requestContext.finished = true;
		controller.execute(requestContext);
	}

	/**
	 * typeSest is stored in retryCount; here only action 120 is marked finished.
	 */
	protected void executeRequestWithGroup(Bundle bundle, int typeSest,
			int what, BaseController controller) {
		RequestContext requestContext = new RequestContext();
		requestContext.extraValue = this;
		if (bundle == null) {
			bundle = new Bundle();
		}
		requestContext.requestBody = bundle;
		requestContext.action = what;
		requestContext.retryCount = typeSest;
		if (what == 120)
			requestContext.finished = true;
		controller.execute(requestContext);
	}

	protected void showMessageById(int stringId) {
		String message = "";
		// A zero or negative id shows a null message instead of looking up a string.
		if (stringId > 0) {
			message = StringUtils.getString(activity, stringId);
			activity.showMessage(message);
		} else {
			activity.showMessage((String) null);
		}
	}

	protected void showMessage(String str) {
		activity.showMessage(str);
	}

	public void reset() {
	}

	/**
	 * The progress dialog opened here is closed by showPromotion when action 193 returns.
	 */
	public void requestPromotion(Bundle bundle) {
		if(activity != null) {
			activity.showProgressDialog(getString(R.string.loading), true);
		}
		RequestContext request = new RequestContext();
		request.extraValue = this;
		request.requestBody = bundle;
		request.action = 193;
		SaleActionHandler.getInstance().execute(request);
	}

	/**
	 * The response for action 219 reaches showPromotionList, which closes this dialog.
	 */
	public void requestPromotionList(Bundle bundle) {
		if(activity!=null){
			activity.showProgressDialog(getString(R.string.loading));
		}
		RequestContext request = new RequestContext();
		request.extraValue = this;
		request.requestBody = bundle;
		request.action = 219;
		SaleActionHandler.getInstance().execute(request);
	}

	/**
	 * The product code and the user's shop id go in the bundle; action 128 returns through
	 * onDataEvent to showProduct.
	 */
	public void requestProduct(String productCode) {
		if (activity != null) {
			activity.showProgressDialog(getString(R.string.loading), false);
		}
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_PRODUCT_ID", productCode);
		bundle.putString("shopId", GlobalInfo
				.getInstance().getProfile().getUserInfo().shopId);
		executeRequest(bundle, 128, SaleActionHandler.getInstance());
	}

	/**
	 * The progress dialog is closed even when the result is null, in which case nothing else
	 * happens. A dialog already on screen gets new data without being shown again.
	 */
	public void showProduct(ProductDto productStockTotalDetail) {
		if (activity != null) {
			activity.closeProgressDialog();
		}
		if (productStockTotalDetail != null) {
			if (productDialog == null) {
				productDialog = new ProductInfoDialog(activity, this, DateUtils.getString(R.string.TITLE_PRODUCT_INFO));
			}
			productDialog.setProductInfo(productStockTotalDetail);
			if (!productDialog.isShowing()) {
				productDialog.show();
			}
		}
	}

	/**
	 * Follows the same reuse and show-once pattern as showProduct.
	 */
	public void showPromotion(PromotionProgram programDetail) {
		if (activity != null) {
			activity.closeProgressDialog();
		}
		if (programDetail != null) {
			if(promotionDialog == null) {
				promotionDialog = new PromotionProgramDetailDialog(activity, this, DateUtils.getString(R.string.TITLE_PROMOTION_PROGRAM_DETAIL));
			}
			promotionDialog.setPromotion(programDetail);
			if(!promotionDialog.isShowing()){
				promotionDialog.show();
			}
		}
	}

	public void showPromotionList(List<PromotionProgram> sdpDays) {
		if (activity != null) {
			activity.closeProgressDialog();
		}

		// Unlike the other dialogs, a new one is built on each call.
		PromotionInfoDialog dialog = new PromotionInfoDialog(getActivity(), null, getString(R.string.TEXT_CTKM_DETAIL), -1, -2);
		dialog.setPromotionList(sdpDays);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Registers this fragment as the scroll listener, which drives the scroll-top button in
	 * onScroll.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
		this.listView.setOnScrollListener(this);
	}

	/**
	 * Staff and shop ids come from the current user profile and the creation date is the current
	 * time; the log is only built, not saved.
	 */
	protected CustomerPositionLog buildCustomerPositionLog(
			long customerId, double lat, double lng, long objectType) {
		CustomerPositionLog customerPositionLog = new CustomerPositionLog();
		customerPositionLog.createDate = DateUtils.getCurrentDateTime();
		customerPositionLog.customerId = customerId;
		customerPositionLog.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
		customerPositionLog.lat = lat;
		customerPositionLog.lng = lng;
		customerPositionLog.shopId = GlobalInfo.getInstance().getProfile()
				.getUserInfo().shopId;
		customerPositionLog.objectType = objectType;
		return customerPositionLog;
	}

	protected void openMedia(String path, int typeMedia) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File f = new File(path);
		Uri uri = ViewUtils.getUriForFile(GlobalInfo.getInstance(), f);
		// Type 0 opens the file as an image; any other value opens it as MP4 video.
		if (typeMedia == 0) {
			intent.setDataAndType(uri, "image/*");
		} else {
			intent.setDataAndType(uri, "video/mp4");
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			DebugLog.logStackTrace(ex);
			activity.showToastMessage(
					StringUtils.getString(activity,
							R.string.TEXT_NOT_FOUND_PLAY_MEDIA));
		}
	}

	// doi img tu url sang duong dan o may.
	public class DownloadTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread before the background work.
		 */
		@Override
		protected void onPreExecute() {
			activity.showProgressDialog(getString(R.string.TEXT_DOWNLOADING));
		}

		@Override
		protected String doInBackground(String... param) {
			return downloadInBackground(param);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onDownloadProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}

		/**
		 * Only param[0] is used. On success the local path is published as progress; any exception
		 * yields null, which onDownloadFinished reports.
		 */
		protected String downloadInBackground(String... param) {
			String basePath = param[0];
			String outputPath = null;
			try {
				outputPath = downloadImage(basePath);
				publishProgress(outputPath);
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
				outputPath = null;
			}
			return outputPath;
		}

		/**
		 * Receives the published path on the UI thread; the success toast appends the path to the
		 * message, and the progress dialog closes here.
		 */
		protected void onDownloadProgress(String... values) {
			super.onProgressUpdate(values);
			if (values != null) {
				activity.closeProgressDialog();
				activity.showToastMessage((CharSequence) (StringUtils.getString(
						activity,
						R.string.TEXT_DOWNLOAD_PHOTO_SUCCESS)
						+ values[0]));
			}
		}

		/**
		 * Only failure is handled here, since success was already reported from progress.
		 */
		protected void onDownloadFinished(String result) {
			if (result == null) {
				activity.closeProgressDialog();
				activity.showToastMessage(
						StringUtils.getString(activity,
								R.string.TEXT_WARNING_DOWNLOAD_FILE));
			}
		}

	}

	// doi img tu url sang duong dan o may.
	// Write errors are logged and rethrown, so no path is returned.
	private String downloadImage(String basePath) throws IOException {
		// The server base URL and basePath are joined directly, so any separator must already be
		// in one of them.
		URL url = new URL(ServerConfig.getNativeLibsUrl() + basePath);
		URLConnection connection = url.openConnection();
		connection.connect();
		InputStream input = connection.getInputStream();
		if (input == null) {
			throw new RuntimeException("stream is null");
		}
		File imgFile;

		String imgPath = AppPaths.IMAGE_DIR;
		File filePath = new File(imgPath);
		// The result of mkdirs is not checked; if the folder cannot be made, opening the output
		// stream fails.
		filePath.mkdirs();

		// The file name is basePath passed through toFileName with .jpg appended, so the same path
		// always maps to the same file and overwrites it.
		imgFile = new File(filePath, StringUtils.toFileName(basePath)
				+ ".jpg");
		// Asks for the file to be deleted when the virtual machine terminates.
		imgFile.deleteOnExit();

		String _imgPath = imgFile.getAbsolutePath();

		byte[] buffer;
		buffer = new byte[128];
		FileOutputStream fos = null;
		int len = 0;

		try {
			fos = new FileOutputStream(imgFile);

			try {
				// Copies 128 bytes at a time until read returns -1 at end of stream.
				while ((len = input.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} catch (Exception ex) {
				// On a write or read failure both streams are closed and the partial file is
				// deleted, so no truncated image stays on disk.
				DebugLog.logStackTrace(ex);
				input.close();
				fos.close();
				File tmp = new File(_imgPath);
				if (tmp.exists()) {
					tmp.delete();
				}
				// Rethrowing here reaches the outer catch, which logs and rethrows the error.
				throw ex;
			}
			fos.close();
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
			throw ex;
		} finally {
			// Closing again here is harmless after the earlier close, and also covers the paths
			// where it was skipped.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					DebugLog.logStackTrace(ex);
					DebugLog.logInfo("error: ", ex.getMessage());
				}
			}

			try {
				input.close();
			} catch (Exception ex2) {
				DebugLog.logStackTrace(ex2);
			}
		}

		// Reached only when the copy finished; the absolute path is what the task publishes.
		return _imgPath;
	}

	/**
	 * Returns the parent activity set in onAttach.
	 */
	public Activity getZoom() {
		return activity;
	}

	/**
	 * Returning true consumes the touch, so the view gets no further touch handling; the container
	 * listener in onCreateView returns false instead.
	 */
	public void setTouchDismiss(View v){
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ViewUtils.hideKeyboard(activity);
				return true;
			}
		});
	}

	/**
	 * Only IME_ACTION_NEXT is handled and consumed; other actions fall through to default
	 * handling.
	 */
	public void chainFocus(final EditText current, final EditText next){
		current.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					current.clearFocus();
					next.requestFocus();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * IME_ACTION_DONE hides the keyboard and calls this fragment's onClick with v, so a subclass's
	 * onClick does the submitting.
	 */
	public void submitOnDone(EditText txt, final View v){
		txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE){
					ViewUtils.hideKeyboard(getActivity());
					onClick(v);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Does nothing when pullToRefresh is false. Otherwise, a pull waits 1500 ms, runs the
	 * callback, then stops the spinner; the spinner ends at 200 pixels from the top.
	 */
	public void setupRefresh(final boolean pullToRefresh, final SwipeRefreshLayout refresh, final RefreshCallback callback) {
		if(pullToRefresh){
			refresh.setColorSchemeResources(new int[]{R.color.BLUE});
			refresh.setProgressViewOffset(false, 0, 200);
			refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Created inside onRefresh, which runs on the UI thread, so the delayed work
					// also runs there.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							callback.onRefresh();
							refresh.setRefreshing(false);
						}
					}, 1500L);
				}
			});
		}
	}
}
