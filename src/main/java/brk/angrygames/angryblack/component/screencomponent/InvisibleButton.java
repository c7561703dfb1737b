/*
 * Hit-tests touches against a rectangle without drawing anything: onTouchEvent sets isTouched, and
 * update clears it.
 */
package brk.angrygames.angryblack.component.screencomponent;

import android.graphics.PointF;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;

public class InvisibleButton {
    private static final String TAG = "InvisibleButton";

    private PointF position;
    private PointF dimention;
    private boolean isTouched = false;

    public InvisibleButton(GL2GameSurfaceRenderer glSurfaceRenderer, PointF position, PointF dimention) {
        this.position = position;
        this.dimention = dimention;
    }

    public boolean getIsTouched() {
        return isTouched;
    }

    public void update() {
        isTouched = false;
    }

    /**
     * The bounds are exclusive, so a touch exactly on an edge does not register, and neither does
     * any touch when a dimension is zero or negative.
     */
    public void onTouchEvent(PointF location) {
        if((location.x > position.x && location.x < position.x + dimention.x) &&
           (location.y > position.y && location.y < position.y + dimention.y)) {
            isTouched = true;
        }
    }
}
