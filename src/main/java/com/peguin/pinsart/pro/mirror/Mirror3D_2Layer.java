/*
 * Mirror layer that adds nothing to MirrorLayer's dragging, scaling and partner links.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;

public class Mirror3D_2Layer extends MirrorLayer {
    public Mirror3D_2Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
