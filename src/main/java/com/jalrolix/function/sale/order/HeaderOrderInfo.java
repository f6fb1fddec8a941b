/*
 * Compound header view that inflates a customer-info layout into itself and fills three labeled
 * lines, address, customer code and customer name, from a RouteSheetView. Both constructors
 * inflate and bind the same way, so the view works whether it is created in code or from XML.
 * showOrderInfo can be called repeatedly, and each call rebuilds all three lines.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RouteSheetView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class HeaderOrderInfo extends LinearLayout {
    TextView customerCodeView;
    TextView customerNameView;
    TextView addressView;
    Context context;

    public HeaderOrderInfo(Context context) {
        super(context);
        this.context = context;
        // Passing this as the root attaches the inflated children to this LinearLayout, so
        // bindViews finds the text views inside it.
        View view = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.od_layout_header_order_view, this);
        bindViews(view);
    }

    public HeaderOrderInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.od_layout_header_order_view, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        customerCodeView = (TextView) view.findViewById(R.id.tvMKH);
        customerNameView = (TextView) view.findViewById(R.id.tvTKH);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
    }

    /**
     * Requires lowerItem and its routingInfo to be non-null. Each line is built as a plain label
     * plus a space, followed by the value appended as bold black text; a null or empty value is
     * replaced by the blank placeholder string.
     */
    public void showOrderInfo(RouteSheetView lowerItem) {
        if (StringUtils.isNullOrEmpty(lowerItem.routingInfo.getAddress())) {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(StringUtils.getString(context, R.string.TEXT_BLANK_N_A),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            // setText replaces the whole content first, so the append that follows adds to a fresh
            // label and repeated calls do not pile up text.
            addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " ");
            addressView.append(builder.build());
        } else {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(lowerItem.routingInfo.getAddress(),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            addressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " ");
            addressView.append(builder.build());
        }
        // Customer code follows the same label-then-bold-value pattern, with the same placeholder
        // for a missing value.
        if (StringUtils.isNullOrEmpty(lowerItem.routingInfo.getCustomerCode())) {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            customerCodeView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_CODE_ABB) + " ");
            customerCodeView.append(builder.build());
        } else {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(lowerItem.routingInfo.getCustomerCode(),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            customerCodeView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_CODE_ABB) + " ");
            customerCodeView.append(builder.build());
        }
        // Customer name is handled the same way as the code line, using its own label resource.
        if (StringUtils.isNullOrEmpty(lowerItem.routingInfo.getCustomerName())) {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            customerNameView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_NAME_ABB) + " ");
            customerNameView.append(builder.build());
        } else {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(lowerItem.routingInfo.getCustomerName(),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            customerNameView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_NAME_ABB) + " ");
            customerNameView.append(builder.build());
        }
    }
}
