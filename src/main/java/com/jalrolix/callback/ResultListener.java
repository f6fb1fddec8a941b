package com.jalrolix.callback;

/**
 * Result Listener.
 * 
 */
public interface ResultListener
{
	/**
    * On result.
    *
    * @param type int
    * @param resultCode int
    * @param resultArgs Obj
    */
	void onResult(int type, int resultCode, Object resultArgs);

	/**
    * Constant result error.
    */
	int RESULT_ERROR = -1;
	
	/**
    * Constant result ok.
    */
	int RESULT_OK = 0;
	
	/**
    * Constant result canceled.
    */
	int RESULT_CANCELED = 1;
}
