/*
 * Alert dialog that lists similar customers and offers a deny action and a save action. The
 * constructor inflates the content layout, finds the list, hides the close controls and installs
 * the two actions, then builds the adapter over the given customers. The adapter is bound to the
 * ListView only in onShow, and only when both the customer list and the adapter are non-null.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class CustomerSimilarDialog extends AbstractAlertDialog {

    public ListView similarList;
    public ArrayList<CustomerSimilarDTO> customers;
    public CustomerSimilarAdapter adapter;

    public CustomerSimilarDialog(Context context, BaseFragment parent, CharSequence title, ArrayList<CustomerSimilarDTO> customers) {
        super(context, parent, title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.customers = customers;
        View view = inflateContent(R.layout.ct_layout_dialog_warning_similar_new_customer);

        resetLayoutSize(view);

        // When customers is null the adapter is still built, but onShow then leaves the list
        // without an adapter.
        this.adapter = new CustomerSimilarAdapter(activity, 0, customers);
    }

    private void resetLayoutSize(View view) {
        // similarList has to be assigned here, before the dialog is shown, because onShow
        // dereferences it.
        similarList = (ListView) view.findViewById(R.id.lvCustomerSimilar);
        this.closeTextView.setVisibility(View.GONE);
        setCloseButtonVisible(false);
        ActionItem btnCancel = new ActionItem(StringUtils.getString(activity, R.string.TEXT_DENY), -1, null);
        ActionItem btnSave = new ActionItem(StringUtils.getString(activity, R.string.TEXT_SAVE), 208, null);
        setActions(new ActionItem[]{btnCancel, btnSave});
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        if (this.customers != null && this.adapter != null) {
            this.similarList.setAdapter(adapter);
        }
    }
}
