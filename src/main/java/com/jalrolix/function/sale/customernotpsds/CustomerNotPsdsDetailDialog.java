/*
 * Dialog listing one customer's visits. requestVisits stores the customer and sends action 180
 * with that customer's staff, customer and routing ids. The reply is handled by the fragment,
 * which passes the report back through showVisits before the dialog is shown. showVisits replaces
 * the list contents, shows a footer when there are no visits, and fills the inherited header views
 * with the customer's code, name and visit count.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.VisitReport.VisitListener;
import com.jalrolix.function.util.DateUtils;

public class CustomerNotPsdsDetailDialog extends AbstractAlertDialog {

    private ListView detailList;
    /**
     * Created lazily on the first showVisits call and reused after that.
     */
    private CustomerVisitAdapter visitAdapter;
    private String customerId;
    private String staffId;
    private KpiReport visitData;
    private View footerView;
    RelativeLayout containerLayout;

    /**
     * Set by requestVisits; showVisits dereferences it.
     */
    private VisitListener customer;

    public CustomerNotPsdsDetailDialog(Context context, BaseFragment parentFragment, CharSequence title) {
        super(context, parentFragment, title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The footer is hidden until a result with no visits arrives.
        View contentView = inflateContent(R.layout.psds_layout_kh_not_psds_detail_dialog);
        footerView = contentView.findViewById(R.id.footer);
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        resetLayoutSize(contentView);
    }

    /**
     * Runs only from the constructor, where visitData has not been assigned yet. So this binds
     * detailList and creates an empty KpiReport, whose items list is later handed to the adapter.
     */
    private void resetLayoutSize(View contentView) {
        detailList = (ListView) contentView.findViewById(R.id.lvDetail);
        if (visitData != null) {
            visitAdapter = new CustomerVisitAdapter(activity, 0, visitData.items);
        } else {
            visitData = new KpiReport();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
    }

    /**
     * Overwrites the previously stored customer, so a later showVisits labels its header with the
     * most recently requested customer.
     */
    public void requestVisits(VisitListener customer) {
        this.customer = customer;
        staffId = customer.staffId;
        customerId = customer.customerId;
        final Bundle data = new Bundle();
        data.putString("staffId", staffId);
        data.putString("INTENT_CUSTOMER_ID", customerId);
        data.putInt("INTENT_ROUTING_ID", customer.routingId);
        Bundle bundle = data;
        // Sends action 180 through ActionRouter with the bundle above. No visits are shown until
        // showVisits is called with the result.
        showFragment(180, bundle, ActionRouter.getInstance());
    }

    /**
     * The parameter shadows the field. On the first call the adapter is built over
     * this.visitData.items and bound to the list; after that its rows are replaced with the
     * parameter's items.
     */
    public void showVisits(KpiReport visitData) {
        if (visitAdapter == null) {
            visitAdapter = new CustomerVisitAdapter(activity, 0, this.visitData.items);
            detailList.setAdapter(visitAdapter);
        }
        // Clearing before adding keeps each call from appending to the previous customer's visits.
        visitAdapter.clear();
        visitAdapter.addAll(visitData.items);
        visitAdapter.notifyDataSetChanged();
        // The footer acts as the empty state. For example, zero items make it visible, and three
        // items hide it.
        if (footerView != null && visitAdapter.getCount() == 0) {
            footerView.setVisibility(View.VISIBLE);
        } else if (visitAdapter.getCount() > 0 && footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        // Replaces the title given in the constructor.
        setTitle(DateUtils.getString(R.string.TEXT_OF_VISITS2));

        if (AppConfig.isMockEnabled()) {
            // The header row is made visible when either the code or the name is non-null, for
            // example "(C01 - Anna)".
            if (customer.customerCode != null || customer.customerName != null) {
                visitCustomerLayout.setVisibility(View.VISIBLE);
                customerNameView.setText("(" + customer.customerCode + " - " + customer.customerName + ")");
            }
            if (customer.visitCount != null) {
                visitCustomerLayout.setVisibility(View.VISIBLE);
                visitNumberView.setText(customer.visitCount + " " + DateUtils.getString(R.string.TEXT_OF_VISITS_2));
            }
        } else {
            if (customer.customerCode != null || customer.customerName != null) {
                visitCustomerLayout.setVisibility(View.VISIBLE);
                customerNameView.setText("(" + customer.customerCode + " - " + customer.customerName + ")");
            }
            if (customer.visitCount != null) {
                visitCustomerLayout.setVisibility(View.VISIBLE);
                visitNumberView.setText(customer.visitCount + " " + DateUtils.getString(R.string.TEXT_OF_VISITS_2));
            }
        }

    }
}
