/*
 * Base activity that ties a TallerProcessor to a CompoundEffectPreview and routes its UI steps
 * through a Handler on the thread that built the activity. onCreate reads the "type" extra and
 * starts processor history setup in a WaitingDialogTask. A subclass's setContentView call then
 * creates the preview, registers this activity for its layout and touch callbacks, and loads the
 * processor's show bitmap. The bitmap is passed to applyBitmap only once it is loaded and the
 * preview has a real size, and a later size change makes it apply again. Low memory at start
 * closes the activity after two seconds.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.commsource.utils.MemoryUtils;
import com.renvozo.beautyplusme.beautify.nativecontroller.TallerProcessor;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.core.types.NativeBitmap;

/**
 * Compound effect activity base
 */
public abstract class CompoundEffectActivityBase extends BaseFragmentActivity
        implements CompoundEffectPreview.PreviewTouchListener,
        CompoundEffectPreview.PreviewLayoutListener {
    private static final String LOG_TAG = CompoundEffectActivityBase.class.getSimpleName();

    /**
     * Message codes for the handler below. Codes 1 and 7 both only finish. Codes 3 and 4 share the
     * same apply path.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_PROCESS = 2;
    private static final int MSG_UPDATE_PREVIEW = 3;
    private static final int MSG_TOUCH_UPDATE = 4;
    private static final int MSG_RESET_PREVIEW = 5;
    private static final int MSG_SET_RESULT = 6;
    private static final int MSG_EXIT_DELAYED = 7;
    /**
     * Preview image
     */
    protected CompoundEffectPreview preview = null;

    /**
     * App Logic
     */
    protected int editType;
    protected TallerProcessor tallerProcessor;
    /**
     * Readiness flags of preview and result bitmap
     */
    protected boolean previewReady = false;
    /**
     * Filled by loadResultImage. imageApplied becomes true after applyBitmap and is cleared on
     * MSG_RESET_PREVIEW, so it means "applied at the current preview size".
     */
    protected Bitmap resultBitmap = null;
    protected boolean imageReady = false;
    protected boolean imageApplied = false;

    private void initProcessor() {
        this.tallerProcessor = new TallerProcessor();

        if (tallerProcessor != null) {
            new WaitingDialogTask(CompoundEffectActivityBase.this) {
                @Override
                public void doInBackground() {
                    tallerProcessor.initHistory();
                }
            }.startTask();
        }
    }

    @NonNull
    public abstract CompoundEffectPreview createPreview();

    public void finishWithResult(int type) {
        setResult(type, new Intent());
        finish();
    }

    protected abstract void applyBitmap(Bitmap bitmap);

    /**
     * Reads the processor's current show bitmap without touching the preview directly. On success
     * it sets imageReady and posts MSG_UPDATE_PREVIEW. A null bitmap posts MSG_FINISH and closes
     * the activity. Nothing happens when tallerProcessor is null.
     */
    protected void loadResultImage() {
        if (tallerProcessor != null) {
            NativeBitmap nbmp = tallerProcessor.getShowBitmap();
            Message msg = Message.obtain();

            if (null != nbmp) {
                resultBitmap = nbmp.getImage();
                imageReady = true;
                msg.what = MSG_UPDATE_PREVIEW;
            } else {
                msg.what = MSG_FINISH;
            }

            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFirstLayout(CompoundEffectPreview preview_) {
        this.previewReady = true;

        Message msg = Message.obtain();
        msg.what = MSG_TOUCH_UPDATE;
        handler.sendMessage(msg);
    }

    @Override
    public void onLayoutChanged(CompoundEffectPreview preview_) {
        Message msg = Message.obtain();
        msg.what = MSG_RESET_PREVIEW;
        handler.sendMessage(msg);
    }

    protected boolean isResultReady() {
        // Requires a loaded bitmap and a laid-out preview, and no apply yet. Repeated update
        // messages therefore do not apply the bitmap twice.
        return !this.imageApplied && this.imageReady && previewReady;
    }


    /**
     * Life cycle of activity
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The value is -1 when the extra is absent. It is later used as the result code by
        // finishWithResult.
        this.editType = this.getIntent().getIntExtra("type", -1);

        initProcessor();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes with no result set. Menu is consumed and does nothing.
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A negative reading and a reading below 20 * 1024 both schedule the same exit 2000 ms
        // later.
        long lAvailMem = MemoryUtils.getAvailableMemory();
        if (lAvailMem < 0) {
            Message msg = Message.obtain();
            msg.what = MSG_EXIT_DELAYED;
            handler.sendMessageDelayed(msg, 2000);
        } else if (lAvailMem < 20 * 1024) {
            Message msg = Message.obtain();
            msg.what = MSG_EXIT_DELAYED;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // createPreview must return a non-null view from the layout just set. The handler calls
        // preview.invalidate(), so preview has to be assigned before any posted update runs.
        this.preview = this.createPreview();
        this.preview.addLayoutListener(this);
        // The activity itself becomes the preview's touch listener, so concrete subclasses supply
        // onPreviewTap and onPreviewLongPress.
        this.preview.setOnLongClickListener(this);
        this.loadResultImage();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.preview = this.createPreview();
        this.preview.addLayoutListener(this);
        this.preview.setOnLongClickListener(this);
        this.loadResultImage();
    }

    /**
     * Handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled one at a time on this Handler's Looper thread, so the readiness
            // flags are only read and written here in order.
            switch (msg.what) {
                case MSG_FINISH:
                case MSG_EXIT_DELAYED:
                    finish();
                    break;
                case MSG_PROCESS:
                    loadResultImage();
                    break;
                case MSG_SET_RESULT:
                    finishWithResult(editType);
                    break;
                case MSG_UPDATE_PREVIEW:
                case MSG_TOUCH_UPDATE:
                    if (isResultReady()) {
                        applyBitmap(resultBitmap);
                        imageApplied = true;
                        preview.invalidate();
                    }
                    break;
                case MSG_RESET_PREVIEW:
                    // The flag is cleared before the check so that a layout change re-applies a
                    // bitmap that was already shown.
                    imageApplied = false;
                    if (isResultReady()) {
                        applyBitmap(resultBitmap);
                        imageApplied = true;
                        preview.invalidate();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
