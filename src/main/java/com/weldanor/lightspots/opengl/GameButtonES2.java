/*
 * Builds and draws one textured square button with OpenGL ES 2.0 from six interleaved vertices,
 * each holding a position and a texture coordinate. setXY or setVertexArray places the quad near
 * one of four quadrant points picked by a button index, picks a 0.5 by 0.25 cell of the texture,
 * and passes the whole array to VertexArray2. bindData points the shader's position and texture
 * attributes into that interleaved data, and draw renders the two triangles with blending. The
 * vertices, halfSize and offset fields persist between calls, so setBtnMark keeps the position set
 * by the last set call.
 */
package com.weldanor.lightspots.opengl;

import android.opengl.GLES20;

import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.data.VertexArray;

public class GameButtonES2 {
	private final String TAG = "GameButtonES2";

	private static final int POSITION_COMPONENT_COUNT = 2;
	private static final int TEXTURE_COORDINATES_COMPONENT_COUNT = 2;
	/**
	 * Each vertex is four floats (x, y, u, v), so the stride spans four floats.
	 */
	private static final int STRIDE =
			(POSITION_COMPONENT_COUNT + TEXTURE_COORDINATES_COMPONENT_COUNT) * Constants.BYTES_PER_FLOAT;

	private float x = 0.0f;
	private float y = 0.0f;

	/**
	 * Half-width of the quad, used until a positive size is passed to a set method.
	 */
	private float halfSize = 0.11904762f;
	
	/**
	 * Kept in fields, so an index outside 0 to 7 reuses the previous placement.
	 */
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	/**
	 * Two triangles, A-B-C and A-C-D, in counter-clockwise order; each vertex is x, y, then u, v.
	 */
	private float[] vertices = new float[] {
			0.0f, 0.0f,				// Vertex A (left bottom) 0
			0.0f, 0.0f,
			
			  1f, 0.0f,				// Vertex B (right bottom) 1
			0.5f, 0.0f,
			
			  1f,   1f,				// Vertex C (right top) 2
			0.5f, 0.25f,
			
			0.0f, 0.0f,				// Vertex A (left bottom) 3
			0.0f, 0.0f,

			  1f,   1f,				// Vertex C (right top) 4
			0.5f, 0.25f,
			
			0.0f,   1f,				// Vertex D (left top) 5
			0.0f, 0.25f
	};
	
	private VertexArray vertexArray = null;
	
	public GameButtonES2() {
	}	
	
	public void setXY(float x, float y, float sideForButton, int direction) {

		// The argument is stored as the half-size itself; zero or a negative value keeps the
		// previous one.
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
		
		// Example: index 3 with x = y = 0 and the default half-size gives centre (1/6, 1/6), so
		// corners run from about 0.048 to 0.286 on each axis.
		x += offsetX;
		y += offsetY;
				
		vertices[0] = x - halfSize;
		vertices[1] = y - halfSize;
		
		// Nx2 float array
		vertices[4] = x + halfSize;
		vertices[5] = y - halfSize;
		
		vertices[8] = x + halfSize;
		vertices[9] = y + halfSize;
		
		vertices[12] = x - halfSize;
		vertices[13] = y - halfSize;
		
		vertices[16] = x + halfSize;
		vertices[17] = y + halfSize;
		
		vertices[20] = x - halfSize;
		vertices[21] = y + halfSize;

		// Odd indices take the right column (u + 0.5) and index / 2 picks the row (v + 0.25 per
		// row); index 3 gives u 0.5 to 1.0 and v 0.25 to 0.5. Index 0 or an unknown index uses the
		// cell at (0, 0).
		float offsetU = 0.0f;
		float offsetV = 0.0f;
		
		// Select the texture cell for the button index
		switch(direction) {
		case 1:
			offsetU = 0.5f;
			break;
		case 2:
			offsetV = 0.25f;
			break;
		case 3:
			offsetU = 0.5f;
			offsetV = 0.25f;
			break;
		case 4:
			offsetV = 0.5f;
			break;
		case 5:
			offsetU = 0.5f;
			offsetV = 0.5f;
			break;
		case 6:
			offsetV = 0.75f;
			break;
		case 7:
			offsetU = 0.5f;
			offsetV = 0.75f;
			break;
		}

		vertices[2] = 0.0f + offsetU;
		vertices[3] = 0.0f + offsetV;
		
		vertices[6] = 0.5f + offsetU;
		vertices[7] = 0.0f + offsetV;
		
		vertices[10] = 0.5f + offsetU;
		vertices[11] = 0.25f + offsetV;

		vertices[14] = 0.0f + offsetU;
		vertices[15] = 0.0f + offsetV;
		
		vertices[18] = 0.5f + offsetU;
		vertices[19] = 0.25f + offsetV;

		vertices[22] = 0.0f + offsetU;
		vertices[23] = 0.25f + offsetV;
		
		// The full array, positions and texture coordinates together, is handed over after every
		// change.
		VertexArray2.putVertices(vertices);
	}
	
	/**
	 * Places the quad as setXY does, but the texture cell always comes from the left column, with
	 * its row chosen by color 0 to 3; any other color uses the top row.
	 */
	public void setVertexArray(float x, float y, float sideForButton, int direction, int color) {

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
		
		x += offsetX;
		y += offsetY;
				
		vertices[0] = x - halfSize;
		vertices[1] = y - halfSize;
		
		// Nx2 float array
		vertices[4] = x + halfSize;
		vertices[5] = y - halfSize;
		
		vertices[8] = x + halfSize;
		vertices[9] = y + halfSize;
		
		vertices[12] = x - halfSize;
		vertices[13] = y - halfSize;
		
		vertices[16] = x + halfSize;
		vertices[17] = y + halfSize;
		
		vertices[20] = x - halfSize;
		vertices[21] = y + halfSize;

		float offsetU = 0.0f;
		float offsetV = 0.0f;
		
		// Select the texture row for the color
		switch(color) {
		case 1:
			offsetV = 0.25f;
			break;
		case 2:
			offsetV = 0.5f;
			break;
		case 3:
			offsetV = 0.75f;
			break;
		}

		vertices[2] = 0.0f + offsetU;
		vertices[3] = 0.0f + offsetV;
		
		vertices[6] = 0.5f + offsetU;
		vertices[7] = 0.0f + offsetV;
		
		vertices[10] = 0.5f + offsetU;
		vertices[11] = 0.25f + offsetV;

		vertices[14] = 0.0f + offsetU;
		vertices[15] = 0.0f + offsetV;
		
		vertices[18] = 0.5f + offsetU;
		vertices[19] = 0.25f + offsetV;

		vertices[22] = 0.0f + offsetU;
		vertices[23] = 0.25f + offsetV;
		
		VertexArray2.putVertices(vertices);
	}
	
	/**
	 * Rewrites only the texture coordinates. An even index moves to the right column of its row;
	 * an odd or unknown index falls back to the cell at (0, 0).
	 */
	public void setBtnMark(int direction) {

		float offsetU = 0.0f;
		float offsetV = 0.0f;
		
		// Select the marked texture cell for the button index
		switch(direction) {
		case 0:
			offsetU = 0.5f;
			break;
		case 2:
			offsetU = 0.5f;
			offsetV = 0.25f;
			break;
		case 4:
			offsetU = 0.5f;
			offsetV = 0.5f;
			break;
		case 6:
			offsetU = 0.5f;
			offsetV = 0.75f;
			break;
		}

		vertices[2] = 0.0f + offsetU;
		vertices[3] = 0.0f + offsetV;
		
		vertices[6] = 0.5f + offsetU;
		vertices[7] = 0.0f + offsetV;
		
		vertices[10] = 0.5f + offsetU;
		vertices[11] = 0.25f + offsetV;

		vertices[14] = 0.0f + offsetU;
		vertices[15] = 0.0f + offsetV;
		
		vertices[18] = 0.5f + offsetU;
		vertices[19] = 0.25f + offsetV;

		vertices[22] = 0.0f + offsetU;
		vertices[23] = 0.25f + offsetV;
		
		VertexArray2.putVertices(vertices);
	}
	
	/**
	 * Positions start at float offset 0 and texture coordinates at float offset 2 within each
	 * stride.
	 */
	public void bindData(TextureShaderProgram textureProgram) {
		// Bind the interleaved position and texture coordinates to the shader attributes
		VertexArray2.setVertexAttribPointer(0, textureProgram.getPositionAttributeLocation(), POSITION_COMPONENT_COUNT, STRIDE);
		VertexArray2.setVertexAttribPointer(POSITION_COMPONENT_COUNT, textureProgram.getTextureCoordinatesAttributeLocation(), TEXTURE_COORDINATES_COMPONENT_COUNT, STRIDE);
	}
	
	public void draw() {
		// enable blend function
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects colours already multiplied by alpha. Blending
		// is switched off after the draw, so later draws are unblended.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// Draw the triangles
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		// disable blend function
		GLES20.glDisable(GLES20.GL_BLEND);
	}	

}
