package io.bluemoon.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for FandomService's interfaces, on InitUrlHelper's server, sending the session
 * as DownloadHtml does.
 */
public class RetrofitUtil {
    /**
     * Null until initializeRetrofit runs; create before that throws a NullPointerException.
     */
    private static Retrofit retrofit;

    public static void initializeRetrofit(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        // The session is read on every request, so a later login is sent without
                        // rebuilding the client.
                        String sessionID = DownloadHtml.getSessionID();
                        // Without a session the request goes out with no session headers at all.
                        if (sessionID != null) {
                            request.header("sessionID", sessionID).header("Cookie", "JSESSIONID=" + sessionID);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();
        // The server is read only once, here, so a server change needs initializeRetrofit again.
        // Retrofit rejects a base URL that does not end in "/", hence the added slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(InitUrlHelper.getServer() + "/")
                .client(client)
                .callbackExecutor(new Executor() {
                    // Callbacks on the main thread, as on a device, also when run on a plain JVM.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
