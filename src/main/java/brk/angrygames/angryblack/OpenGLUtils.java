package brk.angrygames.angryblack;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class OpenGLUtils {
    /**
     * Uploads the bitmap as a GL_TEXTURE_2D on the current context and returns its id. The bitmap
     * is recycled here, as no caller does.
     */
    public static int LoadTexture(Bitmap bmp) {
        int[] textureIDs = new int[1];
        GLES20.glGenTextures(1, textureIDs, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        // No mipmaps are made, so the min filter must not be a mipmap one, or the texture is
        // incomplete and samples black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
        return textureIDs[0];
    }
}
