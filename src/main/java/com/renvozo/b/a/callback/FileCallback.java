/*
 * Downloads an HTTP response body into a local file and can resume it. onResponse rejects non-2xx
 * responses, works out the full file size from Content-Length or Content-Range, and checks a
 * per-URL checkpoint in BreakpointRecord that holds the size and the bytes written so far. It then
 * truncates the save file to the checkpoint offset and streams the body in bufferSize chunks,
 * updating the checkpoint after each chunk. Along the way it reports onStart, onProgress and then
 * either onFailure or onComplete. The checkpoint is dropped once its written count equals its
 * size, so a partial download leaves it for a later request to resume.
 */
package com.renvozo.b.a.callback;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;

import org.json.JSONObject;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.b.a.net.RequestCallback;
import com.renvozo.http.client.util.BreakpointRecord;
import com.renvozo.http.client.util.DownloadFiles;
import com.renvozo.http.client.util.log.Logger;

public abstract class FileCallback extends RequestCallback {

    private static final String TAG = FileCallback.class.getSimpleName();
    /**
     * Marks a size that could not be read from the headers or from the checkpoint.
     */
    private static final long INVALID_SIZE = -1L;
    /**
     * 256 * 1024 = 262144 bytes per read from the body.
     */
    private static final int DEFAULT_BUFFER_SIZE = 256 * 1024;
    private String fileSavePath = "";
    /**
     * The read buffer is allocated from this value at the start of each onResponse, so
     * setBufferSize only affects responses handled after the call.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    public abstract void onStart(long fileSize, long contentLength);

    public abstract void onProgress(long fileSize, long contentLength, long downloaded);

    public abstract void onComplete(long fileSize, long contentLength, long downloaded);

    public abstract void onFailure(HttpRequest task, int statusCode, Exception e);

    @Override
    public final void onFailure(HttpRequest task, Exception e) {
        // Transport failures carry no HTTP status, so they reach the three-argument onFailure with
        // statusCode -1 and the task from getTask().
        onFailure(getTask(), -1, e);
    }

    @Override
    public final void onResponse(HttpResponse resp) {
        Response response = resp.getResponse();
        // A non-2xx response is closed without touching the checkpoint or the file, and its status
        // code is passed to onFailure.
        if (!response.isSuccessful()) {
            closeQuietly(response);
            onFailure(getTask(), response.code(), new Exception("statusCode is : "+response.code()));
            return;
        }

        long httpFileSize = getHttpFileSize(response);
        long contentLenth = response.body().contentLength();
        Logger.log(TAG, "[httpFileSize/httpContentLength][" + httpFileSize + "/" + contentLenth + "]");
        BreakpointRecord record = new BreakpointRecord(getTask().getContext());
        // Byte offset in the file where writing starts. It stays 0 for a URL with no checkpoint,
        // so in that case the file is rewritten from the beginning.
        long recordOfWrite = 0;
        if (record != null) {
            JSONObject hrecord = record.get(resp.getUrl());
            if (hrecord == null) {
                // 新文件
                record.put(resp.getUrl(), httpFileSize, 0);
            } else {
                // 老文件
                long recordOfFileSize = hrecord.optLong("filesize", 0);
                recordOfWrite = hrecord.optLong("write", 0);
                Logger.log(TAG, "[recordOfFileSize/recordOfWrite][" + recordOfFileSize + "/" + recordOfWrite + "]");
                // check that the saved record is still valid
                String failmsg = null;
                // The checks run in order and the first match wins. For example, a checkpoint of
                // filesize 1000 and write 400 against a server size of 1000 passes and resumes at
                // 400, while a server size of 1200 fails the second check.
                if (recordOfWrite > recordOfFileSize) {
                    failmsg = "recordOfWrite is Large than recordOfFileSize";
                } else if (recordOfFileSize != httpFileSize) {
                    failmsg = "recordOfWrite is not equal httpFileSize";
                } else if (recordOfFileSize < 0) {
                    failmsg = "recordOfFileSize is invalid";
                } else if (httpFileSize < 0) {
                    failmsg = "httpFileSize is invalid";
                }
                // Any failed check discards the checkpoint, so the next request for this URL
                // starts over as a new file.
                if (!TextUtils.isEmpty(failmsg)) {
                    record.remove(resp.getUrl());
                    record.close();
                    closeQuietly(response);
                    onFailure(getTask(),
                            response.code(),
                            new Exception("FileCallBackException[" + failmsg + "]" +
                                    "[httpFileSize/httpContentLength/recordOfFileSize/recordOfWrite]" +
                                    "[" + httpFileSize + "/" + contentLenth + "/" + recordOfFileSize + "/" + recordOfWrite + "]"));
                    return;
                }
            }
        }

        RandomAccessFile raf = null;
        byte[] readByte = new byte[getBufferSize()];
        long downloadTotal = 0;
        boolean success = true;
        try {
            int length = -1;
            // The save file is created if it is missing before RandomAccessFile opens it in
            // read-write mode.
            if (!DownloadFiles.exists(getFileSavePath())) {
                DownloadFiles.create(getFileSavePath());
            }
            raf = new RandomAccessFile(new File(getFileSavePath()), "rw");
            // Seeking and then setting the length to recordOfWrite drops any bytes past the
            // checkpoint, so appended data lines up with what the record says was written.
            raf.seek(recordOfWrite);
            raf.setLength(recordOfWrite);
            Logger.log(TAG, "RandomAccessFile Seek to :" + recordOfWrite);
            onStart(httpFileSize, contentLenth);
            // The loop reads until the source returns a non-positive count, which marks the end of
            // the body.
            while ((length = response.body().source().read(readByte)) > 0) {
                raf.write(readByte, 0, length);
                downloadTotal += length;
                if (record != null) {
                    // The stored write value is an absolute file offset. Resuming at 400 and
                    // reading 100 bytes stores 500, while onProgress below receives only the 100
                    // bytes from this session.
                    record.update(resp.getUrl(), httpFileSize, downloadTotal + recordOfWrite);
                }
                onProgress(httpFileSize, contentLenth, downloadTotal);
            }
        } catch (FileNotFoundException e) {
            success = false;
            onFailure(getTask(), response.code(), e);
        } catch (IOException e) {
            success = false;
            onFailure(getTask(), response.code(), e);
        } finally {
            // This block runs on both success and failure, so the response and file are always
            // released and the checkpoint is always examined.
            closeQuietly(response);
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    success = false;
                    onFailure(getTask(), response.code(), e);
                }
            }
            if (record != null) {
                JSONObject hrecord = record.get(resp.getUrl());
                if (hrecord != null) {
                    long filesize = hrecord.optLong("filesize", INVALID_SIZE);
                    // The two defaults differ (-1 and -2), so a record missing either key never
                    // counts as finished.
                    long write = hrecord.optLong("write", INVALID_SIZE - 1);
                    if (filesize == write) {
                        // delete the finished check point
                        Logger.log(TAG, "File Download Finish : " + resp.getUrl());
                        record.remove(resp.getUrl());
                    }
                }
                record.close();
            }
            // success only means that no IOException occurred. A body that ended before filesize
            // keeps its checkpoint but still reaches onComplete.
            if (success) {
                onComplete(httpFileSize, contentLenth, downloadTotal);
            }
        }
    }

    private long getHttpFileSize(Response response) {
        long httpFileSize = INVALID_SIZE;
        // Without a Range header on the request, Content-Length is taken as the whole file size.
        // With one, the total after the slash in Content-Range is used instead.
        if (response.request().header("Range") == null) {
            String contentLength = response.header("Content-Length");
            if (contentLength != null) {
                httpFileSize = Long.valueOf(contentLength);
            }
        } else {
            String contentRange = response.header("Content-Range");
            if (contentRange != null) {
                // ex: Content-Range:bytes 0-110545/422567
                // ex: Content-Range:bytes 0-/422567
                if (contentRange.contains("/")) {
                    // For "bytes 0-110545/422567" this keeps "422567", giving 422567. A total of
                    // "*" leaves the size at -1, and a non-numeric total throws
                    // NumberFormatException.
                    contentRange = contentRange.substring(contentRange.indexOf("/") + 1, contentRange.length());
                    if (!"*".equals(contentRange.trim())) {
                        httpFileSize = Long.valueOf(contentRange);
                    }
                }
            }
        }
        return httpFileSize;
    }

    /**
     * Errors from close are swallowed, so cleanup never replaces the outcome being reported.
     */
    private void closeQuietly(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception ignored) {
            }
        }
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public FileCallback(String fileSavePath) {
        this.fileSavePath = fileSavePath;
        Logger.log(TAG, "fileSavePath: " + fileSavePath);
    }
}
