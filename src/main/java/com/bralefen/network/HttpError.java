/*
 * A checked exception for HTTP failures that carries a numeric error type, TYPE_0 by default, and
 * a cause kept in its own field.
 */
package com.bralefen.network;

public class HttpError extends Exception {

	/**
	 * getCause returns only this field, which setCause and every cause-taking constructor
	 * set.
	 */
	private Throwable cause;

	/**
	 * Public and also settable through setErrorType; constructors without a type leave it at
	 * TYPE_0.
	 */
	public int errorType = ErrorType.TYPE_0;

	public HttpError(String detailMessage) {
		super(detailMessage);
	}

	public HttpError(String detailMessage, int errorType) {
		super(detailMessage);
		this.errorType = errorType;
	}

	public HttpError(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		setCause(cause);
	}

	public HttpError(Throwable cause) {
		super(cause);
		setCause(cause);
	}

	public HttpError(Throwable cause, int errorType) {
		super(cause);
		setCause(cause);
		this.errorType = errorType;
	}

	/**
	 * Unlike Throwable.initCause, this can replace the stored cause any number of times and
	 * accepts null.
	 */
	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public interface ErrorType {
		public static final int TYPE_0 = 0;
		public static final  int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final  int TYPE_3 = 3;
		public static final int TYPE_4 = 4;
		public static final  int TYPE_5 = 5;
	}

	/**
	 * Prints only the type and the message; the cause is left out.
	 */
	@Override
	public String toString() {
		return "HttpError{" +
				"mErrorType=" + errorType +
				"msg=" + getMessage() +
				'}';
	}
}
