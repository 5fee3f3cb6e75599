/*
 * Shows one image full screen in a zoomable view, taking its URL from the "imageUrl" intent extra
 * that MensajeAdapter sets when a message picture is tapped. onCreate binds the views and then
 * starts the load, and the spinner stays visible until Glide reports either success or failure.
 */
package com.dranolio.seniorSingle.Chat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jsibbold.zoomage.ZoomageView;
import com.dranolio.seniorSingle.R;

public class AttachmentImageActivity extends AppCompatActivity {

    private ZoomageView imageView;
    private ProgressBar progressBar;
    /**
     * Intent key for the image URL; MensajeAdapter writes the same literal "imageUrl", so the two
     * must change together.
     */
    private static final String EXTRA_URL = "imageUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        imageView = findViewById(R.id.iv_full_view);
        progressBar = findViewById(R.id.progress_show_image);

        // Runs only after both views are bound, because loadImage shows the spinner and hands
        // imageView to Glide as its target.
        loadImage();

        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button does the same thing as system back and closes this screen.
                onBackPressed();
            }
        });
    }

    private void loadImage() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Both callbacks return false, so Glide still puts the image or its error
                        // drawable into the view itself; the listener only hides the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                            Object model, Target<Drawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }
}
