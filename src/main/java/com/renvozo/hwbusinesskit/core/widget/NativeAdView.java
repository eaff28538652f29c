/*
 * Plays a muted, non-looping video ad from the disk cache and holds the child views of a native ad
 * layout inflated from XML attributes. startPlayVideo starts playback at once when the URL is
 * already cached; otherwise onCached can start it later on the main thread. Playback begins in
 * play() only once both the player is prepared and a Surface exists from the TextureView, and
 * whichever of the two arrives second triggers it. mIsStop and a null mPlayer act as shared
 * guards: they stop late cache or prepare callbacks from restarting a session after stop(). The
 * two resize methods post a height calculation that fits the platform media views to the view's
 * width within the optional min/max aspect ratios.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.hwbusinesskit.core.R;
import com.renvozo.hwbusinesskit.core.utils.DiskCacheUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 原生广告视图
 */

public class NativeAdView extends BaseAdView implements DiskCacheUtil.UrlCacheListener {
    //未定义最大(小)宽高比
    private static final float UNDEFINE_ASPECT = 0f;

    //视频播放进度记忆
    private int mVideoTime = 0;
    //广告视频地址
    private String mVideoUrl;

    /**
     * Created in initPlayer and set back to null on a setup failure or in stop(); while it is
     * non-null, initMedia will not build a second player.
     */
    private AVMediaPlayer mPlayer;
    //渲染的surface
    private Surface mSurface;
    //布局ID
    private int mLayoutResId;
    //是否已经解析过布局标识
    private boolean mIsInflated = false;
    //没图标时候是否移除布局
    private boolean mIsSetGoneWhenNoIcon;
    //最大宽高比
    private float mMaxAspect = UNDEFINE_ASPECT;
    //最小宽高比
    private float mMinAspect = UNDEFINE_ASPECT;
    //封面图
    private ImageView mIvCover;
    //背景图
    private ImageView mIvBackground;
    //底部图
    private ImageView mIvBottom;
    //视频渲染
    private TextureView mTextureView;
    //facebook视图
    private View mFacebookMediaView;
    //admob视图
    private View mGoogleMediaView;
    //主动设置停止状态
    private boolean mIsStop = false;

    /**
     * Code-only construction leaves the layout id at 0, so inflateContentView can only work after
     * the view is built from XML with mthwb_advertLayout set.
     */
    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every attribute is optional; without attrs all fields keep their defaults and nothing is
     * inflated here.
     */
    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs
                    , R.styleable.HWBusinessAdView);
            //布局
            mLayoutResId = typedArray.getResourceId(R.styleable.HWBusinessAdView_mthwb_advertLayout
                    , 0);
            //没图标时是否隐藏
            mIsSetGoneWhenNoIcon = typedArray.getBoolean(R.styleable.HWBusinessAdView_mthwb_setGoneWhenNoIcon
                    , false);
            //最大宽高比
            mMaxAspect = typedArray.getFloat(R.styleable.HWBusinessAdView_mthwb_main_content_max_aspect
                    , UNDEFINE_ASPECT);
            //最小宽高比
            mMinAspect = typedArray.getFloat(R.styleable.HWBusinessAdView_mthwb_main_content_min_aspect
                    , UNDEFINE_ASPECT);
            // Only when this flag is true is the layout inflated and attached at construction;
            // otherwise that waits until an ad manager calls inflateContentView and
            // addContentView.
            boolean needShowDefaultContent = typedArray.getBoolean(R.styleable.HWBusinessAdView_mthwb_needShowDefault
                    , false);
            if (needShowDefaultContent) {
                inflateContentView();
                addContentView();
            }

            // The TypedArray is recycled after the last read, and only on the branch where one was
            // obtained.
            typedArray.recycle();
        }
    }

    public ImageView getIvBackground() {
        return mIvBackground;
    }

    public void setIvBackground(ImageView ivBackground) {
        this.mIvBackground = ivBackground;
    }

    public ImageView getIvBottom() {
        return mIvBottom;
    }

    public void setIvBottom(ImageView ivBottom) {
        this.mIvBottom = ivBottom;
    }

    public ImageView getIvCover() {
        return mIvCover;
    }

    /**
     * 布局解析
     */
    @Override
    public void inflateContentView() {
        // The flag makes repeat calls no-ops, so the constructor and each later ad show can all
        // call this while the layout is inflated only once.
        if (!mIsInflated) {
            mIsInflated = true;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the parent but false for attach gives the root correct layout params
            // without adding it; attaching is left to addContentView, which callers invoke next.
            mRlContainer = (RelativeLayout) inflater.inflate(mLayoutResId
                    , this, false);

            mTvTitle = (TextView) mRlContainer.findViewById(R.id.tv_hwbusiness_ad_title);
            mTvContent = (TextView) mRlContainer.findViewById(R.id.tv_hwbusiness_ad_content);
            mTvButton = (TextView) mRlContainer.findViewById(R.id.tv_hwbusiness_ad_next);
            // Any of these lookups returns null when the layout lacks that id, so callers must
            // null-check every getter.
            mIvIcon = (ImageView) mRlContainer.findViewById(R.id.iv_hwbusiness_ad_icon);
            mIvCover = (ImageView) mRlContainer.findViewById(R.id.iv_hwbusiness_ad_cover);
            // The minimum ratio is forwarded only when the cover is an AdvertCoverView; a plain
            // ImageView cover ignores it.
            if (mMinAspect != UNDEFINE_ASPECT && mIvCover instanceof AdvertCoverView) {
                AdvertCoverView advertCoverView = (AdvertCoverView) mIvCover;
                advertCoverView.setMinAspect(mMinAspect);
            }
            mIvAdChoices = (ImageView) mRlContainer.findViewById(R.id.iv_hwbusiness_ad_choice);
            mIvBackground = (ImageView) mRlContainer.findViewById(R.id.iv_hwbusiness_ad_background);
            mViewPlatformAdChoices = mRlContainer.findViewById(R.id.iv_hwbusiness_ad_platform_choice);
            mIvBottom = (ImageView) mRlContainer.findViewById(R.id.iv_hwbusiness_ad_bottom_view);
            mTextureView = (TextureView) mRlContainer.findViewById(R.id.tv_hwbusiness_ad_video);
            mGoogleMediaView = mRlContainer.findViewById(R.id.mv_hwbusiness_ad_google_video);
            mFacebookMediaView = mRlContainer.findViewById(R.id.mv_hwbusiness_ad_facebook_cover);
            // The Facebook media view starts hidden and becomes visible only through
            // resizeFacebookMediaView.
            if (mFacebookMediaView != null) {
                mFacebookMediaView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSetGoneWhenNoIcon() {
        return mIsSetGoneWhenNoIcon;
    }

    /**
     * google播放视频
     *
     * @param videoUrl 视频地址
     */
    public void startPlayVideo(String videoUrl) {
        // The stop flag is cleared first, so a view that was stopped before can play again.
        mIsStop = false;
        // With no URL or no TextureView in the layout, the cache listener is released and no
        // playback is tried.
        if (TextUtils.isEmpty(videoUrl) || mTextureView == null) {
            TestLog.log("广告视频-无播放：" + videoUrl + " 视频控件：" + mTextureView);
            DiskCacheUtil.releaseUrlCacheListener();
            return;
        }
        // The URL is stored before the cache check so onCached can later match it against the URL
        // that finished caching.
        mVideoUrl = videoUrl;
        boolean hasCache = DiskCacheUtil.hasCache(false
                , videoUrl);
        if (hasCache) {
            DiskCacheUtil.releaseUrlCacheListener();
            // The listener is released before initMedia so the cached case cannot also start
            // playback through onCached.
            initMedia(videoUrl);
        } else {
            TestLog.log("广告视频-无播放：" + videoUrl + " 缓存情况：" + DiskCacheUtil.hasCache(false
                    , videoUrl));
        }
    }

    @Override
    public void onCacheFailed(String url, String msg) {
        // The listener is released for a stopped view or for a failure on the current URL;
        // failures on other URLs leave it in place.
        if (mIsStop
                || (!TextUtils.isEmpty(mVideoUrl) && mVideoUrl.equals(url))) {
            DiskCacheUtil.releaseUrlCacheListener();
        }
    }

    @Override
    public void onCached(String url) {
        // Only the URL this view is waiting for counts; completions for other URLs are ignored.
        if (!TextUtils.isEmpty(mVideoUrl) && mVideoUrl.equals(url)) {
            DiskCacheUtil.releaseUrlCacheListener();
            //缓存过了,切主线程
            new Handler(Looper.getMainLooper()).post(() -> initMedia(mVideoUrl));
        }
    }

    /**
     * initMedia uses mVideoUrl when the posted task runs, so if startPlayVideo changed the URL in
     * between, the newer URL is the one opened.
     */
    private void initMedia(String videoUrl) {
        // Both guards keep late cache callbacks from restarting a stopped view or stacking a
        // second player.
        if (!mIsStop && mPlayer == null) {
            InputStream inputStream = DiskCacheUtil.getCachedStream(false
                    , videoUrl);
            // Only a FileInputStream provides the FileDescriptor the player needs; any other
            // stream type is closed without playing.
            if (inputStream instanceof FileInputStream) {
                try {
                    TestLog.log("广告视频-播放：" + videoUrl);
                    FileInputStream fileInputStream = (FileInputStream) inputStream;
                    // The player is built before the TextureView listener because a surface that
                    // is already available calls play() at once, and play() needs mPlayer.
                    initPlayer(fileInputStream.getFD());
                    initTextureView();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    TestLog.log("广告视频-播放异常：" + videoUrl);
                }
            }
            // The stream is closed on every path where one was returned, including after a setup
            // failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void initPlayer(FileDescriptor fileDescriptor) {
        mPlayer = AVMediaPlayer.newInstance();
        try {
            mPlayer.setDataSource(fileDescriptor);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Volume 0 on both channels mutes the ad; setLooping(false) lets the completion
            // listener end the session.
            mPlayer.setVolume(0, 0);
            mPlayer.setLooping(false);
            mPlayer.setOnPreparedListener(player -> {
                // mPlayer can already be null here if stop() ran while preparing was still
                // pending, so the callback then does nothing.
                if (mPlayer != null) {
                    mPlayer.setState(AVMediaPlayer.STATE_PREPARED);
                    // play() still needs a Surface, so if the texture is not ready yet,
                    // onSurfaceTextureAvailable starts playback later.
                    play();
                }
            });
            mPlayer.setOnCompletionListener(m -> {
                // Completion tears the session down through stop(), so replaying needs a new
                // startPlayVideo call.
                stop();
                mTextureView.setVisibility(View.GONE);
            });
            mPlayer.prepareAsync();
            if (!mPlayer.judgeState(AVMediaPlayer.STATE_PREPARING)) {
                // AVMediaPlayer swallows a failed setDataSource and stays IDLE.
                throw new IllegalStateException("Data source not set");
            }
        } catch (Exception e) {
            // Releasing and clearing the partly built player leaves mPlayer null, so a later
            // initMedia can try again.
            ThrowableExtension.printStackTrace(e);
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    private void initTextureView() {
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // A new Surface wraps the texture, and play() starts only if the player is
                    // already prepared.
                    mSurface = new Surface(surfaceTexture);
                    play();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    if (mSurface != null) {
                        // The Surface is released and paused playback saves its position, so a
                        // later texture can resume from mVideoTime.
                        mSurface.release();
                    }
                    mSurface = null;
                    pause();
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
            // If the texture is already available, onSurfaceTextureAvailable will not fire for
            // this listener, so the surface is built here.
            if (mTextureView.isAvailable()) {
                if (mSurface == null) {
                    mSurface = new Surface(mTextureView.getSurfaceTexture());
                }
                play();
            }
        }
    }

    public void pause() {
        // The position is saved only while playing, so pausing twice cannot overwrite it with a
        // later value.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mVideoTime = mPlayer.getCurrentPosition();
            mPlayer.pause();
        }
    }

    public void play() {
        // When the player is missing or not ready, the TextureView is hidden so an empty video
        // area does not show.
        if (mPlayer != null && mPlayer.isReadyToPlay()) {
            if (mTextureView != null) {
                mTextureView.setVisibility(View.VISIBLE);
            }

            if (mSurface != null) {
                mPlayer.setSurface(mSurface);

                // mVideoTime starts at 0 and is only updated by pause(), and stop() does not reset
                // it, so the seek resumes where the last pause left off.
                mPlayer.seekTo(mVideoTime);
                mPlayer.start();
            }
        } else if (mTextureView != null) {
            mTextureView.setVisibility(View.GONE);
        }
    }

    public void stop() {
        // The cache listener is released and mIsStop set first, so cache callbacks still pending
        // cannot start a new player.
        DiskCacheUtil.releaseUrlCacheListener();
        mIsStop = true;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (mTextureView != null) {
            // Removing the listener stops a later texture-destroyed callback from pausing a player
            // that is already released.
            mTextureView.setSurfaceTextureListener(null);
            mTextureView.setVisibility(View.GONE);
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public View getFacebookMediaView() {
        return mFacebookMediaView;
    }

    public View getGoogleMediaView() {
        return mGoogleMediaView;
    }

    public void resizeGoogleMediaView(final int videoWidth, final int videoHeight) {
        if (mGoogleMediaView != null) {
            // Posting defers the calculation until layout has run, so getWidth() returns the
            // measured width and not 0.
            post(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGoogleMediaView.getLayoutParams();
                float fixThisViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Example: width 1080 with no padding and a 1200x630 video gives height
                // 1080*630/1200 = 567 and ratio about 1.905; with mMaxAspect 1.5 the height
                // becomes 1080/1.5 = 720.
                float fixThisViewHeight = fixThisViewWidth * videoHeight / videoWidth;
                float aspectRatio = fixThisViewWidth / fixThisViewHeight;
                // Both bounds test the original ratio, and a bound equal to UNDEFINE_ASPECT (0) is
                // skipped.
                if (mMaxAspect != UNDEFINE_ASPECT
                        && aspectRatio > mMaxAspect) {
                    fixThisViewHeight = fixThisViewWidth / mMaxAspect;
                }
                if (mMinAspect != UNDEFINE_ASPECT
                        && aspectRatio < mMinAspect) {
                    fixThisViewHeight = fixThisViewWidth / mMinAspect;
                }
                // Only the height changes; the width stays as the layout defined it.
                layoutParams.height = (int) fixThisViewHeight;
                TestLog.log("resize admob视频控件宽高：" + layoutParams.width + ", " + layoutParams.height);
                mGoogleMediaView.setLayoutParams(layoutParams);
                mGoogleMediaView.setVisibility(VISIBLE);
            });
        }
    }

    public void resizeFacebookMediaView(final int imageWidth, final int imageHeight) {
        if (mFacebookMediaView != null) {
            // Same calculation as resizeGoogleMediaView, driven by the cover image's pixel size
            // instead of the video's.
            post(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFacebookMediaView.getLayoutParams();
                float fixThisViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                float fixThisViewHeight = fixThisViewWidth * imageHeight / imageWidth;
                float aspectRatio = fixThisViewWidth / fixThisViewHeight;
                if (mMaxAspect != UNDEFINE_ASPECT
                        && aspectRatio > mMaxAspect) {
                    fixThisViewHeight = fixThisViewWidth / mMaxAspect;
                }
                if (mMinAspect != UNDEFINE_ASPECT
                        && aspectRatio < mMinAspect) {
                    fixThisViewHeight = fixThisViewWidth / mMinAspect;
                }
                layoutParams.height = (int) fixThisViewHeight;
                TestLog.log("resize facebook MediaView控件宽高：" + layoutParams.width + ", " + layoutParams.height);
                mFacebookMediaView.setLayoutParams(layoutParams);
                mFacebookMediaView.setVisibility(VISIBLE);
            });
        }
    }
}
