/*
 * A GridView that, when fixedHeight is set, measures itself at the full height of all its rows
 * instead of a bounded height. Otherwise it measures like a normal GridView, which is the default.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DMSStableGridView extends GridView {
	boolean fixedHeight = false;
	public DMSStableGridView(Context context) {
		super(context);
		
		
	}
	public DMSStableGridView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		
	}
	public DMSStableGridView(Context context,AttributeSet attrs, int style) {
		super(context, attrs, style);
		
	
	}
	
	public boolean isFixedHeight() {
		return fixedHeight;
	}
	
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						
			if(isFixedHeight()){
				// Measure with the largest possible height so all rows are laid out
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
				// Writes the measured height into the layout params so the parent lays the grid
				// out at that full height; the params must already exist, as they do once the view
				// has a parent.
				getLayoutParams().height = getMeasuredHeight();
	            
			}else{
				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
			}
		 }

	    public void setFixedHeight(boolean fixedHeight) {
	    	
			this.fixedHeight = fixedHeight;
		}
	


}
