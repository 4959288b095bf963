/*
 * A Retrofit CallAdapter.Factory that wraps RxJava2CallAdapterFactory and rewrites the errors of
 * adapted calls. The wrapped factory is created with the scheduler from
 * ThreadPoolExecutorInstance. Each get call wraps the delegate adapter for that return type. adapt
 * casts the delegate's result to Observable and replaces any error except ApiError with a
 * RetrofitException. HttpException becomes httpError, carrying the request URL, the response and
 * the Retrofit instance. IOException becomes networkError, and any other throwable becomes
 * unexpectedError.
 */
package com.galmetra.network;

import com.galmetra.network.model.ApiError;
import com.galmetra.network.model.RetrofitException;
import com.galmetra.utils.ThreadPoolExecutorInstance;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory rxAdapterFactory;

    private RxErrorHandlingCallAdapterFactory() {
        rxAdapterFactory = RxJava2CallAdapterFactory.createWithScheduler(ThreadPoolExecutorInstance.getInstance().getScheduler());
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return new RxCallAdapterWrapper(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit));
    }

    private static class RxCallAdapterWrapper implements CallAdapter {
        private final Retrofit retrofit;
        private final CallAdapter<?, ?> delegateAdapter;

        @Override
        public Object adapt(Call call) {
            return adaptWithErrorHandling(call);
        }

        public RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            this.delegateAdapter = wrapped;
        }

        @Override
        public Type responseType() {
            return delegateAdapter.responseType();
        }

        public Observable<?> adaptWithErrorHandling(Call call) {
            // The delegate's result is cast to Observable, so service methods that go through this
            // adapter are expected to declare Observable return types.
            return ((Observable) delegateAdapter.adapt(call))
                    .onErrorResumeNext(new Function<Throwable, Observable>() {
                        @Override
                        public Observable apply(Throwable throwable) throws Exception {
                            // ApiError is re-emitted unchanged so subscribers can still match on
                            // it. Every other throwable is converted.
                            if (throwable instanceof ApiError) {
                                return Observable.error(throwable);
                            } else {
                                return Observable.error(toRetrofitException(throwable));
                            }
                        }
                    });
        }


        /**
         * Building an httpError reads the raw request URL from the response. If that conversion
         * throws, the exception raised during conversion is wrapped as unexpectedError instead of
         * the original throwable.
         */
        private RetrofitException toRetrofitException(Throwable throwable) {
            // We had non-200 http error
            try {
                if (throwable instanceof HttpException) {
                    final Response response = ((HttpException) throwable).response();
                    return RetrofitException.httpError(response.raw().request().url().toString(),
                            response, retrofit);
                }
                // A network error happened
                if (throwable instanceof IOException) {
                    return RetrofitException.networkError((IOException) throwable);
                }
            } catch (Exception e) {
                return RetrofitException.unexpectedError(e);
            }

            // We don't know what happened. We need to simply convert to an unknown error
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
