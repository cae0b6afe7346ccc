package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.weldanor.lightspots.utils.AppLog;

/**
 * A vertex and a fragment shader compiled and linked into one program. Must be constructed on
 * the GL thread with a current ES 2.0 context.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    protected final int program;

    protected ShaderProgram(Context context, String vertexShaderSource, String fragmentShaderSource) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource));
        GLES20.glLinkProgram(program);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            AppLog.v(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
    }

    /**
     * Sets this program as the one the following draws use.
     */
    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    private static int compileShader(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            AppLog.v(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
