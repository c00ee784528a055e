/*
 * Runs a task on the GL thread. Afterwards, only when processFilters is set and ReleaseEvent has
 * not released the handler, the filters are reprocessed and a render is requested so the result
 * shows.
 */
package glview;

/**
 * A GL-thread event: runs its runnable and, when asked, has the image handler process its filters
 * so that the change shows.
 */
public class RunnableEvent implements Runnable {
    public GLFilterView view;
    public Runnable runnable;
    public boolean processFilters;

    public RunnableEvent(GLFilterView view, Runnable runnable, boolean processFilters) {
        this.view = view;
        this.runnable = runnable;
        this.processFilters = processFilters;
    }

    @Override
    public void run() {
        this.runnable.run();
        if (this.processFilters && this.view.glHandler != null) {
            this.view.glHandler.processFilters();
            this.view.requestRender();
        }
    }
}
