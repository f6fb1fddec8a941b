// Stand-in for SpinKit (com.github.ybq.android.spinkit, not served by any registry): SpinKitView, an
// indeterminate ProgressBar that shows a Sprite (ProgressBar starts it, being Animatable).
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike SpinKitView, no default sprite is built from the style attributes.
        setIndeterminate(true);
    }

    public void setIndeterminateDrawable(Sprite d) {
        super.setIndeterminateDrawable(d);
    }
}
