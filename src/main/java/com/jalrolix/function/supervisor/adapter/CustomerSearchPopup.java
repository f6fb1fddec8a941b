/*
 * Builds a customer search picker made of a text input, a search button, a close button and a
 * paged list backed by CustomerListAdapter. A search hides the keyboard and sends the trimmed
 * input, page number and a total-page flag in a Bundle to the callback under searchAction. Picking
 * a customer, by list tap or through onItemSelected2, sends a new CustomerDto holding only id,
 * code and name under selectAction. Rows enter the list through appendCustomers, clearCustomers
 * and resetCustomers empty it, and updateResultVisibility switches to the empty-state view. Paging
 * goes through an assigned PageLoader that the adapter calls when its last row is bound.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class CustomerSearchPopup extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PageSelectListener, ItemClickListener {
    /**
     * The adapter checks hasMorePages and isLoading before calling loadNextPage.
     */
    public interface PageLoader {
        int getPageSize();

        boolean hasMorePages();

        void loadNextPage();

        boolean isLoading();
    }

    /**
     * These codes are static, so every instance uses the codes from the most recently constructed
     * popup.
     */
    private static int searchAction;
    private static int selectAction;


    /**
     * Stays 0 until setCloseAction is called, and is sent with an empty Bundle when close is
     * pressed.
     */
    private int closeAction;

    protected ItemClickListener callback;

    private String searchCode = "";

    /**
     * Sent as "page" with every search request.
     */
    private int page = 0;

    public CustomerPage customerPage = new CustomerPage();


    public View view;
    private GlobalBaseActivity activity;

    private final Button closeButton;
    protected DMSButtonWhite searchButton;
    public DMSEditTextClearable searchInput;
    public ImageView closeIcon;

    ListView listView;
    LinearLayout noResultLayout;

    /**
     * Public and assigned from outside; the adapter checks it for null, so paging is off until it
     * is set.
     */
    public PageLoader pager;
    public CustomerListAdapter adapter;

    int selectedPosition;


    public CustomerSearchPopup(Context context, ItemClickListener callback, int searchAction, int selectAction, final CustomerDto customer) {
        super(context);
        this.activity = (GlobalBaseActivity) context;
        CustomerSearchPopup.searchAction = searchAction;
        CustomerSearchPopup.selectAction = selectAction;
        this.callback = callback;

        // Inflated without a parent and kept in the public view field; it is not added to this
        // LinearLayout here.
        view = this.activity.getLayoutInflater().inflate(R.layout.fo_layout_popup_customer_list_view, null);

        searchInput = (DMSEditTextClearable) view.findViewById(R.id.edCusCode);
        searchInput.setText("");
        searchButton = (DMSButtonWhite) view.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(this);

        closeButton = (Button) view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);

        closeIcon = (ImageView) view.findViewById(R.id.ivClose);

        listView = (ListView) view.findViewById(R.id.lvMain);

        DateUtils.setupScrollTop(listView, view.findViewById(R.id.rlScrollTop));
        listView.setOnItemClickListener(this);
        noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);
        if (adapter == null) {
            // The adapter starts with an empty list and gets the preselected customer, which it
            // highlights whenever that customer appears.
            adapter = new CustomerListAdapter(activity, new ArrayList<CustomerDto>(), customer, this);
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();


        // the input field forwards its actions to onEvent
        DateUtils.setSearchActionListener(searchInput, this);

    }

    public int getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(int closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * A count above 0 shows the list. Zero or less shows the no-result layout and makes the list
     * INVISIBLE, so it keeps its space in the layout.
     */
    public void updateResultVisibility(int itemCount) {
        if (noResultLayout != null) {
            if (itemCount > 0) {
                noResultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Only appends rows; the customerPage field and the empty-state view are not touched.
     */
    public void appendCustomers(CustomerPage customerPage) {
        adapter.addCustomers(customerPage.customers);
    }

    @Override
    public void onItemSelected2(int type, View v, Object data) {
        switch (type) {
            case 0:
                CustomerDto cpbDto = ((CustomerDto) data);
                CustomerDto customerDto = new CustomerDto();
                customerDto.customerId = cpbDto.customerId;
                customerDto.customerCode = cpbDto.customerCode;
                customerDto.customerName = cpbDto.customerName;
                callback.onItemClick(selectAction, this, customerDto);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected3(View v, Object data) {

    }


    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The input is trimmed, so "  C01 " searches for "C01".
            searchCode = searchInput.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("customerCode", searchCode);
            bundle.putInt("page", page);
            // Asks the receiver to include the total page count with its results.
            bundle.putBoolean("GET_TOTAL_PAGE", true);
            callback.onItemClick(searchAction, this, bundle);
        }
        // The two checks are independent, and each button reaches only its own branch.
        if (v == closeButton) {
            callback.onItemClick(closeAction, this, new Bundle());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ViewUtils.hideKeyboard(activity, searchInput);
        // Negative positions are ignored; otherwise the customer is taken from the adapter's list
        // by position, since item ids are all 0.
        if (position >= 0) {
            selectedPosition = position;
            CustomerDto cpbDto = adapter.customers.get(selectedPosition);
            CustomerDto customerDto = new CustomerDto();
            customerDto.customerId = cpbDto.customerId;
            customerDto.customerCode = cpbDto.customerCode;
            customerDto.customerName = cpbDto.customerName;
            callback.onItemClick(selectAction, this, customerDto);
        }
    }

    public void clearCustomers() {
        if (adapter != null) {
            adapter.customers.clear();
            // Clears and redraws at once, so the list shows empty immediately.
            adapter.notifyDataSetChanged();
        }
    }

    public void resetCustomers() {
        if (adapter != null) {
            // Clears without notifying, so the old rows stay on screen until the next refresh,
            // such as the notify inside a following appendCustomers.
            adapter.customers.clear();
        }
    }


    @Override
    public void onItemClick(int action, View view, Object data) {
        switch (action) {
            // Action 133 from the search input is handled as a press of the search button; other
            // actions are ignored.
            case 133:
                onClick(searchButton);
                break;
            default:
                break;
        }
    }
}
