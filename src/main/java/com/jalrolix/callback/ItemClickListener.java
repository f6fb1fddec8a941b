package com.jalrolix.callback;

import android.view.View;

/**
 * Item click listener.
 * 
 */
public interface ItemClickListener
{
    /**
    * On item click.
    *
    * @param position int
    * @param v View
    * @param item Obj
    */
	void onItemClick(int position, View v, final Object item);
}
