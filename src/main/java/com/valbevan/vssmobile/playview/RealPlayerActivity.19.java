package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,LogicTalkListener {
    static boolean enableLogging = true;

    RelativeLayout pointerContainer;
    ImageView pointLeftUpView;
    ImageView pageDot2;
    ImageView pageDot4;
    ImageView pageDot5;
    ImageView pageDot7;
    ImageView pageDot6;
    ImageView pageDot8;
    ImageView pageDot3;

    /**
     * Holds the renderer's scaleY after each zoom step, not a touch position.
     */
    private float lastTouchY;
    /**
     * Upper bound for renderer.scaleY when zooming in.
     */
    private float dragX;
    private int viewWidth;
    private int viewHeight;
    // largest size a surface view may be zoomed to
    private int cellWidth;
    private int cellHeight;
    boolean zoomed;

    /**
     * Lock for decodeFrame; it must be non-null before the first frame.
     */
    private String decodeLock;
    List<PlayWindow> windowList;
    private Logic logic;

    /**
     * Last region from locatePointer; it is stopped when the region changes.
     */
    int currentDirection;
    private LinearLayout layoutRow1;
    private LinearLayout layoutRow2;
    private LinearLayout layoutRow3;
    private LinearLayout cruisePanel;
    private IndexViewPager viewPager;
    private List<View> pageViews2;
    private ArrayList<FrameLayout> frameListA;
    private String errorMessage;

    /**
     * Returns the first window bound to this device handle and channel, or null.
     */
    private PlayWindow findPlayItem(int handle, int channel) {
        // The scan holds errorMessage's monitor, so the field must be non-null or entering the
        // block throws NullPointerException.
        synchronized (errorMessage) {
            for (int i = 0; i < windowList.size(); i++) {
                ChannelInfo channelInfo = windowList.get(i).getChannelInfo();

                if(channelInfo == null)
                    continue;

                // The channel argument is one less than the stored number, so channel 0 matches
                // channel number 1. A window without channel info is skipped, and one with channel
                // info must have a device.
                if(channelInfo.getDevice().getHandle() == handle && channelInfo.getChannelNumber() == (channel + 1))
                    return windowList.get(i);
            }
        }

        return null;
    }

    /**
     * Set to 5 by a long two-finger drag at minimum scale.
     */
    int mode;
    float spacingStart;

    /**
     * Reads the image size first, then decodes with a sample size that fits it within 288 wide or
     * 352 high. Example: 1920×1080 gives 1920/288 = 6, and 1080×1920 gives 1920/352 = 5. Square
     * images keep 1, and decodeFile returns null when the file can't be decoded.
     */
    private Bitmap loadSnapshot(String snapName) {
        Bitmap bitmap;
        String filePath = MediaStorage.getPtzPointDir() + "/" + snapName + ".jpeg";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        final int WW = 288;
        final int HH = 352;
        float hh = HH;
        float ww = WW;
        int be = 1;
        if (opts.outWidth > opts.outHeight && opts.outWidth > ww) {
            be = (int) (opts.outWidth / ww);
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > hh) {
            be = (int) (opts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be; // 设置缩放比例
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(filePath, opts);

        return bitmap;
    }

    /**
     * Native decoding is serialized on decodeLock, and null is returned when any plane is missing.
     * rgb32 must hold width × height × 4 bytes or copyPixelsFromBuffer throws; 704×576 needs
     * 1,622,016.
     */
    private Bitmap decodeFrame(byte[] frame, int type, int width, int height) {
        Bitmap bitmap = null;

        synchronized(decodeLock) {
            LOGIC_AVDECODE decode = logic.codestream2yuv(frame, type, width, height);
            if (decode != null && decode.y != null && decode.u != null && decode.v != null) {

                byte[] rgb32 = logic.yuv2rgb32(decode.y, decode.u, decode.v, width, height);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb32));
            }
        }

        return bitmap;
    }

    /**
     * Does nothing when pageViews2 is null or empty. Otherwise it hides all arrows but keeps the
     * container, then shows the one arrow for the code. An unknown code leaves the container
     * showing with no arrow.
     */
    private void showPointer(int modea) {
        if(pageViews2 != null && pageViews2.size() > 0){
            hidePointers(false);
            pointerContainer.setVisibility(View.VISIBLE);
            if (modea == 0) {
                pageDot2.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_up  pointing = "+pointerContainer.getVisibility()+"  pointing_up = "+pageDot2.getVisibility());
            } else if (modea == 1) {
                pageDot7.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_down  pointing = "+pointerContainer.getVisibility()+"  pointing_down = "+pageDot7.getVisibility());
            } else if (modea == 2) {
                pageDot4.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left  pointing = "+pointerContainer.getVisibility()+"  pointing_lift = "+pageDot4.getVisibility());
            } else if (modea == 3) {
                pageDot5.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right  pointing = "+pointerContainer.getVisibility()+"  pointing_right = "+pageDot5.getVisibility());
            } else if (modea == 32) {
                pointLeftUpView.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left_up  pointing = "+pointerContainer.getVisibility()+"  pointing_left_up = "+pointLeftUpView.getVisibility());
            } else if (modea == 33) {
                pageDot3.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right_up  pointing = "+pointerContainer.getVisibility()+"  pointing_right_up = "+pageDot3.getVisibility());
            } else if (modea == 34) {
                pageDot6.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left_down  pointing = "+pointerContainer.getVisibility()+"  pointing_left_down = "+pageDot6.getVisibility());
            } else if (modea == 35) {
                pageDot8.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right_down  pointing = "+pointerContainer.getVisibility()+"  pointing_right_down = "+pageDot8.getVisibility());
            }
        }
    }

    /**
     * The arrows are always hidden; only true also hides the container.
     */
    private void hidePointers(boolean isHideALLView) {
        if( isHideALLView)
            pointerContainer.setVisibility(View.GONE);
        pointLeftUpView.setVisibility(View.GONE);
        pageDot2.setVisibility(View.GONE);
        pageDot3.setVisibility(View.GONE);
        pageDot4.setVisibility(View.GONE);
        pageDot5.setVisibility(View.GONE);
        pageDot6.setVisibility(View.GONE);
        pageDot7.setVisibility(View.GONE);
        pageDot8.setVisibility(View.GONE);
    }


    /**
     * Splits the view into four vertical bands and, inside each, compares y against sloped lines
     * to pick a direction code: 0 up, 1 down, 2 left, 3 right, 32 left-up, 33 right-up, 34
     * left-down, 35 right-down. Shows the matching arrow and returns the code.
     */
    private int locatePointer(PointF point) {
        int indexP = 0;
    // {PTZ_TILT_UP = 0;   PTZ_TILT_DOWN = 1;   PTZ_PAN_LEFT = 2; PTZ_PAN_RIGHT = 3;}
        int   H =viewHeight;
        int   W = viewWidth;
        // H/4 and H/2 are integer divisions, so wh5, wh6 and wh7 equal wh, wh2 and wh3 only when H
        // divides evenly; for H 301, wh3 uses 451.5 and wh7 uses 450. Example: at W 400, H 300 and
        // point (50, 100), wh is 93.75 and wh8 is 206.25, so the point falls in the left region
        // (2).
        float wh = (H/4 + H * point.x/(2 * W ));
        float wh2 =(2 * H * point.x/W - H/2);
        float wh3 = (1.5F * H - 2 * H * point.x/W);
        float wh4 =(0.75F * H - H * point.x/(2 * W));
        float wh5 =(H/4 + H * point.x/(2 * W));
        float wh6 =(2 * H * point.x/W - H/2);
        float wh7 =(H/2 * 3 - 2 * H * point.x/W);
        float wh8 =(H/4 * 3 - point.x * H/(2 * W));
        if( point.x < W/4 ) {//左侧
            if( point.y < wh ){
                indexP = 32;
                Logger.i("jhk_20171114","1 区域 左上");
            }else if(point.y >= wh && point.y< wh8){
                indexP = 2;
                Logger.i("jhk_20171114","1 区域 左");
            }else if(point.y >= wh8){
                indexP = 34;
                Logger.i("jhk_20171114","1 区域 左下");
            }
        }else if( point.x >= W/4 && point.x< W/2){
            if( point.y < wh2 ) {             //上
                indexP = 0;
                Logger.i("jhk_20171114","2 区域 上");
            }else if(point.y >= wh2 && point.y< wh){   //左上
                indexP = 32;
                Logger.i("jhk_20171114","2 区域 左上");
            }else if(point.y >= wh && point.y< wh8){      //左
                indexP = 2;
                Logger.i("jhk_20171114","2 区域 左");
            }else if(point.y >=wh8 && point.y< wh7){//左下
                indexP = 34;
                Logger.i("jhk_20171114","2 区域 左下");
            }else if(point.y >= wh7){
                indexP = 1;
                Logger.i("jhk_20171114","2 区域 下");
            }
        }else if( point.x >= W/2 && point.x < W/4 * 3){
            if( point.y < wh3 ) {             //上
                indexP = 0;
                Logger.i("jhk_20171114","3 区域 上");
            }else if(point.y >= wh3 && point.y< wh4){   //右上
                indexP = 33;
                Logger.i("jhk_20171114","3 区域 右上");
            }else if(point.y >= wh4 && point.y< wh5){      //右
                indexP = 3;
                Logger.i("jhk_20171114","3 区域 右");
            }else if(point.y >=wh5 && point.y< wh6){//右下
                indexP = 35;
                Logger.i("jhk_20171114","3 区域 右下");
            }else if(point.y >= wh6){//下
                indexP = 1;
                Logger.i("jhk_20171114","3 区域 下");
            }
        }else if( point.x >= W/4 * 3 ){
            if( point.y < wh4 ) {//右上
                indexP = 33;
                Logger.i("jhk_20171114","4 区域 右上");
            }else if(point.y >= wh4 && point.y< wh5){//右
                indexP = 3;
                Logger.i("jhk_20171114","4 区域 右");
            }else if(point.y >= wh5 ){//右下
                indexP = 35;
                Logger.i("jhk_20171114","4 区域 右下");
            }
        }
        Logger.i("jhk_20170705","x = "+point.x+"  y = "+point.y);
        Logger.i("jhk_20170705","视频中点坐标  x = "+W/2+"  y = "+H/2);
        showPointer( indexP );
        // Only a change of region stops the previous direction. The new direction is not started
        // here, and staying in the same region sends nothing.
        if ( currentDirection != indexP) {
            ptzControl(currentDirection,false);
            currentDirection = indexP;
        }
        return currentDirection;
    }

    /**
     * Pinch-zooms a surface view by resizing its layout params and shifting its margins around the
     * two-finger centre. The sign of gapLenght picks zoom in or out.
     */
    private void zoomSurfaceView3(float gapLenght, SurfaceView surfaceView, MotionEvent event2) {
        boolean isMaxWidth = false;
         boolean isMaxHeight = false;
          int stepWidth = 0; //每次缩放width变化的长度
        int stepHeight = 0;//每次缩放height变化的长度
        if (surfaceView == null)
            return;
        if (gapLenght < 0) {// zoom out
            int viewWidth1 = surfaceView.getWidth();
            int viewHeight1 = surfaceView.getHeight();
            // Each call changes the size by a thirtieth of the current size, using integer
            // division. A 1080 px view steps by 36, anything under 30 px steps by 0, and a zero
            // gap leaves the size unchanged.
            stepWidth = (viewWidth1) / (-30);
            stepHeight = (viewHeight1) / (-30);
        } else if (gapLenght > 0) {// zoom in
            int viewWidth1 = surfaceView.getWidth();
            int viewHeight1 = surfaceView.getHeight();
            stepWidth = (viewWidth1) / 30;
            stepHeight = (viewHeight1) / 30;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // 缩放
        int scaleW = surfaceView.getWidth() + stepWidth;
        int scaleH = surfaceView.getHeight() + stepHeight;
         if (gapLenght > 0) {// 放大
             //  达到最大倍数
             if (viewWidth != 0 && scaleW > cellWidth) {
                scaleW = cellWidth;
                isMaxWidth = true;
            }
            if (viewHeight != 0 && scaleH > cellHeight) {
                scaleH = cellHeight;
                isMaxHeight = true;
            }
        }
        if (gapLenght < 0) {// 缩小
             // Shrinking below the base size falls back to MATCH_PARENT rather than a pixel size.
             if (viewWidth != 0 && scaleW < viewWidth) {
                scaleW = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (viewHeight != 0 && scaleH < viewHeight) {
                scaleH = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        params.width = scaleW;
        params.height = scaleH;
         int differWidth = params.width - viewWidth;//大小的差别
        int differHeight = params.height - viewHeight;

        // 调整surfaceview size结束, 下面根据两指中心点调整surfaceview 位置
        int movex = params.leftMargin;
        int movey = params.topMargin;

        // Margins are recomputed only when neither dimension is exactly twice its base size.
        // Otherwise the view keeps its old margins and only the zoomed flag below changes.
        if (params.width != 2 * viewWidth && params.height != 2 * viewHeight) {

                // Needs an event with at least two pointers, because getX(1) throws on a
                // single-pointer event.
                int centerPointX = (int) (event2.getX(1) + event2.getX(0)) / 2;// 两指中心点
                int centerPointY = (int) (event2.getY(1) + event2.getY(0)) / 2;
           int view_X = surfaceView.getWidth(); // 当前surfaceview的size
            int view_Y = surfaceView.getHeight();

            // 根据两指中心的偏移调整中心
            if (view_X - viewWidth != 0) {
                // Maps the current left offset back into base-view coordinates and pulls the pinch
                // centre toward it. It moves halfway when that point lies right of the centre, and
                // all the way otherwise. Example: view_X 1600, viewWidth 800 and leftMargin -400
                // give x1 800 and view_widthX 400.
                int x1 = (-params.leftMargin) * view_X / (view_X - viewWidth);
                int width_x = x1;
                if (width_x > 0 && view_X != 0) {
                    int view_widthX = (width_x * viewWidth) / view_X;
                    if (view_widthX > centerPointX) {
                        centerPointX = centerPointX + (view_widthX - centerPointX) / 2;
                    } else {
                        centerPointX = centerPointX - (centerPointX - view_widthX);
                    }
                }
            }
            if (view_Y - viewHeight != 0) {
                int x1 = (-params.topMargin) * view_Y / (view_Y - viewHeight);
                int width_x = x1;
                if (width_x > 0 && view_Y != 0) {
                    int view_widthY = (width_x * viewHeight) / view_Y;
                    if (view_widthY > centerPointY) {
                        centerPointY = centerPointY + (view_widthY - centerPointY) / 2;
                    } else {
                        centerPointY = centerPointY - (centerPointY - view_widthY);
                    }
                }
            }

            // scale的两种情况 scale > 1 && scale < 1, 调节两指拉开过程中position的改变量
            int scaleMoveX = (centerPointX * scaleW) / viewWidth;
            int scaleMoveY = (centerPointY * scaleH) / viewHeight;

            // Once either dimension has reached its cap, the margins are left as they were.
            if(!isMaxWidth && !isMaxHeight && scaleW!=0 && scaleH!=0){
                if (centerPointX > viewWidth / 2) {
                    // Shifts the margin by the share of the size change that lies before the pinch
                    // centre, so that point stays roughly still. Example: centre 300, viewWidth
                    // 800, scaleW 1000 and differWidth 200 give scaleMoveX 375 and movex -75.
                    movex = -(scaleMoveX * differWidth / scaleW);
                } else {
                    movex = -(scaleMoveX * differWidth / scaleW);
                }
                if (centerPointY > viewHeight / 2) {
                    movey = -(scaleMoveY * differHeight / scaleH);
                } else {
                    movey = -(scaleMoveY * differHeight / scaleH);
                }
            }

            if (gapLenght<0) {// zoom out
                // Zooming out keeps an edge pinned: a view flush left stays at 0, and a view flush
                // right keeps its right edge at viewWidth. Example: viewWidth 800, view_X 1200,
                // leftMargin -400 and scaleW 1160 give movex -360.
                if (params.leftMargin == 0) {
                    movex = 0;
                }
                if (params.topMargin == 0) {
                    movey = 0;
                }
                if (params.leftMargin == viewWidth - view_X) {
                    movex = viewWidth - scaleW;
                }
                if (params.topMargin == viewHeight - view_Y) {
                    movey = viewHeight - scaleH;
                }
            }

                // Keeps each margin between -(size - base size) and 0, so the enlarged view still
                // covers the base area.
                if (movex > 0) movex = 0;
                if (movey > 0) movey = 0;

            if (Math.abs(movex) > params.width - viewWidth) movex = -(params.width - viewWidth);
                if (Math.abs(movey) > params.height - viewHeight) movey = -(params.height - viewHeight);

                // Both dimensions back at MATCH_PARENT means the view is at or below base size, so
                // it is re-anchored at the origin.
                if (params.width == ViewGroup.LayoutParams.MATCH_PARENT
                        && params.height == ViewGroup.LayoutParams.MATCH_PARENT) { //缩小到小于原始大小
                    movex = 0;
                    movey = 0;
                }

                Log.i("RealPlayerActivity", " zoomSurfaceView():  movex :" + movex + " movey: " + movey + " top:" + params.topMargin + " left: " + params.leftMargin);
                params.setMargins(movex, movey, params.rightMargin, params.bottomMargin);
                surfaceView.setLayoutParams(params);

        }

                // MATCH_PARENT is -1, so a view that has been reset counts as not zoomed.
                if(params.width > viewWidth || params.height > viewHeight) {
                    zoomed = true;
                }else{
                    zoomed = false;
                }
    }

    /**
     * The margin is set to the whole offset between the two points, not added to the current
     * margin. Example: lastTouchX 500 and touchX 620 give -120; with width 1600 and viewWidth 800
     * the result is held within -800..0.
     */
    private void moveSurfaceView(float lastTouchX, float lastTouchY, float touchX, float touchY, SurfaceView surfaceView) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int movex = (int) (lastTouchX - touchX);
        int movey = (int) (lastTouchY - touchY);
        if (movex > 0) movex = 0;
        if (movey > 0) movey = 0;
        if (Math.abs(movex) > params.width - viewWidth) movex = -(params.width - viewWidth);
        if (Math.abs(movey) > params.height - viewHeight) movey = -(params.height - viewHeight);

        params.setMargins(movex, movey, params.rightMargin, params.bottomMargin);
        surfaceView.setLayoutParams(params);
    }

    /**
     * Scales the GL renderer by the pinch gap relative to half the view pager's diagonal. scaleY
     * stays between minScaleY and dragX, and passing dragX snaps both axes to four times their
     * minimum. Example: a gap of one tenth of the half-diagonal adds a tenth of dragX to scaleY
     * and 0.4 × minScaleX to scaleX.
     */
    private void applyZoomGesture(float gapLenght, YuvFrameRenderer renderer, float spacingZoom, boolean isDrop) {
        {
            if (gapLenght > 0) {//放大
                if (renderer.scaleY < dragX) {
                    float scaleW = 0;
                    float  windowLenght = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight())/2;
                    scaleW = (gapLenght /windowLenght) * renderer.minScaleX *4;
                    float scaleH = (gapLenght /windowLenght) * dragX;
                    if (renderer.scaleY + scaleH > dragX) {
                        renderer.scaleX = 4*renderer.minScaleX;
                        renderer.scaleY = 4*renderer.minScaleY;
                        Logger.i("jhk_20170815", "最大倍数 " + renderer.scaleY + "|| " + scaleH);
                    }else if(renderer.scaleY + scaleH <= dragX
                            && renderer.scaleY + scaleH >renderer.minScaleY){
                        renderer.scaleY = renderer.scaleY + scaleH;
                        renderer.scaleX = renderer.scaleX + scaleW;
                        Logger.i("jhk_20170815", "倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }else if(renderer.scaleY + scaleH <= renderer.minScaleY){
                        renderer.scaleY = renderer.minScaleY;
                        renderer.scaleX = renderer.minScaleX;
                        Logger.i("jhk_20170815", "最小倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }
                    lastTouchY = renderer.scaleY;
                    if(lastTouchY != renderer.minScaleY)
                        zoomed = true;
                }
            }else {//缩小

                if (renderer.scaleY > renderer.minScaleY ) {
                    float scaleW = 0;
                    float  windowLenght = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight())/2;
                    scaleW = (gapLenght /windowLenght) * renderer.minScaleX*4;
                    float scaleH = (gapLenght /windowLenght) * dragX;
                    if (renderer.scaleY + scaleH > renderer.minScaleY) {
                        renderer.scaleY += scaleH;
                        renderer.scaleX += scaleW;
                        Logger.i("jhk_20170815", "缩小 倍数 = " + renderer.scaleY + "|| " + scaleH);
                    } else if (renderer.scaleY + scaleH <= renderer.minScaleY) {
                        renderer.scaleY = renderer.minScaleY;
                        renderer.scaleX = renderer.minScaleX;
                        Logger.i("jhk_20170815", "缩小 最小倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }
                    // The renderer's own zoom runs only in display mode 1, while clampPan runs in
                    // every mode.
                    if(renderer.getDisplayMode() == 1)
                        renderer.zoom(gapLenght);

                    renderer.clampPan(renderer,gapLenght,scaleH);
                    lastTouchY = renderer.scaleY;
                }else if(renderer.scaleY <= renderer.minScaleY && !isDrop){
                    renderer.xAngle = 0;
                    renderer.yAngle = 0;
                    renderer.scaleX = renderer.minScaleX;
                    renderer.scaleY = renderer.minScaleY;
                    lastTouchY = renderer.scaleY;
                    zoomed = false;
                }else if(renderer.scaleX <= renderer.minScaleX && isDrop){
                    try {
                        float cellLenght = (float) Math.sqrt(viewPager.getWidth()/4 * viewPager.getWidth()/4 + viewPager.getHeight()/4 * viewPager.getHeight()/4);
                        if(Math.abs(spacingZoom-spacingStart) > cellLenght/2){
                            mode = 5;
                            enableLogging = true;
                        }else{
                            Logger.i("jhk_20170725","双指 单窗口 移动间距太短 "+" gapLenght = "+Math.abs(gapLenght));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lastTouchY = renderer.scaleY;
                    zoomed = false;
                }
            }
        }
    }

    /**
     * Frames are added in order 01 to 16, so frameListA index i holds playview i+1. frameListA
     * must exist before this runs, and each call appends again.
     */
    private void initViews2() {
        this.layoutRow1 = (LinearLayout) findViewById(R.id.realplayer_playview_row01);
        this.layoutRow2 = (LinearLayout) findViewById(R.id.realplayer_playview_row02);
        this.layoutRow3 = (LinearLayout) findViewById(R.id.realplayer_playview_row03);
        this.cruisePanel = (LinearLayout) findViewById(R.id.realplayer_playview_row04);

        this.addPlayLayout(R.id.realplayer_playview01);
        this.addPlayLayout(R.id.realplayer_playview02);
        this.addPlayLayout(R.id.realplayer_playview03);
        this.addPlayLayout(R.id.realplayer_playview04);
        this.addPlayLayout(R.id.realplayer_playview05);
        this.addPlayLayout(R.id.realplayer_playview06);
        this.addPlayLayout(R.id.realplayer_playview07);
        this.addPlayLayout(R.id.realplayer_playview08);
        this.addPlayLayout(R.id.realplayer_playview09);
        this.addPlayLayout(R.id.realplayer_playview10);
        this.addPlayLayout(R.id.realplayer_playview11);
        this.addPlayLayout(R.id.realplayer_playview12);
        this.addPlayLayout(R.id.realplayer_playview13);
        this.addPlayLayout(R.id.realplayer_playview14);
        this.addPlayLayout(R.id.realplayer_playview15);
        this.addPlayLayout(R.id.realplayer_playview16);

        this.initGlView(R.id.realplayer_glsurfaceview01);
        this.initGlView(R.id.realplayer_glsurfaceview02);
        this.initGlView(R.id.realplayer_glsurfaceview03);
        this.initGlView(R.id.realplayer_glsurfaceview04);
        this.initGlView(R.id.realplayer_glsurfaceview05);
        this.initGlView(R.id.realplayer_glsurfaceview06);
        this.initGlView(R.id.realplayer_glsurfaceview07);
        this.initGlView(R.id.realplayer_glsurfaceview08);
        this.initGlView(R.id.realplayer_glsurfaceview09);
        this.initGlView(R.id.realplayer_glsurfaceview10);
        this.initGlView(R.id.realplayer_glsurfaceview11);
        this.initGlView(R.id.realplayer_glsurfaceview12);
        this.initGlView(R.id.realplayer_glsurfaceview13);
        this.initGlView(R.id.realplayer_glsurfaceview14);
        this.initGlView(R.id.realplayer_glsurfaceview15);
        this.initGlView(R.id.realplayer_glsurfaceview16);

        this.initSurfaceView();
    }

    /**
     * An id that is not in the current layout adds null.
     */
    private void addPlayLayout(int id) {
        FrameLayout frameLayout = (FrameLayout) findViewById(id);
        this.frameListA.add(frameLayout);
    }

}
