/*
 * Mirror layer that adds nothing to MirrorLayer's dragging, scaling and partner links.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;

public class Mirror2D_3L extends MirrorLayer {
    public Mirror2D_3L(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
