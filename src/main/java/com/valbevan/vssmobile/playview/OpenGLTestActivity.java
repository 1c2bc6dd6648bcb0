/*
 * Hosts a GLSurfaceView drawn by BackgroundRenderer in on-demand mode, so the back-video button
 * here requests a frame instead of leaving. Pause and resume are passed on to the GL view. In
 * landscape the activity goes fullscreen and hides the detail panel; in portrait it shows the
 * panel again.
 */
package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valbevan.anniview.R;

public class OpenGLTestActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private GLSurfaceView glSurfaceView;
    private BackgroundRenderer renderer;
    LinearLayout detailView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opengltest);

        backButton = (Button) findViewById(R.id.btn_back_video);
        backButton.setOnClickListener(this);

        detailView = (LinearLayout) this.findViewById(R.id.realplayer_multi_detail_view02);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surfaceviewplay);
        renderer = new BackgroundRenderer(this);
        glSurfaceView.setRenderer(renderer);
        // This is set after setRenderer, as GLSurfaceView requires. Frames are drawn only when the
        // surface is created or resized and on requestRender.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detailView.setVisibility(View.GONE);
        }
        /**如果当前横屏状态改变为竖屏*/
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            detailView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // This pauses the GL rendering thread along with the activity; onResume restarts it.
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back_video:

                // Each tap draws one frame.
                glSurfaceView.requestRender();
                break;
        }

    }
}
