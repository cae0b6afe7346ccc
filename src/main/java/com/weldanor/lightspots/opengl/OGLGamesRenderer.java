package com.weldanor.lightspots.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An abstract class declaring all the renderer methods that a renderer must implement<br/>
 * Implemented by all games renderers with OGL
 */
public abstract class OGLGamesRenderer implements GLSurfaceView.Renderer{

    /**
     * Volatile because it is written from the view's thread and read in GL callbacks on the
     * renderer thread.
     */
    protected volatile float density=1.0f;

    /**
     * Returns this same object; no new renderer is created.
     */
    public OGLGamesRenderer getInstance(){
        return this;
    }

    public abstract void setGameSpec(int gameSelected, int spotsNo);

    public abstract void setSpotsStateLighted(int litSpotIndex);

    public abstract void setSpotsStateMultiLighted(int[] litSpotsIndexes);

    public abstract void resetSpotsState();

    public abstract void setColorSpotsStateLighted(int litSpotIndex, int colorIdx);

    public abstract void setBtnsColors(int[] colorsIndexes);

    public abstract void resetBtnsColors();

    public abstract void setBtnsStatePressed();

    public abstract void resetBtnsState();

    public abstract void setBtnStatePressed(int btnPressedIndex);


    public void setDensity(float density){
        this.density=density;
    }


    /*
	 * Common renderer methods declaration.
	 * Subclasses may override them with their own behaviour
	 */

    // Call to create the GL Surface
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {}

    // Call to draw the surface
    @Override
    public void onDrawFrame(GL10 glUnused) {}

    /**
     * Empty defaults, like the two callbacks above; a subclass that does not override onDrawFrame
     * draws nothing.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {}



}
