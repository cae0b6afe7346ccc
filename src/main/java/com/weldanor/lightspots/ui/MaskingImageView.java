/*
 * Draws a mask with a circular border and four circular button holes, and turns touches on those
 * holes into game button presses. init sets up the paints, border width and presenter and clears
 * initDone. The next onDraw sizes everything from the canvas and stores each button's bounding
 * square. onTouchEvent hit-tests against those squares and drops presses that come too fast. While
 * buttons are enabled, it posts a single press to the presenter and then disables buttons until
 * setBtnsEnabled(true).
 */
package com.weldanor.lightspots.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weldanor.lightspots.interfaces.IGameButtonsPresenter;
import com.weldanor.lightspots.utils.AppLog;

public class MaskingImageView extends AppCompatImageView {

    private final String TAG="Game1 MaskingImageView";

    private final int STROKE_WIDTH_DP =2;

    /**
     * Button radius as a fraction of the view width; at 600 px wide it is about 71.4 px.
     */
    private final float  BTN_RADIUS =0.11904762f;

    /**
     * Button centre as fractions of the width, set by setBtnOffsetXY. x is measured from the left
     * edge and y from the bottom edge, where negative values move upward.
     */
    private float  offsetX=0f;
    private float  offsetY=0f;

    private Paint paintX=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float width=0;
    private float height=0;
    private float strokeWidth=0;
    private float radius=0;
    /**
     * Hit boxes for buttons 0 to 3 in view pixels, stored only on the first draw after init.
     */
    private Rect rect0=new Rect();
    private Rect rect1=new Rect();
    private Rect rect2=new Rect();
    private Rect rect3=new Rect();

    private boolean initDone=false;

    private Handler handler=new Handler();

    private int gameSelected=0;

    /**
     * Time and button of the last recorded ACTION_DOWN, used by the 100 ms and 500 ms filters.
     */
    private long lastEventTime=0;
    private int lastBtnIndex=-1;

    /**
     * Cleared in onTouchEvent after one forwarded press; volatile makes writes from other threads
     * visible there.
     */
    private volatile boolean btnsEnabled=false;



    private IGameButtonsPresenter gameBtnsPresenter=null;


    public MaskingImageView(Context context) {
        super(context);
    }

    public MaskingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setBtnsEnabled(boolean enabled){
        AppLog.v(TAG,"setBtnsEnabled, enabled="+enabled);
        this.btnsEnabled=enabled;
    }



    public void setGameSelected(int gameSelected){
        this.gameSelected=gameSelected;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        AppLog.v(TAG, "onDraw, width=" + canvas.getWidth() + ", height=" + canvas.getHeight());

        // Now we know how big our view is
        width = canvas.getWidth();
        height = canvas.getHeight();

        // The canvas size replaces the values given to init. Example: a 600x600 canvas with
        // strokeWidth 5.5 gives radius 294.5, centre (300, 300), btnRadius ≈ 71.43 and an inner
        // hole of radius ≈ 187.36.
        float radius = width/2f - strokeWidth;
        float centerX = radius+strokeWidth;
        float centerY = height - centerX;
        float btnRadius = BTN_RADIUS*width;


        // layer for masking, DST_IN inverted for SRC_OUT -> Transparent screen with only circled border
        canvas.drawCircle(centerX, centerY, radius, paint2);
        // inverted circle for DST_OUT
        canvas.drawCircle(centerX, centerY, radius - 3f * btnRadius/2f, paintX);
        // border and outside check
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Button holes are 4 px smaller than the radius used for the ring; 71.43 becomes 67.43.
        btnRadius=btnRadius-4f;


        // first button
        setBtnOffsetXY(1);
        // At 600x600 the centre is (500, 500), so after the int casts truncate rect0 is (432, 432,
        // 567, 567). In a square view the four buttons sit bottom-right, bottom-left, top-right
        // and top-left.
        float x_center=width * offsetX ;
        float y_center=height+ width * offsetY;
        canvas.drawCircle(x_center, y_center,  btnRadius, paintX);
        if(!initDone){
            rect0.set((int) (x_center - btnRadius), (int) (y_center - btnRadius),
                      (int) (x_center+ btnRadius), (int) (y_center+btnRadius));
        }
        // second button
        setBtnOffsetXY(3);
        x_center=width * offsetX ;
        y_center=height+ width * offsetY;
        canvas.drawCircle(x_center, y_center,  btnRadius, paintX);
        if(!initDone) {
            rect1.set((int) (x_center - btnRadius), (int) (y_center - btnRadius),
                    (int) (x_center + btnRadius), (int) (y_center + btnRadius));
        }


        // third button
        setBtnOffsetXY(5);
        x_center=width * offsetX ;
        y_center=height+ width * offsetY;
        canvas.drawCircle(x_center, y_center,  btnRadius, paintX);
        if(!initDone) {
            rect2.set((int) (x_center - btnRadius), (int) (y_center - btnRadius),
                    (int) (x_center + btnRadius), (int) (y_center + btnRadius));
        }

        // fourth button
        setBtnOffsetXY(7);
        x_center=width * offsetX ;
        y_center=height+ width * offsetY;
        canvas.drawCircle(x_center, y_center,  btnRadius, paintX);
        if(!initDone) {
            rect3.set((int) (x_center - btnRadius), (int) (y_center - btnRadius),
                    (int) (x_center + btnRadius), (int) (y_center + btnRadius));
        }

        if(!initDone){
            initDone=true;
        }


    }



    @Override
    public boolean onTouchEvent(MotionEvent event){
        AppLog.v(TAG, "Got a touch event: " + event.getAction());

        boolean handled=false;
        long whenPressed=System.currentTimeMillis();

        int btnIndex=-1;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // check if pressed a button
        if (rect0 != null && rect0.contains(x, y)){
            btnIndex = 0;

        } else if (rect1 != null && rect1.contains(x, y)){
            btnIndex = 1;
        } else if (rect2 != null && rect2.contains(x, y)){
            btnIndex = 2;
        } else if (rect3 != null && rect3.contains(x, y)){
            btnIndex = 3;
        }

        AppLog.v(TAG,"btnIndex = "+btnIndex+", enabled = "+btnsEnabled);

        // Button hits return false, so the rest of that gesture is not delivered to this view.
        // Other touches, and any touch when there is no presenter, go to the ImageView.
        if(btnIndex>=0 && gameBtnsPresenter!=null){
            // a button has been pressed, handle that
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Any press within 100 ms of the last recorded one is dropped without updating
                    // the timing state.
                    if(whenPressed -lastEventTime <100){
                        // quickly discard too close events
                        break;
                    }
                    AppLog.v(TAG,"lastBtnIndex=" +lastBtnIndex+", time gap="+(whenPressed-lastEventTime));

                    // In game 2 only, the same button again within 500 ms is dropped. For example,
                    // button 1 at t=1000 and again at t=1300 is ignored, but a different button at
                    // t=1300 is accepted.
                    if(gameSelected==2 && btnIndex==lastBtnIndex){
                        if(whenPressed -lastEventTime <500){
                            // double touch on the same button -> discard
                            break;
                        }
                    }
                    // register this event
                    lastBtnIndex=btnIndex;
                    // Timing is recorded even while buttons are disabled, so such a press still
                    // restarts both windows.
                    lastEventTime=whenPressed;
                    if(btnsEnabled){
                        // Cleared before posting, so only one press reaches the presenter until
                        // setBtnsEnabled(true) is called again.
                        btnsEnabled=false;
                        // Copies for the Runnable. The Handler belongs to the thread that built
                        // the view, so the presenter runs there after this touch dispatch returns.
                        final int index=btnIndex;
                        final long pressed=whenPressed;
                        // forward the action to the presenter
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        gameBtnsPresenter.onGameButtonTouch(index, pressed);
                                    }
                                }
                        );
                    }
                    break;

                default:
            }
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }



    /**
     * Sets the state that onDraw and onTouchEvent use. The width and height given here are
     * replaced by the canvas size at the next draw.
     */
    public void init(float width, float height, float density,
                     IGameButtonsPresenter btnsPresenter) {
        // paints setup
        paintX.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paintX.setColor(Color.WHITE);
        paintX.setStyle(Paint.Style.FILL);
        // border
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // layer for masking, DST_IN inverted for SRC_OUT
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.FILL);

        this.width=width;
        this.height=height;

        AppLog.v(TAG,"init, width="+width+", height="+height);

        // border stroke
        strokeWidth = STROKE_WIDTH_DP * density + 0.5f;
        // Border width is 2 dp plus 0.5 px; density 2.5 gives 5.5 px.
        paint.setStrokeWidth(strokeWidth);

        // set the buttons presenter
        gameBtnsPresenter = btnsPresenter;


        // Makes the next onDraw recompute the four hit rectangles.
        initDone=false;
        // buttons stay disabled until enabled explicitly
        setBtnsEnabled(false);
    }


    /**
     * Values come in pairs: 1/2, 3/4, 5/6 and 7/8 each map to the same centre. Any other value
     * leaves the offsets unchanged.
     */
    public void setBtnOffsetXY(int setType) {
        switch (setType) {
            case 1:
            case 2:
                this.offsetX = 0.8333333f;
                this.offsetY = -0.16666667f;
                break;
            case 3:
            case 4:
                this.offsetX = 0.16666667f;
                this.offsetY = -0.16666667f;
                break;
            case 5:
            case 6:
                this.offsetX = 0.8333333f;
                this.offsetY = -0.8333333f;
                break;
            case 7:
            case 8:
                this.offsetX = 0.16666667f;
                this.offsetY = -0.8333333f;
                break;
            default:
        }
    }




}
