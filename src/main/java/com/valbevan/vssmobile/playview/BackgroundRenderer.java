package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.valbevan.anniview.R;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The background renderer is responsible for drawing the background of the
 * scene.
 */
public class BackgroundRenderer implements GLSurfaceView.Renderer {

	Random random = new Random();//随机
	
	private int width = 0;
	private int height = 0;
	
	private long startTime = 0;
	private int frameOffset = 0;
	
	/** The scroll position */
	private int scrollY = 400;
	
	private TextureQuad quad;//纹理四边形
	/**
	 * Width divided by height, for example 1920x1080 gives about 1.78.
	 */
	private float aspectRatio;//水平高宽比
	
	int frameCount = 0;
	
	/**
	 * Creates a new background renderer.
	 */
	public BackgroundRenderer(Context context) {
		// The context is kept so the background bitmap can be decoded from resources on the GL
		// thread.
		this.context = context;
		quad = new TextureQuad ();
	}

	/* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// Prevent a division by zero
		if(height == 0) height = 1;
		
		// Stored after the zero check, so height is always at least 1.
		this.width = width;
		this.height = height;
		// Calculate aspect ratio
		aspectRatio = new Float(width) / new Float(height);
		
		// Set and adjust the viewport
		gl.glViewport(0, 0, width, height);
		// Both matrices are reset and the mode is left at modelview, so the ortho call below
		// applies to the modelview matrix.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// Setup orthogonal 2D projection with some default viewport settings
		gl.glOrthof(0, width, 0, height, 1, -1);
		
	}
	/**
	 * Holds the last decoded bitmap; it is recycled once loadTexture uploads it.
	 */
	Bitmap bitmap = null;
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// The texture is decoded and uploaded on every frame before drawing, so draw() binds the
		// texture just loaded.
		loadBackground(gl,frameCount);
		frameCount++;
		// Clear the screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// The current matrix is modelview, so this clears the ortho set in onSurfaceChanged. With
		// identity matrices the quad's -1 to 1 vertices fill the viewport.
		gl.glLoadIdentity();
		
		quad.draw(gl);
	}

	/* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Enable Texture Mapping
		gl.glEnable(GL10.GL_TEXTURE_2D);           

		// Enable smooth shading of color
		gl.glShadeModel(GL10.GL_SMOOTH); 

		// Clear screen
		gl.glClearColor(0.2509f, 0.2705f, 0.3059f, 1.0f);
		
		// Depth buffer setup.
		gl.glClearDepthf (1.0f);
		
		// Enables depth testing.
		gl.glEnable (GL10.GL_DEPTH_TEST);
		
		// The type of depth testing to do.
		gl.glDepthFunc (GL10.GL_LEQUAL);
		
		// Really nice perspective calculations.
		gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		
	}

	Context context;
	
	/**
	 * Loads the quad texture.
	 * 
	 * @param gl the current gl instance
	 */
	public void loadBackground (GL10 gl,int frameCount) {
		// Create bitmaps with the given resource identifiers
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_background);
				
		// Let the quad load the textures
		quad.loadTexture(gl, bitmap,frameCount);

	}
}
