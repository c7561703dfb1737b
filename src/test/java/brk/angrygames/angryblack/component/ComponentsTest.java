/*
 * Checks single components against a renderer with no frames running: the Box2D body each tree
 * type builds, where draw puts quads in view pixels, the help animation's frame timing and sprite
 * cuts, and the invisible button's hit rule and one-update touch flag.
 */
package brk.angrygames.angryblack.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.Matrix;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.GameTest;
import brk.angrygames.angryblack.component.playcomponent.B2BodyUserData;
import brk.angrygames.angryblack.component.playcomponent.Tree;
import brk.angrygames.angryblack.component.screencomponent.CreditDetails;
import brk.angrygames.angryblack.component.screencomponent.HelpAnimation;
import brk.angrygames.angryblack.component.screencomponent.InvisibleButton;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.World;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final GL2GameSurfaceRenderer renderer = new GL2GameSurfaceRenderer(RuntimeEnvironment.getApplication());

    @Test
    public void eachTreeTypeHoldsABodyDroppedOnIt() {
        for(int type = Tree.TYPE_SMALL; type <= Tree.TYPE_LARGE; type++) {
            World world = new World(new Vec2(0f, 10f));
            new Tree(renderer, new PointF(300f, 300f), type, world);
            Body tree = world.getBodyList();
            assertEquals(1, world.getBodyCount());
            // getNext() must be non-null for this call to succeed, and the one after it is null,
            // so the body has exactly two fixtures.
            assertNull(tree.getFixtureList().getNext().getNext());
            assertEquals(3, ((B2BodyUserData) tree.getUserData()).type);

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.DYNAMIC;
            // The ball starts at y 0, above the tree's x of 300 pixels, at 30 pixels per world
            // unit.
            bodyDef.position.set(300f / 30f, 0f);
            Body ball = world.createBody(bodyDef);
            CircleShape shape = new CircleShape();
            shape.m_radius = 0.2f;
            ball.createFixture(shape, 1f);
            for(int step = 0; step < 300; step++) {
                world.step(1f / 60f, 8, 3);
            }
            assertTrue(ball.getPosition().y < tree.getPosition().y);
            // With y pointing down, the ball ends above the tree's centre yet more than 3 units
            // below its start. So it fell and the tree stopped it.
            assertTrue(ball.getPosition().y > 3f);
        }
    }

    @Test
    public void drawPlacesEachComponentInViewPixels() {
        renderer.onSurfaceChanged(null, 800, 480);
        // A model point (x, y) drawn at (px, py) lands at (px - x, py - y): 300 - 32 = 268 and 90
        // + 64 = 154.
        new Tree(renderer, new PointF(300f, 90f), Tree.TYPE_SMALL, new World(new Vec2())).draw(renderer);
        assertArrayEquals(new float[] { 268f, 154f }, pixel(32f, -64f), 0.01f);

        new CreditDetails(renderer, new PointF(100f, 50f)).draw(renderer);
        // The names quad is drawn last, under the 128 tall logo.
        assertArrayEquals(new float[] { 100f, 178f }, pixel(0f, 0f), 0.01f);
        // The names quad is drawn at (100, 178), so its corner offset (512, 1024) lands at (612,
        // 1202).
        assertArrayEquals(new float[] { 612f, 1202f }, pixel(-512f, -1024f), 0.01f);

        new HelpAnimation(renderer, new PointF(200f, 140f)).draw(renderer);
        // This is the opposite corner of the 400 by 200 picture drawn at (200, 140).
        assertArrayEquals(new float[] { 600f, 340f }, pixel(-400f, -200f), 0.01f);
    }

    /**
     * Reads the matrix left by the last draw and divides by w. It then maps clip x and y onto the
     * 800 by 480 view with y down, so clip (0, 0) gives (400, 240).
     */
    private float[] pixel(float x, float y) {
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, renderer.m_fVPMatrix, 0, new float[] { x, y, 0f, 1f }, 0);
        return new float[] { (clip[0] / clip[3] + 1f) * 400f, (1f - clip[1] / clip[3]) * 240f };
    }

    @Test
    @Config(shadows = GameTest.CountingGLUtils.class)
    public void helpAnimationMovesAFrameEach30UpdatesAndWraps() {
        HelpAnimation helpAnimation = new HelpAnimation(renderer, new PointF());
        // It starts 10 updates in, so the first move comes after 20.
        for(int update = 1; update <= 320; update++) {
            helpAnimation.update();
            // Update 20 gives frame 1, update 50 gives frame 2, and update 290 wraps to frame 0.
            int frame = update < 20 ? 0 : (1 + (update - 20) / 30) % 10;
            assertEquals(frame, (int) ReflectionHelpers.getField(helpAnimation, "frameIndex"));
            // The texture holds the frame's own cut of the sprite sheet.
            Rect cut = new Rect(frame % 5 * 400, frame / 5 * 200, frame % 5 * 400 + 400, frame / 5 * 200 + 200);
            assertTrue(shadowOf(GameTest.CountingGLUtils.uploaded).getDescription().endsWith(cut.toString()));
        }
    }

    @Test
    public void invisibleButtonCountsATouchStrictlyInsideForOneUpdate() {
        InvisibleButton button = new InvisibleButton(renderer, new PointF(10f, 10f), new PointF(100f, 50f));
        button.onTouchEvent(new PointF(50f, 30f));
        assertTrue(button.getIsTouched());
        button.update();
        // update clears the flag, so a touch counts for one update only.
        assertFalse(button.getIsTouched());
        // The button spans (10, 10) to (110, 60). Touches on its left, right and bottom edges
        // miss, as does one outside it.
        for(PointF touch : new PointF[] { new PointF(10f, 30f), new PointF(110f, 30f), new PointF(50f, 60f), new PointF(200f, 30f) }) {
            button.onTouchEvent(touch);
        }
        assertFalse(button.getIsTouched());
    }
}
