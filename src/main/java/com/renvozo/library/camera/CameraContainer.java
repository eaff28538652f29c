/*
 * Wraps the screen that hosts the camera, which may be an Activity, a framework Fragment or a
 * support-library Fragment. It offers one way to find views, request runtime permissions, check
 * permission rationale, test whether the host is going away, and reach its Context or Activity.
 * The constructor admits only those three types, and every method branches on the host's runtime
 * type to call the matching platform API.
 */
package com.renvozo.library.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class CameraContainer {
    /**
     * Set once in the constructor and never reassigned, so it is always one of the three accepted
     * types.
     */
    private Object host;

    public CameraContainer(Object host) {
        // Anything else, including null, fails here with IllegalArgumentException, since
        // instanceof is false for null.
        if (host instanceof Activity || host instanceof Fragment || host instanceof android.support.v4.app.Fragment) {
            this.host = host;
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * An Activity searches its own hierarchy, while a fragment searches from its root view, so the
     * result is null while a fragment has no view yet or when the id is absent.
     */
    public View findView(int id) {
        View container = null;
        if (host instanceof Activity) {
            container = ((Activity) host).findViewById(id);
        } else {
            View view = null;
            if (host instanceof Fragment) {
                view = ((Fragment) host).getView();
            } else if (host instanceof android.support.v4.app.Fragment) {
                view = ((android.support.v4.app.Fragment) host).getView();
            }
            if (view != null) {
                container = view.findViewById(id);
            }
        }
        return container;
    }

    @TargetApi(23)
    public void requestContainerPermissions(@NonNull String[] permissions, int requestCode) {
        if (host instanceof Activity) {
            ((Activity) host).requestPermissions(permissions, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else if (host instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) host).requestPermissions(permissions, requestCode);
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    boolean isActivityContainer(){
        return host instanceof Activity;
    }

    /**
     * Fragments delegate to their Activity's rationale check rather than their own.
     */
    @TargetApi(23)
    public boolean shouldShowPermissionRationale(@NonNull String permission) {
        boolean show;
        if (host instanceof Activity) {
            show = ((Activity) host).shouldShowRequestPermissionRationale(permission);
        } else if (host instanceof Fragment) {
            show = ((Fragment) host).getActivity().shouldShowRequestPermissionRationale(permission);
        } else if (host instanceof android.support.v4.app.Fragment) {
            show = ((android.support.v4.app.Fragment) host).getActivity().shouldShowRequestPermissionRationale(permission);
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
        return show;
    }

    /**
     * An Activity reports isFinishing, and a fragment reports isRemoving.
     */
    public boolean isContainerFinishing(){
        if (host instanceof Activity){
            return ((Activity) host).isFinishing();
        } else if (host instanceof Fragment){
            return ((Fragment) host).isRemoving();
        } else if (host instanceof android.support.v4.app.Fragment){
            return ((android.support.v4.app.Fragment) host).isRemoving();
        }
        return false;
    }

    @Nullable
    public Context getContext() {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) host).getContext();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * An Activity host returns itself, while a fragment returns the Activity it is attached to,
     * which can be null.
     */
    @Nullable
    public Activity getActivity() {
        if (this.host instanceof Activity) {
            return (Activity) this.host;
        } else if (this.host instanceof Fragment) {
            return ((Fragment) this.host).getActivity();
        } else if (this.host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) this.host).getActivity();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }
}
