/*
 * Checked exception for service-layer failures; each constructor passes its message and cause
 * unchanged to AppException.
 */
package com.jalrolix.exception;

/**
 * Service Exception.
 **/
public class ServiceException extends AppException {

  public ServiceException(Throwable cause) {
    super(cause);
  }

  public ServiceException(String detailMessage) {
    super(detailMessage);
  }

  public ServiceException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
  }
}
