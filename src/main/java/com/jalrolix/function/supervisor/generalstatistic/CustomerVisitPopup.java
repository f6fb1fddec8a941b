/*
 * Builds the content view of the visit-detail dialog. It inflates the popup layout, lists each
 * entry of the report's items through a row adapter, and swaps the list for a no-result view when
 * there are none. The host reads popupView and places it in its dialog. The close button reports
 * action 191 to the listener given to setListener, so setListener must be called before the button
 * can be pressed.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.VisitRowView;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.function.util.DateUtils;

import java.util.List;

public class CustomerVisitPopup extends LinearLayout implements
        View.OnClickListener {
    GlobalBaseActivity activity;
    TextView messageText;
    LinearLayout popupView;
    private KpiReport visitInfo;
    private Button closeButton;
    private ItemClickListener listener;
    private DMSTableView tableView;
    ListView visitList;

    public CustomerVisitPopup(Context context, KpiReport visitInfo,
                              VisitReport.VisitListener visit) {
        super(context);
        // The context must be a GlobalBaseActivity, or this cast throws.
        activity = (GlobalBaseActivity) context;
        this.visitInfo = visitInfo;
        // With a non-null root, inflate attaches the layout to that new LinearLayout and returns
        // it, so popupView is that wrapper.
        popupView = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.layout_popup_num_visit, new LinearLayout(activity));
        messageText = (TextView) popupView
                .findViewById(R.id.tvMessageCacLanGheTham);
        visitList = (ListView) popupView.findViewById(R.id.lvMain);
        closeButton = (Button) popupView.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);

        DateUtils.setupScrollTop(visitList, popupView.findViewById(R.id.imgOnTop));

        // The message line is always hidden here.
        messageText.setVisibility(View.GONE);
        // The adapter wraps visitInfo.items directly, so visitInfo and its items must be non-null.
        VisitListAdapter visitListAdapter = new VisitListAdapter(context, 0,
                visitInfo.items);
        visitList.setAdapter(visitListAdapter);
        // With no items, the empty list is hidden and the no-result view is shown in its place.
        if (visitInfo.items.size() == 0) {
            visitList.setVisibility(View.GONE);
            View noResult = popupView.findViewById(R.id.noResult);
            noResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                // Sends action 191 with no view or data; this fails if no listener was set.
                listener.onItemClick(191,
                        null, null);
                break;

            default:
                break;
        }
    }

    protected ItemClickListener getListener() {
        return listener;
    }

    protected void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Recycled rows are rebound with the item and its position on each draw.
     */
    class VisitListAdapter extends ArrayAdapter<KpiReport.KpiGroup> {
        List<KpiReport.KpiGroup> visits;
        Context context;

        public VisitListAdapter(Context context, int objects,
                                List<KpiReport.KpiGroup> visits) {
            super(context, objects, visits);
            this.visits = visits;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VisitRowView rowItem;
            if (convertView == null) {
                rowItem = new VisitRowView(context);
            } else {
                rowItem = (VisitRowView) convertView;
            }
            rowItem.bind(visits.get(position), position);
            return rowItem;
        }
    }
}
