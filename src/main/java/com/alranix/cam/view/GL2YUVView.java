/*
 * Shows decoded video through OpenGL ES 2.0. The constructors set up a GLSurfaceView with the
 * custom context factory and config chooser, and register the view as its own renderer. The
 * drawing itself is done by H264ToYuv's static gl calls on the render thread. onSurfaceChanged and
 * setVideoSize reinitialise H264ToYuv with the video size, and onDrawFrame draws once, or into two
 * side-by-side viewports in split mode.
 */
package com.alranix.cam.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.alranix.ffmpeg.libs.H264ToYuv;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2YUVView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Larger and smaller surface sides, recorded in onSurfaceChanged and used as the viewport
     * width and height.
     */
    private int maxSurfaceSize;
    private int minSurfaceSize;
    private boolean splitScreen;
    private int videoWidth = 640;
    private int videoHeight = 480;

    public GL2YUVView(Context context) {
        super(context);
        initView(false, 0, 0);
    }

    public GL2YUVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(false, 0, 0);
    }

    public GL2YUVView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        initView(translucent, depth, stencil);
    }

    private void initView(boolean translucent, int depth, int stencil) {
        Log.e(TAG, " init" + Thread.currentThread().getId());
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new EglContextFactory());
        // Translucent surfaces need an 8-bit alpha channel; opaque ones use RGB 565 with no alpha,
        // which must match a config exactly.
        setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8, depth, stencil)
                : new EglConfigChooser(5, 6, 5, 0, depth, stencil));
        setEGLContextClientVersion(2);
        // The factory and chooser must be set before setRenderer, which starts the render thread;
        // the render mode can only be set after it.
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    public void setVideoSize(int w, int h) {
        // Re-initialises only when the size differs, on the render thread, which holds the GL
        // context.
        if (videoWidth != w || videoHeight != h) {
            videoWidth = w;
            videoHeight = h;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    H264ToYuv.glDeInit();
                    H264ToYuv.glInit(videoWidth, videoHeight);
                }
            });
        }
    }

    static String TAG = "GL2JNIView";

    @Override
    public void onDrawFrame(GL10 gl) {
        if (splitScreen) {
            // Example: a 1280x720 surface gives two 640x720 viewports, at x 0 and x 640.
            gl.glViewport(0, 0, maxSurfaceSize / 2, minSurfaceSize);
            H264ToYuv.glDraw();
            gl.glViewport(maxSurfaceSize / 2, 0, maxSurfaceSize / 2, minSurfaceSize);
            H264ToYuv.glDraw();
        } else {
            gl.glViewport(0, 0, maxSurfaceSize, minSurfaceSize);
            H264ToYuv.glDraw();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        H264ToYuv.glDeInit();
        H264ToYuv.glInit(videoWidth, videoHeight);
        Log.e("onsurfacechanged", "w:" + width + " h :" + height);
        // Only the first call records the sizes; later calls keep them.
        if (minSurfaceSize == 0) {
            minSurfaceSize = Math.min(width, height);
            maxSurfaceSize = Math.max(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
}
