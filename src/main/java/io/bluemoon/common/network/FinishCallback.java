package io.bluemoon.common.network;

import retrofit2.Callback;

/**
 * Retrofit callback with one more step that runs after success and failure alike.
 */
public interface FinishCallback<T> extends Callback<T> {
    void onFinish(boolean isSuccess);
}
