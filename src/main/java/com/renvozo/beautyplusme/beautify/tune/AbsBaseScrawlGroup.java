/*
 * Turns brush touches into painted cells of a 64×64 grid laid over the image and blends them into
 * GL layers, with undo steps kept in a ScrawlHistory whose layers follow the fixed ones.
 * beginStroke and continueStroke fill a locked point list, and drawStroke takes and empties it
 * during drawing; the lock is there because filling and draining may happen on different threads.
 * Texture work asked for from outside (cover, effect bitmap, history restore) is queued with
 * runOnDraw and runs at the start of setInputs. setInputs then draws the stroke in SHOW_SCRAWL, or
 * the input or result otherwise. drawStroke paints into whatever layer is bound, so drawScrawl in
 * the subclass chooses the target.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.opengl.ScrawlHistory;
import com.renvozo.beautyplusme.beautify.opengl.TouchInfo;
import com.renvozo.beautyplusme.beautify.utils.TextureUtils;
import com.renvozo.beautyplusme.beautify.widget.MagnifierFrameView;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A group painted with a brush: touch points become the cells of a grid over the image, which
 * blurRenderer paints at the mode's opacity into a history layer. Layer 1 holds the full effect.
 */
public abstract class AbsBaseScrawlGroup extends BaseTuneGroup {

    public enum ScrawlMode {
        NONE, SCRAWL_MILD, SCRAWL_SEVERE, ERASER
    }

    /**
     * 64 cells per side, so the mesh has 65×65 vertices and drawStroke's indices address them.
     */
    private static final int GRID = 64;
    protected static final int EFFECT_LAYER = 1;

    protected ScrawlMode scrawlMode = ScrawlMode.SCRAWL_SEVERE;
    protected final AlphaChannelFilter blurRenderer;
    protected final ScrawlHistory textureHistory;
    private final FloatBuffer gridVertices;
    private final FloatBuffer gridTexCoords;
    private final List<PointF> touchPoints = new ArrayList<>();
    /**
     * Holds -1 until loadCoverTexture runs at a draw; afterwards it holds whatever deleteTexture
     * or loadTexture returns.
     */
    private int coverTexture = -1;
    /**
     * Read as a radius in hundredths of the -1..1 space; see drawStroke.
     */
    private float brushSize = 10;
    private float brushScale = 1;
    private MagnifierFrameView magnifierView;

    /**
     * The brush history takes the layers after lastFixedLayer.
     */
    public AbsBaseScrawlGroup(Context context, int layer, int lastFixedLayer) {
        // The parent's range is extended by HISTORY_SIZE, so the history layers starting right
        // after lastFixedLayer exist.
        super(context, "texture_v", "texture_f", layer, lastFixedLayer + ScrawlHistory.HISTORY_SIZE);
        textureHistory = new ScrawlHistory(lastFixedLayer + 1);
        blurRenderer = new AlphaChannelFilter(context);
        addChild(blurRenderer);
        // Two floats for each of the 65×65 vertices: 65 × 65 × 2 = 8450 values.
        float[] positions = new float[(GRID + 1) * (GRID + 1) * 2];
        float[] coords = new float[positions.length];
        for (int y = 0, i = 0; y <= GRID; y++) {
            for (int x = 0; x <= GRID; x++, i += 2) {
                // Texture coordinates run 0..1 and positions map them to -1..1. Vertex (x, y) sits
                // at float index 2·(y·65 + x); for example x = 32 gives coordinate 0.5 and
                // position 0.
                coords[i] = (float) x / GRID;
                coords[i + 1] = (float) y / GRID;
                positions[i] = coords[i] * 2 - 1;
                positions[i + 1] = coords[i + 1] * 2 - 1;
            }
        }
        gridVertices = floatBuffer(positions);
        gridTexCoords = floatBuffer(coords);
    }

    public void setScrawlMode(ScrawlMode scrawlMode) {
        this.scrawlMode = scrawlMode;
    }

    public ScrawlHistory getTextureHistory() {
        return textureHistory;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setBrushScale(float brushScale) {
        this.brushScale = brushScale;
    }

    public void setMagnifierView(MagnifierFrameView magnifierView) {
        this.magnifierView = magnifierView;
    }

    public void hideMagnifier(MTGLSurfaceView glView) {
        if (magnifierView != null) {
            magnifierView.hide();
        }
    }

    public void clearTouchPoints() {
        synchronized (touchPoints) {
            touchPoints.clear();
        }
    }

    /**
     * Adds the touched point (in the image's GL coordinates) to the stroke, shown in the
     * magnifier.
     */
    public void beginStroke(TouchInfo touchInfo, MTGLSurfaceView glView) {
        synchronized (touchPoints) {
            // Scaled by the parent's scaleX and scaleY into the same -1..1 space as the cell
            // centres tested in drawStroke.
            touchPoints.add(new PointF(touchInfo.getNormX() * scaleX, touchInfo.getNormY() * scaleY));
        }
        if (magnifierView != null) {
            // The magnifier's top-left is offset by half its size, so it is centred on the finger.
            magnifierView.showAt(touchInfo.getX() - magnifierView.getWidth() / 2f, touchInfo.getY() - magnifierView.getHeight() / 2f);
        }
    }

    public void continueStroke(TouchInfo touchInfo, MTGLSurfaceView glView) {
        beginStroke(touchInfo, glView);
    }

    /**
     * The cover (the paint the brush lays down, white) for the brush; loaded at the next draw.
     */
    public void loadCoverTexture(Context context) {
        // Queued because creating textures needs the GL context, which is current only while
        // drawing.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture is freed first, so repeated loads do not leave it allocated.
                coverTexture = TextureUtils.deleteTexture(coverTexture);
                // A 2×2 white bitmap is enough, because sampling it anywhere on the grid gives the
                // same white.
                Bitmap cover = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                cover.eraseColor(Color.WHITE);
                coverTexture = TextureUtils.loadTexture(cover, true);
            }
        });
    }

    /**
     * Draws bitmap, the full effect, into the effect layer at the next draw.
     */
    public void loadScrawlBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A temporary texture: it is copied into the effect layer and deleted in the same
                // run.
                int texture = TextureUtils.loadTexture(bitmap, recycle);
                bindLayer(EFFECT_LAYER);
                renderer.drawTexture(texture, defaultVertices, defaultTexCoords, true);
                TextureUtils.deleteTexture(texture);
            }
        });
    }

    /**
     * Readies the current history layer for a new stroke: a copy of the layer it follows, or
     * clear when it is the first.
     */
    public void restoreTexture(final boolean isFirstLayer) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int current = textureHistory.getCurrentValue();
                int previous = textureHistory.getStepValue();
                // The layer is cleared when the caller says so or when the history has no earlier
                // step. Otherwise the previous step's layer is copied into the current one, so the
                // new stroke builds on it.
                if (isFirstLayer || previous == ScrawlHistory.NONE_VALUE) {
                    clearLayers(new int[]{current});
                } else {
                    bindLayer(current);
                    renderer.drawTexture(textures[previous], defaultVertices, defaultTexCoords, true);
                }
            }
        });
    }

    protected void clearLayers(int[] layers) {
        for (int layer : layers) {
            bindLayer(layer);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // Restores the renderer's normal clear colour after clearing to transparent, so later
        // screen clears are not transparent.
        GLES20.glClearColor(ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, 1.0f);
    }

    /**
     * Paints the stroke's cells into the bound layer; the eraser paints black.
     */
    protected void drawStroke() {
        List<PointF> points;
        synchronized (touchPoints) {
            // Copying and clearing under the lock means touches that arrive during drawing go to
            // the next stroke, and no point is drawn twice.
            points = new ArrayList<>(touchPoints);
            touchPoints.clear();
        }
        // With brushSize 10 and scale 1 the radius is 0.1, about 3 cells of width 2/64 ≈ 0.031. At
        // scale 2 it halves to 0.05, keeping the on-screen size; scales below 1 do not enlarge it.
        float radius = brushSize / 100f / Math.max(1f, brushScale);
        List<Short> cells = new ArrayList<>();
        // Marks cells already emitted, so a cell near several points is blended only once.
        boolean[] painted = new boolean[GRID * GRID];
        for (PointF p : points) {
            for (int y = 0; y < GRID; y++) {
                for (int x = 0; x < GRID; x++) {
                    // Cell centre in -1..1; for x = 0 it is (0.5 / 64) · 2 − 1 ≈ −0.984.
                    float cx = (x + 0.5f) / GRID * 2 - 1, cy = (y + 0.5f) / GRID * 2 - 1;
                    if (!painted[y * GRID + x] && Math.hypot(cx - p.x, cy - p.y) <= radius) {
                        painted[y * GRID + x] = true;
                        // v is the cell's lower-left vertex in the 65-wide mesh, and offsets 0, 1,
                        // 65 and 1, 66, 65 give the quad's two triangles. Cell (1, 0) has v = 1,
                        // giving 1, 2, 66, 2, 67, 66. The largest index, 4224, fits in a short.
                        short v = (short) (y * (GRID + 1) + x);
                        for (int corner : new int[]{0, 1, GRID + 1, 1, GRID + 2, GRID + 1}) {
                            cells.add((short) (v + corner));
                        }
                    }
                }
            }
        }
        short[] indices = new short[cells.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = cells.get(i);
        }
        // With no cells, nothing is drawn and the blend state is left untouched.
        if (indices.length > 0) {
            blurRenderer.setMask(indices);
            if (scrawlMode == ScrawlMode.ERASER) {
                // The eraser keeps dst · (1 − srcAlpha) and ignores the source colour, so painted
                // cells lose coverage.
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                // The source is added over the layer, scaled down where it is already covered.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            blurRenderer.setInputs(coverTexture, gridVertices, gridTexCoords);
            // Returns to standard alpha blending for later draws in this context.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Shows the input in SHOW_ORI, the result layer otherwise.
     */
    protected void drawByMode() {
        bindScreen();
        renderer.setInputs(showMode == ShowMode.SHOW_ORI ? inputTexture : textures[0], vertices, texCoords);
    }

    /**
     * Draws the pending stroke and the result; runs in SHOW_SCRAWL.
     */
    protected abstract void drawScrawl();

    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        super.setInputs(textureId, vaData, caData);
        // Pending work runs first, so textures loaded or restored for this frame are in place
        // before anything is drawn.
        runPendingOnDraw();
        if (showMode == ShowMode.SHOW_SCRAWL) {
            drawScrawl();
        } else {
            drawByMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cover texture belongs to this group and is freed after the parent's cleanup.
        coverTexture = TextureUtils.deleteTexture(coverTexture);
    }
}
