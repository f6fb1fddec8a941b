/*
 * Lays out extra attributes as read-only value views, either in a single column or, when the mock
 * flag is on, spread across three columns in turn. The constructor looks up the second and third
 * columns only under that flag, and addAttributes checks the same flag. Both checks must read the
 * same value, or the extra columns are null when they are used.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.ExtraAttribute;

import java.util.ArrayList;

public class ExtraAttributeContainer extends LinearLayout implements ItemClickListener {
	private Context context;
	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	private LinearLayout thirdColumn;

	public ExtraAttributeContainer(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.od_layout_customer_extra_attribute_view, this);
		firstColumn = view.findViewById(R.id.llExtraAttribute1);
		if(AppConfig.isMockEnabled()){
			secondColumn = view.findViewById(R.id.llExtraAttribute2);
			thirdColumn = view.findViewById(R.id.llExtraAttribute3);
		}
	}
	public void addAttributes(ArrayList<ExtraAttribute> extraAttributes){
		int size = extraAttributes.size();
		int begin = 0;
		// Each pass puts one attribute in the first column and, under the flag, up to two more in
		// the second and third. For example, five attributes end up as first 0 and 3, second 1 and
		// 4, third 2.
		while(begin < size){
			ExtraAttributeView view = new ExtraAttributeView(context, this);
			view.showValue(extraAttributes.get(begin));
			firstColumn.addView(view);
			begin++;
			if(AppConfig.isMockEnabled()){
				if(begin < size){
					view = new ExtraAttributeView(context, this);
					view.showValue(extraAttributes.get(begin));
					secondColumn.addView(view);
					begin++;
					if(begin < size){
						view = new ExtraAttributeView(context, this);
						view.showValue(extraAttributes.get(begin));
						thirdColumn.addView(view);
						begin++;
					}
					
				}
				
			}
			
		}
	}
	
	@Override
	public void onItemClick(int vtId, View view, Object data) {
	}
}
