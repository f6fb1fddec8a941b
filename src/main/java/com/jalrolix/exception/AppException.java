package com.jalrolix.exception;

/**
 Base class of application exceptions.
 <ul>
 <li>{@link #AppException(Throwable cause)}</li>
 <li>{@link #AppException(String detailMessage)}</li>
 <li>{@link #AppException(String detailMessage, Throwable cause)}</li>
 </ul>
 */

public class AppException extends Exception {

  public AppException(Throwable cause) {
    super(cause);
  }

  public AppException(String detailMessage) {
    super(detailMessage);
  }

  public AppException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
  }
}
