/*
 * Builds the game's GL surface. It picks the ES 2 renderer when the caller reports ES 2 support
 * and the fixed-function one otherwise, gives it the density, and attaches it; getRenderer lets
 * callers push game and button state into it.
 */
package com.weldanor.lightspots.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.weldanor.lightspots.utils.AppLog;

public class OGL2SurfaceView extends GLSurfaceView {
    private final String TAG = "OGL2SurfaceView";
    private boolean supportsES2 = false;
    private OGLGamesRenderer renderer;
    private float density;


    public OGL2SurfaceView(Context context, float density, int sbHeight, boolean supportsEs2) {
        super(context);
        this.supportsES2 = supportsEs2;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density=density;

        int width= dm.widthPixels;
        int height= dm.heightPixels;

        // Physical aspect ratio from pixels over dpi, used only in the log below; for example
        // 1080x1920 at 480 dpi on both axes gives 4/2.25 ≈ 1.78 here and 0.5625 next.
        float ratioYX =height/dm.ydpi/(width/dm.xdpi);

        float ratioXY =width/dm.xdpi/(height/dm.ydpi);
        AppLog.v(TAG,"width="+width+", height="+height
                +", sbHeight="+sbHeight
                +", ratioXY="+ratioXY
                +", ratioYX="+ratioYX
        );


        if(supportsEs2) {
            // GLSurfaceView requires this and the config chooser before setRenderer; the config
            // asks for 8-bit RGBA, a 16-bit depth buffer and no stencil.
            setEGLContextClientVersion(2);
            setEGLConfigChooser(8,8,8,8,16,0);
            renderer = new OGL2ES2GameRenderer(context);
        } else {
            renderer = new OGL2GameRenderer(context);
        }
        renderer.setDensity(this.density);
        setRenderer(renderer);
    }


    public OGLGamesRenderer getRenderer() {
        return renderer;
    }

}
