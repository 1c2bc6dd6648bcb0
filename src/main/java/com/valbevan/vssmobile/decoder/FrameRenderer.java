/*
 * Forwards decoded YUV planes to a YuvFrameRenderer taken from a PlayWindow. setSource must run
 * first to bind the renderer. Until then renderFrame returns without drawing. A call to setSource
 * with a null window, or one without a render view, leaves any previously bound renderer in place.
 * Every frame goes through update with the frame size and then updateFrame with the three planes.
 * The stride and offset overloads both funnel into that same path. stopRender and reset stop the
 * bound renderer and zero frameCount.
 */
package com.valbevan.vssmobile.decoder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({ "InlinedApi", "NewApi" })
public class FrameRenderer
{		
	// Decoded frame  
	private byte[] yuvData = null; 
	private ByteBuffer buffer = null;
	private Bitmap bitmap = null;
	
	private Rect rect = null;
	
	private Lock lock = new ReentrantLock();
	
	// Frame properties
	private int videoWidth = 0;
	private int videoHeight = 0;
	private boolean hasFrame = false;	
	private int frameCount = 0;	
	
	private boolean rendering = false;
	private boolean sourceChanged = false;
	
	private YuvFrameRenderer renderer = null;
	private SurfaceHolder surfaceHolder = null;

	// Clears sourceChanged on every call, even when the renderer is not replaced.
	public void setSource(PlayWindow playWindow) 
	{
		sourceChanged = false;
		if (playWindow != null && playWindow.getRenderView() != null)
			renderer = playWindow.getRenderer();
	}
	
	public void renderFrame(byte[] y, byte[] u, byte[] v, int videoWidth, int videoHeight) 
	{
		// Only the renderer and the Y plane are checked, so u and v reach updateFrame exactly as
		// given.
		if (renderer == null || y == null)
			return;
		renderer.update(videoHeight, videoWidth);		
		renderer.updateFrame(y, u, v);
	}
	
	// stride is the width of the planes as packed, which renderFrame takes from videoWidth.
	public void renderFrame(byte[] y, byte[] u, byte[] v, int videoWidth, int videoHeight, int stride)
	{
		renderFrame(y, u, v, videoWidth, videoHeight);
	}

	// Forwards the arrays unchanged to the five-argument renderFrame.
	public void renderFrameWithOffset(byte[] y, byte[] u, byte[] v, int offset, int videoWidth, int videoHeight) 
	{
		renderFrame(y, u, v, videoWidth, videoHeight);
	}
	
	// Stopping needs a bound renderer, but frameCount is reset to 0 either way.
	public void stopRender() 
	{
		if (renderer != null)
		{
			renderer.stop();
		}
		frameCount = 0;
	}

	// Clears the picture: the view shows black until the next frame.
	public void reset()
	{
		// Same effect as calling stopRender directly.
		stopRender();
	}

	public void clearRender()
	{		
		
	}
}
