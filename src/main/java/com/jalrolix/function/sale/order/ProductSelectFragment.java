/*
 * Shows a pageable list of products to add to a sale order, with search, suggestions, sorting and
 * quantity entry. On first display, loadOrderSummary sends action 117, whose result builds the
 * search suggestions and starts loadPage(1), which sends action 116. Each 116 response is appended
 * to productResult, or replaces it after a search or sort change flagged by isNewSearch, and is
 * shown through ProductOrderAdapter. updateSelection copies items whose entered quantities are
 * valid and non-zero into selectedProducts. submitSelected recomputes amounts, hands the list to
 * SaleOrderFragment with action 118, and goes back.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.OrderProductItem;
import com.jalrolix.function.dto.view.ProductListResult;
import com.jalrolix.function.dto.view.ProductStockView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Man hinh Danh sach san pham
 *
 */
public class ProductSelectFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, PageSelectListener, ItemClickListener {

    /**
     * bindViews tests promotionType against the literal values 2 and 1, which equal
     * PROMOTION_TYPE_PROGRAM and PROMOTION_TYPE_QUANTITY.
     */
    public static final int PROMOTION_TYPE_NORMAL = 0;
    public static final int PROMOTION_TYPE_QUANTITY = 1;
    public static final int PROMOTION_TYPE_PROGRAM = 2;

    // thong tin khach hang
    private String customerId;
    /**
     * Read from the arguments in onCreate. It is sent as a string with action 116 and as an int
     * with action 117.
     */
    private int customerTypeId;
    // thong thin phan order
    private String orderType = "IN";
    /**
     * These ids come from the arguments and are 0 when their key is missing, because Bundle.getInt
     * defaults to 0. loadPage sends them as strings.
     */
    private int warehouseId;
    private int staffSaleId;
    private int staffGroupId;
    // activity
    private SalesPersonActivity activity;
    // danh sach hien thij
    private ListView productList;
    /**
     * A null value makes the next showProductList build a new adapter over productResult.items. It
     * is nulled when the view is destroyed, on a new search result, and on a 116 error.
     */
    private ProductOrderAdapter listAdapter;

    // kieu sap xep
    private String sortKey = "CODE";

    // keyword de search
    private String searchKeyword = "";

    // view button cho search
    private DMSButtonWhite searchButton;

    private DMSButtonWhite closeSearchButton;

    /**
     * Shows the "total N products" line that showProductList builds, with the count in red.
     */
    private TextView resultCountView;
    // click vao sort

    private LinearLayout stockLayout;

    // button de submit list
    private DMSButtonWhite chooseButton;
    // button de dong man hinh?
    private DMSButtonWhite closeButton;
    // autocomplete text cho search
    private DMSEditTextClearable searchInput;
    // button cho search
    private Button submitButton;
    // button cho clear text search
    private Button clearButton;
    // trang hien tai
    private int currentPage = -1;
    /**
     * Set by loadPage and cleared when a 116 result or error arrives. onItemSelected3 requests no
     * further page while it is true.
     */
    private boolean isLoading;
    /**
     * Holds every page loaded for the current search. Its total comes from the server and is only
     * replaced by a positive total, so a later page that reports 0 keeps the earlier count.
     */
    private ProductListResult productResult = new ProductListResult();
    // danh sach san pham duoc chon
    private ProductListResult selectedProducts = new ProductListResult();

    /**
     * When true, the next 116 response clears the item list and the adapter before appending, so a
     * search or sort change replaces the list instead of extending it.
     */
    private boolean isNewSearch = false;
    // da xu ly refresh view?
    private boolean hasLoadedOnce = false;
    // xu ly page
    private ViewGroup contentView;
    // co phai cua item DH CTKM hay khong
    public boolean isPromotion = false;
    // type cuar item DH CTKM hay khong
    public int promotionType;
    // layout khong co du kien
    private LinearLayout noResultView;

    /**
     * Last spinner position acted on. It starts at 0, matching setSelection(0), so the spinner's
     * first selection callback does not trigger a reload.
     */
    private int sortIndex;

    /**
     * Parallel to sortValues. Position i of the spinner shows sortLabels[i] and sorts by
     * sortValues[i]; for example, position 1 maps to "STOCK".
     */
    private String[] sortLabels;

    private String[] sortValues;

    /**
     * Assigned only when AppConfig.isMockEnabled() is false; in mock mode the sort controls are
     * the header cells and their icons.
     */
    private LinearLayout orderByLayout;

    private Spinner orderBySpinner;

    /**
     * The stock and code sort icons are found only in mock mode. onClick shows one and hides the
     * other to mark the active sort.
     */
    private ImageView sortStockIcon;

    private ImageView sortCodeIcon;

    /**
     * In mock mode, clicking this cell sorts by "CODE" unless that sort is already active.
     */
    private LinearLayout productCodeLayout;

    // find product add order index
    private int fragmentId;
    private LinearLayout extraLayout;

    /**
     * The bundle becomes the fragment arguments that onCreate reads: customer, order type,
     * warehouse, staff, promotion flag and type, and fragmentId.
     */
    public static ProductSelectFragment newInstance(Bundle data) {
        ProductSelectFragment f = new ProductSelectFragment();
        f.setArguments(data);
        return f;
    }

    public final static String TAG = ProductSelectFragment.class.getName();

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter makes a re-created view build a fresh adapter for its new ListView.
        // Otherwise it would only get notifyDataSetChanged on an adapter bound to the destroyed
        // list.
        listAdapter = null;

        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys give 0, false or null. A missing "orderType" key makes orderType null
        // through Bundle.getString, replacing the "IN" default.
        Bundle data = getArguments();
        if (data != null) {
            customerId = data.getString("INTENT_CUSTOMER_ID");
            customerTypeId = data.getInt(
                    "INTENT_CUSTOMER_TYPE_ID");// customer type id
            orderType = getArguments().getString(
                    "orderType");// order type
            warehouseId = getArguments().getInt(
                    "warehouseId");// ware house id
            staffSaleId =  getArguments().getInt(
                    "staffSaleId");// staff sale id
            staffGroupId = getArguments().getInt(
                    "staffGroupId");// staff group id
            isPromotion = data.getBoolean("INTENT_PROMOTION"); // promotion or not
            // A missing "typePromotion" gives 0, which matches PROMOTION_TYPE_NORMAL.
            promotionType = data.getInt("typePromotion", 0); // promotion type
            fragmentId = data.getInt("fragmentId", 0);
        }
        // Uses activity, which onAttach sets before onCreate runs. The two labels line up by index
        // with sortValues.
        sortLabels = new String[]{
                StringUtils.getString(activity,R.string.TEXT_ORDER_BY_PRODUCT_CODE),
                StringUtils.getString(activity,R.string.TEXT_ORDER_BY_STOCK)};
        sortValues = new String[]{"CODE", "STOCK"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // The inflated layout is passed to super.onCreateView, whose returned view is bound.
        // contentView keeps the inner layout for the button and search-view lookups.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.od_layout_find_product_add_orderslist_view,
                container, false);
        View view = super.onCreateView(inflater, v, bundle);
        contentView = v;

        // bindData const view to use...
        bindViews(view, inflater);

        // if dont has any data center display reflesh view
        if (!hasLoadedOnce) {
            // On first creation, request 117 runs first and its handler starts page 1. When the
            // fragment returns with data already loaded, the retained productResult is only
            // redisplayed.
            loadOrderSummary();
        } else {
            // neu da co du lieu, refresh lai view
            showProductList();
        }
        // change title
        setTitle(activity.getString(R.string.TITLE_ADD_BILL));
        return view;
    }

    /**
     * Chon trang, load lai danh sach
     *
     * @param page
     */
    private void loadPage(int page, String searchStr) {
        // loadOrderSummary already shows a progress dialog before chaining into this method, so a
        // second one is not opened.
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog(activity.getString(R.string.loading));
        }
        isLoading = true;
        // Only the searchKeyword field is normalized here; the request uses searchStr, which is
        // normalized separately.
        searchKeyword = StringUtils.normalizeSearchText(searchKeyword.trim());
        // Recorded so onItemSelected3 can request currentPage + 1 next.
        currentPage = page;

        Bundle data = new Bundle();
        data.putInt("page", page);
        data.putString("INTENT_CUSTOMER_ID", customerId);
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("INTENT_CUSTOMER_TYPE_ID",
                String.valueOf(customerTypeId));
        data.putString("orderType", orderType);
        data.putString("warehouseId",
                String.valueOf(warehouseId));
        data.putString("staffSaleId",
                String.valueOf(staffSaleId));
        data.putString("staffGroupId",
                String.valueOf(staffGroupId));
        data.putBoolean("INTENT_PROMOTION", isPromotion);
        data.putString("INTENT_SORT", sortKey);
        data.putInt("typePromotion", promotionType);

        // Them dieu kien search
        if (!StringUtils.isNullOrEmpty(searchStr)) {
            data.putString("intentSearchProductInfo", StringUtils.normalizeSearchText(searchStr.trim()));
        }
        // list san pham da chon
        if (selectedProducts != null && selectedProducts.items != null && selectedProducts.items.size() > 0) {
            String listProductCodeNotIn = "";
            int size = selectedProducts.items.size();
            for (int i = 0; i < size; i++) {
                if (selectedProducts.items.get(i).selectFlag == 1) {
                    listProductCodeNotIn = listProductCodeNotIn + "'"
                            + selectedProducts.items.get(i).productCode + "'";
                    listProductCodeNotIn = listProductCodeNotIn + ",";
                }
            }
            // Drops the trailing comma. An empty string has length 0 and is left unchanged.
            if (listProductCodeNotIn.length() > 1) {
                listProductCodeNotIn = listProductCodeNotIn.substring(0,
                        listProductCodeNotIn.length() - 1);
            }
            data.putString("INTENT_LIST_PRODUCT_NOT_IN",
                    listProductCodeNotIn);
        }

        // The response comes back through onDataEvent or onErrorEvent under action 116.
        executeRequest(data, 116,
                SaleActionHandler.getInstance());
    }

    /**
     * Requests action 117, the suggestion data. Its success handler calls loadPage(1); on error
     * only the dialog is closed. The customer type goes here as an int, unlike the string form
     * used in loadPage.
     */
    private void loadOrderSummary() {
        activity.showProgressDialog(activity.getString(R.string.loading));

        Bundle data = new Bundle();
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("orderType", orderType);
        data.putString("warehouseId",
                String.valueOf(warehouseId));
        data.putInt("INTENT_CUSTOMER_TYPE_ID", customerTypeId);
        data.putBoolean("INTENT_PROMOTION", isPromotion);
        data.putInt("typePromotion", promotionType);// promotion type

        executeRequest(data, 117,
                SaleActionHandler.getInstance());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a SalesPersonActivity, the cast exception is logged and activity
        // stays unset.
        try {
            this.activity = (SalesPersonActivity) activity;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
    }

    /**
     * bind all viewg
     *
     * @param v
     * @param inflater
     */
    public void bindViews(View v, LayoutInflater inflater) {
        // Touching the list calls onTouch, which hides the keyboard.
        productList = (ListView) v.findViewById(R.id.lvProductOrderList);
        productList.setOnTouchListener(this);
        this.scrollToView(productList);

        // view search
        View viewSearch = this.contentView.findViewById(R.id.viewSearch);
        // no result view
        noResultView = (LinearLayout) v.findViewById(R.id.llNoResult);
        resultCountView = (TextView) v.findViewById(R.id.tvNumberProduct);

        // close button
        closeButton = (DMSButtonWhite) contentView.findViewById(R.id.btClose);
        closeButton.setOnClickListener(this);
        chooseButton = (DMSButtonWhite) contentView.findViewById(R.id.btChoose);
        chooseButton.setOnClickListener(this);

        searchInput = (DMSEditTextClearable) viewSearch.findViewById(R.id.etInputOrderInfo);
        // Choosing a suggestion calls onItemClick(AdapterView, ...), which runs submitSearch.
        searchInput.setOnItemClickListener(this);

        // order by module
        if (AppConfig.isMockEnabled()) {
            // Order by product code layout
            productCodeLayout = (LinearLayout) contentView.findViewById(R.id.llProductCode);
            productCodeLayout.setOnClickListener(this);
            sortCodeIcon = (ImageView) contentView.findViewById(R.id.ivSortCode);
            // Order by stock total module
            stockLayout = (LinearLayout) contentView.findViewById(R.id.llStock);
            stockLayout.setOnClickListener(this);
            sortStockIcon = (ImageView) contentView.findViewById(R.id.ivSortStock);
            // init sort label
            orderBySpinner = (Spinner) contentView.findViewById(R.id.spOrderBy);
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, sortLabels);
            orderBySpinner.setAdapter(adapter);
            orderBySpinner.setSelection(0);
            orderBySpinner.setOnItemSelectedListener(this);
            // A stock-total flag of 0 hides the stock sort cell.
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
                stockLayout.setVisibility(View.GONE);
            }

            // Product KM module
            TextView tvCTKM = (TextView) contentView.findViewById(R.id.tvCTKM);
            TextView tvQuantityPromotion = (TextView) contentView.findViewById(R.id.tvQuantityPromotion);
            TextView tvQuantityProduct = (TextView) contentView.findViewById(R.id.tvQuantityProduct);

            // Any type other than 2 hides the CTKM column. Type 1 also shows the promotion
            // quantity column, and for a promotion order it hides the product quantity column.
            // Type 0 leaves the promotion quantity column as the layout defines it.
            if (promotionType != 2)
            {
                tvCTKM.setVisibility(View.GONE);
                if (promotionType == 1)
                {
                    tvQuantityPromotion.setVisibility(View.VISIBLE);
                    if (isPromotion) {
                        tvQuantityProduct.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Order by module
            orderByLayout =
                    (LinearLayout) contentView.findViewById(R.id.llOrderBy);
            orderBySpinner = (Spinner) contentView.findViewById(R.id.spOrderBy);
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, sortLabels);
            orderBySpinner.setAdapter(adapter);
            orderBySpinner.setSelection(0);
            orderBySpinner.setOnItemSelectedListener(this);
            // In the non-mock layout, the whole sort row is hidden when the stock-total flag is 0.
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
                ViewUtils.setVisible(this.orderByLayout, false);
            } else {
                ViewUtils.setVisible(this.orderByLayout, true);
            }
        }

        // init button search and close search
        searchButton = (DMSButtonWhite) viewSearch.findViewById(R.id.ll_search);
        // closeSearchButton toggles the search view in onClick; searchButton runs submitSearch.
        closeSearchButton = (DMSButtonWhite) viewSearch.findViewById(R.id.ll_close);
        closeSearchButton.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        // add listener
        DateUtils.setSearchActionListener(searchInput, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * create action search event
     */
    private void submitSearch() {
        // First marks every already selected product with flag 1, so loadPage excludes them from
        // the new results. It then merges the current page's quantities through
        // updateSelection(1), which returns true, and starts page 1 for the input text with
        // isNewSearch set.
        ViewUtils.hideKeyboard(activity);
        // refresh lai trang thai cac san pham luc dau
        int size = selectedProducts.items.size();
        for (int i = 0; i < size; i++) {
            selectedProducts.items.get(i).selectFlag = 1;
        }
        // chua co thi add vo
        if (updateSelection(1)) {
            isNewSearch = true;

            this.searchKeyword = searchInput.getText().toString().trim();
            loadPage(1, searchKeyword);
        }
    }

    /**
     * hien thi danh sach
     */
    private void showProductList() {
        // A new adapter is built only when listAdapter is null. Otherwise the existing adapter is
        // only notified, so the reset paths null it to force a rebuild over the current
        // productResult.items.
        if (listAdapter == null) {
            listAdapter = new ProductOrderAdapter(activity,
                    productResult.items,
                    this);
            productList.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
        int totalSize = productResult.total;
        // An empty item list shows a count of 0 even if the server total is positive.
        if (productResult.items.size() == 0) {
            totalSize = 0;
        }

        SpannableBuilder builder = new SpannableBuilder();
        builder.append(activity.getString(R.string.TEXT_NOTIFY_TOTAL) + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
        builder.append(String.valueOf(totalSize), BitmapUtil.getColor2(R.color.RED), 1);
        builder.append(" " + activity.getString(R.string.TEXT_PRODUCT_LIST_SIZE), BitmapUtil.getColor2(R.color.BLACK), 0);
        resultCountView.setText(builder.build());
        resultCountView.setVisibility(View.VISIBLE);

        // After each data change the list jumps to its last row. The last row is where new pages
        // are appended.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                ProductSelectFragment.this.productList.setSelection(listAdapter.getCount() - 1);
            }
        });
    }

    /**
     * prepare data for search drop down list
     *
     * @param productStockView
     */
    private void setupSearchAdapter(ProductStockView productStockView) {
        // Two lists are built so that positions line up. Names pair with themselves, and the
        // search keys pair with the product codes when productCodes and productSearchKeys have the
        // same size. The adapter matches typed text against the alternate list and shows the entry
        // at the same index of the display list.
        ArrayList<String> namesAndCodes = new ArrayList<String>();
        ArrayList<String> namesAlts = new ArrayList<String>();

        namesAndCodes.addAll(productStockView.productNames);
        namesAndCodes.addAll(productStockView.productCodes);

        namesAlts.addAll(productStockView.productNames);
        namesAlts.addAll(productStockView.productSearchKeys);

        ProductSuggestAdapter adapter = new ProductSuggestAdapter(activity,
                R.layout.od_custom_dropdown_item_1line, namesAndCodes, namesAlts, ProductSuggestAdapter.MODE_ALT);
        searchInput.setAdapter(adapter);
        // Suggestions appear after one typed character.
        searchInput.setThreshold(1);
    }

    /**
     * Handles the success responses. 116 carries a ProductListResult page and 117 carries a
     * ProductStockView for suggestions; other actions go to the base class.
     */
    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {
            // danh sach san pham
            case 116: {
                ProductListResult result = (ProductListResult) message.getData();

                if (result != null) {
                    // After a search or sort change, old rows are dropped and the adapter nulled,
                    // so showProductList rebuilds it over the new list.
                    if (isNewSearch) {
                        productResult.items.clear();
                        listAdapter = null;

                        isNewSearch = false;
                    }
                    productResult.items.addAll(result.items);
                    if (result.total > 0) {
                        productResult.total = result.total;
                    }
                    // Marks data as present, so a re-created view redisplays it instead of
                    // reloading.
                    hasLoadedOnce = true;
                }
                // display list
                showProductList();
                if (listAdapter != null) {
                    onItemSelected3(productList, listAdapter.getCount());
                }
                // Cleared only after display, then the dialog opened by loadPage or
                // loadOrderSummary is closed.
                isLoading = false;
                activity.closeProgressDialog();
                break;
            }
            // du lieu cho goi y tim kiem
            case 117: {
                ProductStockView productStockView = (ProductStockView) message
                        .getData();
                // setup search
                if (productStockView != null) {
                    setupSearchAdapter(productStockView);
                    loadPage(1, searchKeyword);
                }
                break;
            }
            default:
                super.onDataEvent(message);
                break;
        }
    }

    /**
     * Check quantity is valid
     */
    public boolean isQuantityValid(OrderProductItem orderProductItem, String str) {

        // With requireQuantity set, null, empty or "0" is invalid and anything else must pass
        // DateUtils.isValidNumber. Otherwise an empty value is valid and a non-empty one must
        // pass. For example, requireQuantity true with "0" gives false, and requireQuantity false
        // with "" gives true.
        boolean isValid = false;
        if (orderProductItem.requireQuantity) {
            if (StringUtils.isNullOrEmpty(str) || "0".equals(str)) {
                isValid = false;
            } else {
                isValid = DateUtils.isValidNumber(str);
            }
        } else {
            if (!StringUtils.isNullOrEmpty(str)) {
                isValid = DateUtils.isValidNumber(str);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Cap nhat lua chon, co dau thi them vo
     *
     * @param selectFlag
     * @return
     */
    public boolean updateSelection(int selectFlag) {
        // Walks the current page and skips items whose quantity or promotion quantity fails
        // isQuantityValid. A valid item with either value non-empty and not "0" is added to
        // selectedProducts, or replaces its earlier entry by productId, with the given selectFlag.
        // A valid item with both empty or "0" is removed from selectedProducts. The method returns
        // true in every case.
        if (productResult != null && productResult.items != null
                && productResult.items.size() > 0) {
            int size = productResult.items.size();
            for (int i = 0; i < size; i++) {
                OrderProductItem orderProductItem = productResult.items.get(i);
                String quantity = orderProductItem.quantity;
                String quantityPromotion = orderProductItem.quantityPromotion;
                if (isQuantityValid(productResult.items.get(i), quantity)
                        && isQuantityValid(productResult.items.get(i), quantityPromotion)) {
                    // SL hoac SLKM khong rong, khong la 0
                    if (!StringUtils.isNullOrEmpty(quantity) && !"0".equals(quantity)
                            || (!StringUtils.isNullOrEmpty(quantityPromotion) && !"0".equals(quantityPromotion))) {
                        // neu chua co add vao
                        if (!containsProduct(selectedProducts.items,
                                productResult.items.get(i))) {
                            productResult.items.get(i).quantity = quantity;
                            productResult.items.get(i).quantityPromotion = quantityPromotion;
                            productResult.items.get(i).selectFlag = selectFlag;
                            selectedProducts.items.add(productResult.items.get(i));
                        } else {
                            // neu da co, thi thay the
                            if (indexOfSelected(productResult.items.get(i)) >= 0) {
                                int index = indexOfSelected(productResult.items.get(i));
                                productResult.items.get(i).quantity = quantity;
                                productResult.items.get(i).quantityPromotion = quantityPromotion;
                                productResult.items.get(i).selectFlag = selectFlag;
                                selectedProducts.items.set(index,
                                        productResult.items.get(i));
                            }
                        }
                    } else {
                        // update xem co trong selected khong, neu co thi remove
                        if (containsProduct(selectedProducts.items,
                                productResult.items.get(i))) {
                            if (indexOfSelected(productResult.items.get(i)) >= 0) {
                                int index = indexOfSelected(productResult.items.get(i));
                                selectedProducts.items.remove(index);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the position of the first selected item with the same priceDto.productId, or -1 when
     * there is none.
     */
    public int indexOfSelected(OrderProductItem orderProductItem) {
        int index = -1;
        if (containsProduct(selectedProducts.items, orderProductItem)) {
            int size = selectedProducts.items.size();

            for (int i = 0; i < size; i++) {
                OrderProductItem otherProduct = selectedProducts.items.get(i);
                if (orderProductItem.priceDto.productId == otherProduct.priceDto.productId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * A failed 116 discards both the loaded results and the selections and rebuilds an empty list.
     * A failed 117 only closes the dialog, so no page is requested.
     */
    @Override
    public void onErrorEvent(AppMessage message) {
        RequestContext context = message.getContext();
        isLoading = false;
        switch (context.action) {
            case 116: {
                productResult = new ProductListResult();
                selectedProducts = new ProductListResult();
                listAdapter = null;
                showProductList();
                activity.closeProgressDialog();

                break;
            }
            case 117: {
                activity.closeProgressDialog();
                break;
            }
            default:
                super.onErrorEvent(message);
                break;
        }
    }

    /**
     * Code 1 requests product details by the item's priceDto.productId. Code 2 opens the promotion
     * request with the promotion code, product, shop and staff ids. Code 133 behaves like a click
     * on the search button.
     */
    @Override
    public void onItemClick(int code, View control, Object data) {
        switch (code) {
            case 1: {
                OrderProductItem orderProductItem = (OrderProductItem) data;
                if (orderProductItem != null) {
                    String productCode = String.valueOf(orderProductItem.priceDto.productId);
                    requestProduct(productCode);
                }
                break;
            }
            case 2:// for ctkm popup
            {
                OrderProductItem orderProductItem = (OrderProductItem) data;
                if (orderProductItem != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("promotionCode", orderProductItem.promotionCode);
                    bundle.putString("product_id",
                            orderProductItem.priceDto.productId + "");
                    bundle.putString(
                            "shopId",
                            String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
                    bundle.putString("staffSaleId",
                            String.valueOf(staffSaleId));
                    bundle.putString("staffGroupId",
                            String.valueOf(staffGroupId));

                    requestPromotion(bundle);
                }
                break;
            }
            case 133: {
                onClick(searchButton);
                break;
            }
            default:
                super.onItemClick(code, control, data);
                break;
        }
    }

    /**
     * Sort header clicks act only when the sort changes; a repeat click falls into the final else.
     * searchButton and closeSearchButton also pass through that else, which hides the keyboard and
     * calls super.onClick, before the separate checks below handle them.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            ViewUtils.hideKeyboard(activity);
            activity.onBackPressed();
            DebugLog.logVerbose("close view", "message close view");
        } else if (v == submitButton) {
            submitSearch();
        } else if (v == chooseButton) {
            ViewUtils.hideKeyboard(activity);
            submitSelected();
        } else if (v == clearButton) {
            searchInput.setText("");
            searchInput.requestFocus();
        } else if (v == productCodeLayout && !"CODE".equals(sortKey)) {
            // reset icon
            sortCodeIcon.setVisibility(View.VISIBLE);
            sortStockIcon.setVisibility(View.GONE);
            ViewUtils.hideKeyboard(activity);
            searchKeyword = searchInput.getText().toString().trim();
            sortKey = "CODE";
            // sap xep lai, goi request
            isNewSearch = true;
            loadPage(1, searchKeyword);
        } else if (v == stockLayout && !"STOCK".equals(sortKey)) {
            // reset icon
            sortCodeIcon.setVisibility(View.GONE);
            sortStockIcon.setVisibility(View.VISIBLE);
            ViewUtils.hideKeyboard(activity);
            searchKeyword = searchInput.getText().toString().trim();
            sortKey = "STOCK";
            // sap xep lai, goi request
            isNewSearch = true;
            loadPage(1, searchKeyword);
        } else {
            ViewUtils.hideKeyboard(activity);
            super.onClick(v);
        }
        if (v == searchButton) {
            submitSearch();
        }
        if (v == closeSearchButton) {
            View viewSearch = this.contentView.findViewById(R.id.viewSearch);
            if (viewSearch != null) {
                if (viewSearch.getVisibility() == View.GONE) {
                    viewSearch.setVisibility(View.VISIBLE);
                } else {
                    viewSearch.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests the next page while fewer items are loaded than the server total and no request is
     * pending. For example, with total 45, 20 items loaded and currentPage 1, page 2 is requested.
     */
    @Override
    public void onItemSelected3(View view, Object data) {
        // trang tiep theo
        if (productResult != null && productResult.items.size() < productResult.total) {
            if (!isLoading) {
                currentPage++;
                loadPage(currentPage, searchKeyword);
            }
        }
    }

    /**
     * Gui danh sach san pham da chon ve man hinh dat hang
     */
    public void submitSelected() {
        // Merges the current page's quantities first. Each amount is then recomputed as price
        // times DateUtils.parseQuantity(quantity, convfact). If no SaleOrderFragment is found by
        // its tag, nothing is delivered, but the screen still goes back.
        if (updateSelection(1)) {
            // tinh lai so luong
            int size = selectedProducts.items.size();
            for (int i = 0; i < size; i++) {
                selectedProducts.items.get(i).priceDto.amount =
                selectedProducts.items.get(i).priceDto.price
                        * DateUtils.parseQuantity(selectedProducts.items.get(i).quantity,
                                selectedProducts.items.get(i).priceDto.convfact);
            }

            Bundle b = new Bundle();
            b.putSerializable("INTENT_PRODUCTS_ADD_ORDER_LIST", selectedProducts);
            b.putBoolean("INTENT_PROMOTION", isPromotion);
            SaleOrderFragment destScreen =  (SaleOrderFragment) activity.getFragmentManager().findFragmentByTag(SaleOrderFragment.CLASS_NAME);
            if (destScreen != null) {
                destScreen.receiveBroadcast(118, b);
            }
            ViewUtils.goBack(getActivity());
        }
    }

    @Override
    public void onItemSelected2(int position, View view, Object data) {
    }

    /**
     * Action 9 reloads only while the fragment is visible. Outside mock mode, a stock-total flag
     * of 0 hides the sort row and forces the "CODE" sort. resetSearch clears the selections too,
     * so the reload starts from page 1 with an empty keyword.
     */
    @Override
    protected void receiveBroadcast(int action, Bundle data) {
        switch (action) {
            case 9: {
                // reload list o day
                if (this.isVisible()) {
                    if (!AppConfig.isMockEnabled() && GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
                        ViewUtils.setVisible(orderByLayout, false);
                        sortIndex = 0;
                        sortKey = "CODE";
                    } else {
                        ViewUtils.setVisible(orderByLayout, true);
                    }
                    isNewSearch = true;
                    this.resetSearch();
                    loadPage(1, this.searchKeyword);

                }
                break;
            }
            case 135: {
                // Action 135 toggles the search view. Only the non-mock branch checks it for null.
                View viewSearch = this.contentView.findViewById(R.id.viewSearch);
                if (!AppConfig.isMockEnabled()) {
                    if (viewSearch != null) {
                        if (viewSearch.getVisibility() == View.GONE) {
                            viewSearch.setVisibility(View.VISIBLE);
                        } else {
                            viewSearch.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (viewSearch.getVisibility() == View.GONE) {
                        viewSearch.setVisibility(View.VISIBLE);
                    } else {
                        viewSearch.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default: {
                super.receiveBroadcast(action, data);
                break;
            }
        }
    }

    /**
     * Empties the input, the loaded items, the total, the selections and the keyword. The adapter
     * is left in place; the isNewSearch flag set by the callers replaces it on the next response.
     */
    public void resetSearch() {
        this.searchInput.setText("");
        productResult.items.clear();
        productResult.total = 0;
        this.selectedProducts.items.clear();
        this.searchKeyword = "";
    }

    /**
     * scroll list to view position
     *
     * @param view
     */
    public void scrollToView(View view) {
        // Scrolls productList to the given view's x and y; bindViews passes productList itself.
        productList.scrollTo((int) view.getX(), (int) view.getY());
    }

    /**
     * Returning false leaves the touch unconsumed, so the list still scrolls after the keyboard is
     * hidden.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // hide virtual keyboard on activity
        ViewUtils.hideKeyboard(activity);
        return false;
    }

    /**
     * Picking a suggestion fills the input, and the search then uses that text.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v,
                            int position, long id) {
        // notify from autocomplete text view
        submitSearch();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Reloads only when the position differs from sortIndex. An out-of-range index keeps the
        // previous sortKey but still reloads with isNewSearch set.
        if (adapterView == orderBySpinner && sortIndex != position) {
            sortIndex = orderBySpinner.getSelectedItemPosition();
            // goi request lai
            searchKeyword = searchInput.getText().toString().trim();
            if (sortIndex >= 0 && sortIndex < sortValues.length) {
                sortKey = sortValues[sortIndex];
            }
            // sap xep lai, goi request
            isNewSearch = true;
            loadPage(1, searchKeyword);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Kiem tra danh sach selected co chua 1 san pham
     *
     * @param list
     * @param orderProductItem
     * @return: boolean
     */
    public boolean containsProduct(ArrayList<OrderProductItem> list,
                                                  OrderProductItem orderProductItem) {
        // Compares by priceDto.productId only. A null list gives false, and the first match ends
        // the scan.
        boolean isFound = false;
        if (list != null) {
            int size = list.size();

            for (int i = 0; i < size; i++) {
                OrderProductItem otherProduct = list.get(i);
                if (orderProductItem.priceDto.productId == otherProduct.priceDto.productId) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * Adapter goi y tim kiem san pham
     */
    public class ProductSuggestAdapter extends ArrayAdapter<String> {
        /**
         * MODE_NAME filters the display strings and highlights the typed text; MODE_ALT filters on
         * alternate texts and shows the display string at the same index.
         */
        public static final int MODE_NAME = 0;
        public static final int MODE_ALT = 1;
        public ArrayList<String> displayedItems;
        public ArrayList<String> allItems;
        public ArrayList<String> altTexts = new ArrayList<String>();
        public ArrayList<String> filteredItems = new ArrayList<String>();

        public int filterMode = -1;

        /**
         * items is the list handed to ArrayAdapter, so displayedItems is what the dropdown shows.
         * allItems is a snapshot taken before filtering changes that list.
         */
        public ProductSuggestAdapter(Context context, int textViewResourceId,
                                     ArrayList<String> items, ArrayList<String> alternative, int mode) {
            super(context, textViewResourceId, items);
            this.displayedItems = items;
            this.allItems = (ArrayList<String>) displayedItems.clone();
            this.filterMode = mode;

            if (mode == MODE_ALT) {
                // Outside MODE_ALT, altTexts stays an empty list and the alternate argument is
                // ignored.
                altTexts = alternative;
            }
        }

        /**
         * In MODE_NAME, the row text gets its first case-insensitive match of the input styled.
         * With no input, no text or no match, the plain row is returned. MODE_ALT rows are
         * returned unstyled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            if (this.filterMode == MODE_NAME) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                v = view;
                // replace product name
                String fullString = ((TextView) view).getText().toString().trim();

                String searchStringtext = "";
                if (!StringUtils.isNullOrEmpty(searchInput.getText().toString())) {
                    searchStringtext =
                            searchInput.getText().toString().trim().toUpperCase();
                }
                if (StringUtils.isNullOrEmpty(searchStringtext) || StringUtils.isNullOrEmpty(fullString)) {
                    return super.getView(position, convertView, parent);
                }
                // Example: row "Milk Tea" with input "tea" finds "TEA" at 5. "Milk " is appended
                // plain, "Tea" with flag 1, and nothing follows.
                if (fullString.toUpperCase().indexOf(searchStringtext) >= 0) {
                    SpannableBuilder builder = new SpannableBuilder();
                    int start = fullString.toUpperCase().indexOf(searchStringtext);
                    int length = searchStringtext.length();
                    if (start == 0) {
                        builder.append(fullString.substring(start, (start + length)), BitmapUtil.getColor2(R.color.BLACK), 1);
                        if (start + length < fullString.length()) {
                            builder.append(fullString.substring(start + length), BitmapUtil.getColor2(R.color.BLACK), 0);
                        }
                    } else {
                        builder.append(fullString.substring(0, start), BitmapUtil.getColor2(R.color.BLACK), 0);
                        if (start < fullString.length()) {
                            builder.append(fullString.substring(start, (start + length)), BitmapUtil.getColor2(R.color.BLACK), 1);
                            if (start + length < fullString.length()) {
                                builder.append(fullString.substring(start + length), BitmapUtil.getColor2(R.color.BLACK), 0);
                            }
                        }
                    }

                    view.setText(builder.build());
                    return v;
                } else {
                    return super.getView(position, convertView, parent);
                }
            } else {
                v = super.getView(position, convertView, parent);
            }

            return v;

        }

        /**
         * The filter runs performFiltering on a worker thread and publishResults on the UI thread.
         */
        Filter listFilter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object value) {
                return super.convertResultToString(value);
            }

            // With no results, the displayed list keeps its old contents and the adapter is
            // invalidated. Otherwise displayedItems is refilled in place from the results.
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // NOTE: this function is always called from the UI thread.
                if (results == null || results.count <= 0) {
                    notifyDataSetInvalidated();
                } else {
                    // copy the results into the displayed list
                    displayedItems.clear();
                    int size = ((ArrayList<String>) results.values).size();
                    for (int i = 0; i < size; i++) {
                        displayedItems.add(((ArrayList<String>) results.values).get(i));
                    }
                    notifyDataSetChanged();
                }
            }

            // A null constraint returns count 0, which publishResults treats as no results.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // NOTE: this function is always called from a worker thread
                // (and not from the UI thread).
                if (constraint != null) {

                    // filteredItems is one shared list reused on each pass, and the results hand
                    // back that same list.
                    filteredItems.clear();
                    if (filterMode == MODE_NAME) {
                        int size = allItems.size();
                        for (int i = 0; i < size; i++) {
                            if (allItems.get(i).toUpperCase().indexOf(String.valueOf(constraint).toUpperCase()) != -1) {
                                filteredItems.add(allItems.get(i));
                            }
                        }
                    } else if (filterMode == MODE_ALT) {
                        // A match in altTexts[i] adds allItems[i]. This depends on both lists
                        // keeping the order built in setupSearchAdapter; empty alternates never
                        // match.
                        int size = altTexts.size();
                        for (int i = 0; i < size; i++) {
                            if (!StringUtils.isNullOrEmpty(altTexts.get(i))
                                    && altTexts.get(i).toUpperCase()
                                    .indexOf(String.valueOf(constraint).toUpperCase()) != -1) {
                                filteredItems.add(allItems.get(i));
                            }
                        }
                    }

                    // we found some results. Let's return them
                    // to be displayed by publishResults
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                }
                return filterResults;
            }

        };

        // we use our own filter instead of the default one
        @Override
        public Filter getFilter() {
            // Replaces ArrayAdapter's default filter so the dropdown filters through listFilter.
            return listFilter;
        }
    }

}
