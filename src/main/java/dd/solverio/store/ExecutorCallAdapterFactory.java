/*
 * Wraps every Retrofit service method that returns Call so that its asynchronous callbacks run on
 * a chosen Executor. get accepts only raw Call return types, takes the response type from the
 * first type argument, and returns an adapter that logs the request URL and wraps the call in
 * ExecutorCall. ExecutorCall forwards each operation to the wrapped call. Only enqueue differs: it
 * moves both outcomes onto the executor before the caller's callback sees them.
 */
package dd.solverio.store;

import dd.solverio.common.util.WmLogger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExecutorCallAdapterFactory extends CallAdapter.Factory {

    final Executor executor;

    /**
     * One executor is shared by every adapter and wrapped call that this factory creates.
     */
    ExecutorCallAdapterFactory(Executor executor) {
        this.executor = executor;
    }

    @Override
    public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations,
                                 Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries
        // the next registered factory.
        if (getRawType(returnType) != Call.class) {
            return null;
        }

        // For Call<List<Foo>> this yields List<Foo>, and for Call<? extends Foo> the upper bound
        // Foo; a raw Call throws instead.
        final Type responseType = getCallResponseType(returnType);
        return new CallAdapter<Object, Object>() {
            @Override public Type responseType() {
                return responseType;
            }

            @Override public Object adapt(Call<Object> call) {
                return adaptCall(call);
            }

            public Call<Object> adaptCall(Call<Object> call) {

                // This runs when the service method is invoked, not when the request is sent, so a
                // call that is never executed is still logged.
                WmLogger.i(WmLogger.TAG.API, "Request : "+ call.request().url().toString());

                return new ExecutorCall<>(executor, call);
            }
        };
    }

    static Type getCallResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        return getParameterUpperBound(0, (ParameterizedType) returnType);
    }

    static final class ExecutorCall<T> implements Call<T> {
        final Executor executor;
        final Call<T> delegate;

        ExecutorCall(Executor executor, Call<T> delegate) {
            this.executor = executor;
            this.delegate = delegate;
        }

        
        public void enqueue(final Callback<T> callback) {
            delegate.enqueue(new Callback<T>() {
                @Override public void onResponse(Call<T> call, final Response<T> response) {
                    // The callback receives the wrapper rather than the delegate, so a cancel or
                    // clone done through that argument keeps the executor behaviour.
                    executor.execute(new Runnable() {
                        @Override public void run() {
                            if (delegate.isCanceled()) {
                                // A response that arrives after cancellation is delivered as a failure.
                                callback.onFailure(ExecutorCall.this, new IOException("Canceled"));
                            } else {
                                callback.onResponse(ExecutorCall.this, response);
                            }
                        }
                    });
                }

                @Override public void onFailure(Call<T> call, final Throwable t) {
                    executor.execute(new Runnable() {
                        @Override public void run() {
                            callback.onFailure(ExecutorCall.this, t);
                        }
                    });
                }
            });
        }

        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        /**
         * The synchronous path skips the executor and returns on the caller's thread.
         */
        public Response<T> execute() throws IOException {
            return delegate.execute();
        }

        public void cancel() {
            delegate.cancel();
        }

        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        /**
         * The copy wraps a fresh clone of the delegate and keeps the same executor, so it can be
         * executed again.
         */
        public Call<T> clone() {
            return new ExecutorCall<>(executor, delegate.clone());
        }

        
        public Request request() {
            return delegate.request();
        }
    }
}
