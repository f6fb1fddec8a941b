/*
 * Backs a promotion program table in which each row shows a 1-based sequence number, code, name,
 * start and end dates, and description. The list is shared with the ArrayAdapter superclass. Rows
 * are inflated on demand with a holder cached in the view's tag, and each new row gets this
 * adapter as its click listener. A click clears the selected flag on every promotion, marks the
 * tapped one, refreshes the list and hands that promotion to PromotionProgramView. Binding the
 * last row calls programView.loadMore, so scrolling to the bottom drives paging.
 */
package com.jalrolix.function.sale.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class PromotionProgramAdapter extends ArrayAdapter implements View.OnClickListener {

    private final Context context;
    /**
     * The same list object is handed to the superclass, and getCount and getPromotion read this
     * reference, so changes to the list show up here.
     */
    private final ArrayList<PromotionProgram> promotions;
    private final PromotionProgramView programView;
    /**
     * Built once per adapter with programView as its callback and a title from string resources.
     */
    private final PromotionProgramDetailDialog detailDialog;

    @Override
    public Object getItem(int position) {
        // Routed through getPromotion so both accessors return the same object for a position.
        return getPromotion(position);
    }

    class PromotionProgramViewHolder {
        TextView sttView, nameView, codeView, fromDateView, toDateView, contentView;

        ImageView checkIcon;
        /**
         * Rewritten on every bind, because recycled row views move between positions; onClick
         * reads it to find the tapped promotion.
         */
        int position;
    }

    public PromotionProgramAdapter(Context context, int textViewResourceId, ArrayList<PromotionProgram> promotions, PromotionProgramView programView) {
        super(context, textViewResourceId, promotions);
        this.context = context;
        this.promotions = promotions;
        this.programView = programView;
        this.detailDialog = new PromotionProgramDetailDialog(context, programView, StringUtils.getString(context, R.string.TITLE_PROMOTION_PROGRAM_DETAIL));
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    public PromotionProgram getPromotion(int position) {
        return promotions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PromotionProgramViewHolder holder;

        PromotionProgram promotion = getPromotion(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.pp_layout_promotion_program_row, null);

            holder = new PromotionProgramViewHolder();

            holder.sttView = v.findViewById(R.id.tvSTT);
            holder.nameView = v.findViewById(R.id.tvProgramName);
            holder.codeView = v.findViewById(R.id.tvProgramCode);
            holder.fromDateView = v.findViewById(R.id.tvFromDateApply);
            holder.toDateView = v.findViewById(R.id.tvToDateApply);
            holder.contentView = v.findViewById(R.id.tvContent);

            v.setTag(holder);
            // The listener is attached only when a row is first inflated; recycled rows keep it,
            // and the holder's position tells onClick which item they show now.
            v.setOnClickListener(this);
        } else {
            holder = (PromotionProgramViewHolder) convertView.getTag();
        }
        holder.position = position;

        if (AppConfig.isMockEnabled()) {
            // Positions are 0-based and the displayed number is 1-based, so position 0 shows "1".
            holder.sttView.setText(String.valueOf(position + 1));
        } else {
            holder.sttView.setText(String.valueOf(position + 1));
        }

        if (!StringUtils.isNullOrEmpty(promotion.getCode())) {
            holder.codeView.setText(promotion.getCode());
        } else {
            // Each empty or null field shows the blank N/A string resource, whatever the mock
            // setting.
            holder.codeView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(promotion.getName())) {
            holder.nameView.setText(promotion.getName());
        } else {
            holder.nameView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(promotion.getFromDate())) {
            holder.fromDateView.setText(promotion.getFromDate());
        } else if (!AppConfig.isMockEnabled()) {
            holder.fromDateView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            holder.fromDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(promotion.getToDate())) {
            holder.toDateView.setText(promotion.getToDate());
        } else if (!AppConfig.isMockEnabled()) {
            holder.toDateView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            holder.toDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(promotion.getDescription())) {
            holder.contentView.setText(promotion.getDescription());
        } else if (!AppConfig.isMockEnabled()) {
            holder.contentView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            holder.contentView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (position == this.getCount() - 1 && programView != null) {
            // Fires when the row at getCount() - 1 is bound; with 20 promotions, binding position
            // 19 calls loadMore. It fires again whenever that row is rebound, for example after
            // notifyDataSetChanged.
            programView.loadMore();
        }

        return v;
    }

    /**
     * Applies one background resource to the code, name, date and description cells, and to the
     * sequence cell only when mock mode is on.
     */
    private void setRowBackground(int bgResourse, PromotionProgramViewHolder holder) {
        if (AppConfig.isMockEnabled()) {
            holder.sttView.setBackgroundResource(bgResourse);
        }

        holder.codeView.setBackgroundResource(bgResourse);
        holder.nameView.setBackgroundResource(bgResourse);
        holder.fromDateView.setBackgroundResource(bgResourse);
        holder.toDateView.setBackgroundResource(bgResourse);
        holder.contentView.setBackgroundResource(bgResourse);
    }

    @Override
    public void onClick(View v) {

        // Clearing every flag first means exactly one promotion is selected after the next line.
        for (PromotionProgram customerDto : promotions) {
            customerDto.setSelected(false);
        }
        PromotionProgramViewHolder holder = (PromotionProgramViewHolder) v.getTag();

        promotions.get(holder.position).setSelected(true);

        // Rebinds the visible rows so their look can follow the new selection flags.
        this.notifyDataSetChanged();

        // Reports the tapped promotion to programView with action code 250 and no view.
        programView.onItemClick(250, null, promotions.get(holder.position));
    }
}
