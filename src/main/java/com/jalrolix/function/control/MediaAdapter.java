/*
 * Builds the thumbnail views for a media spinner from a Vector of MediaItem. Each view gets a
 * border chosen by the item's isSelected flag. Items with mediaType 1 show a fixed video icon.
 * Other items load their picture from the product image server path joined with the item url.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.MediaItem;

import java.util.List;
import java.util.Vector;

/**
 * Represent for media spinner
 * 
 */
public class MediaAdapter extends ArrayAdapter<MediaItem> {

	Context context;
	List<MediaItem> items = null;
	int resourceId;
	boolean selectable;

	public MediaAdapter(Context context, int resourceId,
			Vector<MediaItem> objects, boolean selectable) {
		super(context, resourceId, objects);
		this.context = context;
		this.items = objects;
		this.resourceId = resourceId;
		this.selectable = selectable;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call, so no state carries over from an earlier item.
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_media_item, null);
		ImageView imgViewMedia = (ImageView) view.findViewById(R.id.imgViewMedia);

		MediaItem itemData = items.get(position);
		// The selected border is chosen when each view is built, so a change to isSelected shows
		// only after the views are built again.
		if (itemData.isSelected) {
			imgViewMedia.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.image_border_selected));
		} else {
			imgViewMedia.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.image_border));
		}
		if (itemData.mediaType == 1) {
			imgViewMedia.setImageResource(R.drawable.videoicon);
		} else {
			// A null or empty url leaves the image unset, so only the border shows.
			if(itemData.url!=null && !"".equals(itemData.url)){
				// The tag holds the same full address that is passed to the loader, for example
				// the server prefix followed by "a.jpg".
				imgViewMedia.setTag(GlobalInfo.getInstance().getServerImageProduct()+ itemData.url);
				BitmapUtil.displayWithDefaultListener(GlobalInfo.getInstance().getServerImageProduct() + itemData.url, imgViewMedia);
			}
		}

		return view;
	}
}
