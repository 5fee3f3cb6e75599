/*
 * Shows another user's profile from the Cartas object passed in the "classUser" extra, and opens
 * ChatActivity with that same object. The distance and last-seen rows are hidden when their values
 * are null or empty.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Another user's profile, from the card passed as "classUser", with a way to chat with them.
 */
public class PerfilCheckinMatched extends AppCompatActivity {
    /**
     * Initialised with the activity itself and used as the context for photo loading and intents.
     */
    private Context mContext = PerfilCheckinMatched.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_checkin_matched);

        // The activity requires this extra; without it userCard is null and the next line fails.
        final Cartas userCard = (Cartas) getIntent().getSerializableExtra("classUser");

        Utils.cargarFoto(mContext, userCard.getpIU(), userCard.getSex(), findViewById(R.id.perfil_checkin_foto));
        ((TextView) findViewById(R.id.perfil_checkin_nombre)).setText(userCard.getName());
        ((TextView) findViewById(R.id.perfil_checkin_edad_pays_ville)).setText(Utils.edadCiudadPais(mContext, userCard));

        // Cards that come from a conversation summary carry no distance or last visit.
        TextView distancia = findViewById(R.id.perfil_checkin_distancia);
        if (userCard.getDistance() != null && userCard.getDistance().length() > 0) {
            // For example, a distance of "3" is shown as "3 km".
            distancia.setText(userCard.getDistance() + " km");
        } else {
            distancia.setVisibility(View.GONE);
        }
        TextView ultimaVez = findViewById(R.id.perfil_checkin_ultima_vez);
        if (userCard.getLastTimeVue() != null && userCard.getLastTimeVue().length() > 0) {
            // lastTimeVue holds epoch milliseconds as a string
            ultimaVez.setText(getString(R.string.ultima_vez_visto) + " " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(Long.parseLong(userCard.getLastTimeVue()))));
        } else {
            ultimaVez.setVisibility(View.GONE);
        }

        findViewById(R.id.perfil_checkin_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The same card is passed on unchanged under the same key.
                intent.putExtra("classUser", userCard);
                startActivity(intent);
            }
        });
    }
}
