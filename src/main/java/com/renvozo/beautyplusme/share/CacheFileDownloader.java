/*
 * Fetches a URL into a hidden folder on external storage and returns the file's path, or null when
 * the download fails. buildPath picks the file and recordExistence notes whether it already
 * exists; an existing file is returned without any network call. Otherwise ensureFile creates the
 * file and the response body is copied into it. The alreadyCached entry for the path is put at the
 * start of each call and removed in finally, so it lasts only for that call.
 */
package com.renvozo.beautyplusme.share;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheFileDownloader {
    private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/.beautyplus/";
    private static final int TIMEOUT_SECONDS = 10;
    private static Map<String, Boolean> alreadyCached = new HashMap<>();

    public static String download(String url, String folder) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String path = buildPath(url, folder);
        String toBeReturned = null;
        try {
            recordExistence(path);
            if (!alreadyCached.get(path)) {
                ensureFile(path);
                // A new client is built on every download, with 10-second connect, read and write
                // timeouts.
                OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
                Call call = httpClient.newCall(new Request.Builder().url(url).build());

                Response response = call.execute();
                // A reply that is not a success is closed and turned into an IOException, so it
                // takes the same cleanup path as a network failure and the call returns null.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                inputStream = response.body().byteStream();
                File toBeWritten = new File(path);
                outputStream = new FileOutputStream(toBeWritten);
                byte[] buffer = new byte[1024];
                int read = -1;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
            }
            // Reached both for a file that was already there and for a finished copy; after an
            // IOException the result stays null.
            toBeReturned = path;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException cannotClose) {
                cannotClose.printStackTrace();
            }
            // A failed download leaves no file behind, so the next call fetches it again.
            new File(path).delete();
        } finally {
            if (!TextUtils.isEmpty(path) && alreadyCached != null) {
                alreadyCached.remove(path);
            }
        }

        return toBeReturned;
    }

    public static String download(String url) {
        return download(url, null);
    }

    /**
     * The folder always gets a leading dot: null or empty uses .cache, "share" becomes .share and
     * ".share" is kept as it is. The name comes from URLUtil.guessFileName, so a URL ending in
     * a.jpg with folder "share" gives CACHE_DIR + ".share/a.jpg".
     */
    private static String buildPath(String url, String folder) {
        String path = CACHE_DIR;
        if (TextUtils.isEmpty(folder)) {
            path += ".cache/" + URLUtil.guessFileName(url, null, null);
        } else if (folder.startsWith(".")) {
            path += folder + "/" + URLUtil.guessFileName(url, null, null);
        } else {
            path += "." + folder + "/" + URLUtil.guessFileName(url, null, null);
        }
        return path;
    }

    public static boolean ensureFile(String path) {
        // New file if not present
        boolean successCreateDir = false;
        boolean status = false;
        try {
            File newFile = new File(path);
            // The method returns true only when mkdirs and createNewFile both report success; an
            // IOException is logged and gives false.
            successCreateDir = newFile.getParentFile().mkdirs();
            if (successCreateDir) {
                status = newFile.createNewFile();
            }
        } catch (IOException e) {
            Debug.logError(e);
        }
        return status;
    }

    private static void recordExistence(String path) {
        File file = new File(path);
        if (file.exists()) {
            alreadyCached.put(path, true);
        } else {
            alreadyCached.put(path, false);
        }
    }
}
