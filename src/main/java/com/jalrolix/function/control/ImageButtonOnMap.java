package com.jalrolix.function.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrolix.dms.lite.R;

/**
 * display image button on map display 
 * 
 */
public class ImageButtonOnMap extends LinearLayout {

	
	/**
	 * This is public so callers can set the icon directly. It is assigned only in initImage.
	 */
	public ImageView image;
	
	/**
	 * contructor to init view 
	 * @param context
	 * @param attrs
	 */
	public ImageButtonOnMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImage(context);
	}

	/**
	 * contructor to init view 
	 * @param context
	 */
	public ImageButtonOnMap(Context context) {
		super(context);
		initImage(context);
	}
	
	/**
	 * 
	 * init image button
	 * @param context
	 *
	 */
	private void initImage(Context context){
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		// Inflating with this as the root attaches the layout as a child of this LinearLayout. The
		// lookup below then searches those children.
		View imageButtonOnMapItem = li.inflate(R.layout.rt_layout_image_button_on_map_item, this);
		image = (ImageView) imageButtonOnMapItem.findViewById(R.id.ivImageButton);
	}
	
	
	
	
}
