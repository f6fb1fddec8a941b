/*
 * Shows a supervisor the day's attendance for a staff group and lets them open a staff member's
 * check-in location. On view creation the fragment builds the title, wires the list,
 * pull-to-refresh, search box and drag handle, then sends request action 84 with paging, staff,
 * shop and group ids. onDataEvent merges the returned check-in records into
 * attendanceData.staffList, one entry per staff, and sorts each check-in into on-time, late or
 * discarded using the working-hours window and distance limit held in params 0, 1 and 2. The inner
 * adapter renders that same shared list and colours each row. Tapping a row's location icon goes
 * through onItemSelected2, which sends the chosen coordinates as action 196 or 238.
 */
package com.jalrolix.function.supervisor.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.CrashReporter;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.debit.AttendanceParamDto;
import com.jalrolix.function.dto.debit.StaffItemDto;
import com.jalrolix.function.dto.view.AttendanceListDto;
import com.jalrolix.function.dto.view.StaffAttendanceDto;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Take attendance view (for GSNPP)
 *
 */
@SuppressLint("SimpleDateFormat")
public class SuperVisorTakeAttendanceView extends BaseFragment implements
		OnClickListener, PageSelectListener, ItemClickListener {

	public static final String TAG = SuperVisorTakeAttendanceView.class
			.getName();


	/**
	 * Released in onDestroyView after the base class has torn down the view.
	 */
	Unbinder unbinder;
	View rootView;
	LinearLayout noResultLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	@BindView(R.id.etInputProductInfo)
	DMSEditTextClearable etInputProductInfo;
	@BindView(R.id.viewSearch)
     LinearLayout viewSearch;
	@BindView(R.id.imgDragger)
     LinearLayout imgDragger;
	@BindView(R.id.ibtSearch)
	Button ibtSearch;
	private AttendanceAdapter adapter;
	/**
	 * Saved in onPause and restored only when an adapter is first created, so the scroll position
	 * survives the view being rebuilt.
	 */
	public Parcelable listState;
	/**
	 * One instance for the fragment's life. Responses clear and refill its lists in place, because
	 * the adapter holds a reference to this same staffList.
	 */
	AttendanceListDto attendanceData = new AttendanceListDto();
	/**
	 * Assigned only by setupHeader in mock mode and null otherwise, so each use below sits behind
	 * AppConfig.isMockEnabled().
	 */
	private TextView promotionNameView;
	private TextView promotionDateView;
	/**
	 * A non-empty groupName means another group's attendance is shown. It then also decides the
	 * title suffix and the extra group fields sent from onItemSelected2.
	 */
	private String groupName;
	private int staffId;
	private String groupId;
	/**
	 * Empty means no filter. It is set from the search box on click and reset to empty on
	 * broadcast 9.
	 */
	private String searchKeyword = "";

	/**
	 * Always attaches an arguments bundle, so loadArguments can read from getArguments() without a
	 * null check.
	 */
	public static SuperVisorTakeAttendanceView newInstance(Bundle b1) {
		SuperVisorTakeAttendanceView newObj = new SuperVisorTakeAttendanceView();
		if (b1 != null)
			newObj.setArguments(b1);
		else {
			newObj.setArguments(new Bundle());
		}
		return newObj;
	}

	/**
	 * With a non-empty "intentNameGroup" argument, the staff and group ids come from the
	 * arguments, defaulting to 0 and "". Otherwise they come from the logged-in user's profile.
	 * Runs in onCreate and again on broadcast 9.
	 */
	private void loadArguments(){
		Bundle bundle = getArguments();
		groupName = bundle.getString("intentNameGroup", "");
		if(!StringUtils.isNullOrEmpty(groupName)){
			staffId = bundle.getInt("staffId", 0);
			groupId = bundle.getString("GROUP_ID", "");
		}else{
			staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
			groupId = GlobalInfo.getInstance().getProfile().getUserInfo().groupId;
		}
	}

	@Override
	public void onCreate(Bundle b1) {
		super.onCreate(b1);
		loadArguments();
	}

	@Override
	public View onCreateView(LayoutInflater b2, ViewGroup b3, Bundle b4) {
		// The layout is inflated without attaching it to the container, and the base class's
		// onCreateView returns the view used from here on.
		View v = super.onCreateView(b2,
				(ViewGroup) b2.inflate(R.layout.at_layout_supervisor_attendance_list_view,
						b3, false), b4);
		unbinder = ButterKnife.bind(this, v);
		// No generated binding exists for this screen, so the bound views are looked up here.
		etInputProductInfo = (DMSEditTextClearable) v.findViewById(R.id.etInputProductInfo);
		viewSearch = (LinearLayout) v.findViewById(R.id.viewSearch);
		imgDragger = (LinearLayout) v.findViewById(R.id.imgDragger);
		ibtSearch = (Button) v.findViewById(R.id.ibtSearch);
		rootView = v;
		// Title is the localized header, today's date in dd/MM/yyyy passed with black and bold
		// styling, and a group suffix only when groupName is set.
		SpannableBuilder title = new SpannableBuilder();
		title.append(StringUtils.getString(activity,
				R.string.TITLE_HEADER_TITLE_TAKE_ATTENDANCE) + " ");
		title.append(
				DateUtils.getCurrentDate("dd/MM/yyyy"),
				BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		if(!StringUtils.isNullOrEmpty(groupName)){
			title.append(" " + DateUtils.getString(R.string.TEXT_OF_GROUP) + " " + groupName);
		}
		setTitle(title.build().toString());
		// setupViews must run before the request is sent, because the response handler reads
		// listView and, in mock mode, the header views.
		setupViews(b2, v);
		fetchAttendance();
		return v;
	}

	private void setupViews(LayoutInflater b2, View v) {
		listView = (ListView) v.findViewById(R.id.lstList);

		setListView(listView);

		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_list);
		// Moves the refresh spinner's travel to between 0 and 200 pixels from the top.
		swipeRefreshLayout.setProgressViewOffset(false, 0, 200);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// After a 1500 ms delay the list is only redrawn from data already held;
						// no new request is sent, so pull-to-refresh does not fetch fresh
						// attendance.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								reloadList();
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 1500);
					}
				});
		// The no-result panel is looked up only in mock mode; every later use is guarded the same
		// way.
		if(AppConfig.isMockEnabled()){
			noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
		}
		setupHeader(b2);
		DateUtils.setSearchActionListener(etInputProductInfo, this);
		
		// This local lookup shadows the bound field. A click broadcasts action 135 with an empty
		// bundle, and receiveBroadcast handles 135 by toggling the search bar.
		View imgDragger = v.findViewById(R.id.imgDragger);
		if (imgDragger != null) {
			imgDragger.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					broadcastAction(
							135,
							new Bundle());
				}
			});
		}
		// Search button clicks are handled by onClick below, which starts a new filtered request.
		ibtSearch.setOnClickListener(this);
	}

	/**
	 * Only in mock mode, inflates a separate header row, bolds its four columns, keeps the name
	 * and date views for onDataEvent to fill, and appends it to llHeader. In the other mode each
	 * row carries its own header text (see getView).
	 */
	private void setupHeader(LayoutInflater p) {
		if(AppConfig.isMockEnabled()){
			View view = p.inflate(
					R.layout.at_layout_supervisor_attendance_header, null);
			TextView headerSTTView = (TextView) view
					.findViewById(R.id.tvPromotionSTT);
			TextView headerCodeView = (TextView) view
					.findViewById(R.id.tvPromotionCode);
			promotionNameView = (TextView) view
					.findViewById(R.id.tvPromotionName);
			promotionDateView = (TextView) view
					.findViewById(R.id.tvPromotionDate);
			headerSTTView.setTypeface(null, Typeface.BOLD);
			headerCodeView.setTypeface(null, Typeface.BOLD);
			promotionNameView.setTypeface(null, Typeface.BOLD);
			promotionDateView.setTypeface(null, Typeface.BOLD);
			LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
			llHeader.addView(view);
		}
	}

	private void fetchAttendance() {
		// Builds the paging clause " limit 0,20": offset 0 and page size 10 * 2. Only the first 20
		// records are ever requested.
		String l = " limit " + 0 + "," + 10 * 2;
		Bundle b = new Bundle();
		// The keyword is sent only when non-empty, so a request without this key is unfiltered.
		if (!StringUtils.isNullOrEmpty(searchKeyword)) {
			b.putString(
					"intentSearchStaffattendence",
					searchKeyword);
		}
		b.putString("staffId", String.valueOf(staffId));//staff id GSNPP
		b.putString("page", l);
		b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo()
				.shopId);
		b.putString("GROUP_ID", groupId);//group ID GSNPP
		// The dialog opened here is closed in onDataEvent on success or first thing in
		// onErrorEvent on failure.
		activity.showProgressDialog(StringUtils.getString(activity, R.string.loading));
		// The reply is routed back to onDataEvent or onErrorEvent, where it is matched on its
		// context's action code 84.
		executeRequest(b,
				84,
				ActionRouter.getInstance());
	}

	/**
	 * Handles the response to action 84: copies params and shop position, checks that every param
	 * has a value, then merges staff check-ins and binds the list. The progress dialog is closed
	 * here for every action, and the base handler then runs as well.
	 */
	@Override
	public void onDataEvent(AppMessage apiMessage) {
		int errorCode = apiMessage.getContext().action;

		switch (errorCode) {
		case 84: {
			// Both lists are cleared in place instead of replaced, since the adapter renders the
			// same staffList object.
			attendanceData.params.clear();
			attendanceData.staffList.clear();
			AttendanceListDto temp = (AttendanceListDto) apiMessage
					.getData();
			attendanceData.params.addAll(temp.params);
			attendanceData.shopPosition = temp.shopPosition;
			
			// A zero or negative latitude or longitude counts as a missing shop position. This
			// only shows a toast, and processing continues.
			if (attendanceData.shopPosition.lat <= 0
					|| attendanceData.shopPosition.lng <= 0) {
				activity.showToastMessage((CharSequence) StringUtils.getString(
						activity,
						R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_POSITION));
			}

			// check if attendance list exist
			boolean flag = true;
			boolean flag_have_error = false;
			// Stops at the first param with an empty value, which sets both flags and leads to one
			// error dialog.
			for (AttendanceParamDto temp2 : attendanceData.params) {
				if (StringUtils.isNullOrEmpty(temp2.value)) {
					flag = false;
					flag_have_error = true;
					break;
				}
			}
			
			if(flag_have_error){
				ViewUtils
				.showAlertDialog(
						this,
						activity,
						StringUtils.getString(
								activity,
								R.string.TEXT_ERROR_ATTENDANCE),
						StringUtils.getString(activity,
								R.string.TEXT_BUTTON_CLOSE),
						-1, null, false);
			}

			// An empty params list skips the loop above, so this gives the error dialog for that
			// case instead. At most one of the two dialogs is shown per response.
			if (attendanceData.params.size() <= 0) {
				flag = false;
				ViewUtils
						.showAlertDialog(
								this,
								activity,
								StringUtils.getString(
										activity,
										R.string.TEXT_ERROR_ATTENDANCE),
								StringUtils.getString(activity,
										R.string.TEXT_BUTTON_CLOSE),
								-1, null, false);
			}

			// if attendance list exist
			if (flag) {
				// Each received record is matched by staffId against entries already merged. Later
				// records for a staff member update the first entry instead of adding a row.
				for (StaffAttendanceDto temp3 : temp.staffList) {
					// check staffUpdate
					boolean flag1 = true;
					// flag1 stays true only if no merged entry has this staffId. The record is
					// then classified on its own and appended below.
					for (StaffAttendanceDto temp4 : attendanceData.staffList) {
						if (temp3.staffId.equals(temp4.staffId)) {
							// A repeat record with an empty check-in time changes nothing (see the
							// else branch).
							if (!StringUtils.isNullOrEmpty(temp3.checkInTime)) {
								// The window is built from the record's own day, the part before
								// the space, plus params 0 and 1 with ":00" added, so those values
								// are HH:mm. Example: begin "08:00" and end "08:30" give D
								// 08:00:00 to D 08:30:00 for a record on day D.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date1 = new Date();
								Date date2 = new Date();
								Date date3 = new Date();
								String time_begin_working = temp3.checkInTime
										.split(" ")[0]
										+ " "
										+ attendanceData.params.get(0).value
										+ ":00";
								String time_end_working = temp3.checkInTime
										.split(" ")[0]
										+ " "
										+ attendanceData.params.get(1).value
										+ ":00";

								// If any parse fails, the affected Date keeps its new Date()
								// value, the current time, and the comparison below still runs.
								try {
									date1 = sdf.parse(temp3.checkInTime);
									date2 = sdf
											.parse(time_begin_working);
									date3 = sdf.parse(time_end_working);

								} catch (ParseException e) {
									DebugLog.logError("devuser", CrashReporter.formatStackTrace(e));
								}

								// Inclusive window. An on-time record replaces the stored check-in
								// only when none is stored yet, or the stored one is invalid and
								// this one is closer. A valid stored check-in is never replaced.
								if (date1.compareTo(date2) >= 0
										&& date1.compareTo(date3) <= 0) {
									flag1 = false;
									if (StringUtils.isNullOrEmpty(temp4.checkInTime) || (!temp4.valid && temp3.distance < temp4.distance)) {
										temp4.distance = temp3.distance;
										temp4.checkInTime = temp3.checkInTime;
										temp4.checkInPosition.lat = temp3.checkInPosition.lat;
										temp4.checkInPosition.lng = temp3.checkInPosition.lng;
										// Valid unless a distance limit is set and exceeded.
										// Example: limit "300" with distance 250 is valid, with
										// 420 invalid. An empty limit makes every on-time check-in
										// valid.
										if(!StringUtils.isNullOrEmpty(attendanceData.params.get(2).value) && temp4.distance > Double.parseDouble(attendanceData.params.get(2).value))
											temp4.valid = false;
										else
											temp4.valid = true;
									}
								} else {
									flag1 = false;
									// Outside the window, only records after the end time count.
									// They become the late check-in when the stored entry is
									// invalid, the limit is set and met, and no late time is
									// stored yet, so the first qualifying record wins.
									if (date1.compareTo(date3) > 0 && !temp4.valid
											&& !StringUtils.isNullOrEmpty(attendanceData.params.get(2).value)
											&& temp3.distance <= Double.parseDouble(attendanceData.params.get(2).value)
											&& StringUtils.isNullOrEmpty(temp4.lateCheckInTime)) {
										temp4.lateCheckInTime = temp3.checkInTime;
										temp4.latePosition.lat = temp3.checkInPosition.lat;
										temp4.latePosition.lng = temp3.checkInPosition.lng;
										temp4.lateDistance = temp3.distance;
									}
								}
							} else {
								flag1 = false;
							}
						}

						// build the check-in display text
						if (!StringUtils.isNullOrEmpty(temp4.checkInTime)) {
							Log.d("TAG", "" + temp4.checkInTime);
                            // This block runs for every merged entry on each loop pass, not only
                            // the matched one, so display texts are rebuilt from current values.
                            StringBuilder timeDiff = new StringBuilder();
							timeDiff.append(DateUtils.convertDateFormat(temp4.checkInTime,
									"yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
							// At 1000 m or more the distance is shown in km with two decimals, so
							// 1534 gives "1.53 km". From 0 to 999 it is shown in metres. The -1
							// marker for no position adds no distance suffix.
							if (temp4.distance >= 1000) {
                                float dis = ((float) temp4.distance) / 1000f;
								DecimalFormat df = new DecimalFormat("0.00");
                                timeDiff.append(" - (" + df.format(dis)
                                        + " km)");
							} else if(temp4.distance >= 0){
								timeDiff.append(" - (" + temp4.distance + " m)");
							}
							temp4.checkInText = timeDiff.toString();
						}

						// Late text is built only while the entry is not valid.
						if (!temp4.valid && !StringUtils.isNullOrEmpty(temp4.lateCheckInTime)) {
							StringBuilder timeDiff = new StringBuilder();
							timeDiff.append(DateUtils.convertDateFormat(temp4.lateCheckInTime,
									"yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
							if (temp4.lateDistance >= 1000) {
                                float dis = ((float) temp4.lateDistance) / 1000f;
								DecimalFormat df = new DecimalFormat("0.00");
                                timeDiff.append(" - (" + df.format(dis)
                                        + " km)");
							} else if(temp4.lateDistance >= 0){
								timeDiff.append(" - (" + temp4.lateDistance + " m)");
							}
							temp4.lateCheckInText = timeDiff.toString();
						}
					}

					// New staff entry. A check-in is kept only when it has a time and both
					// coordinates are positive; otherwise its on-time fields are cleared to "" and
					// -1 markers.
					if (flag1) {
						if (!StringUtils.isNullOrEmpty(temp3.checkInTime)
								&& temp3.checkInPosition.lat > 0
								&& temp3.checkInPosition.lng > 0) {

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date date1 = new Date();
							Date date2 = new Date();
							Date date3 = new Date();
							String time_begin_working = temp3.checkInTime
									.split(" ")[0]
									+ " "
									+ attendanceData.params.get(0).value + ":00";
							String time_end_working = temp3.checkInTime
									.split(" ")[0]
									+ " "
									+ attendanceData.params.get(1).value + ":00";

							try {
								date1 = sdf.parse(temp3.checkInTime);
								date2 = sdf.parse(time_begin_working);
								date3 = sdf.parse(time_end_working);

							} catch (ParseException e) {
								DebugLog.logError("devuser", CrashReporter.formatStackTrace(e));
							}

							// Inside the window, validity comes from the distance limit as for
							// merged entries. Before the window start, only the on-time fields are
							// cleared, and the late fields stay as received.
							if (date1.compareTo(date2) >= 0
									&& date1.compareTo(date3) <= 0) {
								if(!StringUtils.isNullOrEmpty(attendanceData.params.get(2).value) && temp3.distance > Double.parseDouble(attendanceData.params.get(2).value))
									temp3.valid = false;
								else
									temp3.valid = true;
							} else if (date1.compareTo(date3) > 0) {
								// After the window end, the check-in moves to the late fields when
								// a limit is set and met, and the late fields are cleared
								// otherwise. Either way the on-time fields are then cleared.
								if(StringUtils.isNullOrEmpty(attendanceData.params.get(2).value) || temp3.distance > Double.parseDouble(attendanceData.params.get(2).value)){
									temp3.lateCheckInTime = "";
									temp3.latePosition.lat = -1;
									temp3.latePosition.lng = -1;
									temp3.lateDistance = -1;
								}else{
									temp3.lateCheckInTime = temp3.checkInTime;
									temp3.latePosition.lat = temp3.checkInPosition.lat;
									temp3.latePosition.lng = temp3.checkInPosition.lng;
									temp3.lateDistance = temp3.distance;
								}
								temp3.checkInTime = "";
								temp3.checkInPosition.lat = -1;
								temp3.checkInPosition.lng = -1;
								temp3.distance = -1;
							} else {
								temp3.checkInTime = "";
								temp3.checkInPosition.lat = -1;
								temp3.checkInPosition.lng = -1;
								temp3.distance = -1;
							}
						} else {
							temp3.checkInTime = "";
							temp3.checkInPosition.lat = -1;
							temp3.checkInPosition.lng = -1;
							temp3.distance = -1;
						}

						if (!StringUtils.isNullOrEmpty(temp3.checkInTime)) {
							StringBuilder timeDiff = new StringBuilder();
							timeDiff.append(DateUtils.convertDateFormat(temp3.checkInTime,
									"yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
							if (temp3.distance >= 1000) {
								float dis = ((float) temp3.distance) / 1000f;
								DecimalFormat df = new DecimalFormat("0.00");
								timeDiff.append(" - (" + df.format(dis)
										+ " km)");
							} else if(temp3.distance >= 0){
								timeDiff.append(" - (" + temp3.distance + " m)");
							}
							temp3.checkInText = timeDiff.toString();
						}
						if (!temp3.valid && !StringUtils.isNullOrEmpty(temp3.lateCheckInTime)) {
							StringBuilder late = new StringBuilder(DateUtils.convertDateFormat(temp3.lateCheckInTime,
									"yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
							if (temp3.lateDistance >= 1000) {
								late.append(" - (" + new DecimalFormat("0.00").format(((float) temp3.lateDistance) / 1000f) + " km)");
							} else if (temp3.lateDistance >= 0) {
								late.append(" - (" + temp3.lateDistance + " m)");
							}
							temp3.lateCheckInText = late.toString();
						}

						// Appended to the shared list the adapter renders.
						attendanceData.staffList.add(temp3);
					}
				}
				
				// Mock mode shows "begin - end" and the after-end label from the params' display
				// values in the header, and swaps the no-result panel for the list.
				if(AppConfig.isMockEnabled()){
					promotionNameView.setText(attendanceData.params
							.get(0).displayValue
							+ " - "
							+ attendanceData.params.get(1).displayValue);
					promotionDateView.setText(StringUtils
							.getString(activity,
									R.string.TEXT_ATTENDANCE_AFTER)
							+ " "
							+ attendanceData.params.get(1).displayValue);
					noResultLayout
					.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
				}
			} else {
				// No staff were merged, because the lists were cleared above. Mock mode blanks the
				// header and shows the no-result panel.
				if(AppConfig.isMockEnabled()){
					promotionNameView
					.setText("");
			promotionDateView
					.setText("");
			noResultLayout
					.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
				}
			}

			// The adapter is created on the first response after each view creation and wraps
			// attendanceData.staffList. The saved scroll state is restored only at that moment.
			if (adapter == null) {
				adapter = new AttendanceAdapter(
						activity, 0, (ArrayList<StaffAttendanceDto>) attendanceData.staffList, this);
				listView.setAdapter(adapter);

				if (listState != null) {
					listView.onRestoreInstanceState(listState);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}

		// Runs after every action, not only 84, to update list visibility from the row count and
		// close the progress dialog before the base handler.
		updateListVisibility(listView, adapter.getCount());
		activity.closeProgressDialog();
		super.onDataEvent(apiMessage);
	}

	/**
	 * Same lazy adapter setup as onDataEvent, then only a redraw. No request is made.
	 */
	private void reloadList() {
		if (adapter == null) {
			adapter = new AttendanceAdapter(
					activity, 0, (ArrayList<StaffAttendanceDto>) attendanceData.staffList, this);
			listView.setAdapter(adapter);

			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Dropping the adapter makes the next response build a new one bound to the newly created
		// listView.
		adapter = null;
		super.onDestroyView();
		unbinder.unbind();
	}
	
	@Override
	public void onErrorEvent(AppMessage restRequest) {
		// The progress dialog is closed before any action-specific handling.
		activity.closeProgressDialog();
		RequestContext request = restRequest.getContext();
		int errorCode = request.action;
		switch (errorCode) {
		case 84:
			// For action 84, data is cleared only when retryCount equals 11. Other failures leave
			// the previous list on screen.
			if (request.retryCount == 11) {
				attendanceData.params.clear();
				attendanceData.staffList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			super.onErrorEvent(restRequest);
			break;
		}
	}

	@Override
	public void onItemClick(int actionType, View viewData, Object modelData) {
		switch (actionType) {
        // Action 133 is treated as a press of the search button. Every action is also passed to
        // the base class.
        case 133: {
			onClick(ibtSearch);
			break;
		}

		default:
			break;
		}
		super.onItemClick(actionType, viewData, modelData);
	}

	/**
	 * Sends action 85 with an empty body straight to ActionRouter, passing this fragment as
	 * extraValue.
	 */
	public void requestRefresh() {
		Bundle b1 = new Bundle();

		RequestContext request = new RequestContext();
		request.action = 85;
		request.extraValue = this;
		request.requestBody = b1;
		ActionRouter.getInstance().onAfterRequest(request);
	}

	@Override
	public void onClick(View v) {
		// Search reads the trimmed box text, so blank input clears the filter, then hides the
		// keyboard and requests the first page again.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibtSearch:
			searchKeyword = etInputProductInfo.getText().toString()
					.trim();
			ViewUtils.hideKeyboard(activity);
			fetchAttendance();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Captures the list's scroll state for restoring when the next adapter is created.
		listState = listView.onSaveInstanceState();
		super.onPause();
	}

	/**
	 * Prefers the on-time check-in coordinates, falls back to the late ones, and sends nothing
	 * when neither time is set. The request goes out as action 86 with the StaffDto under
	 * "STAFF_DTO".
	 */
	public void requestStaffUpdate(StaffAttendanceDto staffUpdate) {
		boolean flag = true;
		StaffDto staffDto = new StaffDto();
		staffDto.staff = new StaffItemDto();
		staffDto.staff.staffId = Integer
				.valueOf(staffUpdate.staffId);
		staffDto.staff.staffCode = staffUpdate.staffCode;
		staffDto.staff.shopId = Integer.valueOf(GlobalInfo
				.getInstance().getProfile().getUserInfo().shopId);
		staffDto.staff.staffName = staffUpdate.staffName;
		// get coordinator
		if (staffUpdate.checkInTime != null
				&& !"".equals(staffUpdate.checkInTime)) {
			staffDto.lat = staffUpdate.checkInPosition.lat;
			staffDto.lng = staffUpdate.checkInPosition.lng;
		} else if (staffUpdate.lateCheckInTime != null
				&& !"".equals(staffUpdate.lateCheckInTime)) {
			staffDto.lat = staffUpdate.latePosition.lat;
			staffDto.lng = staffUpdate.latePosition.lng;
		} else {
			flag = false;
		}
		
		if (flag) {
			Bundle b1 = new Bundle();
			b1.putSerializable("STAFF_DTO", staffDto);
			RequestContext request = new RequestContext();
			request.action = 86;
			request.extraValue = this;
			request.requestBody = b1;
			ActionRouter.getInstance().onAfterRequest(request);
		}
	}
	
	@Override
	protected void receiveBroadcast(int broadcastType, Bundle broadcastData) {
		// Broadcast 9 reloads only while visible: it clears the search, re-reads the arguments or
		// profile ids, and requests again. Broadcast 135 toggles the search bar, and both mode
		// branches do the same thing.
		switch (broadcastType) {
		case 9:
			// reload
			if (isVisible()) {
				etInputProductInfo.setText("");
				searchKeyword = "";
				loadArguments();
				fetchAttendance();
			}
			break;
		case 135:
			if(AppConfig.isMockEnabled()){
				if(viewSearch != null){
					if(viewSearch.getVisibility() == View.GONE)
						viewSearch.setVisibility(View.VISIBLE);
					else
						viewSearch.setVisibility(View.GONE);
				}
			}else if(viewSearch != null){
				if(viewSearch.getVisibility() == View.GONE)
					viewSearch.setVisibility(View.VISIBLE);
				else
					viewSearch.setVisibility(View.GONE);
			}
			break;
		default:
			super.receiveBroadcast(broadcastType, broadcastData);
			break;
		}
	}

	@Override
	public void onItemSelected3(View v, Object ado) {
	}

	@Override
	public void onItemSelected2(int actionType, View viewData, Object modelData) {
		switch (actionType) {
			case 196: {
			StaffAttendanceDto staffUpdate = (StaffAttendanceDto) modelData;
			StaffDto staffDto = new StaffDto();
			staffDto.staff = new StaffItemDto();
			staffDto.staff.staffId = Integer
					.valueOf(staffUpdate.staffId);
			staffDto.staff.staffCode = staffUpdate.staffCode;
			staffDto.staff.shopId = Integer.valueOf(GlobalInfo
					.getInstance().getProfile().getUserInfo().shopId);
			staffDto.staff.staffName = staffUpdate.staffName;

			boolean flag = true;
			if (staffUpdate.checkInTime != null
					&& !"".equals(staffUpdate.checkInTime)) {
				staffDto.lat = staffUpdate.checkInPosition.lat;
				staffDto.lng = staffUpdate.checkInPosition.lng;
			} else if (staffUpdate.lateCheckInTime != null
					&& !"".equals(staffUpdate.lateCheckInTime)) {
				staffDto.lat = staffUpdate.latePosition.lat;
				staffDto.lng = staffUpdate.latePosition.lng;
			} else {
				flag = false;
			}

			if (flag) {
				Bundle b1 = new Bundle();
				b1.putSerializable("STAFF_DTO", staffDto);
				// request GSNPP
				if(!StringUtils.isNullOrEmpty(groupName)){
					staffDto.setGroupName(groupName);
					// groupId is parsed with Long.valueOf here, so a non-numeric value throws
					// NumberFormatException.
					staffDto.setGroupId(Long.valueOf(groupId));
					staffDto.setStaffId(staffId);
				}
				if(GlobalInfo.getInstance().getProfile().getUserInfo().roleType == 6){
					executeAfterRequest(b1, 238,
							ActionRouter.getInstance());
				}else{
					executeAfterRequest(b1, 196,
							ActionRouter.getInstance());
				}
			}
			break;
			}
		default:
			break;
		}
	}

	/**
	 * Renders the fragment's shared staffList and reads attendanceData.params directly from the
	 * enclosing fragment for header texts and the end time.
	 */
	private class AttendanceAdapter extends
			ArrayAdapter {
		private ArrayList<StaffAttendanceDto> items;
		private Context context;
		public SuperVisorTakeAttendanceView parentView;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public AttendanceAdapter(Context context, int textViewResourceId, ArrayList<StaffAttendanceDto> objects, SuperVisorTakeAttendanceView parent) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
			this.parentView = parent;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public StaffAttendanceDto getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * clear and addAll act on the backing list directly and do not notify the list view;
		 * callers must call notifyDataSetChanged.
		 */
		@Override
		public void clear() {
			items.clear();
		}

		@Override
		public void addAll(Collection data) {
			items.addAll(data);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RowViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.at_layout_supervisor_attendance_row, null);
				holder = new RowViewHolder();
				holder.sttView = (TextView) convertView.findViewById(R.id.tvPromotionSTT);
				holder.codeView = (TextView) convertView.findViewById(R.id.tvPromotionCode);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvPromotionName);
				holder.dateView = (TextView) convertView.findViewById(R.id.tvPromotionDate);
				if(!AppConfig.isMockEnabled()){
					holder.codeNameView = (TextView) convertView.findViewById(R.id.tvPromotionCodeName);
				}
				if(AppConfig.isMockEnabled()){
					holder.visitIcon = (ImageView) convertView.findViewById(R.id.ivVisitCus);
				}else{
					holder.locationIcon = (ImageView) convertView.findViewById(R.id.img_location);
				}
				holder.visitButton = (Button) convertView.findViewById(R.id.btnVisitCus);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
				if(AppConfig.isMockEnabled()){
					convertView.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_FRAGMENT));
				}else{
					holder.dateHeaderView = (TextView) convertView.findViewById(R.id.tvPromotionDateHeader);
					holder.nameHeaderView = (TextView) convertView.findViewById(R.id.tvPromotionNameHeader);
				}
				
				if(AppConfig.isMockEnabled()){
					convertView.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (RowViewHolder) convertView.getTag();
			}
			// Outside mock mode, each row repeats the window header from params 0 and 1 with a
			// trailing colon.
			if(!AppConfig.isMockEnabled()){
				holder.nameHeaderView.setText(attendanceData.params
						.get(0).displayValue
						+ " - "
						+ attendanceData.params.get(1).displayValue
						+ ":");
				holder.dateHeaderView.setText(
						StringUtils
								.getString(activity,
										R.string.TEXT_ATTENDANCE_AFTER)
								+ " "
								+ attendanceData.params
										.get(1).displayValue+":");
			}
			
			// The icon's tag holds the position and is reset on every bind, so a recycled row
			// reports the item it currently shows.
			if(AppConfig.isMockEnabled()){
				holder.visitIcon.setTag(position);
				holder.visitIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						parentView.onItemSelected2(
								196,
								v, items.get((Integer) v.getTag()));
					}
						});
			}else{
				holder.locationIcon.setTag(position);
				holder.locationIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						parentView.onItemSelected2(
								196,
								v, items.get((Integer) v.getTag()));
					}
						});
			}
			
			// The row number shown is position + 1, and the end-of-work time is params[1].value.
			bindRow(holder, position + 1, getItemAt(position), attendanceData.params.get(1).value);
			return convertView;
		}

		/**
		 * Text, typefaces and colour are reset first because recycled rows keep the previous
		 * item's state.
		 */
		public void bindRow(RowViewHolder holder, int i, StaffAttendanceDto item, final String endWorkTime) {
			setRowTextColor(holder, BitmapUtil.getColor2(R.color.BLACK));
			holder.sttView.setTypeface(null, Typeface.NORMAL);
			holder.dateView.setTypeface(null, Typeface.NORMAL);
			holder.dateView.setText("");
			holder.nameView.setText("");
			if(AppConfig.isMockEnabled()){
				holder.sttView.setText("" + i);
				holder.codeView.setText(item.staffCode);
				holder.nameView.setText(item.staffName);
			}else{
				holder.sttView.setText("" + i);
				holder.codeNameView.setText(item.staffCode + " - " + item.staffName);
			}
			
			if(AppConfig.isMockEnabled()){
				if (!StringUtils.isNullOrEmpty(item.checkInText)) {
					holder.timeView.setText(item.checkInText);
				} else {
					holder.timeView.setText(R.string.TEXT_BLANK_N_A);
				}
			}else{
				if (!StringUtils.isNullOrEmpty(item.checkInText)) {
					holder.timeView.setText(item.checkInText);
				} else {
					holder.timeView.setText(R.string.TEXT_BLANK_N_A);
				}
			}
			
			if(AppConfig.isMockEnabled()){
				if (!StringUtils.isNullOrEmpty(item.lateCheckInText)) {
					holder.dateView.setText(item.lateCheckInText);
				} else {
					holder.dateView.setText(R.string.TEXT_BLANK_N_A);
				}
			}else{
				if (!StringUtils.isNullOrEmpty(item.lateCheckInText)) {
					holder.dateView.setText(item.lateCheckInText);
				} else {
					holder.dateView.setText(R.string.TEXT_BLANK_N_A);
				}
			}
			
			// Blue means valid with a real distance. With no on-time or late check-in, the row
			// turns red only once today's end time has passed; for example, with end "17:30" it is
			// black at 16:00 and red at 18:00. Any other case is red.
			if((item.valid && !(item.distance < 0))){
				setRowTextColor(holder, BitmapUtil.getColor2(R.color.BLUE));
			}else if(StringUtils.isNullOrEmpty(item.checkInTime) && StringUtils.isNullOrEmpty(item.lateCheckInTime)){
				SimpleDateFormat buytimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strCurrentTime = buytimeFormat.format(new Date());
				Date currentTime = new Date();
				Date endTime = new Date();
				String time_end_working = strCurrentTime.split(" ")[0] + " " + endWorkTime + ":00";
				try {
					currentTime = buytimeFormat.parse(strCurrentTime);
					endTime = buytimeFormat.parse(time_end_working);
				} catch (ParseException e) {
					DebugLog.logError("devuser",CrashReporter.formatStackTrace(e));
				}
				if(currentTime.compareTo(endTime) > 0)
					setRowTextColor(holder, BitmapUtil.getColor2(R.color.RED));
			}else{
				setRowTextColor(holder, BitmapUtil.getColor2(R.color.RED));
			}
			
			// INVISIBLE keeps the icon's space in the row. It is hidden exactly when
			// onItemSelected2 would send nothing.
			if(StringUtils.isNullOrEmpty(item.checkInTime) && StringUtils.isNullOrEmpty(item.lateCheckInTime)){
				if(AppConfig.isMockEnabled()){
					holder.visitIcon.setVisibility(View.INVISIBLE);
				}else{
					holder.locationIcon.setVisibility(View.INVISIBLE);
				}
			}else{
				if(AppConfig.isMockEnabled()){
					holder.visitIcon.setVisibility(View.VISIBLE);
				}else{
					holder.locationIcon.setVisibility(View.VISIBLE);
				}
			}
			
			if (AppConfig.isMockEnabled()) {
				if (i == 1) {
				}
			}
		}

		/**
		 * Mock mode colours the separate number, code and name columns; the other mode colours the
		 * combined code-name view. Both colour the time and late columns.
		 */
		private void setRowTextColor(RowViewHolder holder, int color) {
			if(AppConfig.isMockEnabled()){
				holder.sttView.setTextColor(color);
				holder.codeView.setTextColor(color);
				holder.nameView.setTextColor(color);
			}else{
				holder.codeNameView.setTextColor(color);
			}
			holder.dateView.setTextColor(color);
			holder.timeView.setTextColor(color);
		}

		/**
		 * Holds one row's views. Fields for the mode not in use stay null, so callers must keep
		 * the same isMockEnabled checks.
		 */
		class RowViewHolder {
			public TextView sttView, codeView, codeNameView, nameView, dateView;
			public ImageView visitIcon;
			public Button visitButton;
			public TextView nameHeaderView, dateHeaderView;
			public TextView timeView;
			public ImageView locationIcon;
		}
	}
}
