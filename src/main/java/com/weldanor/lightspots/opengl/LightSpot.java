/*
 * Builds one square light spot as a four-corner quad in a direct float buffer and draws it through
 * GL10. The constructor fixes the half size and base position. setXY then places the quad around
 * one of nine preset points and must run before draw, which passes the buffer to GL with the
 * caller's index list.
 */
package com.weldanor.lightspots.opengl;

import com.weldanor.lightspots.data.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LightSpot {

	private final String TAG = "LightSpot";
	
	private FloatBuffer vertexBuffer;		// buffer holding the vertices

	private float x = 0.0f;
	private float y = 0.0f;
	
	/**
	 * Half the quad's side; stays 1/22 when the constructor gets a size of zero or below.
	 */
	private float halfSize = 1 / 22.0f;
	
	/**
	 * Holds the last preset shift; a spotNum outside 0 to 8 matches no case and reuses it.
	 */
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	private float vertices[] = {			        // vertices coordinates
						 0.0f, 0.0f, 0.0f,
						 1.0f, 0.0f, 0.0f,
						 1.0f, 1.0f, 0.0f,
						 0.0f, 1.0f, 0.0f
				};
	public LightSpot(float X, float Y, float size) {
		
		if (size > 0) {
			halfSize = size / 2;
		}
		// initial location
		x = X;
		y = Y;
		
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Constants.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.position(0);
	}
	
	//XXX: Check if can be done in better way???!!!
	public void setXY(float X, float Y, float size, int spotNum) {
		
		//
		// shift spots according to @spotNum
		//
		switch (spotNum) {
			case 0:		// center
				offsetX = 0.5f;
				offsetY = 0.5f;
				break;
			case 1:		// top
				offsetX = 0.5f;
				// Offsets sit 0.18181818 from 0.5 on one axis for straight directions, 0.09090909
				// on both axes for diagonals.
				offsetY = 0.68181818f;
				break;
			case 2:		// top right
                offsetX = 0.59090909f;
                offsetY = 0.59090909f;
				break;
			case 3:		// right
                offsetX = 0.68181818f;
                offsetY = 0.5f;
				break;
			case 4:		// bottom right
                offsetX = 0.59090909f;
                offsetY = 0.40909091f;
				break;	
			case 5:		// bottom
                offsetX = 0.5f;
                offsetY = 0.31818182f;
				break;
			case 6:		// bottom left
                offsetX = 0.40909091f;
                offsetY = 0.40909091f;
				break;
			case 7:		// left
                offsetX = 0.31818182f;
                offsetY = 0.5f;
				break;
			case 8:		// top left
                offsetX = 0.40909091f;
                offsetY = 0.59090909f;
				break;
		}
		//
		// shift center:
		//
        X += offsetX;
        Y += offsetY;
        // 
        // draw 3D object
        //
        // V1
        vertices[0] = (x - halfSize) + X;
        vertices[1] = (y - halfSize) + Y;
        vertices[2] = 0f;
        //  V2
        vertices[3] = (x + halfSize) + X;
        vertices[4] = (y - halfSize) + Y;
        vertices[5] = 0f;
        // V3
        vertices[6] = (x + halfSize) + X;
        vertices[7] = (y + halfSize) + Y;
        vertices[8] = 0f;
        // V4
        vertices[9] = (x - halfSize) + X;
        vertices[10] = (y + halfSize) + Y;
        vertices[11] = 0f;
        
		// The vertix buffer.
		vertexBuffer.put(vertices);
		// put leaves the position at the end; rewinding lets GL read from the first float and lets
		// the next put overwrite rather than overflow.
		vertexBuffer.position(0);        
	}
    //================================================================================
    //								DRAW
    //================================================================================
    /**
     * draw() draws initilised vertices od 3D object using list of indices
     **/    
	public void draw(GL10 gl, byte[] indices, ByteBuffer indexBuffer) {

		// Only sets the pointer and draws, so the caller must already have enabled the vertex
		// array client state.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);             
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
        					GL10.GL_UNSIGNED_BYTE, indexBuffer);		
	}

}
