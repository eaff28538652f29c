/*
 * Shows one of the user's own shared photos with its emoji reactions, and lets the user delete it.
 * onCreate binds the views, then initData reads the "bean" extra, loads the image and fills a
 * three-column grid with at most six reactions. Tapping the "more" cell pads the full reaction
 * list with placeholders up to 25 and opens a bottom sheet, and dismissing the sheet trims the
 * padding off again. Long-pressing the card toggles a shrunk state that reveals the delete button,
 * and back collapses that state first. Confirming deletion calls FlippedDataHelper.deletePhoto
 * and, on success, finishes with RESULT_DELETED.
 */
package com.renvozo.beautyplusme.flipped.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.flipped.adapter.FlippedCommentAdapter;
import com.renvozo.beautyplusme.flipped.adapter.MoreCommentAdapter;
import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.PhotoImageLoader;
import com.renvozo.beautyplusme.flipped.listener.CommentMoreListener;
import com.renvozo.beautyplusme.flipped.widget.CardImageView;
import com.renvozo.beautyplusme.flipped.widget.LocalGridLayoutManager;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Description: 自己翻过来详情<br>
 */
public class FlippedPersonalDetailActivity extends Activity implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Fallback peek height for the comment sheet, used when the root layout reports a measured
     * height of 0.
     */
    private static final int DEFAULT_PEEK_HEIGHT = 200;
    /**
     * Result code handed to the caller only when deletePhoto reports success.
     */
    private static final int RESULT_DELETED = 2;
    private ImageView backButton;
    private CardImageView cardImage;
    private RecyclerView commentList;
    /**
     * Replaced in initData by the bean's own contentList, so padding in onMoreClick and trimming
     * on dismiss change that same list.
     */
    private ArrayList<FlippedCommentBean> comments = new ArrayList<>();
    /**
     * Holds at most six entries; MoreCommentAdapter draws position 5 as the "more" cell.
     */
    private ArrayList<FlippedCommentBean> previewComments = new ArrayList<>();
    private MoreCommentAdapter commentAdapter;
    private FlippedCommentAdapter allCommentAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private BottomSheetDialog commentSheet;
    private View commentDialogView;
    private ConstraintLayout rootLayout;
    private RelativeLayout sendingLayout;
    private FlippedSharedPhotoBean photo;
    private ProgressBar progressBar;
    private String url = "";
    private ImageView deleteButton;
    private LinearLayout cardContainer;
    private FlippedSendDialog deleteDialog;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator reverseScaleXAnimator;
    private ObjectAnimator reverseScaleYAnimator;
    /**
     * True while the card is shrunk and the delete button shows; read by onBackPressed and
     * onLongClick.
     */
    private boolean expanded = false;

    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.cl_personal_detail);
        backButton = (ImageView) findViewById(R.id.iv_personal_detail_back);
        cardImage = (CardImageView) findViewById(R.id.iv_personal_detail_flipped);
        commentList = (RecyclerView) findViewById(R.id.rlv_personal_detail_comment);
        sendingLayout = (RelativeLayout) findViewById(R.id.rl_sending_flipped);
        progressBar = (ProgressBar) findViewById(R.id.pb_detail_Loading);
        deleteButton = (ImageView) findViewById(R.id.iv_personal_delete);
        cardContainer = (LinearLayout) findViewById(R.id.ll_card_container);
        deleteButton.setOnClickListener(this);
        cardImage.setOnLongClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Builds the three-column grid inside the sheet; originSize is the count of real entries
     * before padding and is passed on to FlippedCommentAdapter.
     */
    private void setupCommentList(View dialogView, ArrayList<FlippedCommentBean> comments, int originSize) {
        RecyclerView list = (RecyclerView) dialogView.findViewById(R.id.rlv_all_comment);
        allCommentAdapter = new FlippedCommentAdapter(this, comments, originSize);
        layoutManager = new LocalGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new ItemSpacingDecoration(10));
        list.setAdapter(allCommentAdapter);
    }

    /**
     * Builds a confirmation dialog; confirming shows the sending overlay and asks
     * FlippedDataHelper to delete the photo for the cached device id.
     */
    private void showDeleteDialog(final FlippedSharedPhotoBean photo) {
        final FlippedSendDialog.FlippedSendDialogBuilder builder =
                new FlippedSendDialog.FlippedSendDialogBuilder(
                        this);
        builder.setSubtitle(R.string.personal_delete_content);
        builder.setSendText(R.string.personal_delete);
        builder.setCancelText(R.string.send_cancel);
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onSend() {
                sendingLayout.setVisibility(View.VISIBLE);
                expanded = false;
                FlippedDataHelper.getInstance().deletePhoto(DeviceIdUtils.getDeviceIdCached(), photo.photoId,
                        new FlippedDataHelper.ResultCallback() {
                            @Override
                            public void onFailure(IOException e) {
                                // The callback may arrive off the main thread, so the overlay is
                                // hidden through runOnUiThread, and only while the activity is not
                                // finishing.
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendingLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onResult(final boolean success) {
                                // The UI work is posted to the main thread and skipped once the
                                // activity is finishing. RESULT_DELETED is returned only when
                                // success is true.
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendingLayout.setVisibility(View.GONE);
                                            if (success) {
                                                Intent intent = new Intent();
                                                setResult(RESULT_DELETED, intent);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * Opens a bottom sheet listing every reaction; comments may already be padded, and originSize
     * marks where the real entries end.
     */
    private void showCommentsDialog(final ArrayList<FlippedCommentBean> comments, final int originSize) {
        commentSheet = new BottomSheetDialog(this);
        commentDialogView = getLayoutInflater().inflate(R.layout.fragment_all_comment, null);
        commentSheet.setContentView(commentDialogView);
        // The parent of the inflated content is the sheet container that BottomSheetBehavior
        // controls, so peek height and gravity are set on it.
        View view = (View) commentDialogView.getParent();
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
        commentDialogView.measure(0, 0);
        int height = rootLayout.getMeasuredHeight();
        // Peek is a quarter of the root height: a root of 1600 px gives 400 px; an unmeasured root
        // (0) gives DEFAULT_PEEK_HEIGHT, 200.
        height = height == 0 ? DEFAULT_PEEK_HEIGHT : height / 4;
        bottomSheetBehavior.setPeekHeight(height);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        setupCommentList(commentDialogView, comments, originSize);
        commentSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 关闭时去掉补上的占位表情
                int current = comments.size();
                ArrayList<FlippedCommentBean> needed = new ArrayList<>();
                // Example: originSize 7 padded to 25 keeps the first 7 entries; if originSize was
                // 25 or more nothing was added and the list is kept whole.
                if (current > originSize) {
                    for (int i = 0; i < originSize; i++) {
                        needed.add(comments.get(i));
                    }
                } else {
                    needed.addAll(comments);
                }
                // The list is cleared and refilled in place, so every holder of this list sees the
                // trimmed version.
                comments.clear();
                comments.addAll(needed);
            }
        });
        commentSheet.show();
    }

    private void initData() {
        // Requires a non-null "bean" extra; its contentList may be null, which leaves the preview
        // empty.
        photo = (FlippedSharedPhotoBean) getIntent().getSerializableExtra("bean");
        comments = photo.contentList;
        // Example: 8 reactions copy the first 6; 4 reactions copy all 4. The "more" cell only
        // appears when six entries are copied.
        if (comments != null && comments.size() > 5) {
            for (int i = 0; i < 6; i++) {
                previewComments.add(comments.get(i));
            }
        } else if (comments != null) {
            previewComments.addAll(comments);
        }
        url = photo.url;
        // The image load is skipped for an empty url, leaving the card blank.
        if (!TextUtils.isEmpty(url) && !this.isFinishing()) {
            PhotoImageLoader.getInstance().loadPhoto(this, cardImage, progressBar, url, false);

        }
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        // The adapter gets the full list for the "more" callback and the preview list for what it
        // draws.
        commentAdapter = new MoreCommentAdapter(this, comments, previewComments, new CommentMoreListener() {
            @Override
            public void onMoreClick(final ArrayList<FlippedCommentBean> comments) {
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"me_moreemojis",null);

                // originSize records the real count before padding. Example: 7 real entries get 18
                // placeholders appended, making 25.
                int originSize = comments.size();
                // 不足25个时用占位表情补满
                if (originSize < 25) {
                    // A single placeholder instance is appended repeatedly, so every padded slot
                    // points to the same object.
                    FlippedCommentBean fakeBean = new FlippedCommentBean();
                    fakeBean.content = "emoij_heartEyes";
                    fakeBean.type = 1;
                    fakeBean.count = 1;
                    int currentSize = comments.size();
                    for (int i = currentSize; i < 25; i++) {
                        comments.add(fakeBean);
                    }
                }
                showCommentsDialog(comments, originSize);
            }

        });
        commentList.setLayoutManager(layoutManager);
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(10);
        commentList.addItemDecoration(itemSpacingDecoration);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Shrinks the card to 95% in both axes over 200 ms, always starting from 1.0 regardless of its
     * current scale.
     */
    private void expandCard() {
        expanded = true;
        deleteButton.setVisibility(View.VISIBLE);
        scaleXAnimator = ObjectAnimator.ofFloat(cardContainer, "scaleX", 1.0f, 0.95f);
        scaleXAnimator.setDuration(200);
        scaleYAnimator = ObjectAnimator.ofFloat(cardContainer, "scaleY", 1.0f, 0.95f);
        scaleYAnimator.setDuration(200);
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    /**
     * Reverses expandCard, scaling from 0.95 back to 1.0 and hiding the delete button without
     * removing its space.
     */
    private void collapseCard() {
        expanded = false;
        deleteButton.setVisibility(View.INVISIBLE);
        scaleXAnimator = ObjectAnimator.ofFloat(cardContainer, "scaleX", 0.95f, 1.0f);
        scaleXAnimator.setDuration(200);
        scaleYAnimator = ObjectAnimator.ofFloat(cardContainer, "scaleY", 0.95f, 1.0f);
        scaleYAnimator.setDuration(200);
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // While the card is shrunk, back only restores it; a second back leaves the screen.
        if (expanded) {
            collapseCard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_delete:
                // photo is set in initData, so this guard only matters before the intent data has
                // been read.
                if (photo != null) {
                    showDeleteDialog(photo);
                }
                break;
            case R.id.iv_personal_detail_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        initViews();
        initData();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_detail_flipped:
                if (expanded) {
                    collapseCard();
                } else {
                    expandCard();
                }
                break;
        }
        // Returning false reports the long click as not consumed, so the view's own long-click
        // handling can still run.
        return false;
    }

    /**
     * Spaces grid cells by spacing px on the left and bottom, except that the first cell of each
     * three-wide row gets no left gap.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
            if (parent != null) {
                // Example: positions 0, 3 and 6 get left 0; positions 1, 4 and 7 get left 10.
                int position = parent.getChildLayoutPosition(view);
                // 每行第一个不留左边距
                if (position % 3 == 0) {
                    outRect.left = 0;
                }
            }
        }
    }
}
