/*
 * Shows a swipeable stack of photo cards after a post and runs a one-time onboarding guide over
 * it. onViewCreated builds the views and the card adapter, then seeds the cards from saved state
 * or arguments under the key "pics". photoList mirrors the adapter's cards and is what
 * onSaveInstanceState stores. When the adapter nears empty or the empty tip is tapped, fetchPhotos
 * asks FlippedDataHelper for more, rereads its cache and appends on the UI thread, with canLoad
 * acting as a one-request-at-a-time flag. The guide is inflated from a ViewStub on the first
 * resume and advances through chained slide animations and taps handled in onClick, ending on the
 * personal page.
 */
package com.renvozo.beautyplusme.flipped.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.commsource.utils.PreferencesStore;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.flipped.activity.FlippedPersonalActivity;
import com.renvozo.beautyplusme.flipped.adapter.FlippedCardAdapter;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.ToggleView;
import com.renvozo.beautyplusme.flipped.listener.CardRemovedListener;
import com.renvozo.beautyplusme.flipped.widget.SwipeFlingView;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.common.utils.NetworkUtils;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.locale.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 反卡发图成功后、评论界面的fragment
 */
public class FlippedCommentFragment extends Fragment implements
        View.OnClickListener, SwipeFlingView.OnItemClickListener, SwipeFlingView.OnSwipeFlingListener {
    /**
     * Gates only the size log inside fetchPhotos; the other Log calls run regardless.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = FlippedCommentFragment.class.getSimpleName();
    //滑动卡片控件
    private SwipeFlingView swipeView;
    //图片列表
    private ArrayList<FlippedGetPhotoBean> photoList = new ArrayList<>();
    //庄家发图表情动画
    private ObjectAnimator scaleXAnimator, scaleYAnimator;
    //左滑出新手引导
    private ObjectAnimator slideOutAnimator;
    //右滑入新手引导
    private ObjectAnimator slideInAnimator;
    //新手引导消失动画
    private ObjectAnimator guideFadeAnimator;
    /**
     * Screen width read in initViews; slide animations move views this far plus slideOffset so
     * they start or end fully off screen.
     */
    private float slideWidth;
    /**
     * Extra slide distance beyond the screen width; initViews sets it to 0, so e.g. a
     * 1080-pixel-wide screen gives a 1080-pixel slide.
     */
    private float slideOffset;
    //个人主页新手引导结束后的闪动
    private Handler handler = new Handler();
    //提示该用户发布的图片被评论了数量的布局
    private RelativeLayout commentTipsLayout;
    //提示庄家返回图片的布局
    private RelativeLayout sendingLayout;
    //本地图片上的个人主页icon布局
    private RelativeLayout myLayout;
    //本地图片上个人主页的提示布局
    private RelativeLayout personalTipsLayout;
    //发图新手引导布局
    private RelativeLayout guideTipsLayout;
    //发图新手引导我得到了的布局
    private RelativeLayout guideFirstLayout;
    //发图新手引导表情滑出布局
    private RelativeLayout guideSecondLayout;
    //发图新手引导表情滑入布局
    private RelativeLayout guideThirdLayout;
    //发图新手引导个人主页布局
    private RelativeLayout guidePersonalLayout;
    //发图新手引导动画闪动的布局
    private RelativeLayout guideMyLayout;
    //发图新手引导个人主页的点击布局（与guideMyLayout为同一控件）
    private RelativeLayout guideMyLayoutAlias;
    //庄家发图的提示布局
    private RelativeLayout emptyTipsLayout;
    //发图新手引导的个人主页图片
    private ImageView guidePersonalImage;
    //评论提示中我得到了的
    private TextView commentGotText;
    //最上的庄家表情
    private ImageView guideEmojiView;
    //关闭按钮
    private ImageView closeButton;
    //新手引导布局
    private ViewStub guideStub;
    private TextView titleText;
    /**
     * Guide description text, slid out together with the third step when the guide moves to its
     * personal-page stage.
     */
    private TextView guideContentText;
    //发图新手引导我得到了
    private TextView guideGotText;

    /**
     * Card adapter built in initViews; loadArguments and fetchPhotos feed it the same items they
     * append to photoList.
     */
    private FlippedCardAdapter cardAdapter;
    //发图引导指导中
    private boolean guideActive = false;
    private boolean guideSecondShown;

    /**
     * Set when the personal-page stage of the guide is on screen, so the next tap on the guide's
     * got button leaves the guide and opens the personal page.
     */
    private boolean guidePersonalShown = false;
    //是否允许请求API 请求完成后会将其置为true,防止边滑边刷开辟新线程
    private boolean canLoad = true;
    /**
     * Gates the tap on the guide's personal-page icon; this class only ever sets it to true.
     */
    private boolean guideEnabled = true;
    private int loadCount = 0;
    /**
     * Host activity captured in onCreate; used for preferences, network checks and finishing the
     * host, and checked for null where a delayed task touches it.
     */
    private Activity activity;
    /**
     * Wrap the comment and personal tip layouts; while either is visible, onClick and
     * onBackPressed only hide it.
     */
    private ToggleView commentTips, personalTips;
    /**
     * Fragment root set in onViewCreated; showGuide looks up the inflated guide views under it.
     */
    private View rootView = null;
    private Button emptyButton;

    /**
     * 加载传过来的参数，同时也是否为空，若为空则设置empyview
     */
    private void loadArguments(Bundle args) {
        ArrayList<FlippedGetPhotoBean> list = new ArrayList<FlippedGetPhotoBean>();
        // Saved state wins over arguments: onSaveInstanceState writes the current photoList under
        // the same "pics" key, so a recreated fragment resumes with the cards that were still
        // unswiped.
        if (args == null) {
            args = getArguments();
        }
        if (args != null) {
            // A missing key yields null and an empty list is skipped, so photoList may stay empty
            // here.
            list = (ArrayList<FlippedGetPhotoBean>) args.getSerializable("pics");
            if (list != null) {
                if (list.size() != 0) {
                    photoList.addAll(list);
                    //这里不用加入adapter中，这一步会在后续步骤判断
                }
            }
        }
        // Passes the whole photoList, so cards come from whichever source was found; with nothing
        // found the adapter stays empty.
        cardAdapter.addPhotos(photoList);//将photos设入到adapter当中
        if (cardAdapter.isEmpty()) {//如果photos数量为空，我们设置一个emptyview
            // The empty view set here is the same layout that onAdapterEmpty shows and fetchPhotos
            // hides once new cards arrive.
            swipeView.setEmptyView(emptyTipsLayout);
        }
    }

    /**
     * Must run before loadArguments, which relies on the cardAdapter, swipeView and
     * emptyTipsLayout set up here.
     */
    private void initViews(View view) {
        swipeView = (SwipeFlingView) view.findViewById(com.renvozo.plusme.R.id.sfv_Flipped_comment);
        closeButton = (ImageView) view.findViewById(com.renvozo.plusme.R.id.iv_flipped_close);
        closeButton.setOnClickListener(this);

        myLayout = (RelativeLayout) view.findViewById(com.renvozo.plusme.R.id.rl_flipped_my);
        myLayout.setOnClickListener(this);

        commentTipsLayout = (RelativeLayout) view.findViewById(com.renvozo.plusme.R.id.rl_comment_tips);
        // ToggleView wraps the layout to give the show, hide and visibility checks used by onClick
        // and onBackPressed.
        commentTips = new ToggleView(commentTipsLayout);

        personalTipsLayout = (RelativeLayout) view.findViewById(com.renvozo.plusme.R.id.rl_personal_tips);
        personalTips = new ToggleView(personalTipsLayout);

        commentGotText = (TextView) view.findViewById(com.renvozo.plusme.R.id.tv_comment_got);
        commentGotText.setOnClickListener(this);

        // The guide layout is not inflated here; showGuide inflates it only on the first visit.
        guideStub = (ViewStub) view.findViewById(com.renvozo.plusme.R.id.mRlCommentGuideTips);
        emptyTipsLayout = (RelativeLayout) view.findViewById(com.renvozo.plusme.R.id.rl_comment_empty_tips);
        // Tapping either the empty tip or its button triggers a refresh fetch in onClick.
        emptyTipsLayout.setOnClickListener(this);
        emptyButton = (Button) view.findViewById(com.renvozo.plusme.R.id.btn_empty_tips);
        emptyButton.setOnClickListener(this);

        //设置适配器
        String deviceId = DeviceIdUtils.getDeviceIdCached();//自己的deviceId
        // The adapter gets the user's own device id and the comment tip wrapper; its removal
        // callback is the only place in this class that shrinks photoList.
        cardAdapter = new FlippedCardAdapter(getActivity(), deviceId, new CardRemovedListener() {
            @Override
            public void onCardRemoved() {
                // Removes the top card and the head of photoList together, keeping photoList in
                // the same order as the card stack so saved state holds only cards not yet
                // removed.
                swipeView.removeTopCard();
                photoList.remove(0);

            }
        }, commentTips);

        // This fragment handles both swipe events and item clicks.
        swipeView.setAdapter(cardAdapter);
        swipeView.setOnSwipeFlingListener(this);
        swipeView.setOnItemClickListener(this);
        //控件的轮廓，设置为圆
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());//设置圆
                }
            };
            // Clips the personal icon layout to an oval matching its current size; skipped below
            // API 21, where view outlines are unavailable.
            myLayout.setOutlineProvider(viewOutlineProvider);
        }
        sendingLayout = (RelativeLayout) view.findViewById(com.renvozo.plusme.R.id.rl_sending_flipped);
        //获取手机宽度
        slideWidth = DisplayUtils.getScreenWidth();
        slideOffset = 0;//偏移量
    }

    /**
     * Slides a view from its place to fully off the left edge over 500 ms after the given delay;
     * the view's visibility is left unchanged.
     */
    private void animateOutLeft(View view, long delay) {

        // Overwrites the shared field, so cancelAnimators reaches only the most recently created
        // slide-out animator.
        slideOutAnimator = ObjectAnimator.ofFloat(view, "translationX",
                0, -slideWidth - slideOffset);
        slideOutAnimator.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        slideOutAnimator.setDuration(500);

        slideOutAnimator.setStartDelay(delay);
        slideOutAnimator.start();
    }

    /**
     * Slides a view in from the right edge to its place over 500 ms; chainNext makes its end start
     * the next guide step, and activateGuide makes its end enable the got-button stage.
     */
    private void animateInRight(final View view, long delay, final boolean chainNext, final boolean activateGuide) {
        slideInAnimator = ObjectAnimator.ofFloat(view, "translationX", slideWidth + slideOffset, 0);
        slideInAnimator.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set here rather than before start(), so a hidden view shows only
                // once it begins moving in from off screen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Used once in the guide: after the second step lands, it leaves and the third
                // step enters 1000 ms later; that third slide has activateGuide set, so
                // guideActive turns true only when it finishes.
                if (chainNext) {
                    animateOutLeft(guideSecondLayout, 1000);
                    animateInRight(guideThirdLayout, 1000, false, true);
                }
                if (activateGuide) {
                    // Allows a tap on the guide's got button to advance to the personal-page
                    // stage.
                    guideActive = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        slideInAnimator.setDuration(500);
        slideInAnimator.setStartDelay(delay);
        slideInAnimator.start();
    }

    /**
     * Requests page 1 from FlippedDataHelper with this device's id and, on success, appends the
     * reread cache to the cards. Callers set canLoad to false first; the failure, empty and
     * UI-thread paths set it back to true.
     */
    private void fetchPhotos(final boolean isRefresh) {
        // Captured before the request so the last id of the old cache can be compared with the
        // first id of the new one.
        ArrayList<FlippedGetPhotoBean> cachedPhotos = FlippedDataHelper.getInstance().getPictureFromCache();//从缓存中读取数据
        //cachedPhotos如果非空获取缓存中photoList的最后一个元素的photoId
        final String lastPhotoId = (cachedPhotos == null || cachedPhotos.size() <= 0) ? null : cachedPhotos
                .get(cachedPhotos.size() - 1).photoId;
        FlippedDataHelper.getInstance().getOtherPictureList(DeviceIdUtils.getDeviceIdCached(), 1,
                new FlippedDataHelper.PhotoListCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        canLoad = true;

                    }

                    @Override
                    public void onSuccess(ArrayList<FlippedGetPhotoBean> jsonBean, boolean success) {
                        if (success) {
                            //不从传入的参数：jsonbean中取出list，而是重新从缓存取出获取
                            final ArrayList<FlippedGetPhotoBean> list =
                                    FlippedDataHelper.getInstance().getPictureFromCache();
                            if (list == null) {
                                canLoad = true;
                                return;
                            }
                            Log.e("flipped", "从缓存取出 = " + list.size());
                            // Only the about-to-empty path passes false; refresh taps keep the
                            // whole list.
                            if (!isRefresh) {

                                // Example: the old cache ends with photo C and the new cache is
                                // [C, D, E]; C is dropped so only D and E are appended.
                                if (null != lastPhotoId && !list.isEmpty() && lastPhotoId.equals(list.get(0).photoId)) {
                                    /**移除重复的图片*/
                                    list.remove(0);

                                }

                            }
                            // Shows at most three stacked cards, sized from the newly fetched list
                            // alone: e.g. 2 new items gives 2, 7 gives 3.
                            if (list.size() < 3) {
                                swipeView.setMaxVisible(list.size());

                            } else {
                                swipeView.setMaxVisible(3);
                            }
                            if (list != null) {
                                if (list.size() != 0) {
                                    if (DEBUG) {
                                        Log.e("flipped", "onResponse API2: " + list.size());
                                    }
                                    // Skips the update when the fragment is no longer attached,
                                    // since getActivity() would then be null.
                                    if (getActivity() != null && isAdded()) {
                                        // photoList, the adapter and the views are touched only on
                                        // the main thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("flipped", "原来Size = " + photoList.size());
                                                Log.e("flipped", "原来内容 = " + photoList.toString());
                                                photoList.addAll(list);
                                                Log.e("flipped", "后来Size = " + photoList.size());
                                                Log.e("flipped", "后来Size = " + photoList.toString());
                                                // Hides the empty tip that onAdapterEmpty or
                                                // loadArguments showed, now that cards exist.
                                                if (emptyTipsLayout.getVisibility() == View.VISIBLE) {
                                                    emptyTipsLayout.setVisibility(View.INVISIBLE);
                                                }
                                                    /*让Glide预先加载图片，尽可能不让图片出现加载中*/
                                                if (null != list && list.size() != 0) {
                                                    for (int i = 0; i < list.size(); i++) {
                                                        // Integer.MIN_VALUE for width and height asks Glide
                                                        // for the image at its original size, warming the
                                                        // cache before each card is displayed.
                                                        Glide.with(BeautyPlusMeApplication.getAppInstance
                                                                ()).load(list.get(i).url)
                                                                .preload
                                                                        (Integer.MIN_VALUE, Integer.MIN_VALUE);

                                                    }
                                                }
                                                //获取了新的数据，通知给swipeview适配器说数据已更改
                                                cardAdapter.addPhotos(list);//因为有更改，所以setphotos
                                                cardAdapter.notifyDataSetChanged();//并通知
                                                    // Reopened only after the cards are in the adapter,
                                                    // so another near-empty signal cannot start an
                                                    // overlapping request.
                                                    canLoad = true;
                                            }
                                        });
                                    }
                                } else {
                                    // An empty result, e.g. when the only item was a duplicate and
                                    // was removed, still ends the request.
                                    canLoad = true;
                                }
                            }
                        } else {
                            canLoad = true;
                        }
                    }
                });
    }

    /**
     * 判断是否是第一次进入评论界面
     */
    private boolean isFirstEnterComments() {
        // Reads and clears the flag in one step: the first call returns true and stores false,
        // every later call returns false, so calling it consumes the first-visit state.
        PreferencesStore mPref = new PreferencesStore(activity, "FlippedConfig");
        boolean isFirstEnter = mPref.getBoolean("isFirstEnterFlippedComments", true);
        if (isFirstEnter) {
            mPref.putBoolean("isFirstEnterFlippedComments", false);
        }
        return isFirstEnter;
    }

    /**
     * 判断用户是否是第一次进入个人主页
     */
    private boolean isFirstEnterPersonal() {
        // Same consume-on-read pattern with its own key, in the same "FlippedConfig" preferences
        // as isFirstEnterComments.
        PreferencesStore mPref = new PreferencesStore(activity, "FlippedConfig");
        boolean isFirstEnter = mPref.getBoolean("isNeverEnterFlippedPersonal", true);
        if (isFirstEnter) {
            mPref.putBoolean("isNeverEnterFlippedPersonal", false);
        }
        return isFirstEnter;
    }

    private void finishHost() {
        // Avoids finishing an activity that is null or already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 是否展示发图新手引导
     */
    private void showGuide() {
        //发图新手引导，要第一次展示新手引导总页面的时候我们需要将其inflate进来，因为我们并没有将其设置为可见
        if (isFirstEnterComments() && rootView != null && guideStub != null) {
            // isFirstEnterComments is checked first, so its flag is consumed on the first resume
            // and later resumes never reach this inflate; a ViewStub can be inflated only once.
            guideStub.inflate();//加载新手引导
            // Looked up from rootView because the inflated views replace the stub in the view
            // tree.
            guideTipsLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_tips);
            guideMyLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_my);
            // Same id as guideMyLayout, so both fields name the one view.
            guideMyLayoutAlias = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_my);
            guideGotText = (TextView) rootView.findViewById(com.renvozo.plusme.R.id.tv_guide_got);
            guideContentText = (TextView) rootView.findViewById(com.renvozo.plusme.R.id.tv_guide_content);
            guideFirstLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_first);
            guideSecondLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_second);
            guideThirdLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_third);
            guideEmojiView = (ImageView) rootView.findViewById(com.renvozo.plusme.R.id.iv_guide_emoji);
            guidePersonalLayout = (RelativeLayout) rootView.findViewById(com.renvozo.plusme.R.id.rl_guide_personal);
            guidePersonalImage = (ImageView) rootView.findViewById(com.renvozo.plusme.R.id.iv_guide_personal);

            // Both guide taps route to onClick, which switches on the view id.
            guideGotText.setOnClickListener(this);
            guideMyLayoutAlias.setOnClickListener(this);//点击响应都交给onClick处理

            // Starts the guide 1000 ms after resume: the emoji pulse begins about 2 s in, the
            // first step leaves and the second enters about 4 s in, the third lands and
            // guideActive turns true about 6 s in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks activity because the fragment may have gone before the delay ends.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                guideTipsLayout.setVisibility(View.VISIBLE);
                                playEmojiAnimation();
                                animateOutLeft(guideFirstLayout, 3000);
                                animateInRight(guideSecondLayout, 3000, true, false);
                            }
                        });
                    }
                }
            }, 1000);
            //刚进去页面就出现新手引导，并且涉及了动画

        }
    }

    /**
     * 让图片在那里放大，缩小
     */
    private void playEmojiAnimation() {
        // Scales the emoji to 1.5 times and back on each axis; both axes run together for 500 ms
        // after a 1000 ms delay.
        scaleXAnimator = ObjectAnimator.ofFloat(guideEmojiView, "scaleX", 1f, 1.5f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(guideEmojiView, "scaleY", 1f, 1.5f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        animatorSet.start();
    }

    /**
     * 个人主页新手引导后，自己的个人主页上需要进行的动画
     * 让发图页面的左上角图标不断放大缩小
     */
    private void blinkPersonalGuide() {
        // Loads the scale animation resource once and reuses the same instance for every repeat.
        final Animation scaleAnimation = AnimationUtils.loadAnimation(activity, com.renvozo.plusme.R.anim
                .guide_scale_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarts through the handler instead of directly inside onAnimationEnd, so the
                // new start runs after the end callback returns; this method sets no condition
                // that stops the repeats.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        guideMyLayout.startAnimation(scaleAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        guideMyLayout.startAnimation(scaleAnimation);
    }

    /**
     * Ends the guide: marks onboarding as shown, stops the got-button stage, fades the guide out
     * over 400 ms, then hides it and opens the personal page.
     */
    private void gotoPersonalGuide() {
        // Set before the fade, so taps on the personal icon see onboarding as shown from now on.
        SettingsStore.setFlippedOnBoardingShowed(getActivity(), true);
        guideActive = false;
        guideFadeAnimator = ObjectAnimator.ofFloat(guideTipsLayout, "alpha", 1f, 0f);
        guideFadeAnimator.setDuration(400);
        guideFadeAnimator.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                guideTipsLayout.setVisibility(View.GONE);
                // The personal page opens only once the fade has finished.
                Intent intent = new Intent(getActivity(), FlippedPersonalActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        guideFadeAnimator.start();
    }

    /**
     * 取消正在做的动画
     */
    private void cancelAnimators() {
        // For an animator that has started, cancel() also calls onAnimationEnd, so the
        // listeners of the slide and fade animators are removed before cancelling here.
        if (scaleXAnimator != null) {
            // The scale animators have no listeners, so they are cancelled without removing any.
            scaleXAnimator.cancel();
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
        }

        if (slideOutAnimator != null) {
            slideOutAnimator.removeAllListeners();
            slideOutAnimator.cancel();
        }
        if (slideInAnimator != null) {
            slideInAnimator.removeAllListeners();
            slideInAnimator.cancel();
        }
        if (guideFadeAnimator != null) {
            guideFadeAnimator.removeAllListeners();
            guideFadeAnimator.cancel();
        }
    }

    //以下都是已经实现了的接口；
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        //适配器快空了，拉取新的图片
        if (canLoad) {
            // Cleared before the request so repeated near-empty signals while swiping start only
            // one fetch; false keeps duplicate removal on.
            canLoad = false;
            fetchPhotos(false);
        }
        Log.e("flipped", "apdapter 快空了");
    }


    @Override
    public void onItemClicked(int position, Object o) {
    }

    @Override
    public void onScroll(View view, float scrollProgressPercent) {

    }

    @Override
    public void onPreCardExit(View view, Object object, boolean isRightMotion) {

    }

    /**
     * Checks the guide, then the comment tip, then the personal tip; returns true when the press
     * only closed one of them, otherwise finishes the host itself and returns false.
     */
    public boolean onBackPressed() {
        if (null != guideTipsLayout && guideTipsLayout.getVisibility() == View.VISIBLE) {
            guideTipsLayout.setVisibility(View.GONE);
            // Closing the guide with back counts as having seen onboarding, the same as finishing
            // it.
            SettingsStore.setFlippedOnBoardingShowed(getActivity(), true);
            return true;
        } else if (commentTips.isVisible()) {
            commentTips.hide();
            //当onBackPressed点击的时候，如果tip出现了，那个点击之后，tip要消失
            return true;
        } else if (personalTips.isVisible()) {
            personalTips.hide();
            return true;
        } else {
            finishHost();
            return false;
        }
    }

    @Override
    public void onStartDragCard() {


    }

    @Override
    public void onCardExit(View view, Object object, boolean isRightMotion) {

    }

    @Override
    public void onCardExitEnd(View view, Object object, boolean isRightMotion) {

    }

    /**
     * Both swipe directions let the top card leave.
     */
    @Override
    public boolean canLeftCardExit() {
        return true;
    }

    @Override
    public boolean canRightCardExit() {
        return true;
    }

    @Override
    public void onEndDragCard() {

    }

    /**
     * Logs an analytics event, with no parameters, each time a new card comes to the top.
     */
    @Override
    public void onNewCardShown() {
        //统计新卡片展示
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_newfeeds", null);
    }

    /**
     * 卡片全部滑完时显示空提示
     */
    @Override
    public void onAdapterEmpty() {
        // Shown when the last card leaves; tapping it or its button refetches, and a successful
        // fetch hides it again.
        emptyTipsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSwipeCancelled() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("CardFragment", "onAttach" + this.toString());

    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View view) {
        // A visible tip takes the tap: any click, on any view, only hides the tip and skips that
        // view's action.
        if (commentTips.isVisible()) {
            commentTips.hide();
        } else if (personalTips.isVisible()) {
            personalTips.hide();
        } else {
            switch (view.getId()) {
                case com.renvozo.plusme.R.id.iv_flipped_close: {//✖键点击事件
                    // Finishes this screen, then returns to the home activity; CLEAR_TOP with
                    // SINGLE_TOP reuses an existing home instance and removes activities above it,
                    // and the overridden transition slides left.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(com.renvozo.plusme.R.anim.slide_left_in, com.renvozo.plusme.R.anim.slide_right_out);
                    break;
                }
                case com.renvozo.plusme.R.id.tv_comment_got: {//卡片上的我得到了，点击后就是commentTips中的我得到了点击后消失
                    commentTips.hide();
                    break;
                }
                case com.renvozo.plusme.R.id.rl_comment_empty_tips: {//点击空提示时重新拉取图片
                    // Refresh tap: needs a network connection and no request in flight; true skips
                    // duplicate removal.
                    if (NetworkUtils.checkNetworkAvailable(activity) && canLoad) {
                        canLoad = false;
                        fetchPhotos(true);
                    }
                    break;
                }
                case com.renvozo.plusme.R.id.btn_empty_tips: {
                    if (NetworkUtils.checkNetworkAvailable(activity) && canLoad) {
                        canLoad = false;
                        fetchPhotos(true);
                    }
                    break;
                }
                case com.renvozo.plusme.R.id.rl_flipped_my: {
                    // isFirstEnterPersonal is evaluated first and clears its flag on the first tap
                    // whatever the onboarding state; the tip shows only if that first tap comes
                    // after onboarding, otherwise every tap opens the personal page.
                    if (isFirstEnterPersonal() && SettingsStore.isFlippedOnBoardingShowed(getActivity())) {
                        personalTips.show();
                    } else {
                        startActivity(new Intent(getActivity(), FlippedPersonalActivity.class));
                    }
                    break;
                }
                case com.renvozo.plusme.R.id.rl_guide_my: {
                    if (guideEnabled) {
                        gotoPersonalGuide();
                    }
                    break;
                }
                case com.renvozo.plusme.R.id.tv_guide_got: {
                    // First tap after the third step lands moves the guide to its personal-page
                    // stage and starts the icon blinking; the next tap, with guidePersonalShown
                    // set, leaves the guide. Taps before that do nothing.
                    if (guideActive) {
                        animateOutLeft(guideThirdLayout, 200);
                        animateOutLeft(guideContentText, 200);
                        animateInRight(guidePersonalLayout, 200, false, false);
                        guideMyLayout.setVisibility(View.VISIBLE);
                        blinkPersonalGuide();
                        guideActive = false;
                        guidePersonalShown = true;
                    } else if (guidePersonalShown) {
                        guidePersonalShown = false;
                        gotoPersonalGuide();
                    }
                    break;
                }
                default:
                    //do nothing
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("CardFragment", "onCreate" + this.toString());
        // Stored before super.onCreate; the first-visit checks, finishHost and network checks use
        // this field rather than getActivity().
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(com.renvozo.plusme.R.layout.fragment_flipped_comment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With listeners removed, the guide's slide and fade animators no longer chain further
        // steps or open the personal page after destruction.
        cancelAnimators();
        //取消动画
        Log.e("CardFragment", "onDestroy" + this.toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("CardFragment", "onDetach" + this.toString());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the guide appears only on the first visit since showGuide
        // consumes its flag.
        showGuide();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // photoList holds only cards not yet removed, so loadArguments restores the remaining
        // stack from this key.
        outState.putSerializable("pics", photoList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("CardFragment", "onViewCreated" + this.toString());
        // Stored before initViews so showGuide, which runs later in onResume, can find the
        // inflated guide views.
        rootView = view;//全局变量赋值
        initViews(view);//初始化几个控件
        // savedInstanceState is null on a fresh start, in which case loadArguments falls back to
        // getArguments().
        loadArguments(savedInstanceState);//加载传入的图片信息，并设置适配器
    }

}
