/*
 * An HttpError subtype for downloads that adds an optional detail string; every constructor passes
 * its other arguments straight to HttpError.
 */
package com.bralefen.network;

public class DownloadError extends HttpError {
	
	  public String detail;


	public DownloadError(String detailMessage) {
		super(detailMessage);

	}

	public DownloadError(String detailMessage, int errorType) {
		super(detailMessage, errorType);
	}

	public DownloadError(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}


	public DownloadError(Throwable cause) {
		super(cause);
	}

	public DownloadError(Throwable cause, int errorType) {
		super(cause, errorType);
	}

	/**
	 * Only this constructor sets detail; the others leave it null.
	 */
	public DownloadError(String detailMessage, int errorType, String detail) {
		super(detailMessage, errorType);
		this.detail = detail;
	}
}
