/*
 * Draws the credits panel as two textured quads stacked vertically: a 512 by 128 logo and,
 * directly after it, a 512 by 1024 names image. Both are placed from the quad corner that sits at
 * (0, 0) in their vertex data. The constructor fills the vertex and index buffers and uploads both
 * bitmaps. draw then renders the logo and the names in that order through the renderer's shared
 * shader handles and matrices, and destroy deletes both textures.
 */
package brk.angrygames.angryblack.component.screencomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import brk.angrygames.angryblack.GL2GameSurfaceRenderer;
import brk.angrygames.angryblack.OpenGLUtils;
import brk.angrygames.angryblack.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CreditDetails {
    private static final String TAG = "CreditDetails";
    private FloatBuffer logoVertexBuffer;
    private FloatBuffer namesVertexBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * Slot 0 holds the logo texture and slot 1 the names texture, so destroy can delete both in
     * one call.
     */
    private int[] itextIDs = new int[2];

    public PointF position;
    public float height = 1142f;
    private float alpha = 1f;

    public CreditDetails(GL2GameSurfaceRenderer glSurfaceRenderer, PointF position) {
        this.position = position;

        // Both quads span x from -512 to 0 and y from 0 to a negative value, with five floats per
        // vertex (x, y, z, u, v); the logo is 128 high and the names 1024.
        float[] logoVertices = {
                -512f,      0f,     0f, 1f, 0f,
                -512f,      -128f,  0f, 1f, 1f,
                0f,         -128f,  0f, 0f, 1f,
                0f,         0f,     0f, 0f, 0f
        };

        float[] namesVertices = {
                -512f,      0f,     0f, 1f, 0f,
                -512f,      -1024f, 0f, 1f, 1f,
                0f,         -1024f, 0f, 0f, 1f,
                0f,         0f,     0f, 0f, 0f
        };

        // Both quads share this index buffer, because each has four vertices in the same order.
        short[] drawOrder = { 0, 1, 2, 0, 2, 3 };

        logoVertexBuffer = ByteBuffer.allocateDirect(logoVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        logoVertexBuffer.put(logoVertices).position(0);

        namesVertexBuffer = ByteBuffer.allocateDirect(namesVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        namesVertexBuffer.put(namesVertices).position(0);

        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        drawListBuffer.put(drawOrder).position(0);

        loadTexture(glSurfaceRenderer);
    }

    /**
     * Needs a current GL context. The logo goes into slot 0 and the names into slot 1, which is
     * the order draw relies on.
     */
    public void loadTexture(GL2GameSurfaceRenderer glSurfaceRenderer) {
        Bitmap bmp = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.credit_logo);
        itextIDs[0] = OpenGLUtils.LoadTexture(bmp);
        bmp = BitmapFactory.decodeResource(glSurfaceRenderer.context.getResources(), R.drawable.credit_names);
        itextIDs[1] = OpenGLUtils.LoadTexture(bmp);
    }

    public void draw(GL2GameSurfaceRenderer glSurfaceRenderer) {
        // Draw logo
        // Prepare the handles
        logoVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, logoVertexBuffer);
        logoVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, logoVertexBuffer);
        GLES20.glUniform1f(glSurfaceRenderer.iAlpha, alpha);

        // Calculate Model View Projection Transformation
        Matrix.setIdentityM(glSurfaceRenderer.m_fModelMatrix, 0);
        // For example, position (300, 500) gives a logo translation of (-300, -500, 1).
        Matrix.translateM(glSurfaceRenderer.m_fModelMatrix, 0, -position.x, -position.y, 1f);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fViewMatrix, 0, glSurfaceRenderer.m_fModelMatrix, 0);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fProjMatrix, 0, glSurfaceRenderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glSurfaceRenderer.iVPMatrix, 1, false, glSurfaceRenderer.m_fVPMatrix, 0);

        // Draw the primitive
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, itextIDs[0]);
        GLES20.glUniform1i(glSurfaceRenderer.iTexLoc, 0);
        // The count of 6 is the length of the shared index list.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Draw names
        // Prepare the handles
        namesVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, namesVertexBuffer);
        namesVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glSurfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, namesVertexBuffer);
        GLES20.glUniform1f(glSurfaceRenderer.iAlpha, alpha);

        // Calculate Model View Projection Transformation
        Matrix.setIdentityM(glSurfaceRenderer.m_fModelMatrix, 0);
        // The extra 128 equals the logo height, so the names start where the logo ends; for
        // position (300, 500), this quad is translated by (-300, -628, 1).
        Matrix.translateM(glSurfaceRenderer.m_fModelMatrix, 0, -position.x, -(position.y + 128f), 1f);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fViewMatrix, 0, glSurfaceRenderer.m_fModelMatrix, 0);
        Matrix.multiplyMM(glSurfaceRenderer.m_fVPMatrix, 0, glSurfaceRenderer.m_fProjMatrix, 0, glSurfaceRenderer.m_fVPMatrix, 0);
        // The matrix is uploaded again because the names use a different translation from the
        // logo.
        GLES20.glUniformMatrix4fv(glSurfaceRenderer.iVPMatrix, 1, false, glSurfaceRenderer.m_fVPMatrix, 0);

        // Draw the primitive
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, itextIDs[1]);
        GLES20.glUniform1i(glSurfaceRenderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Frees both GL textures; it needs the GL context, and the object must not be drawn
     * afterwards.
     */
    public void destroy() {
        GLES20.glDeleteTextures(2, itextIDs, 0);
    }
}
