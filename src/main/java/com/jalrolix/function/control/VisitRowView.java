/*
 * Builds one table row for a visit list by inflating a row layout into itself and keeping its
 * three text cells in public fields. bind then fills those cells from one KpiGroup and its row
 * index, so it needs the constructor to have run first.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiReport;

public class VisitRowView extends TableRow implements View.OnClickListener {

    private View rowView;
    public TextView sttText;
    public TextView timeText;
    public TextView statusText;

    public VisitRowView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to the row, so rowView is the row
        // itself and the lookups below search its children.
        rowView = inflater.inflate(R.layout.layout_visit_row, this);

        LinearLayout tableRowLayout = (LinearLayout) rowView.findViewById(R.id.row);
        tableRowLayout.setOnClickListener(this);
        sttText = (TextView) rowView.findViewById(R.id.tvStt);
        timeText = (TextView) rowView.findViewById(R.id.tvThoiGian);
        statusText = (TextView) rowView.findViewById(R.id.tvTrangThai);
    }

    public void bind(KpiReport.KpiGroup g, int row) {
        // The row index is zero-based but shown one-based: index 0 displays 1.
        this.sttText.setText((row + 1) + "");
        this.timeText.setText(g.visitTime);
        this.statusText.setText(g.status);
    }

    @Override
    public void onClick(View view) {
    }
}
