/*
 * Shows one followed-up problem with its evaluation thread, and lets the user add an evaluation,
 * mark the problem done or delete it. The FeedbackDto comes from the fragment arguments, and
 * onCreateView then sends request 209 through loadDetail. onDataEvent passes the 209 response to
 * showDetail, which fills the list header and the evaluation adapter. Button clicks go from
 * onClick to onItemClick, which either opens confirm dialogs (given the action codes 2 and
 * STATE_FIFTH, which onItemClick also handles) or sends requests 214 and 102, whose results reload
 * the detail. All steps share feedbackDto and its detail object; setAddress or
 * prepareFeedbackDetail must fill that detail before it is sent.
 */
package com.jalrolix.function.sale.followproblem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Screen fragment that also receives page and item callbacks through PageSelectListener, and
 * request results through onDataEvent and onErrorEvent.
 */
public class FollowProblemDetailFragment extends BaseFragment implements
        PageSelectListener {

    /**
     * Action codes routed through onItemClick: STATE_THIRD sends an evaluation, STATE_FOURTH asks
     * to confirm done, and STATE_FIFTH applies done. Delete uses the literal 0, and its
     * confirmation uses the literal 2.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_FIRST = 1;
    private static final int STATE_SECOND = 2;
    private static final int STATE_THIRD = 3;
    private static final int STATE_FOURTH = 4;
    private static final int STATE_FIFTH = 5;
    private static final int STATE_SIXTH = 6;
    private static final int STATE_SEVENTH = 7;

    public static final String TAG = FollowProblemDetailFragment.class
            .getName();

    private RelativeLayout noEvaluationLayout;
    public ListView evaluationList;
    private LinearLayout evaluationHeaderLayout;
    TextView staffText, createrText;
    public TextView evaluationHeaderText;

    public LinearLayout doneDateLayout;
    public LinearLayout customerLayout;
    public LinearLayout staffLayout;
    public LinearLayout attachLayout;
    public LinearLayout attachLabelLayout;
    TextView typeProblemText, createDateText, remindDateText, statusText,
             doneDateText, customerInfoText, problemContentText;
    public DMSButtonWhite sendButton, deleteButton, doneButton;
    public EditText contentEdit;
    /**
     * The problem on screen. onCreate sets it from the arguments, and onItemSelected2, onItemClick
     * and showDetail replace it. Its detail field carries the evaluation being written or sent.
     */
    FeedbackDto feedbackDto;
    /**
     * Last response of request 209. onClick reads its evaluation count to decide whether the list
     * should stack from the bottom.
     */
    ProblemDetailResponse detailResponse;
    int rowCount, columnCount, spanCount;
    FollowProblemFragment2 fragment;
    Context context;
    private int currentMode;
    /**
     * Set in the STATE_FIFTH case when a detail object already exists. The 102 and 242 result
     * handlers read it and then call loadDetail one extra time.
     */
    private boolean pendingReload;

    /**
     * The bundle must hold a FeedbackDto under "INTENT_NOTE_DETAIL_OBJECT", because onCreateView
     * passes it to loadDetail, which reads its id straight away.
     */
    public static FollowProblemDetailFragment newInstance(Bundle args) {
        FollowProblemDetailFragment newFragment = new FollowProblemDetailFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalBaseActivity, or this cast throws ClassCastException. The
        // inherited activity field is used for dialogs, toasts and strings.
        this.activity = (GlobalBaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If no arguments were given, feedbackDto stays null until onItemSelected2 sets it.
            feedbackDto = (FeedbackDto) args
                    .getSerializable("INTENT_NOTE_DETAIL_OBJECT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // v holds the list, the edit box and the three buttons. vHeader holds the problem fields
        // and becomes the list header, so it is inflated without a parent.
        View v = inflater.inflate(
                R.layout.fo_layout_note_list_detail_view,
                container, false);
        View vHeader = inflater.inflate(
                R.layout.fo_layout_note_list_detail_view_header,
                null);

        noEvaluationLayout = (RelativeLayout) vHeader
                .findViewById(R.id.tvNoDataResult);
        evaluationList = (ListView) v.findViewById(R.id.lvEvaluation);
        typeProblemText = (TextView) vHeader.findViewById(R.id.tvTypeProblem);
        createDateText = (TextView) vHeader.findViewById(R.id.tvCreateDate);
        remindDateText = (TextView) vHeader.findViewById(R.id.tvRemindDate);
        statusText = (TextView) vHeader.findViewById(R.id.tvStatus);
        doneDateText = (TextView) vHeader.findViewById(R.id.tvDoneDate);
        customerInfoText = (TextView) vHeader.findViewById(R.id.tvCustomerInfo);
        problemContentText = (TextView) vHeader
                .findViewById(R.id.tvProblemContent);
        createrText = (TextView) vHeader.findViewById(R.id.tvCreater);
        staffText = (TextView) vHeader.findViewById(R.id.tv_staff);

        deleteButton = (DMSButtonWhite) v
                .findViewById(R.id.btDeleteProblemDetail);
        // All three buttons share this fragment as listener, and onClick tells them apart by id or
        // by reference.
        deleteButton.setOnClickListener(this);

        doneButton = (DMSButtonWhite) v.findViewById(R.id.btDoneProblemDetail);
        doneButton.setOnClickListener(this);

        sendButton = (DMSButtonWhite) v.findViewById(R.id.btSendProblemDetail);
        sendButton.setOnClickListener(this);

        customerLayout = (LinearLayout) vHeader
                .findViewById(R.id.llFollowProblemCustomer);
        staffLayout = (LinearLayout) vHeader.findViewById(R.id.ll_staff);
        attachLayout = (LinearLayout) vHeader
                .findViewById(R.id.llFollowProblemAttach);

        attachLabelLayout = (LinearLayout) vHeader
                .findViewById(R.id.llLabelFollowProblemAttach);

        contentEdit = (EditText) v.findViewById(R.id.edContent);
        // Enables the send button only while the edit box holds text that is not blank.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // View.setBackground exists only from API 16, so the lint check is silenced here.
            @SuppressLint("NewApi")
            @Override
            public void afterTextChanged(Editable s) {
                String content = contentEdit.getText().toString().trim();
                // Whitespace-only input counts as empty after trim, so "   " keeps the send button
                // disabled.
                if (StringUtils.isNullOrEmpty(content)) {
                    ViewUtils.setViewEnabled(sendButton, false);
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setBackground(getResources().getDrawable(
                            R.drawable.bg_border_button));
                }
            }
        });

        evaluationHeaderLayout = (LinearLayout) vHeader
                .findViewById(R.id.llHeaderEvaluation);
        evaluationHeaderText = (TextView) vHeader
                .findViewById(R.id.tvHeaderEvaluation);
        doneDateLayout = (LinearLayout) vHeader.findViewById(R.id.llDonedate);

        // The header is added before showDetail first calls setAdapter. Older ListView versions
        // reject headers added after an adapter is set.
        evaluationList.addHeaderView(vHeader);

        // the screen's base frame (header with the title), as the other screens have it
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        setTitle(R.string.TEXT_INFO_DETAIL_PROBLEM);
        // The result comes back asynchronously as action 209 in onDataEvent. The header fields
        // stay as inflated until then.
        loadDetail(feedbackDto);

        submitOnDone(contentEdit, sendButton);
        return view;
    }

    /**
     * Sends the id as a string, so id 57 becomes "57". onDataEvent then answers action 209 by
     * calling showDetail with the current feedbackDto.
     */
    public void loadDetail(FeedbackDto feedback) {
        Bundle b = new Bundle();
        b.putString("intentId", "" + feedback.id);
        executeRequest(b, 209,
                ActionRouter.getInstance());
    }

    /**
     * Each attachment TextView carries its URL as tag. A click with a non-empty tag opens
     * ShowImage with that URL under "image".
     */
    View.OnClickListener attachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String obj = v.getTag().toString();
            if (!StringUtils.isNullOrEmpty(obj)) {
                Intent nextScreen = new Intent(
                        GlobalInfo.getInstance().getActivityContext(),
                        ShowImage.class);
                nextScreen.putExtra("image",
                        obj);
                startActivity(nextScreen);
            }
        }
    };

    /**
     * Does nothing when feedbackDto2 is null. A null jsonResult is treated like an empty one: no
     * evaluations and no attachments.
     */
    public void showDetail(FeedbackDto feedbackDto2,
            ProblemDetailResponse jsonResult) {
        if (feedbackDto2 != null) {
            contentEdit.clearFocus();

            // A new adapter is built on every call, so the list never keeps evaluations from an
            // earlier load.
            if (jsonResult != null && jsonResult.evaluations.size() > 0) {
                noEvaluationLayout.setVisibility(View.GONE);
                evaluationList
                        .setAdapter(new FeedbackDetailAdapter(
                                GlobalInfo.getInstance()
                                        .getActivityContext(),
                                jsonResult.evaluations));
            } else {
                noEvaluationLayout.setVisibility(View.VISIBLE);
                // An adapter over an empty list still shows the header. setStackFromBottom(false)
                // keeps that header at the top.
                ArrayList<FeedbackDetailDto> nullList = new ArrayList<FeedbackDetailDto>();
                evaluationList
                        .setAdapter(new FeedbackDetailAdapter(
                                GlobalInfo.getInstance()
                                        .getActivityContext(),
                                nullList));
                evaluationList.setStackFromBottom(false);
            }

            // attachList holds the attached images
            if (jsonResult != null && jsonResult.attachments.size() > 0) {

                // Old attachment views are removed whether or not new attachments exist. With no
                // attachments, the label is also hidden.
                attachLayout.removeAllViews();

                int sizeDienThoai = jsonResult.attachments.size();
                // Adds one link-coloured TextView per attachment, whose text and tag are both the
                // URL. Each has 5 px bottom padding and shares attachClickListener.
                for (int i = 0; i < sizeDienThoai; i++) {
                    TextView dienthoai = new TextView(
                            GlobalInfo.getInstance()
                                    .getActivityContext());
                    dienthoai.setText(jsonResult.attachments.get(i).url);
                    dienthoai.setTag(jsonResult.attachments.get(i).url);
                    dienthoai.setTextColor(BitmapUtil
                            .getColor2(R.color.COLOR_LINK));
                    dienthoai.setPadding(0, 0, 0, 5);
                    dienthoai.setOnClickListener(attachClickListener);
                    attachLayout.addView(dienthoai);
                }
                ViewUtils.setVisible(attachLabelLayout,
                        true);
            } else {
                attachLayout.removeAllViews();
                ViewUtils.setVisible(attachLabelLayout,
                        false);
            }

            // set values
            this.feedbackDto = feedbackDto2;
            // set type problem name
            if (!StringUtils.isNullOrEmpty(feedbackDto2.typeName)) {
                typeProblemText.setText(feedbackDto2.typeName);
            } else {
                typeProblemText.setText(DateUtils
                        .getString(R.string.TEXT_BLANK_N_A));
            }
            // set create date
            createDateText.setText(feedbackDto2.createDate);

            // set remind date
            if (!StringUtils.isNullOrEmpty(feedbackDto2.remindDate)) {
                remindDateText.setText(feedbackDto2.remindDate);
            } else {
                remindDateText.setText(DateUtils
                        .getString(R.string.TEXT_BLANK_N_A));
            }

            // Delete is hidden first and shown again only if three things hold: the current staff
            // created the problem, the status is 1, and canDelete is set. For example, creator 12,
            // viewer 12, status 1 and canDelete true shows it, while status 2 hides it.
            ViewUtils.setVisible((View) deleteButton, false);
            if (feedbackDto2.createUserId == GlobalInfo
                    .getInstance()
                    .getProfile().getUserInfo().staffId
                    && feedbackDto2.status == 1 && feedbackDto2.canDelete) {
                ViewUtils.setVisible((View) deleteButton, true);
            }
            // Status 1 shows done, send and the edit box, and sets the text colour. Statuses 2 and
            // 3 hide only the done button. Any other status leaves all visibility as the previous
            // load set it.
            if (feedbackDto2.status == 1) {
                statusText.setText(StringUtils.getString(activity,
                        R.string.TEXT_FEEDBACK_TYPE_CREATE));
                statusText.setTextColor(activity
                        .getResources().getColor(R.color.BLACK));

                ViewUtils.setVisible((View) doneButton, true);
                ViewUtils.setVisible((View) sendButton, true);
                ViewUtils.setVisible((View) contentEdit, true);
            } else if (feedbackDto2.status == 2) {
                statusText.setText(StringUtils.getString(activity,
                        R.string.TEXT_PROBLEM_HAS_DONE));
                ViewUtils.setVisible((View) doneButton, false);
            } else if (feedbackDto2.status == 3) {
                statusText.setText(StringUtils.getString(activity,
                        R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
                ViewUtils.setVisible((View) doneButton, false);
            }

            // set done date
            if (!StringUtils.isNullOrEmpty(feedbackDto2.doneDate)) {
                // The done date is shown through formatDateTime. An empty date shows N/A with a
                // trailing space instead.
                doneDateText.setText(DateUtils
                        .formatDateTime(feedbackDto2.doneDate));
            } else {
                doneDateText.setText(DateUtils
                        .getString(R.string.TEXT_BLANK_N_A) + " ");
            }

            // Builds "code - name" and fills a missing half with "N/A". For example, C01 and Shop
            // A give "C01 - Shop A", while only C01 gives "C01 - N/A". When only the name is set,
            // the second check overwrites the string to "N/A - Shop A".
            String strCustomer = "";
            // set customer info
            if (!StringUtils.isNullOrEmpty(feedbackDto2.customerCode)
                    && !StringUtils
                            .isNullOrEmpty(feedbackDto2.customerName)) {
                strCustomer = feedbackDto2.customerCode + " - "
                        + feedbackDto2.customerName;
            } else {
                if (!StringUtils.isNullOrEmpty(feedbackDto2.customerCode)) {
                    strCustomer = feedbackDto2.customerCode
                            + " - " + "N/A";
                }
                if (!StringUtils
                        .isNullOrEmpty(feedbackDto2.customerName)) {
                    strCustomer = "N/A" + " - "
                            + feedbackDto2.customerName;
                }
            }

            // Both branches show the customer layout; only the text differs.
            if (!StringUtils.isNullOrEmpty(strCustomer.trim())) {
                customerInfoText.setText(DateUtils
                        .getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER)
                        + " "
                        + strCustomer.trim());
                if (customerLayout != null) {
                    customerLayout
                            .setVisibility(View.VISIBLE);
                }
            } else {
                customerInfoText.setText(DateUtils
                        .getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER)
                        + " "
                        + DateUtils
                                .getString(R.string.TEXT_BLANK_N_A));
                if (customerLayout != null) {
                    customerLayout
                            .setVisibility(View.VISIBLE);
                }
            }

            if (!StringUtils.isNullOrEmpty(feedbackDto2.content)) {

                String content = feedbackDto2.content.trim();
                // Content is trimmed first, so it never starts with a newline. For example, "Call
                // back\nDetails" cuts to "Call back", and text with no newline keeps its full
                // length. The creator branch below ignores this cut and appends the full content.
                int end = content.indexOf('\n');
                if (end > 0) {
                    content = content.substring(0, end);
                }
                // For viewers other than the creator, the first line is shown after a black "*".
                // The creator sees the whole content as plain text.
                if (GlobalInfo.getInstance()
                        .getProfile().getUserInfo().staffId != feedbackDto2.createUserId) {
                    SpannableBuilder builder = new SpannableBuilder();
                    builder.append("*",
                            BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.NORMAL);
                    // An exception from the remind-date comparison is logged, and the label is
                    // still set from whatever the builder holds.
                    try {
                        if (feedbackDto2.status == 1
                                && DateUtils.compareWithToday(
                                        feedbackDto2.remindDate,
                                        "dd/MM/yyyy") == -1) {
                            builder.append(
                                    content,
                                    BitmapUtil
                                            .getColor2(R.color.BLACK),
                                    android.graphics.Typeface.NORMAL);
                        } else {
                            builder.append(
                                    content,
                                    BitmapUtil
                                            .getColor2(R.color.BLACK),
                                    android.graphics.Typeface.NORMAL);
                        }
                    } catch (Exception e) {
                        DebugLog.logStackTrace(e);
                    }
                    problemContentText.setText(DateUtils
                            .getString(R.string.TEXT_LABEL_CONTENT)
                            + " ");
                    problemContentText.append(builder.build());

                } else {
                    problemContentText.setText(DateUtils
                            .getString(R.string.TEXT_LABEL_CONTENT)
                            + " ");
                    problemContentText
                            .append(feedbackDto2.content);

                }
                // Runs after the text is set, because Linkify scans the current text of the view.
                // It turns phone numbers, emails, web URLs and map addresses into links.
                Linkify.addLinks(problemContentText,
                        Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES
                                | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
            } else {
                problemContentText.setText(DateUtils
                        .getString(R.string.TEXT_LABEL_CONTENT)
                        + " 2131558537");
            }

            // set creater name
            String tempCreater = "";
            // The creator label is always set: "code - name" when both exist, otherwise whichever
            // one exists, or just the label when neither does.
            if (!StringUtils.isNullOrEmpty(feedbackDto2.creatorCode)
                    && !StringUtils.isNullOrEmpty(feedbackDto2.creatorName)) {
                tempCreater = feedbackDto2.creatorCode + " - "
                        + feedbackDto2.creatorName;
            } else if (!StringUtils.isNullOrEmpty(feedbackDto2.creatorCode)) {
                tempCreater = feedbackDto2.creatorCode;
            } else if (!StringUtils.isNullOrEmpty(feedbackDto2.creatorName)) {
                tempCreater = feedbackDto2.creatorName;
            }
            createrText.setText(DateUtils
                    .getString(R.string.TEXT_LABEL_CREATER)
                    + " "
                    + tempCreater);

            // set staff
            String tempStaffName = "";
            // The staff name follows the same choice as the creator, but an empty result hides the
            // staff layout instead of showing a bare label. Note that the label and name are
            // joined with no space added.
            if (!StringUtils.isNullOrEmpty(feedbackDto2.staffCode)
                    && !StringUtils.isNullOrEmpty(feedbackDto2.staffName)) {
                tempStaffName = feedbackDto2.staffCode + " - "
                        + feedbackDto2.staffName;
            } else if (!StringUtils.isNullOrEmpty(feedbackDto2.staffCode)) {
                tempStaffName = feedbackDto2.staffCode;
            } else if (!StringUtils.isNullOrEmpty(feedbackDto2.staffName)) {
                tempStaffName = feedbackDto2.staffName;
            }
            if (!StringUtils.isNullOrEmpty(tempStaffName.trim())) {
                staffText
                        .setText(DateUtils
                                .getString(R.string.TEXT_FEEDBACK_LABEL_STAFF_NAME)
                                + tempStaffName.trim());
                if (staffLayout != null) {
                    staffLayout.setVisibility(View.VISIBLE);
                }
            } else {
                staffText.setText("");
                if (staffLayout != null) {
                    staffLayout.setVisibility(View.GONE);
                }
            }

            if (contentEdit != null) {
                // Clearing the box fires the TextWatcher, which disables the send button until new
                // text is typed.
                contentEdit.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Delete drops any pending detail, so the confirm dialog carries only the problem itself.
        if (v.getId() == R.id.btDeleteProblemDetail) {
            feedbackDto.detail = null;
            onItemClick(0, v, feedbackDto);
        } else if (v == doneButton) {
            ViewUtils.hideKeyboard(activity, v);
            // setAddress must run before result is set, because it creates detail when that is
            // null. The done path prefixes the typed text with the formatted done label.
            setAddress(ViewUtils.formatPrefix(DateUtils
                    .getString(R.string.TEXT_PROBLEM_HAS_DONE)));
            feedbackDto.detail.result = 0;
            onItemClick(STATE_FOURTH, v, feedbackDto);
        } else if (v == sendButton) {
            ViewUtils.hideKeyboard(activity, v);
            setAddress("");
            // Send passes an empty prefix, so the evaluation content is only the trimmed typed
            // text.
            feedbackDto.detail.result = 3;
            onItemClick(STATE_THIRD, v,
                    feedbackDto.detail);

            // Once the last loaded thread has five or more evaluations, the list sticks to the
            // bottom so the newest entries stay in view.
            if (detailResponse != null && detailResponse.evaluations.size() >= 5) {
                evaluationList.setStackFromBottom(true);
            }
        }
    }

    /**
     * The base handler runs first for every action. Each case below casts modelData to the type
     * its caller passed: FeedbackDto for 0, STATE_FOURTH, STATE_FIFTH and 2, and FeedbackDetailDto
     * for STATE_THIRD.
     */
    @Override
    public void onItemClick(int action, View view, Object modelData) {
        super.onItemClick(action, view, modelData);
        switch (action) {
            case 0: {
                feedbackDto = ((FeedbackDto) modelData);
                // The agree choice is given code 2 and the deny choice code 1. Code 2 is handled
                // below and performs the delete update.
                ViewUtils.showConfirmDialog(
                        this,
                        activity,
                        StringUtils.getString(
                                activity,
                                R.string.TEXT_CONFIRM_DELETE_PROBLEM_DONE),
                        StringUtils.getString(activity,
                                R.string.TEXT_AGREE),
                        2,
                        StringUtils.getString(activity,
                                R.string.TEXT_DENY),
                        1,
                        feedbackDto, true, true);

                break;
            }
            case STATE_THIRD: {// send
                FeedbackDetailDto feedbackDetailDto = (FeedbackDetailDto) modelData;
                requestProblemDetail(feedbackDetailDto);
                break;
            }
            case STATE_FOURTH: {
                feedbackDto = ((FeedbackDto) modelData);
                // The agree choice is given STATE_FIFTH, which applies the done status below. The
                // cancel choice gets code 1.
                ViewUtils.showConfirmDialog(
                        this,
                        activity,
                        StringUtils.getString(activity,
                                R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
                        StringUtils.getString(activity,
                                R.string.TEXT_AGREE),
                        STATE_FIFTH,
                        StringUtils.getString(activity,
                                R.string.TEXT_CANCEL),
                        1,
                        feedbackDto, true, true);
                break;
            }
            case STATE_FIFTH: {
                feedbackDto = (FeedbackDto) modelData;
                // Marks the problem done and stamps its update fields. For example, an updateCount
                // of 3 becomes 4, and both update and done dates take the current time.
                feedbackDto.status = 2;
                feedbackDto.updateCount = feedbackDto.updateCount + 1;
                feedbackDto.updateUser = String.valueOf(GlobalInfo.getInstance()
                        .getProfile().getUserInfo().staffCode);
                feedbackDto.updateDate = DateUtils.getCurrentDateTime();
                feedbackDto.doneDate = DateUtils.getCurrentDateTime();
                feedbackDto.updateStaffId = Long.valueOf(GlobalInfo.getInstance()
                        .getProfile().getUserInfo().userId);

                // The done click always runs setAddress first, so detail is normally set here and
                // only pendingReload changes. prepareFeedbackDetail covers a missing detail with a
                // done-label-only entry.
                if (feedbackDto.detail == null) {
                    prepareFeedbackDetail(feedbackDto);
                } else {
                    pendingReload = true;
                }

                updateFeedback(feedbackDto, false);

                Bundle bundle = new Bundle();
                // Tells the activity, under action 211, which problem id changed, so other screens
                // can react.
                bundle.putLong("INTENT_FEEDBACK_ID",
                        feedbackDto.id);
                ((GlobalBaseActivity) GlobalInfo.getInstance()
                        .getActivityContext()).broadcastAction(211,
                        bundle);
                evaluationList.setStackFromBottom(true);
                break;
            }
            case 2: {
                feedbackDto = (FeedbackDto) modelData;
                // Status 0 with a fresh update stamp is what request 102 receives for a delete.
                feedbackDto.status = 0;
                feedbackDto.updateCount = feedbackDto.updateCount + 1;
                feedbackDto.updateUser = String.valueOf(GlobalInfo.getInstance()
                        .getProfile().getUserInfo().staffCode);
                feedbackDto.updateDate = DateUtils.getCurrentDateTime();
                feedbackDto.doneDate = DateUtils.getCurrentDateTime();
                feedbackDto.updateStaffId = Long.valueOf(GlobalInfo.getInstance()
                        .getProfile().getUserInfo().userId);
                updateFeedbackWithProgress(feedbackDto, false);
                // The detail is cleared only after the request is issued, so the next action
                // starts from a new detail built by setAddress.
                feedbackDto.detail = null;
                break;
            }
        }
    }

    /**
     * Shows the progress dialog and sends the evaluation as request 214. onDataEvent closes the
     * dialog on 214 and reloads the thread.
     */
    private void requestProblemDetail(FeedbackDetailDto feedbackDetailDto) {
        activity.showProgressDialog(DateUtils
                .getString(R.string.loading),
                false);
        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DETAIL_DTO",
                feedbackDetailDto);
        executeRequest(data, 214,
                ActionRouter.getInstance());
    }

    /**
     * Creates the detail only once per problem and then reuses it. Type is 2 for staff with
     * roleType 2 and 1 for any other role. The create date is refreshed on every call. For
     * example, prefix P with typed " fixed " gives content P + "fixed".
     */
    private void setAddress(String tmpString) {
        if (feedbackDto.detail == null) {
            feedbackDto.detail = new FeedbackDetailDto();
            StaffInfo staffInfo = GlobalInfo.getInstance().getProfile()
                    .getUserInfo();
            feedbackDto.detail.createUserId = staffInfo.staffId;
            feedbackDto.detail.feedbackId = feedbackDto.id;
            feedbackDto.detail.userId = staffInfo.userId;
            feedbackDto.detail.type = (staffInfo.roleType != 2) ? 1
                    : 2;
        }
        feedbackDto.detail.createDate = DateUtils.getCurrentDateTime();
        if (StringUtils.isNullOrEmpty(tmpString)) {
            feedbackDto.detail.content = contentEdit
                    .getText().toString().trim();
        } else {
            feedbackDto.detail.content = tmpString
                    + contentEdit
                            .getText().toString().trim();
        }
    }

    private int getCurrentMode() {
        return currentMode;
    }

    private void setCurrentMode(int mode) {
        this.currentMode = mode;
    }

    @Override
    public void onItemSelected3(View view, Object item) {
    }

    /**
     * Switches the screen to another problem. It sends the same request 209 as loadDetail, and the
     * later result redraws through showDetail.
     */
    @Override
    public void onItemSelected2(int position, View view, Object item) {
        feedbackDto = (FeedbackDto) item;
        Bundle b = new Bundle();
        b.putString("intentId", "" + feedbackDto.id);
        executeRequest(b, 209,
                ActionRouter.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // Results are matched by the action code they were requested with.
        int action = msg.getContext().action;
        switch (action) {
            case 209:
                activity.closeProgressDialog();
                detailResponse = (ProblemDetailResponse) msg
                        .getData();
                // A null response leaves the screen showing the previous load.
                if (detailResponse != null) {
                    showDetail(feedbackDto, detailResponse);
                }
                break;
            case 214:
                activity.closeProgressDialog();
                loadDetail(feedbackDto);
                break;

            case 102:
                activity.closeProgressDialog();
                activity.showToastMessage(DateUtils.getString(
                        R.string.TEXT_CONFIRM_PROCESS_SUCESS));

                // With pendingReload set, the thread is requested twice: once here and once just
                // below.
                if (pendingReload) {
                    loadDetail(feedbackDto);
                }
                activity.closeProgressDialog();
                loadDetail(feedbackDto);
                break;

            // After a delete, the detail is reloaded before and after the toast. Action 17 is then
            // sent with an empty bundle through SaleActionHandler.
            case 242:
                loadDetail(feedbackDto);
                activity.showToastMessage(DateUtils.getString(
                        R.string.TEXT_DELETE_SUCCESFULLY));

                if (pendingReload) {
                    loadDetail(feedbackDto);
                }
                loadDetail(feedbackDto);
                Bundle b = new Bundle();
                executeAfterRequest(b, 17, SaleActionHandler.getInstance());
                break;

            default:
                super.onDataEvent(msg);
                break;
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    public void onErrorEvent(AppMessage msg) {
        // The base class handles every error first. Only 102 and 242 also close the progress
        // dialog and show a failure toast; 209 and 214 errors rely on the base handling alone.
        super.onErrorEvent(msg);
        int action = msg.getContext().action;
        switch (action) {
            case 102:
                activity.closeProgressDialog();
                activity.showToastMessage(DateUtils.getString(
                        R.string.TEXT_PERFORMANCE_FAILURE));
                break;
            case 242:
                activity.closeProgressDialog();
                activity.showToastMessage(DateUtils.getString(
                        R.string.TEXT_DELETE_FAILED));
                break;
        }

    }

    /**
     * Sends the whole FeedbackDto as request 102. Its result is handled under action 102 in
     * onDataEvent or onErrorEvent.
     */
    private void updateFeedback(FeedbackDto feedback, boolean isReallow) {
        activity.showProgressDialog(DateUtils
                .getString(R.string.loading),
                false);

        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DTO", feedback);
        executeRequest(data, 102,
                ActionRouter.getInstance());
    }

    /**
     * Same request as updateFeedback, except that isReallow is passed on to showProgressDialog
     * instead of a fixed false.
     */
    private void updateFeedbackWithProgress(FeedbackDto feedback,
            boolean isReallow) {
        activity.showProgressDialog(DateUtils
                .getString(R.string.loading),
                isReallow);

        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DTO", feedback);
        executeRequest(data, 102,
                ActionRouter.getInstance());
    }

    /**
     * Builds the detail only when it is missing, with the formatted done label as the whole
     * content and no typed text. Like setAddress, it refreshes the create date on every call.
     */
    private void prepareFeedbackDetail(FeedbackDto feedback) {
        if (feedback.detail == null) {
            feedback.detail = new FeedbackDetailDto();
            StaffInfo staffInfo = GlobalInfo.getInstance()
                    .getProfile().getUserInfo();
            feedback.detail.createUserId = staffInfo.staffId;
            feedback.detail.feedbackId = feedback.id;
            feedback.detail.userId = staffInfo.userId;
            feedback.detail.type = (staffInfo.roleType != 2) ? 1
                    : 2;
            feedback.detail.content = ViewUtils
                    .formatPrefix(DateUtils
                            .getString(R.string.TEXT_PROBLEM_HAS_DONE));
        }
        feedback.detail.createDate = DateUtils.getCurrentDateTime();

    }
}
