/*
 * An OpenGL ES 1.x renderer for the game screen. Each frame it clears the buffers, draws a
 * textured background, then an optional colored button layer, then four buttons, then nine light
 * spots. onSurfaceCreated must run before the first onDrawFrame, because it loads the texture
 * atlases and builds the background and the coordinate buffers that the draw methods use.
 * Game-side setters write into the volatile btnsState, spotsState and btnsColor arrays and the
 * game spec fields, and each frame reads them back. The choose* helpers pick an atlas tile by
 * translating the texture matrix, so the same coordinate buffer shows a different tile on each
 * draw.
 */
package com.weldanor.lightspots.opengl;

import android.content.Context;

import com.weldanor.lightspots.R;
import com.weldanor.lightspots.data.Constants;
import com.weldanor.lightspots.utils.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is the renderer that actually does the drawing.
 */
public class OGL2GameRenderer extends OGLGamesRenderer {

	private final String TAG = "OGL2GameRenderer";
	
	private final int FEATURE_ACTIVE_TEXTURE = 1;
	private final int FEATURE_PASSIVE_TEXTURE = 2;
	/**
	 * Drawable resource ids that onSurfaceCreated passes to loadTexture: one per atlas, plus the
	 * background and gamepad images.
	 */
	private final int BACKGROUND_1 = R.drawable.black_base_normalized;
	private final int FEATURE_TEXTURE = R.drawable.feature;
	private final int BUTTONS_TEXTURE = R.drawable.buttons_2;
	private final int BUTTONS_TEXTURE_2 = R.drawable.buttons_6;
	private final int GAMEPAD_TEXTURE = R.drawable.gamepad_bkgr_2;
	private final int SPOTS_TEXTURE = R.drawable.light_spots_5;

	/**
	 * Held only so onSurfaceCreated can load the drawable resources.
	 */
	volatile Context context = null;
	private IntBuffer screenshotBuffer = null;
	private int[] unusedInts;
	private int[] unusedTextureInts;
	private static GL10 gl = null;

	/**
	 * Height divided by width, set in onSurfaceChanged. It is the top edge of the orthographic
	 * projection and is passed to GameBackground. It stays 1 until the first onSurfaceChanged, so
	 * a background built before that sees 1.
	 */
	private float ratioYX = 1f;
	private float ratioXY;
	/**
	 * Passed to GamepadBkgr and never changed from 1 in this class.
	 */
	private float scaler = 1f;

	/**
	 * Game type 2 with mode 1, 2 or 4 switches onDrawFrame, drawButtons and drawLightSpots into
	 * the colored-button drawing path.
	 */
	@Override
	public void setGameSpec(int gameType, int gameMode) {
		gameSelected = gameType;
		this.gameMode = gameMode;
	}

	private Feature feature;
	private int featureIndex;
	private GameButton button;
	private LightSpot lightSpot;

	// Texture coordinates of a quarter-sized tile
	private float texture[] = { 0f, 0f, 0.25f, 0f, 0.25f, 0.25f, 0f, 0.25f };

	private FloatBuffer textureBuffer;
	private ByteBuffer byteBuf;

	// The indices for all textured quads
	private byte indices[] = { 0, 1, 2, 0, 2, 3 };

	private ByteBuffer indexBuffer;

	// Our button texture -
	private float buttonTexture[] = { 0f, 0f, 0.5f, 0f, 0.5f, 0.25f, 0f, 0.25f };

	private ByteBuffer btnByteBuf;

	private FloatBuffer btnTextureBuffer;

	// Our spot texture-
	private float spotTexture[] = { 0f, 0f, 0.5f, 0f, 0.5f, 0.25f, 0f, 0.25f };

	private ByteBuffer spotByteBuf;

	private FloatBuffer spotTextureBuffer;

	private GameBackground gameBkgr1;
	private GameBackground gameBkgr2;
	private GameBackground gameBkgr3;
	private GamepadBkgr gamepadBkgr;

	/**
	 * One entry per button, 0 released and 1 pressed, read each frame by drawButtons and
	 * drawButtons2.
	 */
	private volatile int[] btnsState = new int[] { 0, 0, 0, 0 };

	/**
	 * One entry per spot; drawLightSpots treats only the value 1 as lit, and any other value draws
	 * as unlit.
	 */
	private volatile int[] spotsState = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Color row (0 to 3) per button used by drawButtons2; the default is the identity mapping.
	 */
	private volatile int[] btnsColor = new int[] { 0, 1, 2, 3 };

	private volatile int spotColor = 0;

	private volatile int gameSelected = 1;
	private volatile int gameMode = 0;

	/**
	 * Results of loadTexture; only element 0 is bound when drawing.
	 */
	private int features[] = new int[2];
	private int buttons[] = new int[2];
	private int buttons2[] = new int[2];
	private int spots[] = new int[2];
	private int surfaceWidth;
	private int surfaceHeight;

	private float bgScroll = 0;

	private int framesCounter = 0;
	private int samplesFrames = 0;
	private long loopStart = 0;
	private long loopStart0 = 0;
	private long loopEnd = 0;
	private long loopRunTime = 0;



	public OGL2GameRenderer(Context context) {
		AppLog.v(TAG, "OGL2GameRenderer");
		this.context = context;
	}

	@Override
	public void setBtnsColors(int[] btnsColor) {
		// Copies element by element only when the array has exactly four entries; a null array or
		// any other length is ignored and the previous colors stay.
		if (btnsColor != null && btnsColor.length==this.btnsColor.length) {
			for (int i=0; i<this.btnsColor.length; i++) {
				this.btnsColor[i] = btnsColor[i];
			}
		}
	}

	@Override
	public void resetBtnsColors() {
		// Restores the identity mapping, so button i uses color row i.
		for (int i=0; i<this.btnsColor.length; i++) {
			this.btnsColor[i] = i;
		}
	}

	@Override
	public void setBtnsStatePressed() {
		for (int i=0; i<this.btnsState.length; i++) {
			this.btnsState[i] = 1;
		}
	}

	/**
	 * Marks only the given button pressed and releases the rest; an index outside 0 to 3, e.g. -1,
	 * releases all four.
	 */
	@Override
	public void setBtnStatePressed(int index) {
		for (int i=0; i<this.btnsState.length; i++) {
			if (i==index) {
				this.btnsState[i] = 1;
			} else {
				this.btnsState[i] = 0;
			}
		}
	}

	@Override
	public void resetBtnsState() {
		for (int i=0; i<this.btnsState.length; i++) {
			this.btnsState[i] = 0;
		}
	}

	/**
	 * @param spotIndex
	 */
	@Override
	public void setSpotsStateLighted(int spotIndex) {

		// Lights exactly one spot; an index outside 0 to 8 clears every spot.
		for (int i=0; i<this.spotsState.length; i++) {
			if (i==spotIndex) {
				this.spotsState[i] = 1;
			} else {
				this.spotsState[i] = 0;
			}
		}
	}

	/**
	 * @param spotIndex
	 */
	@Override
	public void setColorSpotsStateLighted(int spotIndex, int color) {

		// Like setSpotsStateLighted, but spotColor is only written when the index matches a spot,
		// so an out-of-range index keeps the old color.
		for (int i=0; i<this.spotsState.length; i++) {
			if (i==spotIndex) {
				this.spotsState[i] = 1;
				spotColor = color;
			} else {
				this.spotsState[i] = 0;
			}
		}
	}

	/**
	 * @param spotsStates
	 */
	@Override
	public void setSpotsStateMultiLighted(int[] spotsStates) {

		// Accepts only a nine-entry array; a null array or any other length leaves the current
		// states untouched.
		if (spotsStates!=null && spotsStates.length==this.spotsState.length) {
			for ( int i=0; i<this.spotsState.length; i++ ) {
				this.spotsState[i] = spotsStates[i];
			}
		}
	}

	@Override
	public void resetSpotsState() {
		for (int i=0; i<this.spotsState.length; i++) {
			this.spotsState[i] = 0;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		// Both buffers are cleared every frame because depth testing is enabled in
		// onSurfaceCreated.
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		drawBackground1(gl10);
		// This color-mode test is repeated in drawButtons (drawPressed) and drawLightSpots
		// (colorMode); all three must change together or the layers will disagree.
		if (gameSelected == 2 &&
			(gameMode == 1 || 
					gameMode == 2 ||
					gameMode == 4 
    	     )) {
			// Drawn before drawButtons so that, in color mode, the pressed-button tiles land on
			// top of the colored released ones.
			drawButtons2(gl10);
		}

		drawButtons(gl10);
		drawLightSpots(gl10);
	}

	private void drawBackground1(GL10 gl10) {
		// Draw background with texture

		// Switch to modelview matrix -
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl10.glPushMatrix();
		
		// Scale if necessary -
		gl10.glScalef(1f, 1f, 1f);
		// Translate to position quad -
		gl10.glTranslatef(0f, 0f, 0f);
		
		// Reset every frame; no shown code reads a nonzero value.
		bgScroll = 0f;
		
		// Reset the texture matrix
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		// Without this reset, the tile translation last set by drawLightSpots in the previous
		// frame would shift the background's texture coordinates.
		gl10.glLoadIdentity();
		
		gameBkgr1.draw(gl10, 0);
		
		gl10.glPopMatrix();
		gl10.glLoadIdentity();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		AppLog.v( TAG, "surface width=" + width + ", height=" + height );
		// For example, a 1080x1920 portrait surface gives 1920/1080 ≈ 1.78, so x runs from 0 to 1
		// and y from 0 to about 1.78. Positions are therefore in units of the screen width.
		ratioYX = (float) height / width;
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// The near and far planes of -1 and 1 keep any quad with z in that range.
		gl.glOrthof(0f, 1f, 0f, ratioYX, -1f, 1f);
		
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig arg1) {

		// Enable 2D textures and depth testing -
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glClearDepthf(1.0f);
		gl10.glEnable(GL10.GL_DEPTH_TEST);
		gl10.glDepthFunc(GL10.GL_LEQUAL);
		// Standard alpha blending; drawButtons2 relies on it to lay a mark tile over a color tile
		// on the same quad.
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// Disable Dither -
		gl10.glDisable(GL10.GL_DITHER);

		// Enable alpha blending -
		gl10.glEnable(GL10.GL_BLEND);

		// Each atlas gets its own GameTextures instance; element 0 of the returned array is the
		// texture name the draw methods bind.
		GameTextures gt = new GameTextures(gl10);
		features = gt.loadTexture(gl10, FEATURE_TEXTURE, context, 1);
		

		buttons = new GameTextures(gl10).loadTexture(gl10, BUTTONS_TEXTURE, context, 1);
		
		buttons2 = new GameTextures(gl10).loadTexture(gl10, BUTTONS_TEXTURE_2, context, 1);
 
		spots = new GameTextures(gl10).loadTexture(gl10, SPOTS_TEXTURE, context, 1);

		// The background captures ratioYX as it stands at this moment, not the value from a later
		// surface change.
		gameBkgr1 = new GameBackground(ratioYX);
		gameBkgr1.loadTexture(gl10, BACKGROUND_1, context, 0);

		gamepadBkgr = new GamepadBkgr(scaler);
		gamepadBkgr.loadTexture(gl10, GAMEPAD_TEXTURE, context, 0);

		/// Set up texture pointer ------------------------------------------------
		byteBuf = ByteBuffer.allocateDirect(texture.length * Constants.BYTES_PER_FLOAT);
		// GL reads the buffer memory directly, so it must be a direct buffer in the platform's
		// native byte order.
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texture);
		// Rewinds after the put so that glTexCoordPointer starts reading at the first coordinate.
		textureBuffer.position(0);

		// Create our indices buffer -
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		// One byte per index, so no byte order is needed; the position is rewound for the same
		// reason as the float buffers.
		indexBuffer.put(indices);
		indexBuffer.position(0);

		// /// Set up texture pointer for buttons ------------------------------------------------
		// Allocate a ByteBuffer to hold our texture coordinates. Remember -
		// 4 bytes per float
		btnByteBuf = ByteBuffer.allocateDirect(buttonTexture.length * Constants.BYTES_PER_FLOAT);
		btnByteBuf.order(ByteOrder.nativeOrder());
		btnTextureBuffer = btnByteBuf.asFloatBuffer();
		btnTextureBuffer.put(buttonTexture);
		btnTextureBuffer.position(0);

		// /// Set up texture pointer for spots ------------------------------------------------
		// Allocate a ByteBuffer to hold our texture coordinates. Remember -
		// 4 bytes per float
		spotByteBuf = ByteBuffer.allocateDirect(spotTexture.length * Constants.BYTES_PER_FLOAT);
		spotByteBuf.order(ByteOrder.nativeOrder());
		spotTextureBuffer = spotByteBuf.asFloatBuffer();
		spotTextureBuffer.put(spotTexture);
		spotTextureBuffer.position(0);
	}

	/**
	 * Selects a tile in the 4x4 grid, numbered 1 to 16 row by row. For example, 6 translates by
	 * (0.25,0.25), giving column 2, row 2. Any other value leaves the identity, which shows tile
	 * 1.
	 */
	private void setColor(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 1:
			gl10.glTranslatef(0.0f, 0.0f, 0f);
			break;
		case 2:
			gl10.glTranslatef(0.25f, 0.0f, 0f);
			break;
		case 3:
			gl10.glTranslatef(0.5f, 0.0f, 0f);
			break;
		case 4:
			gl10.glTranslatef(0.75f, 0.0f, 0f);
			break;
		case 5:
			gl10.glTranslatef(0f, 0.25f, 0f);
			break;
		case 6:
			gl10.glTranslatef(0.25f, 0.25f, 0f);
			break;
		case 7:
			gl10.glTranslatef(0.5f, 0.25f, 0f);
			break;
		case 8:
			gl10.glTranslatef(0.75f, 0.25f, 0f);
			break;
		case 9:
			gl10.glTranslatef(0f, 0.5f, 0f);
			break;
		case 10:
			gl10.glTranslatef(0.25f, 0.5f, 0f);
			break;
		case 11:
			gl10.glTranslatef(0.5f, 0.5f, 0f);
			break;
		case 12:
			gl10.glTranslatef(0.75f, 0.5f, 0f);
			break;
		case 13:
			gl10.glTranslatef(0f, 0.75f, 0f);
			break;
		case 14:
			gl10.glTranslatef(0.25f, 0.75f, 0f);
			break;
		case 15:
			gl10.glTranslatef(0.5f, 0.75f, 0f);
			break;
		case 16:
			gl10.glTranslatef(0.75f, 0.75f, 0f);
			break;
		default:
		}
	}

	/**
	 * Draws one Feature quad from the feature atlas, using tile 1 and a fixed position. A new
	 * Feature is built on every call.
	 */
	private void drawFeature(GL10 gl10) {
		// Draw our flat feature
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl10.glPushMatrix();
		// Scale if necessary
		gl10.glScalef(1f, 1f, 1f);
		// Translate to position quad
		gl10.glTranslatef(0f, 0f, 0f);

		// Bind the texture
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, features[0]);

		// Enable face culling
		gl10.glFrontFace(GL10.GL_CCW);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glCullFace(GL10.GL_BACK);

		// Enable the vertex and texture state
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Point to our buffers
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		int btnIndex = 1;
		setColor(gl10, btnIndex);

		float x = 0.50f;
		float y = 0.50f;
		float z = 0.10f;
		
		feature = new Feature(x, y, z);
		feature.setXY(0f, 0f, 0.05f);
		
		// And draw the face to the device -
		feature.draw(gl10, indices, indexBuffer);

		// Disable the vertex and texture state
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Disable face culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPopMatrix();
		gl10.glLoadIdentity();
	}

	/**
	 * Maps 0 to 7 onto the 2x4 button atlas. Even indices use the left column, odd indices the
	 * right column, and the row is the index divided by 2. For example, 5 gives (0.5,0.5). Other
	 * values leave tile 0.
	 */
	private void chooseButton(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 0:
			gl10.glTranslatef(0.0f, 0.0f, 0f);
			break;
		case 1:
			gl10.glTranslatef(0.5f, 0.0f, 0f);
			break;
		case 2:
			gl10.glTranslatef(0f, 0.25f, 0f);
			break;
		case 3:
			gl10.glTranslatef(0.5f, 0.25f, 0f);
			break;
		case 4:
			gl10.glTranslatef(0f, 0.5f, 0f);
			break;
		case 5:
			gl10.glTranslatef(0.5f, 0.5f, 0f);
			break;
		case 6:
			gl10.glTranslatef(0f, 0.75f, 0f);
			break;
		case 7:
			gl10.glTranslatef(0.5f, 0.75f, 0f);
			break;
		default:
		}
	}

	/**
	 * Selects the left-column tile in row btnIndex (0 to 3); this is a color row, not a button
	 * number. Values outside 0 to 3 fall back to row 0.
	 */
	private void chooseBtnColor(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 0:
			gl10.glTranslatef(0.0f, 0.0f, 0f);
			break;
		case 1:
			gl10.glTranslatef(0f, 0.25f, 0f);
			break;
		case 2:
			gl10.glTranslatef(0f, 0.5f, 0f);
			break;
		case 3:
			gl10.glTranslatef(0f, 0.75f, 0f);
			break;
		default:
		}
	}

	/**
	 * Selects the right-column tile in row btnIndex/2 for the even indices 0 to 6. Odd or other
	 * values leave the identity, which is the left-column top tile.
	 */
	private void chooseBtnMark(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 0:
			gl10.glTranslatef(0.5f, 0.0f, 0f);
			break;
		case 2:
			gl10.glTranslatef(0.5f, 0.25f, 0f);
			break;
		case 4:
			gl10.glTranslatef(0.5f, 0.5f, 0f);
			break;
		case 6:
			gl10.glTranslatef(0.5f, 0.75f, 0f);
			break;
		default:
		}
	}

	/**
	 * Button i is drawn with atlas index 2i when released and 2i+1 when pressed. For example,
	 * button 2 pressed gives 5, so chooseButton selects tile (0.5,0.5). The same index goes to
	 * setXY.
	 */
	private void drawButtons(GL10 gl10) {

		boolean drawPressed = false;

		// Switch to modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl10.glPushMatrix();
		// Scale if necessary
		gl10.glScalef(1f, 1f, 1f);
		// Translate to position quad

		gl10.glTranslatef(0.0f, 0.0f, 0f);
		

		// Bind the texture
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0]);

		// Enable face culling
		gl10.glFrontFace(GL10.GL_CCW);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glCullFace(GL10.GL_BACK);

		// Enable the vertex and texture state
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Point to our buffers
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, btnTextureBuffer);

		// In the color modes of game 2 only pressed buttons are drawn here
		drawPressed = ( gameSelected==2 ) && 
		(gameMode==1 || 
		 gameMode==2 ||
		 gameMode==4 );
		
		// The first button selects index 0 (released) or 1 (pressed).
		int btnIndex = 0;
		if (btnsState[btnIndex]==0) {
			btnIndex = 0;
		} else {
			btnIndex = 1;
		}
		// In color mode drawButtons2 has already drawn the released buttons, so only pressed ones
		// are drawn here.
		if (!drawPressed || btnIndex==1) {
			chooseButton(gl10, btnIndex);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}

		btnIndex = 1;
		if (btnsState[btnIndex]==0) {
			btnIndex = 2;
		} else {
			btnIndex = 3;
		}
		if (!drawPressed || btnIndex==3) {
			chooseButton(gl10, btnIndex);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}

		btnIndex = 2;
		if (btnsState[btnIndex]==0) {
			btnIndex = 4;
		} else {
			btnIndex = 5;
		}
		if (!drawPressed || btnIndex==5) {
			chooseButton(gl10, btnIndex);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}
		
		btnIndex = 3;
		if (btnsState[btnIndex]==0) {
			btnIndex = 6;
		} else {
			btnIndex = 7;
		}
		if (!drawPressed || btnIndex==7) {
			chooseButton(gl10, btnIndex);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}
		
		//------------------------------------------------------------------

		// Disable the vertex and texture state
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Disable face culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPopMatrix();
		gl10.glLoadIdentity();
	}

	/**
	 * Draws only released buttons, from the second atlas. Each quad is drawn twice: first with a
	 * color tile, then with a mark tile that blends over it. The color is taken in reverse order,
	 * so button 0 uses btnsColor[3].
	 */
	private void drawButtons2(GL10 gl10) {

		// Switch to modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl10.glPushMatrix();
		// Scale if necessary
		gl10.glScalef(1f, 1f, 1f);
		// Translate to position quad
		gl10.glTranslatef(0f, 0f, 0f);		

		// Bind the texture
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, buttons2[0]);

		// Enable face culling
		gl10.glFrontFace(GL10.GL_CCW);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glCullFace(GL10.GL_BACK);

		// Enable the vertex and texture state
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Point to our buffers
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, btnTextureBuffer);

		//----------------------------------------------------------------
		
		int btnIndex = 0;
		if (btnsState[btnIndex]==0) {
			btnIndex = 0;
			// For example, with the default btnsColor[3]=3, chooseBtnColor selects (0,0.75) and
			// chooseBtnMark(0) selects (0.5,0).
			int color = btnsColor[3];
			chooseBtnColor(gl10, color);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
			chooseBtnMark(gl10, btnIndex);
			// The same button object is drawn again after only the texture matrix changes, so the
			// mark overlays the color at the same place.
			button.draw(gl10, indices, indexBuffer);
		}

		btnIndex = 1;
		if (btnsState[btnIndex]==0) {
			btnIndex = 2;
			int color = btnsColor[2];
			chooseBtnColor(gl10, color);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
			chooseBtnMark(gl10, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}

		btnIndex = 2;
		if (btnsState[btnIndex]==0) {
			btnIndex = 4;
			int color = btnsColor[1];
			chooseBtnColor(gl10, color);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
			chooseBtnMark(gl10, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}

		btnIndex = 3;
		if (btnsState[btnIndex]==0) {
			btnIndex = 6;
			int color = btnsColor[0];
			chooseBtnColor(gl10, color);
			button = new GameButton(0f, 0f, 0f);
			button.setXY(0f, 0f, 0f, btnIndex);
			button.draw(gl10, indices, indexBuffer);
			chooseBtnMark(gl10, btnIndex);
			button.draw(gl10, indices, indexBuffer);
		}
		
		//------------------------------------------------------------------

		// Disable the vertex and texture state
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Disable face culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPopMatrix();
		gl10.glLoadIdentity();
	}

	/**
	 * Even index gives the right top tile (unlit, as drawLightSpots uses it), odd gives the left
	 * top tile (lit). Values outside 0 to 17 leave the identity, which matches the odd case.
	 */
	private void chooseSpot(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
		case 12:
		case 14:
		case 16:
			gl10.glTranslatef(0.5f, 0.0f, 0f);
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
		case 15:
		case 17:
			gl10.glTranslatef(0f, 0f, 0f);
			break;
		default:
		}
	}

	/**
	 * Color tiles 0 to 3 sit at fixed atlas cells. Any other value, including -1, gets the right
	 * top tile, the same one chooseSpot uses for an unlit spot.
	 */
	private void chooseSpot2(GL10 gl10, int btnIndex) {
		gl10.glMatrixMode(GL10.GL_TEXTURE);
		gl10.glLoadIdentity();
		switch (btnIndex) {
		case 0:
			gl10.glTranslatef(0f, 0.5f, 0f);
			break;
		case 1:
			gl10.glTranslatef(0.5f, 0.5f, 0f);
			break;
		case 2:
			gl10.glTranslatef(0.5f, 0.25f, 0f);
			break;
		case 3:
			gl10.glTranslatef(0f, 0.25f, 0f);
			break;
		default:
			gl10.glTranslatef(0.5f, 0.0f, 0f);
		}
	}
 
	/**
	 * Scratch state for drawLightSpots, recomputed at the start of every call.
	 */
	private boolean colorMode = false;
	private int btnIndex = -1;
	private void drawLightSpots(GL10 gl10) {

		// Switch to modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl10.glPushMatrix();
		// Scale if necessary
		gl10.glScalef(1f, 1f, 1f);
		// Translate to position quad
		gl10.glTranslatef(0f, 0f, 0f);
		
		
		// Bind the texture
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, spots[0]);

		// Enable face culling
		gl10.glFrontFace(GL10.GL_CCW);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glCullFace(GL10.GL_BACK);

		// Enable the vertex and texture state
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Point to our buffers
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, spotTextureBuffer);

		colorMode = false;
		btnIndex = -1;
		if ( gameSelected==2 && 
		(gameMode==1 || 
		 gameMode==2 ||
		 gameMode==4 ) ) {
			colorMode = true;
			// Only the first lit spot counts; later lit spots are ignored in color mode.
			for (int i=0; i<9; i++) {
				if (spotsState[i]==1) {
					btnIndex = i;
					AppLog.v( TAG, "btnIndex=" + btnIndex );
					break;
				}
			}
			// Map the lighted spot to its button color tile
			switch (btnIndex) {
			// Only spots 2, 4, 6 and 8 carry a color. For example, spot 4 lit gives tile 0, which
			// is (0,0.5) in chooseSpot2. No lit spot, or any other spot, gives -1 and the default
			// tile.
			case 2:
				btnIndex = 2;
				break;
			case 4:
				btnIndex = 0;
				break;
			case 6:
				btnIndex = 1;
				break;
			case 8:
				btnIndex = 3;
				break;
			default:
				btnIndex = -1;
				break;	
			}
		} else {
			colorMode = false;
		}
		

		// In color mode every one of the nine spots uses the same tile picked above; otherwise
		// each spot picks its own tile.
		for (int i=0; i<9; i++) {
			if ( colorMode ) {
				chooseSpot2(gl10, btnIndex);
			} else {
				int spotIndex = 0;
				if (spotsState[i]==1) {
					// An odd index means lit and an even index means unlit. For example, spot 3
					// lit gives 7, and chooseSpot selects the left tile.
					spotIndex = 1+2*i;
				} else {
					spotIndex = 2*i;
				}
				chooseSpot(gl10, spotIndex);
			}

			// Draw the face to the device -
			lightSpot = new LightSpot(0f, 0f, 0f);
			// A new LightSpot is built for each of the nine spots every frame, and the loop index
			// is passed to setXY.
			lightSpot.setXY(0f, 0f, 0f, i);
			lightSpot.draw(gl10, indices, indexBuffer);
		}

		// Disable the vertex and texture state
		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Disable face culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPopMatrix();
		gl10.glLoadIdentity();
	}


	
	public void makeScreenshot(GL10 gl) {
	}
}
