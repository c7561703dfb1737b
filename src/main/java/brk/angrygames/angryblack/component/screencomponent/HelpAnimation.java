/*
 * Plays a looping help animation from a sprite sheet of 400 by 200 frames laid out 5 across and 2
 * down. Only one frame is on the GPU at a time. Every 30 calls to update, createTexture deletes
 * the current texture, copies the next frame into a 512 by 256 bitmap and uploads it, and draw
 * shows that texture on a 512 by 256 quad. The sheet bitmap stays in memory until destroy recycles
 * it, so destroy must be the last call.
 */
package brk.angrygames.angryblack.component.screencomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.OpenGLUtils;
import brk.angrygames.angryblack.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class HelpAnimation {
    private static final String TAG = "HelpAnimation";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private Bitmap sprite;
    private short[] drawOrder = { 0, 1, 2, 0, 2, 3 };
    private int[] itextIDs = new int[1];

    private PointF position;
    private float alpha = 1f;

    /**
     * This counter starts at 10 rather than 0, so the first frame change comes after 20 updates
     * instead of 30.
     */
    private int gameFrameCount = 10;
    private int frameColumn = 5;
    private int frameRow = 2;
    private int frameIndex = 0;
    /**
     * These are the pixel dimensions of one frame in the sheet, which is read as frameColumn by
     * frameRow frames of this size.
     */
    private int graphicWidth = 400;
    private int graphicHeight = 200;

    public HelpAnimation(GL2GameSurfaceRenderer glSurfaceRenderer, PointF position) {
        this.position = position;

        float[] vertices = {
                -512f,      0f,     0f, 1f, 0f,
                -512f,      -256f,  0f, 1f, 1f,
                0f,         -256f,  0f, 0f, 1f,
                0f,         0f,     0f, 0f, 0f
        };
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        drawListBuffer.put(drawOrder).position(0);

        sprite = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.help_popup_sprite);

        createTexture();
    }

    public void update() {
        gameFrameCount++;

        // The frame advances once every 30 updates, and the new texture is built after frameIndex
        // moves on.
        if(gameFrameCount >= 30) {
            gameFrameCount = 0;

            frameIndex++;
            // The index wraps after the tenth frame, so frameIndex stays in the range 0 to 9.
            if(frameIndex == (frameColumn * frameRow)) {
                frameIndex = 0;
            }

            createTexture();
        }
    }

    private void createTexture() {
        // On the first call, from the constructor, the slot still holds 0, which glDeleteTextures
        // ignores.
        GLES20.glDeleteTextures(1, itextIDs, 0);

        // Column and row come from frameIndex. For example, frameIndex 7 gives column 2 and row 1,
        // so bmpX = 800, bmpY = 200, and the source rect is (800, 200, 1200, 400).
        int bmpX = frameIndex % frameColumn * graphicWidth,
            bmpY = frameIndex / frameColumn * graphicHeight;
        Rect srcRect = new Rect(bmpX, bmpY, bmpX + graphicWidth, bmpY + graphicHeight),
                destRect = new Rect(0, 0, graphicWidth, graphicHeight);
        // The frame is drawn into the top-left 400 by 200 of this 512 by 256 bitmap; the remaining
        // area stays transparent, and the bitmap's size matches the 512 by 256 quad.
        Bitmap texture = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        Canvas textureCanvas = new Canvas(texture);
        textureCanvas.drawBitmap(sprite, srcRect, destRect, null);

        itextIDs[0] = OpenGLUtils.LoadTexture(texture);
    }

    public void draw(GL2GameSurfaceRenderer glSurfaceRenderer) {
        // Prepare the handles
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);
        GLES20.glUniform1f(glSurfaceRenderer.iAlpha, alpha);

        // Calculate Model View Projection Transformation
        Matrix.setIdentityM(glSurfaceRenderer.m_fModelMatrix, 0);
        Matrix.translateM(glSurfaceRenderer.m_fModelMatrix, 0, -position.x, -position.y, 1f);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fViewMatrix, 0, glSurfaceRenderer.m_fModelMatrix, 0);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fProjMatrix, 0, glSurfaceRenderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glSurfaceRenderer.iVPMatrix, 1, false, glSurfaceRenderer.m_fVPMatrix, 0);

        // Draw the primitive
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, itextIDs[0]);
        GLES20.glUniform1i(glSurfaceRenderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void destroy() {
        GLES20.glDeleteTextures(1, itextIDs, 0);
        sprite.recycle();
    }
}
