/*
 * GLSurfaceView that is its own renderer and draws only on request. The image handler is made on
 * the GL thread when the surface is created and is loaded from the last bitmap given. Setters
 * store their values on the UI thread and queue the handler calls, which do nothing while no
 * handler exists. onDrawFrame clears the frame and draws the handler's result inside a viewport
 * that keeps the picture's aspect ratio.
 */
package glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.nativePort.CGEImageHandler;

import viewport.Viewport;

/**
 * The GL image view: it renders its picture through an image handler that exists while the surface
 * does, fitted into the view. Work on the handler is queued on the GL thread.
 */
public class GLFilterView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Created and used on the GL thread; it is null until the first surface exists and is replaced
     * when the surface is created again.
     */
    public CGEImageHandler glHandler;
    private RenderCallback surfaceCreatedCallback;
    /**
     * These fields are volatile because the UI thread writes them and the GL thread reads them.
     * The viewport is replaced whole, never changed in place, so a frame always reads a consistent
     * one.
     */
    private volatile Bitmap imageBitmap;
    private volatile Viewport renderViewport = new Viewport(0, 0, 0, 0);

    public GLFilterView(Context context) {
        this(context, null);
    }

    public GLFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEGLContextClientVersion(2);
        this.setRenderer(this);
        // In this mode a frame is drawn only after requestRender, which each queued change calls.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CGEImageHandler getImageHandler() {
        return this.glHandler;
    }

    public Viewport getRenderViewport() {
        return this.renderViewport;
    }

    public void setSurfaceCreatedCallback(RenderCallback callback) {
        this.surfaceCreatedCallback = callback;
    }

    public void setImageBitmap(final Bitmap bitmap) {
        this.imageBitmap = bitmap;
        // Before layout the size is 0, which gives an empty viewport until onSurfaceChanged fits
        // it again.
        this.fitViewport(this.getWidth(), this.getHeight());
        this.queueEvent(() -> {
            // If no handler exists yet, onSurfaceCreated loads imageBitmap once one does.
            if (this.glHandler != null) {
                this.glHandler.initWithBitmap(bitmap);
                this.requestRender();
            }
        });
    }

    public void setFilterWithConfig(final String config) {
        this.queueEvent(() -> {
            if (this.glHandler != null) {
                this.glHandler.setFilterWithConfig(config);
                this.requestRender();
            }
        });
    }

    public void runOnRender(boolean processFilters, Runnable runnable) {
        this.queueEvent(new RunnableEvent(this, runnable, processFilters));
    }

    /**
     * Hands the rendered result to the callback, on the GL thread.
     */
    public void getResultBitmap(final CaptureCallback callback) {
        this.queueEvent(() -> callback.onCaptured(this.glHandler.getResultBitmap()));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.glHandler = new CGEImageHandler();
        if (this.imageBitmap != null) {
            // A recreated surface gets a new handler, which is loaded again from the kept bitmap.
            this.glHandler.initWithBitmap(this.imageBitmap);
        }
        if (this.surfaceCreatedCallback != null) {
            this.surfaceCreatedCallback.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.fitViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing first leaves the bars outside the viewport blank.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (this.glHandler != null) {
            Viewport viewport = this.renderViewport;
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
            this.glHandler.drawResult();
        }
    }

    /**
     * The picture, scaled to fit the view and centred in it; the whole view while there is none.
     */
    private void fitViewport(int width, int height) {
        Bitmap bitmap = this.imageBitmap;
        if (bitmap == null) {
            this.renderViewport = new Viewport(0, 0, width, height);
            return;
        }
        // Example: a 2000 by 1000 picture in a 1080 by 1920 view scales by min(0.54, 1.92) = 0.54
        // to 1080 by 540, which gives the viewport (0, 690, 1080, 540).
        float scale = Math.min((float)width / bitmap.getWidth(), (float)height / bitmap.getHeight());
        int fitWidth = Math.round(bitmap.getWidth() * scale);
        int fitHeight = Math.round(bitmap.getHeight() * scale);
        this.renderViewport = new Viewport((width - fitWidth) / 2, (height - fitHeight) / 2, fitWidth, fitHeight);
    }

    public static interface RenderCallback {
        public void onSurfaceCreated();
    }

    public static interface CaptureCallback {
        public void onCaptured(Bitmap bitmap);
    }
}
