package com.mitebex.den.denschulstart;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mitebex.den.denschulstart.rest.RetrofitApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * patch is the folder the content zip is saved and unpacked in; host is the server's base URL,
 * read from the host setting.
 */
public class App extends Application {

    private static App instance;

    public String patch;
    public String host;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        patch = getExternalFilesDir(null).getAbsolutePath();
        host = getString(R.string.host);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Built against the current host each time; callbacks run on the main thread.
     */
    public static RetrofitApi getRetrofitApi() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(getInstance().host)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(RetrofitApi.class);
    }
}
