/*
 * Checked exception for data-layer failures; each constructor passes its message and cause
 * straight to AppException.
 */
package com.jalrolix.exception;

/**
   * DB Exception.
   *
   */
public class DataException extends AppException {
	public DataException(Throwable cause){
		super(cause);
	}
	public DataException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DataException(String detailMessage,Throwable cause){
		super(detailMessage, cause);
	}
}
