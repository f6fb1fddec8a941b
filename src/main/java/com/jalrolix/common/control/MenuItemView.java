/*
 * A menu bar button that inflates its layout into itself and shows an icon, an optional title and
 * a separator. Clicking the button passes its position and customer to the listener. Clicking the
 * title passes the position with a null customer. The listener is read only when a click happens,
 * so setListener may be called after construction.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.utils.StringUtils;

public class MenuItemView extends LinearLayout {


	public ImageView iconView, separatorView;
	public TextView titleView;
	public ItemClickListener listener;

	public View itemView;

	/**
	 * Contructor for MenuItemView lack title
	 * @param mContext
	 * @param mIconResource
	 * @param mPosition
	 * @param mCustomerDto
	 */
	public MenuItemView(Context mContext, int mIconResource, int mPosition, CustomerDto mCustomerDto) {
		super(mContext);
		init(mContext, "", mIconResource, mPosition, mCustomerDto);
	}

	/**
	 * Contructor for MenuItemView have 1 title
	 * @param mContext
	 * @param mTitle
	 * @param mIconResource
	 * @param mPosition
	 * @param mCustomerDto
	 */
	public MenuItemView(Context mContext, String mTitle, int mIconResource, int mPosition, CustomerDto mCustomerDto) {
		super(mContext);
		init(mContext, mTitle, mIconResource, mPosition, mCustomerDto);
	}

	/**
	 * Set separator
	 * @param visibility
	 */
	public void setSeparatorVisibility(int visibility) {
		// Takes one of the View visibility constants, such as View.GONE.
		separatorView.setVisibility(visibility);
	}

	/**
	 * The icon resource and the title are applied only here, at construction time.
	 */
	private void init(final Context context, String title, int iconResource, final int position, final CustomerDto customerDto) {


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to this view and returns that root, so
		// itemView is this view itself.
		itemView = inflater.inflate(R.layout.layout_menu_bar_item, this);
		iconView = (ImageView) itemView.findViewById(R.id.ivIconMenu);
		separatorView = (ImageView) itemView.findViewById(R.id.ivSeparate);
		titleView = (TextView) itemView.findViewById(R.id.tvTitle);
		
		// A null or empty title hides the title view completely instead of leaving an empty line.
		if(StringUtils.isNullOrEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);			
			titleView.setVisibility(View.VISIBLE);
		}
		
		iconView.setImageResource(iconResource);

		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The customer captured at construction is passed with each click on the item.
				listener.onItemClick(position, MenuItemView.this, customerDto);
			}
		});
		
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the title reports a null customer instead of the captured one.
				listener.onItemClick(position, MenuItemView.this, null);
			}
		});
	}

	/**
	 * Set onItemClick listener
	 * @param listener
	 */
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}


}
