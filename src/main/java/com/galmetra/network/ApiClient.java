package com.galmetra.network;

import com.galmetra.App;
import com.galmetra.network.model.ApiError;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's ApiV1Service: ApiClient.api.service(). Built on first use on App's OkHttpClient
 * with CustomInterceptor, and built again whenever NetUtils.getBaseUrl() (pref 71, else 48)
 * changes. A reply with success:false or error_code > 1 fails the call with an ApiError
 * (ApiError.isError), whose message the toasts show. Raw ResponseBody replies are left to
 * their readers.
 */
public class ApiClient {
    public static final ApiClient api = new ApiClient();

    // Throwable's own fields are not part of a reply.
    private static final Gson ERROR_GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == Throwable.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private ApiV1Service service;
    private String baseUrl;

    private ApiClient() {
    }

    public synchronized ApiV1Service service() {
        String url = NetUtils.getBaseUrl();
        if (service == null || !url.equals(baseUrl)) {
            OkHttpClient.Builder client = App.httpClient != null ? App.httpClient.newBuilder() : new OkHttpClient.Builder();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client.addInterceptor(new CustomInterceptor()).build())
                    .addConverterFactory(new ApiErrorConverterFactory(GsonConverterFactory.create()))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .build()
                    .create(ApiV1Service.class);
            baseUrl = url;
        }
        return service;
    }

    /**
     * Reads the reply's envelope first and throws it as an ApiError when it is one; otherwise the
     * Gson converter reads the reply.
     */
    private static class ApiErrorConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gson;

        ApiErrorConverterFactory(GsonConverterFactory gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, ?> delegate = gson.responseBodyConverter(type, annotations, retrofit);
            return (Converter<ResponseBody, Object>) body -> {
                String json = body.string();
                ApiError error = null;
                try {
                    error = ERROR_GSON.fromJson(json, ApiError.class);
                } catch (RuntimeException e) {
                    // not an envelope: the Gson converter decides
                }
                if (error != null && error.isError()) {
                    throw error;
                }
                return delegate.convert(ResponseBody.create(body.contentType(), json));
            };
        }
    }
}
