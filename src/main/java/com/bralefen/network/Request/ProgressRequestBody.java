/*
 * Streams a file or an InputStream as an OkHttp request body in chunks, reporting cumulative bytes
 * to an optional listener. If both are set, the InputStream is used. With neither, or with a file
 * that does not exist, nothing is written. contentLength comes from the file size or the caller's
 * figure, and the listener sees it as the total.
 */
package com.bralefen.network.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

  private MediaType mediaType;
  private File file;
  private InputStream inputStream;
  /**
   * Reset at the start of writeTo, so a repeated write reports progress from zero again.
   */
  private long bytesWritten;
  private long contentLength;
  /**
   * Upper bound per read, and progress fires once per chunk, e.g. a 2500-byte file typically
   * reports 1024, 2048 and then 2500 with done true.
   */
  private int bufferSize = 1024;
  private ProgressRequestListener progressListener;

  /**
   * This constructor takes contentLength from the file and has no progress listener.
   */
  public ProgressRequestBody(MediaType mediaType, File file) {
    this(mediaType, file, null);
  }

    public ProgressRequestBody(MediaType mediaType, File file, ProgressRequestListener progressListener) {
        this.mediaType = mediaType;
        this.file = file;
        if (file != null) {
            contentLength = file.length();
        }
        this.progressListener = progressListener;
    }

    /**
     * A stream's length cannot be measured, so the caller supplies it; the stream is read once and
     * closed when the source closes after writing.
     */
    public ProgressRequestBody(MediaType mediaType, InputStream inputStream, long contentSize, ProgressRequestListener progressListener) {
        this.mediaType = mediaType;
        this.inputStream = inputStream;
        this.progressListener = progressListener;
        this.contentLength = contentSize;
    }

  @Override
  public MediaType contentType() {
    return mediaType;
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
      try {
          bytesWritten = 0;
          Source source = null;
          if (inputStream != null) {
              source = Okio.source(inputStream);
          } else if (file != null && file.exists()) {
              source = Okio.source(file);
          }

          if(source!=null){
              try {
                  Buffer buf = new Buffer();
                  long read;
                  while ((read = source.read(buf, bufferSize)) != -1) {
                      sink.write(buf, read);
                      if (progressListener != null) {
                          bytesWritten += read;
                          // done is true only when the running total equals contentLength exactly,
                          // so a stream longer or shorter than the given size never reports done.
                          progressListener.onProgress(bytesWritten, contentLength(), bytesWritten == contentLength());
                      }
                  }
              } finally {
                  source.close();
              }
          }
      }catch (Exception e){
          e.printStackTrace();
          // Errors are printed and rethrown as IOException, with other exceptions wrapped, because
          // writeTo may only throw IOException.
          if (e instanceof IOException) {
              throw (IOException) e;
          }
          throw new IOException(e);
      }
  }

  @Override
  public long contentLength() throws IOException {
    return contentLength;
  }

  public interface ProgressRequestListener {
    void onProgress(long uploadBytes,long allBytes, boolean done);
  }
}
