/*
 * OkHttp interceptor that at BODY level copies the request body into a buffer to log it and times
 * the call. It logs up to 1 MiB of the response body by peeking, so the caller still reads the
 * whole response.
 */
package com.galmetra.network;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * Logs calls through Logger; Level.BODY logs each request and response with its body.
 */
public class LogInterceptor implements Interceptor {
    /**
     * 1024 * 1024 = 1,048,576 bytes: the most peekBody copies into memory for the log.
     */
    private static final long MAX_BODY = 1024 * 1024;

    public enum Level {
        NONE,
        BODY
    }

    /**
     * volatile so a level set on another thread is seen by the next call on OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Buffer requestBody = new Buffer();
        if (request.body() != null) {
            // writeTo serialises the body into the buffer; the request sent on is the same object.
            request.body().writeTo(requestBody);
        }
        Logger.t("http").d("--> %s %s\n%s", request.method(), request.url(), requestBody.readUtf8());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds over 1,000,000 give whole milliseconds, e.g. 2,500,000 ns logs 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000;
        BufferedSource source = response.peekBody(MAX_BODY).source();
        Buffer responseBody = new Buffer();
        // A gzip body is inflated only for the log text; the returned response keeps its
        // compressed stream.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            try (GzipSource gzip = new GzipSource(source)) {
                responseBody.writeAll(gzip);
            } catch (IOException e) {
                // a body cut at MAX_BODY cannot be inflated to its end
            }
        } else {
            responseBody.writeAll(source);
        }
        Logger.t("http").d("<-- %s %s (%sms) %s\n%s", response.code(), response.message(), tookMs,
                request.url(), responseBody.readUtf8());
        return response;
    }
}
