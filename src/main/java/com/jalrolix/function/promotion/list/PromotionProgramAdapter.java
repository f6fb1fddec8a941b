/*
 * Renders promotion programs as list rows and reports row taps back to the list fragment. getView
 * fills each recycled row from the program at that position and shows a placeholder text when the
 * dates or description are blank. Binding the last row calls the fragment's loadNextPage, so
 * scrolling to the end drives paging. The adapter reads the same ArrayList the fragment appends
 * to, so new pages appear once notifyDataSetChanged runs. A row tap marks exactly that program as
 * selected and hands it to the fragment with action 250.
 */
package com.jalrolix.function.promotion.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.sale.promotion.PromotionProgramDetailDialog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class PromotionProgramAdapter extends ArrayAdapter implements View.OnClickListener {
    
    private final PromotionProgramDetailDialog detailDialog;
    /**
     * The same list object the fragment passes from promotionList.getItems(); the fragment adds
     * and clears items here, and getCount reads it live.
     */
    private final ArrayList<PromotionProgram> programs;
    private final Context context;
    private final PromotionProgramListFragment listener;
    
    /**
     * Returns the PromotionProgram from programs, so callers get the program object for that
     * position.
     */
    @Override
    public Object getItem(int position) {
        return getProgram(position);
    }
    
    /**
     * The listener may be null; getView checks for that before paging.
     */
    public PromotionProgramAdapter(Context context, int textViewResourceId, ArrayList<PromotionProgram> programs, PromotionProgramListFragment listener) {
        super(context, textViewResourceId, programs);
        this.context = context;
        this.programs = programs;
        this.listener = listener;
        this.detailDialog = new PromotionProgramDetailDialog(context, this.listener, StringUtils.getString(context, R.string.TITLE_PROMOTION_PROGRAM_DETAIL));
    }
    
    @Override
    public int getCount() {
        return programs.size();
    }
    
    public PromotionProgram getProgram(int i) {
        return programs.get(i);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PromotionProgram program = getProgram(position);
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its holder is stored as the
        // tag and its click listener is set once, so reused rows keep both.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pp_layout_promotion_program_row, null);
            holder = new ViewHolder();
            holder.stt = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.programName = (TextView) convertView.findViewById(R.id.tvProgramName);
            holder.programCode = (TextView) convertView.findViewById(R.id.tvProgramCode);
            holder.fromDate = (TextView) convertView.findViewById(R.id.tvFromDateApply);
            holder.toDate = (TextView) convertView.findViewById(R.id.tvToDateApply);
            holder.content = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled row can show a different position; onClick reads
        // this value to find the tapped program.
        holder.position = position;
        // Row number is one-based, so position 0 shows "1".
        holder.stt.setText(String.valueOf(position + 1));
        holder.programCode.setText(program.getCode());
        holder.programName.setText(program.getName());
        // A null or empty value shows the N/A string resource instead of an empty cell.
        if (!StringUtils.isNullOrEmpty(program.getFromDate())) {
            holder.fromDate.setText(program.getFromDate());
        } else {
            holder.fromDate.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(program.getToDate())) {
            holder.toDate.setText(program.getToDate());
        } else {
            holder.toDate.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(program.getDescription())) {
            holder.content.setText(program.getDescription());
        } else {
            holder.content.setText(R.string.TEXT_BLANK_N_A);
        }
        
        // reaching the last row requests the next page
        if (position == getCount() - 1) {
            // With 20 rows loaded, binding position 19 calls loadNextPage; the fragment decides
            // whether another page is fetched.
            if (listener != null) {
                listener.loadNextPage();
            }
        }
        return convertView;
    }
    
    private void setRowBackground(int drawableId, ViewHolder holder) {
        // The row-number cell gets the background only when mock mode is on; the other five cells
        // always get it.
        if (AppConfig.isMockEnabled()) {
            holder.stt.setBackgroundResource(drawableId);
        }
        holder.programCode.setBackgroundResource(drawableId);
        holder.programName.setBackgroundResource(drawableId);
        holder.fromDate.setBackgroundResource(drawableId);
        holder.toDate.setBackgroundResource(drawableId);
        holder.content.setBackgroundResource(drawableId);
    }
    
    @Override
    public void onClick(final View v) {
        
        // All flags are cleared first so only the tapped program stays selected.
        for (PromotionProgram program : programs) {
            program.setSelected(false);
        }
        
        final ViewHolder holder = (ViewHolder) v.getTag();
        
        programs.get(holder.position).setSelected(true);
        
        // Redraws the rows before the fragment is notified.
        notifyDataSetChanged();
        listener.onItemSelected2(250, null, programs.get(holder.position));
        
        
    }
    
    /**
     * Caches a row's text views and its current list position.
     */
    class ViewHolder {
        int position;
        TextView stt;
        TextView programName;
        TextView programCode;
        TextView fromDate;
        TextView toDate;
        TextView content;
    }
}
