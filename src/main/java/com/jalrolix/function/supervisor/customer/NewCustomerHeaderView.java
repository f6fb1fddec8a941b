/*
 * A header form that captures a customer's basic fields and a dynamic set of extra attributes,
 * then hands the result to a fragment through a confirmation dialog. Callers feed it customer
 * types with setCustomerTypes, attribute definitions with setExtraAttributes and an optional
 * existing customer with bindCustomer. setExtraAttributes builds one input control per attribute
 * and records it in attributeViews under the attribute id. On save, collectExtraAttributes reads
 * those controls back, using the same type codes, into the customer's attribute value lists.
 * fillCustomer then copies the text fields and the selected type.
 */
package com.jalrolix.function.supervisor.customer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dto.debit.AttributeValue;
import com.jalrolix.function.dto.debit.AttributeValueDetail;
import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.function.sale.customer.ExtraAttributeView;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as its own click, touch, item-click and address listener, so every callback it receives
 * lands in the handlers below.
 */
public class NewCustomerHeaderView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, ItemClickListener, AddressListener {

	public DMSEditTextClearable customerCodeEdit;

	public DMSEditTextClearable customerNameEdit;

	public DMSEditTextClearable houseNumberEdit;

	public DMSEditTextClearable phoneEdit;

	public DMSEditTextClearable noteEdit;

	public Button saveButton;

	ProgressBar addressProgress;

	private Spinner customerTypeSpinner;

	// Danh sach thuoc tinh mo rong
	private ArrayList<ExtraAttribute> extraAttributes = new ArrayList<ExtraAttribute>();

	/**
	 * Maps attribute id to the value control built for it, so collectExtraAttributes can find each
	 * control again; a repeated id keeps only the last control put.
	 */
	public LongSparseArray<View> attributeViews = new LongSparseArray<View>();

	/**
	 * Context cast to GlobalBaseActivity by both constructors; it is used for toasts, dialogs,
	 * date pickers and as the adapter context.
	 */
	private final GlobalBaseActivity activity;

	/**
	 * Parallel to the spinner entries: spinner position i is customerTypes.get(i), which
	 * bindCustomer and fillCustomer rely on.
	 */
	private ArrayList<ChannelType> customerTypes;

	private LinearLayout extraAttributeLayout1, extraAttributeLayout2, extraAttributeLayout3;

	private final int columnCount = 3;

	// Component hien thi (an/hien) cac thuoc tinh mo rong
	private TextView extraAttributeToggle;

	private LinearLayout extraAttributeContainer;

	/**
	 * Null until bindCustomer is given a customer or save is pressed; onClick creates it on first
	 * save, and fillCustomer needs it non-null.
	 */
	private CustomerDto customer;

	/**
	 * Toggle state for the extra-attribute container, flipped on each tap of extraAttributeToggle.
	 */
	private boolean extraAttributesExpanded;

	/**
	 * Fragment passed to the confirmation dialog as its listener; it receives the action ids
	 * chosen in onClick.
	 */
	private BaseFragment actionListener = null;

	public NewCustomerHeaderView(Context context) {
		super(context);
		// The context must be a GlobalBaseActivity or construction fails with a
		// ClassCastException.
		this.activity = (GlobalBaseActivity) context;
		initViews(context);
	}

	public NewCustomerHeaderView(Context context, AttributeSet attrs) {
		// The attribute set is passed on, so XML attributes on this view are applied.
		super(context, attrs);
		this.activity = (GlobalBaseActivity) context;
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so lookups through viewGroup
		// search the inflated children.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_new_customer_header, this, true);

		// Touching the table area hides the keyboard through onTouch.
		ViewGroup table = (ViewGroup) viewGroup.findViewById(R.id.table);

		customerCodeEdit = (DMSEditTextClearable) viewGroup.findViewById(R.id.edCustomerCode);
		customerNameEdit = (DMSEditTextClearable) viewGroup.findViewById(R.id.edCustomerName);
		phoneEdit = (DMSEditTextClearable) viewGroup.findViewById(R.id.edMobilePhone);
		houseNumberEdit = (DMSEditTextClearable) viewGroup.findViewById(R.id.edHouseNumber);
		noteEdit = (DMSEditTextClearable) viewGroup.findViewById(R.id.edNote);
		saveButton = (Button) viewGroup.findViewById(R.id.btSave);
		addressProgress = (ProgressBar) viewGroup.findViewById(R.id.prLoadAddress);
		customerTypeSpinner = (Spinner) viewGroup.findViewById(R.id.spinnerCustomerType);

		extraAttributeLayout1 = (LinearLayout) viewGroup.findViewById(R.id.llExtraAttribute1); // Layout chua
																								// cac thuoc
																								// tinh mo
																								// rong, cot
																								// thu 1
		extraAttributeLayout2 = (LinearLayout) viewGroup.findViewById(R.id.llExtraAttribute2); // Layout chua
																								// cac thuoc
																								// tinh mo
																								// rong, cot
																								// thu 2
		extraAttributeLayout3 = (LinearLayout) viewGroup.findViewById(R.id.llExtraAttribute3); // Layout chua
																								// cac thuoc
																								// tinh mo
																								// rong, cot
																								// thu 3

		table.setOnTouchListener(this);
		saveButton.setOnClickListener(this);

		extraAttributeToggle = (TextView) viewGroup.findViewById(R.id.tvExtraAttribute);
		extraAttributeToggle.setOnClickListener(this);

		extraAttributeContainer = (LinearLayout) viewGroup.findViewById(R.id.llExtraAttribute);
	}

	@Override
	public void setAddressLoading(boolean enable) {
		// INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not shift
		// while the address loads.
		if (addressProgress != null) {
			if (enable) {
				addressProgress.setVisibility(View.VISIBLE);
			} else {
				addressProgress.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Xoa thong tin cac truong thong tin, an phan thuoc tinh mo rong
	 * 
	 */
	public void clearForm() {
		// Unlike clearInputs, this also re-enables save, resets the type spinner to the first
		// entry and collapses the extra attributes.
		customerNameEdit.setText("");
		customerCodeEdit.setText("");
		phoneEdit.setText("");
		houseNumberEdit.setText("");
		noteEdit.setText("");
		saveButton.setEnabled(true);

		// Guards setSelection(0) against a spinner with no adapter or no entries.
		if (customerTypes != null && customerTypes.size() > 0) {
			customerTypeSpinner.setSelection(0);
		}

		// Dong layout chua cac thuoc tinh mo rong
		ViewUtils.setVisible(extraAttributeContainer, false);
	}

	/**
	 * Cap nhat danh sach loai khach hang
	 * 
	 * @param customerTypes
	 *            Danh sach loai khach hang
	 */
	public void setCustomerTypes(ArrayList<ChannelType> customerTypes) {
		// Names are copied in list order so that spinner positions match customerTypes indices.
		String customerTypeNames[] = new String[customerTypes.size()];
		this.customerTypes = customerTypes;
		for (int i = 0; i < customerTypes.size(); i++) {
			customerTypeNames[i] = customerTypes.get(i).channelTypeName;
		}

		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, customerTypeNames);
		customerTypeSpinner.setAdapter(adapter);
	}

	public void setActionListener(BaseFragment actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Cap nhap thong tin Khach hang
	 * 
	 * @param customer
	 *            CustomerDto
	 */
	public void bindCustomer(CustomerDto customer) {
		// A null customer is only stored; the form fields keep whatever they showed before.
		this.customer = customer;
		if (customer != null) {
			customerNameEdit.setText(customer.customerName);
			phoneEdit.setText(customer.mobilePhone);
			houseNumberEdit.setText(customer.houseNumber);
			noteEdit.setText(customer.note);
			if (customerTypes != null) {
				// Selects the first type whose channelTypeId equals the customer's; with no match,
				// or no types set yet, the spinner selection is left as it was.
				for (int i = 0; i < customerTypes.size(); i++) {
					if (customerTypes.get(i).channelTypeId == customer.customerTypeId) {
						customerTypeSpinner.setSelection(i);
						break;
					}
				}
			}

			// Khong cho phep chinh sua thong tin khach hang
			if (customer.editMode == 2) {
				// editMode 2 hides save and locks name, phone, house number and note, clear
				// buttons included; the customer code field is not touched here.
				saveButton.setVisibility(View.INVISIBLE);
				customerNameEdit.setEnabled(false);
				customerNameEdit.setClearButtonEnabled(false);
				phoneEdit.setEnabled(false);
				phoneEdit.setClearButtonEnabled(false);
				houseNumberEdit.setEnabled(false);
				houseNumberEdit.setClearButtonEnabled(false);
				noteEdit.setEnabled(false);
				noteEdit.setClearButtonEnabled(false);
			}
		}
	}

	/**
	 * Kiem tra du lieu hop le
	 */
	public boolean validateInput() {
		// Checks run in order and only the first failure is reported. For example, with a blank
		// code and a blank name only the code message is shown.
		boolean result = false;
		String errorMsg = "";

		if (StringUtils.isNullOrEmpty(customerCodeEdit.getText().toString().trim())) {
			errorMsg = StringUtils.getString(activity, R.string.TEXT_REQUEST_INPUT_CUSTOMER_CODE);
		} else if (StringUtils.isNullOrEmpty(customerNameEdit.getText().toString().trim())) {
			errorMsg = StringUtils.getString(activity, R.string.TEXT_REQUEST_INPUT_CUSTOMER_NAME);

		} else if (customerTypes == null) {
			errorMsg = StringUtils.getString(activity, R.string.TEXT_REQUEST_CHOOSE_CUSTOMER_TYPE);

		} else if (!DateUtils.isValidCustomerCode(customerCodeEdit.getText().toString().trim())) {
			errorMsg = StringUtils.getString(activity, R.string.TEXT_NOTIFY_CUSTOMER_CODE_NOT_VALID);
		} else if (!DateUtils.isValidCustomerName(customerNameEdit.getText().toString())) {
			errorMsg = StringUtils.getString(activity, R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID);

		} else {
			result = true;
		}

		// errorMsg stays empty only when every check passed, so a toast appears exactly when
		// result is false.
		if (!StringUtils.isNullOrEmpty(errorMsg)) {
			activity.showToastMessage(errorMsg, Toast.LENGTH_LONG);
		}

		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewUtils.hideKeyboard(getContext(), this);
		// Returning false lets the touch continue to normal handling after the keyboard is hidden.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (validateInput()) {
				// Existing attribute lists are cleared so each save rebuilds them from the
				// controls instead of appending duplicates.
				if (customer == null) {
					customer = new CustomerDto();
				} else {
					customer.attributeValues.clear();
					customer.attributeValueDetails.clear();
				}

				// Hien thi bang xac nhan tao khach hang
				if (customer.editMode == 0) {
					// editMode 0 asks to create, with positive action 104. editMode 1 asks to
					// edit, with 103. The negative button uses -1 and the customer object travels
					// with the dialog. Any other mode shows no dialog.
					ViewUtils.showConfirmDialog(actionListener, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER), StringUtils.getString(activity, R.string.TEXT_AGREE),
							104, StringUtils.getString(activity, R.string.TEXT_DENY), -1, customer);
				}

				// Hien thi bang xac nhan chinh sua thong tin khach hang
				else if (customer.editMode == 1) {
					ViewUtils.showConfirmDialog(actionListener, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_EDIT_CUSTOMER),
							StringUtils.getString(activity, R.string.TEXT_AGREE), 103,
							StringUtils.getString(activity, R.string.TEXT_DENY), -1, customer);
				}
			}
		} else if (v == extraAttributeToggle) {
			// An/hien layout thuoc tinh mo rong
			extraAttributesExpanded = !extraAttributesExpanded;
			if (extraAttributesExpanded) {
				ViewUtils.setVisible(extraAttributeContainer, true);
			} else {
				ViewUtils.setVisible(extraAttributeContainer, false);
			}
		}

		// Runs after every click handled here, whether or not validation passed.
		ViewUtils.hideKeyboard((Activity) getContext());
	}

	@Override
	public void setAddress(String address) {
		houseNumberEdit.setText(address);
	}

	public void setEditable(boolean isEditable) {
		// Only the save button follows isEditable; the five text fields are disabled and restyled
		// on every call.
		saveButton.setEnabled(isEditable);
		customerCodeEdit.setEnabled(false);
		customerCodeEdit.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		// Padding is set after the background so the fields keep a 5dp inset with the disabled
		// drawable.
		customerCodeEdit.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));

		customerNameEdit.setEnabled(false);
		customerNameEdit.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		customerNameEdit.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		customerNameEdit.requestFocus();
		houseNumberEdit.setEnabled(false);
		houseNumberEdit.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		houseNumberEdit.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		houseNumberEdit.requestFocus();
		phoneEdit.setEnabled(false);
		phoneEdit.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		phoneEdit.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		phoneEdit.requestFocus();
		noteEdit.setEnabled(false);
		noteEdit.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		noteEdit.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		noteEdit.requestFocus();
	}

	public void clearInputs() {
		customerCodeEdit.setText("");
		customerNameEdit.setText("");
		houseNumberEdit.setText("");
		phoneEdit.setText("");
		noteEdit.setText("");
	}

	public DMSEditTextClearable getHouseNumberField() {
		return houseNumberEdit;
	}

	public void setExtraAttributes(ArrayList<ExtraAttribute> dataSource) {
		// An empty list hides the toggle and container but keeps the previous extraAttributes and
		// attributeViews.
		if (dataSource.size() > 0) {
			// Cap nhat thuoc tinh mo rong
			this.extraAttributes = dataSource;

			// The old control map is dropped before the columns are rebuilt, so ids from an
			// earlier list cannot point at detached views.
			attributeViews.clear();

			// Xoa cac thuoc tinh mo rong cu
			extraAttributeLayout1.removeAllViews();
			extraAttributeLayout2.removeAllViews();
			extraAttributeLayout3.removeAllViews();

			// Hien thi theo grid
			int i = 0;
			// Items fill columns left to right, row by row. Five items normally go 1,2,1,2,1. When
			// AppConfig.isMockEnabled() is true they go 1,2,3,1,2.
			int length = dataSource.size();
			while (i < length) {
				// Column 1 always receives the item at i; the pre-increment then moves to the next
				// item for column 2.
				extraAttributeLayout1.addView(createAttributeView(dataSource.get(i)));  // Them vao cot 1

				// Them vao cot 2
				if (++i < length) {
					extraAttributeLayout2.addView(createAttributeView(dataSource.get(i)));
					i++;
				}

				// Them vao cot 3
				if (AppConfig.isMockEnabled() && i < length) {
					extraAttributeLayout3.addView(createAttributeView(dataSource.get(i)));

					i++;
				}
			}

			// Hien thi button thuoc tinh mo rong
			ViewUtils.setVisible((View) extraAttributeToggle, true);
		} else {
			// Khong hien thi thuoc tinh mo rong
			ViewUtils.setVisible((View) extraAttributeToggle, false);
			ViewUtils.setVisible(extraAttributeContainer, false);
		}
	}

	private ExtraAttributeView createAttributeView(ExtraAttribute extraAttribute) {
		View control = null;
		ExtraAttributeView extraView = new ExtraAttributeView(activity, this);
		extraView.showName(extraAttribute);

		// The type codes here must match those in collectExtraAttributes, which casts each stored
		// control based on the same codes.
		if (extraAttribute.getType() == 4) {
			if (!StringUtils.isNullOrEmpty(extraAttribute.getOptionIdText()) && !StringUtils.isNullOrEmpty(extraAttribute.getOptionNameText())) {
				// A -1 id and a "choose" label are put in front, so position 0 is a placeholder.
				// For example, ids text "7;@;9" yields ids [-1, 7, 9].
				String attributeValues = "-1;@;" + extraAttribute.getOptionIdText(); // Add gia tri mac dinh
				String attributeNames = DateUtils.getString(R.string.TEXT_CHOOSE_VALUE) + ";@;" + extraAttribute.getOptionNameText();

				// Loai yeu cau chon
				extraAttribute.setOptionIds(attributeValues.split(Pattern.quote(";@;")));
				extraAttribute.setOptionNames(attributeNames.split(Pattern.quote(";@;")));
			}

			// With an empty id or name text, the option arrays keep whatever they already held.
			control = extraView.createSpinner(extraAttribute, -1);
		} else if (extraAttribute.getType() == 5) {
			if (!StringUtils.isNullOrEmpty(extraAttribute.getOptionIdText()) && !StringUtils.isNullOrEmpty(extraAttribute.getOptionNameText())) {
				// Multi-choice options get no placeholder, so option index i lines up with the
				// selected-value key i read in addMultiChoiceAttribute.
				extraAttribute.setOptionIds(extraAttribute.getOptionIdText().split(Pattern.quote(";@;")));
				extraAttribute.setOptionNames(extraAttribute.getOptionNameText().split(Pattern.quote(";@;")));
			}

			control = extraView.createListSpinner(extraAttribute, -1);
		} else if (extraAttribute.getType() == 3) {
			// Action id 3 is what onItemClick's date-picker case listens for.
			control = extraView.createDateInput(extraAttribute, 3);
		} else if (extraAttribute.getType() == 2) {
			control = extraView.createNumberInput(extraAttribute, -1);
		} else {
			control = extraView.createTextInput(extraAttribute, -1);
		}

		extraView.addValueView(control);
		// Only the value control is stored, not the wrapper; that is the view
		// collectExtraAttributes reads back.
		attributeViews.put(extraAttribute.getAttributeId(), control);

		return extraView;
	}

	@Override
	public void onItemClick(int actionId, View v, Object data) {
		switch (actionId) {
		case 3:
			// Only date inputs are created with action id 3, so v is expected to be a
			// DMSEditTextDatePicker here.
			DMSEditTextDatePicker dp = (DMSEditTextDatePicker) v;
			// The picker is stored on the activity so the date dialog's result can be written back
			// into this field.
			activity.currentDatePicker = dp;

			// Xu ly date picker
			String date = activity.currentDatePicker.getDateText().toString();
			if (StringUtils.isNullOrEmpty(date)) {
				// An empty field opens the dialog on today's date in the same dd/MM/yyyy format
				// the field uses.
				date = DateUtils.getCurrentDate("dd/MM/yyyy");
			}
			activity.showDatePickerDialog(0, date, true);
			break;
		}
	}

	/**
	 * Lay du lieu tu Form nhap thong tin san de tao moi khach hang
	 */
	public void fillCustomer() {
		// Attribute values are collected before the plain fields. This fills lists that onClick
		// has already cleared or created, so customer must be non-null here.
		collectExtraAttributes(extraAttributes);

		// The code is trimmed and upper-cased; for example " ab12 " is stored as "AB12".
		customer.customerCode = customerCodeEdit.getText().toString().trim().toUpperCase();
		customer.customerName = customerNameEdit.getText().toString().trim();
		customer.houseNumber = houseNumberEdit.getText().toString().trim();
		customer.mobilePhone = phoneEdit.getText().toString().trim();
		customer.note = noteEdit.getText().toString().trim();
		// The spinner position indexes customerTypes directly, so the list set in setCustomerTypes
		// must still match the spinner.
		customer.customerTypeId = customerTypes.get(customerTypeSpinner.getSelectedItemPosition()).channelTypeId;
	}

	/**
	 * Lay gia tri thuoc tinh mo rong
	 * 
	 * @param dataSource
	 */
	public void collectExtraAttributes(ArrayList<ExtraAttribute> dataSource) {
		int length = dataSource.size();
		for (int i = 0; i < length; i++) {
			ExtraAttribute extraAttribute = dataSource.get(i);
			// Looks up the control registered under this attribute's id; a missing entry yields
			// null, which each add method skips.
			View attributeView = attributeViews.get(extraAttribute.getAttributeId());
			if (extraAttribute.getType() == 4) {
				addSingleChoiceAttribute((Spinner) attributeView, extraAttribute);
			} else if (extraAttribute.getType() == 5) {
				addMultiChoiceAttribute((Spinner) attributeView, extraAttribute);
			} else if (extraAttribute.getType() == 3) {
				addDateAttribute((DMSEditTextClearable) attributeView, extraAttribute);
			} else if (extraAttribute.getType() == 2) {
				addEditTextAttribute((DMSEditTextClearable) attributeView, extraAttribute);
			} else {
				addTextAttribute((DMSEditTextClearable) attributeView, extraAttribute);
			}
		}
	}

	/**
	 * Dien du lieu vao thuoc tinh kieu van ban
	 * 
	 * @param view
	 * @param extraAttribute
	 */
	private void addTextAttribute(DMSEditTextClearable view,
			ExtraAttribute extraAttribute) {
		if (view != null) {
			// Blank or whitespace-only input adds no value, so the attribute is left out of the
			// customer.
			String attributeValue = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(attributeValue)) {
				// Dien thong tin customer
				AttributeValue customerAttributeValue = new AttributeValue();
				customerAttributeValue.setAttributeId(extraAttribute.getAttributeId());
				// Each value is tagged with the CUSTOMER table, status 1, the logged-in user from
				// GlobalInfo and the current time.
				customerAttributeValue.setTableName("CUSTOMER");
				customerAttributeValue.setValue(attributeValue);
				customerAttributeValue.setStatus(1);
				customerAttributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
				customerAttributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				customerAttributeValue.setCreateDate(DateUtils.getCurrentDateTime());
				customer.attributeValues.add(customerAttributeValue);
			}
		}
	}

	/**
	 * Dien du lieu vao thuoc tinh kieu Chu cai
	 * 
	 * @param view
	 * @param extraAttribute
	 */
	private void addEditTextAttribute(DMSEditTextClearable view,
			ExtraAttribute extraAttribute) {
		if (view != null) {
			// Used for type 2 (number) attributes; stores the trimmed text the same way as
			// addTextAttribute.
			String attributeValue = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(attributeValue)) {
				// Dien thong tin customer
				AttributeValue customerAttributeValue = new AttributeValue();
				customerAttributeValue.setAttributeId(extraAttribute.getAttributeId());
				customerAttributeValue.setTableName("CUSTOMER");
				customerAttributeValue.setValue(attributeValue);
				customerAttributeValue.setStatus(1);
				customerAttributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
				customerAttributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				customerAttributeValue.setCreateDate(DateUtils.getCurrentDateTime());
				customer.attributeValues.add(customerAttributeValue);
			}
		}
	}

	/**
	 * Dien du lieu vao thuoc tinh kieu ngay
	 * 
	 * @param view
	 * @param extraAttribute
	 */
	private void addDateAttribute(DMSEditTextClearable view,
			ExtraAttribute extraAttribute) {
		if (view != null) {
			String attributeValue = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(attributeValue)) {
				AttributeValue customerAttributeValue = new AttributeValue();
				customerAttributeValue.setAttributeId(extraAttribute.getAttributeId());
				customerAttributeValue.setTableName("CUSTOMER");
				// The field shows dd/MM/yyyy and the stored value is yyyy-MM-dd; for example
				// 05/03/2021 becomes 2021-03-05.
				customerAttributeValue.setValue(DateUtils.convertDateFormat(attributeValue, "dd/MM/yyyy", "yyyy-MM-dd"));
				customerAttributeValue.setStatus(1);
				customerAttributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
				customerAttributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				customerAttributeValue.setCreateDate(DateUtils.getCurrentDateTime());
				customer.attributeValues.add(customerAttributeValue);
			}
		}
	}

	/**
	 * Dien du lieu vao thuoc tinh kieu Checkbox
	 * 
	 * @param view
	 * @param extraAttribute
	 */
	private void addMultiChoiceAttribute(Spinner view, ExtraAttribute extraAttribute) {
		// A header value is added only when at least one option is selected; the chosen options go
		// into separate detail records.
		if (view != null && extraAttribute.getSelectedValues().size() > 0) {
			AttributeValue customerAttributeValue = new AttributeValue();
			customerAttributeValue.setAttributeId(extraAttribute.getAttributeId());
			customerAttributeValue.setTableName("CUSTOMER");
			customerAttributeValue.setStatus(1);
			customerAttributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
			customerAttributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
			customerAttributeValue.setCreateDate(DateUtils.getCurrentDateTime());
			customer.attributeValues.add(customerAttributeValue);

			int length = extraAttribute.getOptionIds().length;
			ArrayList<AttributeValueDetail> checkboxValues = new ArrayList<AttributeValueDetail>();
			for (int i = 0; i < length; i++) {
				// Selected values are looked up by option index as a long key; an empty value at
				// an index means that option is unselected.
				String value = extraAttribute.getSelectedValues().get((long) i);
				if (!StringUtils.isNullOrEmpty(value)) {

					AttributeValueDetail customerAttributeValueDetail = new AttributeValueDetail();
					// The selected value must parse as a long, or parseLong throws
					// NumberFormatException.
					customerAttributeValueDetail.setAttributeDetailId(Long.parseLong(value));
					customerAttributeValueDetail.setRemark(extraAttribute.getOptionNames()[i]);
					customerAttributeValueDetail.setTableName("CUSTOMER");
					customerAttributeValueDetail.setStatus(1);
					customerAttributeValueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
					customerAttributeValueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
					customerAttributeValueDetail.setCreateDate(DateUtils.getCurrentDateTime());
					checkboxValues.add(customerAttributeValueDetail);
				}
			}
			// Details are keyed by attribute id, and attributeValueDetails was cleared in onClick
			// before this runs.
			customer.attributeValueDetails.put(extraAttribute.getAttributeId(), checkboxValues);
		}
	}

	/**
	 * Dien du lieu vao thuoc tinh kieu Radio-button
	 * 
	 * @param view
	 * @param extraAttribute
	 */
	private void addSingleChoiceAttribute(Spinner view, ExtraAttribute extraAttribute) {
		if (view != null) {
			int selectedPosition = view.getSelectedItemPosition();
			// Position 0 is the placeholder added in createAttributeView, so it records nothing.
			// For example, ids [-1, 7, 9] at position 2 store detail id 9 with the third name.
			if (selectedPosition > 0 && selectedPosition < extraAttribute.getOptionIds().length) {
				AttributeValue customerAttributeValue = new AttributeValue();
				customerAttributeValue.setAttributeId(extraAttribute.getAttributeId());
				customerAttributeValue.setTableName("CUSTOMER");
				customerAttributeValue.setStatus(1);
				customerAttributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
				customerAttributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				customerAttributeValue.setCreateDate(DateUtils.getCurrentDateTime());
				customer.attributeValues.add(customerAttributeValue);

				ArrayList<AttributeValueDetail> checkboxValues = new ArrayList<AttributeValueDetail>();

				AttributeValueDetail customerAttributeValueDetail = new AttributeValueDetail();
				customerAttributeValueDetail.setAttributeDetailId(Long.parseLong(extraAttribute.getOptionIds()[view.getSelectedItemPosition()]));
				customerAttributeValueDetail.setRemark(extraAttribute.getOptionNames()[view.getSelectedItemPosition()]);
				customerAttributeValueDetail.setTableName("CUSTOMER");
				customerAttributeValueDetail.setStatus(1);
				customerAttributeValueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
				customerAttributeValueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				customerAttributeValueDetail.setCreateDate(DateUtils.getCurrentDateTime());
				checkboxValues.add(customerAttributeValueDetail);
				// The single choice is stored as a one-element detail list, in the same shape as
				// the multi-choice case.
				customer.attributeValueDetails.put(extraAttribute.getAttributeId(), checkboxValues);
			}
		}
	}
}
