/*
 * Shows the user's own flipped photos as paged cards and lets the user delete one, browse a
 * photo's comments in a bottom sheet, open the camera, the liked album or the stories screen. A
 * long press on a card, reported by PersonalPagerAdapter, records the selected photo and shrinks
 * the pager into a selection mode. The delete button then opens a confirmation dialog whose send
 * action calls FlippedDataHelper.deletePhoto; on success the card is animated away before
 * PersonalPagerController removes it. Selection mode is kept in SettingsStore as the
 * personal-card-selected flag, which back presses and the dialog's cancel read. On the first visit
 * only, onResume inflates an onboarding overlay run by a chain of animation listeners, each
 * starting the next step; the last step enables the tap that dismisses it.
 */
package com.renvozo.beautyplusme.flipped.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commsource.utils.PreferencesStore;
import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.flipped.adapter.FlippedCommentAdapter;
import com.renvozo.beautyplusme.flipped.adapter.PersonalPagerAdapter;
import com.renvozo.beautyplusme.flipped.bean.CommentedBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.PersonalPagerController;
import com.renvozo.beautyplusme.flipped.listener.CommentMoreListener;
import com.renvozo.beautyplusme.flipped.listener.OnFlippedItemListener;
import com.renvozo.beautyplusme.flipped.widget.LocalGridLayoutManager;
import com.renvozo.beautyplusme.flipped.widget.PersonalViewpager;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 我的-翻牌页面
 */
public class FlippedPersonalActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Root of the layout; its measured height sets the comment sheet's peek height.
     */
    private RelativeLayout rootLayout;
    /**
     * Holds the onboarding overlay, which is inflated only on the first visit; the guide view
     * fields below stay null until then, so code touching them must run only after that inflation.
     */
    private ViewStub guideTipsStub;
    private RelativeLayout guideTipsLayout;
    private RelativeLayout guideStoriesLayout;
    private RelativeLayout personalGuideLayout;
    private TextView guideGotText;
    private TextView guideContentText;
    private ImageView deleteGuideImage;
    private ImageView personalGuideImage;
    private TextView deleteGuideText;
    private ImageView deleteIconButton;
    /**
     * Custom pager whose paging is switched off while a card is selected.
     */
    private PersonalViewpager viewPager;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView deleteButton;
    private RelativeLayout viewPagerContainer;
    private ImageView storiesButton;
    private ImageView albumButton;
    private TextView albumTipText;
    private ImageView closeButton;
    private RelativeLayout emptyTipsLayout;
    private RelativeLayout storiesLayout;
    private ImageView goCameraButton;
    /**
     * Full-screen overlay shown while a delete request runs; while it is visible it swallows
     * clicks and back presses, hiding itself instead.
     */
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private ArrayList<FlippedSharedPhotoBean> sharedPhotos = new ArrayList<>();
    /**
     * Read from FlippedDataHelper in onCreate and passed on to the controller.
     */
    private boolean hasSharedPhotos;
    /**
     * Id of the long-pressed photo, sent with the delete request.
     */
    private String selectedPhotoId;
    /**
     * User id reported with the long-pressed card; compared with currentUserId after a successful
     * delete.
     */
    private String ownerId;
    /**
     * Card view of the selected photo, scaled down to nothing when its deletion succeeds.
     */
    private View selectedItemView;
    private FlippedSendDialog deleteDialog;
    private Handler handler = new Handler();
    private View commentSheetView;
    private BottomSheetDialog commentDialog;
    /**
     * Peek height in pixels used when the root layout has not been measured yet.
     */
    private static final int MIN_PEEK_HEIGHT = 200;
    /**
     * Taken from the "comments" intent extra and handed to the controller; it is null if the extra
     * is absent.
     */
    private ArrayList<CommentedBean> comments = new ArrayList<>();
    private FlippedCommentAdapter commentAdapter;

    private PersonalPagerAdapter pagerAdapter;
    private PersonalPagerController controller;

    /**
     * The pager and card animators are kept as fields so onDestroy can cancel them.
     */
    private ObjectAnimator containerScaleXAnim;
    private ObjectAnimator containerScaleYAnim;
    private ObjectAnimator containerShrinkXAnim;
    private ObjectAnimator containerShrinkYAnim;
    private ObjectAnimator itemScaleYAnim;
    private ObjectAnimator itemScaleXAnim;

    private static final int REQUEST_CODE_DEFAULT = 1;
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Travel distance in pixels for the guide slide animations; slideOffset adds extra distance
     * and is zero here.
     */
    private float screenWidth;
    private float slideOffset;
    /**
     * Pager position of the selected card, used to remove it through the controller.
     */
    private int selectedPosition;
    /**
     * Set from the "from" extra; a value of 1 makes the stories actions open
     * FlippedCommentActivity instead of finishing.
     */
    private int entryFrom = 0;
    /**
     * Loaded in onResume from the stored default thumbnail and used for the ownership check after
     * a delete.
     */
    private String currentUserId;
    /**
     * Becomes true only when the last guide image animation ends; until then taps on the guide's
     * dismiss views do not close it.
     */
    private boolean guideReady = false;
    private boolean isBusy = false;
    /**
     * initialize views
     */
    private void initViews() {

        // Looks views up in the content view, so it must run after setContentView; onCreate also
        // calls it before building the adapter and controller, which receive viewPager and
        // emptyTipsLayout.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_flipped_personal);
        guideTipsStub = (ViewStub)findViewById(R.id.mRlPersonalGuideTips);
        viewPager = (PersonalViewpager)findViewById(R.id.vp_flipped_personal);
        storiesButton = (ImageView)findViewById(R.id.iv_flipped_stroies);
        storiesButton.setOnClickListener(this);
        storiesLayout = (RelativeLayout)findViewById(R.id.rl_flipped_stories);
        closeButton = (ImageView)findViewById(R.id.iv_personal_close);
        emptyTipsLayout = (RelativeLayout)findViewById(R.id.rl_empty_tips);
        closeButton.setOnClickListener(this);
        viewPagerContainer = (RelativeLayout)findViewById(R.id.rl_vp_container);
        deleteButton = (ImageView)findViewById(R.id.iv_personal_delete);
        deleteButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.rl_sending_flipped);
        loadingText = (TextView)findViewById(R.id.tv_flipped_loading);
        // In this screen the loading overlay only ever covers deletion, so its text is fixed here.
        loadingText.setText("Deleting……");

        goCameraButton = (ImageView)findViewById(R.id.iv_flipped_go_camera);
        goCameraButton.setOnClickListener(this);
        albumButton = (ImageView)findViewById(R.id.iv_personal_ablum);
        albumButton.setOnClickListener(this);
        albumTipText = (TextView)findViewById(R.id.tv_personal_ablum_tip);
        // Each creation of this screen with a positive retry count uses one up and shows the album
        // tip for three seconds. For example, a count of 2 shows the tip on this and the next
        // creation, then no more.
        if (FlippedDataHelper.getInstance().getRetryCount() > 0) {
            FlippedDataHelper.getInstance().decreaseRetryCount();
            albumTipText.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tip may already be gone by the time the runnable runs; only a visible
                    // tip is hidden.
                    if (albumTipText.getVisibility() == View.VISIBLE) {
                        albumTipText.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }

        screenWidth = com.renvozo.library.util.locale.DisplayUtils.getScreenWidth();
        slideOffset = 0;
    }


    /**
     * Slides the personal guide image right by screenWidth over 800 ms after the given delay, then
     * chains animateGuideImageOut with a 1000 ms pause. hideDeleteGuide calls it with an 800 ms
     * delay.
     */
    private void animateGuideImageIn(long delay) {
        ObjectAnimator move = ObjectAnimator.ofFloat(personalGuideImage, "translationX", 0, screenWidth + slideOffset);
        move.setDuration(800);
        move.setStartDelay(delay);
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image becomes visible when the move begins, not when the start delay begins.
                personalGuideImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateGuideImageOut(1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        move.start();
    }



    /**
     * setup comment rlv
     */
    private void setupCommentList(View view, ArrayList<FlippedCommentBean> commentBeans, int commentCount) {
        // Builds the three-column grid inside the inflated sheet; the adapter receives the padded
        // list together with the number of real comments.
        RecyclerView commentRlv;
        commentRlv = (RecyclerView) view.findViewById(R.id.rlv_all_comment);
        commentAdapter = new FlippedCommentAdapter(this, commentBeans, commentCount);
        // Replaces the layoutManager set in onCreate; the decoration adds 10 px gaps between
        // cells.
        layoutManager = new LocalGridLayoutManager(this, 3, LinearLayout.VERTICAL, false);
        commentRlv.setLayoutManager(layoutManager);
        commentRlv.addItemDecoration(new ItemSpacingDecoration(10));
        commentRlv.setAdapter(commentAdapter);
    }


    /**
     * Gives every grid cell a bottom gap and a left gap of the given size, except cells in the
     * first column of the three-column grid built by setupCommentList.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
            // first column has no left spacing
            if (parent != null && parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }

    /**
     * Opens the comment grid in a bottom sheet. The list arrives padded to 25 entries by
     * onMoreClick, and commentCount is the number of real comments before padding.
     */
    private void showAllComments(final ArrayList<FlippedCommentBean> commentBeans, final int commentCount) {

        commentDialog = new BottomSheetDialog(this);
        commentSheetView = getLayoutInflater().inflate(R.layout.fragment_all_comment, null);
        commentDialog.setContentView(commentSheetView);

        // After setContentView the sheet's container is the inflated view's parent, and
        // BottomSheetBehavior is taken from that container, so setContentView must come first.
        View sheetContent = (View) commentSheetView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetContent);
        commentSheetView.measure(0, 0);
        // Peek height is a quarter of the root's measured height; for example, 1920 px gives 480
        // px. Before the root is measured the height is 0, so the 200 px fallback applies.
        int screenHeight = rootLayout.getMeasuredHeight();
        if (screenHeight == 0) {
            behavior.setPeekHeight(MIN_PEEK_HEIGHT);
        } else {
            behavior.setPeekHeight(screenHeight / 4);
        }
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) sheetContent.getLayoutParams();
        // Anchors the sheet to the top of its coordinator, centred horizontally.
        coordinatorParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        sheetContent.setLayoutParams(coordinatorParams);
        setupCommentList(commentSheetView, commentBeans, commentCount);
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // drop the placeholder items added to fill the grid
                int count = commentBeans.size();
                ArrayList<FlippedCommentBean> realComments = new ArrayList<>();
                // For example, 7 real comments padded to 25 gives a size of 25, which is more than
                // 7, so the first 7 are kept and the list shrinks in place. A list that needed no
                // padding has size equal to commentCount and is left as it is. Trimming the passed
                // list in place means the caller's list no longer holds the placeholders once the
                // sheet closes.
                if (count > commentCount) {
                    for (int i = 0; i < commentCount; i++) {
                        realComments.add(commentBeans.get(i));
                    }
                    commentBeans.clear();
                    commentBeans.addAll(realComments);
                }
            }
        });
        commentDialog.show();
    }


    /**
     * animate guide image out
     */
    private void animateGuideImageOut(long delay) {
        // Moves the image from screenWidth back to 0, reversing animateGuideImageIn. Its end is
        // the last step of the onboarding chain, so it is what lets a tap dismiss the guide.
        ObjectAnimator move = ObjectAnimator.ofFloat(personalGuideImage, "translationX", screenWidth + slideOffset, 0);
        move.setDuration(800);
        move.setStartDelay(delay);
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                personalGuideImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Counting from the end of the content text slide: an 800 ms delay plus 800 ms
                // out, then a 1000 ms pause plus 800 ms back, so the guide becomes dismissable
                // about 3.4 s later.
                guideReady = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        move.start();
    }

    /**
     * Reads the first-visit flag, which defaults to true when never written, and writes false at
     * once. Only the first call therefore returns true; later calls, including those from later
     * onResume runs, return false.
     */
    private boolean isFirstEnterFlipped() {
        PreferencesStore prefs = new PreferencesStore(this, "FlippedConfig");
        boolean firstEnter = prefs.readBoolean("isFirstEnterFlippedPersonal", true);
        if (firstEnter) {
            prefs.writeBoolean("isFirstEnterFlippedPersonal", false);
        }
        return firstEnter;
    }

    /**
     * show onboarding tips
     */
    private void showGuideTipsIfFirstTime() {

        // onResume calls this on every resume, but the preference check lets the stub inflate only
        // once; a ViewStub cannot be inflated twice.
        if (isFirstEnterFlipped()) {
            if (guideTipsStub != null) {
                guideTipsStub.inflate();
                guideTipsLayout = (RelativeLayout) findViewById(R.id.rl_personal_guide_tips);
                guideStoriesLayout = (RelativeLayout) findViewById(R.id.rl_guide_stories);
                storiesButton = (ImageView) findViewById(R.id.iv_guide_to_stroies);
                guideGotText = (TextView) findViewById(R.id.tv_personal_guide_got);
                guideContentText = (TextView) findViewById(R.id.tv_personal_guide_content);
                deleteGuideText = (TextView) findViewById(R.id.tv_delete_guide_content);
                personalGuideImage = (ImageView) findViewById(R.id.iv_personal_guide);
                deleteGuideImage = (ImageView) findViewById(R.id.iv_delete_guide);
                deleteIconButton = (ImageView) findViewById(R.id.iv_delete_button);
                personalGuideLayout = (RelativeLayout) findViewById(R.id.rl_personal_guide);

                // Both views lead to the onClick case that fades the guide out, and that case acts
                // only once guideReady is set.
                guideGotText.setOnClickListener(this);
                guideStoriesLayout.setOnClickListener(this);
                // Starts the animation chain 1000 ms after inflation; pulseDeleteGuide then waits
                // a further 1500 ms before it moves.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FlippedPersonalActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pulseDeleteGuide();
                            }
                        });
                    }
                }, 1000);
            }
        }
    }

    /**
     * Slides the guide layout in from the left, from -screenWidth to 0, after the delay. After a
     * 1000 ms pause it slides the layout back out to the left through slideGuideLayoutOut. It
     * starts together with animateGuideImageIn, so the two move at the same time.
     */
    private void slideGuideLayoutIn(long delay) {
        ObjectAnimator move = ObjectAnimator.ofFloat(personalGuideLayout, "translationX", -screenWidth - slideOffset, 0);
        move.setDuration(800);
        move.setStartDelay(delay);
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                personalGuideLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideGuideLayoutOut(1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        move.start();
    }

    /**
     * First visible step of the guide: after 1500 ms it shrinks the delete guide image to 95% over
     * 300 ms while showing the delete icon, then hands over to hideDeleteIcon.
     */
    private void pulseDeleteGuide() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(deleteGuideImage, "scaleX", 1f, 0.95f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(deleteGuideImage, "scaleY", 1f, 0.95f);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                deleteIconButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideDeleteIcon();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setDuration(300);
        set.setStartDelay(1500);
        set.playTogether(scaleX, scaleY);
        set.start();
    }

    /**
     * Final move of the guide layout, back off to the left; nothing follows it, so the layout
     * stays offscreen.
     */
    private void slideGuideLayoutOut(long delay) {
        ObjectAnimator move = ObjectAnimator.ofFloat(personalGuideLayout, "translationX", 0, -screenWidth - slideOffset);
        move.setDuration(800);
        move.setStartDelay(delay);
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                personalGuideLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        move.start();
    }

    /**
     * Plays delete_scale_anim on the delete icon, then hides the icon and starts hideDeleteGuide.
     */
    private void hideDeleteIcon() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.delete_scale_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deleteIconButton.setVisibility(View.GONE);
                hideDeleteGuide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteIconButton.startAnimation(anim);
    }

    /**
     * Fades out the delete hint image and text, and slides the personal guide image and the
     * content text in from the right, each after 200 ms. Only the end of the content text slide
     * triggers the next three steps.
     */
    private void hideDeleteGuide() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.delete_out_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                deleteGuideImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteGuideImage.startAnimation(anim);
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(deleteGuideText, "alpha", 1f, 0f);
        alphaHide.setDuration(400);
        alphaHide.start();
        // Runs from screenWidth to 0, that is, from offscreen right to the resting place.
        ObjectAnimator move = ObjectAnimator.ofFloat(personalGuideImage, "translationX", screenWidth + slideOffset, 0);
        move.setDuration(800);
        move.setStartDelay(200);
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                personalGuideImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        move.start();

        ObjectAnimator moveGuide = ObjectAnimator.ofFloat(guideContentText, "translationX", screenWidth + slideOffset, 0);
        moveGuide.setDuration(800);
        moveGuide.setStartDelay(200);
        moveGuide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                guideContentText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // These three start together: the image and the layout each wait 800 ms, while the
                // stories pulse starts immediately.
                animateGuideImageIn(800);
                slideGuideLayoutIn(800);
                showStoriesGuide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveGuide.start();
    }


    /**
     * Shows the stories hint and replays guide_scale_anim with no limit, because each end posts a
     * restart of the same Animation object. The pulse continues until the view stops drawing it or
     * the screen goes away.
     */
    private void showStoriesGuide() {
        guideStoriesLayout.setVisibility(View.VISIBLE);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.guide_scale_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The restart is posted to the handler instead of being started directly inside
                // the same animation's end callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        guideStoriesLayout.startAnimation(anim);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideStoriesLayout.startAnimation(anim);
    }

    /**
     * Leaves selection mode: clears the stored selected flag, hides the delete button, turns
     * paging back on and scales the container from 95% back to full size over 200 ms. An item tap,
     * a back press, a dialog cancel, a failed delete and a finished delete all use this exit.
     */
    private void restoreViewPager() {
        SettingsStore.setPersonalCardSelected(FlippedPersonalActivity.this, false);
        deleteButton.setVisibility(View.INVISIBLE);
        viewPager.setCanScroll(true);
        containerScaleXAnim = ObjectAnimator.ofFloat(viewPagerContainer, "scaleX",0.95f, 1f);
        containerScaleXAnim.setDuration(200);
        containerScaleYAnim = ObjectAnimator.ofFloat(viewPagerContainer, "scaleY", 0.95f, 1f);
        containerScaleYAnim.setDuration(200);
        containerScaleXAnim.start();
        containerScaleYAnim.start();
    }

    /**
     * Enters selection mode on a long press. It sets the stored flag read by onBackPressed and the
     * dialog's cancel, shows the delete button, locks paging so the selected card stays in place,
     * and scales the container down to 95% over 200 ms.
     */
    private void shrinkViewPager() {
        SettingsStore.setPersonalCardSelected(FlippedPersonalActivity.this, true);
        deleteButton.setVisibility(View.VISIBLE);
        viewPager.setCanScroll(false);
        containerShrinkXAnim = ObjectAnimator.ofFloat(viewPagerContainer, "scaleX", 1f, 0.95f);
        containerShrinkXAnim.setDuration(200);
        containerShrinkYAnim = ObjectAnimator.ofFloat(viewPagerContainer, "scaleY", 1f, 0.95f);
        containerShrinkYAnim.setDuration(200);
        containerShrinkXAnim.start();
        containerShrinkYAnim.start();
    }

    private void openCamera() {
        startActivity(new Intent(this, FilterCameraActivity.class));
    }

    /**
     * Builds the delete confirmation; a tap outside does not dismiss it, but back does because it
     * is cancelable.
     */
    private void showDeleteDialog() {
        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog.FlippedSendDialogBuilder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle(R.string.personal_delete_content);
        builder.setSendText(R.string.personal_delete);
        builder.setCancelText(R.string.send_cancel);
        builder.setCancelable(true);
        builder.setShowCancel(true);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onSend() {
                // The overlay goes up before the request, and each result path below takes it down
                // again.
                loadingLayout.setVisibility(View.VISIBLE);
                // The request carries the cached device id and the photo id stored by the last
                // long press.
                FlippedDataHelper.getInstance().deletePhoto(DeviceIdUtils
                        .getDeviceIdCached(), selectedPhotoId, new FlippedDataHelper.ResultCallback() {

                    @Override
                    public void onResult(final boolean success) {
                        if (FlippedPersonalActivity.this != null && !isFinishing()) {
                            // When the deleted photo's owner matches currentUserId, the stored
                            // default thumbnail is flagged for refresh.
                            if (success && (currentUserId != null) && currentUserId.equals(ownerId)) {
                                SettingsStore.setShouldUpdateDefaultThumbnail(FlippedPersonalActivity.this, true);
                            }
                            // View work goes through runOnUiThread so it runs on the UI thread
                            // whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    // On success the card is animated away before removal; a false
                                    // result keeps the card and only leaves selection mode.
                                    if (success) {
                                        deleteSelectedPhoto();
                                    } else {
                                        restoreViewPager();
                                    }
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailure(IOException e) {
                        // On a network failure selection mode ends and a check-network toast
                        // appears; the card stays.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    restoreViewPager();
                                    ToastUtils.showToast(FlippedPersonalActivity.this, R.string.check_network);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // Acts only when the screen is still in selection mode.
                if (SettingsStore.isPersonalCardSelected(FlippedPersonalActivity.this)) {
                    SettingsStore.setPersonalCardSelected(FlippedPersonalActivity.this, false);
                    restoreViewPager();
                    deleteButton.setVisibility(View.INVISIBLE);
                    viewPager.setCanScroll(true);
                }
            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * Shrinks the selected card to nothing on both axes over 400 ms. Only the Y animation has a
     * listener, so removal through the controller and the exit from selection mode happen once,
     * when it ends.
     */
    private void deleteSelectedPhoto() {
        itemScaleYAnim = ObjectAnimator.ofFloat(selectedItemView, "scaleY", 1f, 0f);
        itemScaleYAnim.setDuration(400);
        itemScaleXAnim = ObjectAnimator.ofFloat(selectedItemView, "scaleX", 1f, 0f);
        itemScaleXAnim.setDuration(400);
        itemScaleYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the animation so the animated card stays on screen until it
                // has shrunk; selectedPosition is the one recorded by the long press.
                controller.removePhoto(selectedPosition);
                restoreViewPager();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        itemScaleYAnim.start();
        itemScaleXAnim.start();
    }

    /**
     * Stops every pager and card animation still running; onDestroy calls it.
     */
    private void cancelAnimations() {
        if (containerScaleXAnim != null) {
            containerScaleXAnim.cancel();
        }
        if (containerScaleYAnim != null) {
            containerScaleYAnim.cancel();
        }
        if (containerShrinkXAnim != null) {
            containerShrinkXAnim.cancel();
        }
        if (containerShrinkYAnim != null) {
            containerShrinkYAnim.cancel();
        }
        if (itemScaleYAnim != null) {
            // The listeners are removed before cancel because cancelling an Android animator also
            // calls onAnimationEnd, which here would remove a photo and touch views after the
            // screen is destroyed.
            itemScaleYAnim.removeAllListeners();
            itemScaleYAnim.cancel();
        }
        if (itemScaleXAnim != null) {
            itemScaleXAnim.cancel();
        }
    }

    /**
     * Back works in layers: it first hides the loading overlay, then the onboarding overlay
     * (marking it shown), then leaves selection mode, and only otherwise closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Hiding the overlay does not stop the delete request; its callback still arrives later.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        if (guideTipsLayout != null && guideTipsLayout.getVisibility() == View.VISIBLE) {
            guideTipsLayout.setVisibility(View.GONE);
            SettingsStore.setPersonalOnBoardingShowed(FlippedPersonalActivity.this, true);
            return;
        }
        if (SettingsStore.isPersonalCardSelected(FlippedPersonalActivity.this)) {
            restoreViewPager();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // While a delete runs, any tap only removes the overlay and does nothing else.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_flipped_go_camera:
                // On versions before M no runtime request is made, so without the permission the
                // tap does nothing.
                if (hasCameraPermission()) {
                    openCamera();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_CAMERA.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.iv_personal_ablum:
                startActivity(new Intent(FlippedPersonalActivity.this, LikeAlbumActivity.class));
                break;
            case R.id.iv_flipped_stroies:
                // entryFrom 1 opens the comments screen; any other value closes this screen and
                // returns to whatever opened it.
                if (entryFrom == 1) {
                    Intent intent = new Intent(this, FlippedCommentActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.tv_personal_guide_got:
            case R.id.rl_guide_stories:
                // The onboarding counts as shown on the first tap, even if the guide is not yet
                // ready to close.
                SettingsStore.setPersonalOnBoardingShowed(FlippedPersonalActivity.this, true);
                // Taps are ignored until the chain finishes; clearing guideReady first makes a
                // double tap start only one fade.
                if (guideReady) {
                    guideReady = false;
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(guideTipsLayout, "alpha", 1f, 0f);
                    alpha.setDuration(400);
                    alpha.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the 400 ms fade the guide leaves by the same destination rule
                            // as the stories button.
                            guideTipsLayout.setVisibility(View.GONE);
                            if (entryFrom == 1) {
                                Intent intent = new Intent(FlippedPersonalActivity.this, FlippedCommentActivity.class);
                                startActivity(intent);
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    alpha.start();
                }
                break;
            case R.id.iv_personal_close:
                // Finishes this screen and brings HomeActivity forward; CLEAR_TOP with SINGLE_TOP
                // reuses an existing HomeActivity instance and clears activities above it instead
                // of creating a new one.
                finish();
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.iv_personal_delete:
                // The button stays hidden while the dialog is open; restoreViewPager keeps it
                // hidden after a cancel or a finished delete.
                deleteButton.setVisibility(View.INVISIBLE);
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipped_personal);
        // initViews must come after setContentView and before the adapter and controller, which
        // take views it looks up.
        initViews();
        // Defaults to 0 when the extra is absent.
        entryFrom = getIntent().getIntExtra("from",0);
        hasSharedPhotos = FlippedDataHelper.getInstance().isHaveNewPicture();
        comments = (ArrayList<CommentedBean>)getIntent().getSerializableExtra("comments");
        // A plain tap on a card leaves selection mode. A long press reports position, id, card
        // view and owner, which are stored before shrinkViewPager so that a later delete has them.
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(), viewPager, new OnFlippedItemListener() {
            @Override
            public void onItemClick(int position) {
               restoreViewPager();
            }

            @Override
            public void onItemLongClick(int position, String id, RelativeLayout selectedLayout, String userId) {
                selectedPosition = position;
                selectedPhotoId = id;
                selectedItemView = selectedLayout;
                ownerId = userId;
                shrinkViewPager();
            }
        });

        pagerAdapter.setItemClickListener(new CommentMoreListener() {
            @Override
            public void onMoreClick(ArrayList<FlippedCommentBean> commentBeans) {
                // The real count is taken before padding so the sheet can trim the placeholders on
                // dismiss.
                int commentCount = commentBeans.size();
                // pad the list with placeholder items up to 25
                if (commentCount < 25) {
                    // A single bean instance is added repeatedly; for example, 7 comments get 18
                    // references to it, for 25 in all.
                    FlippedCommentBean bean = new FlippedCommentBean();
                    bean.content = "emoij_heartEyes";
                    bean.type = 1;
                    bean.count = 1;
                    for (int i=commentBeans.size(); i<25; i++) {
                        commentBeans.add(bean);
                    }
                }
                showAllComments(commentBeans, commentCount);
            }
        });
        // The controller receives the pager, adapter, empty-tips view and initial data, and is
        // used later to remove deleted photos.
        controller = new PersonalPagerController(this, viewPager, pagerAdapter, emptyTipsLayout, hasSharedPhotos, comments);
        // The selected flag lives in SettingsStore and outlives the activity, so it is reset here
        // and the screen starts out of selection mode.
        SettingsStore.setPersonalCardSelected(this, false);
        // Replaced when the comment sheet builds its grid.
        layoutManager = new LocalGridLayoutManager(this, 3, LinearLayout.VERTICAL, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
            commentDialog = null;

        }
        cancelAnimations();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // A grant opens the camera; a denial or an empty result, as with an interrupted
                // request, shows the denied toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtils.showToast(this, R.string.camera_permission_denied);
                }
                break;
            default:
                break;
        }
    }

    private boolean hasCameraPermission() {
        return PermissionUtils.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume for the ownership check after a delete.
        currentUserId = SettingsStore.getDefaultFlippedThumbnail(FlippedPersonalActivity.this);
        // Each return to this screen clears the current thumbnail and the received-comment flag.
        SettingsStore.setCurrentFlippedThumbnail(FlippedPersonalActivity.this, "");
        SettingsStore.setHasReceivedComment(this, false);
        // Runs on every resume, but only the first visit ever shows the guide.
        showGuideTipsIfFirstTime();
    }
}
