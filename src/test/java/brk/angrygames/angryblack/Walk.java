/*
 * Prints how the game runs on an 800 by 480 view: the credits panel, the trees' bodies, the help
 * popup's frame, and whether touches close the popup.
 */
package brk.angrygames.angryblack;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import brk.angrygames.angryblack.component.playcomponent.B2BodyUserData;
import brk.angrygames.angryblack.component.screencomponent.CreditDetails;
import brk.angrygames.angryblack.screen.CreditScreen;
import brk.angrygames.angryblack.screen.PlayScreen;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example: launches MainActivity under Robolectric, does the GL thread's part that
 * Robolectric leaves undone (surface and frame calls on the renderer), touches the view through the
 * activity and prints what the game does. Run it with: mvn -q test -Dtest=Walk
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class Walk {
    @Test
    public void walk() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GL2GameSurfaceRenderer renderer = activity.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        // Kept from the credits screen so its position can still be printed. Each frame moves it
        // up 2, so frames 40, 80 and 120 print y 400, 320 and 240 at x 144.
        CreditDetails credits = ((CreditScreen) renderer.screen).creditDetails;
        for(int frame = 1; frame <= 120; frame++) {
            renderer.onDrawFrame(null);
            if(frame % 40 == 0) {
                System.out.println("frame " + frame + ": credits panel at " + credits.position);
            }
        }

        touch(activity, 400f, 240f);
        // The screen switches inside the credits update, and this same frame's draw already goes
        // to the play screen.
        renderer.onDrawFrame(null);
        PlayScreen play = (PlayScreen) renderer.screen;
        System.out.println("touch at (400, 240): the play screen starts");
        for(Body body = play.box2Dworld.getBodyList(); body != null; body = body.getNext()) {
            // Multiplying by 30 turns world units into view pixels. ComponentsTest uses the same
            // scale when it drops a ball onto a tree at x 300.
            System.out.println("tree in the world at " + body.getPosition().mul(30f) + " pixels, user data "
                    + ((B2BodyUserData) body.getUserData()).type);
        }
        // The play screen has had no update before this loop, so frames 30, 60, 90 and 120 print
        // popup frames 1, 2, 3 and 4.
        for(int frame = 1; frame <= 120; frame++) {
            renderer.onDrawFrame(null);
            if(frame % 30 == 0) {
                System.out.println("help popup, frame " + ReflectionHelpers.getField(play.helpAnimation, "frameIndex"));
            }
        }

        // The popup covers x 200 to 600 and y 140 to 340, so this touch misses it.
        touch(activity, 100f, 100f);
        renderer.onDrawFrame(null);
        System.out.println("touch at (100, 100), beside the popup: " + (play.helpAnimation != null ? "open" : "closed"));
        touch(activity, 400f, 240f);
        renderer.onDrawFrame(null);
        System.out.println("touch at (400, 240), on the popup: " + (play.helpAnimation != null ? "open" : "closed"));
    }

    /**
     * Touches the view through the activity, then waits for the GL thread to pass it on.
     */
    static void touch(MainActivity activity, float x, float y) throws InterruptedException {
        activity.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0));
        CountDownLatch passedOn = new CountDownLatch(1);
        // Events queued to the view run in order, so once this latch counts down the touch has
        // reached the renderer. The five-second limit fails the run instead of letting it hang.
        activity.glSurfaceView.queueEvent(passedOn::countDown);
        assertTrue(passedOn.await(5, TimeUnit.SECONDS));
    }
}
