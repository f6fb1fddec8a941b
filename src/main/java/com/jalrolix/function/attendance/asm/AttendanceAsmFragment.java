/*
 * Shows attendance for the current user's shop and staff as a list of per-group rows plus one
 * summary row. onCreateView sets the title, finds the views and sends request 227; its response
 * arrives in onDataEvent, which stores the summary and calls refreshList. refreshList replaces the
 * summary row, flags supervisor group starts outside mock mode, and refills the items list shared
 * with the adapter. Tapping a group cell routes through onItemClick to request 228, and broadcast
 * event 9 reloads the data while the fragment is visible.
 */
package com.jalrolix.function.attendance.asm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.view.AttendanceSummary;
import com.jalrolix.function.dto.view.AttendanceSummary.AttendanceStaffItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAsmFragment extends BaseFragment implements PageSelectListener, ItemClickListener {
	public static final String TAG = AttendanceAsmFragment.class.getName();
	/**
	 * Action code given to the adapter and expected back in onItemClick.
	 */
	public static final int ITEM_ACTION = 1;

	private ListView attendanceListView;
	LinearLayout noResultLayout;
    View contentView;
	/**
	 * Same ArrayList instance the adapter reads; refreshList clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<AttendanceStaffItem> items;
	private AttendanceSummary summary;
	private AttendanceAsmAdapter adapter;
	/**
	 * Current summary row, kept so the next refresh can remove it before adding a new one.
	 */
	private AttendanceSummaryRow summaryRow;

	public static AttendanceAsmFragment newInstance() {
		AttendanceAsmFragment posf = new AttendanceAsmFragment();
		Bundle args = new Bundle();
		posf.setArguments(args);
		return posf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_attendance_asm_view, container, false);
		// The base class returns the view that setupViews and contentView then use, not the raw
		// inflated layout.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		SpannableBuilder builder = new SpannableBuilder();
		builder.append(StringUtils.getString(activity, R.string.TITLE_HEADER_TITLE_TAKE_ATTENDANCE)+" ");
		// Today's date, formatted day/month/year, is appended in bold after the header text.
		builder.append(DateUtils.getCurrentDate("dd/MM/yyyy"), BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		setTitle(builder.build().toString());

        // contentView must be set before setupViews, since addTabletHeader reads it to find the
        // header container.
        this.contentView = view;
		setupViews(inflater, view);

		loadAttendance();

		return view;
	}

	public void setupViews(LayoutInflater inflater, View v) {
		items = new ArrayList<>();

		attendanceListView = (ListView) v.findViewById(R.id.lstList);
		addTabletHeader(inflater);
		noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
	}

	private void loadAttendance(){
		// The dialog is closed in onDataEvent when the 227 response arrives.
		activity.showProgressDialog();
        Bundle params = new Bundle();
		// Both ids come from the logged-in user's profile held by GlobalInfo.
		params.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		params.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		executeRequest(params, 227, SupervisorActionHandler.getInstance());
	}

	@Override
	public void onItemSelected3(View view, Object item) {
	}

	@Override
	public void onItemClick(int code, View view, Object item) {
		switch (code) {
			case ITEM_ACTION:
				AttendanceStaffItem itemGroup = (AttendanceStaffItem) item;
                Bundle params = new Bundle();
				params.putString("intentNameGroup", itemGroup.getGroupName());
                params.putInt("staffId", Integer.valueOf(itemGroup.getStaffId()));
                params.putString("GROUP_ID", String.valueOf(itemGroup.getGroupId()));
				// Sent with executeAfterRequest; the group's name, staff id and group id go along
				// as parameters.
				executeAfterRequest(params, 228, SupervisorActionHandler.getInstance());
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelected2(int position, View v, Object item) {
	}

	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
			case 227: {
				summary = (AttendanceSummary) msg.getData();
				// The list is rebuilt from the new summary before the progress dialog is closed.
				refreshList();
				activity.closeProgressDialog();
			}
			break;

			default:
				super.onDataEvent(msg);
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the shared list and drops the adapter, so the next refreshList builds a new
		// adapter for the new ListView.
		if(items != null){
		    items.clear();
        }
		adapter = null;
		super.onDestroyView();

	}

	private void updateSummaryRow(){
        // Removes the previous row from where it was added, footer in mock mode and header
        // otherwise, so reloads do not stack summary rows.
        if(summaryRow != null){
            if(AppConfig.isMockEnabled()) {
                attendanceListView.removeFooterView(summaryRow);
            } else {
                attendanceListView.removeHeaderView(summaryRow);
            }
        }
		summaryRow = new AttendanceSummaryRow(activity);
		summaryRow.bindSummary(summary);
		if(AppConfig.isMockEnabled()) {
			attendanceListView.addFooterView(summaryRow);
		} else {
			attendanceListView.addHeaderView(summaryRow);
		}
	}

	// Marks the first item of each run of equal supervisor codes
	public List<AttendanceSummary.AttendanceStaffItem> markGroupStarts(List<AttendanceSummary.AttendanceStaffItem> inputList){

		// Null or empty input is returned unchanged; otherwise items are flagged in place and the
		// same list is returned.
		if(inputList != null && inputList.size() > 0){

			String header = inputList.get(0).getSupervisorCode();

			// The first item always starts a group.
			inputList.get(0).setGroupStart(true);

			for(int i = 1; i < inputList.size(); i++){
				// Example: codes A, A, B, A give flags true, false, true, true. Null codes are
				// compared like any other value.
				if(TextUtils.equals(inputList.get(i).getSupervisorCode(), header)){

					inputList.get(i).setGroupStart(false);
				} else {

					inputList.get(i).setGroupStart(true);
					// The comparison key moves to the new code, so later items compare against the
					// latest run.
					header = inputList.get(i).getSupervisorCode();
				}

			}
		}
		return inputList;
	}

	private void refreshList(){
		updateSummaryRow();
		// Mock mode skips the group-start flags because bindRow only reads them outside mock mode.
		List<AttendanceSummary.AttendanceStaffItem> list = AppConfig.isMockEnabled() ? summary.getStaffItems() : markGroupStarts(summary.getStaffItems());
		if(adapter == null){
		    // The first refresh creates the adapter over a copy of the staff items; that copy is
		    // cleared and refilled just below.
		    items = new ArrayList<>(summary.getStaffItems());
			adapter = new AttendanceAsmAdapter(activity, ITEM_ACTION, items, this);
			attendanceListView.setAdapter(adapter);
		}
        // Clearing and refilling the adapter's own list keeps the ListView bound to the same data
        // object between refreshes.
        this.items.clear();
		this.items.addAll(list);
        adapter.notifyDataSetChanged();
	}

	@Override
	protected void receiveBroadcast(int actionEventConstant, Bundle args) {
		switch (actionEventConstant) {
			case 9:
				// Event 9 only reloads while visible, so a hidden fragment sends no request.
				if(this.isVisible()){
					loadAttendance();
				}
				break;
			default:
				super.receiveBroadcast(actionEventConstant, args);
				break;
		}
	}

	private void addTabletHeader(LayoutInflater inflater) {
		// The separate column header is only added in mock mode, into the llHeader container of
		// contentView.
		if(AppConfig.isMockEnabled()) {
            View headerRow = inflater.inflate(R.layout.layout_attendance_asm_header, null);
			LinearLayout header = (LinearLayout) this.contentView.findViewById(R.id.llHeader);
			header.addView(headerRow);
		}

	}

}
