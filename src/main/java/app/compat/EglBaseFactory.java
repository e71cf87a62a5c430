/*
 * Builds EglBase instances, choosing the EGL 1.0 or EGL 1.4 implementation from the type of the
 * shared context passed in. The convenience creators all funnel into createWithContextAndConfig,
 * which dispatches to the typed Egl10 and Egl14 creators. Those unwrap a context wrapper to its
 * raw EGL handle before constructing the implementation. getClientVersion separately reads the
 * GLES version implied by a config attribute list.
 */
package app.compat;

import androidx.annotation.Nullable;

import javax.microedition.khronos.egl.EGLContext;

import org.leiartc.EglBase;
import org.leiartc.EglBase10;
import org.leiartc.EglBase10Impl;
import org.leiartc.EglBase14;
import org.leiartc.EglBase14Impl;

/**
 * Static factory methods for creating EglBase instances.
 */
public final class EglBaseFactory {
    public static EglBase.ConfigBuilder newConfigBuilder() {
        return new EglBase.ConfigBuilder();
    }

    /**
     * Passes no shared context, so the dispatch below picks EGL 1.4.
     */
    public static EglBase createDefault() {
        return app.compat.EglBaseFactory.createWithContextAndConfig(
                null /* sharedContext */, EglBase.CONFIG_PLAIN);
    }

    public static EglBase createWithContext(EglBase.Context sharedContext) {
        return app.compat.EglBaseFactory.createWithContextAndConfig(
                sharedContext, EglBase.CONFIG_PLAIN);
    }

    public static EglBase createWithContextAndConfig(@Nullable final EglBase.Context sharedContext, final int[] configAttributes) {
        // With no context to match, EGL 1.4 is the default; EGL 1.0 is reached only through an
        // EglBase10.Context.
        if (sharedContext == null) {
            return app.compat.EglBaseFactory.createEgl14Default(configAttributes);
        } else if (sharedContext instanceof EglBase14.Context) {
            return app.compat.EglBaseFactory.createEgl14FromContext((EglBase14.Context) sharedContext,
                    configAttributes);
        } else if (sharedContext instanceof EglBase10.Context) {
            return app.compat.EglBaseFactory.createEgl10FromContext(
                    (EglBase10.Context) sharedContext, configAttributes);
        }
        // Any other Context implementation is rejected instead of guessed at.
        throw new IllegalArgumentException("Unrecognized Context");
    }

    public static EglBase10 createEgl10FromRaw(EGLContext eglContext, int[] configAttributes) {
        return new EglBase10Impl(eglContext, configAttributes);
    }

    public static EglBase10 createEgl10FromContext(EglBase10.Context sharedContext, int[] configAttributes) {
        // A null wrapper becomes a null raw context, the same result as createEgl10Default.
        return new EglBase10Impl(
                sharedContext == null ? null : sharedContext.getRawContext(), configAttributes);
    }

    public static EglBase10 createEgl10Default(int[] configAttributes) {
        return new EglBase10Impl(
                /* eglContext= */ null, configAttributes);
    }

    public static EglBase14 createEgl14FromRaw(
            android.opengl.EGLContext eglContext, int[] configAttributes) {
        return new EglBase14Impl(eglContext, configAttributes);
    }

    public static EglBase14 createEgl14FromContext(
            EglBase14.Context sharedContext, int[] configAttributes) {
        // A null wrapper becomes a null raw context, the same result as createEgl14Default.
        return new EglBase14Impl(
                sharedContext == null ? null : sharedContext.getRawContext(), configAttributes);
    }

    public static EglBase14 createEgl14Default(int[] configAttributes) {
        return new EglBase14Impl(
                /* eglContext= */ null, configAttributes);
    }

    public static int getClientVersion(int[] configAttributes) {
        // Attributes come as key/value pairs, so the loop stops one short of the end to keep i + 1
        // in range; it tests every index, not only even ones. Example: {EGL_RENDERABLE_TYPE, 4,
        // EGL_NONE} returns 2.
        for (int i = 0; i < configAttributes.length - 1; ++i) {
            if (configAttributes[i]
                    == android.opengl.EGL14.EGL_RENDERABLE_TYPE) {
                switch (configAttributes[i + 1]) {
                    case 4: // EGL_OPENGL_ES2_BIT
                        return 2;
                    case 64: // EGL_OPENGL_ES3_BIT_KHR
                        return 3;
                    default:
                        return 1;
                }
            }
        }
        // An empty array or one without a renderable-type key yields 1.
        return 1;
    }
}
