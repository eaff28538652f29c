/*
 * Talks to a photo-sharing feed server and keeps two local JSON caches in step with it: a capped
 * list of other users' photos and a paged list of the user's own shared photos. Each network
 * method builds a SignedParams set, adds a signature computed over its sorted key=value pairs, and
 * posts it with OkHttp. The reply is then handled on OkHttp's callback thread. Replies count as
 * successful when the body contains "success". Data is pulled out with JsonHelper, some of it is
 * written through to the cache files, and the result goes to one of the nested callback
 * interfaces. The class also keeps a few preference-backed flags and the static paging state that
 * getMyPictureList updates.
 */
package com.renvozo.beautyplusme.flipped.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.commsource.utils.BitmapUtil;
import com.commsource.utils.FileHelper;
import com.commsource.utils.PreferencesStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.flipped.bean.CommentedBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.commsource.utils.AppVersionUtil;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.share.DigestUtils;
import com.renvozo.beautyplusme.share.JsonHelper;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.StreamUtil;
import com.renvozo.plusme.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally share one object through getInstance, but the constructor is public. Instance
 * fields such as forceRefresh and retryCount therefore only coordinate calls made on the same
 * object.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation", "unchecked"})
public class FlippedDataHelper {


    //标签：
    public static final String PREF_NAME_LIKE_CONFIG = "LikeConfig";
    // Preference key that isHaveNewPicture reads first; the static haveNewPicture field only
    // serves as its default.
    public static final String KEY_HAVE_NEW_PICTURE = "isHaveNewPicture";
    // Preference key written by setLikeOpen and read by isLikeOpen, where a missing value counts
    // as open (true).
    public static final String KEY_LIKE_OPEN = "isLikeOpen";
    //成功标签
    private static final String SUCCESS_VALUE = "success";
    // Log tag passed to Debug and Log; some calls below pass the same text as a literal instead.
    private static final String TAG = "FlippedDataHelper";
    //缓存图片数量上限
    private final int CACHE_LIMIT = 20;
    private static final int MAX_RECORD_COUNT = 200;
    //文件缓存路径
    private static final String SHARED_DATA_FILE_PATH = StoragePaths.FLIPPED_CACHE_DIR + "/BPMFlippedSharedData.txt";
    // Cache of other users' photos, kept as a JSON array and trimmed toward CACHE_LIMIT by
    // handleNewPictureData. The user's own shared photos live in the separate file on the line
    // above.
    private static final String COMMENT_DATA_FILE_PATH = StoragePaths.FLIPPED_CACHE_DIR + "/BPMFlippedCommentData.txt";
    // Directory for the scaled upload image; saveBitmapToCache always writes the same file name
    // here, so each save replaces the previous one.
    private static final String IMAGE_DIR_PATH = StoragePaths.FLIPPED_CACHE_DIR + "/image";

    // Taken from the application object when the instance is built. It is used for string
    // resources, Glide and preferences, so later field initialisers that call getString depend on
    // it already being set.
    private Context mContext = BeautyPlusMeApplication.getAppInstance();

    //后台参数：
    private final String KEY_APP_ID = "appid";
    // The value actually sent under this key is the literal "en" placed by SignedParams.
    private final String KEY_LANG = "lang";
    private final String DEFAULT_LANG = "en";
    private final String KEY_DEVICE_ID = "deviceId";
    // Carries the request time in whole seconds, taken when SignedParams is constructed.
    private final String KEY_TIME_STAMP = "timeStamp";
    // Form part name for the signature in the multipart upload; the form-encoded requests add the
    // same name as a literal.
    private final String KEY_SECRET = "secret";

    private final String KEY_CONTENT = "content";
    // Sent by deletePhoto and commentPicture. It is also the field matched inside cached entries
    // when removing a photo locally.
    private final String KEY_PHOTO_ID = "photoId";
    private final String KEY_PHOTO_OWNER_DEVICE_ID = "photoOwnerDeviceId";

    private final String KEY_PAGE = "page";
    // Cursor for getMyPictureList; an empty string means the first page and triggers a cache
    // reset.
    private final String KEY_LAST_PHOTO_ID = "lastPhotoId";
    // Page size sent to the own-photo list endpoint; the reply handler treats exactly 10 items as
    // a full page.
    private final String KEY_SIZE = "size";
    private final String KEY_TYPE = "type";
    private final String KEY_IS_IGNORE_PULL_LIST = "isIgnorePullList";
    // Carries "open" or "close" in closeOrOpenLike.
    private final String KEY_CLOSE_OR_OPEN = "closeOrOpen";
    private final String KEY_ORDER_TYPE = "orderType";
    private final String KEY_LAST_PHOTO_DEVICE_ID = "lastPhotoDeviceId";
    // Both this key and the gaid key below are filled by every SignedParams.
    private final String KEY_APP_VER = "appVer";
    private final String KEY_GAID = "gaid";
    private final String KEY_TESTING = "testing";
    private final String API_VERSION = "1.7";
    // Read once from resources at construction and added to every signed request.
    private final String appId = mContext.getString(R.string.app_id);
    public boolean isLoading = false;

    //接口资源 URL:
    private final String apiUploadAndShareUrl = getBaseUrl() + "/api/uploadAndShare";
    // These endpoint URLs, together with the one above, are built during construction by calling
    // getBaseUrl. getBaseUrl reads mContext, so mContext must stay declared above them. The base
    // chosen at that moment stays fixed for the instance's life, even if the feature flag changes
    // later.
    private final String apiOtherPhotoListUrl = getBaseUrl() + "/api/getOtherPhotoList";
    private final String apiCommentPhotoUrl = getBaseUrl() + "/api/commentPhoto";
    private final String apiPhotoListUrl = getBaseUrl() + "/api/getPhotoList";
    private final String apiNewCommentNoticeUrl = getBaseUrl() + "/api/getNewCommentNotice";
    private final String apiDeletePhotoUrl = getBaseUrl() + "/api/deletePhoto";
    private final String apiCloseOrOpenUrl = getBaseUrl() + "/api/closeOrOpen";
    //JSON 解析
    private Gson gson = new Gson();

    //本地数据存储参数：
    private static boolean haveNewPicture = false;
    // Static, so every instance sees the same value. It is set by getMyPictureList after each page
    // and read back through hasMorePictures.
    private static boolean hasMorePictures = false;
    // Set after a successful upload so the next getMyPictureList goes to the server even when no
    // pull-down refresh was asked for. It is cleared as soon as that server path starts.
    private boolean forceRefresh = false;

    private static FlippedDataHelper instance;

    // Starts at 3 per instance; decreaseRetryCount never takes it below zero.
    private int retryCount = 3;

    // Static store created lazily by the isFirst* methods and then reused. The like-open methods
    // create a fresh store on each call instead.
    private static PreferencesStore preferenceHelper;

    // Public, so getInstance is not the only way to obtain an object; separate objects do not
    // share the non-static fields.
    public FlippedDataHelper() {
    }

    // Lazily creates the shared instance. Null is checked once without the lock and again while
    // holding the class lock, so threads that race past the first check still end up with one
    // object.
    public static FlippedDataHelper getInstance() {
        if (instance == null) {
            synchronized (FlippedDataHelper.class) {
                if (instance == null) {
                    instance = new FlippedDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 目前始终返回true
     */

    public static boolean isPathAllowed(String path) {

        return true;
    }

    /**
     * 读取一个文本文件，文件不存在时返回null
     */
    private static String readTextFile(String filePath) {

        // A null or empty path returns null, exactly like a missing file. Callers that feed the
        // result straight into new JSONArray then hit their own error path.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            FileInputStream inputstream = null;
            // Returned unchanged if reading or decoding throws. The caller then parses an empty
            // array rather than getting null.
            String result = "[]";
            try {
                inputstream = new FileInputStream(file);
                // Sizes the buffer from available() and fills it with a single read, then decodes
                // the bytes as UTF-8 below.
                byte[] buffer = new byte[inputstream.available()];
                inputstream.read(buffer);
                result = EncodingUtils.getString(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
        return null;
    }

    // Never returns null. A missing file or unparsable content both yield an empty array, so
    // getOtherPictureCount and getPictureFromCache can use the result directly.
    public static JSONArray getOtherPictureFromCache() {
        JSONArray otherPictureFromCache;
        if (new File(COMMENT_DATA_FILE_PATH).exists()) {
            try {
                otherPictureFromCache = new JSONArray(readTextFile(COMMENT_DATA_FILE_PATH));
                Debug.debug("FlippedDataHelper", "getOtherPictureFromCache: " + readTextFile(COMMENT_DATA_FILE_PATH));
            } catch (JSONException e) {
                e.printStackTrace();
                otherPictureFromCache = new JSONArray();
                Debug.debug("FlippedDataHelper", "getOtherPictureFromCache: " + e);
            }
        } else {
            otherPictureFromCache = new JSONArray();
        }
        return otherPictureFromCache;
    }

    // Removes the first cached feed entry whose photoId matches and rewrites the comment cache
    // file. The return value is always false whether or not anything was removed. If the file is
    // missing, only a debug line is written.
    private boolean deleteSelectedElement(String photoId) {
        if (!FileHelper.exists(COMMENT_DATA_FILE_PATH)) {
            Debug.debug(TAG, "deleteSelectedElement: Cache File Not Exist!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray(readTextFile(COMMENT_DATA_FILE_PATH));
                Debug.debug("FlippedDataHelper", "deleteSelectedElement: before delete" + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Comparing through String.valueOf lets a numeric photoId in the JSON match
                    // the string argument, e.g. 42 matches "42".
                    if (String.valueOf(((JSONObject) jsonArray.get(i)).get(KEY_PHOTO_ID)).equals(photoId)) {
                        // JSONArray.remove only exists from API 19 (KITKAT). Older devices instead
                        // round-trip the array through a Gson list, drop the same index, and write
                        // the list back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsonArray.remove(i);
                            writeTextToFile(COMMENT_DATA_FILE_PATH, String.valueOf(jsonArray), false);
                            // The break stops after the first match, so duplicate ids are removed
                            // one per call.
                            break;
                        } else {
                            // After the Gson round trip only the fields FlippedGetPhotoBean maps
                            // survive. Gson ignores unknown JSON members by default, so on older
                            // devices the rewritten entries can differ from the originals.
                            Type sharedListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
                            }.getType();
                            ArrayList<FlippedGetPhotoBean> list = gson.fromJson(String.valueOf(jsonArray), sharedListType);
                            if (i > -1 && i < list.size()) {
                                list.remove(i);
                            }
                            writeTextToFile(COMMENT_DATA_FILE_PATH, gson.toJson(list, sharedListType), false);
                            Debug.debug(TAG, "deleteSelectedElement: after delete " + gson.toJson(list, sharedListType));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Debug.debug(TAG, "deleteSelectedElement: photoId:" + photoId + " readTextFile:" + readTextFile(COMMENT_DATA_FILE_PATH));
        }
        return false;
    }

    // Removes the entry at a list index, as shown in the feed UI, from the comment cache and
    // always returns false. An index at or past the end leaves the file untouched on the KITKAT
    // path.
    public boolean deletePositionElement(int position) {
        if (!FileHelper.exists(COMMENT_DATA_FILE_PATH)) {
            Debug.debug(TAG, "deleteSelectedElement: Cache File Not Exist!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray(readTextFile(COMMENT_DATA_FILE_PATH));
                Debug.debug(TAG, "deletePositionElement: before delete" + jsonArray);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (jsonArray.length() > position) {
                        jsonArray.remove(position);
                        writeTextToFile(COMMENT_DATA_FILE_PATH, String.valueOf(jsonArray), false);
                    }
                } else {
                    Type sharedListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
                    }.getType();
                    ArrayList<FlippedGetPhotoBean> list = gson.fromJson(String.valueOf(jsonArray), sharedListType);
                    // The range check guards list.remove, which would otherwise throw for a
                    // negative or too-large index. The file is still rewritten on this path, even
                    // when nothing was removed.
                    if (position > -1 && position < list.size()) {
                        list.remove(position);
                    }
                    writeTextToFile(COMMENT_DATA_FILE_PATH, gson.toJson(list, sharedListType), false);
                    Debug.debug(TAG, "deletePositionElement: after delete " + gson.toJson(list, sharedListType));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Same removal as deleteSelectedElement but on the user's own shared-photo cache. deletePhoto
    // calls it after the server confirms a deletion.
    private boolean deletePersonalElement(String photoId) {
        boolean cacheExist = FileHelper.exists(SHARED_DATA_FILE_PATH);
        try {
            if (cacheExist) {
                JSONArray jsonArray = new JSONArray(readTextFile(SHARED_DATA_FILE_PATH));
                Debug.debug(TAG, "deletePersonalElement: before delete" + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (String.valueOf(((JSONObject) jsonArray.get(i)).get(KEY_PHOTO_ID)).equals(photoId)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsonArray.remove(i);
                            writeTextToFile(SHARED_DATA_FILE_PATH, String.valueOf(jsonArray), false);
                            break;
                        } else {
                            Type sharedListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
                            }.getType();
                            ArrayList<FlippedGetPhotoBean> list = gson.fromJson(String.valueOf(jsonArray), sharedListType);
                            if (i > -1 && i < list.size()) {
                                list.remove(i);
                            }
                            writeTextToFile(SHARED_DATA_FILE_PATH, gson.toJson(list, sharedListType), false);
                            Debug.debug(TAG, "deletePersonalElement: after delete " + gson.toJson(list, sharedListType));
                            break;
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把文本写入文件
     */
    private boolean writeTextToFile(String filePath, String content, boolean append) {
        boolean result = false;
        if (content == null) {
            Debug.debug(TAG, "writeTextToLocal: text == null");
        } else {
            FileOutputStream outputStream = null;
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    // Only runs when the file itself is absent. mkdirs on an existing directory is
                    // harmless, and a failure shows up when the stream is opened.
                    new File(file.getParent()).mkdirs();
                }
                outputStream = new FileOutputStream(file, append);
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android
                // and matches the UTF-8 decoding in readTextFile.
                outputStream.write(content.getBytes());
                result = true;
            } catch (Exception e) {
                Debug.debug(TAG, "writeTextToLocal: " + e);
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // Parses the whole comment cache just to count it; a missing or corrupt file counts as 0.
    public static int getOtherPictureCount() {
        return getOtherPictureFromCache().length();
    }

    /**
     * 将bitmap保存至缓存并返回其文件引用
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        // A null bitmap is rejected with an exception rather than a null return, so callers must
        // check before calling.
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null");
        }
        Debug.debug("FlippedDataHelper", "bitmap: " + bitmap.getHeight() + " " + bitmap.getWidth() + " " + bitmap.getRowBytes() * bitmap.getHeight());

        Bitmap scaledBitmap;
        // The long side is capped at 1280 for portrait and landscape images, and the side at 1080
        // for squares. For example, 3000x4000 (w x h) gives 1280/4000 = 0.32, scaling to 960x1280.
        // A 2000x2000 square gives 0.54, scaling to 1080x1080. An 800x600 image keeps ratio 1.
        float ratio = 1;
        if (bitmap.getHeight() > bitmap.getWidth() && bitmap.getHeight() > 1280) {
            ratio = (float) 1280 / bitmap.getHeight(); //bitmap高度大于宽度且高度大于最大控制边长1280，设置缩放比例为（1280 / bitmap的实际高度）
        } else if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getWidth() > 1280) {
            ratio = (float) 1280 / bitmap.getWidth();
        } else if (bitmap.getWidth() == bitmap.getHeight() && bitmap.getWidth() > 1080) {
            ratio = (float) 1080 / bitmap.getWidth();
        }
        // If scaling yields null, the method skips writing and returns null.
        scaledBitmap = BitmapUtil.scale(bitmap, ratio, true);

        if (scaledBitmap != null) {
            Debug.debug("FlippedDataHelper", "resultBitmap: " + scaledBitmap.getHeight() + " " + scaledBitmap.getWidth());
            File pathDir = new File(IMAGE_DIR_PATH);
            if (!pathDir.exists()) {
                pathDir.mkdirs();
                // mkdirs can fail silently, so existence is checked again. A null return tells the
                // caller nothing was saved.
                if (!pathDir.exists()) {
                    Debug.debug("FlippedDataHelper", "The creating of the photo cache file is failed.");
                    return null;
                }
            }

            // A fixed file name means only the latest upload image is kept on disk.
            File tempFile = new File(IMAGE_DIR_PATH, "1" + ".jpg");

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos); // 以JPEG格式、质量80压缩写入文件
                bos.flush();
                bos.close();
                return tempFile;
            } catch (Exception e) {
                e.printStackTrace();
                Debug.error("FlippedDataHelper", e);
                // On a failed write the stream is closed here and null is returned. A partially
                // written file may remain at tempFile.
                StreamUtil.close(bos);
            }
        }
        return null;
    }

    // The feature flag selects a fixed development host; otherwise the base comes from the
    // flipped_base_url string resource. The endpoint fields call this once while the object is
    // being built.
    public String getBaseUrl() {
        if (AppUtils.isFeatureEnabled()) {
            return "https://dev.api.service.example";
        } else {
            // flipped_base_url points the app at the feed server (stubs/java/.../FlippedServer).
            return mContext.getString(R.string.flipped_base_url);
        }
    }

    // Appends the server's new feed entries to the comment cache, dropping the oldest entries from
    // the head so the total lands at CACHE_LIMIT. For example, with 15 cached and 8 new,
    // residualNumber = 5 and differenceValue = 3. Three old entries are removed, leaving 12 + 8 =
    // 20. The file is always rewritten at the end.
    public void handleNewPictureData(String newJsonResultData) {
        File fileCheck = new File(COMMENT_DATA_FILE_PATH);
        JSONArray oldJsonArray = new JSONArray();

        if (fileCheck.exists()) {
            try {
                // If the cached text does not parse, oldJsonArray stays empty and the cache is
                // effectively replaced by the new entries alone.
                oldJsonArray = new JSONArray(readTextFile(COMMENT_DATA_FILE_PATH));
                Debug.debug(TAG, "API2 run: jsonArray.length() = " + oldJsonArray.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // If newJsonResultData does not parse, control jumps to the outer catch. The old array
            // is then written back unchanged.
            JSONArray newJsonArray = new JSONArray(newJsonResultData);
            Debug.debug(TAG, "API2 run: newJsonArray.length() = " + newJsonArray.length());
            int residualNumber = CACHE_LIMIT - oldJsonArray.length();
            Debug.debug(TAG, "API2 run: residualNumber = " + residualNumber);
            // The two tests together mean "more new entries than free slots". When the new entries
            // fit, the else branch simply appends them.
            if (newJsonArray.length() >= residualNumber && newJsonArray.length() != residualNumber) {
                // Trimming only happens when something is cached. With 0 cached and 25 new, all 25
                // are stored, so the cap holds only when the cache already has entries.
                if (oldJsonArray.length() > 0) {
                    // 移除最旧的数据（位于数组头部）
                    int differenceValue = newJsonArray.length() - residualNumber;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Removes from index 0 because the oldest entries sit at the head. For
                        // example, 5 cached and 30 new gives differenceValue 15; removal goes past
                        // the 5 entries, and the result is the 30 new ones.
                        for (int i = 0; i < differenceValue; i++) {
                            oldJsonArray.remove(0);
                        }
                    } else {
                        Type newCacheListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
                        }.getType();
                        ArrayList<FlippedGetPhotoBean> list = gson.fromJson(String.valueOf(oldJsonArray), newCacheListType);
                        for (int i = 0; i < differenceValue; i++) {
                            if (list.size() > 0) {
                                list.remove(0);
                            }
                        }
                        try {
                            oldJsonArray = new JSONArray(gson.toJson(list, newCacheListType));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int i = 0; i < newJsonArray.length(); i++) {
                    try {
                        oldJsonArray.put(newJsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                for (int i = 0; i < newJsonArray.length(); i++) {
                    try {
                        oldJsonArray.put(newJsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "handleNewPictureData: after handle jsonArrayNumbe = " + oldJsonArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeTextToFile(COMMENT_DATA_FILE_PATH, String.valueOf(oldJsonArray), false);
    }

    // Fetches the next batch of other users' photos with only the base signed parameters. It
    // merges them into the comment cache and hands the parsed list to the callback.
    public void getOtherPictureList(String deviceId, int page, final PhotoListCallback callback) {
        SignedParams signedParams = new SignedParams();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        FormBody.Builder encodeBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : signedParams.params
                .entrySet()) {
            encodeBuilder.add(param.getKey(), param.getValue());
        }

        // The signature is added to the form only and not to signedParams.params, so it never
        // signs itself. It covers exactly the entries added in the loop above.
        FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();
        Request request = new Request.Builder().post(formBody).url(apiOtherPhotoListUrl).build();
        // OkHttp runs both callback methods on its own worker thread. Callers must switch to the
        // main thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean getPictureResult = false;
                String otherPictureResult = response.body().string();
                ArrayList<FlippedGetPhotoBean> list = new ArrayList<>();
                Log.e(TAG, "onResponse: API2 " + otherPictureResult);

                // Success is a substring test on the whole body, not a parsed status field.
                if (otherPictureResult.contains("success")) {
                    Object jsonValue = JsonHelper.getJsonValue(otherPictureResult, "data");
                    if (jsonValue != null) {
                        String data = String.valueOf(jsonValue);
                        Debug.debug(TAG, "API2.1 run: data: " + data);
                        // The cache is updated before the list is parsed, so the file already
                        // holds the new entries when onSuccess runs.
                        handleNewPictureData(data);
                        Type newCacheListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
                        }.getType();
                        list = gson.fromJson(String.valueOf(data), newCacheListType);
                    }
                    // A body that contains "success" but has no data still reports true, together
                    // with an empty list.
                    getPictureResult = true;
                } else {
                    Debug.debug(TAG, "API2.1 run: ERROR");
                }
                Debug.debug(TAG, "API2 run: getPictureResult: " + getPictureResult + "list.size():" + list.size());
                callback.onSuccess(list, getPictureResult);
            }
        });
    }

    // Serves the user's own shared photos either from SHARED_DATA_FILE_PATH or from the server,
    // ten per page. The server is used when isDownRefresh is true, when an upload has set
    // forceRefresh, or when the cache is missing, empty or unreadable.
    public void getMyPictureList(String deviceId, final SharedPhotosCallback callback, final String lastPhotoId, boolean isDownRefresh) {

        if (!isDownRefresh && !forceRefresh) {
            Debug.debug(TAG, "API4 else");
            //从缓存中获取
            if ("".equals(lastPhotoId)) {
                if (!new File(SHARED_DATA_FILE_PATH).exists()) {
                    // A missing cache is created as an empty array. The method then calls itself
                    // with isDownRefresh true, so the first load always comes from the server.
                    writeTextToFile(SHARED_DATA_FILE_PATH, "[]", false);
                    getMyPictureList(deviceId, callback, lastPhotoId, true);
                } else {
                    JSONArray getCacheJsonArray = new JSONArray();
                    ArrayList<FlippedSharedPhotoBean> list = new ArrayList<>();
                    try {

                        Debug.debug("FlippedDataHelper", "API4 getMyPictureList: 从本地缓存加载个人分享图片列表");
                        getCacheJsonArray = new JSONArray(readTextFile(SHARED_DATA_FILE_PATH));
                        Type sharedListType = new TypeToken<ArrayList<FlippedSharedPhotoBean>>() {
                        }.getType();
                        list = gson.fromJson(String.valueOf(getCacheJsonArray), sharedListType);
                        Debug.debug("FlippedDataHelper", "getMyPictureList: " + list.size() + " lastPhotoId:" + lastPhotoId);
                        // An empty cache also falls through to a server fetch, so the callback is
                        // not handed an empty cached page.
                        if (list.size() == 0) {
                            getMyPictureList(deviceId, callback, lastPhotoId, true);
                        } else if (list.size() == 0 || list.size() % 10 != 0) {
                            callback.onSuccess(list, false);
                            setHasMorePictures(false);
                        } else {
                            callback.onSuccess(list, true);
                            setHasMorePictures(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getMyPictureList(deviceId, callback, lastPhotoId, true);
                    }
                }
            }
        } else {
            // Cleared before the request goes out, so one upload causes exactly one forced server
            // refresh.
            forceRefresh = false;
            //从服务器上刷新
            SignedParams signedParams = new SignedParams();
            signedParams.params.put(KEY_LAST_PHOTO_ID, lastPhotoId);
            // The page size sent here must stay 10 to match the exact-10 check that decides
            // hasMorePictures in the reply.
            signedParams.params.put(KEY_SIZE, String.valueOf(10));

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            FormBody.Builder encodeBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : signedParams.params
                    .entrySet()) {
                encodeBuilder.add(param.getKey(), param.getValue());
            }

            FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();

            Request request = new Request.Builder().post(formBody).url(apiPhotoListUrl)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Debug.debug(TAG, "API4 onResponse: result: " + result);

                    ArrayList<FlippedSharedPhotoBean> list = new ArrayList<>();
                    File fileCheck = new File(SHARED_DATA_FILE_PATH);
                    // An empty cursor means page one: the cache is emptied first so fresh results
                    // replace it. Later pages append to what is already stored.
                    if ("".equals(lastPhotoId)) {
                        writeTextToFile(SHARED_DATA_FILE_PATH, "[]", false);
                        Debug.debug(TAG, "API4 onResponse: page == 1 有新数据，清空原缓存。");
                    }

                    JSONArray newJsonArray = new JSONArray();
                    // The file exists at this point even on page one, because the line above just
                    // wrote "[]" to it.
                    if (fileCheck.exists()) {
                        try {
                            newJsonArray = new JSONArray(readTextFile(SHARED_DATA_FILE_PATH));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (result.contains(SUCCESS_VALUE)) {
                        Object jsonValue = JsonHelper.getJsonValue(result, "data");
                        if (null != jsonValue) {
                            Object value = JsonHelper.getJsonValue(String.valueOf(jsonValue), "photoArray");
                            if (null != value) {
                                //获取分享图片列表成功
                                String photoArray = String.valueOf(value);
                                if (!"[]".equals(photoArray)) {
                                    Debug.debug("FlippedDataHelper", "API4 run: photoArray:\n" + photoArray);
                                    try {
                                        // The same photoArray text is parsed twice: once as raw
                                        // JSON to keep the stored entries verbatim, and once
                                        // through Gson for the callback list. The two stay
                                        // index-aligned in the loop.
                                        JSONArray jsonArray = new JSONArray(photoArray);
                                        Type sharedListType = new TypeToken<ArrayList<FlippedSharedPhotoBean>>() {
                                        }.getType();
                                        list = gson.fromJson(photoArray, sharedListType);
                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                //追加到旧数据之后
                                                newJsonArray.put(jsonArray.get(i));
                                                String url = list.get(i).url;
                                                String middle_url = list.get(i).middle_url;
                                                //预加载图片，优先中图
                                                if (middle_url != null && !TextUtils.isEmpty(middle_url)) {
                                                    // Integer.MIN_VALUE is Glide's original-size marker.
                                                    // Each photo is therefore fetched at full size into
                                                    // Glide's cache ahead of display, using middle_url
                                                    // when present and url otherwise.
                                                    Glide.with(mContext).load(middle_url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                                } else {
                                                    Glide.with(mContext).load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                                }
                                            }
                                            //写入本地缓存
                                            writeTextToFile(SHARED_DATA_FILE_PATH, String.valueOf(newJsonArray), false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        Debug.debug(TAG, "API4" + result);
                    }
                    // Exactly 10 items, the requested page size, means another page may exist.
                    // Failures and short pages report false and clear the static flag.
                    if (list.size() == 10) {
                        callback.onSuccess(list, true);
                        setHasMorePictures(true);
                    } else {
                        callback.onSuccess(list, false);
                        setHasMorePictures(false);
                    }
                }
            });
        }
    }

    // Fetches new-comment notices for the device without caching them. On a reply, the parsed
    // CommentedBean list and a success flag go to the callback, and an empty list is sent when
    // there is no data.
    @Nullable
    public void getCommentList(String deviceId, final CommentListCallback callback) {
        SignedParams signedParams = new SignedParams();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        FormBody.Builder encodeBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : signedParams.params
                .entrySet()) {
            encodeBuilder.add(param.getKey(), param.getValue());

        }
        FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(apiNewCommentNoticeUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean result = false;
                String getCommentResult = response.body().string();
                ArrayList<CommentedBean> list = new ArrayList<>();
                // As elsewhere, success is a substring match on the raw body. A missing data field
                // leaves result false even when the body says success.
                if (getCommentResult.contains(SUCCESS_VALUE)) {
                    Object jsonValue = JsonHelper.getJsonValue(getCommentResult, "data");
                    if (jsonValue != null) {
                        String data = String.valueOf(jsonValue);
                        Debug.debug(TAG, "API5 onResponse: " + data);
                        result = true;
                        Type newCacheListType = new TypeToken<ArrayList<CommentedBean>>() {
                        }.getType();
                        list = gson.fromJson(data, newCacheListType);
                    }
                } else {
                    Debug.debug(TAG, "API5" + getCommentResult);
                }
                Debug.debug(TAG, "API5 onResponse: " + result);

                callback.onSuccess(list, result);
            }
        });

    }

    // Uploads the image file as a multipart form together with the signed parameters. A returned
    // URL is reported to the callback and also pre-warms Glide with it.
    public void uploadAndShare(String deviceId, File file, final UploadCallback callback) {
        // A null file reports failure through onSuccess(null, false) straight away on the calling
        // thread, without any network call.
        if (file != null) {
            SignedParams signedParams = new SignedParams();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : signedParams.params.entrySet()) {
                bodyBuilder.addFormDataPart(param.getKey(), param.getValue());
            }
            // The file is sent as a binary part named after KEY_CONTENT. The signature covers only
            // the text parameters, not the file bytes.
            MultipartBody requestBody = bodyBuilder
                    .addFormDataPart(KEY_CONTENT, file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .addFormDataPart(KEY_SECRET, signedParams.buildSignature())
                    .build();


            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(apiUploadAndShareUrl)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Debug.debug(TAG, "API1 onFailure: " + e);
                    callback.onFailure(e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    boolean result = true;
                    String getUrlResult = response.body().string();
                    Debug.debug(TAG, "API1 onResponse: " + getUrlResult);
                    // The analytics event fires on any HTTP 200, before the body has been checked
                    // for success.
                    if (response.code() == 200) {
                        android.app.Application application = BaseApplication.getApplication();
                        FirebaseEventLogger.logEvent(application, "http_response_success_upload_photo", null);
                    }
                    if (getUrlResult.contains(SUCCESS_VALUE)) {
                        // Marks the own-photo cache as stale, so the next getMyPictureList fetches
                        // from the server and picks up the new photo.
                        forceRefresh = true;
                        Object jsonValue = JsonHelper.getJsonValue(getUrlResult, "data");
                        // Backslashes are stripped so an escaped JSON string in data can be parsed
                        // again to read its url field.
                        String replace = String.valueOf(jsonValue).replace("\\", "");
                        Object picUrl = JsonHelper.getJsonValue(replace, "url");
                        String url = String.valueOf(picUrl);
                        // String.valueOf(null) yields the text "null", so this test is what
                        // catches a missing url.
                        if (!"null".equals(url)) {
                            //原图自动加载到内存缓存
                            Glide.with(mContext).load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                            callback.onSuccess(url, true);
                        } else {
                            callback.onSuccess(null, false);
                            result = false;
                        }

                    } else {
                        Debug.debug(TAG, getUrlResult);
                        callback.onSuccess(null, false);
                        result = false;
                    }
                    Debug.debug(TAG, "API1 onResponse: " + result);


                }
            });

        } else {
            callback.onSuccess(null, false);
        }
    }

    // Deletes one of the user's own photos on the server. When the reply contains success, the
    // same photo is also removed from the local shared-photo cache before the callback runs.
    public void deletePhoto(String deviceId, final String photoId, final ResultCallback callback) {
        SignedParams signedParams = new SignedParams();
        signedParams.params.put(KEY_PHOTO_ID, photoId);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        FormBody.Builder encodeBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : signedParams.params
                .entrySet()) {
            encodeBuilder.add(param.getKey(), param.getValue());

        }
        FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(apiDeletePhotoUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean deleteResult = false;
                String responseBody = response.body().string();
                Debug.debug(TAG, "api6 onResponse: " + responseBody);
                if (responseBody.contains(SUCCESS_VALUE)) {
                    deleteResult = true;
                    deletePersonalElement(photoId);
                } else {
                    Debug.debug(TAG, responseBody);
                }

                Debug.debug(TAG, "API6 onResponse: " + deleteResult);
                callback.onResult(deleteResult);
            }
        });

    }

    // Sends a comment of the given type and content on another user's photo. The callback receives
    // whether the reply contains success.
    public void commentPicture(String deviceId, String photoId, String photoOwnerDeviceId, String commentType, String commentContent, final ResultCallback callback) {
        SignedParams signedParams = new SignedParams();
        signedParams.params.put(KEY_PHOTO_ID, photoId);
        signedParams.params.put(KEY_PHOTO_OWNER_DEVICE_ID, photoOwnerDeviceId);
        signedParams.params.put(KEY_TYPE, commentType);
        signedParams.params.put(KEY_CONTENT, commentContent);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        FormBody.Builder encodeBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : signedParams.params
                .entrySet()) {
            encodeBuilder.add(param.getKey(), param.getValue());
            // Logs every form field, the comment text included, at error level.
            Log.e(TAG, "commentPicture: API3 :" + param.getKey() + ": " + param.getValue());

        }
        FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(apiCommentPhotoUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
                Debug.error(TAG, e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String commentResult = response.body().string();
                Debug.debug(TAG, "API3 onResponse: " + commentResult);
                callback.onResult(commentResult.contains(SUCCESS_VALUE));
            }
        });
        // Removes the photo from the local feed cache as soon as the request is queued. This runs
        // on the calling thread and does not depend on the server's reply.
        deleteSelectedElement(photoId);
    }

    // Asks the server to switch the like feature on or off. The result is true only when the reply
    // contains success and carries a data field; the local preference is not changed here.
    public void closeOrOpenLike(String deviceId, boolean isOpen, final ResultCallback callback) {
        String closeOrOpenState = isOpen ? "open" : "close";
        SignedParams signedParams = new SignedParams();
        signedParams.params.put(KEY_CLOSE_OR_OPEN, closeOrOpenState);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        FormBody.Builder encodeBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : signedParams.params
                .entrySet()) {
            encodeBuilder.add(param.getKey(), param.getValue());

        }
        FormBody formBody = encodeBuilder.add("secret", signedParams.buildSignature()).build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(apiCloseOrOpenUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean closeOrOpenResult = false;
                String responseBody = response.body().string();
                if (responseBody.contains(SUCCESS_VALUE)) {
                    Object jsonValue = JsonHelper.getJsonValue(responseBody, "data");
                    if (jsonValue != null) {
                        String data = String.valueOf(jsonValue);
                        Debug.debug(TAG, "API7 onResponse: " + data);
                        closeOrOpenResult = true;
                    }
                } else {
                    Debug.debug(TAG, responseBody);
                }
                Debug.debug(TAG, "API7 onResponse: " + closeOrOpenResult);

                callback.onResult(closeOrOpenResult);
            }
        });
    }

    // Sets the static fallback only. isHaveNewPicture returns the stored preference whenever one
    // exists.
    public void setHaveNewPicture(boolean value) {
        haveNewPicture = value;
    }

    public void setHasMorePictures(boolean value) {
        hasMorePictures = value;
    }

    // getOtherPictureFromCache never returns null, so this always parses the cached array, which
    // may be empty, into beans.
    public ArrayList<FlippedGetPhotoBean> getPictureFromCache() {
        ArrayList<FlippedGetPhotoBean> list = new ArrayList<>();
        JSONArray jsonArray = getOtherPictureFromCache();
        if (jsonArray != null) {
            Debug.debug(TAG, "getPictureFromCache: " + jsonArray.length());
            Type sharedListType = new TypeToken<ArrayList<FlippedGetPhotoBean>>() {
            }.getType();
            list = gson.fromJson(String.valueOf(jsonArray), sharedListType);
        }
        return list;
    }

    // Used by getOtherPictureList. result is true when the body contained success, even if the
    // list is empty.
    public interface PhotoListCallback {
        void onFailure(IOException e);

        void onSuccess(ArrayList<FlippedGetPhotoBean> list, boolean result);
    }

    public interface CommentListCallback {
        void onFailure(IOException e);

        void onSuccess(ArrayList<CommentedBean> list, boolean result);
    }

    // onSuccess(null, false) also covers a null file, a body without success, and a reply with no
    // url.
    public interface UploadCallback {
        void onFailure(IOException e);

        void onSuccess(String url, boolean result);
    }

    // onResult carries the outcome of the success check for deletePhoto, commentPicture and
    // closeOrOpenLike.
    public interface ResultCallback {
        void onFailure(IOException e);

        void onResult(boolean result);
    }

    // hasMorePictures follows the rules in getMyPictureList: a multiple of 10 when read from
    // cache, exactly 10 when read from the server.
    public interface SharedPhotosCallback {
        void onFailure(IOException e);

        void onSuccess(ArrayList<FlippedSharedPhotoBean> list, boolean hasMorePictures);
    }

    public interface TextCallback {
        void onFailure(IOException e);

        void onSuccess(String json);
    }

    // Stores the like-open choice in the LikeConfig preferences, using a new store object on each
    // call.
    public void setLikeOpen(boolean isOpen) {
        PreferencesStore preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        if (isOpen) {
            preferenceHelper.putBoolean(KEY_LIKE_OPEN, true);
        } else {
            preferenceHelper.putBoolean(KEY_LIKE_OPEN, false);
        }
    }

    // Resets only the other-users feed cache to an empty array; the own-photo cache is left as it
    // is.
    public void clearCache() {
        writeTextToFile(COMMENT_DATA_FILE_PATH, "[]", false);
    }

    // One-shot flag that returns true the first time and false from then on. Reading it also
    // records the use, so call it only at the point where the first-use behaviour is actually
    // shown. The methods below work the same way, each with its own key.
    public boolean isFirstUseLike() {
        if (preferenceHelper == null) {
            preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        }
        boolean isFirstUse = preferenceHelper.getBoolean("FIRST_USE_LIKE2", true);
        if (isFirstUse) preferenceHelper.putBoolean("FIRST_USE_LIKE2", false);
        return isFirstUse;
    }

    // One-shot first-use flag for preview, stored under its own key in LikeConfig.
    public boolean isFirstUsePreview() {
        if (preferenceHelper == null) {
            preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        }
        boolean isFirstUse = preferenceHelper.getBoolean("isFristUseLIKEPreview", true);
        if (isFirstUse) preferenceHelper.putBoolean("isFristUseLIKEPreview", false);
        return isFirstUse;
    }

    // One-shot first-use flag for taking a picture.
    public boolean isFirstUseTakePicture() {
        if (preferenceHelper == null) {
            preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        }
        boolean isFirstUse = preferenceHelper.getBoolean("isFristUseLIKETakePicture", true);
        if (isFirstUse) preferenceHelper.putBoolean("isFristUseLIKETakePicture", false);
        return isFirstUse;
    }

    // One-shot first-use flag for the beauty screen.
    public boolean isFirstUseBeauty() {
        if (preferenceHelper == null) {
            preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        }
        boolean isFirstUse = preferenceHelper.getBoolean("isFristUseLIKEBeauty", true);
        if (isFirstUse) preferenceHelper.putBoolean("isFristUseLIKEBeauty", false);
        return isFirstUse;
    }

    // One-shot first-use flag for the flipped beauty screen.
    public boolean isFirstFlippedBeauty() {
        if (preferenceHelper == null) {
            preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        }
        boolean isFirstUse = preferenceHelper.getBoolean("isFristFlippedLIKEBeauty", true);
        if (isFirstUse) preferenceHelper.putBoolean("isFristFlippedLIKEBeauty", false);
        return isFirstUse;
    }

    // A value stored in preferences wins; the in-memory haveNewPicture is only the default when
    // none is stored.
    public boolean isHaveNewPicture() {
        return new PreferencesStore(mContext, PREF_NAME_LIKE_CONFIG).getBoolean(KEY_HAVE_NEW_PICTURE, haveNewPicture);
    }

    // Reflects the last page seen by getMyPictureList, whether it came from cache or server.
    public boolean hasMorePictures() {
        return hasMorePictures;
    }

    public int getRetryCount() {
        return retryCount;
    }

    // Counts down the per-instance retry budget and stops at zero.
    public void decreaseRetryCount() {
        if (retryCount > 0) {
            retryCount--;
        }
    }

    // Defaults to open (true) until setLikeOpen has stored a value.
    public boolean isLikeOpen() {
        PreferencesStore preferenceHelper = new PreferencesStore(mContext, FlippedDataHelper.PREF_NAME_LIKE_CONFIG);
        return preferenceHelper.getBoolean(KEY_LIKE_OPEN, true);
    }

    // The base parameter set shared by every request. Each method adds its own fields to params
    // and then calls buildSignature; the form is built from params before the signature is
    // computed.
    class SignedParams {
        Map<String, String> params = new HashMap<>();

        SignedParams() {

            params.put(KEY_APP_ID, appId);
            params.put(KEY_DEVICE_ID, DeviceIdUtils.getDeviceIdCached());
            params.put(KEY_LANG, "en");
            params.put(KEY_APP_VER, AppVersionUtil.getAppVersion(mContext));
            params.put(KEY_GAID, DeviceIdUtils.getGaidCached());
            // The timestamp is fixed when this object is created, so it and the signature describe
            // the same moment.
            params.put(KEY_TIME_STAMP, String.valueOf((int) (System.currentTimeMillis() / 1000)));
        }

        /**
         * 用MD5加密 按照ASCLL码自然排序（小到大）
         * <br/>
         * <p>对 keys 进行字典升序排序</p>
         */
        String buildSignature() {
            String result = null;
            // With no parameters, there is nothing to sign and null is returned.
            if (params != null && params.size() > 0) {
                // params is replaced by a key-sorted TreeMap. Any iteration after this point sees
                // sorted order, while the form fields were already added in HashMap order.
                params = sortParams(params);
                StringBuilder sb = new StringBuilder();
                Set<Map.Entry<String, String>> set = params.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    // Builds key=encodedValue pairs joined by '&'. For example, appid=A and
                    // lang=en give "appid=A&lang=en". The single-argument URLEncoder.encode turns
                    // spaces into '+'.
                    sb.append(entry.getKey()).append("=").append(
                            URLEncoder.encode(entry.getValue())).append(
                            "&");
                }
                // Drops the trailing '&' left by the loop; the size check above guarantees there
                // is at least one pair.
                sb.deleteCharAt(sb.length() - 1);
                Log.e(TAG, "keySortAndMD5: " + sb.toString() + " " + DigestUtils
                        .digestString(sb.toString()));
                // The string is digested again after being logged; the digest from DigestUtils is
                // what the server receives as the signature.
                result = DigestUtils.digestString(sb.toString());

            }
            return result;
        }

        /**
         * Returns null for a null or empty map, so buildSignature relies on its own size check
         * before calling this.
         */
        Map<String, String> sortParams(Map<String, String> queryParams) {
            Map<String, String> sorted = null;
            if (queryParams != null && !queryParams.isEmpty()) {
                sorted = new TreeMap<>(new ParamKeyComparator());
                sorted.putAll(queryParams);
            }
            return sorted;
        }

        /**
         * Orders keys by String.compareTo, which compares UTF-16 code units and so puts uppercase
         * before lowercase. For example, "appVer" sorts before "appid" because 'V' (0x56) is below
         * 'i' (0x69). Changing this order changes every signature.
         */
        class ParamKeyComparator implements Comparator<String> {

            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String str1, String str2) {
                return str1.compareTo(str2);
            }
        }

    }
}
