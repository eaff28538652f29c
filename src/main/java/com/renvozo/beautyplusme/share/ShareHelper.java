package com.renvozo.beautyplusme.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareHelper {

    public static final String PACKAGE_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_LINE = "jp.naver.line.android";
    public static final String PACKAGE_TWITTER = "com.twitter.android";
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_EVERNOTE = "com.evernote";
    public static final String PACKAGE_PATH = "com.path";
    public static final String PACKAGE_KAKAOTALK = "com.kakao.talk";
    public static final String PACKAGE_BBM = "com.bbm";
    public static final String PACKAGE_BAND = "com.nhn.android.band";
    public static final String PACKAGE_YOUTUBE = "com.google.android.youtube";
    public static final String PACKAGE_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_QZONE = "com.qzone";

    // Platform names
    public static final String NAME_WHATSAPP = "WhatsApp";
    public static final String NAME_FACEBOOK = "Facebook";
    public static final String NAME_LINE = "LINE";
    public static final String NAME_TWITTER = "Twitter";
    public static final String NAME_INSTAGRAM = "Instagram";
    public static final String NAME_EVERNOTE = "EverNote";
    public static final String NAME_PATH = "Path";
    public static final String NAME_KAKAOTALK = "KakaoTalk";
    public static final String NAME_BBM = "BBM";
    public static final String NAME_BAND = "BAND";
    public static final String NAME_WECHAT = "WeChat";
    public static final String NAME_WECHAT_MOMENTS = "WeChatMoments";
    public static final String NAME_EMAIL = "Email";
    public static final String NAME_YOUTUBE = "YouTube";
    public static final String NAME_MORE = "More";
    public static final String NAME_WEIBO_CHINESE = "新浪微博";
    public static final String NAME_QZONE_CHINESE = "QQ空间";

    /**
     * Sends the image at imagePath, as image/jpeg, to packageName only. Throws
     * ActivityNotFoundException both when the package is missing and when startActivity fails.
     */
    public static void shareImage(Context context, String packageName, String imagePath) {
        boolean installed = isAppInstalled(context, packageName);
        if (!installed) {
            throw new ActivityNotFoundException();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(packageName);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri imageUri = FileProvider.getUriForFile(context, "com.commsource.beautyplusme.fileprovider", new File(imagePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }else{
                Uri uri = Uri.fromFile(new java.io.File(imagePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            shareIntent.setType("image/jpeg");

            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                // Wraps any launch failure, such as a SecurityException, so callers see only
                // ActivityNotFoundException. Only e.toString() is kept as the message, not the
                // cause.
                throw new ActivityNotFoundException(e.toString());
            }
        }
    }

    /**
     * NameNotFoundException means the app is not installed. Flags of 0 request no extra package
     * data.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            installed = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void shareLineImage(Context context, String imagePath) {
        boolean installed = isAppInstalled(context, PACKAGE_LINE);
        if (!installed) {
            throw new ActivityNotFoundException();
        } else {
            Uri uri = Uri.parse("line://msg/image/" + imagePath);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                throw new ActivityNotFoundException(e.toString());
            }
        }
    }

    public static void showImageChooser(Context context, String imagePath, String title){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, imagePath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent,title));
    }

    /**
     * Targets a specific activity class in the PACKAGE_WECHAT package by ComponentName rather than
     * just the package. If that class is absent, startActivity fails and the error is rethrown as
     * ActivityNotFoundException.
     */
    public static void shareWeChatImage(Context context, String imagePath){
        boolean installed = isAppInstalled(context, PACKAGE_WECHAT);
        if (!installed) {
            throw new ActivityNotFoundException();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setComponent(new ComponentName(PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"));
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, imagePath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                throw new ActivityNotFoundException(e.toString());
            }
        }
    }

    /**
     * Same flow as shareImage but sends video/mp4 and uses getFileUri. It adds the read-grant flag
     * so the receiving package can open the content URI.
     */
    public static void shareVideo(Context context, String packageName, String videoPath) {
        boolean installed = isAppInstalled(context, packageName);
        if (!installed) {
            throw new ActivityNotFoundException();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(packageName);
            Uri uri = getFileUri(context, videoPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/mp4");
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                throw new ActivityNotFoundException(e.toString());
            }
        }
    }

    /**
     * Same as shareWeChatImage but aims at a different activity class of the same package.
     */
    public static void shareWeChatMoments(Context context, String imagePath){
        boolean installed = isAppInstalled(context, PACKAGE_WECHAT);
        if (!installed) {
            throw new ActivityNotFoundException();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setComponent(new ComponentName(PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, imagePath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                throw new ActivityNotFoundException(e.toString());
            }
        }
    }

    /**
     * Has no install check and no chooser; the message/rfc822 type limits matches to apps that
     * declare that MIME type. setFlags replaces all flags, so NEW_TASK and the read grant are set
     * together here; NEW_TASK allows starting from a non-activity context.
     */
    public static void shareEmail(Context context, String imagePath) {
        Intent shareSystemIntent = new Intent(Intent.ACTION_SEND);
        shareSystemIntent.setType("message/rfc822");
        shareSystemIntent
                .putExtra(Intent.EXTRA_STREAM, getFileUri(context, imagePath));
        shareSystemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(shareSystemIntent);
        } catch (Exception e) {
            throw new ActivityNotFoundException(e.toString());
        }
    }

    private static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.commsource.beautyplusme.fileprovider", file);
        }
        return Uri.fromFile(file);
    }


}
