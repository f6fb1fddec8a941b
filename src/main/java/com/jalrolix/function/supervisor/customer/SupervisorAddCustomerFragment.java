/*
 * Shows a form for creating or editing a customer: code, name, address, phone, note, a
 * channel-type spinner and a panel of extra attributes built from server data. onCreateView binds
 * the views, prefills the address by reverse-geocoding the profile location and requests init data
 * (action 201). The 201 result fills the spinner and attribute views, then either loads the
 * customer's detail (132) or makes the blank customer the pending one. The add button validates
 * and opens a confirm dialog whose flag returns through onItemClick: 104 collects the form, checks
 * for similar customers (207) and then submits (104), while 103 saves an edit. The point
 * cusLat/cusLng, pendingCustomer, customer and the static IntentKeys address values are shared
 * across these steps.
 */
package com.jalrolix.function.supervisor.customer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.IntentKeys;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.AttributeValue;
import com.jalrolix.function.dto.debit.AttributeValueDetail;
import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerFormData;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.function.sale.customer.CustomerSimilarDialog;
import com.jalrolix.function.sale.customer.ExtraAttributeView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Dialogs, attribute views and the address picker report back through the ItemClickListener and
 * AddressListener methods below, so those overrides carry most of the control flow.
 */
public class SupervisorAddCustomerFragment extends BaseFragment implements  View.OnClickListener, View.OnTouchListener,  PageSelectListener, ItemClickListener, AddressListener {
    public static final String TAG = SupervisorAddCustomerFragment.class.getName();
    /**
     * Request code set on CustomerLocationFragment as its target; onActivityResult reads the
     * returned point without checking it.
     */
    public static final int REQUEST_CODE_CONFIRM = 1;

    @BindView(R.id.id_tv_add)
    DMSButtonWhite id_tv_add;
    @BindView(R.id.id_tv_reinput)
    DMSButtonWhite id_tv_reinput;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.sp_retail)
    Spinner spRetail;
    @BindView(R.id.tvErrorUsername)
    TextView tvErrorUsername;
    @BindView(R.id.tvErrorCode)
    TextView tvErrorCode;
    @BindView(R.id.et_customer_code)
    DMSEditTextClearable etCustomerCode;
    @BindView(R.id.et_customer_name)
    DMSEditTextClearable etCustomerName;

    @BindView(R.id.et_customer_address)
    EditText etCustomerAddress;
    @BindView(R.id.et_customer_phone_number)
    DMSEditTextClearable etCustomerPhoneNumber;
    @BindView(R.id.et_customer_code_note_status)
    DMSTextareaClearable etCustomerCodeNoteStatus;

    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    Unbinder unbinder;
    View rootView;

    private final int CODE_ONE = 1;
    /**
     * Returned by checkUnsavedChanges when the exit confirmation is shown; -1 means nothing was
     * entered.
     */
    private final int CODE_BLOCKED = 10;
    /**
     * Positive flag of the exit confirmation; onItemSelected2 handles it by navigating back.
     */
    private final int CODE_CANCEL = 11;
    private final int CODE_DENY = 12;
    /**
     * Read from the arguments in onCreate and sent with the create request in submitCustomer.
     */
    public int staffSaleId;
    ProgressBar progressBar;
    @BindView(R.id.iv_location)
    ImageView ivLocation;

    /**
     * Point saved with the customer. It starts at 0.0 and is overwritten by the profile location
     * in onCreateView and resetForm, by the picked point in onResume and by onActivityResult.
     */
    private double cusLat = 0.0;
    private double cusLng = 0.0;
    @BindView(R.id.ll_option)
    LinearLayout llOption;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    /**
     * Toggled by clicks on llOption; onResume reapplies it to the panel and arrow because the
     * views may have been rebuilt.
     */
    private boolean extraAttributesExpanded;
    /**
     * Set only in onCreate when CUSTOMER_ID is positive; it selects the title and the
     * exit-confirmation text.
     */
    public boolean isEditMode;
    /**
     * Init data from action 201; resetForm rebuilds the attribute views from it, so resetForm
     * needs that result to have arrived.
     */
    private CustomerFormData customerData;
    /**
     * Channel types in the spinner's order, so a spinner position is an index into this list;
     * validateForm fails while it is null.
     */
    private ArrayList<ChannelType> retailList;
    /**
     * Customer being created or edited. It is replaced by the confirm dialog's object, by the 132
     * result and by resetForm, and its customerId decides what the 201 result does next.
     */
    private CustomerDto customer = new CustomerDto();
    CountDownTimer countDownTimer = null;
    private final int retryLimit = 3;
    /**
     * Set to this fragment in setupListeners and used as the listener of the create confirmation.
     */
    private BaseFragment callerFragment;

    public SupervisorAddCustomerFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * onCreate reads the keys staffSaleId and CUSTOMER_ID from these arguments.
     */
    public static SupervisorAddCustomerFragment newInstance(Bundle args) {
        SupervisorAddCustomerFragment f = new SupervisorAddCustomerFragment();
        f.setArguments(args);
        return f;
    }


    /**
     * Bundle.getDouble gives 0.0 for a missing key, so absent coordinates reset the point to 0;
     * the address field is only touched when a string is present.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String address = args.getString("addressLine");
            cusLat = args.getDouble("cusLat");
            cusLng = args.getDouble("cusLng");

            if (address != null) {
                etCustomerAddress.setText(address);
            }
        }
    }

    /**
     * Bundle.getLong gives 0 for a missing CUSTOMER_ID, so create mode is the default and only a
     * positive id turns on edit mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if (b != null) {
            if (customer == null) {
                customer = new CustomerDto();
            }
            staffSaleId = b.getInt("staffSaleId");
            customer.customerId = b.getLong("CUSTOMER_ID");
            if(customer.customerId >0){
                isEditMode = true;
            }
        }

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields and
        // buttons stay reachable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached for all later dialog and request calls; the cast throws if the host is not a
        // GlobalBaseActivity.
        this.activity = (GlobalBaseActivity) activity;
    }

    /**
     * An empty bundle still makes onCreate read its keys, giving staffSaleId 0 and customerId 0,
     * so the fragment opens in create mode.
     */
    public static SupervisorAddCustomerFragment newInstance() {
        SupervisorAddCustomerFragment f = new SupervisorAddCustomerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is passed as the container to the base class. The view it returns is
        // what gets bound and returned, so binding must come before any bound field is used.
        rootView = (ViewGroup) inflater.inflate(R.layout.ct_layout_add_customer_view, container, false);
        View view = super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        cusLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        cusLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        setupListeners(view, inflater);
        etCustomerCode.requestFocus();
        etCustomerCodeNoteStatus.setHint(DateUtils.getString(R.string.TEXT_NOTE));
        updateTitle();
        // With no address picked yet, the profile location is reverse-geocoded to prefill the
        // address field.
        if(StringUtils.isNullOrEmpty(IntentKeys.currentFilter)){
            GeoPoint tempPostion=new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
            setGeocodeTask(tempPostion);
        }
        etCustomerCode.requestFocus();
        return view;
    }

    /**
     * Called from onCreateView and again on every onResume, so the title follows isEditMode after
     * returning from other screens.
     */
    public void updateTitle(){
        if(isEditMode){
            setTitle(R.string.TEXT_INPUT_NEW_CUSTOMER_INFO);
        }else {
            setTitle(R.string.TITLE_CREATE_NEW_CUSTOMER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        // Puts back the address and the point chosen on the address picker (IntentKeys).
        if(!StringUtils.isNullOrEmpty(IntentKeys.currentFilter)) {
            etCustomerAddress.setText(IntentKeys.currentFilter);
            cusLat=IntentKeys.lastLatitude;
            cusLng=IntentKeys.lastLongitude;
        }
        // Same visibility and arrow switch as the llOption click, applied from the stored flag.
        if(extraAttributesExpanded){
            ViewUtils.setVisible(llExtraAttribute, true);
            ivArrow.setImageResource(R.drawable.ic_up_arrow);
        }else{
            ViewUtils.setVisible(llExtraAttribute, false);
            ivArrow.setImageResource(R.drawable.ic_arrow_down_sign);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Besides wiring clicks, this makes the fragment its own caller fragment and starts the init
     * request, so it must run after binding.
     */
    private void setupListeners(View view, LayoutInflater inflater) {
        llAddress.setOnClickListener(this);
        llOption.setOnClickListener(this);
        id_tv_add.setOnClickListener(this);
        id_tv_reinput.setOnClickListener(this);
        setCallerFragment(this);
        requestInitData();
    }

    /**
     * Request init data
     */
    private void requestInitData() {
        // The progress dialog is closed in onDataEvent or onErrorEvent.
        activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        // Action 201 asks for the form's init data for the user's shop; the reply arrives in
        // onDataEvent case 201.
        executeRequest(data, 201, SaleActionHandler.getInstance());

    }

    /**
     * Shows or hides the progress bar
     *
     * @param enable
     */
    @Override
    public void setAddressLoading(boolean enable) {
        // Does nothing while progressBar is null; INVISIBLE keeps the bar's space in the layout.
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asynchronous reverse geocode. The address field is written only when the status is OK and
     * both coordinates are above 0, so a 0,0 point or a negative latitude or longitude leaves the
     * field unchanged.
     */
    public void setGeocodeTask(final GeoPoint point) {
        final GeoPoint position = point;
        Geocoder2 task = new Geocoder2();
        task.getAddressAsync(position, new Geocoder2.GeocodeListener() {
            @Override
            public void onStart(Geocoder2 geocoder) {
            }

            @Override
            public void onResult(GeocodeResult result) {
                if (result.getStatus() == ResponseStatus.OK && point.getLatitude() > 0 && point.getLongitude() > 0) {
                    String address = result.getItem(0).getAddress();
                    Log.d("address default: ", address);
                    etCustomerAddress.setText(address);
                }

            }
        });
    }

    private void openAddressFragment() {
        // Adds CustomerLocationFragment over this one in fragDetail on the back stack, with this
        // fragment as target so it can hand a point back through onActivityResult.
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        CustomerLocationFragment f = new CustomerLocationFragment();
        f.setTargetFragment(this, REQUEST_CODE_CONFIRM);
        transaction.addToBackStack(TAG);
        transaction.add(R.id.fragDetail, f, CustomerLocationFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras default to 0, which later keeps the position log out of submitCustomer.
        if (resultCode == Activity.RESULT_OK) {
            cusLat =data.getDoubleExtra("cusLat", 0);
            cusLng =data.getDoubleExtra("cusLng", 0);
        }
    }

    @Override
    public void setAddress(String address) {
        etCustomerAddress.setText(address);
    }


    public void setCallerFragment(BaseFragment fragment){
        callerFragment = fragment;
    }

    /**
     * DTO that collectFormValues fills and the confirm dialogs carry. It stays null until the 201
     * or 132 result or an add click sets it, and its editMode picks the dialog: 0 for create, 1
     * for edit.
     */
    private CustomerDto pendingCustomer;

    /**
     * The attribute lists are cleared before refilling, so confirming twice does not duplicate
     * values. The code is trimmed and upper-cased, so " ab12 " becomes "AB12". pendingCustomer and
     * retailList must both be set.
     */
    public void collectFormValues() {
        pendingCustomer.attributeValues.clear();
        pendingCustomer.attributeValueDetails.clear();
        collectExtraAttributes(extraAttributes);
        pendingCustomer.customerCode = etCustomerCode.getText().toString().trim().toUpperCase();
        pendingCustomer.customerName = etCustomerName.getText().toString().trim();
        pendingCustomer.address = etCustomerAddress.getText().toString().trim();
        pendingCustomer.phone = etCustomerPhoneNumber.getText().toString().trim();
        pendingCustomer.note = etCustomerCodeNoteStatus.getText().toString().trim();
        pendingCustomer.customerTypeId = retailList.get(spRetail.getSelectedItemPosition()).channelTypeId;
    }

    /**
     * Also clears the static IntentKeys.currentFilter, so onResume stops restoring the picked
     * address and the next onCreateView geocodes again. The spinner goes back to the first type
     * only when types exist.
     */
    public void clearForm() {
        etCustomerName.setText("");
        etCustomerCode.setText("");
        etCustomerPhoneNumber.setText("");
        etCustomerAddress.setText("");
        IntentKeys.currentFilter="";
        etCustomerCodeNoteStatus.setText("");
        if( (retailList != null) && (retailList.size() > 0) ) {
            spRetail.setSelection(0);
        }
    }

    /**
     * Spinner labels are built in the list's order, which collectFormValues relies on. The touch
     * listener hides the keyboard and returns false so the spinner still opens.
     */
    public void setRetailList(ArrayList<ChannelType> retail) {
        String[] typeSpinner = new String[retail.size()];
        retailList = retail;
        for (int i = 0; i < retail.size(); i++) {
            typeSpinner[i] = retail.get(i).channelTypeName;
        }
        ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, typeSpinner);
        adapterStatus.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        spRetail.setAdapter(adapterStatus);
        spRetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtils.hideKeyboard(getActivity());
                return false;
            }
        });
    }

    public void setPendingCustomer(CustomerDto customer) {
        pendingCustomer = customer;
    }

    /**
     * Validate form add new customer
     */
    public boolean validateForm() {
        boolean result = false;
        hideErrors();
        if (StringUtils.isNullOrEmpty(etCustomerCode.getText().toString().trim())) {
            showCodeError(StringUtils.getString(activity, R.string.TEXT_REQUEST_INPUT_CUSTOMER_CODE));
            etCustomerCode.requestFocus();
        } else if (StringUtils.isNullOrEmpty(etCustomerName.getText().toString().trim())) {
            showUsernameError(StringUtils.getString(activity, R.string.TEXT_REQUEST_INPUT_CUSTOMER_NAME));
            etCustomerName.requestFocus();
        } else if (retailList != null) {
            if (!DateUtils.isValidCustomerCode(etCustomerCode.getText().toString().trim())) {
                showCodeError(StringUtils.getString(activity, R.string.TEXT_NOTIFY_CUSTOMER_CODE_NOT_VALID));
            } else if (!DateUtils.isValidCustomerName(etCustomerName.getText().toString())) {
                showUsernameError(StringUtils.getString(activity, R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID));
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, and the keyboard is hidden after any
        // click.
        if (v == llAddress) {
            openAddressPicker();
        }
        if (v==llOption){
            extraAttributesExpanded=!extraAttributesExpanded;
            if(extraAttributesExpanded){
                ViewUtils.setVisible(llExtraAttribute, true);
                ivArrow.setImageResource(R.drawable.ic_up_arrow);
            }else{
                ViewUtils.setVisible(llExtraAttribute, false);
                ivArrow.setImageResource(R.drawable.ic_arrow_down_sign);
            }
        }
        if (v == id_tv_add) {
            // pendingCustomer is created here if no init result has set it. Any editMode other
            // than 0 or 1 shows no dialog. The -1 flag is the deny button.
            if ((validateForm())) {
                if (pendingCustomer == null) {
                    pendingCustomer = new CustomerDto();
                }
                if (pendingCustomer.editMode == 0) {
                    ViewUtils.showConfirmDialog(callerFragment, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER), StringUtils.getString(activity, R.string.TEXT_AGREE), 104, StringUtils.getString(activity, R.string.TEXT_DENY), -1, pendingCustomer);
                } else if (pendingCustomer.editMode == 1) {
                    ViewUtils.showConfirmDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_EDIT_CUSTOMER),
                            StringUtils.getString(activity, R.string.TEXT_AGREE), 103,
                            StringUtils.getString(activity, R.string.TEXT_DENY), -1, pendingCustomer);
                }
            }
        }
        if (v == id_tv_reinput) {
            resetForm();
            hideErrors();
        }
        ViewUtils.hideKeyboard(getActivity());
    }
    /**
     * llExtraAttribute is the collapsible panel; the three numbered layouts are its columns.
     */
    @BindView(R.id.llExtraAttribute)
    LinearLayout llExtraAttribute;
    @BindView(R.id.llExtraAttribute1)
    LinearLayout llExtraAttribute1;
    @BindView(R.id.llExtraAttribute2)
    LinearLayout llExtraAttribute2;
    @BindView(R.id.llExtraAttribute3)
    LinearLayout llExtraAttribute3;
    @BindView(R.id.content)
    RelativeLayout llContent;
    /**
     * List that collectExtraAttributes walks. It is only replaced when a non-empty list arrives.
     */
    private ArrayList<ExtraAttribute> extraAttributes = new ArrayList<>();

    /**
     * Attributes are dealt round-robin into three equal-weight columns: with 5 attributes, column
     * 1 gets items 0 and 3, column 2 gets 1 and 4, and column 3 gets 2. An empty list hides the
     * toggle and panel but keeps the previous views and list.
     */
    public void buildExtraAttributes(ArrayList<ExtraAttribute> extraAttr) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,  1.0f);
        if (extraAttr.size() > 0) {
            extraAttributes = extraAttr;
            attributeViews.clear();
            llExtraAttribute1.removeAllViews();
            llExtraAttribute2.removeAllViews();
            llExtraAttribute3.removeAllViews();
            int count = extraAttr.size();
            for (int i = 0; i < count; ) {
                llExtraAttribute1.addView(createAttributeView(extraAttr.get(i)), param);
                i++;
                if (i < count) {
                    llExtraAttribute2.addView(createAttributeView(extraAttr.get(i)), param);
                    i++;
                }
                if (i < count) {
                    llExtraAttribute3.addView(createAttributeView(extraAttr.get(i)), param);
                    i++;
                }
            }
            ViewUtils.setVisible(llOption, true);
        } else {
            ViewUtils.setVisible(llOption, false);
            ViewUtils.setVisible(llExtraAttribute, false);
        }
    }

    /**
     * Chooses an input by type: 4 single choice, 5 multi choice, 3 date, 2 number, anything else
     * text. The input view, not the wrapper, is registered under the attribute id so
     * collectExtraAttributes can read it back.
     */
    private ExtraAttributeView createAttributeView(ExtraAttribute attribute) {
        ExtraAttributeView extraView = new ExtraAttributeView(activity, this);
        extraView.showName(attribute);
        View inputView = null;

        if (attribute.getType() == 4) {
            // For type 4 a "-1" placeholder entry is put before the options, so position 0 is the
            // prompt. For example "7;@;9" becomes ids -1, 7, 9. The arrays are rebuilt from the
            // text each time, so rebuilding does not stack placeholders. Pattern.quote makes split
            // treat ";@;" as literal text rather than a regex.
            if (!StringUtils.isNullOrEmpty(attribute.getOptionIdText()) && !StringUtils.isNullOrEmpty(attribute.getOptionNameText())) {
                String valueTxt = "-1;@;" + attribute.getOptionIdText();
                String meanTxt = DateUtils.getString(R.string.TEXT_CHOOSE_VALUE) + ";@;" + attribute.getOptionNameText();
                String[] valueArr = valueTxt.split(Pattern.quote(";@;"));
                String[] meanArr = meanTxt.split(Pattern.quote(";@;"));
                attribute.setOptionIds(valueArr);
                attribute.setOptionNames(meanArr);
            }
            inputView = extraView.createSpinner(attribute, -1);
        } else if (attribute.getType() == 5) {
            if (!StringUtils.isNullOrEmpty(attribute.getOptionIdText()) && !StringUtils.isNullOrEmpty(attribute.getOptionNameText())) {
                String[] valueArr = attribute.getOptionIdText().split(Pattern.quote(";@;"));
                String[] meanArr = attribute.getOptionNameText().split(Pattern.quote(";@;"));
                attribute.setOptionIds(valueArr);
                attribute.setOptionNames(meanArr);
            }
            inputView = extraView.createListSpinner(attribute, -1);
        } else if (attribute.getType() == 3) {
            // Flag 3 is what onItemSelected2 handles by opening the date picker for this view.
            inputView = extraView.createDateInput(attribute, 3);
        } else if (attribute.getType() == 2) {
            inputView = extraView.createNumberInput(attribute, -1);
        } else {
            inputView = extraView.createTextInput(attribute, -1);
        }

        extraView.addValueView(inputView);
        attributeViews.put(attribute.getAttributeId(), inputView);
        return extraView;
    }

    /**
     * Maps an attribute id to its input view. buildExtraAttributes clears it, and a missing id
     * gives null, which the collectors skip.
     */
    public LongSparseArray<View> attributeViews = new LongSparseArray<>();

    /**
     * Collects the inputted values of all extra attributes into the pending customer
     *
     * @param attributes
     */
    public void collectExtraAttributes(ArrayList<ExtraAttribute> attributes) {
        int count = attributes.size();
        for (int i = 0; i < count; i++) {
            ExtraAttribute attribute = attributes.get(i);
            View view = attributeViews.get(attribute.getAttributeId());
            if (attribute.getType() == 4) {
                collectSingleChoiceAttribute((Spinner) view, attribute);
            } else if (attribute.getType() == 5) {
                collectMultiChoiceAttribute((Spinner) view, attribute);
            } else if (attribute.getType() == 3) {
                collectDateAttribute((DMSEditTextDatePicker) view, attribute);
            } else if (attribute.getType() == 2) {
                collectCodeAttribute((DMSEditTextClearable) view, attribute);
            } else {
                collectTextAttribute((DMSEditTextClearable) view, attribute);
            }
        }
    }

    /**
     * Collect inputted value of attribute type text and add it to the pending customer
     *
     * @param editText  : text editor value view
     * @param attribute : attribute value
     */
    private void collectTextAttribute(DMSEditTextClearable editText, ExtraAttribute attribute) {
        // Blank input adds nothing. Each value is tagged with table CUSTOMER, status 1, the
        // logged-in user's name and staff id, and the current time.
        if (null != editText) {
            String inputText = editText.getText().toString().trim();
            if (!StringUtils.isNullOrEmpty(inputText)) {
                AttributeValue attributeValue = new AttributeValue();
                attributeValue.setAttributeId(attribute.getAttributeId());
                attributeValue.setTableName("CUSTOMER");
                attributeValue.setValue(inputText);
                attributeValue.setStatus(1);
                attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
                pendingCustomer.attributeValues.add(attributeValue);
            }
        }
    }

    /**
     * Collect inputted value of attribute type code and add it to the pending customer
     *
     * @param editText  : code edittext value view
     * @param attribute : attribute value
     */
    private void collectCodeAttribute(DMSEditTextClearable editText, ExtraAttribute attribute) {
        // Used for type 2 (number inputs) and builds the same record as the text collector.
        if (null != editText) {
            String inputText = editText.getText().toString().trim();
            if (!StringUtils.isNullOrEmpty(inputText)) {
                // UPDATE ATTRIBUTE VALUE
                AttributeValue attributeValue = new AttributeValue();
                attributeValue.setAttributeId(attribute.getAttributeId());
                attributeValue.setTableName("CUSTOMER");
                attributeValue.setValue(inputText);
                attributeValue.setStatus(1);
                attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
                pendingCustomer.attributeValues.add(attributeValue);
            }
        }
    }

    /**
     * The picker's dd/MM/yyyy text is stored as yyyy-MM-dd; an empty picker adds nothing.
     */
    private void collectDateAttribute(DMSEditTextDatePicker dateView, ExtraAttribute attribute) {
        if (null != dateView) {
            String date = dateView.getDateText().toString().trim();
            if (!StringUtils.isNullOrEmpty(date)) {
                // UPDATE ATTRIBUTE VALUE
                AttributeValue attributeValue = new AttributeValue();
                attributeValue.setAttributeId(attribute.getAttributeId());
                attributeValue.setTableName("CUSTOMER");
                attributeValue.setValue(DateUtils.convertDateFormat(date, "dd/MM/yyyy", "yyyy-MM-dd"));
                attributeValue.setStatus(1);
                attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
                pendingCustomer.attributeValues.add(attributeValue);
            }
        }
    }

    /**
     * Collect inputted value of attribute type multi-choice and add it to the pending customer
     *
     * @param spinner   : multi-choice spinner value view
     * @param attribute : attribute value
     */
    private void collectMultiChoiceAttribute(Spinner spinner, ExtraAttribute attribute) {
        // Adds one value record with no value set, plus a detail per selected option. The loop
        // runs over the option count and indexes getSelectedValues by the same j, so that list
        // must be at least as long as the options. Empty entries mean unselected; others are
        // parsed as a long detail id with the option name at the same index as the remark. put
        // replaces any earlier list for the attribute.
        if (null != spinner && attribute.getSelectedValues().size() > 0) {
            // UPDATE ATTRIBUTE VALUE
            AttributeValue attributeValue = new AttributeValue();
            attributeValue.setAttributeId(attribute.getAttributeId());
            attributeValue.setTableName("CUSTOMER");
            attributeValue.setStatus(1);
            attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
            attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
            attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
            pendingCustomer.attributeValues.add(attributeValue);

            int count = attribute.getOptionIds().length;

            // MULTI CHOICE: DETAIL
            ArrayList<AttributeValueDetail> details = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                String idxValue = attribute.getSelectedValues().get(j);
                if (!StringUtils.isNullOrEmpty(idxValue)) {
                    // UPDATE ATTRIBUTE VALUE DETAIL
                    AttributeValueDetail valueDetail = new AttributeValueDetail();
                    valueDetail.setAttributeDetailId(Long.parseLong(idxValue));
                    valueDetail.setRemark(attribute.getOptionNames()[j]);
                    valueDetail.setTableName("CUSTOMER");
                    valueDetail.setStatus(1);
                    valueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                    valueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                    valueDetail.setCreateDate(DateUtils.getCurrentDateTime());
                    details.add(valueDetail);
                }
            }
            pendingCustomer.attributeValueDetails.put(attribute.getAttributeId(), details);
        }
    }

    /**
     * Collect inputted value of attribute type single-choice and add it to the pending customer
     *
     * @param spinner   : single-choice spinner value view
     * @param attribute : attribute value
     */
    private void collectSingleChoiceAttribute(Spinner spinner, ExtraAttribute attribute) {
        // Position 0 is the placeholder added in createAttributeView, so only positions from 1 up
        // to the last option produce a value and one detail. The detail id is the option id at
        // that position parsed as a long.
        if (null != spinner) {
            int currentPosition = spinner.getSelectedItemPosition();
            if (currentPosition > 0 && currentPosition < attribute.getOptionIds().length) {
                // UPDATE ATTRIBUTE VALUE
                AttributeValue attributeValue = new AttributeValue();
                attributeValue.setAttributeId(attribute.getAttributeId());
                attributeValue.setTableName("CUSTOMER");
                attributeValue.setStatus(1);
                attributeValue.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                attributeValue.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                attributeValue.setCreateDate(DateUtils.getCurrentDateTime());
                pendingCustomer.attributeValues.add(attributeValue);

                // SINGLE CHOICE: DETAIL
                ArrayList<AttributeValueDetail> details = new ArrayList<>();
                AttributeValueDetail valueDetail = new AttributeValueDetail();
                valueDetail.setAttributeDetailId(Long.parseLong(attribute.getOptionIds()[spinner.getSelectedItemPosition()]));
                valueDetail.setRemark(attribute.getOptionNames()[spinner.getSelectedItemPosition()]);
                valueDetail.setTableName("CUSTOMER");
                valueDetail.setStatus(1);
                valueDetail.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
                valueDetail.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
                valueDetail.setCreateDate(DateUtils.getCurrentDateTime());
                details.add(valueDetail);
                pendingCustomer.attributeValueDetails.put(attribute.getAttributeId(), details);
            }
        }
    }

    /**
     * Unlike clearForm, this leaves IntentKeys.currentFilter and the spinner as they are.
     */
    public void clearFields() {
        etCustomerCode.setText("");
        etCustomerName.setText("");
        etCustomerAddress.setText("");
        etCustomerPhoneNumber.setText("");
        etCustomerCodeNoteStatus.setText("");
    }

    /**
     * The stored point and status 1 and history type 1 are stamped on the DTO. The history is
     * built after historyType is set because it reads it. A position log is added only when both
     * coordinates are positive. The reply comes to onDataEvent case 104.
     */
    private void submitCustomer(CustomerDto customer) {
        activity.showProgressDialog();
        customer.lat = ((cusLat));
        customer.lng = ((cusLng));
        customer.status = 1;
        customer.historyType = 1;
        Bundle data = new Bundle();
        data.putSerializable("CUSTOMER", customer);
        data.putInt("staffSaleId", staffSaleId);
        CustomerHistory customerHistory = CustomerHistory.create(customer.customerId, customer.customerTypeId, customer.historyType);
        data.putSerializable("customerHistory", customerHistory);
        if (cusLat > 0 && cusLng > 0) {
            data.putSerializable("CUSTOMER_POSITION_LOG", buildCustomerPositionLog(0L, customer.lat, customer.lng, 0L));
        }
        executeRequest(data, 104, ActionRouter.getInstance());
    }

    @Override
    public void onItemSelected2(int flag, View viewClicked, Object object) {
        switch (flag) {
            case 3:
                // The picker is kept on the activity, and the date dialog opens with its current
                // text or, if that is empty, today's date.
                activity.currentDatePicker = ((DMSEditTextDatePicker) viewClicked);
                String currentDate = activity.currentDatePicker.getDateText().toString();
                if (StringUtils.isNullOrEmpty(currentDate)) {
                    currentDate = DateUtils.getCurrentDate("dd/MM/yyyy");
                }
                activity.showDatePickerDialog(0, currentDate, true);
                break;
            case CODE_CANCEL:
                dialogShowing = false;
                ViewUtils.goBack(getActivity());
                break;
            // The form is collected into pendingCustomer first, then customer becomes the dialog's
            // object, which hasSimilarCode and submitCustomer later read.
            case 104:
                collectFormValues();
                customer = ((CustomerDto) object);
                checkDuplicate(customer);
                break;
            // Confirm-edit path: the form values go into pendingCustomer, which is saved over the
            // customer (request 103).
            case 103: {
                collectFormValues();
                activity.showProgressDialog();
                Bundle data = new Bundle();
                data.putSerializable("CUSTOMER", (CustomerDto) object);
                executeRequest(data, 103, SaleActionHandler.getInstance());
                break;
            }
            // Same collect-and-check path as 104, but with no progress message and without
            // replacing customer.
            case 206:
                collectFormValues();
                requestSimilarCheck((CustomerDto) object);
                break;
            // Submits whatever customer currently holds, which case 104 set before the similarity
            // check.
            case 208:
                submitCustomer(customer);
                break;
        }
    }

    private void checkDuplicate(CustomerDto customer) {
        // Shows the checking-customer message before the similarity request.
        activity.showProgressDialog(StringUtils.getString(activity, R.string.MESSAGE_CHECKING_CUSTOMER_INFO), false);
        requestSimilarCheck(customer);
    }

    private void requestSimilarCheck(CustomerDto customer) {
        Bundle data = new Bundle();
        data.putSerializable("CUSTOMER", customer);
        // Action 207 looks for similar customers; onDataEvent case 207 decides whether to submit.
        executeRequest(data, 207, ActionRouter.getInstance());
    }

    /**
     * The argument is a DTO despite its name. It becomes customer before the request, so it stays
     * in place if the 132 reply is null.
     */
    public void requestCustomerDetail(CustomerDto customerId) {
        activity.showProgressDialog();
        customer = customerId;

        Bundle data = new Bundle();
        data.putLong("INTENT_CUSTOMER_ID", customerId.customerId);
        executeRequest(data, 132, SaleActionHandler.getInstance());
    }

    /**
     * call back when data return successfully
     */
    @Override
    public void onDataEvent(AppMessage event) {
        // Closed first for every action, so no branch below can leave the progress dialog open.
        activity.closeProgressDialog();
        switch (event.getContext().action) {
            case 103: {
                // A positive id means the edit was saved; anything else shows the failure text.
                Long res = (Long) event.getData();
                if (res > 0) {
                    ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_EDIT_CUSTOMER_SUCCESS),
                            StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                } else {
                    ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_NOT_EDIT_CUSTOMER_SUCCESS),
                            StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                }
            }
            break;
            // After a successful create, the form is cleared, customer becomes a new blank DTO and
            // the address is geocoded again.
            case 104:
                activity.closeProgressDialog();
                ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_CREATE_CUSTOMER_SUCCESS),
                        StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                resetForm();
                break;
            case 132:
                // A null detail leaves pendingCustomer as it was.
                customer = (CustomerDto) event.getData();
                if (customer != null) {
                    setPendingCustomer(customer);
                }
                activity.closeProgressDialog();
                break;
            case 201: {
                customerData = (CustomerFormData) event.getData();
                // The spinner and attributes are filled only when at least one channel type
                // arrived. In create mode the blank customer then becomes pendingCustomer, so both
                // fields refer to the same object.
                if (customerData != null && customerData.getChannelTypes().size() > 0) {
                    setRetailList(customerData.getChannelTypes());
                    buildExtraAttributes(customerData.getExtraAttributes());
                }
                if (customer != null && customer.customerId > 0) {
                    requestCustomerDetail(customer);
                } else {
                    setPendingCustomer(customer);
                }
                activity.closeProgressDialog();
            }
            break;
            case 207: {
                activity.closeProgressDialog();
                ArrayList<CustomerSimilarDTO> customers = (ArrayList<CustomerSimilarDTO>) event.getData();
                // With no similar customers the record is submitted at once. A case-insensitive
                // code match only shows a toast and stops. Otherwise the similarity dialog lets
                // the user decide.
                if (customers != null && customers.size() > 0) {
                    if (!hasSimilarCode(customers)) {
                        final CustomerSimilarDialog dialog = new CustomerSimilarDialog(activity, this, StringUtils.getString(activity, R.string.TEXT_WARNING_CUSTOMER_SIMILAR), customers);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        dialog.show();
                    } else {
                        activity.showToastMessage(DateUtils.getString(R.string.TEXT_WARNING_CUSTOMER_CODE_EXISTS));
                    }
                } else {
                    submitCustomer(customer);
                }
            }
            break;
            default:
                super.onDataEvent(event);
                break;
        }
    }

    @Override
    public void onItemClick(int flag, View viewClicked, Object object) {
        switch (flag) {
           case 1:{
               openAddressPicker();
                break;
            }
            // the dialogs and the date inputs send their actions (3, 11, 103, 104, 206, 208) here
            default:
                onItemSelected2(flag, viewClicked, object);
                break;
        }
    }

    /**
     * Callers can treat CODE_BLOCKED as "navigation held for confirmation"; the wording depends on
     * isEditMode.
     */
    public int checkUnsavedChanges() {
        int res = -1;
        if (hasUnsavedInput()) {
            String message = isEditMode
                    ? StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_EDIT_CUSTOMER) : StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_INPUT_CUSTOMER_INFO);
            ViewUtils.showConfirmDialog(this, activity,
                    message, StringUtils.getString(activity, R.string.TEXT_AGREE), CODE_CANCEL,
                    StringUtils.getString(activity, R.string.TEXT_DENY), CODE_DENY, null);
           res= CODE_BLOCKED;
        }
        return res;
    }


    private void showUsernameError(String msg) {
        tvErrorUsername.setVisibility(View.VISIBLE);
        tvErrorUsername.setText(msg);
    }

    private void showCodeError(String msg) {
        tvErrorCode.setVisibility(View.VISIBLE);
        tvErrorCode.setText(msg);
    }

    private void hideErrors() {
        tvErrorUsername.setVisibility(View.GONE);
        tvErrorCode.setVisibility(View.GONE);
    }

    /**
     * Compares case-insensitively against customer, not pendingCustomer; a null code never
     * matches.
     */
    private boolean hasSimilarCode(ArrayList<CustomerSimilarDTO> customers) {
        String code = customer.customerCode;
        for (CustomerSimilarDTO dto : customers) {
            if (code != null && code.equalsIgnoreCase(dto.customerCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs customerData, so it only works after the 201 result. Rebuilding the attributes empties
     * their inputs, and the point goes back to the profile location.
     */
    public void resetForm() {
        clearForm();
        customer = new CustomerDto();
        buildExtraAttributes(customerData.getExtraAttributes());
        cusLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        cusLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        setGeocodeTask(new GeoPoint(cusLat, cusLng));
    }

    @Override
    public void onErrorEvent(AppMessage event) {
        super.onErrorEvent(event);
        activity.closeProgressDialog();
    }

    @Override
    protected void receiveBroadcast(int eventType, Bundle data) {
        switch (eventType) {
            case 9:
                // REQUEST GET INIT DATA
                if (isVisible()) {
                    requestInitData();
                }
                break;
            case 37:
                break;
            default:
                super.receiveBroadcast(eventType, data);
                break;
        }
    }

    private void openAddressPicker() {
        // Action 243 opens the address picker; the picked address and point come back through
        // IntentKeys on resume.
        executeAfterRequest(null, 243, ActionRouter.getInstance());
    }

    /**
     * Texts are checked untrimmed, so a field holding only spaces counts as input, as does any
     * channel type past the first.
     */
    public boolean hasUnsavedInput() {
        return !StringUtils.isNullOrEmpty(etCustomerCode.getText().toString()) || !StringUtils.isNullOrEmpty(etCustomerName.getText().toString())
                || !StringUtils.isNullOrEmpty(etCustomerAddress.getText().toString()) || !StringUtils.isNullOrEmpty(etCustomerPhoneNumber.getText().toString())
                ||!StringUtils.isNullOrEmpty(etCustomerCodeNoteStatus.getText().toString())
                || spRetail.getSelectedItemPosition() > 0;
    }

    private boolean dialogShowing = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events for the views to handle.
        return false;
    }

    @Override
    public void onItemSelected3(View viewClicked, Object object) {
        // nothing to do
    }

    @Override
    protected boolean isFooterEnabled(){
        return false;
    }
}
