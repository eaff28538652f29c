/*
 * Turns a marked request into a resumed partial download. A caller first registers the request and
 * the path of its partial file with putTask. When a request arrives whose URL matches a registered
 * task, carries the RFBP marker header and has no Range header, the interceptor reads the
 * breakpoint record for that URL. If the file on disk matches that record, it swaps the marker for
 * "Range: bytes=<written>-". On every path where a task matches, the task is removed, so one
 * registration affects at most one request. Requests with no matching task pass through unchanged.
 */
package com.renvozo.http.client.internal.interceptor;

import android.text.TextUtils;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.util.BreakpointRecord;
import com.renvozo.http.client.util.DownloadFiles;
import com.renvozo.http.client.internal.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 拦截器对断点续传的处理<br>
 *
 *
 */
public class ResumeRangeInterceptor implements Interceptor {

    public static final String RANGE_HEADER = "Range";
    public static final String BREAKPOINT_TAG = "RFBP";

    private static final String TAG = ResumeRangeInterceptor.class.getSimpleName();

    /**
     * Maps each registered request to its partial-file path; insertion order means the oldest
     * registration for a URL is found first. All access is synchronized because intercept may run
     * on several threads.
     */
    private LinkedHashMap<HttpRequest, String> tasks = new LinkedHashMap<>();

    private synchronized HttpRequest findTask(Request request) {
        HttpRequest result = null;
        for (Map.Entry<HttpRequest, String> entry : tasks.entrySet()) {
            HttpRequest key = entry.getKey();
            // Exact string comparison between OkHttp's URL string and getUrl(), so a URL stored in
            // another textual form will not match.
            if (request.url().toString().equals(key.getUrl())) {
                result = key;
                break;
            }
        }
        return result;
    }

    private synchronized void removeTask(HttpRequest key) {
        tasks.remove(key);
    }

    public synchronized void putTask(HttpRequest key, String recordPath) {
        tasks.put(key, recordPath);
    }

    private synchronized String getRecordPath(HttpRequest task) {
        return tasks.get(task);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response resp;
        Request request = chain.request();
        HttpRequest task = findTask(request);
        if (null == task) {
            Logger.LOG.info(TAG, Logger.prefix() + "Chain no task in map: " + request.url());
            resp = chain.proceed(request);
        } else {
            // Without the marker header the task is dropped and the request is sent as is.
            if (TextUtils.isEmpty(request.header(BREAKPOINT_TAG))) {
                Logger.LOG.info(TAG, Logger.prefix() + "Chain arrive a NO-RFBP request : " + request.url());
                removeTask(task);
                resp = chain.proceed(request);
            } else {
                // A Range header set by the caller takes priority, so the task is discarded
                // unused.
                if (!TextUtils.isEmpty(request.header(RANGE_HEADER))) {
                    Logger.LOG.info(TAG, Logger.prefix() + "Chain arrive a RFBP request but Range has value :"
                            + request.url() + "  Range:" + request.header(RANGE_HEADER));
                    removeTask(task);
                    resp = chain.proceed(request);
                } else {
                    String recordPath = getRecordPath(task);
                    String range = buildRangeHeader(task, recordPath);
                    // An empty range means the record or file was unusable, and buildRangeHeader
                    // has already cleaned up. The request goes out unchanged, with the marker
                    // header still on it.
                    if (TextUtils.isEmpty(range)) {
                        Logger.LOG.info(TAG, Logger.prefix() + "Chain arrive a RFBP request but Range modify nothing :"
                                + request.url());
                        removeTask(task);
                        resp = chain.proceed(request);
                    } else {
                        Request.Builder newRequest = request.newBuilder();
                        // The marker is removed so only the standard Range header reaches the
                        // server.
                        newRequest.removeHeader(BREAKPOINT_TAG);
                        newRequest.addHeader(RANGE_HEADER, range);
                        removeTask(task);
                        Logger.LOG.info(TAG, Logger.prefix() + "Chain a RFBP request success : " + request.url());
                        resp = chain.proceed(newRequest.build());
                    }
                }
            }
        }
        return resp;
    }

    /**
     * Returns "" unless a resume is possible. When a task, URL and path are present but the record
     * is missing or inconsistent, it deletes the partial file at recordPath, and in the mismatch
     * case also the record.
     */
    private String buildRangeHeader(HttpRequest task, String recordPath) {
        String result;
        if (null != task && !TextUtils.isEmpty(task.getUrl()) && !TextUtils.isEmpty(recordPath)) {
            BreakpointRecord helper = new BreakpointRecord(task.getContext());
            if (null == helper) {
                DownloadFiles.deleteFile(recordPath);
                result = "";
                Logger.LOG.info(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            } else {
                JSONObject jo = helper.get(task.getUrl());
                if (null == jo || !jo.has("filesize")
                        || !jo.has("write")) {
                    DownloadFiles.deleteFile(recordPath);
                    result = "";
                    Logger.LOG.info(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
                } else {
                    long fileLength = jo.optLong("filesize", 0L);
                    long fileWrite = jo.optLong("write", 0L);
                    Logger.LOG.info(TAG, Logger.prefix() + "tryModifyRequestRangeHeader query in record [FileSize/Write]["
                            + fileLength + "/" + fileWrite + "]");
                    // Resumes only if bytes remain and the file on disk is exactly as long as the
                    // record says. For example, with filesize 1000 and write 400, a 400-byte file
                    // gives "bytes=400-", but a 350-byte file deletes both the record and the
                    // file. Write equal to filesize also takes the delete branch.
                    if (fileLength > fileWrite && 0 < fileLength && DownloadFiles.fileLength(recordPath) == fileWrite) {
                        // An open-ended HTTP range asks for everything from that offset to the
                        // end.
                        result = "bytes=" + String.valueOf(fileWrite) + "-";
                        Logger.LOG.info(TAG, Logger.prefix() + "tryModifyRequestRangeHeader url : " + task.getUrl()
                                + " the header is : " + result);
                    } else {
                        helper.remove(task.getUrl());
                        DownloadFiles.deleteFile(recordPath);
                        result = "";
                        Logger.LOG.warn(TAG, Logger.prefix()
                                + "tryModifyRequestRangeHeader find the record error or file error, delete it : "
                                + task.getUrl());
                    }
                }
            }
        } else {
            // A missing task, URL or path yields "" without touching any file or record.
            result = "";
            Logger.LOG.info(TAG, Logger.prefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
        }
        return result;
    }
}
