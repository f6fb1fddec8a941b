/*
 * Shows one promotion program per list row: its code, name, start and end dates and description.
 * getView inflates the row layout only when there is no view to recycle, and caches its five text
 * views in a holder stored as the view's tag. It then fills them from the promotion at the
 * requested position. Null or empty fields fall back to a label followed by " N/A", or to the
 * blank N/A string resource. The row count and order come straight from the list reference given
 * to the constructor.
 */
package com.jalrolix.function.sale.promotion;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.List;

public class PromotionDetailAdapter extends BaseAdapter {
    private Context context;
    private List<PromotionProgram> promotions;
    LayoutInflater inflater;

    /**
     * Holds the row's text views, so findViewById runs only when a row is first inflated and
     * recycled rows skip the lookups.
     */
    class PromotionDetailViewHolder {
        TextView codeView, nameView, fromDateView, toDateView, contentView;
    }

    public PromotionDetailAdapter(Context context, List<PromotionProgram> promotions) {
        this.context = context;
        this.promotions = promotions;
        // The inflater is fetched once here and reused by every getView call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object getItem(int position) {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a slot rather than a particular promotion if
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        PromotionDetailViewHolder viewHolder;

        if (v == null) {
            viewHolder = new PromotionDetailViewHolder();

            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list; the list attaches the returned view itself.
            v = inflater.inflate(R.layout.pp_item_promotion_detail, parent, false);
            viewHolder.codeView = (TextView) v.findViewById(R.id.tvPromotionCode);
            viewHolder.nameView = (TextView) v.findViewById(R.id.tvPromotionName);
            viewHolder.fromDateView = (TextView) v.findViewById(R.id.tvPromotionFromDate);
            viewHolder.toDateView = (TextView) v.findViewById(R.id.tvPromotionToDate);
            viewHolder.contentView = (TextView) v.findViewById(R.id.tvPromotionDescription);

            v.setTag(viewHolder);
        } else {
            // A recycled view carries the holder set when it was inflated, so only the text is
            // rebound below.
            viewHolder = (PromotionDetailViewHolder) convertView.getTag();
        }

        PromotionProgram promotion = promotions.get(position);


        // The code line is the label text from DateUtils.getString, a space, then the code; a null
        // or empty code gives the label followed by " N/A" instead.
        if (!StringUtils.isNullOrEmpty(promotion.getCode())) {
            viewHolder.codeView.setText(DateUtils.getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_CODE_COLON) + " " + promotion.getCode());
        } else {
            viewHolder.codeView.setText(DateUtils.getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_CODE_COLON) + " N/A");
        }

        if (!StringUtils.isNullOrEmpty(promotion.getName())) {
            viewHolder.nameView.setText(DateUtils.getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_NAME_COLON) + " " + promotion.getName());
        } else {
            viewHolder.nameView.setText(DateUtils.getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_NAME_COLON) + " N/A");
        }

        if (!StringUtils.isNullOrEmpty(promotion.getFromDate())) {
            viewHolder.fromDateView.setText(promotion.getFromDate());
        } else {
            // setText with an int looks up that string resource, so missing dates show the N/A
            // text from resources rather than a literal.
            viewHolder.fromDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(promotion.getToDate())) {
            viewHolder.toDateView.setText(promotion.getToDate());
        } else {
            viewHolder.toDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        String content;
        // Null and empty descriptions both become "", so the check below has one empty case to
        // handle.
        if (promotion.getDescription() != null && promotion.getDescription().length() > 0) {
            content = promotion.getDescription();
        } else {
            content = "";
        }

        if (!StringUtils.isNullOrEmpty(content)) {
            // Html.fromHtml parses the markup, but joining its result with a String calls toString
            // on it, so tags are removed and styling is lost; "<b>10%</b> off" shows as "10% off"
            // after the label.
            viewHolder.contentView.setText(DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CONTENT_COLON) + " " + Html.fromHtml(content));
        } else {
            viewHolder.contentView.setText(DateUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CONTENT_COLON) + " N/A");
        }

        return v;
    }

    public void setPromotions(List<PromotionProgram> promotions) {

    }
}
