/*
 * Static helpers that launch the filter camera screen or the album screen from a calling Activity,
 * optionally passing a WebEntity and a filter URI as intent extras. Each helper builds an explicit
 * intent with FLAG_ACTIVITY_CLEAR_TOP, starts it, then casts the context to Activity to set the
 * transition animation. The context passed in must therefore be an Activity, or a
 * ClassCastException follows right after the launch. The album helpers launch only when
 * SdCardUtils.ensureSdCardWritable returns true.
 */
package com.renvozo.beautyplusme.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.common.utils.SdCardUtils;
import com.renvozo.beautyplusme.web.WebEntity;
import com.renvozo.plusme.R;

public class ActivityNavigator {

    public static void openCamera(Context context) {
        Intent intent = new Intent(context, FilterCameraActivity.class);
        // With CLEAR_TOP, if the camera activity is already in the task, the activities above it
        // are finished instead of a second camera being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * The URI travels in its string form under "KEY_WEB_FILTER", so a null uri throws before
     * anything starts; the entity is stored as a Serializable beside it.
     */
    public static void openCameraWithUri(Context context, Uri uri, WebEntity entity) {
        Intent intent = new Intent(context, FilterCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WEB_FILTER", uri.toString());
        bundle.putSerializable("KEY_WEB_ENTITY", entity);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void openCameraWithEntity(Context context, WebEntity entity) {
        Intent intent = new Intent(context, FilterCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_WEB_ENTITY", entity);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void openAlbum(Context context) {
        // When the check returns false, nothing is launched and no transition override happens.
        if (SdCardUtils.ensureSdCardWritable(context)) {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("extra_from", AlbumActivity.TYPE_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    public static void openAlbumWithEntity(Context context, WebEntity entity) {
        if (SdCardUtils.ensureSdCardWritable(context)) {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("extra_from", AlbumActivity.TYPE_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_WEB_ENTITY", entity);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

}
