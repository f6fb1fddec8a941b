/*
 * Shows the details of one feedback item for a supervisor and lets them reply to it, reopen it or
 * mark it done. The item arrives as a FeedbackDto in the fragment arguments, and requestDetail
 * sends action 209 through ActionRouter. onDataEvent then passes the response to renderLayout,
 * which fills the list header, the comment list, the attachments and the button states. Replies go
 * out as action 214, and reopen or done updates go out as action 102 after a confirm dialog
 * answers through onItemClick. Every successful reply or update calls requestDetail again, so the
 * screen is always redrawn from fresh server data.
 */
package com.jalrolix.function.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.followproblem.FeedbackDetailAdapter;
import com.jalrolix.function.sale.followproblem.FollowProblemFragment2;
import com.jalrolix.function.sale.followproblem.ShowImage;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class FollowProblemDetailFragment extends BaseFragment implements
		PageSelectListener {
    // -> Constants
    private static final int STATUS_DONE = 1;
    private static final int STATUS_CLOSED = 2;
    private static final int MAX_ITEMS = 8;
    // -> Control
    TextView statusView;
    TextView doneDateView;
    TextView customerView;
    TextView contentView;
    TextView createrView;
    TextView staffView;
    public DMSButtonWhite newButton;
	public DMSButtonWhite updateButton;
	public DMSButtonWhite sendButton;
	// -> Variables
    FeedbackDto feedback;
    ProblemDetailResponse problemResponse;
    // -> Layout
    public LinearLayout doneDateLayout;
	public LinearLayout customerLayout;
	public LinearLayout staffLayout;
    public LinearLayout contentLayout;
	public EditText contentEditText;
	public LinearLayout attachLayout;
	public LinearLayout attachLabelLayout;
	public ListView evaluationList;
	public TextView evaluationHeaderView;
	public static final String TAG = FollowProblemDetailFragment.class
			.getName();
    // -> Functions
    public static final int REQUEST_CONFIRM_DONE = 3;
    public static final int REQUEST_CANCEL_DONE = 4;
    public static final int REQUEST_CONFIRM_NEW = 5;
    public static final int REQUEST_CANCEL_NEW = 6;
    public static final int REQUEST_SEND = 7;
    private int position;
    LinearLayout placeholderLayout;
    LinearLayout noCommentLayout;
    private boolean isLoaded;
	// -> Entities
	FollowProblemFragment2 helper;
	Context context;
	private LinearLayout evaluationHeaderLayout;
	TextView problemTypeView;
	TextView createDateView;
	TextView remindDateView;
	// -> Events
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the attachment URL set in renderLayout and must be non-null; a
            // non-empty value opens ShowImage with it as the "image" extra.
            String fileName = v.getTag().toString();
            if (!StringUtils.isNullOrEmpty(fileName)) {
                Intent intent = new Intent(GlobalInfo.getInstance().getActivityContext(), ShowImage.class);
                intent.putExtra("image", fileName);
                startActivity(intent);
            }
        }
    };

    /**
     * The args must hold a FeedbackDto under "INTENT_NOTE_DETAIL_OBJECT", because onCreateView
     * calls requestDetail with it and dereferences its id.
     */
    public static FollowProblemDetailFragment newInstance(Bundle args) {
        FollowProblemDetailFragment f = new FollowProblemDetailFragment();
        f.setArguments(args);
        return f;
    }

    // -> Methods
    // -> Initial functions
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init Data
		Bundle bundle = getArguments();
		if (bundle != null) {
			// feedback stays null when no arguments were set, and requestDetail in onCreateView
			// then fails on the null reference.
			feedback = (FeedbackDto) bundle
					.getSerializable("INTENT_NOTE_DETAIL_OBJECT");
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fo_problem_detail_supervisor, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The header is inflated with no parent and added to evaluationList further down, so every
        // field found through viewheader scrolls together with the comments.
        View viewheader = inflater.inflate(R.layout.fo_problem_detail_supervisor_header, null);
        // Root layout
        placeholderLayout = (LinearLayout) viewheader.findViewById(R.id.ll_note_detail);
        evaluationList = (ListView) v.findViewById(R.id.lvEvaluation);
        noCommentLayout = (LinearLayout) viewheader.findViewById(R.id.tvNoComment);
        problemTypeView = (TextView) viewheader.findViewById(R.id.tvTypeProblem);
        createDateView = (TextView) viewheader.findViewById(R.id.tvCreateDate);
        remindDateView = (TextView) viewheader.findViewById(R.id.tvRemindDate);
        statusView = (TextView) viewheader.findViewById(R.id.tvStatus);
        doneDateView = (TextView) viewheader.findViewById(R.id.tvDoneDate);
        customerView = (TextView) viewheader.findViewById(R.id.tvCustomerInfo);
        contentView = (TextView) viewheader.findViewById(R.id.tvProblemContent);
        createrView = (TextView) viewheader.findViewById(R.id.tvCreater);
        staffView = (TextView) viewheader.findViewById(R.id.tv_staff);
        // Bottom layout
        newButton = (DMSButtonWhite) v.findViewById(R.id.btNewFollowProblemDetail);
		newButton.setOnClickListener(this);
		updateButton = (DMSButtonWhite) v.findViewById(R.id.btUpdateFollowProblemDetail);
		updateButton.setOnClickListener(this);
		sendButton = (DMSButtonWhite) v.findViewById(R.id.btSendFollowProblemDetail);
		sendButton.setOnClickListener(this);
		customerLayout = (LinearLayout) viewheader.findViewById(R.id.llFollowProblemCustomer);
        staffLayout = (LinearLayout) viewheader.findViewById(R.id.ll_staff);
		contentLayout = (LinearLayout) viewheader.findViewById(R.id.llFollowProblemContent);
		attachLayout = (LinearLayout) viewheader.findViewById(R.id.llFollowProblemAttach);
		attachLabelLayout = (LinearLayout) viewheader.findViewById(R.id.llLabelFollowProblemAttach);
		contentEditText = (EditText) v.findViewById(R.id.edContent);
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				// Send stays enabled only while the trimmed text is non-empty, so input of only
				// spaces keeps it disabled.
				if(StringUtils.isNullOrEmpty(contentEditText.getText().toString().trim())){
					ViewUtils.setViewEnabled(sendButton, false);
				}else{
					ViewUtils.setViewEnabled(sendButton, true);
				}
			}
		});
		evaluationHeaderLayout = (LinearLayout)viewheader.findViewById(R.id.llHeaderEvaluation);
		evaluationHeaderView = (TextView) viewheader.findViewById(R.id.tvHeaderEvaluation);
		doneDateLayout = (LinearLayout) viewheader.findViewById(R.id.llDonedate);
		// The header is added before any adapter is set, which keeps it in place when renderLayout
		// later calls setAdapter.
		evaluationList.addHeaderView(viewheader);
		// The view returned to the system is the one the base class builds from v, not v itself.
		View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		setTitle(R.string.TEXT_INFO_DETAIL_PROBLEM);
		// The first load starts here, and the result arrives later in onDataEvent as action 209.
		requestDetail(feedback);
		submitOnDone(contentEditText, sendButton);
        return view;
    }

    /**
     * L\u1ea5y chi ti\u1ebft \u00fd ki\u1ebfn
     *
     * @param problemDetailDto
     */
    public void requestDetail(FeedbackDto problemDetailDto) {
        // Request data
        Bundle data = new Bundle();
        // The id goes out as a string under "intentId", so a null problemDetailDto fails here
        // before any request is made.
        data.putString("intentId", "" + problemDetailDto.id);
        executeRequest(data, 209, ActionRouter.getInstance());
    }

    /**
     * Hien thi du lieu chi tiet \u00fd ki\u1ebfn
     *
     * @param problemDto
     * @param problemReponse
     */
    public void renderLayout(FeedbackDto problemDto, ProblemDetailResponse problemReponse) {
        // The feedback field is replaced, so later button actions work on the same object that is
        // being drawn.
        feedback = problemDto;
        contentEditText.clearFocus();
        // Hien thi danh sach binh luan
        if (problemReponse != null && problemReponse.evaluations.size() > 0) {
			// With one or more evaluations the header label shows and the no-comment notice hides;
			// otherwise the list gets an empty adapter, which clears comments left from an earlier
			// render.
			evaluationHeaderView.setVisibility(View.VISIBLE);
			noCommentLayout.setVisibility(View.GONE);
            evaluationList.setAdapter(new FeedbackDetailAdapter(GlobalInfo.getInstance().getActivityContext(), problemReponse.evaluations));
        } else {
			noCommentLayout.setVisibility(View.VISIBLE);
            evaluationList.setAdapter(new FeedbackDetailAdapter(GlobalInfo.getInstance().getActivityContext(), new ArrayList<>()));
        }
        // Hien thi cac file dinh kem neu co
        if (problemReponse != null && problemReponse.attachments.size() > 0) {
			// Old link views are removed first, so reloading does not duplicate attachments; each
			// URL becomes a clickable link-coloured TextView whose tag carries the URL for
			// imageClickListener.
			attachLayout.removeAllViews();
			int size = problemReponse.attachments.size();
            for (int i = 0; i < size; i++) {
            	TextView textView = new TextView(getActivity());
            	textView.setText(problemReponse.attachments.get(i).url);
            	textView.setTag(problemReponse.attachments.get(i).url);
            	textView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
            	textView.setPadding(0, 0, 0, 5);
            	textView.setOnClickListener(imageClickListener);
            	attachLayout.addView(textView);
            }
        	ViewUtils.setViewEnabled(attachLabelLayout, true);
        } else {
          	ViewUtils.setViewEnabled(attachLabelLayout, false);
        }
        if (problemDto != null) {
			// Staff
			String staffInfo = "";
			// A missing code or name is replaced with the N/A text; for example, code "S01" with
			// an empty name gives "S01 - " followed by that text.
			if (!StringUtils.isNullOrEmpty(feedback.staffCode)
					&& !StringUtils.isNullOrEmpty(feedback.staffName)) {
				staffInfo = feedback.staffCode + " - " + feedback.staffName;
			} else if (!StringUtils.isNullOrEmpty(feedback.staffCode)
					&& StringUtils.isNullOrEmpty(feedback.staffName)) {
				staffInfo = feedback.staffCode
						+ " - "
						+ DateUtils
								.getString(R.string.TEXT_BLANK_N_A);
			} else if (StringUtils.isNullOrEmpty(feedback.staffCode)
					&& !StringUtils.isNullOrEmpty(feedback.staffName)) {
				staffInfo = DateUtils
						.getString(R.string.TEXT_BLANK_N_A) + " - " + feedback.staffName;
			} else if (StringUtils.isNullOrEmpty(feedback.staffCode)
					&& StringUtils.isNullOrEmpty(feedback.staffName)) {
				staffInfo = DateUtils
						.getString(R.string.TEXT_BLANK_N_A);
			}
			staffView.setText(getString(R.string.TEXT_LABEL_STAFF) + " "	+ staffInfo);
			// Customer
			String customerInfo="";
			if (!StringUtils.isNullOrEmpty(feedback.customerCode)
					&& !StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerInfo = feedback.customerCode + " - " + feedback.customerName;
			} else if (!StringUtils.isNullOrEmpty(feedback.customerCode)
					&& StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerInfo = feedback.customerCode
						+ " - "
						+ DateUtils
								.getString(R.string.TEXT_BLANK_N_A);
			} else if (StringUtils.isNullOrEmpty(feedback.customerCode)
					&& !StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerInfo = DateUtils
						.getString(R.string.TEXT_BLANK_N_A)
						+ " - " + feedback.customerName;
			} else if (StringUtils.isNullOrEmpty(feedback.customerCode)
					&& StringUtils.isNullOrEmpty(feedback.customerName)) {
				customerInfo = DateUtils
						.getString(R.string.TEXT_BLANK_N_A);
			}
			// Address takes priority; if it is empty, house number plus street are used, and
			// failing both, street alone. For example, an empty address with house number "12" and
			// street "Main" appends ", 12 Main".
			if (!StringUtils.isNullOrEmpty(feedback.address)) {
				customerInfo += ", " + feedback.address;
			} else if (!StringUtils.isNullOrEmpty(feedback.houseNumber)) {
				customerInfo += ", " + feedback.houseNumber;
				if (!StringUtils.isNullOrEmpty(feedback.street)) {
					customerInfo += " " + feedback.street;
				}
			} else if(!StringUtils.isNullOrEmpty(feedback.street)) {
				customerInfo += ", " + feedback.street;
			}
			if(!StringUtils.isNullOrEmpty(customerInfo)){
				customerView.setText(getString(R.string.TEXT_LABEL_CUSTOMER)
						+ " " + customerInfo.trim());
			}else{
				customerView.setText(getString(R.string.TEXT_LABEL_CUSTOMER)
						+ " "	+ getString(R.string.TEXT_BLANK_N_A));
			}
			// Create date, Remind date, Done date
			createDateView.setText(getString(R.string.TEXT_LABEL_CREATE_DATE) + " " + feedback.createDate);
			if (!StringUtils.isNullOrEmpty(feedback.remindDate)) {
				remindDateView.setVisibility(View.VISIBLE);
				remindDateView.setText(getString(R.string.TEXT_LABEL_REMINDER_DATE)
						+ " " + feedback.remindDate);
			} else {
				remindDateView.setText(getString(R.string.TEXT_LABEL_REMINDER_DATE) + " "
						+ getString(R.string.TEXT_BLANK_N_A));
			}
			if (!StringUtils.isNullOrEmpty(feedback.doneDate)) {
				doneDateView.setText(getString(R.string.TEXT_LABEL_DONE_DATE)
						+ " " + feedback.doneDate);
			} else {
				doneDateView.setText(getString(R.string.TEXT_LABEL_DONE_DATE) + " "
						+ getString(R.string.TEXT_BLANK_N_A));
			}
			// Trang thai: 1 = da gui, 2 = GSNPP da xu ly xong, con lai = da hoan tat
			if (feedback.status == 1) {
				// Status 1 enables only sending and editing, status 2 enables all three buttons
				// and the editor, and any other status disables new and update while leaving send
				// and the editor as they were.
				statusView.setText(" "
						+ StringUtils.getString(activity,
								R.string.TEXT_FEEDBACK_TYPE_CREATE));
				ViewUtils.setViewEnabled(newButton, false);
				ViewUtils.setViewEnabled(updateButton, false);
				ViewUtils.setViewEnabled(sendButton, true);
				ViewUtils.setViewEnabled(contentEditText, true);
			} else {
				if (feedback.status == 2) {
					statusView.setText(" "
							+ StringUtils.getString(activity,
									R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
					ViewUtils.setViewEnabled(newButton, true);
					ViewUtils.setViewEnabled(updateButton, true);
					ViewUtils.setViewEnabled(sendButton, true);
					ViewUtils.setViewEnabled(contentEditText, true);
				} else {
					// da hoan tat
					statusView.setText(" "
							+ StringUtils.getString(activity,
									R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
					ViewUtils.setViewEnabled(newButton, false);
					ViewUtils.setViewEnabled(updateButton, false);
				}
			}
			// Type problem
			problemTypeView.setText(getString(R.string.TEXT_LABEL_TYPE_PROBLEM) + " " + feedback.typeName);
            // Noi dung
			if (!StringUtils.isNullOrEmpty(feedback.content)) {
				// When the creator is not the logged-in staff, a black asterisk comes before the
				// content; in every branch the trimmed content itself is appended in black.
				SpannableBuilder builder = new SpannableBuilder();
				if (problemDto.createUserId
						!= problemDto.loginStaffId) {
					builder.append("*", BitmapUtil.getColor2(R.color.BLACK), 0);
					if (problemDto.status == 1
							&& DateUtils.compareWithToday(problemDto.remindDate,
									"dd/MM/yyyy") == -1
							&& StringUtils.isNullOrEmpty(problemDto.doneDate)) {
						builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					} else if (problemDto.status == 2
							&& DateUtils.compareWithToday(problemDto.doneDate,
									"dd/MM/yyyy") == 0) {
						builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					} else {
						if (problemDto.status == 3
								|| (problemDto.status == 2 && DateUtils
										.compareWithToday(problemDto.doneDate, "dd/MM/yyyy") == 0)) {
							builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
						} else {
							builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
						}
					}
				} else {
					if (problemDto.status == 1
							&& DateUtils.compareWithToday(problemDto.remindDate,
									"dd/MM/yyyy") == -1
							&& StringUtils.isNullOrEmpty(problemDto.doneDate)) {
						builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					} else if (problemDto.status == 2
							&& DateUtils.compareWithToday(problemDto.doneDate,
									"dd/MM/yyyy") == 0) {
						builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
					} else {
						if (problemDto.status == 3
								|| (problemDto.status == 2 && DateUtils
										.compareWithToday(problemDto.doneDate, "dd/MM/yyyy") == 0)) {
							builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
						} else {
							builder.append(problemDto.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
						}
					}
				}
				contentView.setText(getString(R.string.TEXT_LABEL_CONTENT) + " ");
				contentView.append(builder.build());
				// Linkify runs after the label and content are set, so URLs, emails and phone
				// numbers in the content become tappable.
				Linkify.addLinks(contentView, Linkify.ALL);
				contentView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else {
				contentView.setText(R.string.TEXT_BLANK_N_A);
			}

            // Nguoi tao
			String creater = "";
			// If only one of code and name is present, that one is shown; if both are absent, the
			// label is followed by an empty string.
			if (!StringUtils.isNullOrEmpty(feedback.creatorCode)
					&& !StringUtils.isNullOrEmpty(feedback.creatorName)) {
				creater = feedback.creatorCode + " - " + feedback.creatorName;
			} else {
				if (!StringUtils.isNullOrEmpty(feedback.creatorCode)) {
					creater = feedback.creatorCode;
				}
				if (!StringUtils.isNullOrEmpty(feedback.creatorName)) {
					creater = feedback.creatorName;
				}
			}
			createrView.setText(getString(R.string.TEXT_LABEL_CREATER) + " " + creater);
            // Reset contentEditText
            if (contentEditText != null) {
                // Clearing the editor fires its TextWatcher, which disables the send button again
                // even when the status block above enabled it, so the user must type before
                // sending.
                contentEditText.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden after the view is torn down, so it does not stay open over the
        // previous screen.
        ViewUtils.hideKeyboard(getActivity());
    }

    // -> Listeners
	@Override
    public void onClick(View v) {
        // Each button first fills feedback.detail through prepareDetail, then sets the detail type
        // that tells the actions apart.
        switch (v.getId()) {
		case R.id.btSendFollowProblemDetail:
			ViewUtils.hideKeyboard(getActivity());
			// A reply carries no prefix, only the typed text, and type 3 replaces the role-based
			// type set by prepareDetail.
			prepareDetail("");
            feedback.detail.type = 3;
            onItemClick(REQUEST_SEND, v, feedback.detail);
			// The list is anchored to the bottom once it holds five or more evaluations.
			if (problemResponse != null && problemResponse.evaluations.size() >= 5) {
				evaluationList.setStackFromBottom(true);
			}
			break;
        case R.id.btNewFollowProblemDetail:
        	// Reopening prefixes the text with a fixed phrase, and the type becomes 2 only in
        	// approve mode; otherwise the role-based type stays.
        	prepareDetail(ViewUtils.formatPrefix(DateUtils
					.getString(R.string.TEXT_REQUEST_REIMPLEMENT)));
            if (ViewUtils.isApproveMode()) {
                feedback.detail.type = 2;
            }
            // Compress data
            feedback.status = 1;
            // The feedback is set back to status 1 with doneDate cleared and the update fields
            // stamped before the confirm dialog appears, and the dialog hands this same object
            // back as REQUEST_CONFIRM_NEW.
            feedback.updateCount++;
			feedback.doneDate = null;
            feedback.updateUser = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
            feedback.updateDate = DateUtils.getCurrentDateTime();
			feedback.updateStaffId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
            // End compress
            ViewUtils.showConfirmDialog(this, activity,
                            StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_NEW_FOLLOW_PROBLEM_DETAIL),
                                    StringUtils.getString(activity, R.string.TEXT_AGREE), REQUEST_CONFIRM_NEW,
                                            StringUtils.getString(activity, R.string.TEXT_DENY), REQUEST_CANCEL_NEW, feedback, false, false);
            break;
        case R.id.btUpdateFollowProblemDetail:
			// Marking done prefixes the text with a fixed phrase and sets type 1 in approve mode
			// or 0 otherwise; status 3 is applied only after the user confirms.
			prepareDetail(ViewUtils.formatPrefix(DateUtils
					.getString(R.string.TEXT_PROBLEM_HAS_APPROVED)));
			if (ViewUtils.isApproveMode()) {
				feedback.detail.type = 1;
			} else {
				feedback.detail.type = 0;
			}
			confirmUpdateDone((Object) feedback);
			break;
        default:
            break;
        }
    }

	/**
	 * Xu ly ket qua cua dialog xac nhan va su kien gui
	 */
    @Override
	public void onItemClick(int action, View viewOrDialog, Object object) {
		// The base class sees every action first; only the two confirm codes and REQUEST_SEND are
		// handled here, so the cancel codes do nothing in this method.
		super.onItemClick(action, viewOrDialog, object);
		switch (action) {
		case REQUEST_CONFIRM_DONE: {// UPDATE
			FeedbackDto problemDetailDto = (FeedbackDto) object;
			// Confirming done sets status 3, clears doneDate and stamps the updater before sending
			// action 102.
			problemDetailDto.status = 3;
			problemDetailDto.updateCount++;
			problemDetailDto.updateUser = String.valueOf(GlobalInfo
					.getInstance().getProfile().getUserInfo().userId);
			problemDetailDto.updateDate = DateUtils.getCurrentDateTime();
			problemDetailDto.doneDate = null;
			problemDetailDto.updateStaffId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
			sendUpdate(problemDetailDto, false);
			// After a confirmed update the list is anchored to the bottom once it holds three or
			// more evaluations.
			if (problemResponse != null && problemResponse.evaluations.size() >= 3) {
				evaluationList.setStackFromBottom(true);
			}
		}
			break;
		case REQUEST_CONFIRM_NEW: { // GUI Y KIEN MOI
			sendUpdate((FeedbackDto) object, true);
			if (problemResponse != null && problemResponse.evaluations.size() >= 3) {
				evaluationList.setStackFromBottom(true);
			}
		}
			break;
		case REQUEST_SEND: {// SEND FEEDBACK DETAIL
			// object is the FeedbackDetailDto that the send button built in prepareDetail.
			sendReply((FeedbackDetailDto) object);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Chuan bi thong tin hoan tat cho y kien
	 * 
	 * @param problemDto
	 */
	private void prepareDoneDetail(FeedbackDto problemDto) {
        if (problemDto.detail == null) {
            problemDto.detail = new FeedbackDetailDto();

            // Return self info
            StaffInfo emp = GlobalInfo.getInstance().getProfile().getUserInfo();
            problemDto.detail.staffCode = emp.staffCode;
            problemDto.detail.feedbackId = problemDto.id;
            problemDto.detail.createUserId = emp.staffId;
            problemDto.detail.type = emp.roleType != 2 ? 1 : 2;
            problemDto.detail.content = ViewUtils.formatPrefix(DateUtils
					.getString(R.string.TEXT_PROBLEM_HAS_DONE));
        }
		problemDto.detail.createDate = DateUtils.getCurrentDateTime();
	}

	/**
	 * Mo dialog xac nhan cap nhat y kien da hoan tat
	 * 
	 * @param problemDto
	 */
	public void confirmUpdateDone(Object problemDto) {
        // The dialog passes problemDto back unchanged to onItemClick under REQUEST_CONFIRM_DONE or
        // REQUEST_CANCEL_DONE.
        ViewUtils.showConfirmDialog(this, activity,
                StringUtils.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE),
                        StringUtils.getString(activity, R.string.TEXT_AGREE), REQUEST_CONFIRM_DONE,
                                StringUtils.getString(activity, R.string.TEXT_DENY), REQUEST_CANCEL_DONE, problemDto, false, false);
    }

    /**
     * Delete feedback
     *
     * @param problemDto
     * @param isNew
     */
    private void deleteFeedback(FeedbackDto problemDto, boolean isNew) {
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DTO", problemDto);
        executeRequest(data, 242, ActionRouter.getInstance());
    }

    /**
     * Send feedback detail
     * @param feedbackDetailDto
     */
    private void sendReply(FeedbackDetailDto feedbackDetailDto) {
        // A progress dialog opens before the request and is closed in onDataEvent when action 214
        // returns.
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DETAIL_DTO", feedbackDetailDto);
        executeRequest(data, 214, ActionRouter.getInstance());
    }

    /**
     * Su kien Gui, Update, New
     *
     * @param content
     */
    private void prepareDetail(String content) {
		// An existing detail object is reused, and each field set below is overwritten on every
		// call.
		if (feedback.detail == null) {
			feedback.detail = new FeedbackDetailDto();
		}
        StaffInfo emp = GlobalInfo.getInstance().getProfile().getUserInfo();
        feedback.detail.createDate = DateUtils.getCurrentDateTime();
        // The content is the prefix followed by the trimmed input; for example, an input of "  ok
        // " with an empty prefix gives "ok".
        feedback.detail.content = content + contentEditText.getText().toString().trim();
		feedback.detail.staffCode = emp.staffCode;
		feedback.detail.feedbackId = feedback.id;
		feedback.detail.createUserId = emp.staffId;
        // Role type 2 maps to detail type 2 and any other role to 1; callers may overwrite this
        // value afterwards.
        feedback.detail.type = emp.roleType != 2 ? 1 : 2;
    }

    public int getPosition() {
		return position;
	}

    public void setPosition(int position) {
		this.position = position;
    }

	@Override
	public void onItemSelected3(View view, Object object) {
    }

	/**
	 * Tai lai chi tiet cua y kien duoc chon
	 */
	@Override
	public void onItemSelected2(int action, View view, Object object) {
		// Selecting another feedback replaces the current one and reloads its details through the
		// same action 209 path used by requestDetail.
		feedback = (FeedbackDto) object;
		Bundle data = new Bundle();
		data.putString("intentId", "" + feedback.id);
		executeRequest(data, 209, ActionRouter.getInstance());
	}

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

	@Override
	public void onDataEvent(AppMessage result) {
		// Handled actions do not call the base class; any other action is passed to
		// super.onDataEvent.
		switch (result.getContext().action) {
		case 209: {
			activity.closeProgressDialog();
			// A null response leaves the previous layout on screen.
			problemResponse = (ProblemDetailResponse) result.getData();
			if (problemResponse != null) {
				renderLayout(feedback, problemResponse);
			}
		}
			break;
		case 102: {
			activity.closeProgressDialog();
			activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_CONFIRM_PROCESS_SUCESS));
			// A successful update shows a fixed toast and reloads, so the new status and button
			// states come from the server.
			requestDetail(feedback);
		}
			break;
		case 214: {
			activity.closeProgressDialog();
			// After a reply is sent the details are reloaded, and renderLayout then clears the
			// editor.
			requestDetail(feedback);
		}
			break;
        case 242: {
            activity.closeProgressDialog();
            activity.showToastMessage("X\u00f3a th\u00e0nh c\u00f4ng");
            // After action 242 succeeds, a fixed toast is shown and action 17 goes to
            // SaleActionHandler through executeAfterRequest.
            executeAfterRequest(new Bundle(), 17, SaleActionHandler.getInstance());
        }
        break;
		default:
			super.onDataEvent(result);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage errMsg) {
		// The base class handles each error first; for actions 102 and 242 the progress dialog is
		// then closed and a fixed message shown.
		super.onErrorEvent(errMsg);
		switch (errMsg.getContext().action) {
		case 102: {
			activity.closeProgressDialog();
			activity.showToastMessage("Th\u1ef1c hi\u1ec7n th\u1ea5t b\u1ea1i");
		}
			break;
		case 242: {
			activity.closeProgressDialog();
			activity.showToastMessage("X\u00f3a th\u1ea5t b\u1ea1i");
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Server action
	 * 
	 * @param problemDto
	 * @param isNew
	 */
	private void sendUpdate(FeedbackDto problemDto, boolean isNew) {
		// The whole FeedbackDto is sent under "FEEDBACK_DTO" as action 102, and the result returns
		// through onDataEvent or onErrorEvent.
		activity.showProgressDialog(getString(R.string.loading), false);
		Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DTO", problemDto);
        executeRequest(data, 102, ActionRouter.getInstance());
	}
}
