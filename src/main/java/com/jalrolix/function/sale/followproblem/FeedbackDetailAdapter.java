/*
 * Adapter for a feedback history list. Each new row inflates layout_feedback_detail_item once and
 * caches its three TextViews in a ViewHolder stored as the view's tag. Recycled rows reuse that
 * holder and only refill name, date and content from the FeedbackDetailDto at that position.
 */
package com.jalrolix.function.sale.followproblem;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;

import java.util.List;

public class FeedbackDetailAdapter extends ArrayAdapter<FeedbackDetailDto> {
	public FeedbackDetailAdapter(Context context, List<FeedbackDetailDto> items) {
		// getView inflates its own layout instead of using this resource id.
		super(context, -1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_feedback_detail_item, parent, false);

			TextView tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			TextView tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);

			viewHolder = new ViewHolder(tvName, tvContent, tvDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FeedbackDetailDto item = getItem(position);

		if (item != null) {
			// A null name is replaced in the DTO itself, so the stored item is changed, not just
			// the text shown.
			if (item.name == null) {
				item.name = "";
			}

			String name = item.name;
			String content = item.content;
			String date = item.createDate;

			viewHolder.nameView.setText(name);
			viewHolder.dateView.setText(date);
			viewHolder.contentView.setText(content);
			// Runs after setText because Linkify scans the text already set; URLs, e-mail
			// addresses and phone numbers in the content become tappable.
			Linkify.addLinks(viewHolder.contentView, Linkify.ALL);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView nameView, dateView, contentView;

		/**
		 * Parameters come in the order name, content, date, which differs from the field order.
		 */
		public ViewHolder(TextView tvName, TextView tvContent,
						  TextView tvDate) {
			this.nameView = tvName;
			this.contentView = tvContent;
			this.dateView = tvDate;
		}
	}
}
