/*
 * A dialog that shows an animated circular loading view. onCreate() inflates the layout, finds the
 * view and starts its animation; setProgress() then forwards percentages to it. Calls made before
 * onCreate() are ignored because loadingView is still null.
 */
package com.jalrolix.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.jalrolix.common.view.DMSAnimatedCircleLoadingView;
import com.jalrolix.dms.lite.R;

public class ProgressCircleDialog extends AlertDialog {

    public static final int SHORT_DURATION = 2000;
    public static final int LONG_DURATION = 5000;
    private DMSAnimatedCircleLoadingView loadingView;

    public void setProgress(int percent) {
        if (loadingView != null) {
            // Only exactly 100 finishes the animation; any other value, including one above 100,
            // is passed to setPercent().
            if (percent == 100) {
                loadingView.finishLoading();
            } else {
                loadingView.setPercent(percent);
            }
        }
    }

    public ProgressCircleDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_progress_circle_edit);
        loadingView = (DMSAnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);
        startAnimation();
    }

    private void startAnimation() {
        loadingView.startLoading();
    }
}
