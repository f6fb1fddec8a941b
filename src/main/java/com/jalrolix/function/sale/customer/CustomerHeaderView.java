/*
 * Provides a customer entry and edit form: name, mobile phone, house number, note, a customer-type
 * spinner and a collapsible section of extra-attribute inputs built at runtime. setCustomerTypes
 * and setExtraAttributes supply the choices and build the inputs. fillCustomer then loads a
 * CustomerDto into them. viewMap, keyed by attribute id, ties each attribute to its input and is
 * shared by building, filling and collecting, so setExtraAttributes has to run before
 * fillCustomer. A save click validates, prepares customerInfo and shows a confirm dialog to
 * actionListener. collectCustomer later reads every input back into that same customerInfo.
 */
package com.jalrolix.function.sale.customer;


import com.jalrolix.function.sale.customer.AddressListener;
import android.app.Activity;
import android.content.Context;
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
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Header view for creating or editing a customer, including its extra attributes.
 */
public class CustomerHeaderView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener, ItemClickListener, AddressListener {
	
	// tag name
	public static final String TAG = CustomerHeaderView.class.getName();
	
	/**
	 * Public so callers can reach the text inputs directly; fillCustomer writes them and
	 * collectCustomer reads them back trimmed.
	 */
	public DMSEditTextClearable customerName, houseNumber, mobilePhone, note;
	
	// progressBar
	public ProgressBar addressProgress;
	
	// button
	public Button saveButton;
	
	/**
	 * The three numbered layouts are the columns that setExtraAttributes deals attributes into;
	 * extraAttributeLayout is the container that extraAttributeToggle shows and hides.
	 */
	private LinearLayout extraAttributeLayout, extraAttribute1Layout,
	extraAttribute2Layout, extraAttribute3Layout;
	
	private TextView extraAttributeToggle;
	
	/**
	 * Starts false, so the first toggle click shows the attribute section.
	 */
	private boolean expanded;
	/**
	 * Set by fillCustomer, or created on the first valid save click when still null;
	 * collectCustomer writes into it.
	 */
	private CustomerDto customerInfo;
	
	/**
	 * Kept parallel to the spinner rows: spinner position i is customerTypes.get(i).
	 */
	private ArrayList<ChannelType> customerTypes;
	
	/**
	 * Definitions from the last non-empty setExtraAttributes call; collectCustomer walks this
	 * list.
	 */
	private ArrayList<ExtraAttribute> attributes = new ArrayList<ExtraAttribute>();
	/**
	 * Maps attribute id to the input component itself, not its ExtraAttributeView wrapper; a
	 * repeated id overwrites the earlier entry.
	 */
	public android.support.v4.util.LongSparseArray<View> viewMap = new android.support.v4.util.LongSparseArray<View>();
	private final int columnCount = 3;
	
	/**
	 * Disabled in initViews; only fillCustomer enables it, for a customer whose status is not 1.
	 */
	private Spinner customerTypeSpinner;
	
	/** action listener **/
	private BaseFragment actionListener = null;
	
	/** The activity. */
	private final GlobalBaseActivity activity;
	
	public CustomerHeaderView(Context context, AttributeSet attrs) {
		// The attribute set is passed on, so layout XML attributes affect this view.
		// Both constructors need an activity context because it is cast to GlobalBaseActivity.
		super(context, attrs);
		this.activity = (GlobalBaseActivity) context;
		
		initViews(context);
		
	}
	
	public CustomerHeaderView(Context context, ItemClickListener listener) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
		initViews(context);
	}
	
	/**
	 * Inflates the header layout into this view and caches its controls; both constructors call it
	 * before anything else touches the fields.
	 */
	private void initViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root, so v is this view and the lookups
		// search the inflated children.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_new_customer_header, this, true);
		ViewGroup vg = (ViewGroup) v.findViewById(R.id.table);
		
		customerName = (DMSEditTextClearable) v.findViewById(R.id.edCustomerName);
		mobilePhone = (DMSEditTextClearable) v.findViewById(R.id.edMobilePhone);
		houseNumber = (DMSEditTextClearable) v.findViewById(R.id.edHouseNumber);
		note = (DMSEditTextClearable) v.findViewById(R.id.edNote);
		saveButton = (Button) v.findViewById(R.id.btSave);
		addressProgress = (ProgressBar) v.findViewById(R.id.prLoadAddress);
		customerTypeSpinner = (Spinner) v.findViewById(R.id.spinnerCustomerType);
		customerTypeSpinner.setEnabled(false);
		
		extraAttribute1Layout = (LinearLayout) v.findViewById(R.id.llExtraAttribute1);
		extraAttribute2Layout = (LinearLayout) v.findViewById(R.id.llExtraAttribute2);
		extraAttribute3Layout = (LinearLayout) v.findViewById(R.id.llExtraAttribute3);
		
		// Touching the table background hides the keyboard; onTouch returns false so the touch
		// still reaches the children.
		vg.setOnTouchListener(this);
		saveButton.setOnClickListener(this);
		
		extraAttributeToggle = (TextView) v.findViewById(R.id.tvExtraAttribute);
		extraAttributeToggle.setOnClickListener(this);
		extraAttributeLayout = (LinearLayout) v.findViewById(R.id.llExtraAttribute);
	}
	
	@Override
	public void setAddressLoading(boolean enabled) {
		// The address progress bar: shown when enabled is true, hidden but still taking space
		// when false.
		if (addressProgress != null) {
			if (enabled) {
				addressProgress.setVisibility(View.VISIBLE);
			} else {
				addressProgress.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Unlike clearFields, this also re-enables the save button and resets the type spinner to its
	 * first row; extra-attribute inputs are left as they are.
	 */
	public void clearInputs()
	{
		customerName.setText("");
		mobilePhone.setText("");
		houseNumber.setText("");
		note.setText("");
		saveButton.setEnabled(true);
		
		//customerTypes
		if (customerTypes != null && customerTypes.size() > 0) {
			customerTypeSpinner.setSelection(0);
		}
	}
	
	/**
	 * Builds a name array in list order so spinner positions line up with customerTypes. A null
	 * list gives an empty spinner and is stored as null, which makes validateInput refuse to save.
	 */
	public void setCustomerTypes(ArrayList<ChannelType> customerTypes) {
		String[] items;
		if (customerTypes == null) {
			items = new String[0];
		} else {
			items = new String[customerTypes.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = customerTypes.get(i).channelTypeName;
			}
		}
		this.customerTypes = customerTypes;
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
		customerTypeSpinner.setAdapter(adapter);
	}
	
	/**
	 * A non-empty list replaces the stored definitions and rebuilds every input. An empty list
	 * only hides the toggle and the section, keeping older inputs and definitions. The list must
	 * not be null.
	 */
	public void setExtraAttributes(ArrayList<ExtraAttribute> attributes) {
		if (attributes.size() > 0) {
			this.attributes  = attributes;
			viewMap.clear();
			extraAttribute1Layout.removeAllViews();
			extraAttribute2Layout.removeAllViews();
			extraAttribute3Layout.removeAllViews();
			
			// create views
			int size = attributes.size();
			int index = 0;
			// Attributes are dealt row by row. For example, 5 attributes with mock off go to
			// column 1 as 0, 2, 4 and column 2 as 1, 3. With mock on, column 1 gets 0, 3, column 2
			// gets 1, 4 and column 3 gets 2.
			while (index < size) {
				extraAttribute1Layout.addView(createAttributeView(attributes.get(index)));
				index++;
				if (index < size) {
					extraAttribute2Layout.addView(createAttributeView(attributes.get(index)));
					index++;
				}
				if (AppConfig.isMockEnabled() && index < size) {
					extraAttribute3Layout.addView(createAttributeView(attributes.get(index)));
					index++;
				}
			}
			
			// Only the toggle is shown; the section itself stays as it was until the toggle is
			// clicked.
			ViewUtils.setVisible(extraAttributeToggle, true);
		} else {
			ViewUtils.setVisible(extraAttributeToggle, false);
			ViewUtils.setVisible(extraAttributeLayout, false);
		}
	}
	
	public void setActionListener(BaseFragment actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * Text fields are always filled from c. Status 1 hides the attribute toggle and selects the
	 * customer's type in the spinner. Any other status enables the spinner, hides the attribute
	 * section for status 3, and fills attribute values when both lists are non-empty. A null c is
	 * only stored.
	 */
	public void fillCustomer(CustomerDto c, ArrayList<ExtraAttribute> attributes) {
		this.customerInfo = c;
		if (customerInfo != null) {
			customerName.setText(customerInfo.customerName);
			mobilePhone.setText(customerInfo.mobilePhone);
			houseNumber.setText(customerInfo.houseNumber);
			note.setText(customerInfo.note);
			if (customerInfo.status != 1) {
				customerTypeSpinner.setEnabled(true);
				if (customerInfo.status == 3) {
					ViewUtils.setVisible(extraAttributeToggle, false);
					ViewUtils.setVisible(extraAttributeLayout, false);
				}
				
				if (attributes != null && attributes.size() > 0) {
					if (customerInfo.extraAttributes != null) {
						if (customerInfo.extraAttributes.size() > 0) {
							// mapping attribute and views
							fillExtraAttributeValues(customerInfo, attributes);
						}
					}
				}
			} else {
				ViewUtils.setVisible(extraAttributeToggle, false);
				
				// Linear search by channelTypeId; if no type matches, the spinner keeps its
				// current row.
				if (customerTypes != null) {
					int index = 0;
					boolean found = false;
					while (index < customerTypes.size()) {
						if (customerTypes.get(index).channelTypeId == customerInfo.customerTypeId) {
							found = true;
							break;
						}
						index++;
					}
					
					if (found) {
						customerTypeSpinner.setSelection(index);
					}
				}
			}
		}
	}
	
	/**
	 * For each stored value of the customer, looks up its input by attribute id and sets it
	 * according to the value's type code. The definition list supplies the option ids that turn
	 * stored ids into spinner positions.
	 */
	private void fillExtraAttributeValues(CustomerDto c, ArrayList<ExtraAttribute> attributes) {
		if (c.extraAttributes != null) {
			for (ExtraAttribute attribute : c.extraAttributes) {
				View view = viewMap.get(attribute.getAttributeId());
				if (attribute.getType() == 4) {
					// search attribute by id
					int index = attributes.size() - 1;
					while (index >= 0) {
						if (attributes.get(index).getAttributeId() == attribute.getAttributeId()) {
							break;
						}
						index--;
					}
					if (index >= 0) {
						// Option ids carry the "-1" placeholder first, as built in
						// createAttributeView, so j is the spinner row. With ids ["-1","7","9"]
						// and value "9", j is 2 and the third row is selected.
						int j = 0, length = attributes.get(index).getOptionIds().length;
						while (j < length) {
							if (attributes.get(index).getOptionIds()[j].equals(attribute.getValue())) {
								((Spinner) view).setSelection(j);
								break;
							}
							j++;
						}
					}

				} else if (attribute.getType() == 5) {
					// search attribute by id
					int index = attributes.size() - 1;
					while (index >= 0) {
						if (attributes.get(index).getAttributeId() == attribute.getAttributeId()) {
							break;
						}
						index--;
					}
					if (index >= 0) {
						// Stored multi-select values are joined by the literal ";@;", so "7;@;9"
						// gives ["7","9"]; Pattern.quote keeps the separator from being read as a
						// regex.
						String[] values = attribute.getValue().split(Pattern.quote(";@;"));
						int i = 0, length = values.length;
						while (i < length) {
							int j = 0, lengthAttribute = attributes.get(index).getOptionIds().length;
							while (j < lengthAttribute) {
								// There is no break, so every position whose option id matches a
								// value is selected.
								if (attributes.get(index).getOptionIds()[j].equals(values[i])) {
									((StaffSelectAdapter) ((Spinner) view).getAdapter()).selectPosition(j);
								}
								j++;
							}
							i++;
						}
					}
				} else if (attribute.getType() == 3) {
					((DMSEditTextClearable) view).setText(DateUtils.convertDateFormat(attribute.getValue(), "yyyy-MM-dd", "dd/MM/yyyy"));
				} else if (attribute.getType() == 2) {
					((DMSEditTextClearable) view).setText(DateUtils.formatNumber(Double.valueOf(attribute.getValue()), "f"));
				} else {
					((DMSEditTextClearable) view).setText(attribute.getValue());
				}
			}
		}
	}
	
	/**
	 * Checks run in order and the first failure sets the message: empty name, then no customer
	 * types loaded, then a name rejected by isValidCustomerName. It returns true only when all
	 * three pass. The chosen spinner row is not checked.
	 */
	public boolean validateInput() {
		boolean valid = false;
		String request = "";
		if (StringUtils.isNullOrEmpty(customerName.getText().toString().trim())) {
			request = StringUtils.getString(activity, R.string.TEXT_REQUEST_INPUT_CUSTOMER_NAME);
			customerName.requestFocus();
		} else if (customerTypes == null || customerTypes.isEmpty()) {
			request = StringUtils.getString(activity, R.string.TEXT_REQUEST_CHOOSE_CUSTOMER_TYPE);
		} else if (!DateUtils.isValidCustomerName(customerName.getText().toString())) {
			request = StringUtils.getString(activity, R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID);
			customerName.requestFocus();
		} else {
			valid = true;
		}
		
		if (!StringUtils.isNullOrEmpty(request)) {
			activity.showToastMessage(request, 1);
		}
		return valid;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewUtils.hideKeyboard(getContext(), this);
		return false;
	}
	
	/**
	 * A save click runs only after validation passes. It gets customerInfo ready and shows a
	 * create confirm (code 104) for actionType 0 or an edit confirm (code 103) for actionType 1.
	 * Any other actionType shows no dialog. A toggle click flips the attribute section. The
	 * keyboard is hidden after every click.
	 */
	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (validateInput()) {
				if (customerInfo == null) {
					customerInfo = new CustomerDto();
				} else {
					// Clears values collected by an earlier save so that collecting again does not
					// add them twice.
					customerInfo.attributeValues.clear();
					customerInfo.attributeValueDetails.clear();
				}
				if (customerInfo.actionType == 0) {
					ViewUtils.showConfirmDialog(actionListener, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER), StringUtils.getString(activity, R.string.TEXT_AGREE),
						104, StringUtils.getString(activity, R.string.TEXT_DENY), -1, customerInfo);
				} else if (customerInfo.actionType == 1) {
					ViewUtils.showConfirmDialog(actionListener, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_EDIT_CUSTOMER),
							StringUtils.getString(activity, R.string.TEXT_AGREE), 103,
							StringUtils.getString(activity, R.string.TEXT_DENY), -1, customerInfo);
				}
			}

		} else if (v == extraAttributeToggle) {
			expanded = !expanded;
			if (expanded) {
				ViewUtils.setVisible(extraAttributeLayout, true);
			} else {
				ViewUtils.setVisible(extraAttributeLayout, false);
			}
		}
		// The cast needs an Activity context, as the constructors already require.
		ViewUtils.hideKeyboard((Activity) getContext());
	}
	
	/**
	 * Needs a non-null customerInfo and a non-empty customerTypes, which a passed validateInput
	 * and the save click set up. The type id is read by spinner position from the parallel
	 * customerTypes list.
	 */
	public void collectCustomer() {
		// must pass pre-check
		collectExtraAttributes(attributes);
		customerInfo.customerName = customerName.getText().toString().trim();
		customerInfo.houseNumber = houseNumber.getText().toString().trim();
		customerInfo.mobilePhone = mobilePhone.getText().toString().trim();
		customerInfo.note = note.getText().toString().trim();
		customerInfo.customerTypeId = customerTypes.get(customerTypeSpinner.getSelectedItemPosition()).channelTypeId;
	}
	
	/**
	 * Dispatches on type code: 4 single select, 5 multi select, 3 date, 2 number, anything else
	 * text. It only appends to customerInfo; clearing earlier values is left to onClick.
	 * Attributes with no input in viewMap give a null view, which each helper skips.
	 */
	public void collectExtraAttributes(ArrayList<ExtraAttribute> attributes) {
		int size = attributes.size();
		for (int i = 0; i < size; i++) {
			ExtraAttribute attr = attributes.get(i);
			View view = viewMap.get(attr.getAttributeId());
			if (attr.getType() == 4) {
				// create value
				addSingleSelectAttribute((Spinner) view, attr);
			} else if (attr.getType() == 5) {
				addMultiSelectAttribute((Spinner) view, attr);
			} else if (attr.getType() == 3) {
				addDateAttribute((DMSEditTextClearable) view, attr);
			} else if (attr.getType() == 2) {
				addNumberAttribute((DMSEditTextClearable) view, attr);
			} else {
				addTextAttribute((DMSEditTextClearable) view, attr);
			}
		}
	}
	
	/**
	 * Blank or whitespace-only input adds nothing. Each record is tagged with table CUSTOMER,
	 * status 1, and the current profile's staff id, user name and time.
	 */
	private void addTextAttribute(DMSEditTextClearable view, ExtraAttribute attr) {
		if (view != null) {
			String value = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(value)) {
				AttributeValue attrValue = new AttributeValue();
				attrValue.setAttributeId(attr.getAttributeId());
				attrValue.setTableName("CUSTOMER");
				attrValue.setValue(value);
				attrValue.setStatus(1);
				attrValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValue.setCreateDate(DateUtils.getCurrentDateTime());
				customerInfo.attributeValues.add(attrValue);
			}
		}
	}
	
	/**
	 * Stores the trimmed text as typed, whereas fillExtraAttributeValues shows the stored value
	 * reformatted through formatNumber.
	 */
	private void addNumberAttribute(DMSEditTextClearable view, ExtraAttribute attr) {
		if (view != null) {
			String value = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(value)) {
				AttributeValue attrValue = new AttributeValue();
				attrValue.setAttributeId(attr.getAttributeId());
				attrValue.setTableName("CUSTOMER");
				attrValue.setValue(value);
				attrValue.setStatus(1);
				attrValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValue.setCreateDate(DateUtils.getCurrentDateTime());
				customerInfo.attributeValues.add(attrValue);
			}
		}
	}
	
	private void addDateAttribute(DMSEditTextClearable view, ExtraAttribute attr) {
		if (view != null) {
			String value = view.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(value)) {
				AttributeValue attrValue = new AttributeValue();
				attrValue.setAttributeId(attr.getAttributeId());
				attrValue.setTableName("CUSTOMER");
				// Converts the dd/MM/yyyy shown in the field to the yyyy-MM-dd form that
				// fillExtraAttributeValues converts back for display.
				attrValue.setValue(DateUtils.convertDateFormat(value, "dd/MM/yyyy", "yyyy-MM-dd"));
				attrValue.setStatus(1);
				attrValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValue.setCreateDate(DateUtils.getCurrentDateTime());
				customerInfo.attributeValues.add(attrValue);
			}
		}
	}
	
	/**
	 * Reads the choices from attr.getSelectedValues rather than the spinner. It adds one value
	 * record without a value, plus a list of detail records stored under the attribute id. Each
	 * option position with a non-empty selected id gives a detail whose id is that string parsed
	 * as a long. For example, with 3 options and ids "7" at 0 and "9" at 2, two details are made.
	 */
	private void addMultiSelectAttribute(Spinner view, ExtraAttribute attr) {
		if (view != null) {
			if (attr.getSelectedValues().size() > 0) {
				AttributeValue attrValue = new AttributeValue();
				attrValue.setAttributeId(attr.getAttributeId());
				attrValue.setTableName("CUSTOMER");
				attrValue.setStatus(1);
				attrValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValue.setCreateDate(DateUtils.getCurrentDateTime());
				customerInfo.attributeValues.add(attrValue);
				
				// collect all selected values
				int i = 0, size = attr.getOptionIds().length;
				ArrayList<AttributeValueDetail> attrValueDetails = new ArrayList<AttributeValueDetail>();
				while (i < size) {
					String id = attr.getSelectedValues().get((long) i);
					if (!StringUtils.isNullOrEmpty(id)) {
						AttributeValueDetail attrValueDetail = new AttributeValueDetail();
						attrValueDetail.setAttributeDetailId(Long.parseLong(id));
						attrValueDetail.setRemark(id);
						attrValueDetail.setTableName("CUSTOMER");
						attrValueDetail.setStatus(1);
						attrValueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
						attrValueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
						attrValueDetail.setCreateDate(DateUtils.getCurrentDateTime());
						attrValueDetails.add(attrValueDetail);
					}
					
					i++;
				}
				customerInfo.attributeValueDetails.put(attr.getAttributeId(), attrValueDetails);
			}
		}
	}
	
	/**
	 * Row 0 is the "-1" placeholder added in createAttributeView, so only rows above 0 count. The
	 * upper bound keeps the row inside the option id array. One value record and a single detail
	 * for the chosen option id are stored.
	 */
	private void addSingleSelectAttribute(Spinner view, ExtraAttribute attr) {
		if (view != null) {
			int position = view.getSelectedItemPosition();
			if (position > 0 && position < attr.getOptionIds().length) {
				AttributeValue attrValue = new AttributeValue();
				attrValue.setAttributeId(attr.getAttributeId());
				attrValue.setTableName("CUSTOMER");
				attrValue.setStatus(1);
				attrValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValue.setCreateDate(DateUtils.getCurrentDateTime());
				customerInfo.attributeValues.add(attrValue);
				
				// collect the selected value
				ArrayList<AttributeValueDetail> attrValueDetails = new ArrayList<AttributeValueDetail>();
				AttributeValueDetail attrValueDetail = new AttributeValueDetail();
				attrValueDetail.setAttributeDetailId(Long.parseLong(attr.getOptionIds()[view.getSelectedItemPosition()]));
				attrValueDetail.setRemark(attr.getOptionIds()[view
						.getSelectedItemPosition()]);
				attrValueDetail.setTableName("CUSTOMER");
				attrValueDetail.setStatus(1);
				attrValueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
				attrValueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
				attrValueDetail.setCreateDate(DateUtils.getCurrentDateTime());
				attrValueDetails.add(attrValueDetail);
				customerInfo.attributeValueDetails.put(attr.getAttributeId(), attrValueDetails);
			}
		}
	}
	
	/**
	 * Address results from AddressListener overwrite whatever is in the house number field.
	 */
	@Override
	public void setAddress(String address) {
		houseNumber.setText(address);
	}
	
	/**
	 * Disables the four text fields and gives them the disabled background. Padding is set again
	 * because a new background can replace it. The save button follows save_enabled. The type
	 * spinner and attribute inputs are not locked.
	 */
	public void lockInputs(boolean save_enabled) {
		saveButton.setEnabled(save_enabled);
		customerName.setEnabled(false);
		customerName.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		customerName.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		customerName.requestFocus();
		
		houseNumber.setEnabled(false);
		houseNumber.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		houseNumber.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		houseNumber.requestFocus();
		
		mobilePhone.setEnabled(false);
		mobilePhone.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		mobilePhone.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		mobilePhone.requestFocus();
		
		note.setEnabled(false);
		note.setBackgroundResource(R.drawable.bg_white_rounded_disable);
		note.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		note.requestFocus();
	}
	
	/**
	 * Clears only the four texts; the save button, spinner and attribute inputs are unchanged.
	 */
	public void clearFields() {
		customerName.setText("");
		houseNumber.setText("");
		mobilePhone.setText("");
		note.setText("");
	}
	
	public DMSEditTextClearable getHouseNumber() {
		return houseNumber;
	}
	
	/**
	 * Wraps one attribute in an ExtraAttributeView that reports to this view, so date fields reach
	 * onItemClick. The input it creates depends on the type code, and that input is registered in
	 * viewMap. Option arrays are rebuilt only when both option texts are non-empty; otherwise they
	 * stay as already set on attr.
	 */
	private ExtraAttributeView createAttributeView(ExtraAttribute attr) {
		ExtraAttributeView view = new ExtraAttributeView(activity, this);
		view.showName(attr);
		
		/** init components **/
		View componentView = null;
		if (attr.getType() == 4) {
			if (!StringUtils.isNullOrEmpty(attr.getOptionIdText()) && !StringUtils.isNullOrEmpty(attr.getOptionNameText())) {
				// Prepends a "-1" id and a "choose value" label so row 0 is a placeholder. For
				// example, id text "7;@;9" becomes ["-1","7","9"].
				String id = "-1;@;" + attr.getOptionIdText();
				String name = DateUtils.getString(R.string.TEXT_CHOOSE_VALUE) + ";@;" + attr.getOptionNameText();
				attr.setOptionIds(id.split(Pattern.quote(";@;")));
				attr.setOptionNames(name.split(Pattern.quote(";@;")));
			}
			componentView = view.createSpinner(attr, -1);
		} else if (attr.getType() == 5) {
			if (!StringUtils.isNullOrEmpty(attr.getOptionIdText()) && !StringUtils.isNullOrEmpty(attr.getOptionNameText())) {
				attr.setOptionIds(attr.getOptionIdText().split(Pattern.quote(";@;")));
				attr.setOptionNames(attr.getOptionNameText().split(Pattern.quote(";@;")));
			}
			componentView = view.createListSpinner(attr, -1);
		} else if (attr.getType() == 3) {
			// 3 is the action code that onItemClick handles to open the date picker.
			componentView = view.createDateInput(attr, 3);
		} else if (attr.getType() == 2) {
			componentView = view.createNumberInput(attr, -1);
		} else {
			componentView = view.createTextInput(attr, -1);
		}
		view.addValueView(componentView);
		viewMap.put(attr.getAttributeId(), componentView);
		return view;
	}
	
	/**
	 * Action 3 comes from a date input. The control is stored as activity.currentDatePicker so the
	 * picked date can be written back to it. The picker opens on the field's date, or on today in
	 * dd/MM/yyyy when the field is empty. Other actions are ignored.
	 */
	@Override
	public void onItemClick(int action, View control, Object data) {
		switch (action) {
		case 3:
			activity.currentDatePicker = (DMSEditTextDatePicker) control;
			String origin = activity.currentDatePicker.getDateText().toString();
			if (StringUtils.isNullOrEmpty(origin)) {
				origin = DateUtils.getCurrentDate("dd/MM/yyyy");
			}
			activity.showDatePickerDialog(0, origin, true);
			break;
		default:
			break;
		}
	}
	
}
