package io.bluemoon.common.network;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Retrofit callback that reduces both outcomes to onSuccess and onFinish.
 */
public abstract class SimpleCallback<T> implements FinishCallback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any HTTP response counts as success; for error statuses the body may be null.
        onSuccess(response.body());
        onFinish(true);
    }

    /**
     * onResponse의 response.body()를 전달받는다.
     *
     * @param body .body()
     */
    public abstract void onSuccess(T body);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        onFinish(false);
    }

    /**
     * 성공/실패 모두 진입되는 finish callback. 결과 action 처리는 여기서 한다.
     *
     * @param isSuccess Call success, fail 여부.
     */
    public void onFinish(boolean isSuccess) {
    }
}
