/*
 * Picks an EGL configuration for an OpenGL ES 2.0 surface. EGL is first asked for every config
 * with at least 4 bits per colour channel and ES 2 rendering. From those, the first config with
 * exactly the requested red, green, blue and alpha sizes, and at least the requested depth and
 * stencil, is returned. GLSurfaceView calls chooseConfig when it sets up its EGL display.
 */
package com.alranix.cam.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Bit passed with EGL_RENDERABLE_TYPE to ask only for configs usable with OpenGL ES 2.
     */
    private static int EGL_OPENGL_ES2_BIT = 4;
    private static int[] configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE};

    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int depthSize;
    protected int stencilSize;
    protected int alphaSize;
    /**
     * One-element out-buffer for eglGetConfigAttrib, reused by every attribute query on this
     * instance.
     */
    private int[] attribValue = new int[1];

    public EglConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        redSize = red;
        greenSize = green;
        blueSize = blue;
        alphaSize = alpha;
        depthSize = depth;
        stencilSize = stencil;
    }

    /**
     * Returns defaultValue when the query fails, so a failed read counts as 0 in
     * chooseMatchingConfig.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int r = defaultValue;
        if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
            r = attribValue[0];
        }
        return r;
    }

    public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // Depth and stencil may exceed the request, but colour and alpha sizes must match
            // exactly; for example, a request for 5,6,5,0 skips an 8,8,8,8 config.
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        // Null when no config matches; chooseConfig returns it unchanged.
        return null;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // This first call passes a null array, so it only counts the matches into num_config and
        // the array can be sized.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        return this.chooseMatchingConfig(egl, display, configs);
    }
}
