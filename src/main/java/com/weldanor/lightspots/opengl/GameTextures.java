package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds two texture names generated up front, and loadTexture fills one of them.
 */
public class GameTextures {

	private int[] textures = new int[2];		// Array for 2 texture-ID
	
   /**
    * Texture names are generated here, so construction needs a current GL context.
    */
   public GameTextures(GL10 gl) {
	   gl.glGenTextures(2, textures, 0); 	// Generate texture-ID array for 2 image
   }

	public int[] loadTexture(GL10 gl, int id, Context context, int textureNumber) {
	
		InputStream is = context.getResources().openRawResource(id);
		Bitmap bitmap = null;
  
		try {
			bitmap = BitmapFactory.decodeStream(is);

		} catch(Exception e) {
			// decoding failure leaves bitmap null
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				// ignore close failure
			}
		}
		
		// textureNumber is 1-based, with 1 and 2 mapping to textures[0] and textures[1]. Other
		// values throw ArrayIndexOutOfBoundsException.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textureNumber-1]);		// Bind to texture ID
		
		// Set up texture filters
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		// Build Texture from loaded bitmap for the currently-bind texture ID
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
        
		// Returns the whole array, not just the name that was filled.
		return textures;
	}
}
