package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.utils.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GamepadBkgr.java class responsible for
 * - drawing a gamepad background
 * - drawing a scaled button part on top of gamepad background
 **/

public class GamepadBkgr {

	private final String TAG = "GamepadBkgr";
    /**
     * Slots for loadTexture, so its index must be 0 to 2. draw only binds slot 0, so both gamepad
     * parts come from the image loaded there.
     */
    private int textures[] = new int[3];
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private ByteBuffer indexBuffer;
    private float scaler = 1f;
	private float vertices[] = {
							 0.0f, 0.0f, 0.0f,
							 1.0f, 0.0f, 0.0f,
							 1.0f, 1.0f, 0.0f,
							 0.0f, 1.0f, 0.0f
					};
	
	/**
	 * T runs only from 0 to 0.5, covering the top half of the image. choseTexture shifts it by 0.5
	 * to reach the bottom half for the button.
	 */
	private float texture[] = {			        // Mapping coordinates for the vertices
		               0.0f, 0.0f,				// top left
		               1.0f, 0.0f,				// top right
		               1.0f, 0.5f,				// bottom right
		               0.0f, 0.5f				// bottom left
	};
		
	/**
	 * Both triangles wind counter-clockwise, matching glFrontFace(GL_CCW). With back faces culled,
	 * reversed winding would make the quad vanish.
	 */
	private byte indices[] = { 0, 1, 2, 0, 2, 3 };
    /**
     * Constructor
     **/
    public GamepadBkgr(float Scaler) {

    	AppLog.v(TAG, "scaler=" + Scaler);
    	scaler = Scaler;
        // inits texture buffer
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(texture.length * Constants.BYTES_PER_FLOAT);    	
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuf.asFloatBuffer();
        textureBuffer.put(texture);
        textureBuffer.position(0);
        			
        // Unsigned byte indices need no byte order, but they can address at most 256 vertices.
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        indexBuffer.put(indices);
        indexBuffer.position(0);        		
    }
    //================================================================================
    //								DRAW
    //================================================================================
    /**
     * draw() draws initilised vertices od 3D object using list of indices
     **/    
    public void draw(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();								// Reset The Current Modelview Matrix		
        gl.glPushMatrix();											// apply transformations to button:
        gl.glScalef(1.0f,1.0f, 1.0f);
        gl.glTranslatef(0f, 0f, 0f);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);							// Enable culling
		gl.glCullFace(GL10.GL_BACK);							// Cull back faces				
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);    
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
        // This is set once for both draws; only the texture matrix differs between them.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        //
        // draw gamepad background
        //
        choseTexture(gl, 0);
        // setVertices replaces vertexBuffer with a new buffer, so glVertexPointer must be called
        // after it.
        setVertices(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);             
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
        					GL10.GL_UNSIGNED_BYTE, indexBuffer);        

        //
        // draw the scaled button part on top of the background
        //
        choseTexture(gl, 1);
        setVertices(1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);             
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
        					GL10.GL_UNSIGNED_BYTE, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY); 
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
        gl.glDisable(GL10.GL_CULL_FACE);
        // choseTexture left the matrix mode at GL_TEXTURE, so this clears the 0.5 shift before any
        // other textured drawing. The pop then goes to the modelview stack that was pushed.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();   
        gl.glLoadIdentity();
    }
    //================================================================================
    //								Texture Loader
    //================================================================================
    /**
     * loadTexture() loads a given texture from a raw resource into the texture
     * slot at the given index
     **/        
    public void loadTexture(GL10 gl, int Texture, Context context, int index) {
    	//
    	// read the file
    	//
    	InputStream imagestream=null;
    	Bitmap bitmap = null;
    	imagestream = context.getResources().openRawResource(Texture);

    	try {
    		// decodeStream returns null for data it cannot decode, and a caught exception also
    		// leaves bitmap null.
    		bitmap = BitmapFactory.decodeStream(imagestream);
    	} catch(Exception e) {
            
    	} finally {
    		try {
    			imagestream.close();
    			imagestream = null;
    		} catch(IOException e) {}
    	}
    	if (bitmap == null) {
    		AppLog.v(TAG, "bitmap=null");
    	}
        //
        // Generate texture name at the given index
        //
        gl.glGenTextures(1, textures, index);
        //
        // create binding object (bitmap) and attach to specific texture pointer:
        //
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

        AppLog.v(TAG, "textures[" + index + "]=" + textures[index]);

    	//
    	// Create linear filtered texture
    	//
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        // Only level 0 is uploaded, so the minifying filter must be a non-mipmap one or the
        // texture is incomplete.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        //
        // specify 2D texture map from given bitmap (texture)
        //
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        //
        // clean up
        //
        bitmap.recycle(); 
    }     
    //================================================================================
    //								choseTexture()
    //================================================================================
    //
    // @chosenTexture = 0: gamepad background part
    //					1: gamepad button active part
    
    private void choseTexture(GL10 gl, int chosenTexture) {
    	
    	// The matrix mode is left at GL_TEXTURE on return.
    	gl.glMatrixMode (GL10.GL_TEXTURE);
    	gl.glLoadIdentity ();
    	// Any value other than 0 or 1 keeps the identity, which selects the top half just like 0.
    	switch (chosenTexture) {
    	
    		case 0:
                gl.glTranslatef(0f, 0f, 0f);
                break;
       		case 1:
                gl.glTranslatef(0f, 0.5f, 0f);
                break;
    	}         
    }
    //================================================================================
    //								setVertices()
    //================================================================================  
    private void setVertices(int chosenPart) {
    	// correct position of vertices for diffrent components of gamepad image:
    	float cor = 0;	// correction
    	float cor2 = 1;	// correction 2
    	
    	// Part 1 is a square of side scaler centred in the unit square. For example, scaler 0.8
    	// gives cor 0.1, so it spans 0.1 to 0.9. Scaler 1 matches the background, and above 1 cor
    	// goes negative and the button spreads past it.
    	if (chosenPart == 1) {
    		cor2 = scaler;    	// scaled size, centered
    		cor = (1 - cor2)/2;
    	}
    	// V1
    	vertices[0] = 0f + cor;
    	// Corners go (0,0), (1,0), (1,1), (0,1), counter-clockwise, as the culling in draw
    	// requires.
    	vertices[1] = 0f + cor;
    	vertices[2] = 0f;
    	// V2
    	vertices[3] = cor2 + cor;
    	vertices[4] = 0f + cor;
    	vertices[5] = 0f;
    	// V3
    	vertices[6] = cor2 + cor;
    	vertices[7] = cor2 + cor;
    	vertices[8] = 0f;
    	// V4
    	vertices[9] = 0f + cor;
    	vertices[10] = cor2 + cor;
    	vertices[11] = 0f;
    	
		// The vertex buffer.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * Constants.BYTES_PER_FLOAT);
        byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);        
    }
}
