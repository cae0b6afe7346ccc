package com.weldanor.lightspots.opengl;

import android.opengl.GLES20;

import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.data.VertexArray;

public class LightSpotES2 {

	private final String TAG = "LightSpotES2";
	
	private static final int POSITION_COMPONENT_COUNT = 2;
	private static final int TEXTURE_COORDINATES_COMPONENT_COUNT = 2;
	// bytes per vertex: 4 floats of 4 bytes each
	private static final int STRIDE = (POSITION_COMPONENT_COUNT 
                + TEXTURE_COORDINATES_COMPONENT_COUNT) * Constants.BYTES_PER_FLOAT;
	
	private float x = 0.0f;
	private float y = 0.0f;
	
	private float halfSize = 1 / 22.0f;
	
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	/**
	 * There are six vertices of X, Y, S, T, so vertex i has its position at 4i and its texture
	 * coordinates at 4i+2. With no index buffer, V4 and V5 repeat V1 and V3.
	 */
	private float vertices[] = {			        // vertices coordinates
				//Order of coordinates: X, Y, S, T (TextCoord)			
				// Two triangles
			  	   0f,    0f,   0f,    0f,    // first triangle, left bottom
				   1f,    0f, 0.5f,    0f,    // first triangle, right bottom
				   1f,    1f, 0.5f, 0.25f,    // first triangle, right top
				   0f,    0f,   0f,    0f,    // second triangle, left bottom
				   1f,    1f, 0.5f, 0.25f,    // second triangle, right top
				   0f,    1f,   0f, 0.25f,    // second triangle, left top
	};
	private VertexArray vertexArray = null;
	
	public LightSpotES2() {
	}
	
	//XXX: Check if can be done in better way???!!!
	public void setXY(float X, float Y, float size, int spotNum) {
		
		//
		// shift spots according to @spotNum
		//
		switch (spotNum) {
			// This uses the same layout as LightSpot: axis neighbours sit 2/11 from 0.5, and
			// diagonals sit 1/11 away per axis. Any other spotNum keeps the previous offset.
			case 0:		// center
				offsetX = 0.5f;
				offsetY = 0.5f;
				break;
			case 1:		// top
				offsetX = 0.5f;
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
        // Unlike LightSpot, the x and y fields are not added here. halfSize stays at 1/22 because
        // nothing in this class changes it.
        Y += offsetY;
		
		// Two triangles
        // V1
        vertices[0] = (X - halfSize);
        // The corner order matches the texture coordinates, with V1 at bottom left and V3 at top
        // right.
        vertices[1] = (Y - halfSize);
        //  V2
        vertices[4] = (X + halfSize);
        vertices[5] = (Y - halfSize);
        // V3
        vertices[8] = (X + halfSize);
        vertices[9] = (Y + halfSize);
        // V4
        vertices[12] = (X - halfSize);
        vertices[13] = (Y - halfSize);
        // V5
        vertices[16] = (X + halfSize);
        vertices[17] = (Y + halfSize);
        // V6
        vertices[20] = (X - halfSize);
        vertices[21] = (Y + halfSize);
	}
	
	public void chooseSpot(int spotNum) {
		
		float X = 0;
		float Y = 0;
		
		// Even numbers up to 16 take S from 0.5 to 1. All other values, including odd numbers and
		// values above 16, take S from 0 to 0.5. T always spans 0 to 0.25.
		switch (spotNum) {
			// even indices use the right half of the texture
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
				X =  0.5f;
				break;
		}
		
		// Two triangles
        // V1
        vertices[2] = (0) + X;
        vertices[3] = (0) + Y;
        //  V2
        vertices[6] = (0.5f) + X;
        vertices[7] = (0) + Y;
        // V3
        vertices[10] = (0.5f) + X;
        vertices[11] = (0.25f) + Y;
        // V4
        vertices[14] = (0) + X;
        vertices[15] = (0) + Y;
        // V5
        vertices[18] = (0.5f) + X;
        vertices[19] = (0.25f) + Y;
        // V6
        vertices[22] = (0) + X;
        vertices[23] = (0.25f) + Y;	
        
	}
	public void chooseSpot2(int spotNum) {
		
		float X = 0;
		float Y = 0;
		
		// Each cell is 0.5 wide and 0.25 tall, and X, Y is its lower-left corner. For example, 2
		// gives S from 0.5 to 1 and T from 0.25 to 0.5. Any other value picks S 0.5 and T 0.
		switch (spotNum) {
			case 0:
				X =  0f;
				Y =  0.5f;				
				break;
			case 1:
				X =  0.5f;
				Y =  0.5f;
				break;
			case 2:
				X =  0.5f;
				Y =  0.25f;				
				break;
			case 3:
				X =  0f;
				Y =  0.25f;
				break;
			default:
				X =  0.5f;
				break;
		}
		
		// Two triangles
        // V1
        vertices[2] = (0) + X;
        vertices[3] = (0) + Y;
        //  V2
        vertices[6] = (0.5f) + X;
        vertices[7] = (0) + Y;
        // V3
        vertices[10] = (0.5f) + X;
        vertices[11] = (0.25f) + Y;
        // V4
        vertices[14] = (0) + X;
        vertices[15] = (0) + Y;
        // V5
        vertices[18] = (0.5f) + X;
        vertices[19] = (0.25f) + Y;
        // V6
        vertices[22] = (0) + X;
        vertices[23] = (0.25f) + Y;	
        
	}
    /**
     * Associate the vertices of this spot with a particular shader program
     * so that we can use OpenGL functions to work with these buffers.
     */
    public void bindData(TextureShaderProgram textureProgram) {

    	// Call this after setXY and chooseSpot or chooseSpot2, so the current values are what gets
    	// put.
    	VertexArray3.putVertices(vertices);
    
            VertexArray3.setVertexAttribPointer(
            		0,
            		textureProgram.getPositionAttributeLocation(),
                    POSITION_COMPONENT_COUNT,
                    STRIDE);
    
            // The texture coordinates follow the position floats at the start of each vertex.
            VertexArray3.setVertexAttribPointer(
                    POSITION_COMPONENT_COUNT,
                    textureProgram.getTextureCoordinatesAttributeLocation(),
                    TEXTURE_COORDINATES_COMPONENT_COUNT,
                    STRIDE);
    }
    //================================================================================
    //								DRAW
    //================================================================================
    /**
     * draw() draws the bound vertices as two triangles
     **/    
	public void draw() {
	    //Enable drawing of transparent areas
	    //
	    
		GLES20.glEnable (GLES20.GL_BLEND);
	    //
	    // causes a pixel to be drawn with the the computed color input:texture and blend
	    // factor of the destination
	    GLES20.glBlendFunc (GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    
		// Six vertices make two triangles, matching the 24-float array. The blend factors above,
		// with GL_ONE for the source, suit textures whose colours are already multiplied by alpha.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		// Blending is turned off again so later draws are not blended.
		GLES20.glDisable (GLES20.GL_BLEND);
	}

}
