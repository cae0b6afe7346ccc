package com.weldanor.lightspots.opengl;

import android.opengl.GLES20;

import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.data.VertexArray;

/**
 * The ES 2.0 twin of GameBackground: a textured rectangle over the unit square, drawn as two
 * triangles from six interleaved (x, y, s, t) vertices.
 */
public class GameBackgroundES2 {

	private static final int POSITION_COMPONENT_COUNT = 2;
	private static final int TEXTURE_COORDINATES_COMPONENT_COUNT = 2;
	private static final int STRIDE =
			(POSITION_COMPONENT_COUNT + TEXTURE_COORDINATES_COMPONENT_COUNT) * Constants.BYTES_PER_FLOAT;

	// T runs down the bitmap, so the bottom edge takes t = 1.
	private static final float[] VERTEX_DATA = {
			0f, 0f, 0f, 1f,		// left bottom
			1f, 0f, 1f, 1f,		// right bottom
			1f, 1f, 1f, 0f,		// right top
			0f, 0f, 0f, 1f,		// left bottom
			1f, 1f, 1f, 0f,		// right top
			0f, 1f, 0f, 0f,		// left top
	};

	private final VertexArray vertexArray;

	public GameBackgroundES2() {
		vertexArray = new VertexArray(VERTEX_DATA);
	}

	public void bindData(TextureShaderProgram textureProgram) {
		vertexArray.setVertexAttribPointer(0, textureProgram.getPositionAttributeLocation(),
				POSITION_COMPONENT_COUNT, STRIDE);
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT,
				textureProgram.getTextureCoordinatesAttributeLocation(),
				TEXTURE_COORDINATES_COMPONENT_COUNT, STRIDE);
	}

	public void draw() {
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
}
