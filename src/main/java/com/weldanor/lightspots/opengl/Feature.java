package com.weldanor.lightspots.opengl;

import com.weldanor.lightspots.data.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A square quad whose four corners are rewritten by setXY. The indices come from the caller in
 * draw, because this class keeps none.
 */
public class Feature {
	private final String TAG = "Feature";

	private float x = 0.0f;
	private float y = 0.0f;

	private float halfSize = 0.0f;
	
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
	
	public Feature(float x, float y, float side) {

		halfSize = side / 2.0f;
		
		this.x = x;
		this.y = y;

		// The buffer holds 12 floats at 4 bytes each (48 bytes) and starts zero-filled, so a draw
		// before setXY reads all corners at the origin.
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Constants.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.position(0);

	}	
	
	/**
	 * The corners are (this.x + x) ± sideForFeature. For example, this.x 0.5, x 0.1 and side 0.2
	 * give a left edge of 0.4 and a right edge of 0.8.
	 */
	public void setXY(float x, float y, float sideForFeature) {

		// A side of zero or less keeps the previous halfSize.
		if( sideForFeature > 0) {
			halfSize = sideForFeature;
		}
		
		// The quad is built from the given half size, not the stored one
		vertices[0] = this.x - sideForFeature + x;
		vertices[1] = this.y - sideForFeature + y;
		vertices[2] = 0f;
		vertices[3] = this.x + sideForFeature + x;
		vertices[4] = this.y - sideForFeature + y;
		vertices[5] = 0f;
		vertices[6] = this.x + sideForFeature + x;
		vertices[7] = this.y + sideForFeature + y;
		vertices[8] = 0f;
		vertices[9] = this.x - sideForFeature + x;
		vertices[10] = this.y + sideForFeature + y;
		vertices[11] = 0f;
		
		// put writes at position 0, so every call overwrites the same 12 floats. Resetting to 0
		// afterwards lets GL read from the start.
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void draw(GL10 gl, byte[] indices, ByteBuffer indexBuffer) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}	

}
