/*
 * Draws a game screen with OpenGL ES 2.0: four buttons and nine light spots, all textured through
 * one shader program under an orthographic projection. The public setters write the shared state
 * arrays and game/mode fields, and onDrawFrame reads them on every frame. onSurfaceCreated must
 * run before any frame, because it builds the shader program, the button and spot geometry and the
 * textures. onSurfaceChanged rebuilds the projection from the surface aspect ratio. Each frame may
 * draw a coloured second button layer first, then the first button layer, then the spots.
 */
package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.weldanor.lightspots.R;
import com.weldanor.lightspots.utils.AppLog;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGL2ES2GameRenderer extends OGLGamesRenderer {

	private final String TAG = "OGL2ES2GameRendere";
	volatile Context context;

	private LightSpotES2 lightSpot;
	private GameButtonES2 gameBtn;
	private GameBackgroundES2 gameBkgr1, gameBkgr2, gameBkgr3;
	private GamepadBkgrES2 gamepadBkgr;

	private TextureShaderProgram textureProgram;

	private static GL10 gl;

	// Used for OpenGL ES 2.0.
	private final float[] projectionMatrix = new float[16];
	private final float[] modelMatrix = new float[16];

	/**
	 * One entry per button; 0 means released and any other value means pressed, since the draw
	 * code only tests for 0.
	 */
	private volatile int[] btnsState = { 0, 0, 0, 0 };
	/**
	 * One entry per spot, in the same order as the spot index given to lightSpot.setXY; the draw
	 * code treats only the value 1 as lighted.
	 */
	private volatile int[] spotsState = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Colour per button; drawButtons2ES2 reads it in reverse, so button 0 takes btnsColor[3] and
	 * button 3 takes btnsColor[0].
	 */
	private volatile int[] btnsColor = { 0, 1, 2, 3 };
	/**
	 * Picks the spot image for the lighted spot only when game 1 runs in mode 4.
	 */
	private volatile int spotColor = 0;

	private volatile int gameSelected = 1;
	private volatile int gameMode = 0;

	private final int FEATURE_ACTIVE_TEXTURE = 1;
	private final int FEATURE_PASSIVE_TEXTURE = 2;

	private final int BACKGROUND_1 = R.drawable.starry_4;
	private final int FEATURE_TEXTURE = R.drawable.feature;
	private final int BUTTONS_TEXTURE = R.drawable.buttons_2;
	private final int BUTTONS_TEXTURE_2 = R.drawable.buttons_7;
	private final int GAMEPAD_TEXTURE = R.drawable.gamepad_bkgr_2;
	private final int SPOTS_TEXTURE = R.drawable.light_spots_9;

	private int[] featureTextures = new int[2];
	private int[] buttonsTextures = new int[2];
	private int[] buttonsTextures2 = new int[2];
	private int[] spotTextures = new int[2];
	private int[] bkgrTextures = new int[3];
	private int[] backupTextureIds;
	private int[] unusedTextureIds;

	private int framesCounter = 0;
	private float bgScroll = 0f;

	private float ratioYX = 1f;
	private float ratioXY;
	private float scaler = 1f;
	private IntBuffer screenshotBuffer;
	private boolean colorMode = false;
	private int btnIndex = -1;
	private int surfaceWidth;
	private int surfaceHeight;
	private Feature feature;
	private GameButton button;
	private int featureIndex;

	private float[] MVPMatrix = new float[16];
	private float[] ProjMatrix = new float[16];
	private float[] MMatrix = new float[16];
	private float[] VMatrix = new float[16];

	/**
	 * Constructor of the OpenGL ES 2.0 game renderer.
	 * 
	 * @param context
	 *            context used to load shaders and textures.
	 */
	public OGL2ES2GameRenderer(Context context) {
		super();
		AppLog.v(TAG, "OGL2ES2GameRenderer");
		this.context = context;
	}

	@Override
	public void setGameSpec(int gameSelected, int gameMode) {
		this.gameSelected = gameSelected;
		this.gameMode = gameMode;
	}

	@Override
	public void setBtnsColors(int[] btnsColors) {
		// Copies only when exactly four colours are given; null or any other length leaves the
		// current colours unchanged.
		if (btnsColors != null && btnsColors.length == this.btnsColor.length) {
			for (int i = 0; i < this.btnsColor.length; i++) {
				this.btnsColor[i] = btnsColors[i];
			}
		}
	}

	@Override
	public void resetBtnsColors() {
		for (int i = 0; i < this.btnsColor.length; i++) {
			// Restores the identity mapping, so button i gets colour i.
			this.btnsColor[i] = i;
		}
	}

	@Override
	public void setBtnsStatePressed() {
		for (int i = 0; i < this.btnsState.length; i++) {
			this.btnsState[i] = 1;
		}
	}

	@Override
	public void setBtnStatePressed(int buttonIndex) {
		// An index outside 0..3 releases every button.
		for (int i = 0; i < this.btnsState.length; i++) {
			if (i == buttonIndex) {
				this.btnsState[i] = 1;
			} else {
				this.btnsState[i] = 0;
			}
		}
	}

	@Override
	public void resetBtnsState() {
		for (int i = 0; i < this.btnsState.length; i++) {
			this.btnsState[i] = 0;
		}
	}

	@Override
	public void setSpotsStateLighted(int lightedSpotIndex) {
		// Lights one spot and darkens the rest; an index outside 0..8 leaves all nine dark.
		for (int i = 0; i < this.spotsState.length; i++) {
			if (i == lightedSpotIndex) {
				this.spotsState[i] = 1;
			} else {
				this.spotsState[i] = 0;
			}
		}
	}

	@Override
	public void setColorSpotsStateLighted(int lightedSpotIndex, int color) {
		for (int i = 0; i < this.spotsState.length; i++) {
			if (i == lightedSpotIndex) {
				this.spotsState[i] = 1;
				// spotColor changes only when the index hits a spot, so an out-of-range index
				// keeps the previous colour.
				this.spotColor = color;
			} else {
				this.spotsState[i] = 0;
			}
		}
	}

	@Override
	public void setSpotsStateMultiLighted(int[] spotsState) {
		// Requires exactly nine entries; otherwise the call does nothing.
		if (spotsState != null && spotsState.length == this.spotsState.length) {
			for (int i = 0; i < this.spotsState.length; i++) {
				this.spotsState[i] = spotsState[i];
			}
		}
	}

	@Override
	public void resetSpotsState() {
		for (int i = 0; i < this.spotsState.length; i++) {
			this.spotsState[i] = 0;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// glClear has already run, so this colour applies from the next frame's clear.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);

		textureProgram.useProgram();
		// This test must match mode2 in drawButtonsES2 and colorMode in drawLightSpotsES2. The
		// coloured layer is drawn before the plain buttons so that pressed images land on top of
		// it.
		if (gameSelected == 2
				&& (gameMode == 1
						|| gameMode == 2 || gameMode == 4)) {
			drawButtons2ES2();
		} else if (gameSelected == 1
				&& gameMode == 4) {
			drawButtons2ES2();
		}
		drawButtonsES2();
		drawLightSpotsES2();
	}

	@SuppressWarnings("unused")
	private void drawBackground1() {
		bgScroll = 0f;
		textureProgram.setUniforms(projectionMatrix, bkgrTextures[0]);
		gameBkgr1.bindData(textureProgram);
		gameBkgr1.draw();
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		AppLog.v(TAG, "surface width=" + width + ", height=" + height);

		// Example: a 1080x1920 surface gives ratioYX ≈ 1.78, so x spans 0..1 and y spans 0..1.78.
		// Geometry is therefore measured in fractions of the surface width.
		ratioYX = (float) height / width;
		GLES20.glViewport(0, 0, width, height);
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		Matrix.orthoM(projectionMatrix, 0, 0f, 1f, 0f, ratioYX, -1f, 1f);
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		AppLog.v(TAG, "onSurfaceCreated");
		// These objects make GL calls, so they are created here, where the GL context is current,
		// and rebuilt each time the surface is recreated.
		lightSpot = new LightSpotES2();
		gameBtn = new GameButtonES2();
		textureProgram = new TextureShaderProgram(context);
		buttonsTextures = (new GameTexturesES2()).loadTexture(BUTTONS_TEXTURE,
				context, 1);
		buttonsTextures2 = (new GameTexturesES2()).loadTexture(
				BUTTONS_TEXTURE_2, context, 1);
		spotTextures = (new GameTexturesES2()).loadTexture(SPOTS_TEXTURE,
				context, 1);

		gameBkgr1 = new GameBackgroundES2();
		GameTexturesES2 gTex = new GameTexturesES2();
		bkgrTextures = gTex.loadTexture(BACKGROUND_1, context, 1);
	}

	private void drawButtonsES2() {
		// Only the first texture id returned by loadTexture is bound when drawing.
		textureProgram.setUniforms(projectionMatrix, buttonsTextures[0]);

		int btnState = 0;
		boolean mode2 = false;
		// In these modes drawButtons2ES2 already drew the released buttons, so this pass draws
		// only pressed ones.
		mode2 = gameSelected == 2
				&& (gameMode == 1
						|| gameMode == 2 || gameMode == 4);
		mode2 |= gameSelected == 1
				&& gameMode == 4;

		// Button i uses sprite 2*i when released and 2*i+1 when pressed. For example, button 1
		// pressed gives sprite 3, which is drawn even in mode2.
		if (btnsState[0] == 0) {
			btnState = 0;
		} else {
			btnState = 1;
		}

		if (!mode2 || btnState == 1) {
			gameBtn.setXY(0, 0, 0, btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[1] == 0) {
			btnState = 2;
		} else {
			btnState = 3;
		}
		if (!mode2 || btnState == 3) {
			gameBtn.setXY(0, 0, 0, btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[2] == 0) {
			btnState = 4;
		} else {
			btnState = 5;
		}
		if (!mode2 || btnState == 5) {
			gameBtn.setXY(0, 0, 0, btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[3] == 0) {
			btnState = 6;
		} else {
			btnState = 7;
		}
		if (!mode2 || btnState == 7) {
			gameBtn.setXY(0, 0, 0, btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

	}

	private void drawButtons2ES2() {
		textureProgram.setUniforms(projectionMatrix, buttonsTextures2[0]);

		int btnState = 0;
		int btnColor = 0;

		// Each released button is drawn twice: first its coloured body from setVertexArray, then
		// its mark from setBtnMark. bindData must follow each change so the draw uses the new
		// vertices. Pressed buttons are skipped here and drawn by drawButtonsES2.
		if (btnsState[0] == 0) {
			btnState = 0;
			btnColor = btnsColor[3];
			gameBtn.setVertexArray(0f, 0f, 0f, btnState, btnColor);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
			gameBtn.setBtnMark(btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[1] == 0) {
			btnState = 2;
			btnColor = btnsColor[2];
			gameBtn.setVertexArray(0f, 0f, 0f, btnState, btnColor);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
			gameBtn.setBtnMark(btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[2] == 0) {
			btnState = 4;
			btnColor = btnsColor[1];
			gameBtn.setVertexArray(0f, 0f, 0f, btnState, btnColor);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
			gameBtn.setBtnMark(btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}

		if (btnsState[3] == 0) {
			btnState = 6;
			btnColor = btnsColor[0];
			gameBtn.setVertexArray(0f, 0f, 0f, btnState, btnColor);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
			gameBtn.setBtnMark(btnState);
			gameBtn.bindData(textureProgram);
			gameBtn.draw();
		}
	}

	private void drawLightSpotsES2() {
		textureProgram.setUniforms(projectionMatrix, spotTextures[0]);

		int spotTextureIndex = 0;
		// Both values are reset each frame, so a spot lit in an earlier frame does not carry its
		// colour over.
		colorMode = false;
		btnIndex = -1;
		if (gameSelected == 2
				&& (gameMode == 1
						|| gameMode == 2 || gameMode == 4)) {
			colorMode = true;
			// Only the first lighted spot counts; any later lighted spots are ignored.
			for (int i = 0; i < 9; i++) {
				if (spotsState[i] == 1) {
					btnIndex = i;
					AppLog.v(TAG, "btnIndex=" + btnIndex);
					break;
				}
			}
			// Map the lighted spot to the color of its button; other spots get none.
			switch (btnIndex) {
			case 0:
				btnIndex = -1;
				break;
			case 1:
				btnIndex = -1;
				break;
			case 2:
				btnIndex = 2;
				break;
			case 3:
				btnIndex = -1;
				break;
			case 4:
				btnIndex = 0;
				break;
			case 5:
				btnIndex = -1;
				break;
			case 6:
				btnIndex = 1;
				break;
			case 7:
				btnIndex = -1;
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

		for (int i = 0; i < 9; i++) {

			if (colorMode) {
				// In colour mode all nine spots get the same choice, chooseSpot2(btnIndex),
				// whatever their own state.
				lightSpot.chooseSpot2(btnIndex);
			} else {

				if (spotsState[i] == 1) {

					if (gameSelected == 1
							&& gameMode == 4) {

						spotTextureIndex = spotColor;
						lightSpot.chooseSpot2(spotTextureIndex);
					} else {
						// Spot i uses image 2*i when dark and 2*i+1 when lit. For example, spot 3
						// gives 7 when lit and 6 when dark.
						spotTextureIndex = 1 + 2 * i;
						lightSpot.chooseSpot(spotTextureIndex);
					}
				} else {
					spotTextureIndex = 0 + 2 * i;
					lightSpot.chooseSpot(spotTextureIndex);
				}
			}
			// The spot index i passed to setXY chooses which of the nine spots the quad draws, so
			// each spot is bound and drawn separately.
			lightSpot.setXY(0, 0, 0, i);
			lightSpot.bindData(textureProgram);
			lightSpot.draw();
		}
	}

	public void makeScreenshot(GL10 gl1) {
	}

}
