/*
 * Runs the sales order screen: it builds a new order from the fragment arguments, or loads an
 * existing one by id, and shows sold lines and promotion lines in one ListView with inflated
 * header and footer views. Amounts, discounts and totals are recalculated as the user edits, and
 * the finished order is submitted. Requests go through SaleActionHandler under numeric action
 * codes, and their results come back in onDataEvent or onErrorEvent, which update the shared
 * RouteSheetView `order` and then call bindOrderState and refreshAll. Row and dialog actions
 * arrive in onItemClick under further numeric codes. `order.sellItems` holds sold lines,
 * `order.returnItems` holds promotion and discount lines, and `selectedProducts` is the flattened
 * adapter list rebuilt from both.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.debit.SaleConfig;
import com.jalrolix.function.dto.view.ItemPair;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.dto.view.OrderProductItem;
import com.jalrolix.function.dto.view.ProductListResult;
import com.jalrolix.function.dto.view.RouteSheetView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.RoleActivity;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

/**
 * The fragment registers itself as the touch, checkbox, radio group and promotion dialog listener,
 * so all of those callbacks land in this class. The lint suppression covers the HashMap<Integer,
 * Integer> fields, which lint would otherwise flag as candidates for SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SaleOrderFragment extends BaseFragment implements
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        OrderPromotionView.OrderPromotionListener, ProductPromotionView.ProductPromotionListener {
    /**
     * Same value as the platform's IME "done" editor action, which is what onEditorAction receives
     * when the user confirms the note field.
     */
    public static final int EDITOR_ACTION_DONE = 6;
    /**
     * Action codes for row and dialog callbacks. onItemClick switches on the same numbers written
     * as literals (66, 7, 16, 17 and so on), so changing a value here needs the matching case
     * label changed too.
     */
    public static final int ACTION_SHOW_PROMOTION = 66;
    public static final int ACTION_DELETE_PRODUCT = 7;
    public static final int ACTION_PROMOTION_DIALOG = 8;
    public static final int ACTION_CONFIRM_DELETE = 9;
    public static final int ACTION_CONFIRM_SAVE = 10;
    public static final int ACTION_CONFIRM_ORDER_MODE = 11;
    public static final int ACTION_CANCEL_ORDER = 12;
    public static final int ACTION_AGREE_ORDER_MODE = 14;
    public static final int ACTION_DENY_ORDER_MODE = 15;
    public static final int ACTION_PRODUCT_INPUT = 13;
    public static final int ACTION_PROMOTION_ADD = 17;
    public static final int ACTION_PROMOTION_CHANGE = 18;
    public static final int ACTION_PROMOTION_REMOVE = 16;
    public static final int ACTION_PRODUCT_SELECTED = 22;
    public static final int ACTION_PRODUCT_QUANTITY = 19;
    public static final int ACTION_PRODUCT_PRICE = 20;
    public static final int ACTION_PRODUCT_DISCOUNT = 21;
    public static final int ACTION_PRODUCT_UNIT = 23;
    public static final int ACTION_PRODUCT_NOTE = 24;
    public static final int ACTION_PRODUCT_STOCK = 25;
    public static final int ACTION_PRODUCT_AMOUNT = 26;
    public static final int ACTION_PRODUCT_TAX = 27;
    public static final int ACTION_PRODUCT_REAL_ORDER = 28;
    public static final String VAT_PERCENT_KEY = "VAT_PERCENT";

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int DISCOUNT_MONEY = 0;
    public static final int DISCOUNT_PERCENT = 1;
    public static final int PROMOTION_AUTO = 2;
    public static final int PROMOTION_MANUAL = 3;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public static final String CLASS_NAME = SaleOrderFragment.class.getName();

    // controls
    private RadioButton discountMoneyRadio;
    private RadioButton discountPercentRadio;
    /**
     * Footer input for an order-wide discount; discountWatcher parses every edit into
     * discountValue and recalculates totals.
     */
    private DMSEditTextClearable discountInput;
    /**
     * Hosts the header view, the product rows and the footer view; adapter positions therefore
     * include the header row.
     */
    private ListView productList;
    private TextView totalAmountView;
    /**
     * Checked means order type "IN" with a delivery date, unchecked means "SO"; toggling it fires
     * a recalculation request (action 192).
     */
    private CheckBox presaleCheckBox;
    private LinearLayout deliveryLayout;
    private DMSEditTextDatePicker deliveryDatePicker;
    private TextView sumAmountView;
    private TextView totalDiscountView;
    private DMSEditTextClearable noteInput;
    private DMSButtonWhite saveButton;
    private LinearLayout realDeliveryLayout;
    private DMSEditTextClearable deliveryInput;
    private TextView presaleLabel;
    private TextView promotionLabel;
    private TextView discountProductTitle;
    /**
     * Products passed in the arguments; they are added to the order only after the sale info
     * response (action 163) has filled the warehouse and sale group ids.
     */
    private ProductListResult productsToAdd;
    private HashMap<Integer, Integer> discountByProduct;
    private HashMap<Integer, Integer> discountByProductOld;
    /**
     * Set true by the order detail response when a loaded order may no longer be edited.
     */
    public boolean hasRealOrder;
    public boolean hasRealDelivery;
    /**
     * Reentry guard for the delete action, so a second delete callback during a deletion is
     * ignored.
     */
    public boolean isDeletingProduct;
    /**
     * Number of order-level promotion rows at the end of returnItems, counted in
     * buildProductListWithPromotions and used to place the placeholder rows before them.
     */
    public int promotionProductCount;
    // header controls
    private HeaderOrderInfo headerInfo;
    private DMSButtonWhite addBillButton;
    private DMSButtonWhite manualPromotionButton;
    private DMSButtonWhite autoPromotionButton;
    private RadioGroup promotionTypeGroup;
    private RadioButton autoPromotionRadio;
    private RadioButton manualPromotionRadio;
    private LinearLayout discountLayout;
    private RadioGroup discountTypeGroup;
    // adapters and dialogs
    private SaleOrderAdapter productAdapter;
    private AbstractAlertDialog promotionProductDialog;
    private ProductPromotionView promotionProductAdapter;
    private AbstractAlertDialog promotionHeaderDialog;
    private OrderPromotionView promotionHeaderAdapter;
    private ProductDiscountDialog discountProductDialog;
    /**
     * Holds promotionLabelIndexA (0) for order type "IN" and promotionLabelIndexB (1) for "SO";
     * the save button and bindOrderState branch on it.
     */
    private int orderMode;
    /**
     * Footer discount as typed: a money amount when discountMode is 1, a percent when it is 0.
     */
    private double discountValue;
    // text watchers
    private String discountHint;
    private TextWatcher discountWatcher;
    private TextWatcher deliveryDateWatcher;
    private LinearLayout buttonBar;
    /**
     * -1 means no fix yet; onCreateView asks the activity for a location when either coordinate is
     * zero or below.
     */
    private double locationLatitude = -1;
    private double locationLongitude = -1;
    CountDownTimer countDownTimer = null;
    /**
     * These two fields serve as the orderMode values 0 and 1, not as label positions; orderMode is
     * compared against them.
     */
    private int promotionLabelIndexA = 0;
    private int promotionLabelIndexB = 1;
    // data objects
    private RouteSheetView order = new RouteSheetView();
    /**
     * Backing list handed to the adapter once. It must be cleared and refilled in place, because
     * the adapter keeps this exact list instance.
     */
    private ArrayList<ProductPriceStock> selectedProducts = new ArrayList<>();
    /**
     * Choices for the product-promotion dialog and the promotion row they would replace (see
     * replacePromotionProduct).
     */
    private ArrayList<ProductPriceStock> promotionProducts = new ArrayList<>();
    private ProductPriceStock promotionProductOrder = new ProductPriceStock();
    // state flags
    private boolean isAutoPromotion = true;
    private boolean isDeliveryDateEditable = true;
    /**
     * True only when an existing order was loaded; saving then goes through action 121 instead of
     * 120, and the sale group check is skipped.
     */
    private boolean isOrderFromArguments = false;
    /**
     * Blocks a second submit while one is in flight; reset by the 120/121 success and error
     * handlers.
     */
    private boolean isSaving = false;
    /**
     * Lets one pass of onPromotionCheckedChange skip its "choose a product" message; that method
     * sets it back to true at its end.
     */
    private boolean shouldShowProductError = true;
    /**
     * While true, showDiscountRow keeps the stored promotion discounts instead of recomputing them
     * from amount and rate.
     */
    private boolean isLoadingOrder = false;
    /**
     * Enables the auto promotion button; true when a sold line carries a program code or the
     * database reports a promotion for this shop and customer.
     */
    private boolean hasPromotionProduct = false;
    /**
     * Percent last applied by calculateTotals, copied into saleConfig.discountPercent; zero in
     * money mode.
     */
    private double discountPercentValue = 0;
    // 0: percent, 1: money
    private int discountMode = 1;
    public boolean hasMultiplePromotions = false;
    /**
     * 0 hides all promotion controls, 1 is the manual radio, 2 is the auto radio; bindOrderState
     * rewrites it from isAutoPromotion when promotions are on.
     */
    public int promotionType = 0;
    /**
     * Index in order.allItems of the first row with rowKind 2, or -1; replacePromotionProduct
     * reads that row's subItems.
     */
    public int promotionIndex = -1;

    TextView promotionLabelOne = null;
    TextView promotionLabelTwo = null;

    //////////////////////////////////////
    // LIFECYCLE
    //////////////////////////////////////

    public static SaleOrderFragment newInstance(Bundle args) {
        // Arguments are attached before the fragment is added, so onCreate can read them.
        SaleOrderFragment fragment = new SaleOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps `order` and the flags across configuration changes, and
        // onCreateView then uses order.isFirstLoad to avoid reloading.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // The id must be a numeric string; a missing or non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            order.saleConfig.saleOrderId = Long.parseLong(args.getString("INTENT_ORDER_ID"));

            // A positive id means an existing order to edit; zero or less starts a new one.
            if (order.saleConfig.saleOrderId > 0) {
                order.isEditOrder = true;
            } else {
                order.isEditOrder = false;
                // In routing mode (1), a nonzero INTENT_IS_OR maps to isVisitPlan 0 and zero maps
                // to 1; outside routing mode isVisitPlan is always 1.
                if (GlobalInfo.getInstance().getIsRouting() == 1) {
                    order.saleConfig.isVisitPlan = (Integer.parseInt(args.getString("INTENT_IS_OR")) != 0) ? 0 : 1;
                } else {
                    order.saleConfig.isVisitPlan = 1;
                }
            }
            // Same numeric-string rule as the order id: INTENT_CUSTOMER_ID is parsed with
            // Long.parseLong.
            order.routingInfo.setCustomerId(Long.parseLong(args.getString("INTENT_CUSTOMER_ID")));
            order.routingInfo.setCustomerName(args.getString("CUSTOMER_NAME"));
            order.routingInfo.setAddress(args.getString("INTENT_CUSTOMER_ADDRESS"));
            order.routingInfo.setCustomerTypeId(args.getInt("INTENT_CUSTOMER_TYPE_ID"));
            order.routingInfo.setCustomerCode(args.getString("customerCode"));
            order.routingInfo.setRoutingId(String.valueOf(args.getLong("INTENT_ROUTING_ID")));
            order.routingInfo.setRoutingCustomerId(args.getString("INTENT_ROUTING_CUSTOMER_ID"));
            // The visit time is the moment the fragment is created; buildDbOrder later copies it
            // into the saved session.
            order.visitDate = DateUtils.getCurrentDateTime();
            order.saleConfig.customerId = order.routingInfo.customerId;
            order.saleConfig.routingId = args.getLong("INTENT_ROUTING_ID");
            order.saleConfig.orderSource = args.getInt("type");
            order.saleConfig.staffOwnerId = args.getInt("staffOwnerId");
            // Kept until action 163 arrives, because adding products needs the sale group and
            // warehouse from that response.
            productsToAdd = (ProductListResult) args.getSerializable("INTENT_PRODUCTS_ADD_ORDER_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class wraps it as a ViewGroup and returns the view
        // actually shown.
        View view = inflater.inflate(R.layout.od_layout_order_view, null);
        view = super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        locationLatitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        locationLongitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        initViews(view, inflater);
        // Data is requested only on first load. Later view creations reuse the retained order, and
        // onResume rebinds it.
        if (order.isFirstLoad) {
            if (order.isEditOrder) {
                isOrderFromArguments = true;
                // Editing: fetch the order by id (action 114), and onDataEvent binds the screen
                // when it arrives.
                requestOrderDetail();
            } else {
                initOrderFromArguments();
                // New order: fill defaults from the profile, then fetch the warehouse and sale
                // group (action 163), whose handler does the first bind.
                requestOrderSaleInfo();
            }
            // A location is requested only for visit-plan orders when either coordinate is missing
            // or non-positive; the two codes are passed through to the activity unchanged.
            if ((locationLatitude <= 0 || locationLongitude <= 0) && order.isFirstLoad && order.saleConfig.isVisitPlan == 1) {
                activity.requestLocation(this, 1016, 1017);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from a picker or dialog, isFirstLoad is false, and the screen is rebuilt
        // from the retained order. A new order rereads the global promotion type first.
        if (!order.isFirstLoad) {
            if (!order.isEditOrder) {
                promotionType = GlobalInfo.getInstance().getPromotionType();
            }
            bindOrderState();
            refreshAll();
        }
    }

    @Override
    public void onLowMemory() {
        Log.i("DMSLITE", "OrderView - onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("DMSLITE", "OrderView - onTrimMemory");
        super.onTrimMemory(level);
    }

    //////////////////////////////////////
    // INITIALIZATION
    //////////////////////////////////////

    private void initViews(View view, LayoutInflater inflater) {
        productList = view.findViewById(R.id.lvProducts);
        // Touches on the list hide the keyboard (see onTouch).
        productList.setOnTouchListener(this);
        setListView(productList);
        buttonBar = view.findViewById(R.id.ll_button);
        saveButton = view.findViewById(R.id.btSaveAndSend);
        saveButton.setOnClickListener(this);
        autoPromotionButton = view.findViewById(R.id.btnPromotionAuto);
        autoPromotionButton.setOnClickListener(this);
        // Starts disabled, because hasPromotionProduct is false until products are added.
        setButtonEnabled(autoPromotionButton, hasPromotionProduct);
        manualPromotionButton = view.findViewById(R.id.btnPromotionManual);
        manualPromotionButton.setOnClickListener(this);
        addBillButton = view.findViewById(R.id.btAddBill);
        addBillButton.setOnClickListener(this);
        // Header and footer are added to the ListView here, before buildProductList sets the
        // adapter.
        initHeader(inflater);
        initFooter(inflater);
        setTitle(DateUtils.getString(R.string.TITLE_ORDER));
        // Rejects a delivery date earlier than today (compareWithToday returns -1) and restores
        // the last accepted text; otherwise it stores both the dd/MM/yyyy display text and the
        // yyyy-MM-dd value kept in saleConfig.
        deliveryDateWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (DateUtils.compareWithToday(s.toString(), "dd/MM/yyyy") == -1) {
                    ViewUtils.showAlertDialog(SaleOrderFragment.this, activity,
                            StringUtils.getString(activity, R.string.TEXT_DELIVERY_DATE_INVALID),
                            StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE), 0, null, false);
                    deliveryDatePicker.setDateText(order.deliveryDateText);
                } else {
                    order.deliveryDateText = s.toString();
                    order.saleConfig.deliveryDate = DateUtils.convertDateFormat(order.deliveryDateText, "dd/MM/yyyy", "yyyy-MM-dd");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Attached and detached by bindOrderState so that restoring the saved discount text does
        // not count as a user edit.
        discountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    // Strips the grouping commas added by formatting. Any other non-numeric text
                    // counts as zero.
                    try {
                        discountValue = Double.parseDouble(s.toString().replaceAll(",", ""));
                    } catch (NumberFormatException e) {
                        discountValue = 0;
                    }
                } else {
                    discountValue = 0;
                }
                // Every keystroke recomputes the totals and redraws the three footer amounts.
                calculateTotals();
                updateTotalTexts();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void initFooter(LayoutInflater inflater) {
        View footerView = inflater.inflate(R.layout.od_layout_order_view_footer, null);
        presaleLabel = footerView.findViewById(R.id.tvcheckbox);
        deliveryLayout = footerView.findViewById(R.id.rlDelivery);
        deliveryDatePicker = footerView.findViewById(R.id.etOrderDate);
        deliveryDatePicker.setHint(R.string.TEXT_EXPECTED_DELIVERY_);
        deliveryDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), deliveryDatePicker);
                activity.currentDatePicker = deliveryDatePicker;
                activity.showDatePickerDialog(0, deliveryDatePicker.getDateText().toString(), true);
                isDeliveryDateEditable = true;
            }

            @Override
            public void setClickListener(View.OnClickListener listener) {
            }
        });
        deliveryInput = footerView.findViewById(R.id.edDelivery);
        discountTypeGroup = footerView.findViewById(R.id.rgDiscountType);
        discountMoneyRadio = footerView.findViewById(R.id.rbDiscountMoney);
        discountPercentRadio = footerView.findViewById(R.id.rbDiscountPercent);
        discountLayout = footerView.findViewById(R.id.rlDiscount);
        discountInput = footerView.findViewById(R.id.edDiscount);
        // Money mode uses a 12-based length limit; switching to percent replaces it with a 5-based
        // limit in onCheckedChanged.
        discountInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(DateUtils.getMaxLength(12))});
        sumAmountView = footerView.findViewById(R.id.tvSumAmount);
        totalDiscountView = footerView.findViewById(R.id.tvTotalDiscount);
        totalAmountView = footerView.findViewById(R.id.tvTotalAmount);
        presaleCheckBox = footerView.findViewById(R.id.cbOrderPresale);
        noteInput = footerView.findViewById(R.id.edNote);
        // Moving on from the delivery field focuses the note field.
        chainFocus(deliveryInput, noteInput);
        noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent ke) {
                // Done on the note field acts like tapping save, but only while the save button is
                // enabled. Returning false lets the default IME handling still run.
                if (actionId == EDITOR_ACTION_DONE && saveButton.isEnabled()) {
                    onClick(saveButton);
                }
                return false;
            }
        });
        // The footer is a list footer, so the totals scroll with the rows; the adapter is set
        // later in buildProductList.
        productList.addFooterView(footerView);
    }

    private void initHeader(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.od_layout_order_view_header, null);
        headerInfo = (HeaderOrderInfo) headerView.findViewById(R.id.headerOrderInfo);
        // Shows the order as it is when the header is inflated; later changes to customer fields
        // are not pushed here.
        headerInfo.showOrderInfo(order);
        promotionTypeGroup = headerView.findViewById(R.id.rgPromotionType);
        autoPromotionRadio = headerView.findViewById(R.id.rbPromotionAuto);
        manualPromotionRadio = headerView.findViewById(R.id.rbPromotionManual);
        TextView stockView = headerView.findViewById(R.id.tvStock);
        // The stock column is hidden when the stock total setting is 0.
        if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
            stockView.setVisibility(View.GONE);
        }
        promotionLabel = headerView.findViewById(R.id.tvCTKM);
        discountProductTitle = headerView
                .findViewById(R.id.tvDiscountProductTitle);
        realDeliveryLayout = headerView.findViewById(R.id.llRealDelivery);
        // In mock mode the column headers get the button background color.
        if (AppConfig.isMockEnabled()) {
            setHeaderColors(headerView);
        }
        productList.addHeaderView(headerView);
    }

    private void setHeaderColors(View headerView) {
        headerView.findViewById(R.id.tvSTT).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvProductCode).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvProductName).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvStock).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvPrice).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.llRealOrder).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvRealOrder).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvCTKM).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.tvAmount).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        headerView.findViewById(R.id.llActionDelete).setBackgroundColor(
                BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
    }

    //////////////////////////////////////
    // UI UPDATES / BIND STATE
    //////////////////////////////////////

    private void bindOrderState() {
        // Listeners are removed first so that the setText and setChecked calls below do not fire
        // them. Otherwise checking presaleCheckBox would send a mode-change request and
        // discountInput would recalculate totals. All of them are attached again further down.
        discountInput.removeTextChangedListener(discountWatcher);
        deliveryDatePicker.removeTextChangedListener(deliveryDateWatcher);
        promotionTypeGroup.setOnCheckedChangeListener(null);
        discountTypeGroup.setOnCheckedChangeListener(null);
        presaleCheckBox.setOnCheckedChangeListener(null);
        // The presale option is hidden entirely when sale orders are not allowed.
        if (!order.saleConfig.allowSaleOrder) {
            presaleLabel.setVisibility(View.GONE);
            presaleCheckBox.setVisibility(View.GONE);
        }
        // A new order with no delivery date defaults to today, stored in both display and database
        // formats.
        if (StringUtils.isNullOrEmpty(order.deliveryDateText) && !order.isEditOrder) {
            order.deliveryDateText = DateUtils.formatDate(new Date(), "dd/MM/yyyy");
            order.saleConfig.deliveryDate = DateUtils.convertDateFormat(order.deliveryDateText, "dd/MM/yyyy", "yyyy-MM-dd");
        }
        deliveryDatePicker.setDateText(order.deliveryDateText);
        // Order type "IN" (orderMode 0) shows the presale box checked with the delivery date; "SO"
        // hides the date row.
        if (orderMode == promotionLabelIndexA) {
            if (!order.saleConfig.allowStock) {
                presaleLabel.setVisibility(View.GONE);
                presaleCheckBox.setVisibility(View.GONE);
            }
            presaleCheckBox.setChecked(true);
            deliveryLayout.setVisibility(View.VISIBLE);
        } else {
            presaleCheckBox.setChecked(false);
            deliveryLayout.setVisibility(View.GONE);
        }
        presaleCheckBox.setOnCheckedChangeListener(this);
        // A zero discount leaves the field empty so the hint stays visible. Percent values are
        // written raw and money values are formatted.
        if (Double.compare(discountValue, 0) != 0) {
            if (discountMode == 0) {
                discountInput.setText(String.valueOf(discountValue));
            } else {
                discountInput.setText(DateUtils.formatNumber(discountValue, "f"));
            }
        }
        DateUtils.setInputHint(discountInput, discountHint, "");
        discountInput.addTextChangedListener(discountWatcher);
        deliveryDatePicker.addTextChangedListener(deliveryDateWatcher);
        // An edited order stays editable only when its orderMode is 2 and its order date is today.
        // In that case the global promotion type decides which radios show: type 3 shows both,
        // other types show only the one matching the order's promotionType.
        if (order.isEditOrder
                && order.saleConfig.orderMode == 2
                && DateUtils.compareWithToday(order.saleConfig.orderDate, "yyyy-MM-dd") == 0) {
            if (GlobalInfo.getInstance().getPromotionType() != 3) {
                if (promotionType == 0) {
                    autoPromotionRadio.setVisibility(View.GONE);
                    manualPromotionRadio.setVisibility(View.GONE);
                    manualPromotionButton.setVisibility(View.GONE);
                    autoPromotionButton.setVisibility(View.GONE);
                    promotionLabel.setVisibility(View.GONE);
                    if (AppConfig.isMockEnabled()) {
                        discountProductTitle.setVisibility(View.VISIBLE);
                    }
                } else if (promotionType == 1) {
                    autoPromotionRadio.setVisibility(View.GONE);
                } else if (promotionType == 2) {
                    manualPromotionRadio.setVisibility(View.GONE);
                }
            } else {
                autoPromotionRadio.setVisibility(View.VISIBLE);
                manualPromotionRadio.setVisibility(View.VISIBLE);
                if (promotionType == 0) {
                    isAutoPromotion = false;
                    autoPromotionButton.setVisibility(View.GONE);
                    manualPromotionButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // New or locked orders: type 0 hides every promotion control, type 1 drops the auto
            // radio and selects manual, and type 2 drops the manual radio.
            if (promotionType == 0) {
                autoPromotionRadio.setVisibility(View.GONE);
                manualPromotionRadio.setVisibility(View.GONE);
                manualPromotionButton.setVisibility(View.GONE);
                autoPromotionButton.setVisibility(View.GONE);
                promotionLabel.setVisibility(View.GONE);
                if (AppConfig.isMockEnabled()) {
                    discountProductTitle.setVisibility(View.VISIBLE);
                }
                isAutoPromotion = false;
            } else if (promotionType == 1) {
                autoPromotionRadio.setVisibility(View.GONE);
                isAutoPromotion = false;
            } else if (promotionType == 2) {
                manualPromotionRadio.setVisibility(View.GONE);
            }
        }
        // When promotions are on, isAutoPromotion picks the radio, the visible button and
        // promotionType (2 auto, 1 manual). The radio group listener is still detached here, so
        // checking the radio does not reset promotions.
        if (promotionType > 0
                || GlobalInfo.getInstance().getPromotionType() == 3) {
            if (isAutoPromotion) {
                autoPromotionRadio.setChecked(true);
                manualPromotionButton.setVisibility(View.GONE);
                setButtonEnabled(autoPromotionButton, hasPromotionProduct);
                autoPromotionButton.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                promotionType = 2;
                promotionLabel.setVisibility(View.VISIBLE);
                if (AppConfig.isMockEnabled()) {
                    discountProductTitle.setVisibility(View.GONE);
                }
            } else {
                manualPromotionRadio.setChecked(true);
                autoPromotionButton.setVisibility(View.GONE);
                manualPromotionButton.setVisibility(View.VISIBLE);
                promotionType = 1;
                promotionLabel.setVisibility(View.GONE);
                if (AppConfig.isMockEnabled()) {
                    discountProductTitle.setVisibility(View.VISIBLE);
                }
            }
        }
        promotionTypeGroup.setOnCheckedChangeListener(this);
        // discountMode 1 is money and 0 is percent. The tag set on the input records which one,
        // and the money radio shows the currency symbol.
        if (discountMode == 1) {
            discountMoneyRadio.setChecked(true);
            discountInput.setTag(DateUtils.buildTag("MONEY", ""));
        } else {
            discountPercentRadio.setChecked(true);
            discountInput.setTag(DateUtils.buildTag("PERCENT", ""));
        }
        discountMoneyRadio.setText(GlobalInfo.getInstance().getCurrency());
        discountTypeGroup.setOnCheckedChangeListener(this);
        // Note and delivery info are restored only when present, so an empty saved value does not
        // overwrite what is typed.
        if (!StringUtils.isNullOrEmpty(order.saleConfig.note)) {
            noteInput.setText(order.saleConfig.note);
        }
        if (!StringUtils.isNullOrEmpty(order.saleConfig.deliveryInfo)) {
            deliveryInput.setText(order.saleConfig.deliveryInfo);
        }
    }

    /**
     * In manual or no-promotion mode this rebuilds the order discount from the footer value plus
     * the per-line discounts. Example: amount 1000, line discounts 50, percent mode with 10 and
     * mutual setting 2 give base 950, discountAmount 95, discount 145 and total 855. In auto mode
     * (2) only the total is recomputed, using the discount already summed in
     * buildProductListWithPromotions.
     */
    public void calculateTotals() {
        if (promotionType != 2) {
            int len = order.sellItems.size();
            double totalDiscountEachItem = 0;
            for (int i = 0; i < len; i++) {
                // Only positive line discounts are summed, so the -1 markers written by
                // resetPromotionState are ignored.
                totalDiscountEachItem = order.sellItems.get(i).detail.discountValue > 0 ?
                        order.sellItems.get(i).detail.discountValue + totalDiscountEachItem : totalDiscountEachItem;
            }
            if (discountMode == 0) {
                discountPercentValue = discountValue;
                double totalAmountTemp = order.saleConfig.amount;
                if (GlobalInfo.getInstance().getStoreMutualPromotionPercent() == 2) {
                    totalAmountTemp = totalAmountTemp - totalDiscountEachItem;
                }
                // Rounds to numFloat decimals through String.format with Locale.US, so the decimal
                // separator is always '.' and Double.valueOf can parse it back.
                order.saleConfig.discountAmount = Double.valueOf(String.format(Locale.US, "%." + GlobalInfo.getInstance().numFloat + "f", totalAmountTemp * (discountValue / 100)));
            } else {
                discountPercentValue = 0;
                order.saleConfig.discountAmount = discountValue;
            }
            order.saleConfig.discount = order.saleConfig.discountAmount;
            order.saleConfig.discountType = discountMode;
            order.saleConfig.discountPercent = discountPercentValue;
            // Per-line discounts are added after discountAmount is stored, so discountAmount holds
            // only the footer part.
            order.saleConfig.discount += totalDiscountEachItem;
        }
        order.saleConfig.total = order.saleConfig.amount - order.saleConfig.discount;
    }

    /**
     * The label argument is empty, so each view shows only the red amount followed by the
     * currency.
     */
    private void updateTotalTexts() {
        setColoredText(sumAmountView, "", DateUtils.formatNumber(order.saleConfig.amount, "f") + " " + GlobalInfo.getInstance().getCurrency());
        setColoredText(totalDiscountView, "", DateUtils.formatNumber(order.saleConfig.discount, "f") + " " + GlobalInfo.getInstance().getCurrency());
        setColoredText(totalAmountView, "", DateUtils.formatNumber(order.saleConfig.total, "f") + " " + GlobalInfo.getInstance().getCurrency());
    }

    //////////////////////////////////////
    // DATA REQUESTS
    //////////////////////////////////////

    private void requestOrderDetail() {
        // Marks a load in progress so that showDiscountRow keeps the discounts stored with the
        // order; the 114 response is handled in onDataEvent.
        isLoadingOrder = true;
        if (activity != null) {
            activity.showProgressDialog(getString(R.string.loading), true);
        }
        Bundle args = new Bundle();
        args.putString("ORDER", String.valueOf(order.saleConfig.saleOrderId));
        args.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        args.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        executeRequest(args, 114, SaleActionHandler.getInstance());
    }

    /**
     * Defaults for a new order come from the logged-in profile and global settings.
     */
    private void initOrderFromArguments() {
        order.saleConfig.userId = GlobalInfo.getInstance().getProfile()
                .getUserInfo().userId;
        order.saleConfig.saleOrderType = 2;
        order.saleConfig.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        order.saleConfig.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
        order.routingId = order.saleConfig.staffId;
        order.saleConfig.allowSaleOrder = GlobalInfo.getInstance().getStockTotalAllowed() == 1;
        order.saleConfig.allowStock = GlobalInfo.getInstance().getCfView().allowStock;
        // "SO" (orderMode 1, presale unchecked) is used only when sale orders and stock are
        // allowed and stock is not locked; otherwise the order is "IN" with orderMode 0.
        if (order.saleConfig.allowSaleOrder && order.saleConfig.allowStock && !GlobalInfo.getInstance().getCfView().stockLocked) {
            order.saleConfig.orderType = "SO";
            order.saleConfig.orderMode = 1;
            orderMode = promotionLabelIndexB;
        } else {
            order.saleConfig.orderType = "IN";
            order.saleConfig.orderMode = 0;
            orderMode = promotionLabelIndexA;
        }
        discountHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_MONEY);
        promotionType = GlobalInfo.getInstance().getPromotionType();
        // Save stays disabled until products exist in the list.
        if (selectedProducts.size() > 0) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }
        order.saleConfig.synState = 0;
    }

    //////////////////////////////////////
    // PRODUCT LIST MANAGEMENT
    //////////////////////////////////////
    private void setSaveEnabled(boolean isEnabled) {
        // order.isEnabled mirrors the save button, and updateButtonStates reads it to decide
        // whether to re-evaluate save.
        order.isEnabled = isEnabled;
        setButtonEnabled(saveButton, isEnabled);
    }

    /**
     * Order matters: zero-quantity lines are dropped and renumbered before the list is rebuilt,
     * the list build sums auto-promotion discounts before calculateTotals uses them, and button
     * states come last.
     */
    private void refreshAll() {
        order.buildSalePacket();
        removeEmptyProducts();
        buildProductList();
        calculateTotals();
        updateTotalTexts();
        updateButtonStates();
    }

    /**
     * Flattens the order into selectedProducts: sold lines, two placeholder rows when promotions
     * exist, then promotion lines. Example: 3 sold lines and 2 promotion rows give 3 + 2 + 2 = 7
     * entries.
     */
    private void buildProductList() {
        selectedProducts.clear();
        selectedProducts.addAll(order.sellItems);
        if (promotionType == 2) {
            buildProductListWithPromotions();
        } else {
            // Outside auto mode the promotion rows are only renumbered by position.
            for (int i = 0, size = order.returnItems.size(); i < size; i++) {
                order.returnItems.get(i).rowIndex = i;
            }
        }
        if (order.returnItems.size() > 0) {
            // The placeholder header is visible only when there are more promotion rows than the
            // trailing order-level ones; the divider additionally needs mock mode.
            boolean hasExtraRows = order.returnItems.size()
                    > promotionProductCount;
            addPromotionPlaceholders(-1, hasExtraRows, hasExtraRows && AppConfig.isMockEnabled());
        }

        selectedProducts.addAll(order.returnItems);

        // When the last row is an order-level type (ZV19, ZV20 or ZV21), a second placeholder pair
        // is inserted just before the trailing order-level rows. Example: 7 entries with
        // promotionProductCount 1 insert the pair at index 6.
        if (selectedProducts.size() > 1
                && ("ZV19".equals(selectedProducts.get(selectedProducts.size() - 1).detail.programeTypeCode)
                || "ZV20".equals(selectedProducts.get(selectedProducts.size() - 1).detail.programeTypeCode)
                || "ZV21".equals(selectedProducts.get(selectedProducts.size() - 1).detail.programeTypeCode))) {
            addPromotionPlaceholders(selectedProducts.size() - promotionProductCount, true, AppConfig.isMockEnabled());
            if (order.allItems.size() > 1) {
                hasMultiplePromotions = true;
            } else {
                hasMultiplePromotions = false;
            }
        }

        // The adapter is created once and keeps the selectedProducts instance; later calls only
        // reattach it.
        if (productAdapter == null) {
            productAdapter = new SaleOrderAdapter(activity, selectedProducts,
                    this, isOrderFromArguments);
        }
        productList.setAdapter(productAdapter);
    }

    /**
     * Drops lines whose quantity is 0, renumbers the rest and recomputes the quantity and weight
     * sums. Example: quantities 2, 0, 3 leave two lines with rowIndex 0 and 1, quantityReal 5.
     */
    private void removeEmptyProducts() {
        order.saleConfig.totalWeight = 0;
        order.quantityReal = 0;
        int i = 0;
        while (i < order.sellItems.size()) {
            ProductPriceStock item = order.sellItems.get(i);
            if (item.detail.quantity == 0) {
                order.sellItems.remove(i);
                // The next line has shifted into index i, so i is not advanced after a removal.
                continue;
            }
            item.rowIndex = i;
            order.quantityReal += item.detail.quantity;
            order.saleConfig.totalWeight += item.detail.totalWeight;
            i++;
        }
    }

    private void updateButtonStates() {
        // An edited order whose mode is not 2, or whose order date is not today, is read-only:
        // inputs and bottom buttons are disabled.
        if (order.isEditOrder
                && (order.saleConfig.orderMode != 2
                || DateUtils.compareWithToday(order.saleConfig.orderDate, "yyyy-MM-dd") != 0)) {
            setInputsEnabled(false);
            setBottomButtonsEnabled(false);
        } else if (!order.isEnabled) {
            // setInputsEnabled(true) also enables save, so the check below may disable it again.
            setBottomButtonsEnabled(true);
            setInputsEnabled(true);
            // Save is re-evaluated in auto mode, or when no sold lines remain (in manual mode,
            // only when no promotion lines remain either). It then ends up enabled only when sold
            // lines exist and hasPromotionProduct is false.
            if (order.sellItems.size() <= 0
                    && (promotionType != 1 || promotionType == 1 && order.returnItems.size() <= 0)
                    || promotionType == 2) {
                if (order.sellItems.size() > 0 && !hasPromotionProduct) {
                    setSaveEnabled(true);
                } else {
                    setSaveEnabled(false);
                }
            }
        } else {
            setBottomButtonsEnabled(true);
            setInputsEnabled(true);
        }
    }

    private void setBottomButtonsEnabled(boolean isEnabled) {
        // In auto mode the auto button first takes its promotion-based state and then has
        // isEnabled applied through ViewUtils. Manual mode applies isEnabled to the manual button.
        // The bar, add and save buttons follow isEnabled in every mode.
        if (promotionType == 2) {
            ViewUtils.setViewEnabled(buttonBar, isEnabled);
            setButtonEnabled(autoPromotionButton, hasPromotionProduct);
            ViewUtils.setViewEnabled(autoPromotionButton,
                    isEnabled);
        } else if (promotionType == 1) {
            ViewUtils.setViewEnabled(buttonBar,
                    isEnabled);
            ViewUtils.setViewEnabled(manualPromotionButton,
                    isEnabled);
        }
        ViewUtils.setViewEnabled(buttonBar, isEnabled);
        ViewUtils.setViewEnabled(addBillButton, isEnabled);
        ViewUtils.setViewEnabled(saveButton, isEnabled);
    }

    private void setInputsEnabled(boolean isEnabled) {
        // The auto promotion button follows hasPromotionProduct, not the isEnabled argument, and
        // save follows isEnabled through setSaveEnabled.
        setButtonEnabled(manualPromotionButton, isEnabled);
        setButtonEnabled(autoPromotionButton, hasPromotionProduct);
        setButtonEnabled(addBillButton, isEnabled);
        setClearableEnabled(deliveryDatePicker, isEnabled);
        setClearableEnabled(discountInput, isEnabled);
        setClearableEnabled(noteInput, isEnabled);
        setClearableEnabled(deliveryInput, isEnabled);
        discountMoneyRadio.setEnabled(isEnabled);
        discountPercentRadio.setEnabled(isEnabled);
        setSaveEnabled(isEnabled);
    }

    private void setClearableEnabled(DMSEditTextClearable view, boolean isEnabled) {
        // Disabling also clears the field's content and disables the delivery date picker,
        // whichever field is passed.
        if (isEnabled) {
            view.setEnabled(true);
            view.setBackgroundResource(R.drawable.bg_edittext_border);
        } else {
            deliveryDatePicker.setEnabled(false);
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.bg_edittext_pressed);
            view.clearContent();
        }
    }

    public void setLayoutEnabled(LinearLayout view, boolean isEnabled) {
        // Same enabled and disabled backgrounds as the text fields, applied to a layout; disabling
        // also disables the delivery date picker.
        if (isEnabled) {
            view.setEnabled(true);
            view.setBackgroundResource(R.drawable.bg_edittext_border);
        } else {
            deliveryDatePicker.setEnabled(false);
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.bg_edittext_pressed);
        }
    }

    private void setButtonEnabled(Button view, boolean isEnabled) {
        // A null button is ignored. The background signals the state as well as setEnabled.
        if (view != null) {
            if (isEnabled) {
                view.setEnabled(true);
                view.setBackgroundResource(R.drawable.bg_border_button);
            } else {
                view.setEnabled(false);
                view.setBackgroundResource(R.drawable.bg_button_send_help);
            }
        }
    }

    //////////////////////////////////////
    // CLICK HANDLING
    //////////////////////////////////////

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action.
        ViewUtils.hideKeyboard(activity);
        if (v == addBillButton) {
            // Products can be added only to new orders or to edited orders whose mode is 2.
            if (order != null
                    && order.saleConfig != null
                    && (order.saleConfig.orderMode == 2
                    || !order.isEditOrder)) {
                openProductPicker(false);
                // Clearing isFirstLoad makes onResume rebuild the screen from the order when the
                // picker returns.
                order.isFirstLoad = false;
            }
        } else if (v == manualPromotionButton) {
            openProductPicker(true);
            order.isFirstLoad = false;
        } else if (v == autoPromotionButton) {
            // Recalculates promotions from the current lines (action 189 when lines exist and are
            // valid).
            onPromotionCheckedChange();
            discountByProduct = null;
            order.isFirstLoad = false;
        } else if (v == saveButton) {
            // For an "SO" order not yet processed, a confirm dialog lists the products in
            // routingMap. Agree (14) checks the presale box, which switches the order to "IN";
            // deny is code 15.
            if (orderMode == promotionLabelIndexB && !order.isProcessed) {
                Collection<ProductPriceStock> collection = order.routingMap.values();
                ArrayList<String> products = new ArrayList<>();
                for (ProductPriceStock product : collection) {
                    products.add(product.productName);
                }
                ViewUtils.showConfirmDialog(this,
                        activity,
                        DateUtils.getFormattedString(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE,
                                TextUtils.join(", ", products)),
                        DateUtils.getString(R.string.TEXT_AGREE), 14,
                        DateUtils.getString(R.string.TEXT_DENY), 15,
                        null);
            } else if (!isOrderFromArguments && order.saleConfig.saleGroupId == 0) {
                activity.showMessage(DateUtils.getString(R.string.ERROR_INVALID_SALE_GROUP));
            } else {
                confirmSaveOrder();
            }
        } else {
            super.onClick(v);
        }
    }

    private void openProductPicker(boolean isPromotion) {
        // Note and delivery text are copied into the order before leaving, since the screen is
        // rebuilt from the order on return.
        order.saleConfig.note = noteInput.getText().toString().trim();
        order.saleConfig.deliveryInfo = deliveryInput.getText().toString().trim();
        Bundle args = new Bundle();
        // The picker excludes products already in the target list: sold lines for a normal add,
        // promotion lines for a promotion add.
        if (!isPromotion) {
            args.putSerializable("INTENT_LIST_PRODUCT_NOT_IN", order.sellItems);
        } else {
            args.putSerializable("INTENT_LIST_PRODUCT_NOT_IN", order.returnItems);
        }
        args.putString("orderType", order.saleConfig.orderType);
        args.putInt("staffSaleId", order.saleConfig.saleGroupId);
        args.putInt("staffGroupId", order.saleConfig.staffGroupId);
        args.putInt("warehouseId", order.saleConfig.warehouseId);
        args.putString("INTENT_CUSTOMER_ID", order.routingInfo.getCustomerId());
        args.putInt("INTENT_CUSTOMER_TYPE_ID", order.routingInfo.getCustomerTypeId());
        args.putBoolean("INTENT_PROMOTION", isPromotion);
        args.putInt("typePromotion", promotionType);
        executeAfterRequest(args, 115, SaleActionHandler.getInstance());
    }

    /**
     * Linear search for the first row with this item id; -1 when none matches.
     */
    private int findProductIndex(ArrayList<ProductPriceStock> products, int productId) {
        for (int i = 0, size = products.size(); i < size; i++) {
            if (products.get(i).detail.itemId == productId) {
                return i;
            }
        }
        return -1;
    }

    //////////////////////////////////////
    // ACTION HANDLERS
    //////////////////////////////////////

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            // A refresh broadcast reloads an edited order only while this fragment is visible.
            case 9:
                if (isVisible() && order.isEditOrder) {
                    order.allItems.clear();
                    hasMultiplePromotions = false;
                    isLoadingOrder = true;
                    requestOrderDetail();
                }
                break;
            // Picker result: the chosen products plus a flag saying whether they were picked as
            // promotions.
            case 118: {
                ProductListResult productList = (ProductListResult) extras
                        .getSerializable("INTENT_PRODUCTS_ADD_ORDER_LIST");
                boolean isPromotionAction = extras.getBoolean("INTENT_PROMOTION");
                if (productList != null) {
                    addPromotionProducts(productList, isPromotionAction);
                }
                break;
            }
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    private void setPromotionProducts(ArrayList<ProductPriceStock> promotionProducts) {
        // Replaces the promotion rows with a copy of the given list's contents; promotionIndex is
        // then looked up in allItems, not in returnItems.
        order.returnItems.clear();
        order.returnItems.addAll(promotionProducts);

        promotionIndex = -1;
        for (int i = 0, size = order.allItems.size(); i < size; i++) {
            if (order.allItems.get(i).rowKind == 2) {
                promotionIndex = i;
                break;
            }
        }
    }

    /**
     * Rebuilds the auto-promotion rows in place: it recalculates each row's discount, sums planned
     * quantity and weight, adds the discounts into saleConfig.discount, and counts the trailing
     * order-level rows. Example: rows with discounts 10, -1 and 5 sum to 15, because negatives
     * count as 0.
     */
    private void buildProductListWithPromotions() {
        promotionProductCount = 0;
        order.quantityPlan = 0;
        order.saleConfig.discount = 0;
        order.saleConfig.discountAmount = 0;
        order.amountPlan = 0;
        if (order.returnItems.size() > 0) {
            int i = 0;
            while (i < order.returnItems.size()) {
                ProductPriceStock item = order.returnItems.get(i);
                item.detail.itemStatus = 1;
                item.rowIndex = i;
                showDiscountRow(item);
                order.quantityPlan += item.detail.quantity;
                order.amountPlan += item.detail.totalWeight;
                SaleConfig saleConfig = order.saleConfig;
                double d = saleConfig.discount;
                saleConfig.discount = (item.detail.discountValue < 0 ? 0 : item.detail.discountValue) + d;
                // A group row is swapped for its child lines at the end of the list, and the loop
                // re-reads index i when it now holds another row. The rows it now holds are
                // processed on later passes.
                if (2 == item.rowKind) {
                    // the group row is replaced by its promotion lines; the same index is read again if it changed
                    addPromotionToOrder(item);
                    if (i >= order.returnItems.size() || order.returnItems.get(i) != item) {
                        continue;
                    }
                }
                // ZV19 or ZV20 sets the count to 1, and each ZV21 adds one. Example: ZV21, ZV21
                // gives 2, while ZV21 followed by ZV19 gives 1.
                if (!"ZV19".equals(item.detail.programeTypeCode)
                        && !"ZV20".equals(item.detail.programeTypeCode)) {
                    if ("ZV21".equals(item.detail.programeTypeCode)) {
                        promotionProductCount++;
                    }
                } else {
                    promotionProductCount = 1;
                }
                i++;
            }
            // Cleared only when promotion rows existed, so an empty result leaves a pending load
            // flag set.
            isLoadingOrder = false;
        }
    }

    private void showDiscountRow(ProductPriceStock item) {
        // For rowType 3, a missing amount is taken from the first sold line with the same program
        // code, or from the order amount for ZV19. The discount is then amount × rate / 100,
        // rounded HALF_UP to numFloat decimals; the powers of ten cancel. Example: amount 333,
        // rate 10, numFloat 0 gives 33.3, which rounds to 33.
        if (item.rowType == 3) {
            if (item.detail.amount <= 0) {
                if (!"ZV19".equals(item.detail.programeTypeCode)) {
                    Iterator<ProductPriceStock> it = order.sellItems.iterator();
                    while (it.hasNext()) {
                        ProductPriceStock product = it.next();
                        if (!StringUtils.isNullOrEmpty(product.detail.programCode)
                                && product.detail.programCode.equals(item.detail.programCode)) {
                            item.detail.amount = product.detail.amount;
                            break;
                        }
                    }
                } else {
                    item.detail.amount = order.saleConfig.amount;
                }
            }
            // During a load the stored discount is kept, so reopening an order does not shift its
            // saved values.
            if (!isLoadingOrder) {
                item.detail.discountValue = new BigDecimal(String.valueOf(item.detail.amount
                        * Math.pow(10, GlobalInfo.getInstance().numFloat) * item.detail.discountRate
                        / (100 * Math.pow(10, GlobalInfo.getInstance().numFloat)))).setScale(GlobalInfo.getInstance()
                        .numFloat, BigDecimal.ROUND_HALF_UP).doubleValue();
                item.detail.discount = item.detail.discountValue;
            }
            // Discount rows without a label get the default promotion label text.
            if (StringUtils.isNullOrEmpty(item.promotionLabel)) {
                item.promotionLabel = DateUtils.getString(R.string.TEXT_KM_CK_GET);
            }
        } else if (item.rowType == 2 && StringUtils.isNullOrEmpty(item.promotionLabel)) {
            item.promotionLabel = DateUtils.getString(R.string.TEXT_KM_CK_GET);
        } else if (item.rowType == 1) {
            // Plain product rows only refresh their displayed amount from quantity and price.
            item.amountText = DateUtils.calculate(Long.valueOf(item.detail.quantity).longValue(),
                    item.detail.price);
        }
    }

    //////////////////////////////////////
    // PROMOTION MANAGEMENT
    //////////////////////////////////////

    public void addPromotionProducts(ProductListResult promotionProducts, boolean isPromotionAction) {
        // Walks the picked products backwards. Sold lines are inserted at index 0, so the picker
        // order is kept: picking A then B inserts B first and then A, which leaves A, B at the
        // top.
        ArrayList<OrderProductItem> products = promotionProducts.items;
        if (products != null && products.size() > 0) {
            for (int i = products.size() - 1; i >= 0; i--) {
                OrderProductItem product = products.get(i);
                // Kind "Z" products always go to the promotion rows and switch the screen out of
                // auto promotion.
                if (product != null && product.kind != null
                        && "Z".equalsIgnoreCase(product.kind)) {
                    isAutoPromotion = false;
                    addPromotionItem(product, order.returnItems, true);
                } else if (!isPromotionAction) {
                    addPromotionItem(product, order.sellItems, false);
                } else {
                    addPromotionItem(product, order.returnItems, true);
                }
            }
            // The flag can be raised here but never lowered: if it was true before, it stays true.
            boolean hadPromotionBefore = hasPromotionProduct;
            updateHasPromotionFlag();
            if (hadPromotionBefore && !hasPromotionProduct) {
                hasPromotionProduct = true;
            }
            // Outside manual mode, save waits until promotions are recalculated with the new
            // lines.
            if (promotionType != 1) {
                setSaveEnabled(false);
                setButtonEnabled(autoPromotionButton, hasPromotionProduct);
            }

            // isSynced marks unsaved changes; back press then asks for confirmation.
            order.isSynced = true;
        }
    }

    /**
     * Checks sold lines first and queries the database only when none has a program code.
     */
    private void updateHasPromotionFlag() {
        hasPromotionProduct = false;
        for (ProductPriceStock item : order.sellItems) {
            if (!StringUtils.isNullOrEmpty(item.detail.programCode)) {
                hasPromotionProduct = true;
                break;
            }
        }
        if (!hasPromotionProduct && DatabaseManager.getInstance().hasPromotion(
                order.saleConfig.shopId,
                order.saleConfig.saleGroupId,
                order.saleConfig.staffGroupId,
                String.valueOf(order.saleConfig.shopId),
                String.valueOf(order.routingInfo.customerId),
                String.valueOf(order.routingInfo.customerTypeId))) {
            hasPromotionProduct = true;
        }
    }

    /**
     * Adds a product to a sold or promotion list, or updates the existing row with the same
     * product id. For an existing row the old quantity and amount are subtracted from the order
     * sums and the new ones added. Example: a row of 2 at amount 20 updated to 5 at amount 50
     * raises saleConfig.amount by 30.
     */
    private void addPromotionItem(OrderProductItem product,
                                  ArrayList<ProductPriceStock> targetList, boolean isPromotionProduct) {
        ProductPriceStock productPriceStock = new ProductPriceStock();
        PriceDto priceDto = product.priceDto;
        int targetIndex = findProductIndex(targetList, product.priceDto.productId);
        String quantityText;
        // Kind "Z" uses the ordered quantity, promotion rows use quantityPromotion, and a sold
        // quantity of "0" keeps the existing row's quantity when there is one.
        if (product.kind != null && "Z".equalsIgnoreCase(product.kind)) {
            quantityText = product.quantity;
        } else if (isPromotionProduct) {
            quantityText = product.quantityPromotion;
        } else if ("0".equals(product.quantity)) {
            if (targetIndex >= 0) {
                quantityText = String.valueOf(targetList.get(targetIndex).detail.quantity);
            } else {
                quantityText = product.quantity;
            }
        } else {
            quantityText = product.quantity;
        }
        boolean isNew = targetIndex < 0;
        if (!isNew) {
            if (isPromotionProduct) {
                order.quantityPlan -= targetList.get(targetIndex).detail.quantity;
                order.amountPlan -= targetList.get(targetIndex).detail.totalWeight;
                targetList.get(targetIndex).detail.totalWeight = product.unitWeight;
                order.amountPlan += targetList.get(targetIndex).detail.totalWeight;
            } else {
                order.quantityReal -= targetList.get(targetIndex).detail.quantity;
                order.saleConfig.amount -= targetList.get(targetIndex).detail.amount;
            }
            // Integer.valueOf throws NumberFormatException when the chosen quantity text is not a
            // whole number.
            targetList.get(targetIndex).detail.quantity = Integer.valueOf(quantityText);
            targetList.get(targetIndex).amountText = DateUtils.calculate(Long.valueOf(quantityText).longValue(), product.priceDto.price);
            targetList.get(targetIndex).detail.amount = DateUtils.computeAmount(
                    targetList.get(targetIndex).detail.quantity,
                    targetList.get(targetIndex).detail.price,
                    targetList.get(targetIndex).detail.discountPercent,
                    targetList.get(targetIndex).detail.discountAmount);
            if (isPromotionProduct) {
                order.quantityPlan += targetList.get(targetIndex).detail.quantity;
            } else {
                order.quantityReal += targetList.get(targetIndex).detail.quantity;
                order.saleConfig.amount += targetList.get(targetIndex).detail.amount;
                // Rows with discountType 0 recompute their discount as amount × rate / 100,
                // rounded to numFloat decimals.
                if (targetList.get(targetIndex).detail.discountType == 0) {
                    targetList.get(targetIndex).detail.discountValue = Double.valueOf(
                            String.format(Locale.US, "%."
                                    + GlobalInfo.getInstance().numFloat
                                    + "f",
                                    targetList.get(targetIndex).detail.amount
                                            * (targetList.get(targetIndex).detail.discountRate / 100))
                    );
                }
            }
        }
        // A new sold line goes to the top and adds to amount and quantityReal. A new promotion
        // line is appended with promotionKind 1 and adds only to quantityPlan.
        if (isNew) {
            priceDto.isFreeItem = 0;
            priceDto.orderNumber = order.saleConfig.orderNumber;
            priceDto.userId = order.saleConfig.userId;
            productPriceStock.productName = product.productName;
            productPriceStock.promotionLabel = product.promotionCode;
            productPriceStock.detail = priceDto;
            productPriceStock.detail.price = product.priceDto.price;
            productPriceStock.grossWeight = product.unitWeight;
            productPriceStock.rowIndex = targetList.size();
            productPriceStock.extraFlag = product.extra;
            priceDto.quantity = Integer.valueOf(quantityText);
            productPriceStock.amountText = DateUtils.calculate(Long.valueOf(quantityText).longValue(), product.priceDto.price);
            productPriceStock.detail.amount = DateUtils.computeAmount(productPriceStock.detail.quantity,
                    productPriceStock.detail.price, productPriceStock.detail.discountPercent, productPriceStock.detail.discountAmount);
            productPriceStock.detail.rangeFrom = product.priceDto.rangeFrom;
            productPriceStock.detail.rangeTo = product.priceDto.rangeTo;
            if (isPromotionProduct) {
                priceDto.promotionKind = 1;
                priceDto.itemStatus = 1;
                order.quantityPlan += productPriceStock.detail.quantity;
                targetList.add(productPriceStock);
            } else {
                priceDto.programCode = product.promotionCode;
                if (product.isFree) {
                    priceDto.promotionKind = 0;
                }
                priceDto.itemStatus = 0;
                order.saleConfig.amount += productPriceStock.detail.amount;
                order.quantityReal += productPriceStock.detail.quantity;
                targetList.add(0, productPriceStock);
            }
        }
        // A sold product that also carries a promotion quantity adds its promotion row too. The
        // recursion stops there because that call has isPromotionProduct set. Long.valueOf throws
        // if quantityPromotion is not numeric.
        if (!isPromotionProduct
                && Long.valueOf(product.quantityPromotion) > 0L) {
            addPromotionItem(product, order.returnItems, true);
        }
    }

    //////////////////////////////////////
    // ORDER SUBMISSION
    //////////////////////////////////////

    private void confirmSaveOrder() {
        // findInvalidRealOrder shows its own message and returns the bad row's index, so nothing
        // else is shown here when it fails.
        if (findInvalidRealOrder() == -1) {
            boolean isOrderValid = true;
            if (order.sellItems.size() == 0) {
                // nothing sold: only valid when some promotion line is not an auto promotion
                boolean missingProduct = true;
                if (order.returnItems.size() != 0) {
                    missingProduct = false;
                    Iterator<ProductPriceStock> it = order.returnItems.iterator();
                    while (it.hasNext()) {
                        if (it.next().detail.promotionKind == 2) {
                            missingProduct = true;
                            break;
                        }
                    }
                }
                if (missingProduct) {
                    activity.showMessage(StringUtils.getString(activity,
                            R.string.ERROR_CHOOSE_PRODUCT));
                    isOrderValid = false;
                }
            }
            if (isOrderValid) {
                // A negative total (discount above amount) is rejected. Otherwise a confirm dialog
                // shows the customer code and address; agree is code 1, which onItemClick handles
                // as the save.
                if (order.saleConfig.total >= 0) {
                    String customerInfo = "";
                    if (order.routingInfo != null && !StringUtils.isNullOrEmpty(order.routingInfo.getAddress())) {
                        if (!StringUtils.isNullOrEmpty(order.routingInfo.getCustomerCode())) {
                            customerInfo = order.routingInfo.getCustomerCode().trim() + "-";
                        }
                        customerInfo += order.routingInfo.getAddress().trim();
                    }
                    SpannableBuilder builder = new SpannableBuilder();
                    builder.append(customerInfo, BitmapUtil.getColor2(R.color.BLACK), 1);
                    ViewUtils.showConfirmDialog(this,
                            activity,
                            DateUtils.getFormattedString(R.string.TEXT_CONFIRM_SAVE_ORDER, String.valueOf(builder.build())),
                            StringUtils.getString(activity, R.string.TEXT_AGREE),
                            1,
                            StringUtils.getString(activity, R.string.TEXT_DENY),
                            2,
                            null);
                } else {
                    activity.showMessage(DateUtils.getString(R.string.ERROR_INVALID_ORDER));
                }
            }
        }
    }

    @Override
    public void onItemClick(int action, View v, Object data) {
        switch (action) {
            case 1: {
                // Save confirmed: the planned weight is added to the order weight, the note and
                // delivery text are read, and the footer discount is appended as a promotion row
                // before the lines are split.
                order.saleConfig.orderSource = 1;
                order.saleConfig.totalWeight += order.amountPlan;
                order.saleConfig.note = noteInput.getText().toString().trim();
                order.saleConfig.deliveryInfo = deliveryInput.getText().toString().trim();
                addCustomDiscountProduct();
                // copy each sold product once per promotion it belongs to;
                // only the first copy keeps the quantity and amounts
                ArrayList<ProductPriceStock> promotionZV20 = new ArrayList<>();
                boolean containItem;

                for (ProductPriceStock itemZV20 : order.sellItems) {
                    if (itemZV20.detail.quantity > 0) {
                        containItem = false;
                        for (ProductPriceStock promotion : order.returnItems) {
                            // A sold line matches a promotion row when its item id is in that
                            // row's promotionIds. Example: item X with quantity 3 in promotions P1
                            // and P2 becomes X/P1 with quantity 3 and X/P2 with quantity 0.
                            if (containsId(promotion.detail.promotionIds, itemZV20.detail.itemId)) {
                                ProductPriceStock newItemZV20 = new ProductPriceStock();
                                newItemZV20.copyFrom(itemZV20);
                                newItemZV20.detail.programCode = promotion.detail.programCode;
                                newItemZV20.detail.programeTypeCode = promotion.detail.programeTypeCode;
                                if (containItem) {
                                    newItemZV20.amountText = "";
                                    newItemZV20.detail.quantity = 0;
                                    newItemZV20.detail.amount = 0;
                                    newItemZV20.detail.totalWeight = 0;
                                }

                                // skip an empty copy already present for the same promotion
                                boolean alreadyExist = false;
                                for (int i = 0; i < promotionZV20.size(); i++) {
                                    if (promotionZV20.get(i).detail.itemId == newItemZV20.detail.itemId &&
                                            promotionZV20.get(i).detail.programCode != null &&
                                            promotionZV20.get(i).detail.programCode.equals(newItemZV20.detail.programCode) &&
                                            newItemZV20.detail.quantity == 0) {
                                        alreadyExist = true;
                                        break;
                                    }
                                }

                                if (!alreadyExist) {
                                    promotionZV20.add(newItemZV20);
                                }

                                containItem = true;
                            }
                        }
                    }
                }

                // add the products that take part in no promotion
                ArrayList<ProductPriceStock> productListNotApplyPromotion = new ArrayList<>();
                // A sold line counts as covered when any copy carries its item id; lines with
                // quantity 0 never get copies and are kept here unchanged.
                for (int i = 0; i < order.sellItems.size(); i++) {
                    boolean existItem = false;
                    for (ProductPriceStock productPriceStock : promotionZV20) {
                        if (productPriceStock.detail.itemId == order.sellItems.get(i).detail.itemId) {
                            existItem = true;
                        }
                    }
                    if (!existItem) {
                        productListNotApplyPromotion.add(order.sellItems.get(i));
                    }
                }
                promotionZV20.addAll(productListNotApplyPromotion);

                order.sellItems.clear();
                // sellItems now points to a new list; selectedProducts is not rebuilt here.
                order.sellItems = promotionZV20;

                // An edited order is resent through action 121 with orderMode 0. A new order goes
                // through createOrderRequest (action 120).
                if (isOrderFromArguments) {
                    order.saleConfig.orderMode = 0;
                    createOrderForPromotion();
                    break;
                }
                createOrderRequest();
                break;
            }
            // Answers to the "end visit" dialog built in finishCreateOrder: agree opens the sales
            // person screen, deny the customer list.
            case 3:
                goToSalesPerson();
                break;
            case 4:
                goToCustomerList();
                break;
            case 5: {
                ProductPriceStock product = (ProductPriceStock) data;
                if (product != null) {
                    // The row's item id is passed on as text.
                    requestProduct(String.valueOf(product.detail.itemId));
                }
                break;
            }
            case 6: {
                ProductPriceStock sale = (ProductPriceStock) data;
                if (sale != null) {
                    Bundle extras = new Bundle();
                    extras.putString("promotionCode", sale.detail.programCode);
                    extras.putString("shopId", String.valueOf(order.saleConfig.shopId));
                    extras.putString("staffSaleId", String.valueOf(order.saleConfig.saleGroupId));
                    extras.putString("staffGroupId", String.valueOf(order.saleConfig.staffGroupId));
                    // The product id sent with the promotion request is the item id for unnamed
                    // rows, otherwise productId when set, otherwise the item id for rowKind 0
                    // rows.
                    if (sale.productName == null || "".equals(sale.productName)) {
                        extras.putString("product_id",
                                "" + sale.detail.itemId);
                    } else {
                        if (sale.detail.productId != 0) {
                            extras.putString("product_id",
                                    "" + sale.detail.productId);
                        } else if (sale.rowKind == 0) {
                            extras.putString("product_id",
                                    "" + sale.detail.itemId);
                        }
                    }
                    if (order.saleConfig.saleOrderId > 0) {
                        extras.putBoolean("promotionActivity", true);
                    }
                    requestPromotionList(extras);
                    order.isFirstLoad = false;
                }
                break;
            }
            case 7:
                if (!isDeletingProduct) {
                    isDeletingProduct = true;
                    if (order.saleConfig != null
                            && (order.saleConfig.orderMode == 2 || !order.isEditOrder)) {
                        // data is the adapter position. Positions past the sold lines are
                        // promotion rows, offset by the two placeholder rows. Example: with 3 sold
                        // lines, position 5 maps to returnItems[0].
                        int selectedIndex = (Integer) data;
                        // rows past the sold products belong to the promotion section
                        if (selectedIndex > order.sellItems.size()) {
                            if (order.returnItems.size() > 0) {
                                ProductPriceStock selectedItem = order.returnItems
                                        .get(selectedIndex - order.sellItems.size() - 2);
                                int start = selectedItem.rowIndex;
                                // Rows from the selected one onward are renumbered consecutively
                                // from its rowIndex before it is removed.
                                for (int i = selectedItem.rowIndex,
                                     size = order.returnItems.size(); i < size; i++) {
                                    order.returnItems.get(i).rowIndex = start;
                                    start++;
                                }
                                order.returnItems
                                        .remove(selectedIndex - order.sellItems.size() - 2);
                            }
                            // With no sold lines and at most one promotion row left, save is
                            // disabled.
                            if (order.sellItems.size() <= 0 && order.returnItems.size() <= 1) {
                                setSaveEnabled(false);
                            }
                        } else {
                            // Setting the quantity to empty first takes the line's amount out of
                            // the order total, and then the line is removed.
                            updateProductAmount(selectedIndex, "", 0, 7);
                            if (order.sellItems.size() > 0) {
                                ProductPriceStock selectedItem = order.sellItems
                                        .get(selectedIndex);
                                int start = selectedItem.rowIndex;
                                for (int i = selectedItem.rowIndex,
                                     size = order.sellItems.size(); i < size; i++) {
                                    order.sellItems.get(i).rowIndex = start;
                                    start++;
                                }
                                order.sellItems
                                        .remove(selectedIndex);
                                calculateTotals();
                                updateTotalTexts();
                            }
                        }
                        // The same position is removed from the adapter list so the view matches
                        // without a full rebuild.
                        selectedProducts.remove(selectedIndex);
                        productAdapter.notifyDataSetChanged();
                    }
                    isDeletingProduct = false;
                }
                break;
            case 9:
            case 13:
            case 18:
            case 24: {
                // The params list holds: row position, the typed text, a 0/1 promotion flag, and
                // an offset subtracted from the position to get the row index.
                ArrayList<String> params = (ArrayList<String>) data;
                int rowIndex = Integer.parseInt(params.get(0));
                String inputText = params.get(1);
                int isPromotion = Integer.parseInt(params.get(2));
                updateProductAmount(rowIndex - Integer.parseInt(params.get(3)),
                        inputText, isPromotion, action);
                break;
            }
            case 11:
                // On confirmed exit with needConfirmExit set, the order list is notified (148)
                // before going back; otherwise the screen goes back only when there are unsaved
                // changes.
                if (order.needConfirmExit) {
                    OrderActionListener orderListFragment = (OrderActionListener) getActivity()
                            .getFragmentManager().findFragmentByTag(
                                    OrderActionListener.TAG);
                    if (orderListFragment != null) {
                        orderListFragment.receiveBroadcast(148, null);
                    }
                    ViewUtils.goBack(getActivity());
                    break;
                }
                if (order.isSynced) {
                    ViewUtils.goBack(getActivity());
                }
                break;
            case 14:
                // Checking the box runs onCheckedChanged, which switches the order to "IN" and
                // requests recalculation.
                presaleCheckBox.setChecked(true);
                break;
            case 16:
                showPromotionDialog((ProductPriceStock) data);
                break;
            case 17: {
                Bundle extras = (Bundle) data;
                // The promotion dialog's index counts sold lines first, so subtracting them gives
                // the returnItems index.
                int index = extras.getInt("indexPromotion")
                        - order.sellItems.size();
                updateOrderLine((ProductPriceStock) extras.getSerializable("INTENT_SALE_ORDER"), index);
                break;
            }
            case 19: {
                ProductPriceStock promotionProduct = (ProductPriceStock) data;
                // Finds the choice list whose first entry has the tapped row's promotionId and
                // opens the product-choice dialog with it.
                for (Long key : order.itemsByCategory.keySet()) {
                    ArrayList<ProductPriceStock> orderList = order.itemsByCategory.get(key);
                    if (orderList.size() > 0
                            && orderList.get(0).promotionId.longValue() == promotionProduct.promotionId
                            .longValue()) {
                        showPromotionProductDialog(orderList, promotionProduct);
                        break;
                    }
                }
                break;
            }
            case 20:
                replacePromotionProduct((ProductPriceStock) data, promotionProductOrder);
                if (promotionProductDialog.isShowing()) {
                    promotionProductDialog.dismiss();
                }
                break;
            case 21:
                if (promotionProductDialog.isShowing()) {
                    promotionProductDialog.dismiss();
                }
                break;
            case 22: {
                Bundle bundle = (Bundle) data;
                ProductPriceStock orderPromotionProduct = (ProductPriceStock) bundle.getSerializable("ORDER");
                // A choice with the same program code as the current last promotion row changes
                // nothing. Otherwise the trailing ZV rows are dropped, the choice is appended, and
                // the list is rebuilt with the stored discounts kept (isLoadingOrder).
                if (orderPromotionProduct != null && !order.returnItems.get(order.returnItems.size() - 1).detail.programCode.equals(orderPromotionProduct.detail.programCode)) {
                    int orderPromotionIndex = bundle.getInt("indexProductOrderPromotion", -1);
                    if (orderPromotionIndex != -1) {
                        promotionIndex = orderPromotionIndex;
                    }

                    // remove the previous order promotion lines
                    for (int i = order.returnItems.size() - 1; i >= 0; i--) {
                        ProductPriceStock promotion = order.returnItems.get(i);
                        if (!"ZV19".equals(promotion.detail.programeTypeCode)
                                && !"ZV20".equals(promotion.detail.programeTypeCode)
                                && !"ZV21".equals(promotion.detail.programeTypeCode)) {
                            break;
                        }
                        order.returnItems.remove(i);
                    }

                    order.returnItems.add(order.returnItems.size(), orderPromotionProduct);

                    updateButtonStates();
                    isLoadingOrder = true;
                    refreshAll();
                }
                if (promotionHeaderDialog.isShowing()) {
                    promotionHeaderDialog.dismiss();
                }
                break;
            }
            case 23:
                if (promotionHeaderDialog.isShowing()) {
                    promotionHeaderDialog.dismiss();
                }
                break;
            case 25: {
                ProductPriceStock product = (ProductPriceStock) data;
                if (product != null) {
                    showDiscountProductDialog(product);
                }
                break;
            }
            case 26:
                if ((ProductPriceStock) data != null) {
                    refreshAll();
                }
                break;
            // Asks before deleting; agree sends code 7 with the same data, which is the delete
            // handled above.
            case 27:
                ViewUtils.showConfirmDialog(this, activity,
                        getResources()
                                .getString(R.string.TEXT_DELETE_PRODUCT),
                        StringUtils.getString(activity, R.string.TEXT_AGREE),
                        7,
                        StringUtils.getString(activity, R.string.TEXT_CANCEL),
                        28, data, true, true);
                break;
            // Same promotion detail request as code 6, but without a product id.
            case 66: {
                ProductPriceStock sale = (ProductPriceStock) data;
                if (sale != null) {
                    Bundle extras = new Bundle();
                    extras.putString("promotionCode", sale.detail.programCode);
                    extras.putString("shopId", String.valueOf(order.saleConfig.shopId));
                    extras.putString("staffSaleId", String.valueOf(order.saleConfig.saleGroupId));
                    extras.putString("staffGroupId", String.valueOf(order.saleConfig.staffGroupId));
                    if (order.saleConfig.saleOrderId > 0) {
                        extras.putBoolean("promotionActivity", true);
                    }
                    requestPromotionList(extras);
                    order.isFirstLoad = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each Long element is unboxed for the == comparison with the primitive id. A null list or an
     * empty list gives false.
     */
    public boolean containsId(List<Long> lists, long id) {
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) == id)
                    return true;
            }
        }

        return false;
    }

    /**
     * Removes the trailing ZV19, ZV20 and ZV21 rows, then appends the given promotion itself for
     * ZV19 or ZV20, or its subItems for ZV21. Any other type appends nothing.
     */
    private void addPromotionToOrder(ProductPriceStock promotion) {
        for (int i = order.returnItems.size() - 1; i >= 0; i--) {
            ProductPriceStock item = order.returnItems.get(i);
            if ("ZV19".equals(item.detail.programeTypeCode)
                    || "ZV20".equals(item.detail.programeTypeCode)
                    || "ZV21".equals(item.detail.programeTypeCode)) {
                order.returnItems.remove(i);
            } else {
                break;
            }
        }
        if (!"ZV19".equals(promotion.detail.programeTypeCode)
                && !"ZV20".equals(promotion.detail.programeTypeCode)) {
            if ("ZV21".equals(promotion.detail.programeTypeCode)) {
                int size = promotion.subItems.size();
                for (int i = 0; i < size; i++) {
                    order.returnItems.add(order.returnItems.size(), promotion.subItems.get(i));
                }
            }
        } else {
            order.returnItems.add(order.returnItems.size(), promotion);
        }
    }

    public void showPromotionDialog(ProductPriceStock promotion) {
        // The dialog and its view are built once and reused; later calls only update the selection
        // and the promotion list.
        if (promotionHeaderDialog == null) {
            promotionHeaderAdapter = new OrderPromotionView(activity,
                    this, promotion, order.allItems);
            promotionHeaderAdapter.listener = this;
            promotionHeaderDialog = new AbstractAlertDialog(activity, this,
                    DateUtils.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER), LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            promotionHeaderDialog.setCanceledOnTouchOutside(true);
            promotionHeaderDialog.setMainView(promotionHeaderAdapter.view);
        }
        promotionHeaderAdapter.setSelectedPromotion(promotion);
        promotionHeaderAdapter.updatePromotions(order.allItems);
        if (!promotionHeaderDialog.isShowing()) {
            promotionHeaderDialog.show();
        }
    }

    private void replacePromotionProduct(ProductPriceStock selectedProduct,
                                         ProductPriceStock promotionProduct) {
        // Choosing the same item changes nothing. Otherwise the row with the same promotionId is
        // replaced in returnItems, and for rowKind 3 also in the subItems of the allItems row at
        // promotionIndex, which must then be 0 or above.
        if (selectedProduct.detail.itemId != promotionProduct.detail.itemId) {
            if (selectedProduct.rowKind == 3) {
                ProductPriceStock parentOrder = order.allItems.get(promotionIndex);
                for (int i = 0, size = parentOrder.subItems.size(); i < size; i++) {
                    ProductPriceStock item = parentOrder.subItems.get(i);
                    if (item.promotionId != null && item.promotionId.longValue() == promotionProduct.promotionId.longValue()) {
                        parentOrder.subItems.set(i, selectedProduct);
                        break;
                    }
                }
            }
            for (int i = 0, size = order.returnItems.size(); i < size; i++) {
                ProductPriceStock item = order.returnItems.get(i);
                if (item.promotionId != null && item.promotionId.longValue() == promotionProduct.promotionId.longValue()) {
                    order.returnItems.set(i, selectedProduct);
                    break;
                }
            }
            updateButtonStates();
            refreshAll();
        }
    }

    private void showPromotionProductDialog(ArrayList<ProductPriceStock> products,
                                            ProductPriceStock order) {
        promotionProducts = products;
        promotionProductOrder = order;
        for (ProductPriceStock item : promotionProducts) {
            // Discounts on every choice are reset before the dialog shows them.
            item.detail.resetDiscount();
        }
        openPromotionProductSelector();
    }

    /**
     * Direct rows are returned as soon as promotionId and item id match. For group rows (rowKind
     * 2) the subItems are searched, and a later matching group replaces an earlier one. The result
     * is -1 when nothing matches.
     */
    int findPromotionIndex(ProductPriceStock item,
                           ArrayList<ProductPriceStock> items) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).rowKind == 2) {
                for (int j = 0; j < items.get(i).subItems.size(); j++) {
                    if (item.promotionId == items.get(i).subItems
                            .get(j).promotionId
                            && item.detail.itemId == items.get(i).subItems
                            .get(j).detail.itemId) {
                        index = i;
                        break;
                    }
                }
            } else if (item.promotionId == items.get(i).promotionId
                    && item.detail.itemId == items.get(i).detail.itemId) {
                return i;
            }
        }
        return index;
    }

    private void openPromotionProductSelector() {
        // Built once; unlike the order promotion dialog it does not close on an outside touch.
        if (promotionProductDialog == null) {
            promotionProductAdapter = new ProductPromotionView(activity, this,
                    promotionProductOrder, promotionProducts);
            promotionProductAdapter.listener = this;
            promotionProductDialog = new AbstractAlertDialog(activity, this,
                    DateUtils.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_PRODUCT),
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            promotionProductDialog.setCanceledOnTouchOutside(false);
            promotionProductDialog.setMainView(promotionProductAdapter.view);
        }
        if (AppConfig.isMockEnabled()) {
            promotionProductAdapter.setSelectedIndex(-1);
        }
        promotionProductAdapter.showPromotion(promotionProductOrder);
        promotionProductAdapter.updateProducts(promotionProducts);
        if (!promotionProductDialog.isShowing()) {
            promotionProductDialog.show();
        }
    }

    /**
     * True for lists of zero or one entries; otherwise every neighbour pair must have the same
     * groupKey.
     */
    boolean hasSameGroup(ArrayList<ProductPriceStock> promotionProducts) {
        boolean sameGroup = true;
        for (int i = 1; i < promotionProducts.size(); i++) {
            if (promotionProducts.get(i).detail.groupKey != promotionProducts
                    .get(i - 1).detail.groupKey) {
                sameGroup = false;
                break;
            }
        }
        return sameGroup;
    }

    private void updateOrderLine(ProductPriceStock childProduct,
                                 int indexInParent) {
        // A negative index (a row among the sold lines) or a null product is ignored. The order
        // discount changes by the difference between the new and old row discounts. Example:
        // discount 100, old 20, new 30 gives 110.
        if (indexInParent >= 0 && childProduct != null) {
            order.returnItems.get(indexInParent).detail.discountValue = childProduct.detail.discountValue;
            order.saleConfig.discount = order.saleConfig.discount
                    - childProduct.oldDiscount
                    + childProduct.detail.discountValue;
            order.saleConfig.total = order.saleConfig.amount
                    - order.saleConfig.discount;
            if (childProduct.rowKind == 1) {
                order.saleConfig.discountForItem = childProduct.detail.discountValue;
            }
            updateTotalTexts();
        }
    }

    private void addCustomDiscountProduct() {
        // The footer discount becomes a promotion row only outside auto mode and only when the
        // field is not empty; percent mode also stores the rate.
        if (promotionType != 2 && !StringUtils.isNullOrEmpty(discountInput.getText().toString())) {
            ProductPriceStock discountOrder = new ProductPriceStock();
            PriceDto saleProduct = new PriceDto();
            saleProduct.isFreeItem = 0;
            saleProduct.itemStatus = 1;
            if (promotionType > 0) {
                saleProduct.promotionKind = promotionType;
            }
            saleProduct.discountValue = order.saleConfig.discountAmount;
            saleProduct.discountType = order.saleConfig.discountType;
            if (saleProduct.discountType == 0) {
                saleProduct.discountRate = order.saleConfig.discountPercent;
            }
            discountOrder.detail = saleProduct;
            order.returnItems.add(discountOrder);
        }
    }

    private void createOrderForPromotion() {
        // isSaving stays true until the 121 response or error arrives.
        if (!isSaving) {
            isSaving = true;
            order.saleConfig.promotionType = promotionType;
            if (activity != null) {
                activity.showProgressDialog(getString(R.string.loading), true);
            }
            Bundle args = new Bundle();
            args.putSerializable("ORDER", order);
            executeRequest(args, 121, SaleActionHandler.getInstance());
        }
    }

    private void createOrderRequest() {
        if (!isSaving) {
            isSaving = true;
            // When sale orders need no approval, the order is sent with orderMode 1.
            if (GlobalInfo.getInstance().getNotNeedApproveSaleOrder() == 1) {
                order.saleConfig.orderMode = 1;
            }
            order.saleConfig.createDate = DateUtils.getCurrentDateTime();
            // Creation date, order date and routing code all take the same current time.
            order.saleConfig.orderDate = order.saleConfig.createDate;
            order.routingCode = order.saleConfig.createDate;
            order.saleConfig.orderNumber = "";
            order.saleConfig.note = "";
            order.saleConfig.promotionType = promotionType;
            order.paymentInfo = buildDbOrder();
            if (activity != null) {
                activity.showProgressDialog(getResources().getString(R.string.loading), true);
            }
            Bundle args = new Bundle();
            args.putSerializable("ORDER", order);
            executeRequest(args, 120, SaleActionHandler.getInstance());
        }
    }

    /**
     * Builds the visit session saved with a new order from the profile, the customer and the
     * current location. flag is 1 when the order is not a visit-plan order.
     */
    private UserSession buildDbOrder() {
        UserSession dbOrder = new UserSession();
        dbOrder.userId = GlobalInfo.getInstance().getProfile().getUserInfo().userId;
        dbOrder.customer.customerId = order.routingInfo.customerId;
        dbOrder.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
        dbOrder.routingCode = order.routingCode;
        dbOrder.visitDate = order.visitDate;
        dbOrder.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        dbOrder.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        dbOrder.statusCode = "4";
        dbOrder.flag = order.saleConfig.isVisitPlan == 0 ? 1 : 0;
        dbOrder.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
        dbOrder.routingId = order.saleConfig.routingId;
        return dbOrder;
    }

    //////////////////////////////////////
    // RESPONSE HANDLERS
    //////////////////////////////////////

    @Override
    public void onDataEvent(AppMessage result) {
        switch (result.getContext().action) {
            case 114: {
                RouteSheetView detail = (RouteSheetView) result.getData();
                // Only the parts present in the response replace the local ones; the customer's
                // routing and type ids are always copied.
                if (detail.saleConfig != null) {
                    order.saleConfig = detail.saleConfig;
                }
                if (detail.sellItems != null) {
                    order.sellItems = detail.sellItems;
                }
                order.routingInfo.setRoutingCustomerId(detail.routingInfo
                        .getRoutingCustomerId());
                order.routingInfo.setCustomerTypeId(detail.routingInfo
                        .getCustomerTypeId());
                // Promotion type, order mode and discount are read from the loaded order before
                // bindOrderState shows them.
                loadOrderFields();
                order.isSynced = false;
                // A loaded order cannot switch between "IN" and "SO".
                presaleCheckBox.setEnabled(false);
                order.isEnabled = false;
                if (detail.returnItems != null) {
                    setPromotionProducts(detail.returnItems);
                }
                hasRealOrder = false;
                updateHasPromotionFlag();
                // Loaded orders outside the editable window (mode 2 with today's date) are
                // flagged, and for mode 1 orders with source 1 the real delivery row is enabled.
                if (order.isEditOrder
                        && (order.saleConfig.orderMode != 2
                        || DateUtils.compareWithToday(order.saleConfig.orderDate, "yyyy-MM-dd") != 0)) {
                    hasRealOrder = true;
                    if (order.saleConfig.orderMode == 1
                            && order.saleConfig.orderSource == 1
                            && (order.saleConfig.synState == 0
                            || order.saleConfig.synState == 2
                            || order.saleConfig.synState == 1)) {
                        hasRealDelivery = true;
                        ViewUtils.setViewEnabled(realDeliveryLayout, true);
                    }
                    bindOrderState();
                    refreshAll();
                } else {
                    bindOrderState();
                    refreshAll();
                }
                if (activity != null) {
                    activity.closeProgressDialog();
                }
                activity.closeProgressDialog();
                break;
            }
            // Creation succeeded: the saving flag is cleared and finishCreateOrder decides where
            // to navigate.
            case 120:
                isSaving = false;
                if (activity != null) {
                    activity.closeProgressDialog();
                    activity.showMessage(StringUtils.getString(activity, R.string.TEXT_CREATE_ORDER_SUCCESS));
                    finishCreateOrder(order.routingInfo.getCustomerId());
                }
                break;
            case 121: {
                // The order id is recorded once in the shared holder, the order list fragment
                // receives the edited order (110), and the screen goes back.
                String orderId = String.valueOf(order.saleConfig.saleOrderId);
                if (!GlobalInfo.getInstance().viewStateHolder.orderIds.contains(orderId)) {
                    GlobalInfo.getInstance().viewStateHolder.orderIds.add(orderId);
                }
                isSaving = false;
                Bundle ex = new Bundle();
                ex.putSerializable("INTENT_UPDATE_EDITED_ORDER", order);
                OrderActionListener listener = (OrderActionListener) getActivity()
                        .getFragmentManager()
                        .findFragmentByTag(
                                OrderActionListener.TAG);
                if (listener != null) {
                    listener.receiveBroadcast(110, ex);
                }
                if (activity != null) {
                    activity.closeProgressDialog();
                    ((RoleActivity) activity).requestMenuConfig();
                }
                ViewUtils.goBack(getActivity());
                break;
            }
            case 163: {
                ItemPair warehouseInfo = (ItemPair) result.getData();
                if (warehouseInfo != null) {
                    // The warehouse and sale group ids are needed before products can be added, so
                    // argument products wait for this response; a new order's first bind also
                    // happens here.
                    order.saleConfig.warehouseId = warehouseInfo.objectId;
                    order.saleConfig.saleGroupId = warehouseInfo.saleGroupId;
                    order.saleConfig.staffGroupId = warehouseInfo.staffGroupId;
                }
                if (productsToAdd != null) {
                    addPromotionProducts(productsToAdd, false);
                }
                bindOrderState();
                refreshAll();
                break;
            }
            case 189: {
                if (activity != null) {
                    activity.closeProgressDialog();
                }
                SortedMap<Long, ArrayList<ProductPriceStock>> orderItems =
                        (SortedMap<Long, ArrayList<ProductPriceStock>>) result.getData();
                // Promotion recalculation result. Key 1 holds the new promotion rows, key 10 holds
                // products without a price, and the sums are reset before the list is rebuilt.
                updateHasPromotionFlag();
                order.quantityPlan = 0;
                order.saleConfig.discount = 0;
                order.saleConfig.discountAmount = 0;
                if (orderItems != null) {
                    setPromotionProducts(orderItems.get(Long.valueOf(1L)));
                    refreshAll();
                    if (orderItems.size() > 3) {
                        // entries after the first three hold the choices of each promotion
                        Iterator<Long> it = orderItems.keySet().iterator();
                        it.next();
                        it.next();
                        it.next();
                        while (it.hasNext()) {
                            Long key = it.next();
                            ArrayList<ProductPriceStock> list = orderItems.get(key);
                            order.itemsByCategory.put(key, list);
                        }
                    }
                    // Names are joined with ", " and only the last comma is removed, so "A, B, "
                    // becomes "A, B ". Save state is left as is in this case.
                    ArrayList<ProductPriceStock> outOfStock = orderItems.get(10L);
                    if (outOfStock.size() > 0) {
                        StringBuilder productNames = new StringBuilder();
                        for (ProductPriceStock product : outOfStock) {
                            productNames.append(product.productName + ", ");
                        }
                        productNames.replace(productNames.length() - 2,
                                productNames.length() - 1, "");

                        activity.showMessage(DateUtils.getFormattedString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE,
                                productNames.toString()));
                        break;
                    }
                    // Any sold line enables save. Without sold lines save is enabled only when
                    // there are promotion rows and none has promotionKind 1 or 2.
                    if (order.sellItems.size() > 0) {
                        setSaveEnabled(true);
                        break;
                    }
                    boolean promoMissing = false;
                    boolean hasNonPromo = false;
                    for (ProductPriceStock p : order.returnItems) {
                        if (p.detail.promotionKind == 1
                                || p.detail.promotionKind == 2) {
                            promoMissing = true;
                            break;
                        }
                        hasNonPromo = true;
                    }
                    if (!promoMissing && hasNonPromo) {
                        setSaveEnabled(true);
                    }
                }
                break;
            }
            case 192:
                if (activity != null) {
                    activity.closeProgressDialog();
                }
                // Mode-change result: the list and totals are rebuilt from the recalculated order.
                refreshAll();
                break;
            default:
                super.onDataEvent(result);
                break;
        }
    }

    private void loadOrderFields() {
        // The radio group listeners are detached here, and bindOrderState attaches them again
        // afterwards.
        promotionTypeGroup.setOnCheckedChangeListener(null);
        discountTypeGroup.setOnCheckedChangeListener(null);
        order.deliveryDateText = DateUtils.convertDateFormat(
                order.saleConfig.deliveryDate, "yyyy-MM-dd",
                "dd/MM/yyyy");
        promotionType = order.saleConfig.promotionType;
        // Order type "IN" maps to orderMode 0 and anything else to 1. A null orderType would throw
        // at equals.
        if (order.saleConfig.orderType.equals("IN")) {
            orderMode = promotionLabelIndexA;
        } else {
            orderMode = promotionLabelIndexB;
        }
        if (promotionType == 2) {
            isAutoPromotion = true;
        } else {
            // Only non-auto orders restore the footer discount: the money amount, or the percent
            // along with its hint.
            isAutoPromotion = false;
            discountMode = order.saleConfig.discountType;
            if (discountMode == 1) {
                discountValue = order.saleConfig.discountAmount;
                discountHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_MONEY);
            } else {
                discountPercentValue = order.saleConfig.discountPercent;
                discountValue = discountPercentValue;
                discountHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_PERCENT);
            }
        }
    }

    /**
     * Asks for the warehouse and sale group of this shop and staff member; the result arrives as
     * action 163.
     */
    private void requestOrderSaleInfo() {
        RequestContext ctx = new RequestContext();
        Bundle args = new Bundle();
        args.putString("shopId", String.valueOf(order.saleConfig.shopId));
        args.putString("staffId", String.valueOf(order.saleConfig.staffId));
        ctx.requestBody = args;
        ctx.extraValue = this;
        ctx.action = 163;
        SaleActionHandler.getInstance().handleAction(ctx);
    }

    private void finishCreateOrder(String customerId) {
        // Orders not in the visit plan return to the sales person screen. Others check for an open
        // visit session, which is one with status "0" and no routing code.
        int isOrder = order.saleConfig.isVisitPlan == 0 ? 1 : 0;
        ((RoleActivity) activity).requestMenuConfig();
        activity.clearBackStack();
        if (isOrder == 1) {
            goToSalesPerson();
        } else {
            UserSession session = GlobalInfo.getInstance().getProfile().getVisitSession();
            if (session != null
                    && "0".equals(session.statusCode)
                    && StringUtils.isNullOrEmpty(session.routingCode)) {
                // a customer visit is still open: ask whether to end it
                if (DateUtils.isInVisitTime(session.visitDate)) {
                    // The message names the visited customer and address, with the N/A text
                    // standing in for whichever is missing, then the visit time and the question;
                    // agree is 3 and deny is 4.
                    SpannableBuilder startOrderInfo = new SpannableBuilder();
                    startOrderInfo.append(StringUtils.getString(activity, R.string.TEXT_ALREADY_VISIT_CUSTOMER),
                            BitmapUtil.getColor2(R.color.BLACK), 0);
                    if (!StringUtils.isNullOrEmpty(session.customer.customerName)
                            && !StringUtils.isNullOrEmpty(session.customer.address)) {
                        startOrderInfo.append(" " + session.customer.customerName + " - "
                                        + session.customer.address,
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append("  "
                                        + StringUtils.getString(activity, R.string.TEXT_IN) + " ",
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                        startOrderInfo.append(DateUtils.formatDateTime(session.visitDate),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append(StringUtils.getString(activity,
                                        R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                    } else if (!StringUtils.isNullOrEmpty(session.customer.customerName)
                            && StringUtils.isNullOrEmpty(session.customer.address)) {
                        startOrderInfo.append(" " + session.customer.customerName
                                        + " - "
                                        + DateUtils.getString(R.string.TEXT_BLANK_N_A),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append("  "
                                        + StringUtils.getString(activity, R.string.TEXT_IN)
                                        + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
                        startOrderInfo.append(DateUtils.formatDateTime(session.visitDate),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append(StringUtils.getString(activity,
                                        R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                    } else if (StringUtils.isNullOrEmpty(session.customer.customerName)
                            && !StringUtils.isNullOrEmpty(session.customer.address)) {
                        startOrderInfo.append(" "
                                        + DateUtils.getString(R.string.TEXT_BLANK_N_A)
                                        + " - " + session.customer.address,
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append("  "
                                        + StringUtils.getString(activity, R.string.TEXT_IN)
                                        + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
                        startOrderInfo.append(DateUtils.formatDateTime(session.visitDate),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append(StringUtils.getString(activity,
                                        R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                    } else {
                        startOrderInfo.append(" "
                                        + DateUtils.getString(R.string.TEXT_BLANK_N_A),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append("  "
                                        + StringUtils.getString(activity, R.string.TEXT_IN)
                                        + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
                        startOrderInfo.append(DateUtils.formatDateTime(session.visitDate),
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        startOrderInfo.append(StringUtils.getString(activity,
                                        R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                    }
                    ViewUtils.showConfirmDialog(this, activity, startOrderInfo.build(),
                            StringUtils.getString(activity, R.string.TEXT_AGREE),
                            3,
                            StringUtils.getString(activity, R.string.TEXT_DENY),
                            4, null,
                            false, false);
                }
            } else {
                // Without an open session, the screen goes straight to the customer list.
                goToCustomerList();
            }
        }
    }

    public void goToSalesPerson() {
        ((SalesPersonActivity) activity).onDialogResult("0", null, null, activity);
        ViewUtils.goBack(getActivity());
        OrderActionListener orderListFragment = (OrderActionListener) activity
                .getFragmentManager().findFragmentByTag(
                        OrderActionListener.TAG);
        if (orderListFragment != null) {
            orderListFragment.receiveBroadcast(110, null);
        }
    }

    @Override
    public void onErrorEvent(AppMessage result) {
        // Progress is closed for every failed action, and isSaving is cleared for both submit
        // actions so the user can retry.
        super.onErrorEvent(result);
        activity.closeProgressDialog();
        switch (result.getContext().action) {
            case 120:
                isSaving = false;
                activity.showMessage(StringUtils.getString(activity, R.string.TEXT_CREATE_ORDER_FAIL));
                break;
            case 121:
                isSaving = false;
                break;
            default:
                break;
        }
    }

    private void goToCustomerList() {
        // The order list is notified and the screen goes back before the customer request (action
        // 42) is sent with the customer id.
        OrderActionListener orderListFragment = (OrderActionListener) getActivity()
                .getFragmentManager().findFragmentByTag(
                        OrderActionListener.TAG);
        if (orderListFragment != null) {
            orderListFragment.receiveBroadcast(110, null);
        }
        ViewUtils.goBack(getActivity());
        RequestContext ctx = new RequestContext();
        ctx.extraValue = this;
        Bundle customerArgs = new Bundle();
        customerArgs.putString("CUSTOMER_ID", order.routingInfo.getCustomerId());
        executeAfterRequest(customerArgs, 42, SaleActionHandler.getInstance());
    }

    /**
     * rowIndex_S indexes sold lines first; indexes past them, minus the sold count, address
     * promotion rows. Sold edits adjust the order amount by the line's change. Example: amount
     * 1000 with a line going from 200 to 300 gives 1100. The row index handled is returned, or -1.
     */
    private int updateProductAmount(int rowIndex_S, String inputText,
                                    int isPromotion, int actionType) {
        int rowIndex = -1;
        int indexInPromo = rowIndex_S - order.sellItems.size();
        if (rowIndex_S >= 0 && rowIndex_S < order.sellItems.size()
                && isPromotion == 0) {
            // Both discount sums are zeroed first and rebuilt by calculateTotals.
            order.saleConfig.discount = 0;
            order.saleConfig.discountAmount = 0;
            ProductPriceStock item = order.sellItems
                    .get(rowIndex_S);
            if (item != null) {
                double previousLineAmount = item.detail.amount;
                if (actionType == 9 || actionType == 7) {
                    updateProductQuantity(item, inputText, isPromotion);
                } else if (actionType == 24) {
                    parseDiscountInput(item, inputText);
                }
                order.saleConfig.amount = order.saleConfig.amount
                        - previousLineAmount + item.detail.amount;
                calculateTotals();
                updateTotalTexts();
                // Save is re-evaluated in auto mode, or when deleting the last sold line (in
                // manual mode, only when there are no promotion rows). It stays enabled only when
                // sold lines remain and no promotion product is flagged.
                if (promotionType == 2
                        || actionType == 7
                        && order.sellItems.size() <= 1
                        && (promotionType != 1
                        || order.returnItems.size() <= 0 && promotionType == 1)) {
                    if (actionType == 7
                            && order.sellItems.size() > 1
                            && !hasPromotionProduct) {
                        setSaveEnabled(true);
                    } else if (actionType != 7
                            && order.sellItems.size() > 0 && !hasPromotionProduct) {
                        setSaveEnabled(true);
                    } else {
                        setSaveEnabled(false);
                    }
                }
                rowIndex = rowIndex_S;
            }
        } else if (indexInPromo >= 0 && indexInPromo < order.returnItems.size() && isPromotion == 1) {
            ProductPriceStock item = order.returnItems.get(indexInPromo);
            if (item != null) {
                if (actionType == 13
                        || actionType == 18
                        || actionType == 7) {
                    updateProductQuantity(item, inputText, isPromotion);
                }
                rowIndex = indexInPromo;
            }
        }
        // Any call marks the order as changed, even when no row matched.
        order.isSynced = true;
        return rowIndex;
    }

    private void parseDiscountInput(ProductPriceStock item, String inputText) {
        // split drops trailing empty strings, so "5000/" gives one part and sets an amount with 0
        // percent, while "/10" gives "" and "10" and sets 0 amount with 10 percent. A bare "/"
        // gives no parts and is ignored, as are three or more parts. Non-numeric parts make
        // Double.valueOf throw.
        if (!StringUtils.isNullOrEmpty(inputText)) {
            // "amount/percent", "amount/" or "percent"
            String[] parts = inputText.split("/");
            if (parts.length <= 2 && parts.length > 0) {
                if (parts.length == 1) {
                    if (inputText.contains("/")) {
                        item.detail.discountAmount = Double.valueOf(parts[0]);
                        item.detail.discountPercent = 0;
                    } else {
                        // A plain number is a percent; when the price display setting is 1, the
                        // amount discount is percent × price.
                        item.detail.discountPercent = Double.valueOf(parts[0]);
                        if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
                            item.detail.discountAmount = item.detail.discountPercent * item.detail.price;
                        } else {
                            item.detail.discountAmount = 0;
                        }
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(parts[0])) {
                        item.detail.discountAmount = Double.valueOf(parts[0]);
                    } else {
                        item.detail.discountAmount = 0;
                    }
                    if (!StringUtils.isNullOrEmpty(parts[1])) {
                        item.detail.discountPercent = Double.valueOf(parts[1]);
                    } else {
                        item.detail.discountPercent = 0;
                    }
                }
            }
        }
        // The line amount is recomputed even when the text was empty, using the existing
        // discounts.
        item.detail.amount = DateUtils.computeAmount(
                item.detail.quantity, item.detail.price,
                item.detail.discountPercent, item.detail.discountAmount);
        if (item.detail.discountType == 0) {
            item.detail.discountValue = Double.valueOf(String.format(
                    Locale.US, "%." + GlobalInfo.getInstance().numFloat
                            + "f",
                    item.detail.amount
                            * (item.detail.discountRate / 100)));
        }
    }

    private void updateProductQuantity(ProductPriceStock item, String inputText,
                                       int isPromotion) {
        int oldQuantity = item.detail.quantity;
        double oldWeight = item.detail.totalWeight;
        // Empty text means quantity 0. Otherwise DateUtils.parseQuantity reads the text using the
        // product's conversion factor.
        if (StringUtils.isNullOrEmpty(inputText)) {
            item.detail.quantity = 0;
        } else {
            item.detail.quantity = DateUtils.parseQuantity(
                    inputText.trim(), item.convfact);
        }
        // The line weight is unit weight × quantity, and the order sums change only by this line's
        // difference.
        item.detail.totalWeight = item.grossWeight * item.detail.quantity;
        item.amountText = DateUtils.calculate(
                Long.valueOf(item.detail.quantity).longValue(),
                item.detail.price);
        item.detail.amount = DateUtils.computeAmount(
                item.detail.quantity, item.detail.price,
                item.detail.discountPercent, item.detail.discountAmount);
        if (item.detail.discountType == 0) {
            item.detail.discountValue = Double.valueOf(String.format(
                    Locale.US, "%." + GlobalInfo.getInstance().numFloat
                            + "f",
                    item.detail.amount
                            * (item.detail.discountRate / 100)));
        }
        order.quantityReal = order.quantityReal - oldQuantity
                + item.detail.quantity;
        order.saleConfig.totalWeight = order.saleConfig.totalWeight
                - oldWeight + item.detail.totalWeight;
        // In manual mode, or for promotion rows, the sale packet is rebuilt after the change.
        if (promotionType == 1 || isPromotion == 1) {
            order.buildSalePacket();
        }
    }

    /**
     * Adds the two placeholder rows of the promotion section: section 1 (header) and section 2
     * (divider). With -1 they are appended; otherwise they are inserted at rowIndex and rowIndex +
     * 1 and marked rowKind 1.
     */
    public void addPromotionPlaceholders(int rowIndex,
                                         boolean hasHeaderRow,
                                         boolean hasDividerRow) {
        ProductPriceStock firstRow = new ProductPriceStock();
        firstRow.detail = new PriceDto();
        firstRow.rowSection = 1;
        firstRow.detail.itemStatus = 1;
        firstRow.visible = hasHeaderRow;
        if (rowIndex == -1) {
            selectedProducts.add(firstRow);
        } else {
            firstRow.rowKind = 1;
            selectedProducts.add(rowIndex, firstRow);
        }
        ProductPriceStock secondRow = new ProductPriceStock();
        secondRow.detail = new PriceDto();
        secondRow.detail.itemStatus = 1;
        secondRow.rowSection = 2;
        secondRow.visible = hasDividerRow;
        if (rowIndex == -1) {
            selectedProducts.add(secondRow);
        } else {
            secondRow.rowKind = 1;
            selectedProducts.add(rowIndex + 1, secondRow);
        }
    }

    /**
     * Gives the exit prompt when there are changes that need confirmation, otherwise an empty
     * string.
     */
    public String getConfirmExitMessage() {
        String msg = "";
        if (!order.isEditOrder) {
            if (order.needConfirmExit) {
                msg = StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_ORDER);
            } else if (order.isSynced) {
                msg = StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_ORDER);
            }
        } else if (order.isSynced) {
            msg = StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_ORDER);
        }
        return msg;
    }

    /**
     * Returns 10 when the press was handled, either by a confirm dialog (agree 11, deny 12) or by
     * going back. Returns -1 for an edited order with no changes, or with the manual promotion,
     * add and save buttons all disabled.
     */
    public int handleBackPress() {
        int result = -1;
        if (!order.isEditOrder) {
            if (order.needConfirmExit) {
                String message = StringUtils.getString(activity,
                        R.string.TEXT_CONFIRM_EXIT_ORDER);
                ViewUtils.showConfirmDialog(this, activity, message,
                        StringUtils.getString(activity, R.string.TEXT_AGREE),
                        11,
                        StringUtils.getString(activity, R.string.TEXT_DENY),
                        12, null);
                result = 10;
            } else if (order.isSynced) {
                String message = StringUtils.getString(activity,
                        R.string.TEXT_CONFIRM_EXIT_ORDER);
                ViewUtils.showConfirmDialog(this, activity, message,
                        StringUtils.getString(activity, R.string.TEXT_AGREE),
                        11,
                        StringUtils.getString(activity, R.string.TEXT_DENY),
                        12, null);
                result = 10;
            } else {
                ViewUtils.goBack(getActivity());
                result = 10;
            }
        } else if (order.isSynced
                && (manualPromotionButton.isEnabled() || addBillButton.isEnabled()
                || saveButton.isEnabled())) {
            String message = StringUtils.getString(activity,
                    R.string.TEXT_CONFIRM_EXIT_ORDER);
            ViewUtils.showConfirmDialog(this, activity, message,
                    StringUtils.getString(activity, R.string.TEXT_AGREE),
                    11,
                    StringUtils.getString(activity, R.string.TEXT_DENY),
                    12, null);
            result = 10;
        }
        return result;
    }

    //////////////////////////////////////
    // HELPER METHODS
    //////////////////////////////////////

    private void setColoredText(TextView textView, String label, String value) {
        SpannableBuilder sb = new SpannableBuilder();
        // The label goes in black and the value in red.
        sb.append(label + " ", BitmapUtil.getColor2(R.color.BLACK), 1);
        sb.append(value, BitmapUtil.getColor2(R.color.RED), 1);
        textView.setText(sb.build());
    }

    //////////////////////////////////////
    // INTERFACE IMPLEMENTATIONS
    //////////////////////////////////////

    public void onDeliveryDateSet(int dayOfMonth, int monthOfYear, int year) {
        String day = String.valueOf(dayOfMonth);
        // monthOfYear is zero-based, so 1 is added, and day and month are zero-padded: day 5 with
        // monthOfYear 2 gives "05" and "03".
        String month = String.valueOf(monthOfYear + 1);
        String dateText = (dayOfMonth < 10 ? "0" + day : day) + "/"
                + (monthOfYear + 1 < 10 ? "0" + month : month) + "/" + year;
        if (isDeliveryDateEditable) {
            // Dates before today are rejected with a dialog and leave the stored date unchanged.
            if (DateUtils.compareWithToday(dateText, "dd/MM/yyyy") == -1) {
                ViewUtils.showAlertDialog(
                        this, activity,
                        StringUtils.getString(activity,
                                R.string.TEXT_DELIVERY_DATE_INVALID),
                        StringUtils.getString(activity,
                                R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            } else {
                deliveryDatePicker.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                deliveryDatePicker.setDateText(dateText);
                order.deliveryDateText = dateText;
                order.saleConfig.deliveryDate = DateUtils.convertDateFormat(
                        order.deliveryDateText, "dd/MM/yyyy",
                        "yyyy-MM-dd");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == promotionTypeGroup) {
            // Switching the promotion type clears existing promotion rows and line discounts
            // first.
            if (order.returnItems.size() > 0) {
                resetPromotionState();
            }
            switch (checkedId) {
                case R.id.rbPromotionAuto:
                    isAutoPromotion = true;
                    promotionType = 2;
                    manualPromotionButton.setVisibility(View.GONE);
                    setButtonEnabled(autoPromotionButton, hasPromotionProduct);
                    autoPromotionButton.setVisibility(View.VISIBLE);
                    discountLayout.setVisibility(View.GONE);
                    promotionLabel.setVisibility(View.VISIBLE);
                    if (AppConfig.isMockEnabled()) {
                        discountProductTitle.setVisibility(View.GONE);
                    }
                    // Auto mode recalculates at once without the "choose a product" message.
                    shouldShowProductError = false;
                    onPromotionCheckedChange();
                    break;
                case R.id.rbPromotionManual:
                    promotionType = 1;
                    isAutoPromotion = false;
                    autoPromotionButton.setVisibility(View.GONE);
                    manualPromotionButton.setVisibility(View.VISIBLE);
                    discountLayout.setVisibility(View.VISIBLE);
                    promotionLabel.setVisibility(View.GONE);
                    if (AppConfig.isMockEnabled()) {
                        discountProductTitle.setVisibility(View.VISIBLE);
                    }
                    // Manual mode enables save when sold lines exist and rebuilds the sale packet.
                    if (order.sellItems.size() > 0) {
                        setSaveEnabled(true);
                    }
                    order.buildSalePacket();
                    break;
                default:
                    break;
            }
        } else if (group == discountTypeGroup) {
            switch (checkedId) {
                // Money takes whole numbers under the 12-based limit; percent takes decimals under
                // the 5-based limit.
                case R.id.rbDiscountMoney:
                    discountMode = 1;
                    discountInput.setTag(DateUtils.buildTag("MONEY", ""));
                    discountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            DateUtils.getMaxLength(12))});
                    discountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    discountHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_MONEY);
                    break;
                case R.id.rbDiscountPercent:
                    discountMode = 0;
                    discountInput.setTag(DateUtils.buildTag("PERCENT", ""));
                    discountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            DateUtils.getMaxLength(5))});
                    discountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    discountHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_PERCENT);
                    break;
                default:
                    break;
            }
            DateUtils.setInputHint(discountInput, discountHint, "");
        }
        // Any radio change clears the discount value and text; when the watcher is attached, the
        // empty text recalculates totals as well.
        discountValue = 0;
        discountInput.setText("");
        productAdapter.notifyDataSetChanged();
    }

    private void onPromotionCheckedChange() {
        // Without sold lines, promotions are cleared. Save then depends on whether any promotion
        // row remains without promotionKind 2; after the clear none remain, so the missing-product
        // path is taken.
        if (order.sellItems.size() == 0) {
            setPromotionProducts(new ArrayList<ProductPriceStock>());
            boolean missingProduct = true;
            if (order.returnItems.size() != 0) {
                missingProduct = false;
                Iterator<ProductPriceStock> it = order.returnItems.iterator();
                while (it.hasNext()) {
                    if (it.next().detail.promotionKind == 2) {
                        missingProduct = true;
                        break;
                    }
                }
            }
            if (missingProduct) {
                if (shouldShowProductError) {
                    activity.showMessage(DateUtils.getString(R.string.ERROR_CHOOSE_PRODUCT));
                }
                setSaveEnabled(false);
            } else {
                setSaveEnabled(true);
            }
        } else if (findInvalidRealOrder() == -1) {
            order.itemsByCategory.clear();
            requestPromotionData();
        }
        shouldShowProductError = true;
    }

    private void requestPromotionData() {
        if (activity != null) {
            activity.showProgressDialog(getString(R.string.loading), true);
        }
        RequestContext ctx = new RequestContext();
        ctx.requestBody = order;
        ctx.extraValue = this;
        ctx.action = 189;
        SaleActionHandler.getInstance()
                .execute(ctx);
    }

    /**
     * Returns the index of the first invalid sold line after showing why, or -1. Example:
     * amountText "abc" is not numeric, "" with quantity 0 is empty, and "0" with quantity 0 is
     * zero.
     */
    private int findInvalidRealOrder() {
        int i = 0;
        int size = order.sellItems.size();
        while (i < size) {
            ProductPriceStock product = order.sellItems.get(i);
            if (!DateUtils.isValidNumber(product.amountText.replaceAll(",", ""))
                    && !StringUtils.isNullOrEmpty(product.amountText.trim())) {
                activity.showMessage(DateUtils.getString(R.string.ERROR_INVALID_REAL_ORDER));
                return i;
            }
            if (product.detail.quantity != 0) {
                i++;
                continue;
            }
            if (StringUtils.isNullOrEmpty(product.amountText.trim())) {
                activity.showMessage(DateUtils.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
            } else {
                activity.showMessage(DateUtils.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
            }
            return i;
        }
        return -1;
    }

    private void resetPromotionState() {
        promotionProductCount = 0;
        promotionIndex = -1;
        int size = order.sellItems.size();
        // Everything after the sold lines is dropped from the adapter list.
        while (size < selectedProducts.size()) {
            selectedProducts.remove(size);
        }
        order.returnItems.clear();
        int length = order.sellItems.size();
        for (int index = 0; index < length; index++) {
            // The -1 markers make calculateTotals skip these discounts and make the promotion
            // build treat them as 0.
            order.sellItems.get(index).detail.discountValue = -1;
            order.sellItems.get(index).detail.discountRate = -1;
            order.sellItems.get(index).detail.discountType = -1;
            order.sellItems.get(index).detail.productId = -1;
        }
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch hides the keyboard. Returning false lets the view keep its own touch handling,
        // such as list scrolling.
        if (v == deliveryDatePicker && !v.onTouchEvent(event)) {
            activity.currentDatePicker = deliveryDatePicker;
            activity.showDatePickerDialog(0,
                    deliveryDatePicker.getDateText().toString(), true);
            isDeliveryDateEditable = true;
        }
        ViewUtils.hideKeyboard(activity);
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        if (v == presaleCheckBox) {
            // With stock locked the box is forced back to checked (order type "IN") and a message
            // is shown.
            if (!GlobalInfo.getInstance().getCfView().stockLocked) {
                if (activity != null) {
                    activity.showProgressDialog(getString(R.string.loading), true);
                }
                // Checked switches to "IN" (orderMode 0) with the delivery date row; unchecked
                // switches to "SO" (orderMode 1).
                if (isChecked) {
                    orderMode = promotionLabelIndexA;
                    order.saleConfig.orderType = "IN";
                    order.saleConfig.orderMode = 0;
                    deliveryLayout.setVisibility(View.VISIBLE);
                } else {
                    orderMode = promotionLabelIndexB;
                    order.saleConfig.orderType = "SO";
                    order.saleConfig.orderMode = 1;
                    deliveryLayout.setVisibility(View.GONE);
                }
                if (promotionType == 2) {
                    shouldShowProductError = false;
                    discountByProduct = new HashMap<>();
                }
                // The recalculated response should keep stored discounts, so the list is marked as
                // loading before the request.
                isLoadingOrder = true;
                requestOrderModeChange();
            } else {
                presaleCheckBox.setChecked(true);
                activity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_NOTIFY_LOCKED_STOCK));
            }
        }
    }

    private void requestOrderModeChange() {
        // The request is sent only when the list has rows and all sold lines are valid; otherwise
        // the progress dialog opened by the caller is closed.
        if (selectedProducts.size() > 0
                && findInvalidRealOrder() == -1) {
            if (activity != null) {
                activity.showProgressDialog(getString(R.string.loading), true);
            }
            RequestContext ctx = new RequestContext();
            ctx.requestBody = order;
            ctx.extraValue = this;
            ctx.action = 192;
            SaleActionHandler.getInstance()
                    .execute(ctx);
        } else if (activity != null) {
            activity.closeProgressDialog();
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    public void showDiscountProductDialog(ProductPriceStock product) {
        if (activity != null) {
            activity.closeProgressDialog();
        }
        if (product != null) {
            // Built once and reused; the input loses focus before showing, so no keyboard opens at
            // once.
            if (discountProductDialog == null) {
                discountProductDialog = new ProductDiscountDialog(activity, this, DateUtils.getString(R.string.TITLE_DISCOUNT_PRODUCT));
            }
            discountProductDialog.setProduct(product);
            if (!discountProductDialog.isShowing()) {
                discountProductDialog.discountInput.clearFocus();
                discountProductDialog.show();
            }
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dialogs are dismissed and dropped with the view, so the retained fragment builds new
        // ones against the next view.
        if (promotionHeaderDialog != null && promotionHeaderDialog.isShowing()) {
            promotionHeaderDialog.dismiss();
        }
        promotionHeaderDialog = null;
        promotionHeaderAdapter = null;
        if (promotionProductDialog != null && promotionProductDialog.isShowing()) {
            promotionProductDialog.dismiss();
        }
        promotionProductDialog = null;
        promotionProductAdapter = null;
        if (discountProductDialog != null && discountProductDialog.isShowing()) {
            discountProductDialog.dismiss();
        }
        discountProductDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
