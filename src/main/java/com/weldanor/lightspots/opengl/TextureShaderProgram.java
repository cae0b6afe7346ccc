package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Shader pair for textured quads: the vertex shader multiplies a_Position by u_Matrix and passes
 * the texture coordinates through, and the fragment shader samples u_TextureUnit at those
 * coordinates.
 */
public class TextureShaderProgram extends ShaderProgram {

    // Uniform locations
    private final int uMatrixLocation;

    private final int uTextureUnitLocation;

    // Attribute locations
    private final int aPositionLocation;

    private final int aTextureCoordinatesLocation;



    /**
     * Must be constructed on the GL thread with a current ES 2.0 context, because the location
     * lookups below make GLES20 calls.
     */
    public TextureShaderProgram(Context context) {
        super(context,
                "uniform mat4 u_Matrix;\nattribute vec4 a_Position;\nattribute vec2 a_TextureCoordinates;\nvarying vec2 v_TextureCoordinates;\nvoid main() {\n  gl_Position = u_Matrix * a_Position;\n  v_TextureCoordinates = a_TextureCoordinates;\n}\n",
                "precision mediump float;\nvarying vec2 v_TextureCoordinates;\nuniform sampler2D u_TextureUnit;\nvoid main() {\n  gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);\n}\n");

        // Retrieve uniform locations for the shader program
        this.uMatrixLocation= GLES20.glGetUniformLocation(program, "u_Matrix");
        // A name the linked program lacks or does not use gives -1, and GL ignores glUniform calls
        // made with location -1.
        this.uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");

        // Retrieve attribute locations for the shader program
        this.aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        this.aTextureCoordinatesLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
    }

    /**
     * The program must already be in use. The matrix is 16 column-major floats (transpose false)
     * read from index 0. The sampler uniform is never set, so it keeps its default of unit 0,
     * which matches GL_TEXTURE0.
     */
    public void setUniforms(float[] matrix, int textureId) {
        // pass the matrix into the shader program
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);

        // set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind texture to this unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }

    public int getTextureCoordinatesAttributeLocation() {
        return aTextureCoordinatesLocation;
    }

}
