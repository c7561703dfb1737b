package brk.angrygames.angryblack;

import android.app.Activity;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The launcher: a full-screen GLSurfaceView drawn by the game's renderer.
 */
public class MainActivity extends Activity {
    GLSurfaceView glSurfaceView;
    GL2GameSurfaceRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderer = new GL2GameSurfaceRenderer(this);
        glSurfaceView = new GLSurfaceView(this);
        // GLSurfaceView needs the client version before setRenderer, or it creates a context of
        // the wrong version.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);
        // The renderer and its screens live on the GL thread, so touches are queued to it.
        glSurfaceView.setOnTouchListener((view, event) -> {
            // Only the first finger down counts. Returning true still takes the whole gesture.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The coordinates are copied now because the MotionEvent may be reused once the
                // listener returns.
                PointF location = new PointF(event.getX(), event.getY());
                glSurfaceView.queueEvent(() -> renderer.onTouchEvent(location));
            }
            return true;
        });
        setContentView(glSurfaceView);
    }

    /**
     * The GL context can be lost while paused, which later brings another onSurfaceCreated and
     * loadTexture.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }
}
