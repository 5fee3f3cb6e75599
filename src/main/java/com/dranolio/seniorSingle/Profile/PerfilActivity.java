/*
 * Shows the signed-in user's photo, name and an "age, city" line, all read from the profile JSON
 * in the "MySharedPref" preferences, and wires three buttons that each open another screen.
 * onCreate sets the layout, the bottom bar and the button listeners once. onResume refills the
 * profile views each time the screen comes back.
 */
package com.dranolio.seniorSingle.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.CalcularEdad;
import com.dranolio.seniorSingle.Utils.TopNavigationViewHelper;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.dranolio.seniorSingle.Utils.Utils;

/**
 * The user's own profile (bottom bar item 0), with the ways to edit the profile, the search
 * filters and the settings.
 */
public class PerfilActivity extends AppCompatActivity {
    private static final String TAG = "PerfilActivity";
    /**
     * Position of the profile item in the bottom bar menu; it matches the first entry of
     * TopNavigationViewHelper's destinations.
     */
    private static final int ACTIVITY_NUM = 0;
    /**
     * The activity itself, used as the context for Glide loads and for the Intents that open other
     * screens.
     */
    private Context mContext = PerfilActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the setup calls below, since they look the bar and the buttons up by id
        // in this layout.
        setContentView(R.layout.activity_perfil);

        setupTopNavigationView();
        abrirAlTocar(R.id.btn_editar_perfil, EditarProfilActivity.class);
        abrirAlTocar(R.id.btn_filtro_buscar, FiltroBuscarActivity.class);
        abrirAlTocar(R.id.btn_herramientas, HerramientaActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so changes saved by EditarProfilActivity show up.
        UsuarioServidor usuarioServidor = new Gson().fromJson(getSharedPreferences("MySharedPref", MODE_PRIVATE).getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
        // Gson returns null for an empty string, so when no profile has been saved yet, a fresh
        // object with its constructor defaults is shown.
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }

        Utils.cargarFoto(mContext, usuarioServidor.getProfileImageUrl(), usuarioServidor.getSex(), findViewById(R.id.perfil_foto));
        ((TextView) findViewById(R.id.perfil_nombre)).setText(usuarioServidor.getUsername());

        String resultado = "";
        // dateOfBirth is yyyy-MM-dd; CalcularEdad reads month-day-year with a 0-based month.
        String[] fecha = usuarioServidor.getDateOfBirth().split("-");
        // For the default "1960-01-01" the parts are 1960, 01 and 01, so CalcularEdad gets
        // "0-01-1960"; a value that does not split into three parts leaves the age out.
        if (fecha.length == 3) {
            resultado = String.valueOf(new CalcularEdad((Integer.parseInt(fecha[1]) - 1) + "-" + fecha[2] + "-" + fecha[0]).getAge());
        }
        if (usuarioServidor.getVille().length() > 0) {
            resultado = resultado + ", " + usuarioServidor.getVille();
        }
        ((TextView) findViewById(R.id.perfil_edad_ville)).setText(resultado);
    }

    /**
     * Each tap starts a new instance of the given screen on top of this one; the id must exist in
     * activity_perfil.
     */
    private void abrirAlTocar(int id, final Class<?> pantalla) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, pantalla));
            }
        });
    }

    /**
     * BottomNavigationView setup
     */
    private void setupTopNavigationView() {
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");
        BottomNavigationView bottomNavigationView = findViewById(R.id.topNavViewBar);
        TopNavigationViewHelper.setupTopNavigationView(mContext, bottomNavigationView);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationView);
        bottomNavigationView.getMenu().getItem(ACTIVITY_NUM).setChecked(true);
    }
}
