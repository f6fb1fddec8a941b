/*
 * Inflates the location header layout into itself and keeps its widgets in fields that
 * CustomerLocationFragment reads directly. showCustomer fills the name and address lines, then
 * shows the reset controls when the customer has a position above zero in both axes and the update
 * controls when it does not. When AppConfig.isMockEnabled() is true, the address, update and
 * delete containers are never looked up, so each use of them sits behind the same check and the
 * plain address field is filled instead.
 */
package com.jalrolix.function.supervisor.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class CustomerLocationHeader extends LinearLayout {

    TextView customerNameView;
    TextView customerAddressView;
    TextView addressTitleView;
    /**
     * addressView, updateContainer and deleteContainer are set only when AppConfig.isMockEnabled()
     * is false and stay null otherwise.
     */
    TextView addressView;
    DMSButtonWhite resetButton;
    Spinner historySpinner;
    DMSButtonWhite updateButton;
    LinearLayout updateLayout;
    LinearLayout updateContainer;
    LinearLayout deleteContainer;

    /**
     * Hidden at start; the fragment shows it together with the spinner once history rows exist.
     */
    RelativeLayout historyContainer;
    public ImageView rowImage;

    public CustomerLocationHeader(Context context) {
        super(context);
        initView(context);
    }

    public CustomerLocationHeader(Context context, AttributeSet attrs) {
        // The attributes are passed on to the superclass, so XML attributes on this view apply.
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout, so the lookups below search this view's
        // own children.
        View v = inflater.inflate(R.layout.rt_layout_customer_sale_location_reset_header, this);
        customerAddressView = (TextView) v.findViewById(R.id.tvCustomerAddress);
        customerNameView = (TextView) v.findViewById(R.id.tvCustomerName);
        addressTitleView = (TextView) v.findViewById(R.id.tvTitelAddress);
        resetButton = (DMSButtonWhite) v.findViewById(R.id.btReset);
        historySpinner = (Spinner) v.findViewById(R.id.spHistoryUpdate);
        historyContainer = (RelativeLayout) v.findViewById(R.id.id_rl_sp);
        rowImage = (ImageView) v.findViewById(R.id.id_img_row);
        historyContainer.setVisibility(View.GONE);
        historySpinner.setVisibility(View.GONE);

        updateButton = (DMSButtonWhite) v.findViewById(R.id.btUpdate);
        updateLayout = (LinearLayout) v.findViewById(R.id.llUpdate);

        if (!AppConfig.isMockEnabled()) {
            addressView = (TextView) v.findViewById(R.id.tvAddress);
            updateContainer = (LinearLayout) v.findViewById(R.id.id_ll_update);
            deleteContainer = (LinearLayout) v.findViewById(R.id.id_ll_delete);
        }
    }

    public void showCustomer(CustomerDto customer) {
        // A null customer leaves every view as it was.
        if (customer != null) {
            // The name line joins code and name with " - ", using the TEXT_BLANK_N_A string for an
            // empty part; with both empty only that string shows.
            if (!StringUtils.isNullOrEmpty(customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.getCustomerName())) {
                customerNameView.setText(
                        DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER) + " " + customer
                                .getCustomerCode() + " - " + customer.getCustomerName());
            } else if (!StringUtils.isNullOrEmpty(customer.getCustomerCode()) && StringUtils.isNullOrEmpty(customer.getCustomerName())) {
                customerNameView.setText(
                        DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER) + " " + customer
                                .getCustomerCode() + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
            } else if (StringUtils.isNullOrEmpty(customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.getCustomerName())) {
                customerNameView
                        .setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " " + customer.getCustomerCode() + " - "
                                + customer.getCustomerName());
            } else {
                customerNameView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }

            // In mock mode the address line prefers the address field and falls back to the
            // street; when both are empty the text is left unchanged.
            if (AppConfig.isMockEnabled()) {
                if (!StringUtils.isNullOrEmpty(customer.address)) {
                    customerAddressView
                            .setText(DateUtils.getString(R.string.TEXT_ADDRESS_DOTS) + " " + customer.address);
                } else if (!StringUtils.isNullOrEmpty(customer.getStreet())) {
                    customerAddressView.setText(
                            DateUtils.getString(R.string.TEXT_ADDRESS_DOTS) + " " + customer.getStreet());
                }
            }

            // A position counts only when both coordinates are above zero, the same rule the
            // fragment uses; after a delete sets them to -1 the reset button is hidden.
            if (customer.getLat() > 0 && customer.getLng() > 0) {

                if (!AppConfig.isMockEnabled()) {
                    addressView.setText(DateUtils.getString(R.string.TEXT_MESSEGER_CURRENT_POSITION_OF_CUSTOMER)
                            + customer.address);
                    deleteContainer.setVisibility(View.VISIBLE);
                }
                resetButton.setVisibility(View.VISIBLE);
            } else {

                resetButton.setVisibility(View.GONE);

                if (!AppConfig.isMockEnabled()) {
                    deleteContainer.setVisibility(View.GONE);
                }
            }

            // The update controls follow the opposite rule, so they are shown exactly when the
            // reset button is hidden.
            if (customer.getLat() <= 0 || customer.getLng() <= 0) {
                updateLayout.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                if (!AppConfig.isMockEnabled()) {
                    addressView.setText(R.string.TEXT_MESSEGER_POSITION_NOT_CUSTOMER);
                    updateContainer.setVisibility(View.VISIBLE);
                }
            } else {
                updateLayout.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);

                if (!AppConfig.isMockEnabled()) {
                    updateContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setResetVisibility(int i) {

        resetButton.setVisibility(i);
    }

    /**
     * Changes only the layout around the update button, not the button's own visibility.
     */
    public void setUpdateVisibility(int i) {
        updateLayout.setVisibility(i);
    }
}
