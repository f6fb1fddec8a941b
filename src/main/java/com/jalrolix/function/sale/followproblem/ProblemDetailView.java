/*
 * Shows one reported problem in a popup. A header holds type, dates, status, customer, address,
 * content, creator and attachment links, and sits above a list of earlier replies; a reply box and
 * send, done and delete buttons sit below. showDetail fills everything from a FeedbackDto and an
 * optional ProblemDetailResponse and keeps the feedback. The button handlers then build a reply in
 * feedback.detail through fillReply and pass it to the ItemClickListener under the action ids
 * given to the constructor. showDetail must run before any button is clicked, because onClick
 * reads the stored feedback.
 */
package com.jalrolix.function.sale.followproblem;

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
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ProblemDetailView extends LinearLayout implements View.OnClickListener {

	public LinearLayout doneDateLayout;

	public TextView evaluationHeader;

	public EditText contentEdit;

	public TextView remindLabel, doneDateLabel;
	
	public LinearLayout customerLayout, contentLayout, attachLabelLayout, attachLayout;

	/**
	 * Sent as the id argument when an attachment link is clicked.
	 */
	private int position;

	public ListView evaluationList;

	public View rootView;

	public Button sendButton, doneButton, deleteButton;

	// opens an attached file; the view's tag holds its url
	View.OnClickListener tagClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {

			// The tag is the attachment url set in showDetail; an empty url sends nothing.
			String url = v.getTag().toString();
			if(listener != null) {
				if(!StringUtils.isNullOrEmpty(url)) {
					listener.onItemClick(position, v, url);	
				}
			}			
		}
	};

	TextView addressView, problemTypeView, createDateView, remindDateView, statusView, doneDateView, customerView,
			contentView, creatorView;

	FeedbackDto feedback;
	int doneActionId, deleteActionId, sendActionId;
	Context context;
	public ItemClickListener listener;

	public ProblemDetailView(Context context, ItemClickListener listener, int sendActionId, int deleteActionId,
			int doneActionId) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.sendActionId = sendActionId;
		this.deleteActionId = deleteActionId;
		this.doneActionId = doneActionId;

		LayoutInflater vi = ((Activity) getContext()).getLayoutInflater();
		// inflate with a parent attaches the layout to that new LinearLayout and returns it, so
		// rootView is that wrapper and the lookups below search inside it.
		rootView = vi.inflate(R.layout.fo_layout_popup_detail_problem_nvbh_view, new LinearLayout(getContext()));

		evaluationList = (ListView) rootView.findViewById(R.id.lvEvaluation);
		View header = vi.inflate(R.layout.layout_header_popup_follow_problem, new LinearLayout(getContext()));

		addressView = (TextView) header.findViewById(R.id.tvAddress);
		problemTypeView = (TextView) header.findViewById(R.id.tvTypeProblem);
		createDateView = (TextView) header.findViewById(R.id.tvCreateDate);
		remindDateView = (TextView) header.findViewById(R.id.tvRemindDate);
		statusView = (TextView) header.findViewById(R.id.tvStatus);
		doneDateView = (TextView) header.findViewById(R.id.tvDoneDate);
		customerView = (TextView) header.findViewById(R.id.tvCustomerInfo);
		contentView = (TextView) header.findViewById(R.id.tvProblemContent);
		creatorView = (TextView) header.findViewById(R.id.tvCreater);

		deleteButton = (Button) rootView.findViewById(R.id.btDeleteProblemDetail);
		deleteButton.setOnClickListener(this);
		doneButton = (Button) rootView.findViewById(R.id.btDoneProblemDetail);
		doneButton.setOnClickListener(this);
		sendButton = (Button) rootView.findViewById(R.id.btSendProblemDetail);
		sendButton.setOnClickListener(this);
		
		remindLabel = (TextView) header.findViewById(R.id.lbFollowProblemRemindDate);		
		doneDateLabel = (TextView) header.findViewById(R.id.lbFollowProblemDoneDate);
		
		customerLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemCustomer);
		contentLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemContent);
		attachLayout = (LinearLayout) header.findViewById(R.id.llFollowProblemAttach);
		attachLabelLayout = (LinearLayout) header.findViewById(R.id.llLabelFollowProblemAttach);
		
		contentEdit = (EditText) rootView.findViewById(R.id.edContent);
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Send is enabled only while the trimmed text is non-empty, so input of only spaces
			// keeps it disabled.
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(contentEdit.getText().toString().trim())) {
					ViewUtils.setViewEnabled(sendButton, false);
				} else {
					ViewUtils.setViewEnabled(sendButton, true);
				}
			}
		});
		
		evaluationHeader = (TextView) header.findViewById(R.id.tvHeaderEvaluation);
		doneDateLayout = (LinearLayout) header.findViewById(R.id.llDonedate);

		// The header is added here, before showDetail sets any adapter, so it scrolls together
		// with the replies.
		evaluationList.addHeaderView(header);
	}

	public void showDetail(FeedbackDto feedback, ProblemDetailResponse res) {
		if (feedback != null) {
			this.contentEdit.clearFocus();

			// A missing response or one with no evaluations gets an empty adapter and a hidden
			// heading, so replies from an earlier feedback are not left on screen.
			if (res != null && res.evaluations.size() > 0) {
				evaluationHeader.setVisibility(View.VISIBLE);
				evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(), res.evaluations));
			} else {
				evaluationHeader.setVisibility(View.GONE);
				evaluationList.setAdapter(new FeedbackDetailAdapter(getContext(), new ArrayList<>()));
			}
			
			// one link per attached image
			if(res != null && res.attachments.size() > 0) {
				
				// Links are rebuilt only when there are attachments. With none, the label is
				// hidden and links from the previous feedback are removed.
				attachLayout.removeAllViews();
				
				// Each link shows the file name taken from the url plus ".jpg", and keeps the full
				// url in its tag for tagClickListener.
				int size = res.attachments.size();				
				for (int i = 0; i < size; i++) {
					final TextView link = new TextView(context);
					link.setText(StringUtils.toFileName(res.attachments.get(i).url) + ".jpg");
					link.setTag(res.attachments.get(i).url);					
					link.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
					link.setPadding(0, 0, 0, 5);
					link.setOnClickListener(tagClickListener);
					
					attachLayout.addView(link);
				}	
				
				ViewUtils.setVisible(attachLabelLayout, true);
			} 
			else {
				attachLayout.removeAllViews();
				ViewUtils.setVisible(attachLabelLayout, false);
			}

			this.feedback = feedback;

			if (!StringUtils.isNullOrEmpty(feedback.typeName)) {
				problemTypeView
						.setText(DateUtils.getString(R.string.TEXT_FEEDBACK_HEADER_PROBLEM_TYPE_COLON) + " " + feedback.typeName);
			} else {
				problemTypeView.setText(DateUtils.getString(R.string.TEXT_FEEDBACK_HEADER_PROBLEM_TYPE_COLON) + " "
						+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}
			createDateView.setText(feedback.createDate);

			if (!StringUtils.isNullOrEmpty(feedback.remindDate)) {
				remindDateView.setText(feedback.remindDate);
				
				if(remindLabel != null) {
					remindLabel.setVisibility(View.VISIBLE);
				}
			} else {
				remindDateView.setText("");
				
				if(remindLabel != null) {
					remindLabel.setVisibility(View.GONE);
				}
			}

			// Delete is hidden first, then shown only when the signed-in staff member created the
			// feedback, its status is 1 and canDelete is set.
			ViewUtils.setVisible((View) deleteButton, false);
			if (feedback.createUserId == GlobalInfo.getInstance().getProfile().getUserInfo().staffId && feedback.status == 1 && feedback.canDelete) {
				ViewUtils.setVisible((View) deleteButton, true);
			}

			// Status 1 shows done, send and the reply box. Statuses 2 and 3 hide only the done
			// button, so send and the reply box keep whatever visibility an earlier call left
			// them. Any other status leaves the status text unchanged.
			if (feedback.status == 1) {
				statusView.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));

				ViewUtils.setVisible((View) doneButton, true);
				ViewUtils.setVisible((View) sendButton, true);
				ViewUtils.setVisible((View) contentEdit, true);
				
			} else if (feedback.status == 2) {
				statusView.setText(StringUtils.getString(context, R.string.TEXT_PROBLEM_HAS_DONE));

				ViewUtils.setVisible((View) doneButton, false);
			} else if (feedback.status == 3) {
				statusView.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));

				ViewUtils.setVisible((View) doneButton, false);
			}

			// The done-date row is made visible here but never hidden in the else branch.
			if (!StringUtils.isNullOrEmpty(feedback.doneDate)) {
				doneDateView.setText(feedback.doneDate);
				doneDateLayout.setVisibility(View.VISIBLE);
			} else {
				doneDateView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}

			// The four branches cover every mix of code and name, and a missing part shows the
			// blank text. For example, code "C01" with no name gives "C01 - " followed by the
			// blank text.
			if (!StringUtils.isNullOrEmpty(feedback.customerCode) && !StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerView.setText(
						DateUtils.getString(R.string.TEXT_CUSTOMER_COLON) + " " + feedback.customerCode + " - " + feedback.customerName);
			} else if (!StringUtils.isNullOrEmpty(feedback.customerCode) && StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerView
						.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_COLON) + " " + feedback.customerCode + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
			} else if (StringUtils.isNullOrEmpty(feedback.customerCode) && !StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerView
						.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + feedback.customerName);
			} else if (StringUtils.isNullOrEmpty(feedback.customerCode) && StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}

			// address is used first. Otherwise areaAddress wins over streetAddress when both are
			// set, because its setText runs second. When both are empty, the blank text is shown.
			if (!StringUtils.isNullOrEmpty(feedback.address)) {
				addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " " + feedback.address);
			} else {
				if (!StringUtils.isNullOrEmpty(feedback.streetAddress)) {
					addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " " + feedback.streetAddress);
					if (!StringUtils.isNullOrEmpty(feedback.areaAddress)) {
						addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " " + feedback.areaAddress);
					}
				} else {
					if (!StringUtils.isNullOrEmpty(feedback.areaAddress))
						addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " " + feedback.areaAddress);

				}
				if (StringUtils.isNullOrEmpty(feedback.streetAddress) && StringUtils.isNullOrEmpty(feedback.areaAddress)) {
					addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
				}
			}

			if (!StringUtils.isNullOrEmpty(feedback.content)) {
				// Content written by someone other than the signed-in staff member gets a leading
				// asterisk.
				if(GlobalInfo.getInstance().getProfile().getUserInfo().staffId != feedback.createUserId) {
					SpannableBuilder str = new SpannableBuilder();
					str.append("*", BitmapUtil.getColor2(R.color.RED), 0);
					str.append(feedback.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					contentView.setText(DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CONTENT_COLON) + " " + str.build());
				} 
				else {
					contentView.setText(DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CONTENT_COLON) + " " + feedback.content);
				}
				// Makes web addresses, phone numbers and email addresses in the content clickable.
				Linkify.addLinks(contentView, Linkify.ALL);
				if (contentLayout != null) {
					contentLayout.setVisibility(View.VISIBLE);
				}
			} else {
				contentView.setText(DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CONTENT_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
				if (contentLayout != null) {
					contentLayout.setVisibility(View.GONE);
				}
			}

			String staffInfo = "";
			// Both present gives "code - name". In the else branch at most one of them is
			// non-empty, so that one is shown, and an empty creator line means neither was set.
			if (!StringUtils.isNullOrEmpty(feedback.staffCode) && !StringUtils.isNullOrEmpty(feedback.staffName)) {
				staffInfo = feedback.staffCode + " - " + feedback.staffName;
			} else {
				if (!StringUtils.isNullOrEmpty(feedback.staffCode)) {
					staffInfo = feedback.staffCode;
				}
				if (!StringUtils.isNullOrEmpty(feedback.staffName)) {
					staffInfo = feedback.staffName;
				}
			}

			creatorView.setText(staffInfo);

			if (contentEdit != null) {
				// The reply box is cleared for each feedback shown, which also disables send
				// through the text watcher.
				contentEdit.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v == deleteButton) {
				// detail is dropped so that no drafted reply travels with the delete request.
				feedback.detail = null;
				listener.onItemClick(deleteActionId, v, feedback);

			} else if (v == doneButton) {
				ViewUtils.hideKeyboard(context, v);
				// Done saves the reply box as content, prefixed with the formatted done text, sets
				// result 0, and sends the whole feedback. Send sets result 3 and sends only the
				// reply.
				fillReply(ViewUtils.formatPrefix(DateUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE)));
				feedback.detail.result = 0;

				listener.onItemClick(doneActionId, v, feedback);
			} else if (v == sendButton) {
				ViewUtils.hideKeyboard(context, v);
				fillReply("");
				feedback.detail.result = 3;
				listener.onItemClick(sendActionId, v, feedback.detail);
			}
		}
	}

	private void fillReply(String status) {
		// The reply object is created once per feedback and then reused. Later clicks refresh only
		// its date and content.
		if (feedback.detail == null) {
			feedback.detail = new FeedbackDetailDto();
			StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();
			feedback.detail.createUserId = staff.staffId;
			feedback.detail.feedbackId = feedback.id;
			feedback.detail.name = staff.staffName;
			feedback.detail.type = staff.roleType != 2 ? 1 : 2;
		}
		feedback.detail.createDate = com.jalrolix.function.util.DateUtils.getCurrentDateTime();
		if (StringUtils.isNullOrEmpty(status)) {
			feedback.detail.content = contentEdit.getText().toString().trim();
		} else {
			// For example, a prefix "P" and a reply of " ok " give content "Pok".
			feedback.detail.content = status + contentEdit.getText().toString().trim();
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
