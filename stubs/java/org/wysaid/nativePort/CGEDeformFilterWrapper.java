/*
 * Stand-in for the native GPU image-filter library's deform filter, a renderer that cannot run here.
 * It keeps the deform steps applied since the last restore(), one line each, so that they can be
 * read; it does no pixel work.
 */
package org.wysaid.nativePort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CGEDeformFilterWrapper {
    public final int width;
    public final int height;
    public final List<String> steps = new ArrayList<String>();

    private CGEDeformFilterWrapper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper(width, height);
    }

    public void setUndoSteps(int steps) {
    }

    public long getNativeAddress() {
        // Gives the object's identity hash code, where the library gives the address of its native
        // filter.
        return System.identityHashCode(this);
    }

    public void restore() {
        this.steps.clear();
    }

    public void release(boolean withContext) {
        this.steps.clear();
    }

    public void bloatDeform(float x, float y, float width, float height, float radius, float intensity) {
        this.steps.add("bloat" + Arrays.toString(new float[]{x, y, width, height, radius, intensity}));
    }

    public void wrinkleDeform(float x, float y, float width, float height, float radius, float intensity) {
        this.steps.add("wrinkle" + Arrays.toString(new float[]{x, y, width, height, radius, intensity}));
    }

    public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height, float radius, float intensity) {
        this.steps.add("forward" + Arrays.toString(new float[]{startX, startY, endX, endY, width, height, radius, intensity}));
    }
}
