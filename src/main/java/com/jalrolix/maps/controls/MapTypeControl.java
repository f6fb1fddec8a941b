package com.jalrolix.maps.controls;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.tile.MapConfig;

/**
 * The map type switch: one button that toggles the map between the traffic layer (type 0) and the
 * administrative layer (type 1) of MapUrls.getLayerName and shows the layer in use. The control
 * fills its parent and places the button by its gravity (right, half-way down, clear of the staff
 * spinner that screens put across the top); MapView.getControl(0) returns it.
 */
public class MapTypeControl extends LinearLayout implements View.OnClickListener {
	private final MapView mapView;
	private final Button typeButton;

	public MapTypeControl(MapView mapView) {
		super(mapView.getContext());
		this.mapView = mapView;
		setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		int padding = MapConfig.toPixels(8);
		setPadding(padding, padding, padding, padding);
		typeButton = new Button(getContext());
		typeButton.setOnClickListener(this);
		typeButton.setMinHeight(0);
		typeButton.setMinimumHeight(0);
		addView(typeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MapConfig.toPixels(40)));
		showType();
	}

	@Override
	public void onClick(View v) {
		mapView.setMapType(mapView.getMapType() == 1 ? 0 : 1);
		showType();
	}

	/**
	 * The name of the layer in use: string resource vtmap_map_type_N, else a Vietnamese default.
	 */
	private void showType() {
		int type = mapView.getMapType();
		typeButton.setText(MapConfig.getStringOrDefault("vtmap_map_type_" + type, type == 1 ? "H\u00e0nh ch\u00ednh" : "Giao th\u00f4ng"));
	}
}
