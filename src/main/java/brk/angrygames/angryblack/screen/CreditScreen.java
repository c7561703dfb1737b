package brk.angrygames.angryblack.screen;

import android.graphics.PointF;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.component.screencomponent.CreditDetails;
import brk.angrygames.angryblack.component.screencomponent.InvisibleButton;

/**
 * The credits panel scrolls up from below the view. A touch anywhere, or the panel leaving the top,
 * starts the play screen.
 */
public class CreditScreen implements Screen {
    private static final String TAG = "CreditScreen";
    /**
     * View pixels per frame, so the scroll speed follows the frame rate.
     */
    private static final float SCROLL_SPEED = 2f;

    private GL2GameSurfaceRenderer glSurfaceRenderer;
    public CreditDetails creditDetails;
    private InvisibleButton skipButton;
    private float scrolled = 0f;

    /**
     * Built inside the first onSurfaceCreated, before viewSize is set, so the panel position is
     * worked out in each update, not here.
     */
    public CreditScreen(GL2GameSurfaceRenderer glSurfaceRenderer) {
        this.glSurfaceRenderer = glSurfaceRenderer;
        creditDetails = new CreditDetails(glSurfaceRenderer, new PointF());
        // The button shares the renderer's view size, so it covers the whole view.
        skipButton = new InvisibleButton(glSurfaceRenderer, new PointF(), glSurfaceRenderer.viewSize);
    }

    @Override
    public void update() {
        scrolled += SCROLL_SPEED;
        // Centred across the view, with the top starting at the view's bottom edge.
        creditDetails.position.set((glSurfaceRenderer.viewSize.x - 512f) / 2f, glSurfaceRenderer.viewSize.y - scrolled);
        // The check comes after the move, so play starts on the first frame the panel's bottom
        // edge passes above 0.
        if(skipButton.getIsTouched() || creditDetails.position.y + creditDetails.height < 0f) {
            creditDetails.destroy();
            // Replacing the screen takes effect at once; the renderer draws the play screen in
            // this same frame.
            glSurfaceRenderer.screen = new PlayScreen(glSurfaceRenderer);
            return;
        }
        // Cleared only after the check above, because a touch counts for one update and reading it
        // later would miss it.
        skipButton.update();
    }

    @Override
    public void draw() {
        creditDetails.draw(glSurfaceRenderer);
    }

    @Override
    public void onTouchEvent(PointF location) {
        skipButton.onTouchEvent(location);
    }

    @Override
    public void loadTexture() {
        creditDetails.loadTexture(glSurfaceRenderer);
    }
}
