/*
 * A sign-up screen where the user picks their own sex. The choice also sets the opposite sex as
 * the preferred one, both in the user profile and in the search criteria. Both objects are read as
 * JSON from the private preferences file in onCreate and changed by the two radio-button
 * listeners. The register button writes them back once checkInputs passes, then opens
 * RegistrarInformacionesBasicasMail3Edad. onRestart reloads the profile only.
 */
package com.dranolio.seniorSingle.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

public class RegistrarInformacionesBasicasMail2Genero extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    private RadioButton hombreButton;
    private RadioButton mujerButton;
    /**
     * Profile being built. It is loaded from and saved back to the same JSON entry that the
     * following screens also read and update.
     */
    UsuarioServidor usuarioServidor;
    /**
     * Search criteria, stored under their own preference key. Only the gender to meet is set on
     * this screen.
     */
    CriteriosBuscar criteriosBuscar;
    private Button btnRegister;
    private Context mContext;
    private SharedPreferences mPrefs;
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerbasic_informations_mail_genero);
        Log.d(TAG, "onCreate: started");

        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        String usuarioServidor_json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        // Gson returns null for the empty default string, so on a first visit both objects come
        // out null and are replaced by fresh instances below.
        usuarioServidor = gson.fromJson(usuarioServidor_json, UsuarioServidor.class);
        String criteriosBuscar_json = mPrefs.getString("criteriosBuscar", "");
        criteriosBuscar = gson.fromJson(criteriosBuscar_json, CriteriosBuscar.class);

        if(usuarioServidor==null){
            usuarioServidor = new UsuarioServidor();
        }
        if(criteriosBuscar==null){
            criteriosBuscar = new CriteriosBuscar();
        }

        hombreButton = findViewById(R.id.hombreButton);
        mujerButton = findViewById(R.id.mujerButton);
        // Restores a previous choice: "H" checks the male button and colours it blue, and "F"
        // checks the female one and colours it pink. Any other value leaves both buttons as the
        // layout defines them.
        if("H".equals(usuarioServidor.getSex())) {
            hombreButton.setChecked(true);
            mujerButton.setChecked(false);
            hombreButton.setBackgroundResource(R.drawable.radio_button_blue);
        }else if("F".equals(usuarioServidor.getSex())){
            hombreButton.setChecked(false);
            mujerButton.setChecked(true);
            mujerButton.setBackgroundResource(R.drawable.radio_button_pink);
        }
        mujerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picking female sets the preferred sex and the gender to meet to the opposite
                // value, "H"; the male listener mirrors this with "F". The checked state and
                // background of both buttons are set explicitly, so only the chosen one is checked
                // and coloured and the other turns white.
                usuarioServidor.setSex("F");
                usuarioServidor.setPreferSex("H");
                criteriosBuscar.setJeVeuxConnaitre("H");
                hombreButton.setChecked(false);
                mujerButton.setChecked(true);
                hombreButton.setBackgroundResource(R.drawable.radio_button_white);
                mujerButton.setBackgroundResource(R.drawable.radio_button_pink);
            }
        });
        hombreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                usuarioServidor.setSex("H");
                usuarioServidor.setPreferSex("F");
                criteriosBuscar.setJeVeuxConnaitre("F");
                hombreButton.setChecked(true);
                mujerButton.setChecked(false);
                hombreButton.setBackgroundResource(R.drawable.radio_button_blue);
                mujerButton.setBackgroundResource(R.drawable.radio_button_white);
            }
        });

        btnRegister = findViewById(R.id.btn_register);

        mContext = RegistrarInformacionesBasicasMail2Genero.this;

        // init attaches its listener to btnRegister, so it must run after that field is looked up.
        init();
        ImageView backPressed = findViewById(R.id.iv_back);
        backPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }
    @Override
    protected void onRestart() {
        super.onRestart();
        String usuarioServidor_json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(usuarioServidor_json, UsuarioServidor.class);
        if(usuarioServidor==null){
            usuarioServidor = new UsuarioServidor();
        }
    }
    private void init() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkInputs()) {
                    // Both objects are written back before moving on. commit writes synchronously,
                    // so the next screen's onCreate finds the updated JSON.
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                    prefsEditor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
                    prefsEditor.putString("criteriosBuscar", gson.toJson(criteriosBuscar));
                    prefsEditor.commit();

                    Intent intent = new Intent(mContext, RegistrarInformacionesBasicasMail3Edad.class);
                    startActivity(intent);
                }
            }
        });
    }
    private boolean checkInputs(){
        Log.d(TAG, "checkInputs: checking inputs for null values.");
        // A sex equal to "" blocks the step: it shows the error label and a toast at the top of
        // the screen and returns false. Any other value hides the label and returns true.
        if("".equals(usuarioServidor.getSex())){
            findViewById(R.id.error_sex).setVisibility(View.VISIBLE);;
            Toast toast=Toast.makeText(getApplicationContext(),R.string.sexo_porfavor,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0,0);
            toast.show();
            return false;
        }else {
            findViewById(R.id.error_sex).setVisibility(View.GONE);
        }
        return true;
    }
}
