/*
 * Displays a promotion program in a full-width, wrap-height dialog that uses the same content
 * layout as PromotionProgramDetailDialog. The constructor binds the five text views. setPromotion
 * stores the program, and onShow copies its fields into the views, so the program must be set
 * before the dialog is shown. An empty description shows as empty text, and the dates, code and
 * name are written as they are, without an N/A fallback. No button is wired here.
 */
package com.jalrolix.function.sale.promotion;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.utils.StringUtils;

public class PromotionProgramInfoDialog extends AbstractAlertDialog {
    private PromotionProgram promotion;
    private TextView contentText, toDateText, fromDateText, nameText, codeText;

    public PromotionProgramInfoDialog(Context context, BaseFragment callback, CharSequence title) {
        super(context, callback, title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = this.inflateContent(R.layout.pp_layout_promotion_program_detail_dialog);
        this.resetLayoutSize(view);
    }

    /**
     * Only looks up the text views; no listeners are attached.
     */
    private void resetLayoutSize(View view) {
        contentText = (TextView) view.findViewById(R.id.tvContent);
        codeText = (TextView) view.findViewById(R.id.tvPromotionProgramCode);
        nameText = (TextView) view.findViewById(R.id.tvPromotionProgramName);
        fromDateText = (TextView) view.findViewById(R.id.tvFromDateApply);
        toDateText = (TextView) view.findViewById(R.id.tvToDateApply);
    }

    public void setPromotion(PromotionProgram promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onShow(DialogInterface v) {
        super.onShow(v);

        // A null promotion leaves the views with their previous text.
        if (promotion != null) {
            if (!StringUtils.isNullOrEmpty(promotion.getDescription())) {
                contentText.setText(promotion.getDescription());
            } else {
                // Writing "" explicitly keeps a reused dialog from showing an earlier program's
                // description.
                contentText.setText("");
            }

            fromDateText.setText(promotion.getFromDate());
            codeText.setText(promotion.getCode());
            nameText.setText(promotion.getName());
            // A null end date shows as empty, since TextView treats null text as empty.
            toDateText.setText(promotion.getToDate());
        }
    }

}
