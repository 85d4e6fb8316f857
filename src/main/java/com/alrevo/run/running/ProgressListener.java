/*
 * Callback through which a reader reports bytes read so far, the total length, and whether reading
 * has finished.
 */
package com.alrevo.run.running;

public interface ProgressListener {
  void onProgress(long currentBytes, long contentLength, boolean done);
}
