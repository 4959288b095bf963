package com.galmetra.network.model;

import com.galmetra.App;
import com.galmetra.network.Kind;
import com.galmetra.warmtown.R;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitException extends RuntimeException {


    /**
     * HTTP errors keep url, response and retrofit but have no cause; the message is status code
     * plus reason phrase, e.g. "404 Not Found".
     */
    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
    }

    /**
     * The IOException's own message wins; the localized text is used only when that message is
     * null.
     */
    public static RetrofitException networkError(IOException exception) {
        String message = App.getAppContext().getResources().getString(R.string.network_error);
        if (exception.getMessage() != null) {
            message = exception.getMessage();
        }
        return new RetrofitException(message, null, null, Kind.NETWORK, exception, null);
    }

    /**
     * Same fallback rule as networkError, keeping the throwable as the cause.
     */
    public static RetrofitException unexpectedError(Throwable exception) {
        String message = App.getAppContext().getResources().getString(R.string.unexpected_error);
        if (exception.getMessage() != null) {
            message = exception.getMessage();
        }
        return new RetrofitException(message, null, null, Kind.UNEXPECTED, exception, null);
    }

    /**
     * The request URL which produced the error.
     */
    private final String url;
    /**
     * Response object containing status code, headers, body, etc.
     */
    private final Response response;
    /**
     * The event kind which triggered this error.
     */
    private final Kind kind;
    /**
     * The Retrofit this request was executed on
     */
    private final Retrofit retrofit;

    /**
     * url, response and retrofit are null for NETWORK and UNEXPECTED kinds; check getKind before
     * reading them.
     */
    public RetrofitException(String message, String url, Response response, Kind kind, Throwable exception,
                      Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    /**
     * The request URL which produced the error.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Response object containing status code, headers, body, etc.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * The event kind which triggered this error.
     */
    public Kind getKind() {
        return kind;
    }

    /**
     * The Retrofit this request was executed on
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }
}
