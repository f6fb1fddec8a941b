/*
 * Shows a salesman's code, name and route from the fragment arguments, and on request loads the
 * customers of his route without recent orders into a dialog. onCreate copies the arguments into
 * fields and onCreateView draws them. The customer button asks for page 1 through action 173. Each
 * reply is tagged with the page read back from its own request, then either opens the dialog or
 * redraws the one already shown. Page taps in that dialog return through onItemClick and repeat
 * the request.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

/**
 * Information about one salesman, opened from a row of the progress or KPI report: code, name and
 * route, and the customers of that route who bought nothing in the last three months (a popup
 * paged 5 rows at a time, action 173).
 */
public class StaffInfoView extends BaseFragment {
    public static final String TAG = StaffInfoView.class.getName();

    private TextView staffCodeView;
    private TextView staffNameView;
    private TextView routeView;
    private Button customerButton;

    /**
     * Null until the first reply; kept so that later pages reuse the same dialog and view.
     */
    private Dialog customerDialog;
    private StaffInfoCustomerNotPSDSInMonthsView customerView;

    private String staffId;
    private String staffCode;
    private String staffName;
    private int routingId;
    private String routingCode;
    private String routingName;

    public static StaffInfoView newInstance(Bundle args) {
        StaffInfoView f = new StaffInfoView();
        // A null Bundle becomes an empty one, so onCreate can read every key with its default.
        f.setArguments(args == null ? new Bundle() : args);
        return f;
    }

    /**
     * A report row passes the staff as a String id with its routing; a group row (area manager)
     * passes an int staffId and the group name, which is then shown in place of the route.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // get() takes the id whether it was put as a String or an int, and both end up as text. A
        // missing id becomes an empty string.
        Object id = b.get("staffId");
        staffId = id == null ? "" : String.valueOf(id);
        staffCode = b.getString("staffCode", "");
        staffName = b.getString("staffName", "");
        // 0 when the key is absent.
        routingId = b.getInt("INTENT_ROUTING_ID", 0);
        routingCode = b.getString("INTENT_ROUTING_CODE", "");
        routingName = b.getString("INTENT_ROUTING_NAME", "");
        // The group name is used only when no route name was given.
        if (StringUtils.isNullOrEmpty(routingName)) {
            routingName = b.getString("intentNameGroup", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_staff_info_view, container, false);
        View v = super.onCreateView(inflater, layout, savedInstanceState);
        setTitle(DateUtils.getString(R.string.TITLE_STAFF_INFO) + " " + staffName);

        staffCodeView = (TextView) v.findViewById(R.id.tvStaffCode);
        staffNameView = (TextView) v.findViewById(R.id.tvStaffName);
        routeView = (TextView) v.findViewById(R.id.tvRoute);
        customerButton = (Button) v.findViewById(R.id.btCusNotPsds);
        customerButton.setOnClickListener(this);

        staffCodeView.setText(staffCode);
        staffNameView.setText(staffName);
        // Without a route code only the name is shown, so no dangling " - " prefix appears.
        if (StringUtils.isNullOrEmpty(routingCode)) {
            routeView.setText(routingName);
        } else {
            routeView.setText(routingCode + " - " + routingName);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == customerButton) {
            requestCustomers(1);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Customers of the staff's route without an order since the first day of the month two months
     * back, one page of 5.
     */
    private void requestCustomers(int page) {
        activity.showProgressDialog(DateUtils.getString(R.string.loading));
        Bundle b = new Bundle();
        b.putString("staffId", staffId);
        b.putInt("INTENT_ROUTING_ID", routingId);
        // The first day of the month two months back: any day in May gives the first of March, so
        // the window spans the two earlier months plus this one.
        b.putString("fromDate", DateUtils.getMonthStartDate("yyyy-MM-dd", -2));
        // The page travels in the request so onDataEvent can read it back; the fragment keeps no
        // page field of its own.
        b.putInt("page", page);
        executeRequest(b, 173, ActionRouter.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {
            case 173:
                activity.closeProgressDialog();
                CustomerInfoDto data = (CustomerInfoDto) message.getData();
                // requestBody is the Bundle built in requestCustomers, so this is the page that
                // was asked for, stored on the result for the popup's pager.
                data.currentPage = ((Bundle) message.getContext().requestBody).getInt("page");
                showCustomers(data);
                break;
            default:
                super.onDataEvent(message);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        activity.closeProgressDialog();
        super.onErrorEvent(message);
    }

    /**
     * The first page opens the popup; a later page is drawn into the popup already shown.
     */
    private void showCustomers(CustomerInfoDto data) {
        // An open dialog means a page change, so only its content is redrawn. A dialog that was
        // dismissed or never built is created anew below.
        if (customerDialog != null && customerDialog.isShowing()) {
            customerView.showCustomers(data);
            return;
        }
        // The period label pairs the month of fromDate with the current month, both as MM/yyyy,
        // matching the query window.
        customerView = new StaffInfoCustomerNotPSDSInMonthsView(activity, data,
                DateUtils.getMonthStartDate("MM/yyyy", -2) + " - " + DateUtils.getCurrentDate("MM/yyyy"));
        customerDialog = new Dialog(activity);
        // The window feature must be requested before setContentView, or the dialog throws.
        customerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customerDialog.setContentView(customerView.contentView);
        customerDialog.show();
    }

    public void closePopup() {
        if (customerDialog != null && customerDialog.isShowing()) {
            customerDialog.dismiss();
        }
    }

    /**
     * Event 173 from the popup's pager carries the page to load.
     */
    @Override
    public void onItemClick(int action, View v, Object data) {
        if (action == 173) {
            // data carries the page as an Integer and is unboxed here. The reply then takes the
            // open-dialog path in showCustomers.
            requestCustomers((Integer) data);
        }
    }
}
