/*
 * Signs a user in with Firebase e-mail and password, then asks the backend for that account's row
 * to decide which screen comes next. onCreate skips the form and goes straight to buscarPerfil
 * when Firebase already holds a user. signIn stores the typed e-mail in the saved profile before
 * it calls buscarPerfil, and guardarPerfil merges that stored object with the backend row. The
 * order signIn, then buscarPerfil, then guardarPerfil therefore matters. All three share the
 * "MySharedPref" preferences under the key usuarioServidor_seniorSingle.
 */
package com.dranolio.seniorSingle.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher and sign-in screen. It also leads to the two sign-up paths: the step-by-step chain
 * (RegistrarInformacionesBasicasMail1Name) and the one-page RegistrarInformacionesBasicasMail
 * fragment, which is hosted here.
 */
public class Login extends AppCompatActivity {
    private static final String TAG = "Login";
    private Context mContext;
    private FirebaseAuth mAuth;
    private SharedPreferences mPrefs;
    private Gson gson;
    /**
     * Stays null until a sign-in succeeds in this activity; guardarPerfil keeps the old value
     * aside before overwriting it.
     */
    private UsuarioServidor usuarioServidor;
    private TextInputEditText mEmail, mPassword;
    /**
     * Holds the one-page sign-up fragment. It stays null when onCreate returns early for a
     * signed-in user, which is why onBackPressed checks it.
     */
    private View fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = Login.this;
        Log.d(TAG, "onCreate: started");

        mAuth = FirebaseAuth.getInstance();
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // A user who is already signed in goes through the same backend check as a sign-in.
        if (mAuth.getCurrentUser() != null) {
            buscarPerfil(mAuth.getCurrentUser().getUid());
            // Returning here leaves the form fields, buttons and fragment container unbound, and
            // the activity only waits for the backend reply.
            return;
        }

        mEmail = findViewById(R.id.input_email);
        mPassword = findViewById(R.id.input_password);
        fragmentContainer = findViewById(R.id.login_fragment_container);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(mEmail.getText().toString(), mPassword.getText().toString());
            }
        });
        findViewById(R.id.btn_crear_cuenta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegistrarInformacionesBasicasMail1Name.class));
            }
        });
        findViewById(R.id.btn_registro_una_pagina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added only once, so later taps just make the container visible
                // again and the existing fragment stays in place.
                if (getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.login_fragment_container, new RegistrarInformacionesBasicasMail())
                            .commit();
                }
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the one-page sign-up returns to the sign-in form.
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void signIn(final String email, final String password) {
        findViewById(R.id.error_login).setVisibility(View.GONE);
        // Empty fields are caught before any network call. Each error label shows only for its own
        // empty field: an empty password with a filled e-mail shows only error_password. A field
        // that holds only spaces counts as filled.
        if ("".equals(email) || "".equals(password)) {
            findViewById(R.id.error_mail).setVisibility("".equals(email) ? View.VISIBLE : View.GONE);
            findViewById(R.id.error_password).setVisibility("".equals(password) ? View.VISIBLE : View.GONE);
            mostrarToast(R.string.you_must_fill_out_all_the_fields);
            return;
        }
        findViewById(R.id.error_mail).setVisibility(View.GONE);
        findViewById(R.id.error_password).setVisibility(View.GONE);

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail: " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // HerramientaActivity compares the typed e-mail with this before
                            // deleting the account.
                            usuarioServidor = gson.fromJson(mPrefs.getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
                            if (usuarioServidor == null) {
                                usuarioServidor = new UsuarioServidor();
                            }
                            usuarioServidor.setEmail(email);
                            // commit writes synchronously, so the e-mail is stored before
                            // buscarPerfil starts its request.
                            mPrefs.edit().putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor)).commit();
                            buscarPerfil(mAuth.getCurrentUser().getUid());
                        } else {
                            findViewById(R.id.error_login).setVisibility(View.VISIBLE);
                            mostrarToast(R.string.auth_failed);
                        }
                    }
                });
    }

    /**
     * An account the backend does not know (its sign-up never reached the end) completes its
     * profile in RegistrarInformacionesBasicas; any other goes to the deck. After a sign-in the
     * saved profile becomes the backend's row, with the typed e-mail and this
     * install's own fields. A failed request also goes to the deck.
     */
    private void buscarPerfil(String userUid) {
        // initialize runs before every request, and the Firebase uid is posted as user_id.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post("https://backend.example/seniorSingle/getUserById.php")
                .addBodyParameter("user_id", userUid)
                .addBodyParameter("userIdBd", "")
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONArray gives null when the key is missing or is not an array, and
                        // both that case and an empty array count as an account the backend does
                        // not know.
                        JSONArray filas = response.optJSONArray("userSrever");
                        if (filas == null || filas.length() == 0) {
                            // Login is not finished on this path, unlike in abrirMain.
                            startActivity(new Intent(mContext, RegistrarInformacionesBasicas.class));
                        } else {
                            // usuarioServidor is set by signIn only, not for a user already signed in.
                            if (usuarioServidor != null) {
                                guardarPerfil(filas.optJSONObject(0));
                            }
                            abrirMain();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or parse failure does not block the user, and the saved
                        // profile stays as it was.
                        abrirMain();
                    }
                });
    }

    /**
     * Replaces the saved profile with the backend row while carrying over four values from the
     * previous object: the e-mail, the Android id, the install source and the emulator flag.
     * Precondition: usuarioServidor is the non-null object that signIn set up.
     */
    private void guardarPerfil(JSONObject fila) {
        UsuarioServidor guardado = usuarioServidor;
        usuarioServidor = gson.fromJson(fila.toString(), UsuarioServidor.class);
        // The row's "ID" value is copied into idBd explicitly.
        usuarioServidor.setIdBd(fila.optString("ID"));
        // The country code is stored upper-case, so "fr" becomes "FR".
        usuarioServidor.setPaysCode(usuarioServidor.getPaysCode().toUpperCase());
        usuarioServidor.setEmail(guardado.getEmail());
        usuarioServidor.setIdAndroid(guardado.getIdAndroid());
        usuarioServidor.setAppInstaladaDesdePlayOAmazon(guardado.getAppInstaladaDesdePlayOAmazon());
        usuarioServidor.setEmulator(guardado.getEmulator());
        // The token and the moderation state start unknown, so both are checked again at once.
        SharedPreferences.Editor editor = mPrefs.edit().remove("timeGuardarToken").remove("timeVerificationUserBloque");
        // Another account's cached deck is not this one's.
        if (!usuarioServidor.getUser_id().equals(guardado.getUser_id())) {
            // For example, after a sign-in with an account whose user_id differs from the saved
            // one, rowItems is dropped, while the same account keeps its cached deck.
            editor.remove("rowItems");
        }
        // A single commit applies both removals and the new profile together.
        editor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor)).commit();
    }

    private void abrirMain() {
        // MainActivity stays under Login when it redirects here, so the task is cleared.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void mostrarToast(int mensaje) {
        Toast toast = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
        // Toasts from this screen appear at the top centre instead of in the default position.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
