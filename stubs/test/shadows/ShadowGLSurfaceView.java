/*
 * Stand-in for the device's GL under Robolectric: it keeps the renderer instead of starting a
 * GLThread, runs queued events and render requests on one thread of its own, and brings the surface
 * up (created once, then changed and drawn) when the view is laid out at a new size.
 */
package shadows;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop && created) return;
            try {
                glThread.submit(() -> {
                    // The renderer gets null for the GL and EGLConfig arguments, where
                    // GLSurfaceView passes live ones.
                    if (!created) renderer.onSurfaceCreated(null, null);
                    created = true;
                    renderer.onSurfaceChanged(null, right - left, bottom - top);
                    renderer.onDrawFrame(null);
                }).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The mode is ignored: each requestRender draws one frame and nothing draws continuously,
     * unlike GLSurfaceView's default continuous mode.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void queueEvent(Runnable runnable) {
        glThread.execute(runnable);
    }

    @Implementation
    protected void requestRender() {
        glThread.execute(() -> renderer.onDrawFrame(null));
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
