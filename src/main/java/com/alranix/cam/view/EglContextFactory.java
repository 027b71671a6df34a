/*
 * Creates and destroys the EGL contexts for GLSurfaceView, asking for an OpenGL ES 2.0 context and
 * logging any EGL errors before and after creation through GL2YUVView's helper.
 */
package com.alranix.cam.view;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    private static int CONTEXT_CLIENT_VERSION = 12440;
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        Log.w(GL2YUVView.TAG, "creating OpenGL ES 2.0 context");
        // Drains errors left from earlier calls, so the check after creation reports only this
        // call's errors.
        GL2YUVView.checkEglError("Before eglCreateContext", egl);
        int[] attrib_list = {CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        GL2YUVView.checkEglError("After eglCreateContext", egl);
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
