/*
 * Compiles one shader program per instance that draws a textured full-screen quad: the vertex
 * shader applies the MVP to positions and a texture matrix to coordinates, and the fragment shader
 * samples either a 2D or an external OES texture. The quad lives in a vertex buffer uploaded once;
 * draw binds program, texture and buffer, draws, and unbinds them again. Static helpers create and
 * delete the OES camera texture. All GL names belong to the EGL context current at construction.
 */
package com.brabetix.authenticcamera.widget.glcamera.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture helpers, and a drawer that puts one texture on a full-screen quad with GLES 2.0. A
 * drawer must be built, used and released on a thread whose EGL context is current.
 */
public class GlTextures {

    private static final String TAG = "GlTextures";

    /**
     * Both attributes are fed only two floats, so GL fills z with 0 and w with 1; that w lets the
     * translation column of each matrix, such as the 1, 1 in FrameDrawer's back matrix, take
     * effect.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * The quad as a triangle strip: x, y of the four corners (bottom-left, bottom-right, top-left,
     * top-right), then their s, t texture coordinates.
     */
    private static final float[] QUAD = {
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f,
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    };
    private static final int FLOAT_SIZE = 4;
    /**
     * Byte offset of the texture coordinates in the buffer: 8 position floats times 4 bytes gives
     * 32.
     */
    private static final int TEX_COORD_OFFSET = 8 * FLOAT_SIZE;

    /**
     * GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D, fixed per instance to match the sampler type
     * compiled into the shader.
     */
    private final int target;
    /**
     * Kept per instance and uploaded on each draw, so setMatrix takes effect at the next draw.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * 0 after release, which tells a later release that the program is already gone.
     */
    private int program;
    private int vertexBuffer;
    private int positionLoc;
    private int texCoordLoc;
    private int mvpMatrixLoc;
    private int texMatrixLoc;
    private int samplerLoc;

    /**
     * Compiles the program and uploads the quad. isOES false samples a GL_TEXTURE_2D, true the
     * camera's GL_TEXTURE_EXTERNAL_OES. The MVP starts as identity.
     */
    public GlTextures(boolean isOES) {
        target = isOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The #extension line must precede every other statement, so it is prepended before the
        // precision line; samplerExternalOES exists only with that extension.
        String fragmentShader = (isOES ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform " + (isOES ? "samplerExternalOES" : "sampler2D") + " sTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
        program = createProgram(VERTEX_SHADER, fragmentShader);
        // Locations are looked up once after linking; -1 means the name is not active in the
        // program.
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        samplerLoc = GLES20.glGetUniformLocation(program, "sTexture");

        // GL reads client memory directly, so the data must sit in a direct buffer in the
        // platform's byte order.
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so glBufferData copies from the first float.
        quad.put(QUAD).position(0);
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vertexBuffer = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        // Copied into GL's buffer once, so the FloatBuffer is not needed after this.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, QUAD.length * FLOAT_SIZE, quad,
                GLES20.GL_STATIC_DRAW);
        // Unbound so later client-array attribute calls on this context are not read as buffer
        // offsets.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Creates a camera texture (GL_TEXTURE_EXTERNAL_OES) with linear filters, clamped to edge.
     */
    public static int createOESTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glBindTexture(target, textures[0]);
        // External OES textures allow no mipmaps and only clamp-to-edge wrapping, so these are the
        // settings the extension permits.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    /**
     * Deletes a texture made on the current context. 0 and unknown names are ignored by GL.
     */
    public static void deleteTexture(int textureId) {
        // Works for any texture name, and is also used for the offscreen 2D colour texture.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Sets the MVP used by later draws, copied from the 16 floats of m at offset.
     */
    public void setMatrix(float[] m, int offset) {
        // m must hold at least offset + 16 floats, or arraycopy throws.
        System.arraycopy(m, offset, mvpMatrix, 0, 16);
    }

    /**
     * Draws the texture over the current viewport. texMatrix (its first 16 floats) transforms the
     * quad's texture coordinates, as SurfaceTexture.getTransformMatrix gives it.
     */
    public void draw(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(program);
        // Unit 0 is activated and the sampler set to 0, so the shader reads the texture bound
        // here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniform1i(samplerLoc, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        // GLES 2.0 requires transpose to be false, so matrices must already be column-major, as
        // android.opengl.Matrix builds them.
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // The int-offset form reads from the bound buffer: positions start at byte 0 and
        // coordinates at byte 32, each as 2 floats with an 8-byte stride.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 2 * FLOAT_SIZE, 0);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * FLOAT_SIZE,
                TEX_COORD_OFFSET);
        // Four vertices in strip order make two triangles, (BL, BR, TL) and (BR, TL, TR), which
        // cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes, buffer, texture and program are all unbound, so other GL code on this
        // context starts from default bindings.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes the program and the quad's buffer. A second call does nothing.
     */
    public void release() {
        // Guarded by 0, so a second call does not delete names that GL may have handed out again.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (vertexBuffer != 0) {
            GLES20.glDeleteBuffers(1, new int[]{vertexBuffer}, 0);
            vertexBuffer = 0;
        }
    }

    /**
     * Compiles and links the two shaders; throws with the GL log when either step fails.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders are only flagged here; GL frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On failure the program is deleted before throwing, so a failed build leaves no program
        // behind.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            Log.e(TAG, "link failed: " + log);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 (GL_FALSE) means the compile failed; the log is read before the shader is
        // deleted, since the log goes with the shader.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            Log.e(TAG, "compile failed (" + type + "): " + log);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
