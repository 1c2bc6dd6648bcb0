package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represents a basic textured quad. It can create and draw itself. The texture
 * is taken from a bitmap.
 */
public class TextureQuad {

	/** Vertex buffer */
	private FloatBuffer vertexBuffer;
	
	/** Texture coordinate buffer */
	private FloatBuffer texCoordBuffer;
	
	/** Texture ids */
	private int[] textureIds = new int[1];
	
	/** The texture coordinates */
	private float[] texCoords = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f
	};

	/** Vertices */
	private float[] vertices = {
			-1.0f, -1.0f, 0.0f,
			-1.0f, 1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			1.0f, 1.0f, 0.0f
	};
	
	/**
	 * Creates a new untextured quad.
	 */
	public TextureQuad() {
		// Setup vertex buffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// GL reads direct buffers in native byte order. Resetting the position makes GL read from
		// the first float.
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		
		// Setup texture coordinates buffer
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tbb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
	
	/**
	 * Loads a texture from a bitmap.
	 * 
	 * @param gl the current gl instance
	 * @param bmp the bitmap to load
	 */
	public void loadTexture (GL10 gl, Bitmap bmp,int frameCount) {
		// Load the texture from the bitmap
		gl.glGenTextures(1, textureIds, 0);
		// The texture coordinates flip V, so the bottom-left vertex samples the bitmap's bottom
		// row and the image appears upright. Minification uses nearest, magnification linear
		// filtering.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// The bitmap is recycled right after upload, so callers must not use it afterwards.
		GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, bmp, 0);
		
		// Make sure resources are freed
		bmp.recycle ();

	}
	
	/**
	 * Draws the quad.
	 * 
	 * @param gl the current gl instance
	 */
	public void draw (GL10 gl) {
		// Bind the texture
		gl.glBindTexture (GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // Four vertices drawn as a strip make two triangles covering the full -1 to 1 square.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Client states are switched off so later drawing does not read these array pointers.
		gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
        
	}
}
