/*
 * Shows the details of one followed problem and collects a reply to it. The two-argument
 * constructor inflates the layout, wires the buttons and builds a header view for the evaluation
 * list. bindFollowProblem then fills that header from a FeedbackDto and a ProblemDetailResponse,
 * lists the evaluations and attachment links, and picks which buttons show from the status. A
 * button click copies the typed reply into problemInfo.detail through fillFeedback, sets a result
 * code and passes the data on, either to FollowProblemFragment or to the callback. problemInfo is
 * only set by bindFollowProblem, so binding must come before any button click.
 */
package com.jalrolix.function.followproblem;


import com.jalrolix.function.ui.followproblem.FollowProblemFragment;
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

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.sale.followproblem.FeedbackDetailAdapter;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * The visible widgets live in contentView, not in this layout; callers show contentView. Its
 * inflate call passes a new LinearLayout as root, so contentView is that wrapper holding the
 * inflated layout.
 */
public class FollowProblemDetailView extends LinearLayout implements
		View.OnClickListener {

	// view noi dung chi tiet
	public View contentView;

	/**
	 * Kept so that attachment TextViews can be built and strings looked up without going through
	 * getContext().
	 */
	private final Context context;
	public Button updateButton;
	public Button newButton;

	private EditText contentEditText;

	/**
	 * Set on each bind and then changed in place by the click handlers; the same object is handed
	 * to the fragment or dialog.
	 */
	private FeedbackDto problemInfo;
	private TextView staffText;
	private TextView customerText;
	private TextView typeText;
	private TextView createDateText;
	private TextView remindDateText;
	private TextView doneDateText;
	private TextView statusText;
	private TextView contentText;
	private TextView creatorText;
	private ListView evaluationList;
	/**
	 * Only read by attachmentClickListener and forwarded to the callback along with the attachment
	 * url.
	 */
	private int position;
	public TextView remindDateLabel;
	public TextView doneDateLabel;

	// danh sach comment cua van de
	private TextView headerEvaluationText;

	public LinearLayout customerLayout, contentLayout, doneDateLayout,
			attachLayout, attachLabelLayout;

	/** ID hanh dong tu choi */
	public final static int DENY_ACTION_ID = 6;

	/** ID mac dinh */
	public final static int DEFAULT_ACTION_ID = 1000;

	/** Padding value */
	public final static int PADDING_VALUE = 5;

	/**
	 * Gets attachment taps and the send action; its activity is also used to find
	 * FollowProblemFragment. The update, new and send paths use it without a null check.
	 */
	public BaseFragment callback;

	public Button sendButton;

	/**
	 * Inflates nothing and leaves every view field null, so only the two-argument constructor
	 * gives a view that can be bound or clicked.
	 */
	public FollowProblemDetailView(Context context) {
		super(context);
		this.context = context;
	}

	public FollowProblemDetailView(Context context, BaseFragment callback) {
		this(context);
		this.callback = callback;

		// The cast needs the context to be an Activity, or it throws ClassCastException.
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		contentView = inflater.inflate(
				R.layout.fo_layout_follow_problem_detail, new LinearLayout(
						getContext()));

		updateButton = (Button) contentView
				.findViewById(R.id.btUpdateFollowProblemDetail);
		updateButton.setOnClickListener(this);
		newButton = (Button) contentView
				.findViewById(R.id.btNewFollowProblemDetail);
		newButton.setOnClickListener(this);
		sendButton = (Button) contentView.findViewById(R.id.btSendFollowProblemDetail);
		sendButton.setOnClickListener(this);
		contentEditText = (EditText) contentView.findViewById(R.id.edContent);
		// Shows the send button only while the trimmed input is non-empty; for example, typing "
		// " keeps it hidden.
		contentEditText.addTextChangedListener(new TextWatcher() {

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
				if (StringUtils
						.isNullOrEmpty(contentEditText.getText().toString().trim()))
					// neu chuoi rong
					ViewUtils.setVisible(sendButton, false);
				else
					ViewUtils.setVisible(sendButton, true);
			}
		});

		evaluationList = (ListView) contentView.findViewById(R.id.lvEvaluation);

		View headerView = inflater.inflate(
				R.layout.layout_header_popup_problem_supervisor,
				new LinearLayout(getContext()));
		staffText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemStaff);
		customerText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemCustomer);
		typeText = (TextView) headerView.findViewById(R.id.tvTypeProblem);
		createDateText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemCreateDate);
		remindDateText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemRemindDate);
		doneDateText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemDoneDate);
		statusText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemStatus);
		contentText = (TextView) headerView
				.findViewById(R.id.tvFollowProblemContent);
		creatorText = (TextView) headerView.findViewById(R.id.tvCreater);
		remindDateLabel = (TextView) headerView
				.findViewById(R.id.lbFollowProblemRemindDate);
		doneDateLabel = (TextView) headerView
				.findViewById(R.id.lbFollowProblemDoneDate);

		customerLayout = (LinearLayout) headerView
				.findViewById(R.id.llFollowProblemCustomer);
		contentLayout = (LinearLayout) headerView
				.findViewById(R.id.llFollowProblemContent);
		doneDateLayout = (LinearLayout) headerView
				.findViewById(R.id.llFollowProblemDoneDate);
		attachLayout = (LinearLayout) headerView
				.findViewById(R.id.llFollowProblemAttach);
		attachLabelLayout = (LinearLayout) headerView
				.findViewById(R.id.llLabelFollowProblemAttach);

		headerEvaluationText = (TextView) headerView
				.findViewById(R.id.tvHeaderEvaluation);
		// The header is added here, before bindFollowProblem sets an adapter; on older Android
		// versions addHeaderView throws if an adapter is already set.
		evaluationList.addHeaderView(headerView);
	}

	public void bindFollowProblem(FeedbackDto followProblemDto,
			ProblemDetailResponse problemDetailResponse) {
		problemInfo = followProblemDto;
		// Clears focus so that a rebind does not leave the reply box focused.
		contentEditText.clearFocus();

		// hien thi danh sach danh gia cua problemDetailResponse
		if (problemDetailResponse != null
				&& problemDetailResponse.evaluations.size() > 0) {
			headerEvaluationText.setVisibility(View.VISIBLE);
			// A new adapter is built on every bind; a null response or an empty evaluations list
			// gets an empty list and hides the evaluation header.
			evaluationList.setAdapter(new FeedbackDetailAdapter(
					getContext(), problemDetailResponse.evaluations));
		}

		else {
			headerEvaluationText.setVisibility(View.GONE);
			evaluationList.setAdapter(new FeedbackDetailAdapter(
					getContext(),
					new ArrayList<FeedbackDetailDto>()));
		}

		// hien thi hinh anh dinh kem
		if (problemDetailResponse != null
				&& problemDetailResponse.attachments.size() > 0) {
			// neu co dung ten file de hien thi ten file
			attachLayout.removeAllViews();
			int lsttxtlen = problemDetailResponse.attachments.size();
			for (int i = 0; i < lsttxtlen; i++) {
				// hien thi attactch file
				TextView tv = new TextView(context);
				// hien thi ten goc cua hinh anh
				tv.setText(StringUtils.toFileName(problemDetailResponse.attachments.get(i).url)
						+ ".jpg");
				// The full url is kept as the tag, while the label shows only the derived file
				// name plus ".jpg"; attachmentClickListener reads the tag back.
				tv.setTag(problemDetailResponse.attachments.get(i).url);
				tv.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
				tv.setPadding(0, 0, 0, PADDING_VALUE);
				tv.setOnClickListener(attachmentClickListener);
				attachLayout.addView(tv);
			}
			ViewUtils.setVisible(attachLabelLayout, true);
		} else {
			// an phan dinh kem
			ViewUtils.setVisible(attachLabelLayout, false);
		}

		// With a null DTO none of the header fields below are touched, so they keep the values
		// from the last bind.
		if (followProblemDto != null) {
			// Code and name are joined only when both are present, e.g. "S01" and "An" give "S01 -
			// An"; when only one is present, that one is used.
			String staffName = "";

			// neu ca ten staff code va name deu co
			if (!StringUtils.isNullOrEmpty(problemInfo.staffCode)
					&& !StringUtils.isNullOrEmpty(problemInfo.staffName)) {
				// noi 2 chuoi lai
				staffName = problemInfo.staffCode + " - " + problemInfo.staffName;
			} else {
				// neu chuoi staff code co
				if (!StringUtils.isNullOrEmpty(problemInfo.staffCode)) {
					staffName = problemInfo.staffCode;
				}
				// neu chuoi name cuar staff co
				if (!StringUtils.isNullOrEmpty(problemInfo.staffName)) {
					staffName = problemInfo.staffName;
				}
			}

			// do data vao view
			staffText.setText(staffName);

			// Built like staffName; then one place suffix is added, chosen in this order: address,
			// else district (plus province if present), else province alone.
			String customerName = "";

			// neu ca ma va ten khach hang deu co
			if (!StringUtils.isNullOrEmpty(problemInfo.customerCode)
					&& !StringUtils.isNullOrEmpty(problemInfo.customerName)) {
				// noi 2 chuoi lai
				customerName = problemInfo.customerCode + " - "
						+ problemInfo.customerName;
			} else {
				// neu co ma khach hang
				if (!StringUtils.isNullOrEmpty(problemInfo.customerCode)) {
					customerName = problemInfo.customerCode;
				}
				// neu co ten khach hang
				if (!StringUtils.isNullOrEmpty(problemInfo.customerName)) {
					customerName = problemInfo.customerName;
				}
			}

			// neu co dia chi
			if (!StringUtils.isNullOrEmpty(problemInfo.address)) {
				customerName += ", " + problemInfo.address;
			}
			// neu co tinh thanh huyen
			else if (! StringUtils.isNullOrEmpty(problemInfo.district)){
				// For example, district "D1" and province "P2", with no address, give "..., D1
				// P2".
				customerName += ", " + problemInfo.district;
				// neu co thong tin tinh
				if (! StringUtils.isNullOrEmpty(problemInfo.province)){
					customerName += " " + problemInfo.province;
				}
				// neu co thong tin tinh
			}else if (! StringUtils.isNullOrEmpty(problemInfo.province)){
				customerName += ", " + problemInfo.province;
			}

			// Any address suffix makes this non-empty even when code and name are missing; trim
			// only strips outer whitespace, so a leading ", " would stay.
			if (!StringUtils.isNullOrEmpty(customerName)) {
				customerLayout.setVisibility(View.VISIBLE);
				customerText.setText(customerName.trim());
			} else {
				customerLayout.setVisibility(View.GONE);
				customerText.setText("");
			}

			createDateText.setText(problemInfo.createDate);

			if (!StringUtils.isNullOrEmpty(problemInfo.remindDate)) {
				remindDateLabel.setVisibility(View.VISIBLE);
				remindDateText.setVisibility(View.VISIBLE);
				remindDateText.setText(problemInfo.remindDate);
			} else {
				remindDateLabel.setVisibility(View.GONE);
				remindDateText.setVisibility(View.GONE);
				remindDateText.setText("");
			}

			if (!StringUtils.isNullOrEmpty(problemInfo.doneDate)) {
				doneDateLayout.setVisibility(View.VISIBLE);
				doneDateLabel.setVisibility(View.VISIBLE);
				doneDateText.setVisibility(View.VISIBLE);
				doneDateText.setText(problemInfo.doneDate);
			} else {
				doneDateLayout.setVisibility(View.GONE);
				doneDateLabel.setVisibility(View.GONE);
				doneDateText.setVisibility(View.GONE);
				doneDateText.setText("");
			}

			// Status 1 shows the reply box and send but hides new and update; status 2 shows all
			// four. Any other status hides only new and update, so the reply box and send keep
			// their current visibility.
			if (problemInfo.status == 1) {
				statusText
						.setText(StringUtils.getString(context,
								R.string.TEXT_FEEDBACK_TYPE_CREATE));
				ViewUtils.setVisible(newButton, false);
				ViewUtils.setVisible(updateButton, false);
				ViewUtils.setVisible(sendButton, true);
				ViewUtils.setVisible(contentEditText, true);
			} else if (problemInfo.status == 2) {
				statusText
						.setText(StringUtils.getString(context,
								R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
				ViewUtils.setVisible(newButton, true);
				ViewUtils.setVisible(updateButton, true);
				ViewUtils.setVisible(sendButton, true);
				ViewUtils.setVisible(contentEditText, true);
			} else {
				statusText
						.setText(StringUtils.getString(context,
								R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
				ViewUtils.setVisible(newButton, false);
				ViewUtils.setVisible(updateButton, false);
			}

			typeText.setText(problemInfo.typeName);

			if (!StringUtils.isNullOrEmpty(problemInfo.content)) {

				// danh dau * neu nguoi dung hien tai la nguoi tao van de
				if (GlobalInfo.getInstance().getProfile().getUserInfo().userId == followProblemDto.createUserId) {
					SpannableBuilder builder = new SpannableBuilder();
					builder.append("*",
							BitmapUtil.getColor2(R.color.RED),
							0);
					builder.append(problemInfo.content.trim(),
							BitmapUtil.getColor2(R.color.BLACK),
							0);
					contentText.setText(builder.build());
				} else {
					contentText.setText(problemInfo.content);
				}
				// Linkify runs after setText so that it scans the final text, including the
				// spanned version.
				Linkify.addLinks(contentText, Linkify.ALL);

				contentText.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);

			} else {
				contentText.setText("");
				contentText.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}

			String creatorName = "";

			// neu ca ma va ten nguoi tao deu co
			if (!StringUtils.isNullOrEmpty(problemInfo.creatorCode)
					&& !StringUtils.isNullOrEmpty(problemInfo.creatorName)) {
				// noi 2 chuoi lai
				creatorName = problemInfo.creatorCode + " - "
						+ problemInfo.creatorName;
			} else {
				// neu co ma nguoi tao
				if (!StringUtils.isNullOrEmpty(problemInfo.creatorCode)) {
					creatorName = problemInfo.creatorCode;
				}
				// neu co ten nguoi tao
				if (!StringUtils.isNullOrEmpty(problemInfo.creatorName)) {
					creatorName = problemInfo.creatorName;
				}
			}

			creatorText.setText(creatorName);

			// clear noi dung
			if (contentEditText != null) {
				// setText fires the TextWatcher, whose afterTextChanged sees empty text and hides
				// the send button. So send stays hidden after a bind until the user types, even
				// for status 1 and 2.
				contentEditText.setText("");
			}

		}

	}

	/**
	 * Tapping an attachment link hands the stored url and the current position to the callback;
	 * empty urls are ignored.
	 */
	View.OnClickListener attachmentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getTag() holds the url set during bind, so it is non-null for links created there.
			String filename = v.getTag().toString();

			if (callback != null && !StringUtils.isNullOrEmpty(filename)) {
				callback.onItemClick(position,
						v, filename);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any branch runs, for every clicked view.
		ViewUtils.hideKeyboard(context, v);

		// Update: the reply text gets an approval prefix, result becomes 1 in approve mode and 0
		// otherwise, and the fragment confirms the update.
		if (v == updateButton) {
			fillFeedback(ViewUtils.formatPrefix(DateUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED)));

			if (ViewUtils.isApproveMode()) {
				problemInfo.detail.result = 1;
			} else {
				problemInfo.detail.result = 0;
			}

			// The fragment is found by its tag through the callback's activity; if it is not
			// found, the detail has still been filled but nothing is sent.
			FollowProblemFragment frag = (FollowProblemFragment) callback
					.getActivity().getFragmentManager()
					.findFragmentByTag(FollowProblemFragment.TAG);
			if (frag != null) {
				frag.confirmUpdate(problemInfo);
			}

		} else if (v == newButton) {
			// fillFeedback does not set result, so outside approve mode the detail keeps whatever
			// result it already held.
			fillFeedback(ViewUtils.formatPrefix(DateUtils.getString(R.string.TEXT_REQUEST_REIMPLEMENT)));

			FollowProblemFragment frag = (FollowProblemFragment) callback
					.getActivity().getFragmentManager()
					.findFragmentByTag(FollowProblemFragment.TAG);
			if (frag != null) {
				if (ViewUtils.isApproveMode()) {
					problemInfo.detail.result = 2;
				}
				// cap nhat lai trang thai cua problem khi thuc hien action lam
				// moi cong tac
				problemInfo.status = 1;
				// cap nhat so lan lam moi cong tac
				problemInfo.updateCount++;
				// xoa ngay hoan thanh
				problemInfo.doneDate = null;
				// gan lai staffId cho Van de
				problemInfo.staffId = Long.valueOf(GlobalInfo
						.getInstance().getProfile().getUserInfo().staffId);

				// gan lai thoi diem khi lam moi cong tac
				problemInfo.updateDate = DateUtils.getCurrentDateTime();
				// gan lai roleId cho Van de
				problemInfo.roleId = Long.valueOf(GlobalInfo
						.getInstance().getProfile().getUserInfo().roleId);

				// Agree sends action id 5 and deny sends DENY_ACTION_ID, with problemInfo as the
				// payload. The status, count, date, staff and role changes above are made before
				// the user answers.
				ViewUtils.showConfirmDialog(
						frag,
						(GlobalBaseActivity) frag.getActivity(),
						StringUtils.getString(context, R.string.TEXT_NOTIFY_ACTION_NEW_FOLLOW_PROBLEM_DETAIL),
						StringUtils.getString(context, R.string.TEXT_AGREE),
						5,
						StringUtils.getString(context, R.string.TEXT_DENY),
						DENY_ACTION_ID,
						problemInfo, false, false);
			}

		} else if (v == sendButton) {
			// Send adds no prefix, sets result 3 and hands only the detail to the callback with
			// action code 7.
			fillFeedback("");
			// trang thai 3: gui phan hoi
			problemInfo.detail.result = 3;
			// gui ve man hinh followproblem fragment de xu ly
			callback.onItemClick(7, v,
					problemInfo.detail);
		}

	}

	/**
	 * dien noi dung can update
	 * 
	 * @param appendString
	 *            : noi dung them vao
	 */
	private void fillFeedback(String appendString) {
		// The detail object is created once and reused on later clicks, so fields this method does
		// not set carry over.
		if (problemInfo.detail == null) {
			problemInfo.detail = new FeedbackDetailDto();
		}
		StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();
		problemInfo.detail.createDate = DateUtils.getCurrentDateTime();
		// The prefix is joined directly to the trimmed input, e.g. prefix "A" and input " ok "
		// give "Aok".
		problemInfo.detail.content = appendString + contentEditText.getText().toString().trim();
		problemInfo.detail.createUserId = staff.userId;
		problemInfo.detail.feedbackId = problemInfo.id;
		problemInfo.detail.roleId = staff.roleId;
		// Type is 2 only when the user's roleType is exactly 2; every other role type gives 1.
		problemInfo.detail.type = (staff.roleType != 2) ? 1 : 2; // neu khong la
													// GSNPP thi la 1, neu
													// la GSNPP thi la 2
	}

	/**
	 * Returns the index set by setPosition, which attachment taps report to the callback.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
