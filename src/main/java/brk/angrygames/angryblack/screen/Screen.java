package brk.angrygames.angryblack.screen;

import android.graphics.PointF;

/**
 * What the renderer runs, one at a time, on the GL thread.
 */
public interface Screen {
    /**
     * Called once a frame, before draw; it may replace the renderer's screen.
     */
    void update();

    void draw();

    /**
     * Called on the GL thread.
     */
    void onTouchEvent(PointF location);

    /**
     * Loads the textures again on a new GL context.
     */
    void loadTexture();
}
