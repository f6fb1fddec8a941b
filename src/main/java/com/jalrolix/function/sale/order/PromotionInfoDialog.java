/*
 * Shows a centred pop-up that lists promotion programs, or a no-data text when there are none. The
 * constructor inflates the content layout, finds the list and the text view, and then styles the
 * window. The Context passed in must be a GlobalBaseActivity, because it is cast to one and later
 * used to build the list adapter.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.sale.promotion.PromotionDetailAdapter;

import java.util.List;

public class PromotionInfoDialog extends AbstractAlertDialog {

    private ListView lvPromotionProgram;
    private TextView tvNoData;

    private PromotionDetailAdapter promotionDetailAdapter;

    private GlobalBaseActivity parentActivity;

    public PromotionInfoDialog(Context context, BaseFragment control, CharSequence title, int width, int height) {
        super(context, control, title, width, height);
        // The cast throws if the context is not a GlobalBaseActivity.
        parentActivity = (GlobalBaseActivity) context;
        // The views must be found before setupDialog styles the window.
        initViews(inflateContent(R.layout.pop_up_list_promotion_info));
        setupDialog();
    }

    /**
     * Shows the close button, hides the save area, centres the window and sets its background.
     */
    void setupDialog() {
        setCloseButtonVisible(true);
        setSaveLayoutVisible(false);
        setSaveBtnVisible(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_change_password_view);
    }

    private void initViews(View viewLayout) {
        lvPromotionProgram = (ListView) viewLayout.findViewById(R.id.lvPromotion);
        tvNoData = (TextView) viewLayout.findViewById(R.id.tvNodata);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
    }

    /**
     * A non-empty list gets a new adapter on each call. A null or empty list hides the list and
     * shows the no-data text instead.
     */
    public void setPromotionList(List<PromotionProgram> listPromotion) {
        if (listPromotion != null && listPromotion.size() > 0) {
            promotionDetailAdapter = new PromotionDetailAdapter(parentActivity, listPromotion);
            lvPromotionProgram.setAdapter(promotionDetailAdapter);
            promotionDetailAdapter.notifyDataSetChanged();
        } else {
            lvPromotionProgram.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

}
