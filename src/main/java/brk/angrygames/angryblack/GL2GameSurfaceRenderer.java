package brk.angrygames.angryblack;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import brk.angrygames.angryblack.screen.CreditScreen;
import brk.angrygames.angryblack.screen.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the current screen on the GL thread with one textured-quad shader. Positions are view
 * pixels from the top-left, y down: a model point (x, y) drawn at (px, py) lands on view pixel
 * (px - x, py - y).
 */
public class GL2GameSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GL2GameSurfaceRenderer";
    /**
     * Positions go through the view-projection matrix only, so each draw call must supply vertices
     * already placed in view pixels.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoords;\n" +
            "varying vec2 vTexCoords;\n" +
            "void main() {\n" +
            "    gl_Position = uVPMatrix * aPosition;\n" +
            "    vTexCoords = aTexCoords;\n" +
            "}\n";
    /**
     * Bitmaps are premultiplied, so scaling all four channels by uAlpha fades colour and coverage
     * together.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uAlpha;\n" +
            "varying vec2 vTexCoords;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoords) * uAlpha;\n" +
            "}\n";

    public Context context;
    public int iPosition;
    public int iTexCoords;
    public int iVPMatrix;
    public int iTexLoc;
    public int iAlpha;
    public float[] m_fModelMatrix = new float[16];
    public float[] m_fVPMatrix = new float[16];
    public float[] m_fViewMatrix = new float[16];
    public float[] m_fProjMatrix = new float[16];
    /**
     * The view's width and height in pixels, set when the surface changes.
     */
    public PointF viewSize = new PointF();
    public Screen screen;

    public GL2GameSurfaceRenderer(Context context) {
        this.context = context;
    }

    /**
     * Runs again on every new GL context, so the program and locations are rebuilt here because
     * ids from a lost context mean nothing.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This program stays in use for the whole context; no other shown code selects a program.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        iPosition = GLES20.glGetAttribLocation(program, "aPosition");
        iTexCoords = GLES20.glGetAttribLocation(program, "aTexCoords");
        iVPMatrix = GLES20.glGetUniformLocation(program, "uVPMatrix");
        iTexLoc = GLES20.glGetUniformLocation(program, "uTexture");
        iAlpha = GLES20.glGetUniformLocation(program, "uAlpha");
        // Both arrays are enabled once per context, so every draw must set both attribute
        // pointers.
        GLES20.glEnableVertexAttribArray(iPosition);
        GLES20.glEnableVertexAttribArray(iTexCoords);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The first context starts the credits; a new one only needs the textures again.
        if(screen == null) {
            screen = new CreditScreen(this);
        } else {
            screen.loadTexture();
        }
    }

    /**
     * viewSize is set in place, not replaced: the credits' skip button holds this same PointF as
     * its size, so a new object would leave it at the old size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewSize.set(width, height);
        // Seen from +z with up along -y, both axes are turned round, and the projection puts 0 at
        // the top of the view.
        Matrix.setLookAtM(m_fViewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, -1f, 0f);
        // With the eye at z 5, the z 0 plane lies 5 away, inside the near 1 to far 10 range. At
        // 800 by 480, x 0 to 800 spans the full width.
        Matrix.orthoM(m_fProjMatrix, 0, 0f, width, height, 0f, 1f, 10f);
    }

    /**
     * Update runs before draw, and draw reads the screen field again, so a screen swapped in
     * during update is drawn in that same frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        screen.update();
        screen.draw();
    }

    /**
     * Must be called on the GL thread; MainActivity queues it there.
     */
    public void onTouchEvent(PointF location) {
        screen.onTouchEvent(location);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
