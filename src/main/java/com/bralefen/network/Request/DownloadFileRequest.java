package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes the response body to getFile(), reporting progress on the network thread, then hands the
 * file to the listener (a FileRequestListener first on the network thread) and on the main thread. A failed or unreadable download deletes the partial file, unless it is resumable.
 */
public abstract class DownloadFileRequest extends HttpRequest<File> {

	public DownloadFileRequest(String url, HttpListener listener) {
		super(0, url, listener);
	}

	/** The file the body is written to. */
	public abstract File getFile();

	public void onDownloadProgress(long currSize, long totalSize, boolean finished) {
	}

	private boolean reportProgress = true;

	/** Whether onDownloadProgress hears of each chunk written; the end is always reported. */
	public void setReportProgress(boolean reportProgress) {
		this.reportProgress = reportProgress;
	}

	private boolean overwrite = true;

	/** Off: a file already at getFile() is kept and handed on in place of the body. */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setNoCache(boolean noCache) {
		this.noCache = noCache;
	}

	private boolean resumable = false;

	/**
	 * A resumable download keeps a partial file after a failure and asks only for the rest of it
	 * (Range from the partial file's length); a 206 answer is appended to the file.
	 */
	public void setResumable(boolean resumable) {
		this.resumable = resumable;
		File file = getFile();
		if (resumable && file != null && file.length() > 0) {
			addHeader("Range", "bytes=" + file.length() + "-");
		}
	}

	@Override
	public void onResponse(Response response) {
		if (response == null || !response.isSuccessful() || response.body() == null) {
			if (response != null && response.body() != null) {
				response.body().close();
			}
			onFailure(new HttpError("http server error:" + (response == null ? "" : response.code()), 1));
			return;
		}
		final File file = getFile();
		ResponseBody body = response.body();
		if (!overwrite && file.isFile()) {
			body.close();
			deliver(file);
			return;
		}
		boolean append = resumable && response.code() == 206;
		long current = append ? file.length() : 0;
		long total = body.contentLength() < 0 ? -1 : current + body.contentLength();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = body.byteStream();
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				if (reportProgress) {
					onDownloadProgress(current, total, false);
				}
			}
			out.flush();
		} catch (IOException e) {
			if (!resumable) {
				file.delete();
			}
			onFailure(new HttpError(e.getMessage(), 1));
			return;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
			body.close();
		}
		onDownloadProgress(current, total, true);
		deliver(file);
	}

	private void deliver(final File file) {
		if (mListener == null) {
			return;
		}
		if (mListener instanceof FileRequestListener) {
			((FileRequestListener<File>) mListener).onAsyncResponse(file);
		}
		postOnMain(new Runnable() {
			@Override
			public void run() {
				mListener.onResponse(file);
			}
		});
	}
}
