/*
 * Mirror layer that adds nothing to MirrorLayer's dragging, scaling and partner links.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;

public class Mirror3D_4Layer extends MirrorLayer {
    public Mirror3D_4Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
