/*
 * Activity that shows one image full screen. The path comes from the "image" extra and is loaded
 * by BitmapUtil after ServerConfig's sync URL is put in front of it. A back image calls
 * onBackPressed.
 */
package com.jalrolix.function.sale.followproblem;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;

public class ShowImage extends Activity {
    ImageView imageView;
    private ImageView backButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimage);
        bindViews();
        showImage();
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.imageViewData);
        backButton = (ImageView) findViewById(R.id.mTxtBack);
    }

    private void showImage() {
        // Without the extra, no image is requested and the view keeps its layout content; the back
        // button is wired either way.
        if (getIntent().hasExtra("image")) {
            String  url = getIntent().getStringExtra("image");
            BitmapUtil.displayWithDefaultListener(ServerConfig.getSyncUrl() + url, imageView);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }

        });

    }
}
