/*
 * Keeps one static, native-order direct float buffer shared by all callers. putVertices fills it
 * and setVertexAttribPointer points a GL attribute into it, so putVertices must run first.
 */
package com.weldanor.lightspots.opengl;

import android.opengl.GLES20;

import com.weldanor.lightspots.data.Constants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray2 {

    private static FloatBuffer floatBuffer;

    public static void putVertices(float [] vtx) {

        if(floatBuffer==null){
            floatBuffer = ByteBuffer.allocateDirect(vtx.length * Constants.BYTES_PER_FLOAT)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(vtx);
        } else {
            ((Buffer) floatBuffer).position(0);
            // After a put the position sits at the end, so it is reset to 0 and the data is
            // rewritten into the buffer that was allocated, at that array's length, on the first
            // call.
            floatBuffer.put(vtx);
        }

    }


    public static void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        ((Buffer) floatBuffer).position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
                true, stride, floatBuffer);


        GLES20.glEnableVertexAttribArray(attributeLocation);


    }

}
