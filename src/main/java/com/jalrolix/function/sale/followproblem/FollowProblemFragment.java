/*
 * Form fragment that records a follow-up problem from four inputs: content text, a remind date, a
 * problem type and an optional customer. On the first view creation it requests problem types with
 * action 83 and fills the type spinner from the reply. Touching the customer field requests a
 * customer page with action 91 and shows CustomerListPopup in a dialog; the popup's pick, search
 * and close events come back through onItemClick. Pressing add runs the checks, then a confirm
 * dialog whose agree action calls saveFeedback, which sends action 89. Requests go through
 * executeRequest with SaleActionHandler, and replies arrive in onDataEvent or onErrorEvent.
 */
package com.jalrolix.function.sale.followproblem;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.FeedbackRequest;
import com.jalrolix.function.dto.debit.ProblemTypeDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.dto.view.FeedbackResult;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Add Feedback for customer
 */
public class FollowProblemFragment extends BaseFragment implements
		View.OnTouchListener {

	/** The tag. */
	public static final String TAG = FollowProblemFragment.class.getName();
	/**
	 * Ids sent back to onItemClick by the confirm dialog and the popup; ACTION_AGREE starts the
	 * save.
	 */
	public static final int ACTION_AGREE = 3;
	public static final int ACTION_DENY = 4;
	public static final int ACTION_CLOSE = 5;

	/**
	 * MODE_FIRST is the first customer page, and only that page asks for the total page count.
	 */
	private static final int MODE_FIRST = 1;
	private static final int MODE_SECOND = 2;

	FeedbackResult feedbackDto = new FeedbackResult();

	/**
	 * Set from the INTENT_DATA argument or from a popup pick. It is cleared when the name field is
	 * found empty on a touch or a save.
	 */
	CustomerDto selectedCustomer;
	int pageNumber;
	/**
	 * Search text taken from the popup's search or load-more bundle and sent with every customer
	 * request; it starts empty.
	 */
	private String customerCode = "";
	/**
	 * Last customer page received, reused to reopen the dialog without a new request.
	 */
	public CustomerPage customerPage = new CustomerPage();
	private DMSEditTextClearable customerNameInput;
	private DMSEditTextDatePicker remindDatePicker;
	private DMSButtonWhite addButton;
	ScrollView scrollView;
	private DMSButtonWhite reinputButton;
	/**
	 * clearOnReset is false when the customer was fixed by the arguments, so a reset and broadcast
	 * 9 keep it.
	 */
	private boolean clearOnReset, firstLoad;
	private Spinner typeSpinner;
	private DMSTextareaClearable contentInput;

	/**
	 * The same list the spinner names were copied from, so a spinner position indexes it directly.
	 */
	private ArrayList<ProblemTypeDto> typeList;
	private StringSpinnerAdapter typeAdapter;

	private LinearLayout rootLayout;
	CustomerListPopup customerPicker;
	AbstractAlertDialog customerDialog;

	/**
	 * Create new instance
	 *
	 * @param extras
	 */
	public static FollowProblemFragment newInstance(Bundle extras) {
		FollowProblemFragment f = new FollowProblemFragment();
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// firstLoad starts true so that the first onCreateView loads the problem types.
		firstLoad = true;
		clearOnReset = true;
		if (getArguments() != null) {
			selectedCustomer = (CustomerDto) getArguments().getSerializable(
					"INTENT_DATA");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fp_layout_add_follow_problem_view, container, false);
		final View parentView = super.onCreateView(inflater, root, savedInstanceState);

		bindViews(parentView);

		setTitle(R.string.TITLE_ADD_FOLLOW_PROBLEM_VIEW);

		if (firstLoad) {
			// Cleared at once, and again in onDestroyView, so a view recreated for the same
			// instance does not request the types again.
			firstLoad = false;

			loadProblemTypes();
		}
		return parentView;
	}

	private void loadProblemTypes() {
		// get type problem
		activity.showProgressDialog();
		// onDataEvent answers action 83 by closing the progress dialog and binding the spinner; on
		// failure onErrorEvent only closes the dialog.
		executeRequest(null, 83,
				SaleActionHandler.getInstance());
	}

	private void bindViews(View view) {
		addButton = (DMSButtonWhite) view.findViewById(R.id.btnAddProblem);
		reinputButton = (DMSButtonWhite) view.findViewById(R.id.id_btn_reinput);
		contentInput = (DMSTextareaClearable) view
				.findViewById(R.id.edContent);
		contentInput.setHint(DateUtils.getString(
				R.string.TEXT_INPUT_CONTENT_REMIND_DONE));

		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		customerNameInput = (DMSEditTextClearable) view.findViewById(R.id.edCustomerName);
		customerNameInput.setOnTouchListener(this);
		// Not focusable, so the field never raises the keyboard; touches go to onTouch, which
		// opens the customer picker.
		customerNameInput.setFocusable(false);
		customerNameInput.setClearButtonEnabled(false);
		remindDatePicker = (DMSEditTextDatePicker) view
				.findViewById(R.id.edRemindDate);
		typeSpinner = (Spinner) view.findViewById(R.id.spTypeProblem);

		reinputButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		customerNameInput.setOnClickListener(this);

		remindDatePicker.setOnTouchListener(this);
		remindDatePicker.setHint(R.string.TEXT_CHOOSE_REMIND_DATE_2);
		typeSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				ViewUtils.hideKeyboard(getActivity());
				// Hides the keyboard but returns false, so the spinner still opens.
				return false;
			}
		});

		remindDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void onDatePickerClick(View view) {
				ViewUtils.hideKeyboard(getActivity(), remindDatePicker);
				// remindDatePicker is recorded as the activity's current picker before the date
				// dialog opens with the field's current text.
				activity.currentDatePicker = remindDatePicker;
				activity.showDatePickerDialog(0, remindDatePicker
						.getDateText().toString(), true);
			}

			@Override
			public void setClickListener(View.OnClickListener onClickListener) {

			}
		});

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		df.format(c.getTime());

		// The remind date defaults to today in dd/MM/yyyy, the format saveFeedback converts from.
		remindDatePicker.setDateText(df.format(c.getTime()));

		// A customer fixed by the arguments shows its label and is disabled. formatCustomerLabel
		// may return null when both code and name are empty.
		if (selectedCustomer != null) {
			customerNameInput.setClearButtonEnabled(false);
			customerNameInput.setClickable(false);
			customerNameInput.setText(formatCustomerLabel(selectedCustomer.getCustomerCode(),
					selectedCustomer.customerName));
			ViewUtils.setViewEnabled((TextView) customerNameInput, false);
			customerNameInput.setPadding(ViewUtils.dpToPx(8), 0,
					ViewUtils.dpToPx(5), 0);

			clearOnReset = false;
		}

		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Joins code and name with " - " and uses the TEXT_BLANK_N_A string for whichever one is null
	 * or empty. For code "C01" and no name the result is "C01 - " plus that string; with both
	 * empty it returns null.
	 */
	public String formatCustomerLabel(String code, String name) {

		String result = null;

		if (!StringUtils.isNullOrEmpty(code)
				&& !StringUtils.isNullOrEmpty(name)) {
			result = code + " - " + name;
		} else if (StringUtils.isNullOrEmpty(code)
				&& !StringUtils.isNullOrEmpty(name)) {
			result = getString(R.string.TEXT_BLANK_N_A)
					+ " - " + name;
		} else if (!StringUtils.isNullOrEmpty(code)
				&& StringUtils.isNullOrEmpty(name)) {
			result = code + " - "
					+ getString(R.string.TEXT_BLANK_N_A);
		}

		return result;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		firstLoad = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ViewUtils.hideKeyboard(activity);

		// Drops held references. typeList is the same object as the type reply data, so clearing
		// it empties that list, while the spinner keeps its own copied names.
		customerDialog = null;
		feedbackDto = null;

		if (typeList != null) {
			typeList.clear();
			typeList = null;
		}
	}

	@Override
	public void onItemClick(int action, View vEvent, Object data) {
		// Id 1 is a customer picked in the popup and 2 is its search or load-more. ACTION_AGREE is
		// the confirm dialog's agree, and ACTION_CLOSE and 191 close the customer dialog.
		// ACTION_DENY and any other id fall to default and do nothing.
		switch (action) {
			case 1: {
				if (data != null) {
					selectedCustomer = (CustomerDto) data;

					// Same label rules as formatCustomerLabel, except that an empty code and name
					// give an empty field instead of null.
					if (!StringUtils.isNullOrEmpty(
							selectedCustomer.customerCode)
							&& !StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
						customerNameInput.setText(selectedCustomer.customerCode
								+ " - "
								+ selectedCustomer.customerName);
					} else if (!StringUtils.isNullOrEmpty(
							selectedCustomer.customerCode)
							&& StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
						customerNameInput.setText(selectedCustomer.customerCode
								+ " - "
								+ getString(R.string.TEXT_BLANK_N_A));
					} else if (StringUtils.isNullOrEmpty(
							selectedCustomer.customerCode)
							&& !StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
						customerNameInput.setText(getString(R.string.TEXT_BLANK_N_A)
								+ " - "
								+ selectedCustomer.customerName);
					} else {
						customerNameInput.setText("");
					}
				}

				// Relies on customerDialog having been built in showCustomerDialog with the popup
				// that sends this action. A null pick still closes the dialog.
				if (customerDialog.isShowing()) {
					customerDialog.dismiss();
				}
				break;
			}
			case 2: {
				Bundle extras = (Bundle) data;
				customerCode = extras.getString("customerCode");
				pageNumber = extras.getInt("page");

				// Only MODE_FIRST asks for the total page count. For example, page 1 sends
				// GET_TOTAL_PAGE true while loading page 3 sends false.
				if (pageNumber == MODE_FIRST) {
					requestCustomers(true);
				} else {
					requestCustomers(false);
				}
				break;
			}
			case ACTION_AGREE: {
				saveFeedback();
				break;
			}
			case ACTION_CLOSE: {
				customerDialog.dismiss();
				break;
			}
			case 191: {
				customerDialog.dismiss();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onDataEvent(AppMessage msg) {
		super.onDataEvent(msg);

		switch (msg.getContext().action) {
			case 83:
				activity.closeProgressDialog();

				ArrayList<ProblemTypeDto> result = (ArrayList<ProblemTypeDto>) msg.getData();
				// result and typeList are the same list, and the spinner shows its names in the
				// same order.
				typeList = (ArrayList<ProblemTypeDto>) msg.getData();

				bindTypeSpinner(result);
			break;
			case 89:
				activity.closeProgressDialog();
				String message = StringUtils.getString(getActivity(), R.string.TEXT_SAVE_SUCCESS);
				activity.showMessage(message);

				// After a successful save the fragment leaves through goBack.
				ViewUtils.goBack((Activity) this.activity);
			break;
			case 91: {
				// Kept so that a later touch can reopen the dialog without a new request.
				customerPage = (CustomerPage) msg.getData();
				showCustomerDialog(customerPage);
				activity.closeProgressDialog();
				break;
			}
			default:
				break;
		}
	}

	private void bindTypeSpinner(ArrayList<ProblemTypeDto> result) {
		String[] customerNameList = new String[result.size()];

		int index = 0;
		for (ProblemTypeDto nvBhGdtt : result) {
			customerNameList[index] = nvBhGdtt.name;
			index++;
		}
		typeAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, customerNameList,
				DateUtils.getString(R.string.TEXT_CHOOSE_TYPE_PROBLEM));
		typeAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		typeSpinner.setAdapter(typeAdapter);
		// Selects position getCount(), one past the last name, which StringSpinnerAdapter renders
		// as the hint. With 3 types, positions 0 to 2 are real and 3 means none chosen, which
		// onClick rejects.
		typeSpinner.setSelection(typeAdapter.getCount());
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
		// Closes the progress dialog for any failed action, but only a failed save (89) shows a
		// message.
		activity.closeProgressDialog();

		switch (msg.getContext().action) {
			case 89:
				activity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_SAVE_FAILS));
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Checks run in order and stop at the first failure: content, remind date against today,
		// empty date, then problem type. Only after these does validateInput run; if it passes, a
		// confirm dialog opens whose ACTION_AGREE reaches saveFeedback through onItemClick.
		if (v == addButton) {
			ViewUtils.hideKeyboard(activity);

			if (StringUtils.isNullOrEmpty(contentInput.getText()
					.toString().trim())) {
				activity.showMessage((CharSequence) StringUtils.getString(
						getActivity(),
						R.string.TEXT_INPUT_CONTENT));
			} else if (DateUtils.compareWithToday(remindDatePicker.getDateText()
					.toString(), DateUtils.getDisplayDateFormat().toPattern()) == -1) {
				activity.showMessage((CharSequence) StringUtils.getString(
						getActivity(),
						R.string.TEXT_REMIND_DATE_NOTICE));
			} else if (StringUtils.isNullOrEmpty(remindDatePicker.getDateText()
					.toString().trim())) {
				activity.showMessage((CharSequence) StringUtils.getString(
						getActivity(),
						R.string.TEXT_CHOOSE_CREATE_REMAIN_DATE));
			} else if (typeAdapter == null || typeSpinner.getSelectedItemPosition() == typeAdapter
					.getCount()) {
				activity.showMessage((CharSequence) StringUtils.getString(
						getActivity(),
						R.string.TEXT_CHOOSE_FEEDBACK_TYPE));
			} else {
				if (validateInput()) {
					String tempString = StringUtils
							.getString(getActivity(),
									R.string.TEXT_NOTIFY_ACTION_SAVE);

					ViewUtils
							.showConfirmDialog(
									FollowProblemFragment.this,
									activity,
									tempString,
									StringUtils
											.getString(getActivity(),
													R.string.TEXT_AGREE),
									ACTION_AGREE,
									StringUtils
											.getString(getActivity(),
													R.string.TEXT_DENY),
									ACTION_DENY, null);
				}
			}
		}

		// Reset restores today's date, empty content and the hint selection, and empties the
		// customer text only when clearOnReset is true. selectedCustomer stays set until a touch
		// or a save sees the empty field.
		if (v == reinputButton) {
			// reset customer
			if (clearOnReset) {
				customerNameInput.setText("");
			}

			// reset remind day
			remindDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
					DateUtils.getDisplayDateFormat().toPattern()));

			// reset content
			contentInput.setText("");

			// reset feed back type
			if (typeAdapter != null) {
				typeSpinner.setSelection(typeAdapter.getCount());
			}
		}
	}

	/**
	 * Dialog show danh sach customer
	 */
	private void showCustomerDialog(CustomerPage result) {
		// The popup and dialog are built once, on the first customer reply, routing popup ids 1,
		// 2, 2 and ACTION_CLOSE back to onItemClick. A page is bound only while the picker reports
		// isLoading.
		if (customerPicker == null) {
			customerPicker = new CustomerListPopup(activity);
			customerPicker.setListener(this);
			customerPicker.setItemActionId(1);
			customerPicker.setSearchActionId(2);
			customerPicker.setLoadMoreActionId(2);
			customerPicker.setCloseActionId(ACTION_CLOSE);

			customerDialog = new AbstractAlertDialog(
					activity, this, DateUtils.getString(R.string.TEXT_SELECT_CUSTOMER), -1, -1);
			customerDialog.setMainView(customerPicker.getContentView());
			customerDialog.setCanceledOnTouchOutside(false);
			customerPicker.setLoading(true);
			ViewUtils.setupDialogWindow(customerDialog.getWindow());
		}

		if (customerPicker.isLoading()) {
			customerPicker.bindCustomerList(result);
		}

		// show is skipped when the dialog is already up, such as on a load-more reply.
		if (!customerDialog.isShowing()) {
			customerDialog.show();
		}
	}

	private void saveFeedback() {
		Bundle data = new Bundle();
		FeedbackRequest feedbackDto = new FeedbackRequest();
		// The display date dd/MM/yyyy is rewritten as yyyy-MM-dd with the time 00:00:01 appended.
		feedbackDto.remindDate = DateUtils.convertDateFormat(
				remindDatePicker.getDateText().toString(),
				"dd/MM/yyyy",
				"yyyy-MM-dd")
				+ " 00:00:01";
		feedbackDto.content = contentInput.getText()
				.toString().trim();
		feedbackDto.createDate = com.jalrolix.function.util.DateUtils.getCurrentDateTime();
		feedbackDto.staffId = GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffId;

		// An emptied customer field drops the customer, so the request carries no customerId.
		if (StringUtils.isNullOrEmpty(customerNameInput
				.getText().toString().trim())) {
			selectedCustomer = null;
		}

		if (selectedCustomer != null) {
			feedbackDto.customerId = selectedCustomer.getCustomerId();
		}

		feedbackDto.dataType = 1;
		// onClick has already refused the hint position, which equals the list size, so the
		// position falls inside typeList.
		feedbackDto.problemType = typeList
				.get(typeSpinner.getSelectedItemPosition()).code;
		feedbackDto.status = 0;
		feedbackDto.createUserId = GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffId;
		feedbackDto.shopId = GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId;

		data.putSerializable("FEEDBACK_DTO", feedbackDto);
		// onDataEvent answers action 89 with a success message and goBack; onErrorEvent shows a
		// failure message.
		executeRequest(data, 89,
				SaleActionHandler.getInstance());
	}

	@Override
	protected void receiveBroadcast(int actionEvent, Bundle data) {
		switch (actionEvent) {
			// Broadcast 9 resets the form only while the fragment is visible. It then requests the
			// types again, and that reply rebinds the spinner to its hint. Other broadcasts go to
			// the base class.
			case 9:
				if (isVisible()) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					df.format(c.getTime());
					remindDatePicker.setDateText(df.format(c.getTime()));

					// reset customer
					if (clearOnReset) {
						customerNameInput.setText("");
					}

					// reset remind day
					remindDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
							DateUtils.getDisplayDateFormat().toPattern()));

					// reset content
					contentInput.setText("");

					loadProblemTypes();
				}
				break;
			default:
				super.receiveBroadcast(actionEvent, data);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.edRemindDate) {
			// The date dialog opens only when the field's own touch handling returns false.
			// onTouch always returns false, so the event is never consumed here.
			if (!remindDatePicker.onTouchEvent(event)) {
				activity.currentDatePicker = remindDatePicker;
				activity.showDatePickerDialog(
						0,
						remindDatePicker.getDateText().toString(), true);
			}
		} else {
			if (v == customerNameInput) {
				if (!customerNameInput.onTouchEvent(event)) {
					if (StringUtils.isNullOrEmpty(customerNameInput.getText().toString()
							.trim())) {
						selectedCustomer = null;
					}

					// The first touch requests page MODE_FIRST with the total page count, and that
					// reply builds the dialog. Later touches reopen it with the last cached
					// customerPage.
					if (customerPicker == null) {
						pageNumber = MODE_FIRST;
						requestCustomers(true);
					} else {
						showCustomerDialog(customerPage);
					}
				}
			}
		}
		return false;
	}

	private void requestCustomers(boolean getTotalPage) {
		// Sends the current pageNumber and search customerCode, with the user's staff and shop ids
		// as strings. The reply arrives as action 91.
		activity.showProgressDialog();

		Bundle bundle = new Bundle();

		bundle.putInt("page", pageNumber);
		bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile()
				.getUserInfo().staffId);
		bundle.putString("shopId", "" + GlobalInfo.getInstance().getProfile()
				.getUserInfo().shopId);
		bundle.putString("customerCode", customerCode);
		bundle.putBoolean("GET_TOTAL_PAGE", getTotalPage);
		executeRequest(bundle, 91, SaleActionHandler.getInstance());
	}

	/**
	 * A second check after onClick's: the spinner must have a selection, and the remind date in
	 * dd/MM/yyyy must not make compareWithToday return -1. The content must also be non-empty. The
	 * first failure shows a message and returns false.
	 */
	public boolean validateInput() {
		boolean result = false;

		if (typeSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			activity.showMessage("Bạn chưa chọn loại vấn đề");
		} else if (DateUtils.compareWithToday(
				remindDatePicker.getDateText().toString().trim(),
				"dd/MM/yyyy") == -1) {
			activity.showMessage("Ngày nhắc nhở phải lớn hơn ngày hiện tại");
		} else if (TextUtils.isEmpty(contentInput.getText().toString())) {
			activity.showMessage(getString(R.string.TEXT_NOT_ENTER_CONTENT_));
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}
}
