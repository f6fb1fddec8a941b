package com.jalrolix.callback;

/**
 * Action Listener.
 * 
 */
public interface ActionListener
{
	/**
    * On item action.
    *
    * @param action int
    * @param object Obj
    * @param arg1 int
    */
	void onItemAction(int action, Object object, int arg1);
	
	/**
    * On Refresh.
    */
	void onRefresh();
}
