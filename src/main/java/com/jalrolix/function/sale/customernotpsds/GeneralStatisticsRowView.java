/*
 * Displays one set of sales statistics as a single view. The constructor inflates the layout into
 * the row and looks up its fields once; bindStats then fills them from one GeneralStatisticsData.
 * Sales and quantity sections appear only when ordering is allowed, visit and new-customer figures
 * are always set, and the first and last visit times appear only when the caller asks for them.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.GeneralStatisticsData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class GeneralStatisticsRowView extends LinearLayout {
    private Context context;
    private View rootView;
    /**
     * Keeps the data from the last bindStats call; bindStats itself reads from its parameter.
     */
    GeneralStatisticsData stats;

    private LinearLayout quantityLayout;
    private TextView quantityPlan;
    private TextView quantityAttain;
    private TextView quantityRemain;
    private TextView quantityProgress;
    private LinearLayout salesLayout;
    private TextView salesContent;
    private TextView salesPlan;
    private TextView salesAttain;
    private TextView salesRemain;
    private TextView salesProgress;
    private TextView visitedCustomerAttain;
    private TextView addedCustomerAttain;
    private LinearLayout firstVisitedCustomerLayout;
    private TextView firstVisitedCustomer;
    private LinearLayout lastVisitedCustomerLayout;
    private TextView lastVisitedCustomer;

    public GeneralStatisticsRowView(Context context) {
        super(context);
        this.context = context;
        findViews();
    }

    private void findViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this row as the parent attaches the layout's children to the row and
        // returns the row itself, so the lookups below search the row's own children.
        rootView = inflater.inflate(R.layout.gst_layout_general_statistics_row, this);
        quantityLayout = (LinearLayout) rootView.findViewById(R.id.llQuantity);
        quantityPlan = (TextView) rootView.findViewById(R.id.tvQuantityPlan);
        quantityAttain = (TextView) rootView.findViewById(R.id.tvQuantityAttain);
        quantityRemain = (TextView) rootView.findViewById(R.id.tvQuantityRemain);
        quantityProgress = (TextView) rootView.findViewById(R.id.tvQuantityProgress);
        salesLayout = (LinearLayout) rootView.findViewById(R.id.llSales);
        salesContent = (TextView) rootView.findViewById(R.id.tvSalesContent);
        salesPlan = (TextView) rootView.findViewById(R.id.tvSalesPlan);
        salesAttain = (TextView) rootView.findViewById(R.id.tvSalesAttain);
        salesRemain = (TextView) rootView.findViewById(R.id.tvSalesRemain);
        salesProgress = (TextView) rootView.findViewById(R.id.tvSalesProgress);
        visitedCustomerAttain = (TextView) rootView.findViewById(R.id.tvVisitedCustomerAttain);
        addedCustomerAttain = (TextView) rootView.findViewById(R.id.tvAddedCustomerAttain);
        firstVisitedCustomerLayout = (LinearLayout) rootView.findViewById(R.id.llFirstVisitedCustomer);
        firstVisitedCustomer = (TextView) rootView.findViewById(R.id.tvFirstVisitedCustomer);
        lastVisitedCustomerLayout = (LinearLayout) rootView.findViewById(R.id.llLastVisitedCustomer);
        lastVisitedCustomer = (TextView) rootView.findViewById(R.id.tvLastVisitedCustomer);
    }

    public void bindStats(GeneralStatisticsData data, boolean showLastCustomer) {
        stats = data;
        // A value of 0 hides both the sales and quantity blocks and skips filling their text.
        if (GlobalInfo.getInstance().getIsOrderAllowed() == 0) {
            salesLayout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
        } else {
            salesLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.VISIBLE);
            // The sales label is followed by the unit text from ViewUtils.getSalesUnit.
            salesContent.setText(StringUtils.getString(context, R.string.TEXT_SALES) + ViewUtils.getSalesUnit());
            salesPlan.setText(DateUtils.formatNumber(data.amountPlan, "f"));
            salesAttain.setText(DateUtils.formatNumber(data.amount, "f"));
            salesRemain.setText(DateUtils.formatNumber(data.amountDiff, "f"));
            // The percentage is shown only for a positive plan; otherwise the text is a literal 0
            // plus the TEXT_PERCENT string, so a plan of 0 with sales of 500 still reads 0.
            if (data.amountPlan > 0) {
                salesProgress.setText(DateUtils.formatPercent(data.amountPercent) + DateUtils.getString(R.string.TEXT_PERCENT));
            } else {
                salesProgress.setText("0" + DateUtils.getString(R.string.TEXT_PERCENT));
            }
            // Quantities use the formatNumber overload without the "f" argument, unlike the sales
            // amounts above.
            quantityPlan.setText(DateUtils.formatNumber(data.quantityPlan));
            quantityAttain.setText(DateUtils.formatNumber(data.quantity));
            quantityRemain.setText(DateUtils.formatNumber(data.quantityDiff));
            if (data.quantityPlan > 0) {
                quantityProgress.setText(DateUtils.formatPercent(data.quantityPercent) + DateUtils.getString(R.string.TEXT_PERCENT));
            } else {
                quantityProgress.setText("0" + DateUtils.getString(R.string.TEXT_PERCENT));
            }
        }
        // These two figures are formatted as percentages and set whatever the ordering setting is.
        visitedCustomerAttain.setText(DateUtils.formatPercent(data.cusVisit));
        addedCustomerAttain.setText(DateUtils.formatPercent(data.newCus));
        // The fragment passes true only for the daily report, so first and last visit times are
        // hidden for the accumulated one.
        if (showLastCustomer) {
            lastVisitedCustomerLayout.setVisibility(View.VISIBLE);
            firstVisitedCustomerLayout.setVisibility(View.VISIBLE);
            firstVisitedCustomer.setText(data.timeFirst);
            lastVisitedCustomer.setText(data.timeLast);
        } else {
            lastVisitedCustomerLayout.setVisibility(View.GONE);
            firstVisitedCustomerLayout.setVisibility(View.GONE);
        }
    }
}
