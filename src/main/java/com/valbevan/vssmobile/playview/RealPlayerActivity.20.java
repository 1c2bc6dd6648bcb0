package com.valbevan.vssmobile.playview;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 实时视频播放业务逻辑activity
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    //region 属性
    private int frameRate;
    private ArrayList<View> presetViews;
    private SurfaceView idleSurface;
    /**
     * 监控画面窗口列表
     */
    List<PlayWindow> windowList;
    private boolean audioEnabled2;
    /**
     * 与缩放有关的参数
     */
    private float dragX;
    /**
     * 视频视图大小
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * 保存所有监控窗口的surface view
     */
    Hashtable<String, GLSurfaceView> surfaceViews;
    /**
     * 保存所有监控窗口的yuv frame renderer 绘制器
     */
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    /**
     * 保存所有监控窗口的image view
     */
    Hashtable<String, ImageView> imageViews;
    /**
     * 窗口序号与快照视图间的关系
     */
    HashMap<String, String> backgroundKeys;
    private int windowCount; // 当前窗口数量
    //endregion

    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        /**
         * The list is held, not copied, so later changes to it need notifyDataSetChanged.
         */
        public ViewPagerAdapter(List<View> views){
            this.views = views;
        }

        //获取view的个数
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //销毁相应的view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        //设置view
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page object is the view itself, so the identity check in isViewFromObject
            // matches it.
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is refused while the pager is scrolling; the click is only logged.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("jhk_20180305", "可以关闭");
                    } else {
                        Logger.i("jhk_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }

    /**
     * 初始化需要显示的surface
     *
     * @param cellIndex
     */
    private void initGlView(final int cellIndex) {
        int index = cellIndex;
        String keyGl = index + "";
        // Keys are the view id as a decimal string. A renderer and its view are created only when
        // either map still lacks that key.
        if (!surfaceViews.containsKey(keyGl) || !yuvRenderers2.containsKey(keyGl)) {
            GLSurfaceView glView = (GLSurfaceView) findViewById(cellIndex);
            surfaceViews.put(keyGl, glView);

            // The context version must be set before setRenderer, because GLSurfaceView rejects it
            // afterwards. setRenderer may run only once per view, which the containsKey check
            // above guards.
            YuvFrameRenderer yuvFrameRenderer = new YuvFrameRenderer(glView);
            yuvRenderers2.put(keyGl, yuvFrameRenderer);

            // 构造opengl es2.0 context
            glView.setEGLContextClientVersion(2);
            // 设置renderer,并开始渲染循环
            glView.setRenderer(yuvFrameRenderer);
            // 设置RENDERMODE_WHEN_DIRTY这样只会在渲染数据有渲染更新时才会调用onDrawFrame
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * 初始化surface视图
     */
    private void initSurfaceView() {
        idleSurface = (SurfaceView) findViewById(R.id.realplayer_surfaceview01);
        idleSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

            VideoDecoder encoder2;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A decoder is built only in single-window mode and only when frameRate is above
                // 15. At 15 or below, encoder2 stays null and null is attached with
                // setUseDecoder(true).
                if (windowCount == 1 && windowList != null && windowList.size() > 0) {
                    if (frameRate > 15) {
                        encoder2 = new VideoDecoder(holder.getSurface(), 176, 144);
                    }
                    // With audioEnabled2 set, the new decoder is stopped before it is handed to
                    // the window.
                    if (encoder2 != null && audioEnabled2) {
                        encoder2.setRunning(false);
                    }
                    PlayWindow pw = windowList.get(0);
                    if (pw != null) {
                        pw.attachDecoder(encoder2);
                        pw.setUseDecoder(true);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The decoder is released and cleared so the next surfaceCreated never reuses a
                // released one.
                if (encoder2 != null) {
                    encoder2.release();
                    encoder2 = null;
                }
            }
        });
    }

    /**
     * 设置surfaceview充满父视图
     *
     * @param surfaceView
     */
    private void setFullSize(SurfaceView surfaceView) {
        // The view must sit in a FrameLayout, or this cast fails. Zero margins together with
        // FILL_PARENT make it cover the whole parent.
        FrameLayout.LayoutParams surfaceViewParams = (FrameLayout.LayoutParams) surfaceView .getLayoutParams();
        surfaceViewParams.height = FrameLayout.LayoutParams.FILL_PARENT;
        surfaceViewParams.width = FrameLayout.LayoutParams.FILL_PARENT;
        surfaceViewParams.setMargins(0, 0, 0, 0);
        surfaceView.setLayoutParams(surfaceViewParams);
    }

    /**
     * 更新视图显示状态
     */
    private void updateViewVisibility() {
        // With one window, idleSurface replaces the window's own view and becomes its display
        // surface. With more than one window the window's view is shown again. A count of 0
        // changes nothing.
        if (windowCount == 1 && windowList != null && windowList.size() > 0) {
            if (idleSurface.getVisibility() == View.GONE) {
                idleSurface.setVisibility(View.VISIBLE);
            }
            if (windowList.get(0).getSurfaceView().getVisibility() == View.VISIBLE) {
                windowList.get(0).getSurfaceView().setVisibility(View.GONE);
            }
            windowList.get(0).setDisplaySurface(idleSurface);
        }

        if (windowCount > 1 && windowList != null && windowList.size() > 0) {
            if (idleSurface.getVisibility() == View.VISIBLE) {
                idleSurface.setVisibility(View.GONE);
            }
            if (windowList.get(0).getSurfaceView().getVisibility() == View.GONE) {
                windowList.get(0).getSurfaceView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示快照
     *
     * @param playWindow
     */
    private void showSnapshot(PlayWindow playWindow) {
        int position = windowList.indexOf(playWindow);
        // backgroundKeys is keyed by the 1-based window position as a string. For example, the
        // third window (index 2) uses key "3". A window missing from the list has index -1 and
        // looks up "0".
        if (backgroundKeys != null && position + 1 <= backgroundKeys.size()) {
            String key = backgroundKeys.get((position + 1) + "");
            if (key != null) {
                ImageView imageView = imageViews.get(key);
                byte[] framedata = playWindow.getFrameData();
                int width = playWindow.getFrameWidth();
                int height = playWindow.getFrameHeight();
                // A bitmap is decoded only with frame data and both dimensions above zero.
                // Otherwise the view gets the plain background colour.
                if (framedata != null && width > 0 && height > 0) {
                    int format = playWindow.getFrameFormat();

                    Bitmap bitmap = decodeFrame(framedata, format, width, height);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        ImageView.ScaleType st = ImageView.ScaleType.FIT_XY;
                        imageView.setScaleType(st);
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                    }
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                }
            }
        }
    }

    /**
     * 自适应视频视图大小
     *
     * @param cellWidth
     * @param cellHeight
     */
    private void adjustViewSize(int cellWidth, int cellHeight) {
        YuvFrameRenderer frameRenderer = yuvRenderers2.get("2131689878");
        // Resizing happens only when the cell size changes. Each 0.1 that dragX exceeds minScaleX
        // adds 10%, truncated at every step. For example, an excess of 0.25 runs the loop 3 times,
        // so a width of 100 becomes 110, then 121, then 133.
        if (this.cellWidth != cellWidth || this.cellHeight != cellHeight) {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            float scalex = dragX - frameRenderer.minScaleX;
            if (scalex > 0) {
                for (int i = 0; i < scalex * 10; i++) {
                    this.cellWidth = (int) (this.cellWidth + this.cellWidth * 0.1);
                    this.cellHeight = (int) (this.cellHeight + this.cellHeight * 0.1);
                }
            }
        }
    }

    private class PresetAdapter extends BaseAdapter {

        private int selectedIndex = -1;

        @Override
        public int getCount() {
            return presetViews.size();
        }

        @Override
        public Object getItem(int position) {
            return presetViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The prebuilt view for this position is always returned and the recycled view is
            // ignored.
            view = presetViews.get(position);
            final LinearLayout preset_layout = (LinearLayout) view.findViewById(R.id.realplayer_ptzbtn_preset);
            TextView presetTextview = (TextView) view.findViewById(R.id.realplayer_ptzbtn_preset_tv);
            presetTextview.setText(position + 1 + "");
            ImageView imageView = (ImageView) view.findViewById(R.id.realplayer_ptzbtn_preset_img);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            PlayWindow playWindow = getSelectedWindow();
            if (playWindow != null && playWindow.getChannel() != null && playWindow.getChannel().getDevice() != null) {
                // The snapshot key defaults to the device uuid. Device type 0 uses the ip and type
                // 2 uses the domain, followed by the channel number and the 1-based preset. For
                // example, channel 3, first preset ends in "_3_1".
                String key = playWindow.getChannel().getDevice().getUuid() + "_"
                        + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                if (playWindow.getChannel().getDevice().getDeviceType() == 0) {
                    key = playWindow.getChannel().getDevice().getIp() + "_"
                            + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                } else if (playWindow.getChannel().getDevice().getDeviceType() == 2) {
                    key = playWindow.getChannel().getDevice().getDomain() + "_"
                            + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                }
                Bitmap previewimage = loadSnapshot(key);
                if (previewimage != null) {
                    imageView.setImageBitmap(previewimage);
                }
            }
            // Only unselected items get their background reset; the selected item keeps the one it
            // has.
            if (selectedIndex == position) {
                Logger.i("jhk_20180104", "选中的item = " + position);
            } else {
                Logger.i("jhk_20180104", "no = " + position);
                preset_layout.setBackgroundResource(R.color.realplayer_text_back_color);
            }
            return view;
        }
    }

    private class PinchTouchListener implements View.OnTouchListener {
        boolean allowIntercept = true;
        float prevspan = 0;
        float downY = 0;

        // 两指间距
        public float getPinchSpan(MotionEvent event) {
            float span = 0;
            try {
                // With fewer than two pointers, getX(1) throws. The exception is swallowed and the
                // span stays 0. For example, offsets of 3 and 4 give a span of 5.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                span = (float) Math.sqrt(x * x + y * y);
            } catch (Exception e) {
            }
            return span;
        }
    }
}
