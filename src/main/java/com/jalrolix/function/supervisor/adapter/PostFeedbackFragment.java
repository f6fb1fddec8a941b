/*
 * Builds a form for a supervisor to record feedback with checked staff, a feedback type, a remind
 * date, content and an optional customer, and saves it after a confirmation dialog. On view
 * creation it requests supervisor data (action 90), and onDataEvent fills the staff and type
 * spinners from the result. Touching the customer field builds a search dialog that is filled page
 * by page with action 94, and the fragment itself serves as that popup's page loader. Save checks
 * the fields and asks for confirmation, and the agree code sends action 89. A staff change clears
 * the chosen customer, since each customer page is requested for the selected staff id.
 */
package com.jalrolix.function.supervisor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.listener.OnItemChildClickListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.ControlView;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.FeedbackRequest;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.dto.view.FeedbackResult;
import com.jalrolix.function.dto.view.SelectItem;
import com.jalrolix.function.dto.view.SpinnerItem;
import com.jalrolix.function.dto.view.SupervisorData;
import com.jalrolix.function.sale.followproblem.StringSpinnerAdapter;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SupervisorActivity;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements several callback interfaces so that one object handles button clicks, field touches,
 * spinner selections, popup and confirm-dialog codes, staff check changes and customer paging.
 */
public class PostFeedbackFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, ItemClickListener, OnItemChildClickListener,
        CustomerSearchPopup.PageLoader {

    public static final String TAG = PostFeedbackFragment.class.getName();

    /**
     * Passed to the popup as its close action and handled in onItemClick by dismissing the
     * customer dialog.
     */
    public static final int CUSTOMER_PICKER_CLOSE_CODE = 5;

    /**
     * Codes the customer popup reports through onItemClick: a new search request, or a chosen
     * customer.
     */
    private static final int CUSTOMER_SEARCH_CODE = 3;
    private static final int CUSTOMER_SELECTED_CODE = 4;
    /**
     * Codes of the save confirmation dialog; onItemClick acts on AGREE_CODE only.
     */
    public static final int AGREE_CODE = 1;
    public static final int DENY_CODE = 2;

    private SupervisorActivity mActivity;
    CustomerDto customer;
    SupervisorData supervisorData;

    DMSButtonWhite saveButton;
    DMSButtonWhite reinputButton;
    ImageView mapIcon;
    Spinner staffSpinner;
    Spinner typeSpinner;
    private DMSEditTextClearable customerEdit;
    DMSEditTextDatePicker dateEdit;
    DMSTextareaClearable contentEdit;

    ControlView spareControlA;
    private int reservedIndexA;
    ControlView spareControlB;
    private int reservedIndexB;
    private int reservedIndexC;
    StaffSpinnerAdapter staffAdapter;
    private StringSpinnerAdapter feedbackTypeAdapter;
    ScrollView scrollView;
    boolean initialFlag = true;

    /**
     * Search filter sent with every customer page request; touching the customer field resets both
     * to empty strings.
     */
    private String customerCode = "";
    private String customerName = "";
    /**
     * Stay null until the first supervisor data is bound; later binds reuse these same lists
     * instead of the new data.
     */
    private List<SelectItem> staffList = null;
    private List<SelectItem> typeList = null;
    /**
     * Its items are replaced on each action 91 result, while totalItem changes only on a first
     * page that asked for the total.
     */
    FeedbackResult feedbackResult = new FeedbackResult();

    // turns web links typed into the content into clickable spans
    TextWatcher linkWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit and adds URL spans for web addresses found anywhere in the
            // text.
            Linkify.addLinks(s, Linkify.WEB_URLS);
        }
    };

    /**
     * The bundle may carry a CustomerDto under "CUSTOMER"; onCreateView reads it to preset the
     * customer field.
     */
    public static PostFeedbackFragment newInstance(Bundle bundle) {
        PostFeedbackFragment fragment = new PostFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The fragment relies on this activity for its date picker, progress dialog and messages,
        // so it must be hosted by a SupervisorActivity.
        mActivity = (SupervisorActivity) getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is handed to the base class as the container, and all views are then
        // looked up in the view the base class returns.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_gsnpp_post_feed_back, container, false);

        View view = super.onCreateView(inflater, v, savedInstanceState);
        String titleString = StringUtils.getString(getActivity(), R.string.TITLE_VIEW_GSNPP_POST_FEEDBACK);
        setTitle(titleString);
        // Resizes the window when the keyboard appears, so fields inside the scroll view stay
        // reachable.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.dateEdit = (DMSEditTextDatePicker) view.findViewById(R.id.etDate);
        // The default remind date is today, normalised and shown in the display pattern; clearForm
        // restores the same value.
        Date date = DateUtils.normalizeDate(new Date());
        dateEdit.setDateText(DateUtils.formatDate(date, DateUtils.getDisplayDateFormat().toPattern()));
        mapIcon = (ImageView) view.findViewById(R.id.id_iv_map);

        dateEdit.setOnTouchListener(this);
        dateEdit.setHint(R.string.TEXT_CHOOSE_REMIND_DATE_2);
        dateEdit.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), dateEdit);
                // Tells the activity which field should receive the picked date; the map icon and
                // onTouch set it the same way.
                mActivity.currentDatePicker = dateEdit;
                mActivity.showDatePickerDialog(0, dateEdit.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener l) {
            }
        });

        mapIcon.setOnClickListener(this);
        reinputButton = (DMSButtonWhite) view.findViewById(R.id.id_tv_reinput);
        reinputButton.setOnClickListener(this);
        saveButton = (DMSButtonWhite) view.findViewById(R.id.id_tv_save);
        saveButton.setOnClickListener(this);
        this.typeSpinner = (Spinner) view.findViewById(R.id.spinnerType);
        this.typeSpinner.setOnItemSelectedListener(this);
        this.staffSpinner = (Spinner) view.findViewById(R.id.spinnerStaff);
        this.staffSpinner.setOnItemSelectedListener(this);
        this.contentEdit = (DMSTextareaClearable) view.findViewById(R.id.edContent);
        contentEdit.addTextWatcher(linkWatcher);
        contentEdit.setHint(DateUtils.getString(R.string.TEXT_INPUT_CONTENT_REMIND_DONE));

        this.customerEdit = (DMSEditTextClearable) view.findViewById(R.id.etCusCode);
        // Stays disabled until bindSupervisorData runs, which enables it only when the staff
        // adapter has at most one row.
        this.customerEdit.setEnabled(false);
        this.customerEdit.setOnTouchListener(this);
        this.customerEdit.setClearButtonEnabled(false);
        // A preset customer is shown as "code - name" and kept for submitFeedback.
        customer = (CustomerDto) getArguments().getSerializable("CUSTOMER");
        if (customer != null) {
            customerEdit.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
        }
        // The reply arrives asynchronously in onDataEvent under action 90.
        requestSupervisorData();
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        this.scrollView.smoothScrollTo(0, 0);

        return view;
    }

    /**
     * Requests staff and feedback types for the user's group, sending FROM=2 and the group id as
     * action 90 through SaleActionHandler.
     */
    private void requestSupervisorData() {
        Bundle bundle = new Bundle();
        bundle.putInt("FROM", 2);
        bundle.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        RequestContext context = new RequestContext();
        context.action = 90;
        context.requestBody = bundle;
        context.extraValue = this;
        executeRequest(bundle, 90, SaleActionHandler.getInstance());
    }

    CustomerSearchPopup customerPicker;
    int currentPage;
    boolean totalPageKnown;
    AbstractAlertDialog customerDialog;

    /**
     * Builds the popup and its dialog without showing them; onDataEvent shows the dialog once the
     * first customer page arrives. Setting pager lets the popup call hasMorePages, isLoading and
     * loadNextPage. The current customer is handed in, and the popup's close icon is routed to
     * onClick.
     */
    private void showCustomerPicker() {
        pageIndex = 1;
        customerPicker = new CustomerSearchPopup(mActivity, this, CUSTOMER_SEARCH_CODE, CUSTOMER_SELECTED_CODE, customer);
        customerPicker.pager = this;

        customerDialog = new AbstractAlertDialog(mActivity, this, DateUtils.getString(R.string.TEXT_SELECT_CUSTOMER), -1, -1);
        customerDialog.setMainView(customerPicker.view);
        customerPicker.setCloseAction(CUSTOMER_PICKER_CLOSE_CODE);
        customerDialog.setCanceledOnTouchOutside(true);
        customerPicker.closeIcon.setOnClickListener(this);
        customerPicker.clearCustomers();

        ViewUtils.setupDialogWindow(customerDialog.getWindow());
    }

    /**
     * Sets loadingMore until the action 94 reply arrives, so isLoading stops the popup from asking
     * for overlapping pages. The staff id is selectedStaffId when any staff exist, which can be
     * "-1" with several staff checked, and an empty string otherwise. The filter fields and the
     * group id are sent unchanged.
     */
    private void loadCustomerPage(int page, boolean getTotalPage) {
        this.loadingMore = true;
        mActivity.showProgressDialog();
        Bundle bundle = new Bundle();
        if (staffList.size() > 0) {
            bundle.putString("staffId", selectedStaffId);
        } else {
            bundle.putString("staffId", "");
        }
        bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        bundle.putInt("page", page);
        bundle.putBoolean("GET_TOTAL_PAGE", getTotalPage);
        bundle.putString("customerCode", this.customerCode);
        bundle.putString("CUSTOMER_NAME", this.customerName);
        bundle.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        executeRequest(bundle, 94, ActionRouter.getInstance());
    }

    /**
     * Null until the first selection event, then either a staff entry id or "-1" when more than
     * one staff is checked.
     */
    String selectedStaffId = null;

    @Override
    public void onDataEvent(AppMessage modelEvent) {
        // The progress dialog is closed both before and after every event, whatever the action.
        mActivity.closeProgressDialog();

        switch (modelEvent.getContext().action) {
            // supervisor data (staff and feedback types)
            case 90: {
                // Null data leaves the spinners unbound and the customer field disabled.
                this.supervisorData = (SupervisorData) modelEvent.getData();
                if (this.supervisorData != null) {

                    bindSupervisorData(this.supervisorData);
                }
                break;
            }
            // one page of customers for the picker
            case 94: {
                CustomerPage response = (CustomerPage) modelEvent.getData();
                // Only a positive total replaces totalPages, so a reply without one keeps the
                // earlier value. hasMorePages compares it with the rows loaded: a total of 45 with
                // 40 rows loaded means another page.
                if (response.total > 0) {
                    this.totalPages = response.total;
                }
                // New rows are appended and loadingMore is cleared before the empty-result view is
                // updated from the row count.
                customerPicker.appendCustomers(response);
                this.loadingMore = false;
                customerPicker.updateResultVisibility(customerPicker.adapter.getCount());
                // The first page shows the dialog built by showCustomerPicker; later pages reuse
                // it while it is open.
                if (!this.customerDialog.isShowing()) this.customerDialog.show();
                mActivity.closeProgressDialog();

                break;
            }
            // feedback saved
            case 89: {
                // The reply is a Long; -1 or less does nothing further, otherwise a follow-up
                // action 78 is run.
                if ((Long) modelEvent.getData() > -1L) {
                    executeAfterRequest(new Bundle(), 78, ActionRouter.getInstance());
                    if (mActivity.isProgressShowing()) {
                        mActivity.closeProgressDialog();
                    }
                }
                break;
            }
            // feedback list
            case 91: {
                FeedbackResult result = (FeedbackResult) modelEvent.getData();
                // The total is kept only from a first page that requested it, and the item list is
                // replaced each time rather than appended.
                if (this.currentPage == 1 && this.totalPageKnown) {
                    feedbackResult.totalItem = result.totalItem;
                }
                feedbackResult.items.clear();
                feedbackResult.items.addAll(result.items);

                if (customerPicker != null) {

                }
                break;
            }
            default:
                break;
        }
        mActivity.closeProgressDialog();
    }

    /**
     * Copies the staff and type lists only on the first call. Each later call rebuilds both
     * adapters from the stored lists. Staff become code/name SpinnerItems in a multi-select
     * adapter whose check changes come back through onItemChildEvent, and types become a name
     * array.
     */
    private void bindSupervisorData(SupervisorData supervisorData) {
        if (this.staffList == null || this.typeList == null) {
            this.staffList = new ArrayList<SelectItem>();
            this.typeList = new ArrayList<SelectItem>();
            if (supervisorData.staffList != null) staffList.addAll(supervisorData.staffList);
            if (supervisorData.problemTypes != null) typeList.addAll(supervisorData.problemTypes);
        }
        ArrayList<SpinnerItem> staffItems = new ArrayList<SpinnerItem>();

        for (int staffIterator = 0; staffIterator < this.staffList.size(); staffIterator++) {
            SelectItem temp = this.staffList.get(staffIterator);
            SpinnerItem item = new SpinnerItem();
            item.setCode(temp.code);
            item.setName(temp.name);
            staffItems.add(item);
        }

        String[] typeNames = new String[this.typeList.size()];

        for (int typeIterator = 0; typeIterator < this.typeList.size(); typeIterator++) {
            typeNames[typeIterator] = this.typeList.get(typeIterator).name;
        }

        staffAdapter = new StaffSpinnerAdapter(mActivity, staffItems, DateUtils.getString(R.string.TEXT_CHOOSE_STAFF), true);
        staffAdapter.setSelectionListener(this);
        staffSpinner.setAdapter(staffAdapter);

        staffSpinner.setSelection(0);

        // The customer field is usable only while the staff adapter holds at most one row.
        customerEdit.setEnabled((staffAdapter.getCount() <= 1));

        feedbackTypeAdapter = new StringSpinnerAdapter(mActivity,
                R.layout.simple_spinner_item, typeNames, DateUtils.getString(R.string.TEXT_CHOOSE_TYPE_PROBLEM));
        typeSpinner.setAdapter(feedbackTypeAdapter);
        // Selecting the position equal to the adapter count marks no type as chosen, and the save
        // check rejects that position.
        typeSpinner.setSelection(feedbackTypeAdapter.getCount());
    }

    @Override
    public void onErrorEvent(AppMessage modelEvent) {
        mActivity.closeProgressDialog();
        super.onErrorEvent(modelEvent);
    }

    /**
     * Builds the request from the form and sends it as action 89, whose reply reaches onDataEvent.
     * The remind date is converted from dd/MM/yyyy to yyyy-MM-dd, with " 00:00:00" appended.
     */
    private void submitFeedback() {
        mActivity.showProgressDialog(getString(R.string.loading), false);
        // Every checked staff id is sent, not only selectedStaffId.
        List<String> staffId = staffAdapter.getSelectedIds();
        FeedbackRequest feedbackDTO = new FeedbackRequest();
        String date = DateUtils.convertDateFormat(dateEdit.getDateText().toString(), "dd/MM/yyyy", "yyyy-MM-dd") + " 00:00:00";
        feedbackDTO.remindDate = date;
        feedbackDTO.content = contentEdit.getText().toString().trim();

        feedbackDTO.createDate = DateUtils.getCurrentDateTime();
        feedbackDTO.staffIds = staffId;

        // A blank customer field drops the remembered customer, so no customerId is sent.
        if (StringUtils.isNullOrEmpty(customerEdit.getText().toString().trim())) {
            customer = null;
        }
        if (customer != null) {
            feedbackDTO.customerId = customer.getCustomerId();
        }
        feedbackDTO.status = 1;
        // Save has already rejected the "none chosen" position, so the spinner position indexes
        // typeList directly.
        feedbackDTO.problemType = typeList.get(typeSpinner.getSelectedItemPosition()).id;
        feedbackDTO.flag = 0;
        feedbackDTO.createUserId = GlobalInfo.getInstance().getProfile().getUserInfo().userId;
        feedbackDTO.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("FEEDBACK_DTO", feedbackDTO);
        executeRequest(bundle, 89, SaleActionHandler.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The map icon opens the same date picker as the date field.
            case R.id.id_iv_map:
                mActivity.currentDatePicker = dateEdit;
                mActivity.showDatePickerDialog(0, dateEdit.getDateText().toString(), true);
                break;

            case R.id.id_tv_reinput:
                resetForm();
                break;

            // Checks run in order: at least one staff checked, content not blank, compareWithToday
            // not -1, date not blank, and a type chosen. The first failure shows its message. When
            // all pass, a confirmation dialog opens, and its agree code reaches onItemClick, which
            // submits.
            case R.id.id_tv_save: {
                ViewUtils.hideKeyboard(mActivity);
                if (staffAdapter.getSelectedCount() == 0) {
                    mActivity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_CHOOSE_STAFF_ADD_FEEDBACK));
                    return;
                } else if (StringUtils.isNullOrEmpty(contentEdit.getText().toString().trim())) {
                    mActivity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_INPUT_CONTENT));
                } else if (DateUtils.compareWithToday(dateEdit.getDateText().toString(), DateUtils.getDisplayDateFormat().toPattern()) == -1) {
                    mActivity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_REMIND_DATE_NOTICE));
                } else if (StringUtils.isNullOrEmpty(dateEdit.getDateText().toString().trim())) {
                    mActivity.showMessage(StringUtils.getString(getActivity(),
                            R.string.TEXT_CHOOSE_CREATE_REMAIN_DATE));
                } else if (typeSpinner.getSelectedItemPosition() == feedbackTypeAdapter.getCount()) {
                    mActivity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_CHOOSE_FEEDBACK_TYPE));
                } else {
                    String message = StringUtils.getString(getActivity(),
                            R.string.TEXT_NOTIFY_ACTION_SAVE);

                    ViewUtils.showConfirmDialog(this, mActivity, message,
                            StringUtils.getString(getActivity(), R.string.TEXT_AGREE), AGREE_CODE,
                            StringUtils.getString(getActivity(), R.string.TEXT_DENY), DENY_CODE, null);
                }
                break;
            }
            case R.id.ivClose:
                // The id alone is not enough here, so the view is also compared with the picker's
                // own close icon.
                if (customerPicker != null && v == customerPicker.closeIcon) {
                    if (customerDialog != null && customerDialog.isShowing()) customerDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used by the reinput button and by the reset broadcast.
     */
    public void resetForm() {
        clearForm();
    }

    /**
     * Clears the customer and content text and restores today's date. Staff and type are reset
     * only when typeList has entries, which means supervisor data is bound: every staff entry is
     * checked again and the type spinner returns to its "none chosen" position.
     */
    public void clearForm() {
        customerEdit.setText("");
        contentEdit.setText("");
        dateEdit.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
        if (typeList != null && typeList.size() > 0) {
            this.staffAdapter.setAllSelected(true);
            this.staffAdapter.notifyDataSetChanged();
            this.staffSpinner.setSelection(0);
            this.typeSpinner.setSelection(feedbackTypeAdapter.getCount());
        }
        contentEdit.requestFocus();
    }

    @Override
    public void onItemClick(int code, View view, Object viewModel) {
        switch (code) {
            // The bundle carries the filter text, the page and whether to fetch the total. The
            // loaded rows are cleared and page 1 is requested.
            case CUSTOMER_SEARCH_CODE: {
                Bundle b = (Bundle) viewModel;
                this.customerCode = b.getString("customerCode");
                this.customerName = b.getString("CUSTOMER_NAME");
                this.currentPage = b.getInt("PAGE");
                this.totalPageKnown = b.getBoolean("GET_TOTAL_PAGE");
                this.customerPicker.resetCustomers();
                this.pageIndex = 1;
                loadCustomerPage(1, totalPageKnown);
                break;
            }
            case AGREE_CODE: {
                // Sends the save request, then shows the success message without waiting for the
                // reply.
                this.submitFeedback();
                mActivity.showMessage(DateUtils.getString(R.string.CREATE_A_SUCCESS_ISSUE));
                break;
            }
            case CUSTOMER_SELECTED_CODE: {
                if (viewModel != null) {
                    customer = (CustomerDto) viewModel;
                    // Shows "code - name" when both are set, otherwise whichever one is non-empty,
                    // otherwise nothing. The dialog is dismissed even when no customer was passed.
                    if (!StringUtils.isNullOrEmpty(customer.customerCode)
                            && !StringUtils.isNullOrEmpty(customer.customerName)) {
                        customerEdit.setText(customer.customerCode + " - "
                                + customer.customerName);
                    } else if (!StringUtils.isNullOrEmpty(customer.customerCode)) {
                        customerEdit.setText(customer.customerCode);
                    } else if (!StringUtils.isNullOrEmpty(customer.customerName)) {
                        customerEdit.setText(customer.customerName);
                    } else {
                        customerEdit.setText("");
                    }
                }
                this.customerDialog.dismiss();
                break;
            }
            case CUSTOMER_PICKER_CLOSE_CODE: {
                this.customerDialog.dismiss();
                break;
            }
            // "done" action from the keyboard saves the form
            case 133: {
                // Goes through the same field checks and confirmation as the save button.
                this.onClick(this.saveButton);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns false so the fields still get their normal touch handling after these actions.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch the date field does not consume itself opens the date picker.
        if (v == this.dateEdit && !this.dateEdit.onTouchEvent(event)) {
            mActivity.currentDatePicker = dateEdit;
            mActivity.showDatePickerDialog(0, dateEdit.getDateText().toString(), true);
        }
        // Android calls touch listeners only on enabled views, so this runs only while the
        // customer field is enabled. It opens the picker with the filter cleared and asks for page
        // 1 together with its total.
        if (v == customerEdit && !this.customerEdit.onTouchEvent(event)) {
            if (StringUtils.isNullOrEmpty(customerEdit.getText().toString().trim())) {
                customer = null;
            }
            showCustomerPicker();
            this.currentPage = 1;
            this.customerCode = "";
            this.customerName = "";
            this.totalPageKnown = true;
            this.pageIndex = 1;
            loadCustomerPage(1, true);
        }
        if (v == staffSpinner) {
            ViewUtils.hideKeyboard(getActivity());
        }
        if (v == this.typeSpinner) {
            ViewUtils.hideKeyboard(getActivity());
        }
        return false;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void receiveBroadcast(int eventType, Bundle data) {
        switch (eventType) {
            // reset request
            case 9: {
                // Only a visible fragment resets, and loadingMore is cleared so customer paging
                // can start again.
                if (this.isVisible()) {
                    resetForm();
                    this.loadingMore = false;
                }
                break;
            }
            default: {
                // Other broadcast events are left to the base class.
                super.receiveBroadcast(eventType, data);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // The first selection event seeds the staff id from the first entry; this is skipped while
        // staffList is empty.
        if(selectedStaffId == null && !staffList.isEmpty()) selectedStaffId = staffList.get(0).id;
        // lastStaffPosition starts at 0, so the first event at position 0 skips this branch and
        // relies on the seed above. Any change of staff replaces the id and clears the customer,
        // whose page list depends on that staff. Events from the type spinner can only seed the
        // staff id.
        if (parent == staffSpinner && lastStaffPosition != pos) {
            selectedStaffId = staffList.get(pos).id;
            lastStaffPosition = pos;
            customerEdit.setText("");
            customer = null;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Last customer page requested; it is reset to 1 for each new search and increased by
     * loadNextPage.
     */
    private int pageIndex;
    private boolean loadingMore;
    private int lastStaffPosition;
    /**
     * Stays -1 until a reply carries a positive total, so hasMorePages is false before then.
     */
    private int totalPages = -1;

    @Override
    public boolean hasMorePages() {
        return totalPages > this.customerPicker.adapter.getCount();
    }

    @Override
    public boolean isLoading() {
        return loadingMore;
    }

    @Override
    public void loadNextPage() {
        // Next pages are requested without asking for the total again.
        this.pageIndex++;
        loadCustomerPage(this.pageIndex, false);
    }

    @Override
    public int getPageSize() {
        // Fixed page size reported to the popup.
        return 20;
    }

    @Override
    public void onItemChildEvent(int position, View v, Object object, boolean isNew) {
        // Exactly one checked staff gives its id. Zero or several give "-1", so checking a second
        // staff makes the count 2, sets "-1" and disables the customer field. Every change clears
        // the chosen customer.
        int selectedCount = staffAdapter.getSelectedCount();
        if (selectedCount == 1) {
            customerEdit.setText("");
            selectedStaffId = staffAdapter.getSelectedIds().get(0);
        } else {

            selectedStaffId = "-1";
        }
        customerEdit.setText("");
        lastStaffPosition = position;
        customer = null;
        customerEdit.setEnabled((selectedCount <= 1));

    }

}
