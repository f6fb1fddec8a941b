/*
 * A self-inflating table row for one customer: the constructor inflates the row layout into this
 * TableRow and binds the sequence, name, address and no-result text views. bindCustomer fills the
 * views from a CustomerDto and remembers it. A click on the inner row then reports that customer
 * through the PageSelectListener given to setListener. showNoResult hides the customer cells and
 * shows a "cannot find customer" message instead. setRowColor paints the three customer cells one
 * background color.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.utils.StringUtils;

public class CustomerRowView extends TableRow implements View.OnClickListener {
    public static final int ACTION_SELECT = 0;

    Context context;
    CustomerDto customer;

    TextView sttView, nameView, addressView;
    TextView noResultView;
    private TableRow rowLayout;

    /**
     * Receives ACTION_SELECT with the bound customer when the row is tapped; a null listener
     * leaves taps unreported.
     */
    protected PageSelectListener listener;
    View view;

    public PageSelectListener getListener() {
        return listener;
    }

    public void setListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public CustomerRowView(Context context) {
        super(context);

        LayoutInflater vi = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflating with this as the root attaches the layout to this row, so the returned view is
        // this row itself.
        view = vi.inflate(R.layout.layout_tbhv_customer_list_row, this);

        rowLayout = (TableRow) view.findViewById(R.id.row);
        // The click listener is set on the inner row, which is why onClick compares v against
        // rowLayout.
        rowLayout.setOnClickListener(this);
        sttView = (TextView) view.findViewById(R.id.tvSTT);
        nameView = (TextView) view.findViewById(R.id.tvCustomerName);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
        noResultView = (TextView) view.findViewById(R.id.tvNoResultInfo);
    }

    public void bindCustomer(int position, CustomerDto customer) {
        this.customer = customer;
        // The position is shown as given, with no +1, so the caller decides the numbering.
        sttView.setText("" + position);
        // String concatenation turns a null code or name into the text "null"; a null address
        // shows as empty.
        nameView.setText(customer.getCustomerCode() + " - " + customer.customerName);
        addressView.setText(customer.address);
    }

    /**
     * bindCustomer does not restore these visibilities, so a row that shows the no-result message
     * keeps its customer cells hidden.
     */
    public void showNoResult() {
        sttView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        noResultView.setText(StringUtils.getString(getContext(), R.string.TEXT_LABLE_CAN_NOT_FIND_CUSTOMER));
    }

    @Override
    public void onClick(View v) {
        // Only taps on the inner row, with a listener set, report the customer; that customer is
        // whatever bindCustomer last stored, or null if it was never called.
        if (v == rowLayout && listener != null) {
            listener.onItemSelected2(ACTION_SELECT, v, customer);
        } else {
            if (v != rowLayout && context != null) {
                ViewUtils.hideKeyboard((GlobalBaseActivity) context);
            }
        }
    }


    /**
     * Takes a color value, not a resource id, since it goes to setBackgroundColor.
     */
    public void setRowColor(int color) {
        sttView.setBackgroundColor(color);
        nameView.setBackgroundColor(color);
        addressView.setBackgroundColor(color);
    }
}
