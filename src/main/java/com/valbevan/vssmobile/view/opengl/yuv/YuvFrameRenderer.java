package com.valbevan.vssmobile.view.opengl.yuv;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws planar YUV 4:2:0 frames on a GLSurfaceView with OpenGL ES 2.0 and keeps the gesture state
 * of the picture. The play screens change the public fields directly: scaleX/scaleY is the zoom
 * (minScaleX/minScaleY the unzoomed size), xAngle/yAngle the pan in view units, and in display
 * mode 1 xRotation/yRotation turn the picture around the vertical and horizontal axes.
 */
public class YuvFrameRenderer implements YuvRenderer {

	private static final String VERTEX_SHADER =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMatrix * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D yTex;\n"
			+ "uniform sampler2D uTex;\n"
			+ "uniform sampler2D vTex;\n"

			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";
	private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	private static final float[] TEXTURE = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };
	/** The largest zoom, as a multiple of the unzoomed size. */
	public static final float MAX_ZOOM = 4f;

	public float scaleX = 1f;
	public float scaleY = 1f;
	public float minScaleX = 1f;
	public float minScaleY = 1f;
	/** Zoom of display mode 1. */
	public float scale = 1f;
	public float xAngle;
	public float yAngle;
	public float xRotation;
	public float yRotation;
	/** Last vertical touch position and pan the screen keeps with the renderer. */
	public float touchY;
	public float translateY;
	/** Alpha the screen gives the controls drawn over this picture. */
	public float overlayAlpha;

	private final GLSurfaceView view;
	private int displayMode;
	private int zoomFlag = 1;

	private final Object frameLock = new Object();
	private byte[] yPlane, uPlane, vPlane;
	private int frameWidth, frameHeight;
	private boolean frameChanged;

	private int program;
	private final int[] textures = new int[3];
	private final float[] matrix = new float[16];
	private final FloatBuffer quad = floats(QUAD);
	private final FloatBuffer texture = floats(TEXTURE);

	public YuvFrameRenderer(GLSurfaceView view) {
		this.view = view;
	}

	// ---- frames

	@Override
	public void setYuvData(byte[] y, byte[] u, byte[] v, int height, int width) {
		synchronized (frameLock) {
			update(height, width);
			updateFrame(y, u, v);
		}
	}

	/** Sets the size of the frames that updateFrame hands over. */
	public void update(int height, int width) {
		synchronized (frameLock) {
			frameWidth = width;
			frameHeight = height;
		}
	}

	public void updateFrame(byte[] y, byte[] u, byte[] v) {
		synchronized (frameLock) {
			int size = frameWidth * frameHeight;
			if (y == null || u == null || v == null || size <= 0 || y.length < size || u.length < size / 4 || v.length < size / 4) {
				return;
			}
			yPlane = copy(yPlane, y, size);
			uPlane = copy(uPlane, u, size / 4);
			vPlane = copy(vPlane, v, size / 4);
			frameChanged = true;
		}
		requestRender();
	}

	/** True once a frame has been handed over and not cleared since. */
	public boolean hasFrame() {
		synchronized (frameLock) {
			return yPlane != null;
		}
	}

	/** Drops the current frame, so the view shows black until the next one. */
	public void clear() {
		synchronized (frameLock) {
			yPlane = uPlane = vPlane = null;
			frameChanged = true;
		}
		requestRender();
	}

	public void stop() {
		clear();
	}

	@Override
	public void requestRender() {
		if (view != null) {
			view.requestRender();
		}
	}

	public void refresh() {
		requestRender();
	}

	// ---- picture state

	@Override
	public void reset() {
		scaleX = minScaleX;
		scaleY = minScaleY;
		scale = 1f;
		xAngle = yAngle = 0f;
		xRotation = yRotation = 0f;
		requestRender();
	}

	public void resetView() {
		reset();
	}

	/** Takes away the zoom the screen put over the picture. */
	public void hide() {
		reset();
	}

	public void close() {
		reset();
	}

	/** Zoom level: 0 is the unzoomed picture, each level adds the unzoomed size once. */
	public void setLevel(int level) {
		scaleX = minScaleX * (level + 1);
		scaleY = minScaleY * (level + 1);
		clampPan(this, 0f, 0f);
		requestRender();
	}

	/** 0 shows the picture flat, 1 lets drags turn it. */
	public int getDisplayMode() {
		return displayMode;
	}

	public int getViewMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		reset();
	}

	/** 1 keeps the picture upright: applyZoomFlag then clears the rotation. */
	public int getZoomFlag() {
		return zoomFlag;
	}

	public void setZoomFlag(int zoomFlag) {
		this.zoomFlag = zoomFlag;
	}

	public void applyZoomFlag() {
		if (zoomFlag == 1) {
			xRotation = yRotation = 0f;
		}
		requestRender();
	}

	/** 1 while the picture is zoomed in. */
	public int getZoomState() {
		return scaleX > minScaleX || scaleY > minScaleY || scale > 1f ? 1 : 0;
	}

	public int getZoomMode() {
		return getZoomState();
	}

	public int getMode() {
		return getZoomState();
	}

	/** 1 while the picture is moved or turned. */
	public int getDragState() {
		return xAngle != 0f || yAngle != 0f || xRotation != 0f || yRotation != 0f ? 1 : 0;
	}

	public int getDragMode() {
		return getDragState();
	}

	public int getState() {
		return getDragState();
	}

	/** Display mode 1 zoom by a pinch that grew (or shrank) by gap pixels. */
	public void zoom(float gap) {
		scale = Math.max(1f, Math.min(MAX_ZOOM, scale + gap / 500f));
		requestRender();
	}

	/** Follows a pinch step that changed scaleX/scaleY. */
	public void onScale(float gap) {
		scaleX = Math.max(minScaleX, Math.min(MAX_ZOOM * minScaleX, scaleX));
		scaleY = Math.max(minScaleY, Math.min(MAX_ZOOM * minScaleY, scaleY));
		clampPan(this, gap, 0f);
		requestRender();
	}

	/** Turns the picture by a drag of dx, dy pixels (display mode 1). */
	public static void rotate(YuvFrameRenderer r, float dx, float dy) {
		r.xRotation += dx / 5f;
		r.yRotation += dy / 5f;
		r.requestRender();
	}

	/** Moves the zoomed picture by a drag of x, y pixels, dx, dy as fractions of the view. */
	public static void translate(YuvFrameRenderer r, float x, float y, float dx, float dy) {
		r.xAngle += dx * 2f;
		r.yAngle -= dy * 2f;
		clampPan(r, 0f, 0f);
		r.requestRender();
	}

	/** Keeps the picture covering the view: the pan may not exceed what the zoom added. */
	public static void clampPan(YuvFrameRenderer r, float gap, float scaleStep) {
		float maxX = Math.max(0f, r.scaleX / r.minScaleX - 1f);
		float maxY = Math.max(0f, r.scaleY / r.minScaleY - 1f);
		r.xAngle = Math.max(-maxX, Math.min(maxX, r.xAngle));
		r.yAngle = Math.max(-maxY, Math.min(maxY, r.yAngle));
	}

	/** One pinch step out, never below the unzoomed size. */
	public static void zoomOut(YuvFrameRenderer r, float gap, float step) {
		r.scaleX = Math.max(r.minScaleX, r.scaleX - step);
		r.scaleY = Math.max(r.minScaleY, r.scaleY - step);
		clampPan(r, gap, step);
		r.requestRender();
	}

	public static void shrinkToBounds(YuvFrameRenderer r, float gap, float step) {
		zoomOut(r, gap, step);
	}

	/** Moves the zoomed picture by a drag of dx, dy pixels on its view. */
	public static void applyPanDelta(YuvFrameRenderer r, float dx, float dy) {
		translate(r, dx, dy, dx / Math.max(1, r.view.getWidth()), dy / Math.max(1, r.view.getHeight()));
	}

	// ---- GL

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int t : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		synchronized (frameLock) {
			frameChanged = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		int width, height;
		synchronized (frameLock) {
			if (yPlane == null) {
				return;
			}
			width = frameWidth;
			height = frameHeight;
			if (frameChanged) {
				upload(0, yPlane, width, height);
				upload(1, uPlane, width / 2, height / 2);
				upload(2, vPlane, width / 2, height / 2);
				frameChanged = false;
			}
		}
		GLES20.glUseProgram(program);
		Matrix.setIdentityM(matrix, 0);
		Matrix.translateM(matrix, 0, xAngle, yAngle, 0f);
		if (displayMode == 1) {
			Matrix.rotateM(matrix, 0, xRotation, 0f, 1f, 0f);
			Matrix.rotateM(matrix, 0, yRotation, 1f, 0f, 0f);
			Matrix.scaleM(matrix, 0, scale, scale, 1f);
		}
		Matrix.scaleM(matrix, 0, scaleX / minScaleX, scaleY / minScaleY, 1f);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
		String[] samplers = { "yTex", "uTex", "vTex" };
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
		}
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texture);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
	}

	private void upload(int index, byte[] plane, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane, 0, width * height));
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static byte[] copy(byte[] target, byte[] source, int length) {
		if (target == null || target.length != length) {
			target = new byte[length];
		}
		System.arraycopy(source, 0, target, 0, length);
		return target;
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
