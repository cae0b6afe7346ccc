/*
 * Works like VertexArray2 but has its own static buffer, so the two classes hold separate vertex
 * data. putVertices must be called before setVertexAttribPointer.
 */
package com.weldanor.lightspots.opengl;

import android.opengl.GLES20;

import com.weldanor.lightspots.data.Constants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray3 {


    private static FloatBuffer floatBuffer;

    public static void putVertices(float [] vtx) {
        if(floatBuffer==null){
            floatBuffer = ByteBuffer.allocateDirect(vtx.length * Constants.BYTES_PER_FLOAT)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(vtx);
        } else {
            ((Buffer) floatBuffer).position(0);
            floatBuffer.put(vtx);
        }

    }

    /**
     * The offset counts floats and the stride counts bytes. For interleaved x,y,s,t data,
     * positions use offset 0 and texture coordinates use offset 2, with a stride of 4 floats times
     * BYTES_PER_FLOAT.
     */
    public static void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        ((Buffer) floatBuffer).position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
                true, stride, floatBuffer);


        GLES20.glEnableVertexAttribArray(attributeLocation);




    }

}
