/*
 * Mirror layer that adds nothing to MirrorLayer's dragging, scaling and partner links.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;

public class Mirror2D_3Layer extends MirrorLayer {
    public Mirror2D_3Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
