/*
 * A RelativeLayout that holds a map container, which callers get through getMapLayout. The code
 * constructor checks the global map type: type 1 inflates a popup layout into this view and takes
 * its rlMap child, and any other value adds an empty RelativeLayout built in code. The XML
 * constructor inflates a different layout and looks up rlMap in the same way. Both setters write
 * the same callback field.
 */
package com.jalrolix.function.sale.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;

public class PositionView extends RelativeLayout{
	public RelativeLayout mapLayout;
	BaseFragment callback;
	
	public PositionView(Context context) {
		super(context);
		// Map type 1 takes mapLayout from the inflated layout; every other value gets a plain
		// container with no layout file.
		if (GlobalInfo.getInstance().getMapType() == 1) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.img_layout_popup_show_position, this);
			bindMapLayout(v);
		} else {
			mapLayout = new RelativeLayout(context);
			// Width wraps content and height matches the parent.
			RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);			
			addView(mapLayout, matchParent);
		}
	}
	
	public PositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// bindMapLayout expects this layout to contain rlMap; if it does not, findViewById returns
		// null and so does getMapLayout.
		View v = inflater.inflate(R.layout.img_layout_image_tool_bar, this);
		
		bindMapLayout(v);
	}

	/**
	 * Shares the callback field with setCallback, so the later call of the two replaces the
	 * earlier value.
	 */
	public void setMapListener(MapFragment2 mapListener) {
		this.callback = mapListener;
	}
	
	private void bindMapLayout(View v) {
		mapLayout = (RelativeLayout) v.findViewById(R.id.rlMap);
	}

	public RelativeLayout getMapLayout() {
		return mapLayout;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setCallback(BaseFragment callback2) {
		this.callback = callback2;
	}
}
