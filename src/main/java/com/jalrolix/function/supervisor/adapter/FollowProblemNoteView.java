/*
 * Shows one followed-up problem with its evaluations and attachments, and lets the supervisor
 * close it or send a note on it. The two-argument constructor inflates the body and a header,
 * wires the buttons and the input, and puts the header on top of the evaluation list. bindNote
 * stores the problem and fills every label, visibility and enabled state from it. Later clicks
 * read that stored problem: onClick fills problem.detail through fillUpdate and then either asks
 * ProblemNoteFragment to confirm completion or reports to the callback fragment. Attachment taps
 * go to the same callback together with the position set by setItemPosition.
 */
package com.jalrolix.function.supervisor.adapter;


import com.jalrolix.function.supervisor.adapter.ProblemNoteFragment;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.sale.followproblem.FeedbackDetailAdapter;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * inflate with a non-null root attaches the layout to that root and returns the root, so rootView
 * is the fresh wrapper LinearLayout holding the layout, not this view, which gets no children
 * here.
 */
public class FollowProblemNoteView extends LinearLayout implements android.view.View.OnClickListener {
	public static final int MAX_ATTACH_ID = 1000;
	public static final int FIRST_PADDING = 5;
	public static final int SECOND_PADDING = 6;
	private final Context context;
	private ListView evaluationList;
	private TextView staffLabel;
	private LinearLayout staffLayout;
	private TextView customerLabel;
	private TextView problemTypeLabel;
	private TextView createDateLabel;
	private TextView remindDateLabel;
	private TextView doneDateLabel;
	private TextView statusLabel;
	private TextView contentLabel;
	private TextView createrLabel;
	public Button sendButton, newButton, updateButton;
	public View rootView;
	private EditText contentInput;
	public BaseFragment callback;
	FeedbackDto problem;
	private TextView evaluationHeader;
	public LinearLayout attachLayout;
	public LinearLayout attachTitleLayout;
	TextView remindTitleLabel;
	TextView doneTitleLabel;
	LinearLayout customerLayout;
	LinearLayout contentLayout;
	LinearLayout doneDateLayout;
	/**
	 * Set by the owner through setItemPosition and only read when an attachment is tapped, where
	 * it is passed to the callback.
	 */
	private int itemPosition;
	
	/**
	 * Only stores the context; the widget fields are looked up by the two-argument constructor.
	 */
	public FollowProblemNoteView(Context context) {
		super(context);
		this.context = context;
	}

	public FollowProblemNoteView(Context _context, BaseFragment _callback) {
		this(_context);
		this.callback = _callback;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.fo_layout_note_detail_supervisor, new LinearLayout(getContext()));
		rootView = v;
		updateButton = (Button) v.findViewById(R.id.btUpdateFollowProblemDetail);
		updateButton.setOnClickListener(this);
		newButton = (Button) v.findViewById(R.id.btNewFollowProblemDetail);
		newButton.setOnClickListener(this);
		sendButton = (Button) v.findViewById(R.id.btSendFollowProblemDetail);
		sendButton.setOnClickListener(this);
		contentInput = (EditText) v.findViewById(R.id.edContent);
		contentInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {	}
			// Send is enabled only while the trimmed input has text, so input made only of spaces
			// keeps it disabled.
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(contentInput.getText().toString().trim())) {
					ViewUtils.setViewEnabled(sendButton, false);
				} else {
					ViewUtils.setViewEnabled(sendButton, true);
				}
			}
		});	

		evaluationList = (ListView) v.findViewById(R.id.lvEvaluation);
		// The header is inflated the same way, so its widgets are found in header and not in v.
		View header = inflater.inflate(R.layout.layout_header_popup_note_detail_supervisor,
				new LinearLayout(getContext()));

		staffLabel = (TextView) header.findViewById(R.id.tvFollowProblemStaff);
		// staffLayout is looked up only when mock mode is off, and bindNote touches it only under
		// the same condition.
		if (!AppConfig.isMockEnabled())
			staffLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemStaff);
		customerLabel = (TextView) header.findViewById(R.id.tvFollowProblemCustomer);
		problemTypeLabel = (TextView) header.findViewById(R.id.tvTypeProblem);
		createDateLabel = (TextView) header.findViewById(R.id.tvFollowProblemCreateDate);
		remindDateLabel = (TextView) header.findViewById(R.id.tvFollowProblemRemindDate);
		doneDateLabel = (TextView) header.findViewById(R.id.tvFollowProblemDoneDate);
		statusLabel = (TextView) header.findViewById(R.id.tvFollowProblemStatus);
		contentLabel = (TextView) header.findViewById(R.id.tvFollowProblemContent);
		createrLabel = (TextView) header.findViewById(R.id.tvCreater);
		remindTitleLabel = (TextView) header.findViewById(R.id.lbFollowProblemRemindDate);
		doneTitleLabel = (TextView) header.findViewById(R.id.lbFollowProblemDoneDate);
		customerLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemCustomer);
		contentLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemContent);
		doneDateLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemDoneDate);
		contentLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemContent);
		attachLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemAttach);
		attachTitleLayout = (LinearLayout) header.findViewById(R.id.llLabelFollowProblemAttach);
		evaluationHeader = (TextView) header.findViewById(R.id.tvHeaderEvaluation);

		// The header is added here in the constructor, before bindNote sets any adapter, and it
		// scrolls with the evaluation rows.
		evaluationList.addHeaderView(header);
	}

	/**
	 * Bind data to view
	 */
	public void bindNote(FeedbackDto data, ProblemDetailResponse eva) {
		this.problem = data;
		contentInput.clearFocus();
		// A new adapter is set on both branches, so rows from an earlier problem never stay on
		// screen; with no evaluations the list gets an empty one and the section header is hidden.
		if (eva != null && eva.evaluations.size() > 0) {
			evaluationHeader.setVisibility(View.VISIBLE);
			evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(), eva.evaluations));
	        
		} else {
			evaluationHeader.setVisibility(View.GONE);
			evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(), new ArrayList<>()));
		}

		// Old attachment views are always removed. With no new attachments, the title is also
		// deactivated.
		if (eva != null && eva.attachments.size() > 0) {
			attachLayout.removeAllViews();
			int length = eva.attachments.size();
			TextView tmpTv = null;
			// Each attachment becomes a link-coloured line named from its URL plus ".jpg", tagged
			// with the full URL so attachClickListener can pass it on, with 5 px of bottom
			// padding.
			for (int i = 0; i < length; i++) {
				tmpTv = new TextView(context);
				tmpTv.setText(StringUtils.toFileName(eva.attachments.get(i).url) + ".jpg");
				tmpTv.setTag(eva.attachments.get(i).url);
				tmpTv.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
				tmpTv.setPadding(0, 0, 0, 5);
				tmpTv.setOnClickListener(attachClickListener);
				attachLayout.addView(tmpTv);
			}
			ViewUtils.setViewEnabled(attachTitleLayout, true);
		} else {
			attachLayout.removeAllViews();
			ViewUtils.setViewEnabled(attachTitleLayout, false);
		}
		if (problem != null) {
			String tmp = "";
			// The staff line is "code - name" when both are set, otherwise whichever one is set;
			// for code "S01" and an empty name it is just "S01".
			if (!StringUtils.isNullOrEmpty(problem.staffCode) && !StringUtils.isNullOrEmpty(problem.staffName))
				tmp = problem.staffCode + " - " + problem.staffName;
			else {
				if (!StringUtils.isNullOrEmpty(problem.staffCode))
					tmp = problem.staffCode;
				if (!StringUtils.isNullOrEmpty(problem.staffName))
					tmp = problem.staffName;
			}
			staffLabel.setText(tmp);
			// The staff row is hidden when there is no staff and shown again otherwise.
			if (!AppConfig.isMockEnabled() && tmp != null && tmp.length() == 0){
				this.staffLayout.setVisibility(View.GONE);
			} else if (!AppConfig.isMockEnabled()) {
				this.staffLayout.setVisibility(View.VISIBLE);
			}
			tmp = "";
			// Built like the staff line, then one address part is appended: a full address wins
			// over house number and street. For code "C1", no name, house "12" and street "Main"
			// the text is "C1, 12 Main".
			if (!StringUtils.isNullOrEmpty(problem.customerCode) && !StringUtils.isNullOrEmpty(problem.customerName))
				tmp = problem.customerCode + " - " + problem.customerName;
			else {
				if (!StringUtils.isNullOrEmpty(problem.customerCode))
					tmp = problem.customerCode;
				if (!StringUtils.isNullOrEmpty(problem.customerName))
					tmp = problem.customerName;
			}
			if (!StringUtils.isNullOrEmpty(problem.address)) {
				tmp += ", " + problem.address;
			} else if (!StringUtils.isNullOrEmpty(problem.houseNumber)) {
				tmp += ", " + problem.houseNumber;
				if (!StringUtils.isNullOrEmpty(problem.street)) {
					tmp += " " + problem.street;
				}
			} else if (!StringUtils.isNullOrEmpty(problem.street)) {
				tmp +=  ", " + problem.street;
			}
			// The customer row is hidden only when code, name and every address part are all
			// empty.
			if (!StringUtils.isNullOrEmpty(tmp)) {
				customerLayout.setVisibility(View.VISIBLE);
				customerLabel.setText(tmp.trim());
			} else {
				customerLayout.setVisibility(View.GONE);
				customerLabel.setText("");
			}
			createDateLabel.setText(problem.createDate);
			if (!StringUtils.isNullOrEmpty(problem.remindDate)) {
				remindTitleLabel.setVisibility(View.VISIBLE);
				remindDateLabel.setVisibility(View.VISIBLE);
				remindDateLabel.setText(problem.remindDate);
			} else {
				remindTitleLabel.setVisibility(View.GONE);
				remindDateLabel.setVisibility(View.GONE);
				remindDateLabel.setText("");
			}
			
			// The whole done-date row, its title and its value are shown or hidden together.
			if  (!StringUtils.isNullOrEmpty(problem.doneDate)) {
				doneDateLayout.setVisibility(View.VISIBLE);
				doneTitleLabel.setVisibility(View.VISIBLE);
				doneDateLabel.setVisibility(View.VISIBLE);
				doneDateLabel.setText(problem.doneDate);
			} else {
				doneDateLayout.setVisibility(View.GONE);
				doneTitleLabel.setVisibility(View.GONE);
				doneDateLabel.setVisibility(View.GONE);
				doneDateLabel.setText("");
			}
			
			
			
			// Status 2 disables update and keeps input open. Status 1 enables update, send and input.
			// Any other status is shown as done by the higher level and disables update and input.
			ViewUtils.setViewEnabled((View) newButton, false);
			// Send is not set on the status 2 branch or the final branch, so there it keeps
			// whatever the text watcher last set.
			if (problem.status == 2) {
				statusLabel.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
				ViewUtils.setViewEnabled((View) updateButton, false);
				ViewUtils.setViewEnabled((View) contentInput, true);
			} else if (problem.status == 1) {
				statusLabel.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
				ViewUtils.setViewEnabled((View) updateButton, true);
				ViewUtils.setViewEnabled((View) sendButton, true);
				ViewUtils.setViewEnabled((View) contentInput, true);
			} else {
				statusLabel.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
				ViewUtils.setViewEnabled((View) updateButton, false);
				ViewUtils.setViewEnabled((View) contentInput, false);
			}
			problemTypeLabel.setText(problem.typeName);
			if (!StringUtils.isNullOrEmpty(problem.content)) {

				// mark content written by the current staff with a red asterisk
				if (GlobalInfo.getInstance().getProfile().getUserInfo().staffId == problem.createUserId){
					SpannableBuilder builder = new SpannableBuilder();
					builder.append("*", BitmapUtil.getColor2(R.color.RED), 0);
					builder.append(problem.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					contentLabel.setText(builder.build());
				} else {
					contentLabel.setText(problem.content);
				}
				// Runs after setText because Linkify scans the text the label holds now, turning
				// web addresses, e-mail addresses and phone numbers into links.
				Linkify.addLinks(contentLabel, Linkify.ALL);
				contentLabel.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else {
				contentLabel.setText("");
				contentLabel.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}
			
			tmp = "";
			// Same code-and-name rule as the staff and customer lines.
			if (!StringUtils.isNullOrEmpty(problem.creatorCode) && !StringUtils.isNullOrEmpty(problem.creatorName))
				tmp = problem.creatorCode + " - " + problem.creatorName;
			else {
				if (!StringUtils.isNullOrEmpty(problem.creatorCode))
					tmp = problem.creatorCode;
				if (!StringUtils.isNullOrEmpty(problem.creatorName))
					tmp = problem.creatorName;
			}
			createrLabel.setText(tmp);
			// setText fires the text watcher, so clearing the input here leaves send disabled,
			// even when the status 1 branch enabled it, until the user types again.
			if (contentInput != null)
				contentInput.setText("");
		}
	}

	/**
	 * Sends the URL stored in the tapped line's tag and the current itemPosition to the callback;
	 * taps do nothing when there is no callback or the tag is empty.
	 */
	OnClickListener attachClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if (callback != null && !StringUtils.isNullOrEmpty(tag))
			callback.onItemClick(itemPosition, v, tag);
		}
	};
	
	/**
	 * Both buttons first record the typed text in problem.detail through fillUpdate, so this needs
	 * the problem stored by bindNote.
	 */
	public void onClick(View v) {
		ViewUtils.hideKeyboard(context, v);
		if (v == updateButton) {
			fillUpdate(ViewUtils.formatPrefix(DateUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE)));
			// Type 0 marks a completion entry and the done date is stamped now, before the
			// confirmation dialog sees the problem.
			problem.detail.type = 0;
			problem.doneDate = DateUtils.getCurrentDateTime();

			// The confirmation is shown only if a ProblemNoteFragment is found under its tag in
			// the callback's activity; otherwise the problem keeps the changes above and nothing
			// more happens.
			ProblemNoteFragment noteList = (ProblemNoteFragment) callback.getActivity().getFragmentManager().findFragmentByTag(ProblemNoteFragment.CLASS_NAME);
			if (noteList != null) {
				noteList.showConfirmDone((Object) problem);
			}
		}
		else if (v == sendButton) {
			// A plain note gets no prefix and type 3, and it goes to the callback with event code
			// 7 together with the detail object.
			fillUpdate("");
			problem.detail.type = 3;
			callback.onItemClick(7, v, problem.detail);
		} 
	}

	/**
	 * Creates the detail when it is missing, then overwrites its time, text, author, staff code
	 * and feedback id on every call. The text is the prefix followed by the trimmed input, so the
	 * prefix "" with input "  ok " gives "ok". result is 2 for both buttons.
	 */
	private void fillUpdate(String prefix) {
		if (problem.detail == null) {
			problem.detail = new FeedbackDetailDto();
		}
		StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();
		problem.detail.createDate = DateUtils.getCurrentDateTime();
		problem.detail.content = prefix + contentInput.getText().toString().trim() ;
		problem.detail.createUserId = staff.staffId;
		problem.detail.feedbackId = problem.id;
		problem.detail.staffCode = staff.staffCode;
		problem.detail.result = 2;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}
}
