/*
 * Builds one trunk obstacle for the play screen in one of three sizes. The type given to the
 * constructor picks a textured quad, a trunk bitmap and two box outlines in pixels, and the boxes
 * become fixtures of a single Box2D body placed at the given position. draw renders the quad each
 * frame through the renderer's shared shader handles and matrices, scaled and offset by
 * PlayScreen's poScale and poRegPoint. The body stays in the world until destroy removes it and
 * frees the texture. The constructor, draw and destroy all call GLES20, so they need the
 * renderer's current GL context.
 */
package brk.angrygames.angryblack.component.playcomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.OpenGLUtils;
import brk.angrygames.angryblack.R;
import brk.angrygames.angryblack.screen.PlayScreen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Tree {
    private static final String TAG = "Tree";
    public static final int TYPE_SMALL = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_LARGE = 2;

    private Body b2Body;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * Two triangles, (0,1,2) and (0,2,3), that together cover the four corners of the quad; draw
     * passes this array's length, 6, as the element count.
     */
    private short[] drawOrder = { 0, 1, 2, 0, 2, 3 };
    /**
     * Keeps the single texture name in an array so it can be handed straight to glDeleteTextures
     * in destroy; it stays 0 if type matches no case in loadTexture.
     */
    private int[] itextIDs = new int[1];

    private PointF position;
    private int type = TYPE_SMALL;
    private float alpha = 1f;

    public Tree(GL2GameSurfaceRenderer glSurfaceRenderer, PointF position, int type, World box2Dworld) {
        this.position = position;
        this.type = type;
        PointF firstB2ShapePosition = new PointF();
        PointF firstB2ShapeDimention = new PointF();
        PointF secondB2ShapePosition = new PointF();
        PointF secondB2ShapeDimention = new PointF();
        // Each case fills the quad and the two fixture rectangles. Any type other than the three
        // constants matches no case, which leaves vertexBuffer null and all four points at (0, 0).
        switch(type) {
            case TYPE_SMALL: {
                // Each vertex is five floats: x, y, z, then texture u and v. This quad is 64 by
                // 128 pixels centred on the origin, with u running from 1 at x = -32 to 0 at x =
                // 32.
                float[] vertices = {
                        -32f,       64f,    0f, 1f, 0f,
                        -32f,       -64f,   0f, 1f, 1f,
                        32f,        -64f,   0f, 0f, 1f,
                        32f,        64f,    0f, 0f, 0f
                };
                // Each float takes four bytes, and the buffer uses native byte order in a direct
                // allocation for GL; resetting the position to 0 after put makes reads start at
                // the first vertex.
                vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertices).position(0);
                // Fixture centres are offsets from the body origin, and dimensions are full widths
                // and heights, all in pixels; the second, small box is tilted when it is built
                // below.
                firstB2ShapePosition.set(-13f, -3f);
                firstB2ShapeDimention.set(32f, 86f);
                secondB2ShapePosition.set(6f, -23f);
                secondB2ShapeDimention.set(30f, 10f);
                break;
            }
            case TYPE_MEDIUM: {
                // The medium and large quads are both 64 by 256 pixels; only their fixtures
                // differ.
                float[] vertices = {
                        -32f,       128f,   0f, 1f, 0f,
                        -32f,       -128f,  0f, 1f, 1f,
                        32f,        -128f,  0f, 0f, 1f,
                        32f,        128f,   0f, 0f, 0f
                };
                vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertices).position(0);
                firstB2ShapePosition.set(-13f, -41f);
                firstB2ShapeDimention.set(32f, 136f);
                secondB2ShapePosition.set(6f, -87f);
                secondB2ShapeDimention.set(30f, 10f);
                break;
            }
            case TYPE_LARGE: {
                float[] vertices = {
                        -32f,       128f,   0f, 1f, 0f,
                        -32f,       -128f,  0f, 1f, 1f,
                        32f,        -128f,  0f, 0f, 1f,
                        32f,        128f,   0f, 0f, 0f
                };
                vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertices).position(0);
                // The large trunk keeps the medium quad but uses a taller main box, 174 pixels
                // instead of 136, centred at y = -22 rather than -41.
                firstB2ShapePosition.set(-13f, -22f);
                firstB2ShapeDimention.set(32f, 174f);
                secondB2ShapePosition.set(6f, -87f);
                secondB2ShapeDimention.set(30f, 10f);
                break;
            }
        }

        // This call must come after type is assigned, because loadTexture picks the bitmap from
        // it.
        loadTexture(glSurfaceRenderer);

        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        drawListBuffer.put(drawOrder).position(0);

        // Pixels are converted to Box2D units at 30 pixels per unit
        BodyDef bodyDef = new BodyDef();
        // No body type is set, so the BodyDef default, a static body in JBox2D, is used. For
        // example, a tree at (600, 300) pixels is placed at (20, 10) Box2D units.
        bodyDef.position.set(position.x / 30f, position.y / 30f);
        b2Body = box2Dworld.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents, which is why each dimension is halved before the unit
        // conversion. For the small trunk, the 32 by 86 box becomes half extents of about 0.53 by
        // 1.43 units, centred at about (-0.43, -0.1).
        shape.setAsBox((firstB2ShapeDimention.x / 2f) / 30f, (firstB2ShapeDimention.y / 2f) / 30f,
                new Vec2(firstB2ShapePosition.x / 30f, firstB2ShapePosition.y / 30f), 0);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // The same FixtureDef is reused for the second shape, so both fixtures get this
        // restitution and the default values for every other field.
        fixtureDef.restitution = 0.4f;
        b2Body.createFixture(fixtureDef);
        PolygonShape secondShape = new PolygonShape();
        secondShape.setAsBox((secondB2ShapeDimention.x / 2f) / 30f, (secondB2ShapeDimention.y / 2f) / 30f,
                new Vec2(secondB2ShapePosition.x / 30f, secondB2ShapePosition.y / 30f), -0.61086524f);
        fixtureDef.shape = secondShape;
        b2Body.createFixture(fixtureDef);
        B2BodyUserData userData = new B2BodyUserData(3);
        b2Body.setUserData(userData);
    }

    /**
     * Decodes the trunk bitmap that matches the current type and stores the uploaded texture name
     * in itextIDs[0]. It needs the GL context, since it creates a texture.
     */
    public void loadTexture(GL2GameSurfaceRenderer glSurfaceRenderer) {
        Bitmap bmp = null;

        switch(type) {
            case TYPE_SMALL:
                bmp = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.trunk_small);
                itextIDs[0] = OpenGLUtils.LoadTexture(bmp);
                break;
            case TYPE_MEDIUM:
                bmp = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.trunk_medium);
                itextIDs[0] = OpenGLUtils.LoadTexture(bmp);
                break;
            case TYPE_LARGE:
                bmp = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.trunk_large);
                itextIDs[0] = OpenGLUtils.LoadTexture(bmp);
                break;
        }
    }

    /**
     * Points the position and texture-coordinate attributes at the vertex buffer, builds the
     * transform and draws the six indices. It overwrites the renderer's m_fModelMatrix and
     * m_fVPMatrix, which other objects also use.
     */
    public void draw(GL2GameSurfaceRenderer glSurfaceRenderer) {
        // Prepare the handles
        vertexBuffer.position(0);
        // The stride is 4 * 5 = 20 bytes, one whole vertex. Moving the buffer position to 3 next
        // makes the texture coordinates start at the fourth float of each vertex.
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);
        GLES20.glUniform1f(glSurfaceRenderer.iAlpha, alpha);

        // Calculate Model View Projection Transformation
        Matrix.setIdentityM(glSurfaceRenderer.m_fModelMatrix, 0);
        // The model offset is the registration point plus the position scaled by poScale, negated.
        // For example, poRegPoint (100, 0), poScale 0.5 and position (200, 50) give a translation
        // of (-200, -25, 1).
        Matrix.translateM(glSurfaceRenderer.m_fModelMatrix, 0, -(PlayScreen.poRegPoint.x + (position.x * PlayScreen.poScale)),
                -(PlayScreen.poRegPoint.y + (position.y * PlayScreen.poScale)), 1f);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fViewMatrix, 0, glSurfaceRenderer.m_fModelMatrix, 0);
        // With projection on the left of this second product, the result is projection × view ×
        // model.
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fProjMatrix, 0, glSurfaceRenderer.m_fVPMatrix, 0);
        // scaleM multiplies on the right, so the scale acts on vertex coordinates before the
        // translation; at poScale 0.5 the 64 by 128 quad is drawn 32 by 64. The z factor of 0
        // flattens vertex depth, which is already 0 here.
        Matrix.scaleM(glSurfaceRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0f);
        GLES20.glUniformMatrix4fv(glSurfaceRenderer.iVPMatrix, 1, false, glSurfaceRenderer.m_fVPMatrix, 0);

        // Draw the primitive
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, itextIDs[0]);
        GLES20.glUniform1i(glSurfaceRenderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Removes the physics body and deletes the texture. The Tree must not be drawn afterwards,
     * because its texture name no longer refers to a texture.
     */
    public void destroy(World box2Dworld) {
        box2Dworld.destroyBody(b2Body);
        GLES20.glDeleteTextures(1, itextIDs, 0);
    }
}
