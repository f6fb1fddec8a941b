/*
 * A panel that shows one feedback item with its attachments and evaluation replies, and lets the
 * logged-in user reply to it, approve it or send it back for rework. The constructor inflates a
 * body layout and a separate header layout, and attaches the header to the evaluation list.
 * bindData stores the FeedbackDto that onClick and prepareDetail later read and change, so it has
 * to run before any button is used. Each button builds a FeedbackDetailDto through prepareDetail.
 * The result then goes either straight to the listener fragment or to the FollowProblemFragment
 * found by its tag.
 */
package com.jalrolix.function.supervisor.adapter;

import android.app.Activity;
import android.app.FragmentManager;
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

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.sale.followproblem.FeedbackDetailAdapter;
import com.jalrolix.function.view.SupervisorActivity;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class FollowProblemDetailView extends LinearLayout implements
		View.OnClickListener {
	public static final int BASE_REQUEST_CODE = 1000;
	/**
	 * Passed to ViewUtils.showConfirmDialog as the action codes for the agree and deny buttons of
	 * the rework confirmation.
	 */
	public static final int AGREE_ACTION_CODE = 5;
	public static final int DENY_ACTION_CODE = 6;
	private final Context context;

	private FeedbackDto problem;
	public View rootView;
	private EditText contentEdit;
	private ListView evaluationList;

	private TextView staffText;
	private TextView customerText;
	private TextView problemTypeText;
	private TextView createDateText;
	private TextView remindDateText;
	private TextView doneDateText;
	private TextView statusText;
	private TextView contentText;
	private TextView createrText;
	public TextView remindDateLabel;
	public TextView doneDateLabel;
	public LinearLayout customerLayout, contentLayout, doneDateLayout,
			attachLayout, attachLabelLayout;
	private TextView evaluationHeaderText;

	/**
	 * Forwarded as the first argument of listener.onItemClick when an attachment is tapped; it
	 * only changes through setPosition.
	 */
	private int position;
	public Button updateButton, newButton, sendButton;
	/**
	 * Receives attachment taps and the send action. The update and new buttons also reach the
	 * FragmentManager through its activity, so those clicks need it to be non-null.
	 */
	public BaseFragment listener;

	public FollowProblemDetailView(Context context) {
		super(context);
		this.context = context;
	}

	public FollowProblemDetailView(Context context, BaseFragment listener) {
		this(context);
		this.listener = listener;

		// The cast requires the context passed in to be an Activity; any other context throws
		// ClassCastException here.
		final LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		rootView = inflater.inflate(
				R.layout.fo_layout_follow_problem_detail, new LinearLayout(
						getContext()));

		updateButton = (Button) rootView
				.findViewById(R.id.btUpdateFollowProblemDetail);
		updateButton.setOnClickListener(this);

		newButton = (Button) rootView
				.findViewById(R.id.btNewFollowProblemDetail);
		newButton.setOnClickListener(this);

		sendButton = (Button) rootView
				.findViewById(R.id.btSendFollowProblemDetail);
		sendButton.setOnClickListener(this);

		contentEdit = (EditText) rootView.findViewById(R.id.edContent);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button shows only while the trimmed text is non-empty, so typing only
				// spaces, as in "   ", keeps it hidden.
				if (StringUtils.isNullOrEmpty(contentEdit.getText().toString()
						.trim())) {
					ViewUtils.setVisible(sendButton, false);
				} else {
					ViewUtils.setVisible(sendButton, true);
				}

			}
		});

		evaluationList = (ListView) rootView.findViewById(R.id.lvEvaluation);

		// Inflated apart from the body so it can be a ListView header and scroll together with the
		// reply rows. It is added here, before bindData ever sets an adapter, which older Android
		// versions require for header views.
		final View header = inflater.inflate(
				R.layout.layout_header_popup_problem_supervisor,
				new LinearLayout(getContext()));
		staffText = (TextView) header.findViewById(R.id.tvFollowProblemStaff);
		customerText = (TextView) header
				.findViewById(R.id.tvFollowProblemCustomer);
		problemTypeText = (TextView) header.findViewById(R.id.tvTypeProblem);
		createDateText = (TextView) header
				.findViewById(R.id.tvFollowProblemCreateDate);
		remindDateText = (TextView) header
				.findViewById(R.id.tvFollowProblemRemindDate);
		doneDateText = (TextView) header
				.findViewById(R.id.tvFollowProblemDoneDate);
		statusText = (TextView) header.findViewById(R.id.tvFollowProblemStatus);
		contentText = (TextView) header
				.findViewById(R.id.tvFollowProblemContent);
		createrText = (TextView) header.findViewById(R.id.tvCreater);
		remindDateLabel = (TextView) header
				.findViewById(R.id.lbFollowProblemRemindDate);
		doneDateLabel = (TextView) header
				.findViewById(R.id.lbFollowProblemDoneDate);
		customerLayout = (LinearLayout) header
				.findViewById(R.id.llFollowProblemCustomer);
		contentLayout = (LinearLayout) header
				.findViewById(R.id.llFollowProblemContent);
		doneDateLayout = (LinearLayout) header
				.findViewById(R.id.llFollowProblemDoneDate);
		attachLayout = (LinearLayout) header
				.findViewById(R.id.llFollowProblemAttach);
		attachLabelLayout = (LinearLayout) header
				.findViewById(R.id.llLabelFollowProblemAttach);

		evaluationHeaderText = (TextView) header
				.findViewById(R.id.tvHeaderEvaluation);
		evaluationList.addHeaderView(header);
	}

	/**
	 * Rebuilds every part of the panel from the item and its detail response. A null response is
	 * treated like one with no evaluations and no attachments.
	 */
	public void bindData(FeedbackDto fock, ProblemDetailResponse response) {
		this.problem = fock;

		contentEdit.clearFocus();

		// A new adapter is set on every call, so earlier rows never carry over. With no
		// evaluations the list is empty and its header caption is hidden.
		if (response != null && response.evaluations.size() > 0) {
			evaluationHeaderText.setVisibility(View.VISIBLE);
			evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(),
					response.evaluations));
		} else {
			evaluationHeaderText.setVisibility(View.GONE);
			evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(),
					new ArrayList<>()));
		}

		// Each attachment becomes a link-coloured TextView labelled with the url's file name plus
		// ".jpg". Its tag holds the full url, which tagClickListener reads back on a tap. The
		// views are cleared first so that binding again does not add duplicates.
		if (response != null && response.attachments.size() > 0) {
			attachLayout.removeAllViews();

			TextView tag;
			int size = response.attachments.size();
			for (int i = 0; i < size; i++) {
				tag = new TextView(context);
				tag.setText(StringUtils
						.toFileName(response.attachments.get(i).url)
						+ ".jpg");
				tag.setTag(response.attachments.get(i).url);
				tag.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
				tag.setPadding(0, 0, 0, 5);
				tag.setOnClickListener(tagClickListener);
				attachLayout.addView(tag);
			}

			ViewUtils.setVisible(attachLabelLayout, true);
		} else {
			attachLayout.removeAllViews();
			ViewUtils.setVisible(attachLabelLayout, false);
		}

		// When fock is null, only the evaluation and attachment sections are refreshed. The text
		// fields keep whatever the previous item showed.
		if (fock != null) {
			// Shows "name - code" when both are present, otherwise the one present, otherwise an
			// empty string. For example, name "An" with an empty code gives "An".
			String staff = "";
			if (!StringUtils.isNullOrEmpty(problem.staffName)
					&& !StringUtils.isNullOrEmpty(problem.staffCode)) {
				staff = problem.staffName + " - " + problem.staffCode;
			} else {
				if (!StringUtils.isNullOrEmpty(problem.staffName)) {
					staff = problem.staffName;
				}

				if (!StringUtils.isNullOrEmpty(problem.staffCode)) {
					staff = problem.staffCode;
				}
			}
			staffText.setText(staff);

			String customer = "";
			if (!StringUtils.isNullOrEmpty(problem.customerName)
					&& !StringUtils.isNullOrEmpty(problem.customerCode)) {
				customer = problem.customerName + " - " + problem.customerCode;
			} else {
				if (!StringUtils.isNullOrEmpty(problem.customerName)) {
					customer = problem.customerName;
				}

				if (!StringUtils.isNullOrEmpty(problem.customerCode)) {
					customer = problem.customerCode;
				}
			}

			// Appends the type name if there is one. Otherwise it appends the shop name followed
			// by the address, or just the address. For example, customer "C1", no type, shop "S"
			// and address "A" give "C1, S A".
			if (!StringUtils.isNullOrEmpty(problem.typeName)) {
				customer += ", " + problem.typeName;
			} else if (!StringUtils.isNullOrEmpty(problem.shopName)) {
				customer += ", " + problem.shopName;
				if (!StringUtils.isNullOrEmpty(problem.address)) {
					customer += " " + problem.address;
				}
			} else {
				if (!StringUtils.isNullOrEmpty(problem.address)) {
					customer += ", " + problem.address;
				}
			}

			// The customer row is hidden only when the name, the code and every suffix source are
			// all empty.
			if (!StringUtils.isNullOrEmpty(customer)) {
				customerLayout.setVisibility(View.VISIBLE);
				customerText.setText(customer.trim());
			} else {
				customerLayout.setVisibility(View.GONE);
				customerText.setText("");
			}

			createDateText.setText(problem.createDate);

			if (!StringUtils.isNullOrEmpty(problem.remindDate)) {
				remindDateLabel.setVisibility(View.VISIBLE);
				remindDateText.setVisibility(View.VISIBLE);
				remindDateText.setText(problem.remindDate);
			} else {
				remindDateLabel.setVisibility(View.GONE);
				remindDateText.setVisibility(View.GONE);				
				remindDateText.setText("");
			}

			if (!StringUtils.isNullOrEmpty(problem.doneDate)) {
				doneDateLayout.setVisibility(View.VISIBLE);
				doneDateLabel.setVisibility(View.VISIBLE);
				doneDateText.setVisibility(View.VISIBLE);
				doneDateText.setText(problem.doneDate);
			} else {
				doneDateLayout.setVisibility(View.GONE);
				doneDateLabel.setVisibility(View.GONE);
				doneDateText.setVisibility(View.GONE);
				doneDateText.setText("");
			}

			// Status 1 hides approve and rework and shows the reply controls. Status 2 shows all
			// four. Any other value hides approve and rework but leaves the send button and editor
			// as they were.
			if (problem.status == 1) {
				statusText.setText(StringUtils.getString(context,
						R.string.TEXT_FEEDBACK_TYPE_CREATE));
				ViewUtils.setVisible(newButton, false);
				ViewUtils.setVisible(updateButton, false);

				ViewUtils.setVisible(sendButton, true);
				ViewUtils.setVisible(contentEdit, true);
			} else if (problem.status == 2) {
				statusText.setText(StringUtils.getString(context,
						R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
				ViewUtils.setVisible(newButton, true);
				ViewUtils.setVisible(updateButton, true);

				ViewUtils.setVisible(sendButton, true);
				ViewUtils.setVisible(contentEdit, true);
			} else {
				statusText.setText(StringUtils.getString(context,
						R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
				ViewUtils.setVisible(newButton, false);
				ViewUtils.setVisible(updateButton, false);
			}

			problemTypeText.setText(problem.typeName);
			
			if(!StringUtils.isNullOrEmpty(problem.content)) {
				// Content created by the logged-in staff is prefixed with a red *
				if (GlobalInfo.getInstance().getProfile().getUserInfo().staffId == problem.staffId){
					SpannableBuilder builder = new SpannableBuilder();
					builder.append("*",
							BitmapUtil.getColor2(R.color.RED), 0);
					builder.append(problem.content.trim(),
							BitmapUtil.getColor2(R.color.BLACK), 0);
					contentText.setText(builder.build());	
				} else {
					contentText.setText(problem.content);	
				}				
				// Turns web addresses, email addresses, phone numbers and map addresses in the
				// content into clickable links. It runs after either text form is set, so the
				// starred version is covered too.
				Linkify.addLinks(contentText, Linkify.ALL);
				
				contentText.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else {
				contentText.setText("");
				contentText.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}			

			// Uses the same name/code rule as the staff label above.
			String creater = "";
			if (!StringUtils.isNullOrEmpty(problem.creatorName)
					&& !StringUtils.isNullOrEmpty(problem.creatorCode)) {
				creater = problem.creatorName + " - " + problem.creatorCode;
			} else {
				if (!StringUtils.isNullOrEmpty(problem.creatorName)) {
					creater = problem.creatorName;
				}

				if (!StringUtils.isNullOrEmpty(problem.creatorCode)) {
					creater = problem.creatorCode;
				}
			}
			createrText.setText(creater);

			// Clearing the editor fires the TextWatcher, which hides the send button again even if
			// the status branch just showed it. It stays hidden until the user types something.
			if (contentEdit != null) {
				contentEdit.setText("");
			}
		}
	}

	/**
	 * Forwards the url stored in the tapped attachment's tag, along with the current position.
	 * Nothing is sent when no listener is set or the url is empty.
	 */
	OnClickListener tagClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String url = v.getTag().toString();
			if (listener != null) {
				if (!StringUtils.isNullOrEmpty(url)) {
					listener.onItemClick(position, v, url);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any branch runs, so it also closes for clicks that lead
		// to a confirmation dialog.
		ViewUtils.hideKeyboard(context, v);

		// Approve: the detail content is the approved-text prefix followed by the typed text.
		// prepareDetail runs first because it may create the detail object that actionType is then
		// written to, as 1 in approve mode and 0 otherwise. Nothing is shown if the
		// FollowProblemFragment is not found.
		if (v == updateButton) {
			String content = ViewUtils.formatPrefix(DateUtils
					.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));

			prepareDetail(content);

			if (ViewUtils.isApproveMode()) {
				problem.detail.actionType = 1;
			} else {
				problem.detail.actionType = 0;
			}

			FragmentManager fm = listener.getActivity().getFragmentManager();

			FollowProblemFragment f = (FollowProblemFragment) fm
					.findFragmentByTag(FollowProblemFragment.TAG);
			if (f != null)
				f.confirmUpdateDone((Object) problem);

		} else if (v == newButton) {

			// Rework: the detail content is the reimplement-request prefix followed by the typed
			// text. The problem itself is changed only when the fragment is found.
			String content = ViewUtils.formatPrefix(DateUtils
					.getString(R.string.TEXT_REQUEST_REIMPLEMENT));

			prepareDetail(content);

			FragmentManager fm = listener.getActivity().getFragmentManager();

			FollowProblemFragment f = (FollowProblemFragment) fm
					.findFragmentByTag(FollowProblemFragment.TAG);
			if (f != null) {		
				// actionType is set to 2 only in approve mode; outside it, this branch does not
				// assign it.
				if (ViewUtils.isApproveMode()) {
					problem.detail.actionType = 2;
				}
				
				// Moves the item back to status 1 and adds one to its update count, for example 2
				// to 3. It also clears the done date and stamps the reporter role, the update time
				// and the shop from the logged-in profile before the user confirms.
				problem.status = 1;
				problem.updateCount += 1;

				problem.doneDate = null;
				problem.reportCode = String.valueOf(GlobalInfo.getInstance()
						.getProfile().getUserInfo().roleType);
				problem.updateDate = DateUtils.getCurrentDateTime();
				problem.shopId = Long.valueOf(GlobalInfo.getInstance()
						.getProfile().getUserInfo().shopId);

				ViewUtils.showConfirmDialog(
						f,
						(SupervisorActivity) f.getActivity(),
						StringUtils.getString(context,
								R.string.TEXT_NOTIFY_ACTION_NEW_FOLLOW_PROBLEM_DETAIL),
						StringUtils.getString(context, R.string.TEXT_AGREE),
						AGREE_ACTION_CODE,
						StringUtils.getString(context, R.string.TEXT_DENY),
						DENY_ACTION_CODE, problem, false, false);
			}
		} else if (v == sendButton) {
			// Reply: an empty prefix means the detail content is just the trimmed typed text. The
			// detail goes to the listener with code 7 and actionType 3.
			prepareDetail("");
			problem.detail.actionType = 3;
			listener.onItemClick(7, v, problem.detail);
		}

	}

	/**
	 * Reuses problem.detail when it exists, so repeated clicks overwrite one object rather than
	 * building new ones. Each call restamps the creation time, content, creator, feedback id and
	 * shop from the current profile. For example, prefix "P" with editor text "  ok  " gives the
	 * content "Pok".
	 */
	private void prepareDetail(String content) {
		if (problem.detail == null) {
			problem.detail = new FeedbackDetailDto();
		}

		StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();

		problem.detail.createDate = DateUtils.getCurrentDateTime();
		problem.detail.content = content + contentEdit.getText().toString().trim();
		problem.detail.createUserId = staff.staffId;
		problem.detail.feedbackId = problem.id;

		problem.detail.shopId = staff.shopId;
		// A staff type of 2 gives notify type 2; every other staff type gives 1.
		problem.detail.notifyType = (staff.staffType == 2) ? 2 : 1;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
