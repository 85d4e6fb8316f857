/*
 * Wraps an OkHttp response body so that reads from its stream report cumulative progress to a
 * ProgressListener. contentType and contentLength pass straight through to the wrapped body.
 * source() builds a buffered source over a forwarding source, and each read through it adds the
 * bytes returned to a running total before calling the listener. The end-of-stream read returns
 * -1, leaves the total unchanged and reports done as true.
 */
package com.alrevo.run.running;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody{
    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数,赋值
     * @param responseBody 待包装的响应体
     * @param progressListener 回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /** 重写调用实际的响应体的contentType * @return MediaType */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /** 重写调用实际的响应体的contentLength * @return content length */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /** 重写进行包装source */
    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one buffer and one running
        // total; a fresh wrapper would restart the count at zero.
        if (bufferedSource == null) {
            //包装完成的BufferedSource
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 读取，回调进度接口
     * @param source Source
     * @return Source
     */
    private Source wrapSource(Source source) {
        //包装
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalBytesRead = 0L;

            // Example: a 1000-byte body read as 600 then 400 bytes reports (600,1000,false), then
            // (1000,1000,false), then (1000,1000,true) on the final -1 read.
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                //当前读取字节数 读取，如果读取完成了bytesRead会返回-1
                long bytesRead = super.read(sink, byteCount);
                //增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                totalBytesRead += bytesRead != -1
                        ? bytesRead
                        : 0;

                //回调，如果contentLength()不知道长度，会返回-1
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(),
                        bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
