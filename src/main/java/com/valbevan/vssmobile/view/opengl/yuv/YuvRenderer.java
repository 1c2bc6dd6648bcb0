package com.valbevan.vssmobile.view.opengl.yuv;

import android.opengl.GLSurfaceView;

/**
 * A GL renderer that draws planar YUV 4:2:0 frames on a GLSurfaceView.
 */
public interface YuvRenderer extends GLSurfaceView.Renderer {

	/** Hands over one frame: full-size Y, quarter-size U and V planes. */
	void setYuvData(byte[] y, byte[] u, byte[] v, int height, int width);

	/** Asks the view to draw again. */
	void requestRender();

	/** Back to the unzoomed, unmoved picture. */
	void reset();
}
