package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.weldanor.lightspots.utils.AppLog;

import java.io.IOException;
import java.io.InputStream;

public class GameTexturesES2 {
	private final String TAG = "GameTexturesES2";

	private int[] textures = new int[2];	// Array for 2 texture-ID

   /**
    * Texture names are generated here, so construction needs a current GLES 2.0 context on the
    * calling thread.
    */
   public GameTexturesES2() {
	   AppLog.v(TAG, "GameTexturesES2");
	   GLES20.glGenTextures(2, textures, 0); 	// Generate texture-ID array for 2 image
	   AppLog.v(TAG, "textures[0]=" + textures[0]);
   }

	public int[] loadTexture(int id, Context context, int textureNumber) {
	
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
		
		// textureNumber is 1-based, with 1 and 2 mapping to textures[0] and textures[1].
		AppLog.v(TAG, "bind texture with ID=" + textures[textureNumber-1]);
		
		// Bind to texture ID
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[textureNumber-1]);
		
		// Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		
		// Build Texture from loaded bitmap for the currently-bind texture ID
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		// Unbind the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		// Returns the whole array, not just the name that was filled.
		return textures;
	}

}
