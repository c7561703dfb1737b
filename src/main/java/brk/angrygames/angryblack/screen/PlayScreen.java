package brk.angrygames.angryblack.screen;

import android.graphics.PointF;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.component.playcomponent.Tree;
import brk.angrygames.angryblack.component.screencomponent.HelpAnimation;
import brk.angrygames.angryblack.component.screencomponent.InvisibleButton;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

/**
 * The trees in a Box2D world, with the help popup over them until a touch on it closes it.
 */
public class PlayScreen implements Screen {
    private static final String TAG = "PlayScreen";
    /**
     * Play positions are drawn at poRegPoint + position * poScale in view pixels.
     */
    public static PointF poRegPoint = new PointF(0f, 0f);
    public static float poScale = 1f;

    private GL2GameSurfaceRenderer glSurfaceRenderer;
    /**
     * Gravity points toward larger y, which is down in the view.
     */
    public World box2Dworld = new World(new Vec2(0f, 10f));
    private Tree[] trees;
    /**
     * Null once the popup is closed.
     */
    public HelpAnimation helpAnimation;
    private InvisibleButton helpCloseButton;

    /**
     * Built on the GL thread from CreditScreen.update, after the view size is known. The trees are
     * placed once and do not move on a later resize.
     */
    public PlayScreen(GL2GameSurfaceRenderer glSurfaceRenderer) {
        this.glSurfaceRenderer = glSurfaceRenderer;
        PointF viewSize = glSurfaceRenderer.viewSize;
        // A tree's position is its centre, and the ground line is the bottom of the view. The small
        // tree is 128 tall, the others 256.
        float centreX = viewSize.x / 2f;
        trees = new Tree[] {
                new Tree(glSurfaceRenderer, new PointF(centreX - 128f, viewSize.y - 64f), Tree.TYPE_SMALL, box2Dworld),
                new Tree(glSurfaceRenderer, new PointF(centreX, viewSize.y - 128f), Tree.TYPE_MEDIUM, box2Dworld),
                new Tree(glSurfaceRenderer, new PointF(centreX + 128f, viewSize.y - 128f), Tree.TYPE_LARGE, box2Dworld)
        };
        // The popup's picture is 400 by 200 from its position, and the close button covers it.
        PointF helpPosition = new PointF(centreX - 200f, (viewSize.y - 200f) / 2f);
        helpAnimation = new HelpAnimation(glSurfaceRenderer, helpPosition);
        helpCloseButton = new InvisibleButton(glSurfaceRenderer, helpPosition, new PointF(400f, 200f));
    }

    @Override
    public void update() {
        // Fixed step of 1/60 s each frame, with 8 velocity and 3 position iterations. The world
        // keeps stepping after the popup is closed.
        box2Dworld.step(1f / 60f, 8, 3);
        if(helpAnimation == null) {
            return;
        }
        // Read before helpCloseButton.update, which clears the touch. Once helpAnimation is null,
        // draw skips it.
        if(helpCloseButton.getIsTouched()) {
            helpAnimation.destroy();
            helpAnimation = null;
            return;
        }
        helpAnimation.update();
        helpCloseButton.update();
    }

    @Override
    public void draw() {
        for(Tree tree : trees) {
            tree.draw(glSurfaceRenderer);
        }
        if(helpAnimation != null) {
            helpAnimation.draw(glSurfaceRenderer);
        }
    }

    @Override
    public void onTouchEvent(PointF location) {
        // Touches still reach the button after the popup closes; update returns before reading it.
        helpCloseButton.onTouchEvent(location);
    }

    @Override
    public void loadTexture() {
        // Three trees give three uploads, the number GameTest expects after a new context in play.
        for(Tree tree : trees) {
            tree.loadTexture(glSurfaceRenderer);
        }
    }

    /**
     * Removes the trees from the world, on the GL thread.
     */
    public void destroy() {
        for(Tree tree : trees) {
            tree.destroy(box2Dworld);
        }
        if(helpAnimation != null) {
            helpAnimation.destroy();
        }
    }
}
