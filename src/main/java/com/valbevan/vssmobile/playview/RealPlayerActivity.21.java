package com.valbevan.vssmobile.playview;

import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.HashMap;
import java.util.List;

/**
 * Live view screen. Play and talk callbacks arrive through the listener interfaces, and the touch
 * gestures on the play windows are handled by PlayTouchListener.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    // 双指切换窗口布局的方向：true 为双指收拢，false 为双指张开
    static boolean pinchIn = true;
    private float lastMoveY;
    private float lastMoveX;
    private float touchStartX;
    private float touchStartY;
    private boolean alarmOutputMode;
    private IndexViewPager viewPager;
    // 切换布局的变量
    private int selectedWindow = 0;
    boolean recording;
    private float lastScaleY;
    private float lastScale;
    // 0: 空闲, 4: 按下未移动, 1: 拖动, 2: 双指缩放, 5: 切换窗口布局
    int mode;
    PointF startPoint;
    PointF currentPoint;
    float spacingStart;
    float lastSpacing;
    private boolean isTalking;
    private boolean ptzMode;
    private boolean audioEnabled2;
    /**
     * Holds the last clamp computed on ACTION_UP. It can be lowered to 40 during clamping and
     * keeps that value until the next drag ends.
     */
    float rotationLimit;
    private float maxScale;
    public float zoomStep;
    int channelIndex;
    private int viewWidth;
    private int viewHeight;
    HashMap<String, String> windowIndexMap;
    private int windowCount;
    int dragState;
    boolean skipTouch;
    HashMap<String, String> stringMap;
    int touchIndex;
    boolean isZoomed;

    /**
     * Playback is stopped only while the pager is not scrolling, so a close click during a swipe
     * is ignored.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // 关闭视频
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("dev_20180305", "可以关闭");
                    } else {
                        Logger.i("dev_20180305", "不可以关闭");
                    }
                    break;
            }

        }

    }


    /**
     * The pages are the view instances held in the list. instantiateItem returns the view itself,
     * so isViewFromObject compares by identity. destroyItem only detaches a view from the
     * container and keeps it in the list, so it is reused when it is shown again.
     */
    private class ViewsPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewsPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Three gesture paths are handled. A single window with a ready renderer zooms, pans, rotates
     * and drives PTZ. A single window without one only switches layout. Several windows select a
     * window on tap and switch layout on pinch.
     */
    private class PlayTouchListener implements View.OnTouchListener {
        float downX = 0;
        float downY = 0;
        boolean allowIntercept = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With skipTouch set, the whole event is ignored, but false is still returned.
            if (skipTouch) {
                Logger.i("dev_20170811", "onTouch 跳过");
            } else {
                Logger.i("dev_20170811", "onTouch 不 跳过");
                PlayWindow playWindow = getSelectedWindow();
                int left = 0, top = 0;
                // 获取当前界面的SurfaceView
                SurfaceView currSurfaceView = playWindow.getSurfaceView();
                // The pager size is read again on every event, so all size comparisons below use
                // its current dimensions.
                viewWidth = viewPager.getWidth();
                viewHeight = viewPager.getHeight();
                adjustViewSize(viewWidth, viewHeight);
                if ((windowCount) == 1) {
                    if ((playWindow != null) && (playWindow.getChannel() != null)
                            && (playWindow.getChannel().getDevice() != null) && (playWindow.getRenderer() != null)) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // 如果不是处于放大的状态,放大后设置为可以滑动
                                if ((playWindow.getRenderer().getDisplayMode() == 1)
                                        || (playWindow.getRenderer().scaleX == playWindow
                                        .getRenderer().minScaleX)) {
                                    // do nothing
                                } else {
                                    isZoomed = true;
                                }
                                updatePagerScroll(false);
                                // allowIntercept is true only when none of the zoom, talk,
                                // recording, PTZ, audioEnabled2 or alarm-output states is set. It
                                // decides whether a pinch at minimum scale may switch the window
                                // layout or must reset the view instead.
                                if (!(isZoomed) && !(isTalking) && !(recording)
                                        && !(ptzMode) && !(audioEnabled2)
                                        && !(alarmOutputMode)) {
                                    allowIntercept = true;
                                } else {
                                    allowIntercept = false;
                                }
                                // 单点触控
                                lastMoveY = event.getY();
                                lastMoveX = event.getX();
                                touchStartX = event.getX();
                                touchStartY = event.getY();
                                startPoint.set(event.getX(), event.getY());
                                currentPoint.set(event.getX(), event.getY());
                                // The mode stays 4 (pressed, not moved) until travel exceeds 10
                                // px. This is what lets ACTION_UP tell a tap from a drag.
                                mode = 4;
                                // PTZ mode starts the direction under the finger on touch-down. It
                                // keeps updating that direction while dragging and releases it on
                                // ACTION_UP or when a second finger touches.
                                if (ptzMode) {
                                    dragState = 1;
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, true);
                                }
                                // downX and downY are the finger's offset inside the surface view,
                                // measured from its margins. moveSurfaceView receives them so the
                                // view keeps that offset instead of jumping. A touch at x 300 with
                                // leftMargin -100 gives downX 400.
                                if (currSurfaceView != null) {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currSurfaceView
                                            .getLayoutParams();
                                    left = layoutParams.leftMargin;
                                    top = layoutParams.topMargin;
                                    downX = touchStartX - left;
                                    downY = touchStartY - top;
                                    // A surface view larger than the pager in either dimension
                                    // counts as zoomed, whatever the renderer scale says.
                                    if ((layoutParams.width > viewWidth)
                                            || (layoutParams.height > viewHeight)) {
                                        isZoomed = true;
                                    }
                                }

                                break;
                            case MotionEvent.ACTION_UP:

                                // The release goes to the direction under the last tracked
                                // position, which is the one the drag last pressed.
                                if (ptzMode) {
                                    dragState = 1;
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, false);
                                    hidePointers(true);
                                    Logger.i("dev_20171115", "还原状态 ");
                                } else if (mode == 4) {
                                    try {
                                        if (isZoomed) {
                                            if (playWindow.getGlView() != null
                                                    && playWindow.getGlView()
                                                    .getVisibility() == View.VISIBLE) {
                                                playWindow.getRenderer()
                                                        .reset();
                                            }
                                            if (playWindow.getRenderer().getDisplayMode() == 1 &&
                                                    playWindow.getRenderer().getZoomFlag() != 1) {
                                                channelIndex = 0;
                                                lastScale = playWindow
                                                        .getRenderer().scaleX;
                                            }
                                            playWindow.getRenderer().requestRender();
                                            lastScaleY = playWindow.getRenderer().scaleY;
                                            isZoomed = false;
                                            if (lastScaleY <= playWindow.getRenderer().minScaleY) {
                                                allowIntercept = true;
                                            }
                                            setFullSize(currSurfaceView);
                                        } else {
                                            // windowIndexMap is keyed by touchIndex as a decimal
                                            // string. A missing key selects nothing. A value that
                                            // does not parse becomes -1 and is passed to
                                            // selectWindow2 unless selectedWindow is also -1.
                                            if (windowIndexMap
                                                    .containsKey(touchIndex + "")) {
                                                int index = HandlerUtils
                                                        .parseInt(windowIndexMap
                                                                .get(touchIndex
                                                                        + ""), -1);
                                                if (!(index == selectedWindow))
                                                    selectWindow2(index);
                                                else
                                                    Logger.i("dev_20170719", "同一个窗口被重复点击 " + index);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mode == 1) {
                                    // 限制放大状态下的旋转角度
                                    if ((playWindow.getRenderer().getDisplayMode() == 1)
                                            && (playWindow.getRenderer()
                                            .getZoomFlag() == 0)
                                            && playWindow.getRenderer().scaleX != playWindow
                                            .getRenderer().minScaleX) {
                                        if (playWindow.getRenderer().scaleX > 4) {
                                            rotationLimit = 85;
                                        } else if (playWindow.getRenderer().scaleX > 3) {
                                            rotationLimit = 80;
                                        } else if (playWindow.getRenderer().scaleX > 2) {
                                            rotationLimit = 70;
                                        } else if (playWindow.getRenderer().scaleX > 1.5) {
                                            rotationLimit = 60;
                                        } else {
                                            rotationLimit = 40;
                                        }
                                        if (playWindow.getRenderer().yRotation > rotationLimit) {
                                            playWindow.getRenderer().yRotation = rotationLimit;
                                            // Once yRotation has been clamped, an out-of-range
                                            // xRotation gets a tighter bound: any limit of 70 or
                                            // more drops to 40. With scale 2.5, y 90 and x -75 end
                                            // as y 70 and x -40. The lowered value stays in
                                            // rotationLimit.
                                            if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = -rotationLimit;
                                            }
                                            if (playWindow.getRenderer().xRotation > rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = rotationLimit;
                                            }
                                        } else if (playWindow.getRenderer().yRotation < -rotationLimit) {
                                            playWindow.getRenderer().yRotation = -rotationLimit;
                                            if (playWindow.getRenderer().xRotation > rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = rotationLimit;
                                            }
                                            if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = -rotationLimit;
                                            }
                                        } else if (playWindow.getRenderer().xRotation > rotationLimit) {
                                            playWindow.getRenderer().xRotation = rotationLimit;
                                        } else if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                            if (rotationLimit >= 70) {
                                                rotationLimit = 40;
                                            }
                                            playWindow.getRenderer().xRotation = -rotationLimit;
                                        }
                                    }
                                    // Outside display mode 1, the zoomed flag is cleared when the
                                    // renderer is back at minimum scale. In surface-zoom mode it
                                    // is cleared instead when the surface view again fits inside
                                    // the pager.
                                    if (playWindow.getRenderer().getDisplayMode() != 1) {
                                        if (!playWindow.isSurfaceZoom()) {
                                            if (playWindow.getRenderer().scaleX == playWindow
                                                    .getRenderer().minScaleX) {
                                                isZoomed = false;
                                            }
                                        } else {
                                            int currW = currSurfaceView
                                                    .getWidth();
                                            int currH = currSurfaceView
                                                    .getHeight();
                                            if ((currW <= viewWidth) && (currH <= viewHeight)) {
                                                isZoomed = false;
                                            }
                                        }
                                    }
                                }
                                // Every ACTION_UP recomputes allowIntercept from the current
                                // states. It also zeroes the touch positions and returns the mode
                                // to idle, so the next gesture starts from a clean state.
                                updatePagerScroll(false);
                                if (!(isZoomed) && !(recording) && !(isTalking)
                                        && !(ptzMode) && !(audioEnabled2)
                                        && !(alarmOutputMode)) {
                                    allowIntercept = true;
                                } else {
                                    allowIntercept = false;
                                }
                                lastMoveY = 0;
                                lastMoveX = 0;
                                touchStartX = 0;
                                touchStartY = 0;
                                startPoint.set(0, 0);
                                currentPoint.set(0, 0);
                                mode = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Total travel from the touch-down point separates a tap from a
                                // drag. Travel must exceed 10 px: a move of (6, 8) is exactly 10
                                // and still counts as a tap. Once the mode is 1 it stays 1 until
                                // the gesture ends.
                                float gap = event.getX() - touchStartX;
                                float gap2 = event.getY() - touchStartY;
                                double sqrt = Math.sqrt((gap)
                                        * (gap)
                                        + (gap2)
                                        * (gap2));
                                if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                    mode = 1;
                                }
                                if (ptzMode) {
                                    if (mode == 1) {
                                        if (dragState == 1) {
                                            currentPoint.set(event.getX(),
                                                    event.getY());
                                            int col = locatePointer(currentPoint);
                                            ptzControl(col, true);
                                            Logger.i("dev_20170705",
                                                    "x = " + currentPoint.x
                                                            + "  y = "
                                                            + currentPoint.y);
                                        }
                                    } else if (mode == 2) {

                                    }
                                } else if (mode == 1) {
                                    // Moves in display mode 1 rotate the view, and only while it
                                    // is scaled above minimum. The deltas are per event, because
                                    // lastMoveX and lastMoveY are updated after each move.
                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                        // 只针对图片可以放大或者缩小时才能移动。
                                        if (playWindow.getRenderer().scaleX > playWindow
                                                .getRenderer().minScaleX) {
                                            float y = event.getY()
                                                    - lastMoveY;
                                            float x = event.getX()
                                                    - lastMoveX;
                                            playWindow.getRenderer()
                                                    .rotate(
                                                            playWindow.getRenderer(),
                                                            x, y);
                                        } else {
                                            Logger.i("dev_20170726", "不是放大状态 没有平移操作操作");
                                        }
                                    } else {
                                        // An enlarged, visible surface view is moved as a view.
                                        // Otherwise the renderer image is panned, but only when
                                        // scaled above minimum.
                                        if ((playWindow.getSurfaceView().getVisibility() == View.VISIBLE) && (isZoomed)) {
                                            // 移动放大后的SurfaceView
                                            moveSurfaceView(event.getX(), event.getY(), downX, downY, currSurfaceView);

                                        } else {
                                            // 当当前界面的图像已经放大了，便可以进行移动；
                                            if (playWindow.getRenderer().scaleX > playWindow.getRenderer().minScaleX) {
                                                // 移动
                                                float y = event.getY()
                                                        - lastMoveY;
                                                float x = event.getX()
                                                        - lastMoveX;
                                                // Pan deltas are also passed as fractions of the
                                                // pager size. A 100 px move on a 1000 px wide pager
                                                // gives dx 0.1.
                                                float dx = x
                                                        / viewPager.getWidth();
                                                float dy = y
                                                        / viewPager.getHeight();
                                                playWindow.getRenderer().translate(
                                                        playWindow.getRenderer(),
                                                        x, y, dx, dy);
                                            }
                                        }
                                    }
                                    playWindow.getRenderer().requestRender();
                                    lastMoveY = event.getY();
                                    lastMoveX = event.getX();

                                } else if (mode == 2) {
                                    // In display mode 1 the spread is measured from spacingStart,
                                    // the distance when the second finger went down, not from the
                                    // previous event. After the first 5 px, every move event
                                    // therefore adds or removes one zoomStep until maxScale or
                                    // minScaleX is reached.
                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                        float newDist = getPinchSpan(event);
                                        float x = newDist - spacingStart;
                                        if (Math.abs(x) > 5) {
                                            if (x > 0.0f) {
                                                // 放大
                                                if (playWindow.getRenderer().scaleX < maxScale) {// 允许放大
                                                    // Zoom flag 0 must be set and applied before scaleX
                                                    // and scaleY grow. The drag handler only rotates
                                                    // when scaleX is above minimum, and the rotation
                                                    // clamp only runs while the flag is 0.
                                                    if (playWindow.getRenderer()
                                                            .getZoomFlag() != 0) {
                                                        playWindow.getRenderer()
                                                                .setZoomFlag(0);
                                                        playWindow.getRenderer()
                                                                .applyZoomFlag();
                                                    }
                                                    playWindow.getRenderer().scaleX += zoomStep;
                                                    playWindow.getRenderer().scaleY += zoomStep;
                                                    playWindow
                                                            .getRenderer()
                                                            .onScale(x);
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                }
                                            } else {
                                                // 缩小
                                                if (playWindow.getRenderer().scaleX > playWindow
                                                        .getRenderer().minScaleX) {
                                                    playWindow
                                                            .getRenderer()
                                                            .zoomOut(
                                                                    playWindow
                                                                            .getRenderer(),
                                                                    x, zoomStep);
                                                    playWindow
                                                            .getRenderer()
                                                            .onScale(x);
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                } else if (playWindow.getRenderer().scaleX <= playWindow
                                                        .getRenderer().minScaleX
                                                        && !allowIntercept) {
                                                    // 复位操作
                                                    playWindow
                                                            .getRenderer().xAngle = 0.0f;
                                                    playWindow.getRenderer().yAngle = 0.0f;
                                                    playWindow
                                                            .getRenderer().scaleX = playWindow
                                                            .getRenderer().minScaleX;
                                                    playWindow
                                                            .getRenderer().scaleY = playWindow
                                                            .getRenderer().minScaleY;
                                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                                        if (playWindow.getRenderer().getZoomFlag() != 1) {
                                                            playWindow.getRenderer().setZoomFlag(1);
                                                            playWindow.getRenderer().applyZoomFlag();
                                                            channelIndex = 0;
                                                        }
                                                    }
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                } else if (playWindow.getRenderer().scaleX <= playWindow
                                                        .getRenderer().minScaleX
                                                        && allowIntercept) {
                                                    try {
                                                        float dwidth = (float) Math
                                                                .sqrt(viewPager.getWidth() / 4
                                                                        * viewPager.getWidth() / 4
                                                                        + viewPager.getHeight() / 4
                                                                        * viewPager.getHeight() / 4);
                                                        // 两指间距变化足够大时才切换窗口布局
                                                        if (Math.abs(x) > dwidth / 2) {
                                                            mode = 5;
                                                            pinchIn = true;
                                                        } else {
                                                            Logger.i("dev_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(x));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                }
                                            }
                                        }
                                        playWindow.getRenderer().requestRender();

                                    } else {
                                        // Outside display mode 1 the spread is taken from
                                        // lastSpacing, the last applied step. lastSpacing only
                                        // moves after a change of more than 5 px, so small jitters
                                        // build up until they pass the threshold.
                                        float newDist = getPinchSpan(event);
                                        float scale = newDist - lastSpacing;
                                        if (Math.abs(scale) > 5) {
                                            if (currSurfaceView.getVisibility() == View.VISIBLE) {
                                                zoomSurfaceView3(scale, currSurfaceView, event);
                                                // The surface-view path arms a layout switch only
                                                // when the view is not enlarged and the step exceeds
                                                // 10 px. The total spread from spacingStart must
                                                // also pass the diagonal threshold. pinchIn is set
                                                // true whichever way the fingers moved.
                                                if (!isZoomed && (Math.abs(scale) > 10) && allowIntercept) {
                                                    try {
                                                        float dwidth = (float) Math
                                                                .sqrt(viewPager.getWidth() / 4
                                                                        * viewPager.getWidth() / 4
                                                                        + viewPager.getHeight() / 4
                                                                        * viewPager.getHeight() / 4);
                                                        // 两指间距变化足够大时才切换窗口布局
                                                        if (Math.abs(newDist - spacingStart) > dwidth / 2) {
                                                            mode = 5;
                                                            pinchIn = true;
                                                        } else {
                                                            Logger.i("dev_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(scale));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                YuvFrameRenderer renderer = playWindow.getRenderer();
                                                applyZoomGesture(scale, renderer, newDist, allowIntercept);
                                                renderer.requestRender();
                                            }
                                            lastSpacing = getPinchSpan(event);
                                        }

                                    }
                                }

                                break;
                            // A second finger replaces drag or tap with pinch. Both spacing
                            // baselines are taken from this event. In PTZ mode the direction
                            // pressed on ACTION_DOWN is released here, because two-finger gestures
                            // are focus gestures.
                            case MotionEvent.ACTION_POINTER_DOWN:
                                spacingStart = getPinchSpan(event);
                                lastSpacing = getPinchSpan(event);
                                mode = 2;

                                viewPager.setScaling(false);
                                viewPager.setTouchStates(true, true, true);
                                if (ptzMode) {
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, false);
                                    hidePointers(false);
                                    Logger.i("dev_20171115", "还原状态 ");
                                }

                                break;
                            // 当触点离开屏幕，但是屏幕上还有触点时
                            case MotionEvent.ACTION_POINTER_UP:
                                // In PTZ mode, lifting one of two fingers sends a single focus
                                // command. Command 4 is sent if the end distance exceeds the start
                                // spread, and 5 otherwise, including an unchanged spread. The end
                                // distance comes from getPointerDistance, while the start spread
                                // came from getPinchSpan.
                                if (ptzMode) {
                                    float newDist = getPointerDistance(event);
                                    if (newDist > spacingStart) {// 放大
                                        ptzPress(4);
                                        Logger.i("dev_20170726", "云台状态下   双指抬起 聚焦  画面放大");
                                    } else {// 缩小
                                        ptzPress(5);
                                        Logger.i("dev_20170726", "云台状态下   双指抬起 聚焦  画面缩小");
                                    }
                                } else {
                                    Logger.i("dev_20170726", "ACTION_POINTER_UP ----------------------------------非云台状态 mode = " + mode);
                                    // The layout switch armed during the pinch is applied only if
                                    // no zoom, recording, talk, PTZ, audioEnabled2 or
                                    // alarmOutputMode state is active. Only recording and talking
                                    // explain the refusal with a toast; the other states refuse
                                    // silently.
                                    if (mode == 5) {
                                        if (isZoomed || alarmOutputMode || audioEnabled2
                                                || ptzMode || recording || isTalking) {
                                            if (recording) {
                                                Toast.makeText(RealPlayerActivity.this,
                                                        R.string.alertMsg39, Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            if (isTalking) {
                                                Toast.makeText(RealPlayerActivity.this,
                                                        R.string.stop_talk, Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            switchLayout(null);
                                        }
                                    }
                                }

                                // The mode is cleared after a second finger lifts. The finger
                                // still down then neither drags nor counts as a tap until a new
                                // ACTION_DOWN.
                                mode = 0;
                                break;
                        }
                    } else {
                        // With a single window whose channel, device or renderer is not ready,
                        // there is no zoom or pan. A tap does nothing, and a pinch in either
                        // direction past the threshold arms a layout switch. pinchIn is true when
                        // the fingers close and false when they spread.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                mode = 4;
                                lastMoveY = event.getY();
                                lastMoveX = event.getX();
                                touchStartX = event.getX();
                                touchStartY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                updatePagerScroll(false);
                                mode = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float gap = event.getX() - touchStartX;
                                float gap2 = event.getY() - touchStartY;
                                double sqrt = Math.sqrt((gap)
                                        * (gap)
                                        + (gap2)
                                        * (gap2));
                                if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                    mode = 1;
                                } else if (mode == 2) {
                                    try {
                                        float newDist = getPinchSpan(event);
                                        float x = newDist - spacingStart;
                                        float dwidth = (float) Math
                                                .sqrt(viewPager.getWidth() / 4
                                                        * viewPager.getWidth() / 4
                                                        + viewPager.getHeight() / 4
                                                        * viewPager.getHeight() / 4);
                                        // 两指间距变化足够大时才切换窗口布局
                                        if (Math.abs(x) > dwidth / 2) {
                                            mode = 5;
                                            if (x > 0) {
                                                pinchIn = false;
                                            } else {
                                                pinchIn = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                spacingStart = getPinchSpan(event);
                                mode = 2;
                                viewPager.setScaling(false);
                                viewPager.setTouchStates(true, true, true);
                                Logger.i("dev_20170729", "ACTION_POINTER_DOWN 都设置为true");
                                break;
                            // 当触点离开屏幕，但是屏幕上还有触点时
                            case MotionEvent.ACTION_POINTER_UP:
                                // This path does not check isZoomed, and every refusal is silent.
                                if (mode == 5 && !alarmOutputMode && !audioEnabled2 && !ptzMode
                                        && !recording && !isTalking) {
                                    switchLayout(null);
                                }
                                mode = 0;
                                break;
                        }
                    }
                } else {
                    // With several windows, a tap selects the touched window and a two-finger
                    // pinch past the threshold switches the layout. pinchIn records the direction.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // 单点触控
                            mode = 4;
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a gesture that stayed below 10 px of travel and never got a
                            // second finger selects a window.
                            if (mode == 4) {
                                if (windowIndexMap
                                        .containsKey(touchIndex + "")) {
                                    int index = HandlerUtils
                                            .parseInt(
                                                    windowIndexMap
                                                            .get(touchIndex
                                                                    + ""),
                                                    -1);
                                    if (!(index == selectedWindow))
                                        selectWindow2(index);
                                    else
                                        Logger.i("dev_20170719",
                                                "同一个窗口被重复点击 "
                                                        + index);
                                }
                            }
                            updatePagerScroll(false);
                            Logger.i("dev_20170729", "ACTION_UP 都设置为true");
                            mode = 0;
                            break;
                        // 当触点离开屏幕，但是屏幕上还有触点时
                        case MotionEvent.ACTION_POINTER_UP:
                            // Unlike the single-window path, zoom does not block the switch here.
                            // Recording and talking are reported with a toast.
                            if (mode == 5) {
                                if (alarmOutputMode || audioEnabled2
                                        || ptzMode || recording || isTalking) {
                                    if (recording) {
                                        Toast.makeText(RealPlayerActivity.this,
                                                R.string.alertMsg39, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    if (isTalking) {
                                        Toast.makeText(RealPlayerActivity.this,
                                                R.string.stop_talk, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    switchLayout(null);
                                }
                            }
                            mode = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float gap = event.getX() - touchStartX;
                            float gap2 = event.getY() - touchStartY;
                            double sqrt = Math.sqrt((gap)
                                    * (gap)
                                    + (gap2)
                                    * (gap2));
                            Logger.i("dev_20170732", "sqrt1 = " + sqrt);
                            if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                mode = 1;
                            } else if (mode == 2) {
                                try {
                                    float newDist = getPinchSpan(event);
                                    float x = newDist - spacingStart;
                                    float dwidth = (float) Math
                                            .sqrt(viewPager.getWidth() / 4
                                                    * viewPager.getWidth() / 4
                                                    + viewPager.getHeight() / 4
                                                    * viewPager.getHeight() / 4);
                                    // 两指间距变化足够大时才切换窗口布局
                                    if (Math.abs(x) > dwidth / 2) {
                                        mode = 5;
                                        if (x > 0) {
                                            pinchIn = false;
                                        } else {
                                            pinchIn = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            spacingStart = getPinchSpan(event);
                            mode = 2;
                            viewPager.setScaling(false);
                            viewPager.setTouchStates(true, true, true);
                            break;
                    }

                }

            }
            // false is always returned, so the view's own touch handling still runs after this
            // listener.
            return false;
        }
    }
}
