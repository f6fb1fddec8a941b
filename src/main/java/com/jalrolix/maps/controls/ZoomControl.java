package com.jalrolix.maps.controls;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.tile.MapConfig;

/**
 * The map's zoom in/out buttons. The control fills its parent and places the buttons by its
 * gravity (bottom left at first); MapView.getControl(1) returns it.
 */
public class ZoomControl extends LinearLayout implements View.OnClickListener {
	private final MapView mapView;
	private final Button zoomInButton;
	private final Button zoomOutButton;

	public ZoomControl(MapView mapView) {
		super(mapView.getContext());
		this.mapView = mapView;
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM | Gravity.LEFT);
		// 4dp around 40dp buttons: 96 px at xhdpi, within the 100 px that MapController3 gives it
		int padding = MapConfig.toPixels(4);
		setPadding(padding, padding, padding, padding);
		zoomInButton = addButton("+");
		zoomOutButton = addButton("\u2212");
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		// a Button's own minimum size and padding would push the sign out of the 40dp square
		button.setMinWidth(0);
		button.setMinHeight(0);
		button.setMinimumWidth(0);
		button.setMinimumHeight(0);
		button.setPadding(0, 0, 0, 0);
		int size = MapConfig.toPixels(40);
		addView(button, new LinearLayout.LayoutParams(size, size));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == zoomInButton) {
			mapView.setZoom(mapView.getZoom() + 1);
		} else if (v == zoomOutButton) {
			mapView.setZoom(mapView.getZoom() - 1);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		zoomInButton.setEnabled(enabled);
		zoomOutButton.setEnabled(enabled);
	}
}
