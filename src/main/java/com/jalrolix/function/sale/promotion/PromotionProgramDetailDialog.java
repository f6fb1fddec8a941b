/*
 * Shows one promotion program in a dialog built on AbstractAlertDialog, at full width and
 * wrap-content height. The constructor inflates the content layout, binds its text views and wires
 * the close button. setPromotion only stores the program; the texts are written in onShow, so the
 * program must be set before the dialog is shown. The description and end date fall back to the
 * blank N/A string, while the code, name and start date are shown as they are. The close button,
 * with this dialog as its listener, dismisses it.
 */
package com.jalrolix.function.sale.promotion;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.utils.StringUtils;

public class PromotionProgramDetailDialog extends AbstractAlertDialog {
    private PromotionProgram promotion;
    private TextView contentText, toDateText, fromDateText, nameText, codeText;
    private Button detailCloseButton;

    public PromotionProgramDetailDialog(Context context, BaseFragment callback, CharSequence title) {
        super(context, callback, title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = this.inflateContent(R.layout.pp_layout_promotion_program_detail_dialog);
        this.resetLayoutSize(view);
    }


    /**
     * Looks up the five text fields in the inflated content. It registers this dialog as the close
     * button's listener, which routes taps to onClick below.
     */
    private void resetLayoutSize(View view) {
        contentText = (TextView) view.findViewById(R.id.tvContent);
        codeText = (TextView) view.findViewById(R.id.tvPromotionProgramCode);
        nameText = (TextView) view.findViewById(R.id.tvPromotionProgramName);
        fromDateText = (TextView) view.findViewById(R.id.tvFromDateApply);
        toDateText = (TextView) view.findViewById(R.id.tvToDateApply);

        detailCloseButton = (Button) view.findViewById(R.id.bt_close);
        detailCloseButton.setOnClickListener(this);
    }

    public void setPromotion(PromotionProgram promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onShow(DialogInterface v) {
        super.onShow(v);

        // With no promotion set, the views keep whatever text they had, including values from a
        // promotion shown earlier.
        if (promotion != null) {
            if (!StringUtils.isNullOrEmpty(promotion.getDescription())) {
                contentText.setText(promotion.getDescription());
            } else {
                contentText.setText(R.string.TEXT_BLANK_N_A);
            }
            // TextView shows a null value as empty text, so a missing code, name or start date
            // leaves that field blank rather than showing N/A.
            fromDateText.setText(promotion.getFromDate());
            codeText.setText(promotion.getCode());
            nameText.setText(promotion.getName());

            if (!StringUtils.isNullOrEmpty(promotion.getToDate())) {
                toDateText.setText(promotion.getToDate());
            } else {
                toDateText.setText(R.string.TEXT_BLANK_N_A);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // The superclass handler runs first; then only the close button id dismisses the dialog,
        // and other ids are ignored here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bt_close:
                dismiss();
                break;

            default:
                break;
        }
    }
}
