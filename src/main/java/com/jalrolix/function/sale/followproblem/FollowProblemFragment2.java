/*
 * Shows a paged, filterable list of problem notes (FeedbackDto) and lets the user mark them done,
 * delete them, or open their details in a popup. onCreateView calls loadInitialData, which sends
 * action 95; its reply fills the type spinner and then calls loadNotes(1, 1), which sends action
 * 96. The reply to 96 appends a page to noteData, or replaces the items when needReload is set.
 * Changing a filter, confirming an update and a broadcast reset all set needReload before
 * reloading page 1. Row, dialog and detail-view events come back through onItemClick and
 * onItemSelected2, and selectedNote, pendingDetailUpdate and needReload carry state between a
 * request and its reply.
 */
package com.jalrolix.function.sale.followproblem;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.debit.ProblemTypeDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.NoteListDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment listens to its own button, both spinners and page events, and routes every server
 * reply through onDataEvent by action id.
 */
public class FollowProblemFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, PageSelectListener {

	/**
	 * ZERO_CODE and TWO_CODE are written to FeedbackDto.status. THREE, TWO, FOUR and SEVEN are
	 * handed to ProblemDetailView as ids and position, and ONE_CODE starts the type-name loop.
	 */
	private static final int ZERO_CODE = 0;
	private static final int ONE_CODE = 1;
	private static final int TWO_CODE = 2;
	private static final int THREE_CODE = 3;
	private static final int FOUR_CODE = 4;
	private static final int FIVE_CODE = 5;
	private static final int SIX_CODE = 6;
	private static final int SEVEN_CODE = 7;
	public static final String TAG = FollowProblemFragment2.class.getName();

	/**
	 * setArguments attaches the bundle so the framework can hand it back when it recreates the
	 * fragment.
	 */
	public static FollowProblemFragment2 newInstance(Bundle args) {
		FollowProblemFragment2 f = new FollowProblemFragment2();
		f.setArguments(args);
		return f;
	}

	AbstractAlertDialog detailDialog;
	ProblemDetailView detailHelper;
	/**
	 * Set by loadNotes and cleared by the reply to 96 or by an error for 96; onErrorEvent only
	 * rolls back the page while this is true.
	 */
	boolean loadingNotes = false;
	Spinner typeSpinner;
	Spinner statusSpinner;
	/**
	 * For both spinners, -1 means nothing chosen yet and 0 means "all", which is sent as an empty
	 * filter. A type position n above 0 maps to typeList.get(n - 1).
	 */
	protected int selectedStatusPos = -1;
	protected int selectedTypePos = -1;
	/**
	 * When true, the next reply to 96 clears the current items and rebuilds the adapter instead of
	 * appending.
	 */
	boolean needReload = false;
	LinearLayout searchView;
	View contentView;
	DMSButtonWhite closeButton;
	LinearLayout searchLayout;
	SwipeRefreshLayout swipeRefresh;
	TextView infoTextView;

	/**
	 * Last page requested; onErrorEvent steps it back by one when that load fails.
	 */
	public int page;
	ArrayList<ProblemTypeDto> typeList;
	public View rootView;
	private FloatingActionButton addNoteButton;
	private NoteListDto noteData;
	private ListView noteListView;
	private NoteListAdapter noteAdapter;
	TextView noteCountView;
	private TextView noteHeaderView;
	private String[] typeNames;
	private String[] stateNames;

	/**
	 * Set by broadcast 9 and consumed by the next reply to 95, which resets both filters to "all".
	 */
	private boolean resetOnResume = false;
	/**
	 * Set true only in onCreate and cleared by the first list reply or onDestroyView, so
	 * onCreateView captures the status position only on the first view.
	 */
	private boolean isActive;

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (GlobalBaseActivity) getActivity();

		// Order matters: loadNotes indexes this array with selectedStatusPos. Index 0 is "all",
		// and indexes 1 to 3 are the names stateToCode turns into "1", "2" and "3".
		stateNames = new String[] { StringUtils.getString(activity, R.string.TEXT_ALL),
				StringUtils.getString(activity, R.string.TEXT_PROBLEM_CREATE_NEW),
				StringUtils.getString(activity, R.string.TEXT_PROBLEM_HAS_DONE),
				StringUtils.getString(activity, R.string.TEXT_PROBLEM_HAS_APPROVED) };
		isActive = true;
	}

	LinearLayout noResultLayout;

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) infl.inflate(R.layout.fo_layout_note_list_view, container, false);

		// All lookups below go through v, the view the base class returns for the inflated layout.
		View v = super.onCreateView(infl, (ViewGroup) rootView, savedInstanceState);

		contentView = v;
		typeSpinner = (Spinner) v.findViewById(R.id.spTypeProblem);
		closeButton = (DMSButtonWhite) v.findViewById(R.id.ll_close);
		searchLayout = (LinearLayout) v.findViewById(R.id.ll_search);
		searchView = (LinearLayout) v.findViewById(R.id.viewSearch);
		typeSpinner.setOnItemSelectedListener(this);

		statusSpinner = (Spinner) v.findViewById(R.id.spStatus);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, stateNames);
		adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		statusSpinner.setAdapter(adapter);
		statusSpinner.setSelection(selectedStatusPos > 0 ? selectedStatusPos : 0);
		typeSpinner.setSelection(selectedTypePos);
		// Reading the widget's position back before the listener is attached keeps the stored
		// value equal to it. onItemSelected only reloads on a change, so the initial callback is
		// skipped.
		selectedTypePos = typeSpinner.getSelectedItemPosition();
		statusSpinner.setOnItemSelectedListener(this);

		noteCountView = (TextView) v.findViewById(R.id.tv_count_note);

		addNoteButton = (FloatingActionButton) v.findViewById(R.id.btAddNote);
		addNoteButton.setOnClickListener(this);

		noteListView = (ListView) v.findViewById(R.id.tbNoteList);
		// Must run after contentView is set, because addHeaderRow looks up llHeader through it.
		addHeaderRow(infl);

		setListView(noteListView);
		noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);

		// On view recreation the kept adapter is reattached and the old items are emptied. The
		// page-1 reply started by loadInitialData then appends into an empty list instead of
		// duplicating rows.
		if (noteAdapter != null) {
			noteListView.setAdapter(noteAdapter);
			if (noteData != null && noteData.items != null)
				noteData.items.clear();

		}

		View dragger = v.findViewById(R.id.imgDragger);
		if (dragger != null) {
			dragger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// toggles the search panel
					FollowProblemFragment2.this.broadcastAction(135, new Bundle());
				}
			});
		}

		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_follow_problem);
		// The refresh indicator travels from offset 0 down to 200 pixels.
		swipeRefresh.setProgressViewOffset(false, 0, 200);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// only shows the spinner briefly, nothing is reloaded
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FollowProblemFragment2.this.swipeRefresh.setRefreshing(false);
					}
				}, 1500L);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FollowProblemFragment2.this.searchView.setVisibility(View.GONE);
			}
		});

		setTitle(R.string.TEXT_HEADER_MENU_NEED_DONE);

		loadInitialData();
		// On later recreations isActive is false, so the stored status filter survives instead of
		// being overwritten.
		if (isActive)
			selectedStatusPos = statusSpinner.getSelectedItemPosition();
		// Restores the type names from an earlier reply to 95; on first creation typeNames is
		// still null and nothing happens.
		setupTypeSpinner();
		ViewUtils.hideKeyboard(getActivity());
		return v;
	}

	/**
	 * Sends action 95 with an empty bundle, and its reply goes on to load page 1 of the notes. The
	 * progress dialog is shown only if one is not already up.
	 */
	private void loadInitialData() {
		if (!activity.isProgressShowing()) {
			activity.showProgressDialog();
		}
		Bundle data = new Bundle();

		executeRequest(data, 95, SaleActionHandler.getInstance());
	}

	/**
	 * Builds the filter bundle, where empty strings mean no filter. For example, status position 2
	 * gives stateNames[2], which stateToCode turns into "2", and type position 3 sends
	 * typeList.get(2).code. Every caller here passes page 1 and getTotalPage 1.
	 */
	protected void loadNotes(int page, int getTotalPage) {
		this.page = page;
		loadingNotes = true;
		activity.showProgressDialog();
		Bundle data = new Bundle();
		if (selectedStatusPos <= 0) {
			data.putString("state", "");
		} else {
			data.putString("state", stateToCode(stateNames[selectedStatusPos]));
		}

		if (selectedTypePos <= 0) {
			data.putString("type", "");
		} else {
			// Type positions above 0 exist only once the adapter built from typeList is set, so
			// typeList is non-null here.
			data.putString("type", typeList.get(selectedTypePos - 1).code);
		}

		data.putInt("staffId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffId);
		data.putString("CUSTOMER_ID", "");
		data.putString("doneDate", "");
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId + "");
		data.putInt("page", page);
		data.putInt("GET_TOTAL_PAGE", getTotalPage);
		executeRequest(data, 96, ActionRouter.getInstance());
	}

	/**
	 * Matches against the same localized strings used to build stateNames. Any other name,
	 * including "all", yields "".
	 */
	private String stateToCode(String stateName) {

		if (stateName.equals(StringUtils.getString(activity, R.string.TEXT_PROBLEM_CREATE_NEW)))
			return "1";
		if (stateName.equals(StringUtils.getString(activity, R.string.TEXT_PROBLEM_HAS_DONE)))

			return "2";
		if (stateName.equals(StringUtils.getString(activity, R.string.TEXT_PROBLEM_HAS_APPROVED)))
			return "3";
		return "";
	}

	@Override
	public void onDestroyView() {
		isActive = false;
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With noteData null, the first list reply after the next onCreate replaces the list
		// instead of appending to it.
		noteData = null;

		detailDialog = null;
		selectedNote = null;
	}

	@Override
	public void onItemClick(int id, View control, Object data) {
		super.onItemClick(id, control, data);
		switch (id) {
		case 0: {
			FeedbackDto note = (FeedbackDto) data;
			// Agreed delete: status becomes ZERO_CODE, updateCount goes up by one, and user, dates
			// and shop are stamped before the note is sent with action 102.
			note.status = ZERO_CODE;
			note.updateCount++;
			note.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName + "";
			note.updateDate = DateUtils.getCurrentDateTime();
			note.doneDate = DateUtils.getCurrentDateTime();
			note.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
			sendNoteUpdate(note, false);
			note.detail = null;
			break;
		}
		case 2: {

			FeedbackDto mNote = (FeedbackDto) data;
			ViewUtils.showConfirmDialog(this, activity, StringUtils
					.getString(activity, R.string.TEXT_CONFIRM_DELETE_PROBLEM_DONE), StringUtils
					.getString(activity, R.string.TEXT_AGREE), 0, StringUtils
					.getString(activity, R.string.TEXT_DENY), 1, mNote, false, false);
			if (detailDialog.isShowing())
				detailDialog.dismiss();
			break;
		}

		// A detail row is sent with action 214, and that reply reloads the detail of selectedNote.
		case 3:
			FeedbackDetailDto mNoteDetail = (FeedbackDetailDto) data;

			loadFeedbackDetail(mNoteDetail);
			break;
		case 4: {
			FeedbackDto mNote = (FeedbackDto) data;
			ViewUtils.showConfirmDialog(this, activity, StringUtils
					.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2), StringUtils
					.getString(activity, R.string.TEXT_AGREE), 5, StringUtils
					.getString(activity, R.string.TEXT_CANCEL), 1, mNote, false,
					false);

			break;
		}
		// Agreed update: status becomes TWO_CODE and the note is stamped like a delete.
		case 5: {

			FeedbackDto mNote = (FeedbackDto) data;
			mNote.status = TWO_CODE;
			mNote.updateCount++;
			mNote.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName + "";
			mNote.updateDate = DateUtils.getCurrentDateTime();
			mNote.doneDate = DateUtils.getCurrentDateTime();
			mNote.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

			// A note without a detail gets a default one. A note that already has one sets
			// pendingDetailUpdate, so the reply to 102 reloads the detail popup instead of the
			// list.
			if (mNote.detail == null) {
				fillNoteDefaults(mNote);
			} else {
				pendingDetailUpdate = true;
			}

			sendNoteUpdate(mNote, false);
			Bundle bundle = new Bundle();
			bundle.putLong("INTENT_FEEDBACK_ID", mNote.id);

			GlobalBaseActivity parent = (GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext();
			// Tells the activity held in GlobalInfo which feedback id was updated, as broadcast
			// 211.
			parent.broadcastAction(211, bundle);

			break;
		}
		case 6:

			// "Deny" on the checkbox confirm undoes the tick. mCb is set by onItemSelected2 case
			// 105 before that dialog opens.
			mCb.setChecked(false);
			break;

		case 7: {
			// The image is cached as IMAGE_DIR/<toFileName(path)>.jpg. It opens from disk if
			// present, is downloaded when online, and otherwise a no-network message is shown.
			String imagePath = data.toString();
			File folder = new File(AppPaths.IMAGE_DIR);
			String imageName = StringUtils.toFileName(imagePath);
			boolean isCheckExistingImage = ViewUtils.fileExists(folder, imageName + ".jpg");
			if (isCheckExistingImage) {
				String pFile = AppPaths.IMAGE_DIR + File.separator + StringUtils.toFileName(imagePath) + ".jpg";
				ViewUtils.openMedia(activity, pFile, 0);
			} else {
				boolean isOnline = ViewUtils.isNetworkAvailable();
				if (isOnline) {
					new DownloadTask().execute(imagePath);
				} else {
					activity.showMessage((CharSequence) StringUtils.getString(activity,
							R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	FeedbackDto selectedNote;
	CheckBox mCb;

	/**
	 * Needs both noteData and noteAdapter, which exist only after the first reply to 96.
	 */
	public void refreshNoteCount() {
		noteCountView.setText(noteData.totalCount + "");
		noteAdapter.notifyDataSetChanged();
	}

	/**
	 * The default detail is typed 2 for staff with roleType 2 and 1 for everyone else. createDate
	 * is stamped even when a detail already existed.
	 */
	private void fillNoteDefaults(FeedbackDto note) {
		if (note.detail == null) {
			note.detail = new FeedbackDetailDto();
			StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();
			note.detail.createUserId = staff.staffId;
			note.detail.feedbackId = note.id;
			note.detail.shopId = staff.shopId;
			note.detail.type = (staff.roleType != 2) ? 1 : TWO_CODE;
			note.detail.result = ViewUtils.parseValue(DateUtils
					.getString(R.string.TEXT_PROBLEM_HAS_DONE));
		}
		note.detail.createDate = DateUtils.getCurrentDateTime();
	}

	/**
	 * The whole note goes under FEEDBACK_DTO with action 102, and onDataEvent case 102 decides
	 * what reloads afterwards.
	 */
	private void sendNoteUpdate(FeedbackDto note, boolean noteDone) {
		activity.showProgressDialog(getString(R.string.loading), false);
		Bundle data = new Bundle();
		data.putSerializable("FEEDBACK_DTO", note);
		executeRequest(data, 102, ActionRouter.getInstance());
	}

	private void loadFeedbackDetail(FeedbackDetailDto note) {
		activity.showProgressDialog(getString(R.string.loading), false);
		Bundle data = new Bundle();
		data.putSerializable("FEEDBACK_DETAIL_DTO", note);
		executeRequest(data, 214, ActionRouter.getInstance());
	}

	/**
	 * Set when an updated note already had a detail. The replies to 102 and 242 then reload that
	 * detail, and the reply to 209 clears the flag and reloads the list.
	 */
	private boolean pendingDetailUpdate;

	@Override
	public void onDataEvent(AppMessage mes) {

		switch (mes.getContext().action) {
		case 95:

			typeList = (ArrayList<ProblemTypeDto>) mes.getData();
			if (typeList != null && typeList.size() > 0) {
				// Index 0 is "all" and entry i is typeList.get(i - 1).name. For example, 2 types
				// give ["all", t0, t1], and position 2 maps back to typeList.get(1).
				typeNames = new String[typeList.size() + 1];
				typeNames[0] = StringUtils.getString(activity, R.string.TEXT_ALL);
				for (int i = ONE_CODE, sz = typeList.size() + 1; i < sz; i++) {
					typeNames[i] = typeList.get(i - 1).name;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
						typeNames);
				adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
				typeSpinner.setAdapter(adapter);
				// -1 means no type has been chosen yet; otherwise the stored position is restored
				// on the new adapter.
				if (selectedTypePos == -1)
					typeSpinner.setSelection(0);
				else
					typeSpinner.setSelection(selectedTypePos);

				selectedTypePos = typeSpinner.getSelectedItemPosition();
				typeSpinner.setOnItemSelectedListener(this);
			}
			try {
				// A reset requested by broadcast 9 puts both filters on "all" and sets needReload,
				// so page 1 replaces the list.
				if (resetOnResume) {
					typeSpinner.setSelection(0);
					statusSpinner.setSelection(0);
					selectedTypePos = typeSpinner.getSelectedItemPosition();
					selectedStatusPos = statusSpinner.getSelectedItemPosition();
					needReload = true;
					resetOnResume = false;
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
			// Page 1 is loaded even when no types came back; the type filter is then sent as ""
			// while selectedTypePos is at most 0.
			loadNotes(1, 1);
			activity.closeProgressDialog();
			break;
		case 96: {
			isActive = false;
			NoteListDto orgData = (NoteListDto) mes.getData();

			// append the received page; a pending reload starts the list over
			if (noteData == null) {
				noteData = orgData;
			} else {
				if (needReload) {
					needReload = false;
					noteData.items.clear();
					// Dropping the adapter makes the block below build a new one and set it on the
					// list view.
					noteAdapter = null;
				}
				noteData.items.addAll(orgData.items);
			}

			if (noteAdapter == null) {
				noteAdapter = new NoteListAdapter(activity, 0, noteData.items, this);
				noteListView.setAdapter(noteAdapter);
			}

			// A reply reporting 0 leaves the previously stored total in place.
			if (orgData.totalCount > 0) {
				noteAdapter.setTotalCount(orgData.totalCount);
			}

			noteAdapter.notifyDataSetChanged();
			loadingNotes = false;
			noteCountView.setText(noteAdapter.getTotalCount() + "");

			updateListVisibility(noteListView, noteAdapter.getCount());

			activity.closeProgressDialog();

			break;
		}

		// Shows the popup for selectedNote when a problem came back. If the reply follows an
		// update of a note that had a detail, it also reloads page 1.
		case 209: {
			activity.closeProgressDialog();
			ProblemDetailResponse aproblem = (ProblemDetailResponse) mes.getData();
			if (aproblem != null) {
				showDetailPopup(selectedNote, aproblem);
			}
			if (pendingDetailUpdate) {
				pendingDetailUpdate = false;
				needReload = true;
				loadNotes(1, 1);
			}
			break;
		}

		case 214:
			activity.closeProgressDialog();
			loadNoteDetail(selectedNote);

			break;

		// Replies to 242 and 102 are handled alike: with a pending detail update the popup's note
		// is reloaded, otherwise the list restarts at page 1.
		case 242:
			activity.closeProgressDialog();
			if (pendingDetailUpdate) {
				loadNoteDetail(selectedNote);
			} else {
				needReload = true;
				loadNotes(1, 1);
			}
			break;

		case 102:
			activity.closeProgressDialog();
			if (pendingDetailUpdate) {
				loadNoteDetail(selectedNote);
			} else {
				needReload = true;
				loadNotes(1, 1);
			}
			break;

		default:
			super.onDataEvent(mes);
			break;
		}
	}

	private void setupTypeSpinner() {
		if (typeNames != null) {
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, android.R.layout.simple_spinner_item,
					typeNames);

			adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);

			typeSpinner.setAdapter(adapter);
			typeSpinner.setOnItemSelectedListener(this);
		}
	}

	/**
	 * Only in mock mode, a row layout with its checkbox hidden is added to llHeader as a column
	 * header, and the list gets the fragment background.
	 */
	private void addHeaderRow(LayoutInflater infl) {

		if (AppConfig.isMockEnabled()) {

			View row = infl.inflate(R.layout.fo_layout_note_list_row, null);
			CheckBox cbCheck = (CheckBox) row.findViewById(R.id.cbNote);
			cbCheck.setVisibility(View.GONE);
			noteListView.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_FRAGMENT));
			LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.llHeader);
			layout.addView(row);
		}
	}

	/**
	 * After a failed list load the page is stepped back so a retry asks for the same page; page 1
	 * is never decremented.
	 */
	@Override
	public void onErrorEvent(AppMessage message) {
		super.onErrorEvent(message);
		if (message.getContext().action == 96 && loadingNotes) {
			if (page > 1) {
				page--;
			}
			loadingNotes = false;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btAddNote:

			// The add button hands off to action 16 with no data.
			executeAfterRequest(null, 16, SaleActionHandler.getInstance());
			break;

		default:
			break;
		}
	}

	/**
	 * The helper and dialog are built once and reused, and each call only refills the detail view
	 * and shows it. The helper's ids 3, 2 and 4 come back through onItemClick.
	 */
	private void showDetailPopup(FeedbackDto note, ProblemDetailResponse aproblem) {

		if (detailDialog == null) {
			detailHelper = new ProblemDetailView(activity, this, THREE_CODE, TWO_CODE, FOUR_CODE);
			detailHelper.setPosition(SEVEN_CODE);
			detailDialog = new AbstractAlertDialog(activity, this, DateUtils.getString(
					R.string.TEXT_INFO_DETAIL_PROBLEM), -1, -2);
			detailDialog.setMainView(detailHelper.rootView);
		}
		detailHelper.showDetail(note, aproblem);
		detailDialog.show();
	}

	@Override
	protected void receiveBroadcast(int actionId, Bundle extras) {
		switch (actionId) {
		case 9:
			resetOnResume = true;
			if(isVisible())
				resetFilters();
			break;
		case 135:
			if(!AppConfig.isMockEnabled()) {
				View filterBlock = rootView.findViewById(R.id.viewSearch);
				if (filterBlock == null)
					break;
				filterBlock.setVisibility(filterBlock.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
			if(AppConfig.isMockEnabled()) {
				View view = rootView.findViewById(R.id.viewSearch);
				if (view != null) {
					if (view.getVisibility() == View.GONE)
						view.setVisibility(View.VISIBLE);
					else
						view.setVisibility(View.GONE);
				}
			}
			break;
		default:
			super.receiveBroadcast(actionId, extras);
			break;
		}

	}

	/**
	 * The type position is re-read and reset by the reply to 95, because resetOnResume is still
	 * set when this is called from broadcast 9.
	 */
	private void resetFilters() {
		needReload = true;
		statusSpinner.setSelection(0);
		selectedStatusPos = statusSpinner.getSelectedItemPosition();

		typeSpinner.setSelection(0);

		loadInitialData();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == statusSpinner) {
			if (selectedStatusPos != position) {

				selectedStatusPos = statusSpinner.getSelectedItemPosition();
				needReload = true;
				loadNotes(1, 1);
			}
		} else if (parent == typeSpinner) {
			if (selectedTypePos != position) {

				selectedTypePos = typeSpinner.getSelectedItemPosition();
				needReload = true;
				loadNotes(1, 1);
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected3(View v, Object data) {

	}

	@Override
	public void onItemSelected2(int id, View v, Object data) {

		switch (id) {
		case 97: {
			selectedNote = (FeedbackDto) data;

			Bundle bundle = new Bundle();
			bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedNote);

			// opens the problem's detail screen, which loads the problem itself
			executeAfterRequest(bundle, 209, SaleActionHandler.getInstance());
			break;
		}
		case 105: {
			selectedNote = (FeedbackDto) data;

			mCb = (CheckBox) v;
			ViewUtils.showConfirmDialog(this, activity, StringUtils
					.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2), StringUtils
					.getString(activity, R.string.TEXT_AGREE), 5, StringUtils
					.getString(activity, R.string.TEXT_DENY), 6, selectedNote, false, false);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Requests a problem by note id with action 209, and the reply shows it in the popup. note
	 * must be non-null.
	 */
	public void loadNoteDetail(FeedbackDto note) {
		if (!activity.isProgressShowing()) {
			activity.showProgressDialog();
		}
		Bundle b = new Bundle();
		b.putString("intentId", note.id + "");

		executeRequest(b, 209, ActionRouter.getInstance());
	}

	private int visibleCount;

	/**
	 * visibleCount ends at the item count and is reset to zero after a positive count. noteData
	 * must be non-null.
	 */
	private void countVisibleNotes() {

		for (int i = 0, sz = noteData.items.size(); i < sz; i++) {

			visibleCount++;
		}

		if (visibleCount > 0) {
			noteCountView.setVisibility(View.VISIBLE);
			visibleCount = 0;
		} else {

			noteCountView.setVisibility(View.VISIBLE);
		}
	}

}
