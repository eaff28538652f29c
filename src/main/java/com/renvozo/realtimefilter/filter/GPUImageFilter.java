/*
 * Base of the filter chain: one GL program draws a four-vertex triangle strip that samples an
 * input texture. It writes into the filter's own FrameBuffer, or into the default framebuffer when
 * it is the last filter. init or initWithTextureType builds the program through createProgram,
 * which prefixes the fragment source with a precision line and a sampler declaration for a 2D or
 * external OES input, then caches the locations. setImageSize and setOutputSize size the
 * framebuffer, drawFrame renders each frame, and destroy releases program and framebuffer unless
 * keepAlive is set. Work queued through runOnDraw runs inside drawFrame once the program is in
 * use.
 */
package com.renvozo.realtimefilter.filter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.renvozo.realtimefilter.framebuffer.FrameBuffer;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.program.ProgramManager;
import com.renvozo.realtimefilter.util.FilterOperation;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Resembles a filter that consists of a vertex and fragment shader.
 * The shader most be single input and produces single output
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GPUImageFilter {

	private static final String LOG_TAG = "GPUImageFilter";

	// Shader declaration
	public static final String VERTEX_SHADER = "" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aCameraVetexCoord;\n" +
			"varying vec2 mt_CameraIndex; \n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = aPosition;\n" +
			"    mt_CameraIndex = aCameraVetexCoord.xy;\n" +
			"}";

	/**
	 * inputTexture and the precision are not declared here; createProgram prepends both before
	 * compiling.
	 */
	public static final String FRAGMENT_SHADER = "" +
			"varying vec2 mt_CameraIndex;" +
			"void main()\n" +
			"{\n" +
			"     gl_FragColor = texture2D(inputTexture, mt_CameraIndex);\n" +
			"}";
	
	/**
	 * Clip-space corners in strip order bottom-left, bottom-right, top-left, top-right; texture
	 * coordinate tables must list corners in this order.
	 */
	public static final float QUAD_VERTICES[] = { 
		// X, Y
		      -1.0f, -1.0f,
		       1.0f, -1.0f,
		      -1.0f, 1.0f,
		       1.0f,  1.0f,
		};
	

	
	/**
	 * Runnables queued by runOnDraw, guarded by the list's own lock and run first-in first-out by
	 * runPendingTasks.
	 */
	private final LinkedList<Runnable> pendingTasks;
	private final String vertexShaderSource;
	private final String fragmentShaderSource;

	public enum FilterTable{
		NO_DEFINE_FILTER,
		DREAM_FILTER_TABLE,
	}

	public interface ResultListener {
		void onResult(List<String> results);
	}
	
	public static final int TEXTURE_TYPE_2D = 1;
	public static final int TEXTURE_TYPE_OES = 2;
	
	private int textureType;
	private List<GPUImageFilter> subFilters;
	private FilterOperation renderConfig;

	/**
	 * Locations looked up by createProgram; an attribute location of -1 means the shader has no
	 * such name, and drawFrame then skips that attribute.
	 */
	protected int programHandle;
	protected int positionHandle;
	protected int inputTextureHandle;
	protected int cameraCoordHandle;
	protected int textCoordHandle;
	/** 整个view的大小 */
	protected int frameWidth;
	/**
	 * frameWidth and frameHeight hold the view size last given to the framebuffer, set only when
	 * image and view sizes are all non-zero.
	 */
	protected int frameHeight;
	public ResultListener resultListener;
	protected FrameBuffer frameBuffer;
	protected boolean initialized;
	protected EffectParam.RealFilterScaleType scaleType;
	protected int rotation;
	protected int viewWidth;
	protected int viewHeight;
	protected int imageWidth = 0;
	protected int imageHeight = 0;
	protected Boolean visible;
	protected FilterTable filterTable = FilterTable.NO_DEFINE_FILTER;

	/** 是否在使用中 */
	private boolean active;
	/**
	 * While true, destroy returns without releasing anything.
	 */
	protected Boolean keepAlive;
	/**
	 * Checked by releaseUnlessPinned.
	 */
	protected Boolean pinned ;
	/** x坐标偏移 */
	private int offsetX;
	/** y坐标偏移 */
	private int offsetY;

	/**
	 * Handed to onPrepareDraw on every drawFrame; null until setParameter.
	 */
	private FilterParameter parameter = null;
	
	/** textCoords定点坐标 */
	protected RectF textureRect = new RectF(0, 0, 1, 1);

	public GPUImageFilter() {
		this(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	/**
	 * The sources are only stored here and are compiled later in createProgram.
	 */
	public GPUImageFilter(final String vertexShader, final String fragmentShader) {
		visible = false;
		offsetX = 0;
		offsetY = 0;
		rotation = 0;
		viewWidth = 0;
		viewHeight = 0;
		keepAlive = false;
		pinned = false;
		scaleType = EffectParam.RealFilterScaleType.Scale_16_9;
		Log.d(LOG_TAG, this.getClass().getName() + "--->onCreate");
		frameBuffer = new FrameBuffer();
		pendingTasks = new LinkedList<Runnable>();
		vertexShaderSource = vertexShader;
		fragmentShaderSource = fragmentShader;
		initialized = false;
		active = true;
	}

	/**
	 * 渲染处理
	 */
	public int drawFrame(int preTextureId, FloatBuffer gpuCube, FloatBuffer cameraCoordBuffer, FloatBuffer textureCoordinateBuffer) {
		return drawFrame(preTextureId, gpuCube, cameraCoordBuffer, textureCoordinateBuffer, false);
	}

	/**
	 * Returns preTextureId untouched while the filter is inactive or not initialized, so the chain
	 * passes the frame through. The return value is this filter's own framebuffer texture even
	 * when isLastFilter drew to the screen.
	 */
	public int drawFrame(int preTextureId, FloatBuffer gpuCube, FloatBuffer cameraCoordBuffer, FloatBuffer textureCoordinateBuffer, boolean isLastFilter) {
		if (!active || !initialized) {
			return preTextureId;
		}
		if (isLastFilter) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
		} else {
			frameBuffer.bind();
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(programHandle);

		// Queued tasks run after glUseProgram, so uniforms they set land in this program.
		runPendingTasks();

		if (positionHandle != -1) {
			gpuCube.position(0);
			GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, gpuCube);
			GLES20.glEnableVertexAttribArray(positionHandle);
		}

		// 这个是相机的定点坐标
		if (cameraCoordHandle != -1) {
			cameraCoordBuffer.position(0);
			GLES20.glVertexAttribPointer(cameraCoordHandle, 2, GLES20.GL_FLOAT, false, 0, cameraCoordBuffer);
			GLES20.glEnableVertexAttribArray(cameraCoordHandle);
		}

		// 这个是texture定点坐标
		if (textCoordHandle != -1) {
			textureCoordinateBuffer.position(0);
			GLES20.glVertexAttribPointer(textCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoordinateBuffer);
			GLES20.glEnableVertexAttribArray(textCoordHandle);
		}

		// The input always goes on unit 0, and the sampler target follows the texture type
		// recorded by init or initWithTextureType.
		if (preTextureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			if (textureType == TEXTURE_TYPE_OES) {
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, preTextureId);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, preTextureId);
			}
			GLES20.glUniform1i(inputTextureHandle, 0);
		}

		// Runs after the base pointers are set, so subclasses can replace them or bind extra
		// textures before the draw.
		onPrepareDraw(parameter);

		// Four vertices of the strip cover the whole target as two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		onDrawEnd();
		return frameBuffer.getTextureId();
	}

	protected void onPrepareDraw(final FilterParameter parameter) {
		onDrawStart();
	}

	protected void onDrawStart() {
	}

	protected void onDrawEnd() {
	}

	protected void runPendingTasks() {
		synchronized (pendingTasks) {
			while (!pendingTasks.isEmpty()) {
				pendingTasks.removeFirst().run();
			}
		}
	}

	/**
	 * Sending value to the shader
	 *
	 * @param location value of the handle
	 * @param intValue data to send
	 */
	protected void setInt( final int location, final int intValue) {
		// Deferred because glUniform applies to the program in use, which is only certain inside
		// drawFrame.
		runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
	}

	protected void setFloat( final int location, final float floatValue) {
		runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
	}

	public void onOutputSizeChanged(int width, int height) {
	}

	/**
	 * 设置视图窗口的大小
	 */
	public void setOutputSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		// Resizes the framebuffer to the view size, which does nothing until setImageSize has
		// given a non-zero image size; updateVertices then lets subclasses rebuild coordinates.
		setFramebufferSize(imageWidth, imageHeight, viewWidth, viewHeight);
		updateVertices();
	}

	public void setFramebufferSize( int imgW, int imgH, int finalW, int finalH) {
		// Any zero size skips the resize; for example, setOutputSize(1080, 1920) before
		// setImageSize leaves the framebuffer as it was. The image size only gates the call, and
		// the framebuffer takes the final size.
		if (imgW == 0 || imgH == 0 || finalW == 0 || finalH == 0) {
			return;
		}
		frameWidth = finalW;
		frameHeight = finalH;
		frameBuffer.resize(frameWidth, frameHeight);
	}

	/**
	 * Should be called to dispose of OpenGL resources held by this filter.
	 */
	public final void destroy() {
		synchronized (this) {
			// keepAlive overrides every destroy call, including those from releaseUnlessPinned.
			synchronized (keepAlive) {
				if (keepAlive) {
					return;
				}
			}
			// initialized is cleared before the program is deleted, so drawFrame passes frames
			// through afterwards.
			initialized = false;
			ProgramManager.deleteProgram(programHandle);
			frameBuffer.release();
			onDestroy();
		}
	}

	/**
	 * Creates the program for the given texture type.
	 */
	@SuppressWarnings("deprecation")
	public void initWithTextureType(int textureType, boolean preload) {
		// Does not set initialized itself; the base createProgram does.
		this.textureType = textureType;
		createProgram(textureType);
	}

	/**
	 * Called on {@link #destroy()}.
	 */
	public void onDestroy() {
	}

	/**
	 * Called on {@link #init(int)}.
	 */
	public void onInitialized() {
	}

	public boolean isInitialized() {
		synchronized (this) {
			return initialized;
		}
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Sets the rotation mode for new frames.
	 */
	public void setRotation(int rotationMode) {
		this.rotation = rotationMode;
	}

	/**
	 * Sets the texture rect.
	 */
	public void setTextureRect(RectF aTextureRect) {
		textureRect = aTextureRect;
		updateVertices();
	}

	/**
	 * Sets the result lister.
	 *
	 * @param listener the listener
	 */
	public void setResultListener(final ResultListener listener) {
		this.resultListener = listener;
	}

	public int getProgram() {
		return programHandle;
	}

	public void setScaleType(EffectParam.RealFilterScaleType scaleType){
		this.scaleType = scaleType;
	}

	public EffectParam.RealFilterScaleType getScaleType(){
		return scaleType;
	}

	public synchronized void setParameter(final FilterParameter parameter) {
		this.parameter = parameter;
	}

	public synchronized void updateParameter(FilterParameter parameter){

	}

	public void setRenderConfig(FilterOperation renderConfig) {
		this.renderConfig = renderConfig;
	}

	public void setSubFilters(List<GPUImageFilter> subFilters) {
		this.subFilters = subFilters;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getRotation() {
		return rotation;
	}

	protected void updateVertices(){

	}

	protected void runOnDraw(final Runnable runnable) {
		synchronized (pendingTasks) {
			pendingTasks.addLast(runnable);
		}
	}

	public final void init(int textureType) {

		// Unlike initWithTextureType, this sets initialized after createProgram whatever the
		// override did, then onInitialized runs.
		this.textureType = textureType;
		createProgram(textureType);

		synchronized (this) {
			initialized = true;
		}

		onInitialized();
	}

	public void createProgram(int textureType){

		String fragmentShader = fragmentShaderSource;

		if (textureType == TEXTURE_TYPE_OES) {

			// The extension directive has to come before other statements in a GLSL ES shader, so
			// it is placed first; the precision line gives floats in the fragment shader a default
			// precision.
			String versionLine = "#extension GL_OES_EGL_image_external : require \n";
			String defaultPrecision = "precision mediump float;";
			String declare = "uniform samplerExternalOES inputTexture;\n";
			fragmentShader = versionLine + defaultPrecision + declare + fragmentShader;
		} else {
			String versionLine = "precision mediump float;\n\n";
			String declare = " uniform sampler2D inputTexture;\n";

			fragmentShader = versionLine + declare + fragmentShader;
		}

		// Locations are read again each time the program is built, since each new program may
		// assign them differently.
		programHandle = ProgramManager.createProgram(vertexShaderSource, fragmentShader);
		positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
		inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
		cameraCoordHandle = GLES20.glGetAttribLocation(programHandle, "aCameraVetexCoord");
		textCoordHandle = GLES20.glGetAttribLocation(programHandle,"aTextCoord");

		synchronized (this) {
			initialized = true;
		}
	}

	/**
	 * Creates the program from the given shader sources instead of the ones passed to the constructor.
	 */
	public void createProgram(String vertexShader, String fragmentShader, int textureType){

		// Applies the same prefixing as createProgram(int) to the given sources; the sources
		// stored at construction are left unchanged.
		String fragmentSource;

		if (textureType == TEXTURE_TYPE_OES) {
			String versionLine = "#extension GL_OES_EGL_image_external : require \n";
			String defaultPrecision = "precision mediump float;";
			String declare = "uniform samplerExternalOES inputTexture;\n";
			fragmentSource = versionLine + defaultPrecision + declare + fragmentShader;
		} else {
			String versionLine = "precision mediump float;\n\n";
			String declare = " uniform sampler2D inputTexture;\n";

			fragmentSource = versionLine + declare + fragmentShader;
		}

		programHandle = ProgramManager.createProgram(vertexShader, fragmentSource);
		positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
		inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
		cameraCoordHandle = GLES20.glGetAttribLocation(programHandle, "aCameraVetexCoord");
		textCoordHandle = GLES20.glGetAttribLocation(programHandle,"aTextCoord");

		synchronized (this) {
			initialized = true;
		}
	}

	public synchronized void onSetup(){

	}

	/**
	 * 设置图像的大小
	 */
	public void setImageSize(int width, int height){
		imageWidth = width;
		imageHeight = height;

		// Resizes the framebuffer only once the view size is also known.
		setFramebufferSize(imageWidth, imageHeight, viewWidth, viewHeight);
	}

	public int getTextureType(){
		return textureType;
	}

	public FilterOperation getRenderConfig(){

		return renderConfig;
	}

	/** 是否参与渲染 */
	public void setActive(boolean active){
		this.active = active;
	}

	public boolean isActive(){
		return active;
	}

	/** 设置x坐标偏移 */
	public void setOffsetX(int offset){
		offsetX = offset;
	}

	protected int getOffsetX(){
		return offsetX;
	}

	/** 设置Y坐标偏移 */
	public void setOffsetY(int offset){
		offsetY = offset;
	}
	protected int getOffsetY(){
		return offsetY;
	}

	public void setKeepAlive(boolean keepAlive){
		synchronized (this.keepAlive){
			this.keepAlive = keepAlive;
		}

	}

	public void setPinned( boolean pinned){

		synchronized (this.pinned){
			this.pinned = pinned;
		}
	}

	public boolean isPinned(){
		return pinned;
	}

	public List<GPUImageFilter> getSubFilters() {
		return subFilters;
	}

	public FilterTable getFilterTable(){
		return filterTable;
	}

	public void initFrameBuffer(int preTextureId) {
		frameBuffer.attachTexture(preTextureId, viewWidth, viewHeight);
	}

	public final void releaseUnlessPinned(boolean keepPinned) {
		synchronized (this) {
			// Destroys when the filter is not pinned or keepPinned is false, so only a pinned
			// filter with keepPinned true survives. destroy still returns early if keepAlive is
			// set.
			if (!isPinned() || !keepPinned)
				destroy();
		}
	}

	public Bitmap getBitmap() {
		// Reads back this filter's framebuffer, which the last filter in the chain does not draw
		// into.
		return frameBuffer != null ? frameBuffer.toBitmap() : null;
	}

}
