/*
 * Frees the view's image handler on the GL thread and then nulls the field, which RunnableEvent
 * checks before processing filters.
 */
package glview;

/**
 * A GL-thread event that releases the view's image handler.
 */
public class ReleaseEvent implements Runnable {
    public GLFilterView view;

    public ReleaseEvent(GLFilterView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.glHandler.release();
        this.view.glHandler = null;
    }
}
