/*
 * Shows one person's photo after a like, with a button that closes the screen. BtnDegustarActivity
 * reuses this code with its own layout by overriding getLayout.
 */
package com.dranolio.seniorSingle.Main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Utils;

/**
 * Shown after the like button: the liked person's photo, then back to the deck.
 */
public class BtnGustarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayout is called here, so any subclass layout must also hold the ids iv_persona and
        // btn_volver.
        setContentView(getLayout());

        // Reads the Intent extras imageUrl and sexe, and either one is null when absent.
        Utils.cargarFoto(this, getIntent().getStringExtra("imageUrl"), getIntent().getStringExtra("sexe"),
                findViewById(R.id.iv_persona));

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
