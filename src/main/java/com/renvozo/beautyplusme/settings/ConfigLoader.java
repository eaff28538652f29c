package com.renvozo.beautyplusme.settings;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.renvozo.http.client.HttpClient;
import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.http.client.util.DownloadFiles;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses a config model with Gson from a cached download or a bundled asset, and refreshes that
 * cache from a URL. The async variants run on BackgroundExecutor and call back on that worker
 * thread.
 */
public class ConfigLoader {

    /**
     * With loadConfigWithOnlineAsync, one load can fire two callbacks: a local one, then an online
     * one.
     */
    public interface LoadCallback {
        /**
         * @param config 返回类为具体配置类实例，如果为 null 则失败
         */
        void onLocalLoaded(Object config);

        /**
         * @param e 错误原因
         */
        void onLocalError(Exception e);

        void onOnlineLoaded(Object config);

        /**
         * e is null when no network connection was available.
         */
        void onOnlineError(Exception e);
    }

    /**
     * Creates a loader and a logging callback; nothing is loaded here.
     *
     * @param ctx 上下文
     */
    public static void preload(Context ctx) {
        ConfigLoader loader = new ConfigLoader();
        LoadCallback cb = new LoadCallback() {
            @Override
            public void onLocalLoaded(Object config) {
                Debug.print("kxm", "onLocal " + config);
            }

            @Override
            public void onLocalError(Exception e) {
                Debug.print("kxm", "onLocalError ");
            }

            @Override
            public void onOnlineLoaded(Object config) {
                Debug.print("kxm", "onOnline " + config);
            }

            @Override
            public void onOnlineError(Exception e) {
                Debug.print("kxm", "onOnlineError ");
            }
        };
    }

    /**
     * Read and parse exceptions go to onLocalError. A successful read can still pass null, because
     * Gson returns null for empty input.
     */
    private void loadLocal(Context ctx, String assetsConfigPath, String cacheConfigPath, Class<?> dataClazz, LoadCallback cb) {
        try {
            Object ret = readConfig(ctx, assetsConfigPath, cacheConfigPath, dataClazz);
            if (cb != null) {
                cb.onLocalLoaded(ret);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (cb != null) {
                cb.onLocalError(e);
            }
        }
    }

    private void loadOnline(String url, String cacheConfigPath, Class<?> dataClazz, LoadCallback cb) {

        Log.d("大图", "下载路径 + " + url);

        // Checked before any request. When offline, the download is skipped and onOnlineError
        // receives null.
        if (!NetworkInfoUtils.isConnected(BeautyPlusMeApplication.getApplication())) {
            if (cb != null) {
                cb.onOnlineError(null);
            }
            return;
        }
        try {
            Object ret = downloadConfig(url, cacheConfigPath, dataClazz);
            if (cb != null) {
                cb.onOnlineLoaded(ret);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (cb != null) {
                cb.onOnlineError(e);
            }
        }
    }

    /**
     * @param ctx              Context, can be null if assets are unused.
     * @param assetsConfigPath assets config path
     * @param cacheConfigPath  cache config path
     * @param dataModelClazz   class of the config model
     * @return dataModelClazz instance
     */
    public <T> T readConfig(Context ctx, String assetsConfigPath, String cacheConfigPath, Class<T> dataModelClazz) throws IOException {
        if (dataModelClazz == null) {
            throw new NullPointerException("dataClass is null");
        }
        InputStream inputStream;
        // A cached download takes precedence. The asset is read only when no cache file exists.
        if (DownloadFiles.exists(cacheConfigPath)) {
            if (cacheConfigPath == null) {
                throw new NullPointerException("cacheConfigPath is null");
            }
            inputStream = new FileInputStream(cacheConfigPath);
        } else {
            // ctx is only needed for the asset fallback.
            if (ctx == null) {
                throw new NullPointerException("context is null");
            }
            if (assetsConfigPath == null) {
                throw new NullPointerException("assetsConfigPath is null");
            }
            inputStream = ctx.getAssets().open(assetsConfigPath);
        }
        Gson gson = new Gson();
        InputStreamReader json = new InputStreamReader(inputStream);
        T t;
        try {
            t = gson.fromJson(json, dataModelClazz);
        } finally {
            // Close failures are logged and swallowed, so an already parsed config is still
            // returned.
            if (json != null) {
                try {
                    json.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return t;
    }

    /**
     * @param onlineConfigUrl config url
     * @param cacheConfigPath cache config path
     * @param dataClazz       class of the config model
     * @return dataClazz instance
     */
    public <T> T downloadConfig(String onlineConfigUrl, String cacheConfigPath, Class<T> dataClazz) throws IOException {
        if (onlineConfigUrl == null) {
            throw new NullPointerException("url is null");
        }
        if (cacheConfigPath == null) {
            throw new NullPointerException("cacheConfigPath is null");
        }
        if (dataClazz == null) {
            throw new NullPointerException("dataClass is null");
        }
        T t = null;
        HttpRequest r = new HttpRequest("GET", onlineConfigUrl);
        HttpResponse response = HttpClient.getInstance().execute(r);
        // Only a 200 response is parsed and cached. Any other status returns null and leaves the
        // cache file untouched.
        if (r != null && response.getStatusCode() == 200) {
            byte[] bytes = response.getBodyBytes();
            Debug.log("pdw", "online = " + new String(bytes));
            // Parsing happens before the write, so a body Gson cannot parse throws before the
            // existing cache is overwritten.
            t = new Gson().fromJson(new String(bytes), dataClazz);
            //保存到指定路径
            File cacheConfig = new File(cacheConfigPath);
            File parent = cacheConfig.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // append=false truncates the file, so the cache is replaced rather than extended. The
            // next readConfig will prefer this file over the asset.
            FileOutputStream output = new FileOutputStream(cacheConfig, false);
            try {
                output.write(bytes);
            } finally {
                output.close();
            }
        }
        return t;
    }

    public void loadConfigAsync(
            final Context ctx,
            final String assetsConfigPath,
            final String cacheConfigPath,
            final Class<?> dataClazz,
            final LoadCallback cb) {
        // Local step only; no network access.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadLocal(ctx, assetsConfigPath, cacheConfigPath, dataClazz, cb);
            }
        });
    }

    /**
     * 线程内部顺序加载本地和在线配置，完成回调
     *
     * @param ctx              Context, can be null if assets are unused.
     * @param assetsConfigPath assets config path
     * @param onlineConfigUrl  config url
     * @param cacheConfigPath  cache config path
     * @param dataClazz        class of the config model
     * @param cb               result of cb, this callback doesn't run in UiThread, if want run in UiThread, can use handler or hand over UiThread.
     */
    public void loadConfigWithOnlineAsync(
            final Context ctx,
            final String assetsConfigPath,
            final String onlineConfigUrl,
            final String cacheConfigPath,
            final Class<?> dataClazz,
            final LoadCallback cb) {

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Local first, so the caller gets the cached or bundled value before the network
                // result. The online step then rewrites the cache that later local reads use.
                loadLocal(ctx, assetsConfigPath, cacheConfigPath, dataClazz, cb);
                loadOnline(onlineConfigUrl, cacheConfigPath, dataClazz, cb);
            }
        });
    }

    /**
     * 线程内部加载在线配置，完成回调。
     *
     * @param onlineConfigUrl config url
     * @param cacheConfigPath cache config path
     * @param dataClazz       class of the config model
     * @param cb              result of cb, this callback doesn't run in UiThread, if want run in UiThread, can use handler or hand over UiThread.
     */
    public void downloadConfigAsync(
            final String onlineConfigUrl,
            final String cacheConfigPath,
            final Class<?> dataClazz,
            final LoadCallback cb) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadOnline(onlineConfigUrl, cacheConfigPath, dataClazz, cb);
            }
        });
    }

}
