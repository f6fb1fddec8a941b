/*
 * Runs a customer form as a chain of requests and answers. onCreate chooses new or edit mode,
 * onCreateView binds and fills the views and asks for form data (201), and onDataEvent reacts to
 * each request code. Dialog choices come back through onItemClick as action codes: confirmation
 * leads to collectCustomer, then either 103 or 207 followed by 104. The steps share state in
 * fields: customer is what gets saved, cusLat and cusLng the point, formData the cached form data,
 * attributeViews the input for each attribute id.
 */
package com.jalrolix.function.sale.customer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.AttributeValue;
import com.jalrolix.function.dto.debit.AttributeValueDetail;
import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.view.CustomerFormData;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The sales staff's form for a new customer: code, name, phone, customer type, address (typed, or
 * picked on the map in LocationUpdateFragment), a note and the extra attributes in three columns.
 * Saving asks for confirmation, checks for similar customers (207) and sends the customer (104),
 * waiting for approval (status 2), with its history and its position. With a CUSTOMER_ID it edits
 * that customer instead: filled from the local database and saved over it (103).
 */
public class AddCustomerFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tag built from the class name, for finding this fragment in the fragment manager.
	 */
	public static final String FRAGMENT_TAG = AddCustomerFragment.class.getName();

	/** Request code of the map picker's result. */
	private static final int REQUEST_LOCATION = 1;
	/**
	 * Confirmation action; it shares its number with the create request code, but actions reach
	 * onItemClick and request codes reach onDataEvent, so they never meet.
	 */
	private static final int ACTION_CONFIRM_CREATE = 104;
	/**
	 * Action that submits the new customer without another similarity check.
	 */
	private static final int ACTION_SAVE_ANYWAY = 208;
	/**
	 * Action of the success alert's button: it clears the form, and in edit mode also leaves the
	 * screen.
	 */
	private static final int ACTION_CREATED = 1;
	/**
	 * Answers of the leave dialog: agree goes back, while deny has no case in onItemClick and
	 * falls to the base class.
	 */
	private static final int ACTION_AGREE_EXIT = 11;
	private static final int ACTION_DENY_EXIT = 12;
	/**
	 * Returned by handleBack while its dialog is open, so the caller does not go back yet.
	 */
	private static final int ACTION_CONFIRM_EXIT = 10;
	/** Action of a date attribute's picker (ExtraAttributeView). */
	private static final int ACTION_PICK_DATE = 3;

	/**
	 * Bound by ButterKnife in onCreateView and released in onDestroyView; these views are only
	 * valid between those two calls.
	 */
	DMSEditTextClearable etCustomerCode;
	DMSEditTextClearable etCustomerName;
	DMSEditTextClearable etCustomerPhoneNumber;
	Spinner spRetail;
	EditText etCustomerAddress;
	ImageView ivLocation;
	LinearLayout llAddress;
	DMSTextareaClearable etCustomerCodeNoteStatus;
	LinearLayout llAdd;
	DMSButtonWhite llReinput;
	DMSButtonWhite llAddCustomer;
	LinearLayout llButton;
	RelativeLayout content;
	TextView tvErrorUsername;
	TextView tvErrorCode;
	LinearLayout llExtraAttribute;
	LinearLayout llExtraAttribute1;
	LinearLayout llExtraAttribute2;
	LinearLayout llExtraAttribute3;
	LinearLayout llOption;
	ImageView ivArrow;

	private Unbinder unbinder;
	/**
	 * Read from the arguments (0 if absent) and only passed on to the map picker.
	 */
	private int staffSaleId;
	/**
	 * Customer point; a value of zero or less counts as unknown and is replaced by the device
	 * position in onCreateView and resetForm.
	 */
	private double cusLat;
	private double cusLng;
	/**
	 * Whether the extra-attribute panel is open; it starts closed and llOption flips it.
	 */
	private boolean extraAttributesExpanded;
	/**
	 * Cached answer of 201; it outlives view rebuilds, so onCreateView refills the spinner and
	 * attributes without asking again.
	 */
	private CustomerFormData formData;
	/**
	 * Both lists start empty so validateForm and collectCustomer can run before 201 answers; an
	 * empty type list makes validateForm fail.
	 */
	private ArrayList<ChannelType> customerTypes = new ArrayList<ChannelType>();
	private ArrayList<ExtraAttribute> extraAttributes = new ArrayList<ExtraAttribute>();
	/**
	 * Attribute id to input view, read by collectCustomer; it is cleared and refilled with the
	 * columns.
	 */
	private LongSparseArray<View> attributeViews = new LongSparseArray<View>();
	/**
	 * The customer being edited or last collected. collectCustomer replaces it and resetForm swaps
	 * in a fresh one.
	 */
	private CustomerDto customer = new CustomerDto();
	// with a CUSTOMER_ID the form edits that customer (filled from the local database, saved by 103)
	public boolean editMode;

	/**
	 * The arguments are read in onCreate: staffSaleId, and an optional CUSTOMER_ID that switches
	 * to edit mode.
	 */
	public static AddCustomerFragment newInstance(Bundle args) {
		AddCustomerFragment f = new AddCustomerFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing key gives 0.
			staffSaleId = args.getInt("staffSaleId");
			// Only a positive id turns on edit mode, and the local row then replaces the default
			// empty customer.
			if (args.getLong("CUSTOMER_ID") > 0) {
				customer = DatabaseManager.getInstance().getCustomerById(String.valueOf(args.getLong("CUSTOMER_ID")));
				editMode = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_add_customer_fragment, container, false);
		// The base class wraps the inflated layout, and binding runs on the view it returns, so
		// the bound ids must be inside that view.
		View view = super.onCreateView(inflater, root, savedInstanceState);
		unbinder = ButterKnife.bind(this, view);
		setTitle(StringUtils.getString(activity, editMode ? R.string.TITLE_EDIT_CUSTOMER : R.string.TITLE_CREATE_NEW_CUSTOMER));
		llAddress.setOnClickListener(this);
		ivLocation.setOnClickListener(this);
		llOption.setOnClickListener(this);
		llReinput.setOnClickListener(this);
		llAddCustomer.setOnClickListener(this);
		etCustomerCode.setHint(DateUtils.getString(R.string.TEXT_CUSTOMER_CODE));
		etCustomerName.setHint(DateUtils.getString(R.string.TEXT_CUSTOMER_NAME));
		etCustomerPhoneNumber.setHint(DateUtils.getString(R.string.TEXT_PHONE_NUMBER));
		etCustomerCodeNoteStatus.setHint(DateUtils.getString(R.string.TEXT_NOTE));
		((TextView) view.findViewById(R.id.tvExtraAttribute)).setText(R.string.TEXT_EXTRA_ATTRIBUTE);
		llReinput.setText(R.string.TEXT_REINPUT);
		// Error labels start hidden, and the panel follows extraAttributesExpanded, which is false
		// at first.
		hideErrors();
		showExtraAttributes();
		// Fills from the stored customer only while no point is known, so a later rebuild of the
		// view keeps a point already chosen instead of reloading the stored one.
		if (editMode && cusLat <= 0) {
			etCustomerCode.setText(customer.customerCode);
			etCustomerName.setText(customer.customerName);
			etCustomerPhoneNumber.setText(customer.phone);
			etCustomerAddress.setText(customer.getAddress());
			cusLat = customer.lat;
			cusLng = customer.lng;
		}
		// The customer is placed where the user stands until a point is picked on the map.
		if (cusLat <= 0 || cusLng <= 0) {
			cusLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			cusLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			fillAddress(new GeoPoint(cusLat, cusLng));
		}
		// The first build asks the server; later builds reuse formData.
		if (formData == null) {
			requestFormData();
		} else {
			setCustomerTypes(formData.getCustomerTypes());
			buildExtraAttributes(formData.getExtraAttributes());
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check makes a second call do nothing.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	/**
	 * The customer types and the extra attributes of the form (201).
	 */
	private void requestFormData() {
		// The progress dialog is closed in the 201 branch of onDataEvent or in onErrorEvent.
		activity.showProgressDialog();
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		executeRequest(data, 201, SaleActionHandler.getInstance());
	}

	/**
	 * Puts the address of the point in the address field, unless the user typed one.
	 */
	private void fillAddress(final GeoPoint point) {
		// Coordinates of zero or less are treated as no fix, and nothing is looked up.
		if (point.getLatitude() <= 0 || point.getLongitude() <= 0) {
			return;
		}
		new Geocoder2().getAddressAsync(point, new Geocoder2.GeocodeListener() {
			@Override
			public void onStart(Geocoder2 geocoder) {
			}

			@Override
			public void onResult(GeocodeResult result) {
				// The answer arrives later, when the view may be unbound (field null) or the user
				// may have typed an address. Both are checked before the first match is written.
				if (result.getStatus() == ResponseStatus.OK && etCustomerAddress != null
						&& StringUtils.isNullOrEmpty(etCustomerAddress.getText().toString().trim())) {
					etCustomerAddress.setText(result.getItem(0).getAddress());
				}
			}
		});
	}

	/**
	 * Opens the map over this form; its save button returns the address and point here.
	 */
	private void openLocationPicker() {
		Bundle args = new Bundle();
		// The picker opens on the current point and hands back cusLat, cusLng and addressLine
		// through onActivityResult.
		args.putInt("staffSaleId", staffSaleId);
		args.putDouble("lat", cusLat);
		args.putDouble("lng", cusLng);
		LocationUpdateFragment f = LocationUpdateFragment.newInstance(args);
		// Setting this fragment as target with REQUEST_LOCATION routes the picker's result to
		// onActivityResult here.
		f.setTargetFragment(this, REQUEST_LOCATION);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The picker is added over the form rather than replacing it, so the form's views and
		// fields remain; the back stack entry lets back close the picker.
		transaction.add(R.id.flMainContent, f, LocationUpdateFragment.TAG);
		transaction.addToBackStack(LocationUpdateFragment.TAG);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION) {
			// A cancelled pick leaves point and address unchanged; a returned address overwrites
			// typed text, unlike fillAddress.
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Missing extras give 0, which later counts as an unknown point.
				cusLat = data.getDoubleExtra("cusLat", 0);
				cusLng = data.getDoubleExtra("cusLng", 0);
				String address = data.getStringExtra("addressLine");
				if (!StringUtils.isNullOrEmpty(address) && etCustomerAddress != null) {
					etCustomerAddress.setText(address);
				}
			}
		} else {
			// Other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == llAddress || v == ivLocation) {
			openLocationPicker();
		} else if (v == llOption) {
			extraAttributesExpanded = !extraAttributesExpanded;
			showExtraAttributes();
		} else if (v == llReinput) {
			resetForm();
		} else if (v == llAddCustomer) {
			// The confirmation answers ACTION_CONFIRM_CREATE on agree; deny passes -1.
			if (validateForm()) {
				ViewUtils.showConfirmDialog(this, activity,
						StringUtils.getString(activity, editMode ? R.string.TEXT_NOTIFY_ACTION_EDIT_CUSTOMER
								: R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER),
						StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_CONFIRM_CREATE,
						StringUtils.getString(activity, R.string.TEXT_DENY), -1, null);
			}
		} else {
			super.onClick(v);
		}
		// Runs after every click, including those handed to the base class.
		ViewUtils.hideKeyboard(getActivity());
	}

	private void showExtraAttributes() {
		ViewUtils.setVisible(llExtraAttribute, extraAttributesExpanded);
		ivArrow.setImageResource(extraAttributesExpanded ? R.drawable.ic_up_arrow
				: R.drawable.ic_arrow_down_sign);
	}

	private void setCustomerTypes(ArrayList<ChannelType> types) {
		customerTypes = types;
		// names follows types index for index, so a spinner position indexes customerTypes
		// directly.
		String[] names = new String[types.size()];
		for (int i = 0; i < types.size(); i++) {
			names[i] = types.get(i).channelTypeName;
		}
		int selected = 0;
		// Edit mode selects the type whose id matches the customer's, and with no match the first
		// type stays selected; a new customer always starts at 0.
		for (int i = 0; editMode && i < types.size(); i++) {
			selected = types.get(i).channelTypeId == customer.customerTypeId ? i : selected;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		spRetail.setAdapter(adapter);
		spRetail.setSelection(selected);
	}

	/**
	 * Lays the attribute inputs out in three columns, one attribute per column in turn.
	 */
	private void buildExtraAttributes(ArrayList<ExtraAttribute> attributes) {
		extraAttributes = attributes;
		// Old views and map entries go first, so a rebuild such as resetForm leaves no stale
		// inputs or values.
		attributeViews.clear();
		llExtraAttribute1.removeAllViews();
		llExtraAttribute2.removeAllViews();
		llExtraAttribute3.removeAllViews();
		LinearLayout[] columns = {llExtraAttribute1, llExtraAttribute2, llExtraAttribute3};
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < attributes.size(); i++) {
			// Round robin by index: attributes 0, 3 and 6 go to the first column, 1, 4 and 7 to
			// the second, 2, 5 and 8 to the third.
			columns[i % 3].addView(createAttributeView(attributes.get(i)), params);
		}
		// The toggle row shows only when there are attributes; with none the panel is hidden
		// whatever extraAttributesExpanded holds.
		ViewUtils.setVisible(llOption, attributes.size() > 0);
		if (attributes.isEmpty()) {
			ViewUtils.setVisible(llExtraAttribute, false);
		}
	}

	private View createAttributeView(ExtraAttribute attribute) {
		ExtraAttributeView view = new ExtraAttributeView(activity, this);
		view.showName(attribute);
		View input;
		if (attribute.getType() == 4) {
			// A single choice starts with a "choose" entry that stands for no value.
			if (!StringUtils.isNullOrEmpty(attribute.getOptionIdText())
					&& !StringUtils.isNullOrEmpty(attribute.getOptionNameText())) {
				// Entries are separated by ';@;', which Pattern.quote makes split take literally.
				// Prepending -1 and the choose label puts the empty choice at index 0, so ids
				// a;@;b become [-1, a, b]. Each call splits the raw text again, so rebuilding
				// never stacks choose entries.
				attribute.setOptionIds(("-1;@;" + attribute.getOptionIdText()).split(Pattern.quote(";@;")));
				attribute.setOptionNames((DateUtils.getString(R.string.TEXT_CHOOSE_VALUE) + ";@;"
						+ attribute.getOptionNameText()).split(Pattern.quote(";@;")));
			}
			input = view.createSpinner(attribute, -1);
		} else if (attribute.getType() == 5) {
			if (!StringUtils.isNullOrEmpty(attribute.getOptionIdText())
					&& !StringUtils.isNullOrEmpty(attribute.getOptionNameText())) {
				// Multi-choice options are taken as given, with no placeholder.
				attribute.setOptionIds(attribute.getOptionIdText().split(Pattern.quote(";@;")));
				attribute.setOptionNames(attribute.getOptionNameText().split(Pattern.quote(";@;")));
			}
			input = view.createListSpinner(attribute, -1);
		} else if (attribute.getType() == 3) {
			// Only date inputs get an action; tapping one comes back as ACTION_PICK_DATE in
			// onItemClick.
			input = view.createDateInput(attribute, ACTION_PICK_DATE);
		} else if (attribute.getType() == 2) {
			// Type 2 gets a number input; any other type falls back to a text input.
			input = view.createNumberInput(attribute, -1);
		} else {
			input = view.createTextInput(attribute, -1);
		}
		view.addValueView(input);
		// Keyed by attribute id, so if two attributes shared an id only the last view would be
		// kept.
		attributeViews.put(attribute.getAttributeId(), input);
		return view;
	}

	private boolean validateForm() {
		hideErrors();
		String code = etCustomerCode.getText().toString().trim();
		String name = etCustomerName.getText().toString().trim();
		// Checks run in order, code before name, and stop at the first failure, showing that one
		// error and focusing its field.
		if (StringUtils.isNullOrEmpty(code)) {
			showError(tvErrorCode, R.string.TEXT_REQUEST_INPUT_CUSTOMER_CODE);
			etCustomerCode.requestFocus();
		} else if (!DateUtils.isValidCustomerCode(code)) {
			showError(tvErrorCode, R.string.TEXT_NOTIFY_CUSTOMER_CODE_NOT_VALID);
			etCustomerCode.requestFocus();
		} else if (StringUtils.isNullOrEmpty(name)) {
			showError(tvErrorUsername, R.string.TEXT_REQUEST_INPUT_CUSTOMER_NAME);
			etCustomerName.requestFocus();
		} else if (!DateUtils.isValidCustomerName(name)) {
			showError(tvErrorUsername, R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID);
			etCustomerName.requestFocus();
		} else {
			// With no customer types loaded the form fails without any error shown, since
			// collectCustomer needs a selected type.
			return !customerTypes.isEmpty();
		}
		return false;
	}

	private void showError(TextView view, int messageId) {
		view.setText(StringUtils.getString(activity, messageId));
		view.setVisibility(View.VISIBLE);
	}

	private void hideErrors() {
		tvErrorCode.setVisibility(View.GONE);
		tvErrorUsername.setVisibility(View.GONE);
	}

	/**
	 * The customer as entered: its fields, type, note and extra-attribute values.
	 */
	private CustomerDto collectCustomer() {
		CustomerDto c = editMode ? customer : new CustomerDto();
		// Codes are stored trimmed and upper-case, so " ab12 " becomes "AB12".
		c.customerCode = etCustomerCode.getText().toString().trim().toUpperCase();
		// A new customer's short code is its code; an edited one keeps its stored short code.
		c.shortCode = editMode ? c.shortCode : c.customerCode;
		c.customerName = etCustomerName.getText().toString().trim();
		c.phone = etCustomerPhoneNumber.getText().toString().trim();
		c.address = etCustomerAddress.getText().toString().trim();
		c.note = etCustomerCodeNoteStatus.getText().trim();
		// The spinner position indexes customerTypes directly, since setCustomerTypes built the
		// names in the same order.
		c.customerTypeId = customerTypes.get(spRetail.getSelectedItemPosition()).channelTypeId;
		c.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
		// Values are rebuilt on each collect, so confirming twice does not add duplicate rows.
		c.attributeValues.clear();
		for (ExtraAttribute attribute : extraAttributes) {
			// An attribute without a view is skipped inside collectAttribute.
			collectAttribute(c, attribute, attributeViews.get(attribute.getAttributeId()));
		}
		return c;
	}

	private void collectAttribute(CustomerDto c, ExtraAttribute attribute, View view) {
		if (view == null) {
			return;
		}
		String value = null;
		ArrayList<AttributeValueDetail> details = null;
		if (attribute.getType() == 4) {
			int position = ((Spinner) view).getSelectedItemPosition();
			// Position 0 is the choose entry and yields nothing; picking position 2 of [-1, a, b]
			// stores option b.
			if (position > 0 && position < attribute.getOptionIds().length) {
				details = new ArrayList<AttributeValueDetail>();
				details.add(buildDetail(attribute.getOptionIds()[position], attribute.getOptionNames()[position]));
			}
		} else if (attribute.getType() == 5) {
			// Selected values are read by option index, and an empty id at an index means that
			// option is not chosen.
			if (attribute.getSelectedValues().size() > 0) {
				details = new ArrayList<AttributeValueDetail>();
				for (int i = 0; i < attribute.getOptionIds().length; i++) {
					String id = attribute.getSelectedValues().get(i);
					if (!StringUtils.isNullOrEmpty(id)) {
						details.add(buildDetail(id, attribute.getOptionNames()[i]));
					}
				}
			}
		} else if (attribute.getType() == 3) {
			String date = ((DMSEditTextDatePicker) view).getDateText().toString().trim();
			if (!StringUtils.isNullOrEmpty(date)) {
				// The input shows day/month/year and is stored as year-month-day.
				value = DateUtils.convertDateFormat(date, "dd/MM/yyyy", "yyyy-MM-dd");
			}
		} else {
			// Number and text inputs are both read as text, and blank input gives no value.
			String text = ((DMSEditTextClearable) view).getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(text)) {
				value = text;
			}
		}
		// When nothing was entered, no AttributeValue row is added at all.
		if (value == null && details == null) {
			return;
		}
		AttributeValue attributeValue = new AttributeValue();
		attributeValue.setAttributeId(attribute.getAttributeId());
		attributeValue.setTableName("CUSTOMER");
		// Choice attributes keep a null value and put their choices in attributeValueDetails under
		// the same attribute id.
		attributeValue.setValue(value);
		attributeValue.setStatus(1);
		attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
		attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
		c.attributeValues.add(attributeValue);
		if (details != null) {
			c.attributeValueDetails.put(attribute.getAttributeId(), details);
		}
	}

	private AttributeValueDetail buildDetail(String optionId, String optionName) {
		AttributeValueDetail detail = new AttributeValueDetail();
		// Option ids must parse as long; the -1 placeholder never gets here because position 0 is
		// skipped.
		detail.setAttributeDetailId(Long.parseLong(optionId));
		detail.setRemark(optionName);
		detail.setTableName("CUSTOMER");
		detail.setStatus(1);
		detail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		detail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
		detail.setCreateDate(DateUtils.getCurrentDateTime());
		return detail;
	}

	private void requestSimilarCheck(CustomerDto c) {
		// The answer arrives as 207 in onDataEvent.
		activity.showProgressDialog(StringUtils.getString(activity, R.string.MESSAGE_CHECKING_CUSTOMER_INFO), false);
		Bundle data = new Bundle();
		data.putSerializable("CUSTOMER", c);
		executeRequest(data, 207, SaleActionHandler.getInstance());
	}

	/**
	 * Sends the new customer (104): waiting for approval, placed at the chosen point, with its
	 * history and, when the point is known, a position log.
	 */
	private void submitCustomer(CustomerDto c) {
		activity.showProgressDialog();
		// The point is copied in at send time, so it reflects the latest pick.
		c.lat = cusLat;
		c.lng = cusLng;
		c.changeState = 1;
		// status is set before CustomerHistory.create, so the history records the pending status
		// 2.
		c.status = 2;
		Bundle data = new Bundle();
		data.putSerializable("CUSTOMER", c);
		data.putInt("staffSaleId", staffSaleId);
		data.putSerializable("customerHistory", CustomerHistory.create(c.customerId, c.shortCode, c.status));
		// A position log is sent only when both coordinates are above zero.
		if (cusLat > 0 && cusLng > 0) {
			data.putSerializable("CUSTOMER_POSITION_LOG", buildCustomerPositionLog(0, cusLat, cusLng, 0));
		}
		executeRequest(data, 104, SaleActionHandler.getInstance());
	}

	/**
	 * Saves the edited customer (103): written over its local row and sent as an update.
	 */
	private void submitEdit(CustomerDto c) {
		activity.showProgressDialog();
		c.lat = cusLat;
		c.lng = cusLng;
		// Unlike 104, the edit sends no history and no position log, only the customer with
		// syncState 2.
		c.syncState = 2;
		Bundle data = new Bundle();
		data.putSerializable("CUSTOMER", c);
		executeRequest(data, 103, SaleActionHandler.getInstance());
	}

	private void resetForm() {
		hideErrors();
		etCustomerCode.setText("");
		etCustomerName.setText("");
		etCustomerPhoneNumber.setText("");
		etCustomerAddress.setText("");
		etCustomerCodeNoteStatus.setText("");
		if (!customerTypes.isEmpty()) {
			spRetail.setSelection(0);
		}
		// Rebuilding the attribute columns drops the values entered there.
		if (formData != null) {
			buildExtraAttributes(formData.getExtraAttributes());
		}
		// The point goes back to the device position, and its address is filled only if the field
		// is still empty.
		cusLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		cusLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
		fillAddress(new GeoPoint(cusLat, cusLng));
		customer = new CustomerDto();
	}

	/**
	 * The address field does not count, as it may be filled by the geocoder.
	 */
	public boolean hasUnsavedInput() {
		return !StringUtils.isNullOrEmpty(etCustomerCode.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(etCustomerName.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(etCustomerPhoneNumber.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(etCustomerCodeNoteStatus.getText().trim());
	}

	/**
	 * Back with unsaved input asks first and returns ACTION_CONFIRM_EXIT; otherwise (or while the
	 * map picker is open over the form) -1 lets the activity go back.
	 */
	public int handleBack() {
		// While the picker is open, back belongs to it, so no dialog is shown here.
		if (getFragmentManager().findFragmentByTag(LocationUpdateFragment.TAG) != null) {
			return -1;
		}
		// etCustomerCode is null once the view is unbound, and the check keeps released views from
		// being read.
		if (etCustomerCode != null && hasUnsavedInput()) {
			ViewUtils.showConfirmDialog(this, activity,
					StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_CREATE_CUSTOMER),
					StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_AGREE_EXIT,
					StringUtils.getString(activity, R.string.TEXT_DENY), ACTION_DENY_EXIT, null);
			return ACTION_CONFIRM_EXIT;
		}
		return -1;
	}

	@Override
	public void onItemClick(int action, View view, Object data) {
		switch (action) {
			case ACTION_CONFIRM_CREATE:
				// In edit mode collectCustomer returns the same object, changed in place.
				customer = collectCustomer();
				if (editMode) {
					submitEdit(customer);
				} else {
					// A new customer goes through the similarity check first; 104 is sent only
					// after its answer, or when the user chooses to save anyway.
					requestSimilarCheck(customer);
				}
				break;
			case ACTION_SAVE_ANYWAY:
				// Sends the customer collected at confirmation.
				submitCustomer(customer);
				break;
			case ACTION_CREATED:
				resetForm();
				// After an edit the screen closes; after a create the cleared form stays for the
				// next customer.
				if (editMode) {
					ViewUtils.goBack(getActivity());
				}
				break;
			case ACTION_AGREE_EXIT:
				ViewUtils.goBack(getActivity());
				break;
			case ACTION_PICK_DATE: {
				// Kept on the activity so the date picker dialog can write its result into this
				// input.
				activity.currentDatePicker = (DMSEditTextDatePicker) view;
				String date = activity.currentDatePicker.getDateText().toString();
				if (StringUtils.isNullOrEmpty(date)) {
					// An empty input opens the picker on today's date.
					date = DateUtils.getCurrentDate("dd/MM/yyyy");
				}
				activity.showDatePickerDialog(0, date, true);
				break;
			}
			default:
				super.onItemClick(action, view, data);
				break;
		}
	}

	@Override
	public void onDataEvent(AppMessage event) {
		switch (event.getContext().action) {
			case 201: {
				activity.closeProgressDialog();
				formData = (CustomerFormData) event.getData();
				if (formData != null) {
					setCustomerTypes(formData.getCustomerTypes());
					buildExtraAttributes(formData.getExtraAttributes());
				}
				break;
			}
			case 207: {
				activity.closeProgressDialog();
				@SuppressWarnings("unchecked")
				ArrayList<CustomerSimilarDTO> similar = (ArrayList<CustomerSimilarDTO>) event.getData();
				// With no similar customers it sends at once. A match on the same code, ignoring
				// case, stops with a toast and sends nothing. Otherwise the dialog lists the
				// matches and the user may still go on.
				if (similar == null || similar.isEmpty()) {
					submitCustomer(customer);
				} else if (hasSameCode(similar)) {
					activity.showToastMessage(DateUtils.getString(R.string.TEXT_WARNING_CUSTOMER_CODE_EXISTS));
				} else {
					new CustomerSimilarDialog(activity, this,
							StringUtils.getString(activity, R.string.TEXT_WARNING_CUSTOMER_SIMILAR), similar).show();
				}
				break;
			}
			case 104: {
				activity.closeProgressDialog();
				ViewUtils.showAlertDialog(this, activity,
						StringUtils.getString(activity, R.string.TEXT_CREATE_CUSTOMER_SUCCESS),
						StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_CREATED, null, false);
				break;
			}
			case 103: {
				activity.closeProgressDialog();
				// The answer is a Long, and a value above zero selects the success text; either
				// way the button leads to ACTION_CREATED.
				ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity, (Long) event.getData() > 0
						? R.string.TEXT_EDIT_CUSTOMER_SUCCESS : R.string.TEXT_NOT_EDIT_CUSTOMER_SUCCESS),
						StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_CREATED, null, false);
				break;
			}
			default:
				super.onDataEvent(event);
				break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage event) {
		// Every request here opens a progress dialog, so any error closes it first.
		activity.closeProgressDialog();
		super.onErrorEvent(event);
	}

	private boolean hasSameCode(ArrayList<CustomerSimilarDTO> similar) {
		for (CustomerSimilarDTO dto : similar) {
			// A null local code never matches, and case is ignored, so "ab12" equals "AB12".
			if (customer.customerCode != null && customer.customerCode.equalsIgnoreCase(dto.customerCode)) {
				return true;
			}
		}
		return false;
	}
}
