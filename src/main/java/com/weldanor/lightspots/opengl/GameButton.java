package com.weldanor.lightspots.opengl;

import com.weldanor.lightspots.data.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A square button quad, placed at one of four quadrant centres chosen by direction.
 */
public class GameButton {
	private final String TAG = "GameButton";

	private float x = 0.0f;
	private float y = 0.0f;

	/**
	 * Default half size, used when the constructor gets a side of zero or less.
	 */
	private float halfSize = 0.11904762f;
	
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	private float vertices[] = {				// Vertices according to faces
			0.0f, 0.0f, 0.0f,			// Vertex A (left bottom)
			1.0f, 0.0f, 0.0f,			// Vertex B (right bottom)
			1.0f, 1.0f, 0.0f,			// Vertex C (right top)
			0.0f, 1.0f, 0.0f,			// Vertex D (left top)
	  };

	// Buffers to be passed to gl*Pointer() functions
	// must be direct, i.e., they must be placed on the
	// native heap where the garbage collector cannot
	// move them.
	//
	// Buffers with multi-byte datatypes (e.g., short, int, float)
	// must have their byte order set to native order
	private FloatBuffer vertexBuffer;   // Buffer for vertex-array
	
	public GameButton(float x, float y, float side) {

		// The constructor halves side, while setXY takes its value as the half size directly.
		if( side > 0) {
			halfSize = side/2f;
		}
		this.x = x;
		this.y = y;

		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Constants.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.position(0);

	}	
	
	public void setXY(float x, float y, float sideForButton, int direction) {

		if( sideForButton > 0) {
			halfSize = sideForButton;
		}
		
		// Each pair of button indices shares one quadrant position
		switch(direction) {
		case 0:
		case 1:
			offsetX = 5f/6f;
			offsetY = 1f/6f;
			break;
		case 2:
		case 3:
			offsetX = 1f/6f;
			offsetY = 1f/6f;
			break;
		case 4:
		case 5:
			offsetX = 5f/6f;
			offsetY = 5f/6f;
			break;
		case 6:
		case 7:
			offsetX = 1f/6f;
			offsetY = 5f/6f;
			break;
		}
		
		// Direction 2 adds (1/6, 1/6). With this.x and x both 0 and halfSize 0.1, the quad spans
		// 0.0667..0.2667. Directions outside 0..7 keep the previous offsets.
		x += offsetX;
		y += offsetY;
				
		vertices[0] = this.x - halfSize + x;
		vertices[1] = this.y - halfSize + y;
		vertices[2] = 0f;
		vertices[3] = this.x + halfSize + x;
		vertices[4] = this.y - halfSize + y;
		vertices[5] = 0f;
		vertices[6] = this.x + halfSize + x;
		vertices[7] = this.y + halfSize + y;
		vertices[8] = 0f;
		vertices[9] = this.x - halfSize + x;
		vertices[10] = this.y + halfSize + y;
		vertices[11] = 0f;
		
		// Writes at position 0 each time, then rewinds so GL reads from the first float.
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void draw(GL10 gl, byte[] indices, ByteBuffer indexBuffer) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}	

}
