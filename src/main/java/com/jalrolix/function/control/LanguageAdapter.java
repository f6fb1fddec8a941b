/*
 * Adapts a list of Language entries for a language spinner. getItem and getCount read the
 * adapter's own list, and the two view methods look up entries through getItemAt. The collapsed
 * view shows the name in white text with the icon in a separate ImageView. Each drop-down row
 * shows the icon as a left compound drawable beside the name on a white background.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.Language;

import java.util.ArrayList;

/**
 * 
	  * LanguageAdapter.java
	  * purpose: represent for language
	  *
 */
public class LanguageAdapter extends ArrayAdapter {
	private final ArrayList<Language> items;
	private final Context context;

	@Override
	public Object getItem(int position) {
		// Returns the Language from this adapter's own list. A position outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		return getItemAt(position);
	}

	public LanguageAdapter(Context context, int resource, ArrayList<Language> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;		
	}

	@Override
	public int getCount() {
		// The count comes from the list passed to the constructor, so adding to or removing from
		// that list changes what the spinner shows.
		return items.size();
	}

	public Language getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		Language tempLanguage = getItemAt(position);
		// Inflating with a null root drops the layout params of the layout's root, and the parent
		// then applies its defaults.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.layout_spinner_languages_adapter, null);
		}

		TextView textViewLanguages = (TextView) view
				.findViewById(R.id.tvLanguages);
		ImageView imv = (ImageView) view.findViewById(R.id.iv_language);

		if (!AppConfig.isMockEnabled()) {
			textViewLanguages.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		}
		textViewLanguages.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		textViewLanguages.setText(tempLanguage.getName());
		// getIconResource must return a drawable resource id, because it is passed straight to
		// setImageResource.
		imv.setImageResource(tempLanguage.getIconResource());

		return view;
	}

	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {
		View view = v;
		Language tempLanguage = getItemAt(position);

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.layout_spinner_languages_adapter_dropdown, null);			
		}
		// The background is set on every call, so recycled views are white as well.
		view.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
		TextView textViewLanguages = (TextView) view.findViewById(R.id.tvLanguages);
		// The three zeros leave the top, right and bottom drawables empty, so only the left icon
		// is drawn.
		textViewLanguages.setCompoundDrawablesWithIntrinsicBounds(tempLanguage.getIconResource(), 0, 0, 0);
		textViewLanguages.setText(tempLanguage.getName());
		return view;
	}

}
