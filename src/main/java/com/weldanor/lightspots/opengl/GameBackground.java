package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.utils.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured rectangle 1 wide and ratioYX tall. Up to three textures are held, and draw picks one
 * of them by index.
 */
public class GameBackground {
	private final String TAG = "GameBackground";

	private float ratioYX;
	private int[] textures = new int[3];    // Array for 3 texture-ID
	// Vertex, Texture, Indices-buffers
	private float vertices[] = {				// Vertices according to faces
			0.0f, 0.0f, 0.0f,				// Vertex A (left bottom)
			1.0f, 0.0f, 0.0f,				// Vertex B (right bottom)
			1.0f, 1.0f, 0.0f,				// Vertex C (right top)
			0.0f, 1.0f, 0.0f,				// Vertex D (left top)
	};
	
	private float textureCoords[] = {			// Square Texture coords
			0.0f, 0.0f,					// top-left
			1.0f, 0.0f,					// top-right
			1.0f, 1.0f,					// bottom-right
			0.0f, 1.0f,					// bottom-left
	};

	private byte[] indices = {					// Indices to vertices array
			0, 1, 2,			// Triangle A (left bottom, right bottom, right top)
			0, 2, 3,			// Triangle B (left bottom, right top, left top)
	};

	private FloatBuffer vertexBuffer;   // Buffer for vertex-array
	private FloatBuffer textureBuffer;  // Buffer for texture-coords-array
	private ByteBuffer indexBuffer;

	public GameBackground(float ratioYX) {
		
		AppLog.v(TAG, "ratioYX=" + ratioYX);
		
		this.ratioYX = ratioYX;
		
		// Vertices C and D take y = ratioYX, so ratioYX 1.5 puts the top edge at 1.5. This must
		// happen before the copy into vertexBuffer, because later edits to vertices never reach
		// GL.
		vertices[7] = ratioYX;
		vertices[10] = ratioYX;

		// Setup vertex-array buffer. Vertices in float. An float has 4 bytes
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * Constants.BYTES_PER_FLOAT);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Setup texture-coords-array buffer, in float. An float has 4 bytes
		byteBuf = ByteBuffer.allocateDirect(textureCoords.length * Constants.BYTES_PER_FLOAT);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(textureCoords);
		textureBuffer.position(0);

		// Setup index-array buffer. Indices in byte
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	/**
	 * index must be 0..2, and that slot must already be filled by loadTexture.
	 */
	public void draw(GL10 gl, int index) {
		
		gl.glMatrixMode(GL10.GL_MODELVIEW); // Enable Modelview Matrix Mode
		gl.glLoadIdentity();                // Reset the ModelView Matrix
		gl.glPushMatrix();                  // Save the current matrix
		gl.glScalef(1f, 1f, 1f);

		gl.glTranslatef(0,0,0);     // Translate the object

		// Bind the texture according to the set texture filter
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

		// Prepare to switch to counter-clockwise rendering, because the indices are
		// given in counter-clockwise order (e.g. VertexA(0,0,0)-->VertexB(1,0,0)-->VertexC(1,1,0))
		gl.glFrontFace(GL10.GL_CCW); // Front face in counter-clockwise orientation
		// Enable face culling.
		gl.glEnable(GL10.GL_CULL_FACE);
		// Values Allowed for CullFace: GL_FRONT, GL_BACK, GL_FRONT_AND_BACK
		gl.glCullFace(GL10.GL_BACK); // Do not display the back of faces

		// Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Point to our buffers
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		// Reset the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, 0);

		// Draw the background rectangle
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Six indices draw the two triangles that cover the rectangle.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

		// Client states and culling are switched off again so they don't carry over into other
		// draws.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDisable(GL10.GL_CULL_FACE);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW); // The pop must reach the stack that was pushed
		gl.glPopMatrix();               // Restore the last matrix
		gl.glLoadIdentity();
	}
	
	/**
	 * Decodes a raw resource into texture slot index (0..2). Each call generates a new texture
	 * name and overwrites the one stored at that slot.
	 */
	public void loadTexture(GL10 gl, int id, Context context, int index) {

		InputStream is = context.getResources().openRawResource(id);
		Bitmap bitmap = null;

		try {
			// decodeStream returns null for data it cannot decode, and it does not throw.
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

		if(bitmap == null) {
			AppLog.v(TAG, "bitmap=null" );
		}

		gl.glGenTextures(1, textures, index); // Generate one texture-ID at the given index
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);   // Bind to texture ID

		AppLog.v(TAG, "textures[" + index + "]=" + textures[index]);

		// Set up texture filters
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Build Texture from loaded bitmap for the currently-bound texture ID
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

}
