package com.dranolio.seniorSingle.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dranolio.seniorSingle.R;

/**
 * Shown after the like button: the liked person's photo, then back to the deck.
 */
public class BtnGustarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        ImageView personPic = (ImageView) findViewById(R.id.iv_persona);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // Same placeholder choice as MatchAdapter: only "F" gets the woman placeholder.
        int resourceIdDefaultImage = "F".equals(getIntent().getStringExtra("sexe")) ? R.drawable.default_woman : R.drawable.default_man;
        if (imageUrl != null && imageUrl.length() > 0) {
            Glide.with(this).load(imageUrl).error(Glide.with(this).load(resourceIdDefaultImage)).into(personPic);
        } else {
            Glide.with(this).load(resourceIdDefaultImage).into(personPic);
        }

        findViewById(R.id.btn_volver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected int getLayout() {
        return R.layout.activity_btn_gustar;
    }
}
