/*
 * Decodes local and asset images at a bounded size with EXIF rotation, and displays network images
 * through Glide. For http(s) images there is also a disk cache of its own: each URL maps to a
 * hashed file under the image cache directory. displayCachedImage uses that file when it decodes
 * as a valid image. Otherwise it hands the URL to loadUrlIntoView, whose Glide target shows the
 * result and writes bitmap drawables back to the same path as PNG. getCachePath creates an empty
 * placeholder file, so cache validity is decided by isValidImage, not by whether the file exists.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.commsource.utils.BitmapUtil;
import com.commsource.utils.FileHelper;
import com.renvozo.beautyplusme.album.loader.ImageUtils;
import com.renvozo.beautyplusme.home.widget.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.HashUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载相关的方法
 */
public class ImageLoader {


    /**
     * Upper bound in pixels for each decode dimension, used to clamp requested sizes and to pick
     * the sample size.
     */
    public static final int MAX_IMAGE_SIZE = 1280;
    /**
     * Codes accepted by saveDrawable. Any other value writes nothing to the file.
     */
    public static final int COMPRESS_JPEG_85 = 1;
    public static final int COMPRESS_PNG = 2;
    public static final int COMPRESS_JPEG_75 = 3;
    public static final int COMPRESS_JPEG_100 = 4;

    private static final String TAG = "MyImageLoader";


    public static Bitmap loadBitmap(Context context, String imagePath, int maxWidth, int maxHeight, boolean isAssetsResource) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        // A bound that is zero, negative or larger than 1280 is replaced by 1280, so callers can
        // pass 0 to mean the default.
        if (maxHeight > MAX_IMAGE_SIZE || maxHeight <= 0) {
            maxHeight = MAX_IMAGE_SIZE;
        }
        if (maxWidth > MAX_IMAGE_SIZE || maxWidth <= 0) {
            maxWidth = MAX_IMAGE_SIZE;
        }

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled = false stops density-based scaling, so only inSampleSize changes the decoded
        // size.
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int[] size = null;
        if (isAssetsResource) {
            size = ImageUtils.getImageSize(context, imagePath);
        } else {
            size = BitmapUtil.getImageSize(imagePath);
        }
        int scale = 1;
        if (size != null) {
            // The sample size comes from the smaller of the integer ratios, so neither side is
            // shrunk below its bound. A 4000x3000 image with 1280 bounds gives min(3, 2) = 2. The
            // decoder may round a sample size down to a power of two.
            scale = Math.min(size[0] / maxWidth, size[1] / maxHeight);
        }
        if (scale > 1) {
            opts.inSampleSize = scale;
        }
        opts.inDither = false;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;

        Bitmap result = null;
        if (isAssetsResource) {
            AssetManager am = context.getResources().getAssets();
            try {
                InputStream is = am.open(imagePath);
                result = BitmapFactory.decodeStream(is, null, opts);
                is.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            result = BitmapFactory.decodeFile(imagePath, opts);
            // Only file images get their rotation corrected; asset images are returned as decoded.
            // The rotated copy is made with filtering enabled.
            int degrees = com.commsource.utils.BitmapUtil.getRotationDegree(imagePath);
            if (degrees != 0 && result != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
        }
        return result;

    }

    public static Bitmap loadScaledBitmap(String imagePath) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int[] size = com.commsource.utils.BitmapUtil.getImageSize(imagePath);
        int scale = 1;
        if (size != null) {
            // Unlike loadBitmap, this takes the larger ratio against the fixed 1280 bound.
            // 4000x3000 gives max(3, 2) = 3. A side under 2560 gives a ratio of 1, so no sampling
            // is applied.
            scale = Math.max(size[0] / MAX_IMAGE_SIZE, size[1] / MAX_IMAGE_SIZE);
        }
        if (scale > 1) {
            opts.inSampleSize = scale;
        }
        opts.inDither = false;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        Bitmap result = BitmapFactory.decodeFile(imagePath, opts);
        int degrees = com.commsource.utils.BitmapUtil.getRotationDegree(imagePath);
        if (degrees != 0 && result != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        return result;
    }


    private static String getImageCacheDir(Context context) {
        // Cache files live in an imageCache subfolder of the directory returned by
        // FileHelper.getDiskCacheDir.
        return FileHelper.getDiskCacheDir(context) + "/imageCache/";
    }

    /**
     * The cache file name is a digest of the whole URL, so each URL gets its own file. A missing
     * file is created empty as a side effect, which is why callers also validate the contents.
     */
    private static String getCachePath(Context context, String url) {
        String cacheDir = getImageCacheDir(context);
        String fileName = HashUtils.hash(url);
        String path = cacheDir + (cacheDir.endsWith("/") ? "" : "/") + fileName;
        File cacheFile = new File(path);
        if (!cacheFile.isFile()) {
            createFileIfAbsent(cacheDir, fileName);
        }
        return path;
    }


    public static void loadImage(final Context context, String realImage, ImageView iv, int defaultResource) {
        // Any null or empty argument makes the call do nothing, not even set the default image.
        if (null == context || TextUtils.isEmpty(realImage) || null == iv) {
            return;
        }

        boolean isHttp = URLUtil.isHttpUrl(realImage) || URLUtil.isHttpsUrl(realImage);


        if (isHttp) {
            // Remote images are center-cropped, with the default resource shown while loading and
            // on error. Glide caches both the source and the transformed result on disk.
            GlideHelper.getRequestManager(context)
                    .load(realImage)
                    .centerCrop()
                    .setPlaceholderResource(defaultResource)
                    .setErrorResource(defaultResource)
                    .setDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(iv);

            // Glide's memory is trimmed right after the request is queued, on every remote load.
            Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } else {
            File file = new File(realImage);
            if (file.isFile()) {
                // A local path is decoded on the calling thread with the 1280 limit and EXIF
                // rotation; anything that is not an existing file shows the default resource.
                iv.setImageBitmap(loadScaledBitmap(realImage));
            } else {
                iv.setImageResource(defaultResource);
            }
        }

    }


    /**
     * 将Drawable保存为图片文件
     *
     * @param compress 1:jpeg(85), 2:png, 3:jpeg(75), 4:jpeg(100)
     * @return 图片有效时返回true
     */
    public static boolean saveDrawable(String downFile, Drawable res_draw, int compress) {
        boolean saveSucc = false;
        if (res_draw != null) {
            // The drawable must be a BitmapDrawable or this cast throws. A missing or recycled
            // bitmap returns false before any file is opened.
            Bitmap bitmap = ((BitmapDrawable) res_draw).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return saveSucc;
            }
            File destPictureFile = new File(downFile);
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(destPictureFile));
                if (compress == COMPRESS_JPEG_85) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                } else if (compress == COMPRESS_PNG) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } else if (compress == COMPRESS_JPEG_75) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                } else if (compress == COMPRESS_JPEG_100) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
            } catch (FileNotFoundException e1) {
                Debug.logException(e1);
            }
            // true only means a usable bitmap was found. It is also returned when the file could
            // not be opened or the compress code was unknown.
            saveSucc = true;
        }
        return saveSucc;
    }


    /**
     * 创建文件,包括文件夹及包含的文件，已存在的文件会被删除后重新创建
     *
     * @param dirPath  文件夹路径
     * @param fileName 文件名
     */
    public static boolean createFileIfAbsent(String dirPath, String fileName) {
        boolean isCreated = false;
        try {
            File dir = new File(dirPath);
            boolean exist = dir.exists();
            if (!exist) {
                exist = dir.mkdirs();
            }
            isCreated = exist;
            if (exist) {
                // The directory and name are joined without a separator, so dirPath must end with
                // "/". getCachePath's directory does.
                File file = new File(dirPath + fileName);
                if (file.exists()) {
                    file.delete();
                }
                // The result is false when the directory cannot be made or the new file cannot be
                // created.
                isCreated = file.createNewFile();
            }
        } catch (IOException e) {
            Debug.logException(e);
        }
        return isCreated;
    }


    /**
     * 显示gif图片
     *
     * @param gifLink 完整的gif图片URL路径
     */
    public static void displayGif(Context context, String gifLink, ImageView iconGif, int
            defaultResource) {

        if (null == context || null == iconGif) {
            return;
        }
        if (TextUtils.isEmpty(gifLink)) {
            iconGif.setImageResource(defaultResource);
        } else if (URLUtil.isHttpUrl(gifLink) || URLUtil.isHttpsUrl(gifLink)) {
            // Only http(s) links ending in "gif" are loaded. An empty link shows the default
            // image. Any other link leaves the view unchanged.
            if (gifLink.endsWith("gif")) {
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(defaultResource).error(defaultResource);
                Glide.with(context).asGif().load(gifLink).apply(requestOptions)
                        .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide go on to set the resource
                        // or the error placeholder itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                            boolean isFirstResource) {
                        return false;
                    }
                }).into(iconGif);
            }
        }
    }

    /**
     * 验证本地图片是否可用
     *
     * @param realImage 图片路径
     */
    private static boolean isValidImage(
            String realImage) {
        // A URL is never treated as a valid local file, so callers must pass a cache path.
        if (URLUtil.isHttpUrl(realImage) || URLUtil.isHttpsUrl(realImage)) {
            return false;
        }

        if (!TextUtils.isEmpty(realImage)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated. The empty file made by
            // getCachePath, or a truncated download, leaves the width or height at zero or below
            // and fails the check.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(realImage, opts);
            if (opts.mCancel || opts.outWidth <= 0 || opts.outHeight <= 0) {
                Log.v(TAG, "loaderAndDownloadToSD -- 图片已损毁 " + "localPath: " + realImage);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 网络图片优先使用本地缓存显示，缓存不可用时从网络加载
     *
     * @param realImage            图片路径
     * @param iconImage            显示图片的控件
     * @param defaultImageResource 未找到图片时显示的默认图片ID
     */
    public static void displayCachedImage(final Context context, String realImage, ImageView
            iconImage, int defaultImageResource) {

        if (null == context || null == iconImage) {
            return;
        }
        if (TextUtils.isEmpty(realImage)) {
            iconImage.setImageResource(defaultImageResource);
            return;
        }

        boolean isHttp = URLUtil.isHttpUrl(realImage) || URLUtil.isHttpsUrl(realImage);
        boolean isLocalPathInvalid = false;
        String localPath = realImage;
        if (isHttp) {
            // A missing cache file is created empty here, so the isFile test alone would pass.
            // isValidImage is what rejects it until a real download has been written.
            localPath = getCachePath(context, realImage);
            if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile()
                    || !isValidImage(localPath)) {
                localPath = realImage;
                isLocalPathInvalid = true;
            }
        }

        // With a valid cache the local file is decoded directly. Otherwise the original URL goes
        // through Glide, which downloads it and fills the cache for next time.
        loadUrlIntoView(context, localPath, iconImage, defaultImageResource);
        if (!isLocalPathInvalid) {
            Log.v(TAG, "loaderAndDownloadToSD -- 不下载图片 " + "imageUrl: " + realImage);
        }
    }

    /**
     * 加载图片到指定的ImageView，网络图片加载完成后保存到本地缓存
     */
    public static void loadUrlIntoView(final Context context, String realImage, ImageView
            iconImage, int defaultImageResource) {
        boolean isHttp = URLUtil.isHttpUrl(realImage) || URLUtil.isHttpsUrl(realImage);
        if (isHttp) {
            // The same hashed path that displayCachedImage checks, so a saved result is found on
            // the next call.
            final String cachePath = getCachePath(context, realImage);
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(defaultImageResource).error(defaultImageResource).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            // A custom target replaces Glide's default into(ImageView) so the drawable can be
            // copied to the cache file once it arrives.
            Glide.with(context).load(realImage).apply(requestOptions).into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(iconImage) {

                @Override
                protected void setResource(@Nullable Drawable resource) {
                    // The callback also fires with null when the request is cleared. The view is
                    // left untouched then and nothing is saved.
                    if (getView() == null || resource == null) {
                        return;
                    }
                    ImageView iconView = getView();
                    iconView.setImageDrawable(resource);

                    if (!TextUtils.isEmpty(cachePath) && resource instanceof BitmapDrawable) {
                        // Bitmap resources are always saved as PNG, whatever the source format.
                        // The result of saveDrawable is ignored.
                        ImageLoader.saveDrawable(cachePath, resource, COMPRESS_PNG);
                    }
                }
            });
        } else {
            File file = new File(realImage);
            if (file.isFile()) {
                iconImage.setImageBitmap(loadScaledBitmap(realImage));
            } else {
                iconImage.setImageResource(defaultImageResource);
            }
        }
    }

    public static void displayThumbnail(Context context, String thumbUrl, ImageView iconImage,
                                        int defaultImageResource) {
        // There are no null checks and no crop transformation here, unlike loadImage; the URL is
        // passed to GlideHelper as given.
        GlideHelper.getRequestManager(context)
                .load(thumbUrl)
                .setPlaceholderResource(defaultImageResource)
                .setErrorResource(defaultImageResource)
                .into(iconImage);


    }

}
