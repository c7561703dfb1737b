/*
 * Drives the renderer by hand through its surface and frame calls, as the GL thread would, on an
 * 800 by 480 view. The tests check that the credits scroll up and hand over to play, that touches
 * reach the current screen, and that a new context reloads only the current screen's textures.
 * Texture uploads are counted through a replaced GLUtils.
 */
package brk.angrygames.angryblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.ViewGroup;

import brk.angrygames.angryblack.component.screencomponent.CreditDetails;
import brk.angrygames.angryblack.screen.CreditScreen;
import brk.angrygames.angryblack.screen.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp", shadows = GameTest.CountingGLUtils.class)
public class GameTest {
    private GL2GameSurfaceRenderer renderer = new GL2GameSurfaceRenderer(RuntimeEnvironment.getApplication());

    /**
     * Counts the textures uploaded and keeps the last.
     */
    @Implements(GLUtils.class)
    public static class CountingGLUtils {
        /**
         * This is never reset, so each test reads it before an action and compares the change.
         */
        static int uploads;
        public static Bitmap uploaded;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploads++;
            uploaded = bitmap;
        }
    }

    /**
     * The order matters here. The credits are built in onSurfaceCreated, before onSurfaceChanged
     * sets the view size. The skip button was given the renderer's viewSize object itself, which
     * that later call fills.
     */
    private void start() {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        // One frame scrolls the credits 2 pixels, to x (800 - 512) / 2 = 144 and y 480 - 2 = 478.
        renderer.onDrawFrame(null);
    }

    @Test
    public void theActivityShowsTheRendererAndPassesTouchesToTheScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.renderer, ReflectionHelpers.getField(view, "mRenderer"));
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        renderer = activity.renderer;
        start();
        // The touch goes through the view's listener and the GL queue; the screen changes only on
        // the next update.
        Walk.touch(activity, 400f, 240f);
        renderer.onDrawFrame(null);
        assertTrue(renderer.screen instanceof PlayScreen);
    }

    @Test
    public void creditsMoveUpFromTheBottomAndGiveWayWhenTheyLeaveTheTop() {
        start();
        CreditDetails credits = ((CreditScreen) renderer.screen).creditDetails;
        assertEquals(new PointF(144f, 478f), credits.position);
        float bottom;
        // Each frame must lift the panel's bottom. The -100 bound ends the loop if the credits
        // never give way.
        do {
            bottom = credits.position.y + credits.height;
            renderer.onDrawFrame(null);
            assertTrue(credits.position.y + credits.height < bottom);
        } while(renderer.screen instanceof CreditScreen && bottom > -100f);
        assertTrue(renderer.screen instanceof PlayScreen);
        // bottom is taken before the frame that switched screens. Had it already been below 0, the
        // credits would have given way a frame sooner.
        assertTrue(bottom >= 0f);
    }

    @Test
    public void aTouchOnTheCreditsStartsPlayAndOnlyATouchOnTheHelpPopupClosesIt() {
        start();
        renderer.onTouchEvent(new PointF(5f, 5f));
        renderer.onDrawFrame(null);
        PlayScreen play = (PlayScreen) renderer.screen;
        assertEquals(3, play.box2Dworld.getBodyCount());
        // On this view the popup spans x 200 to 600 and y 140 to 340, so x 150 misses it and (400,
        // 240) hits it.
        renderer.onTouchEvent(new PointF(150f, 240f));
        renderer.onDrawFrame(null);
        assertNotNull(play.helpAnimation);
        renderer.onTouchEvent(new PointF(400f, 240f));
        renderer.onDrawFrame(null);
        assertNull(play.helpAnimation);
        renderer.onDrawFrame(null);
    }

    @Test
    public void aNewContextLoadsTheScreensTexturesAgain() {
        start();
        int uploads = CountingGLUtils.uploads;
        renderer.onSurfaceCreated(null, null);
        // The credits screen is kept and uploads its two quads' textures again.
        assertEquals(uploads + 2, CountingGLUtils.uploads);
        renderer.onTouchEvent(new PointF(5f, 5f));
        renderer.onDrawFrame(null);
        uploads = CountingGLUtils.uploads;
        renderer.onSurfaceCreated(null, null);
        // On play, only the three trees upload again, and the screen is not reset to the credits.
        assertEquals(uploads + 3, CountingGLUtils.uploads);
        assertTrue(renderer.screen instanceof PlayScreen);
    }
}
