/*
 * A sign-up screen for email and password. The register button runs checkInputs against
 * emailPattern and passwordPattern, saves both values into the profile JSON in the private
 * preferences, then asks Firebase Authentication to create an account with them. Only a successful
 * creation opens RegistrarFoto; a failure shows a toast and keeps the user here. Text watchers
 * hide the error labels as soon as the matching field is edited, and onRestart reloads the profile
 * from preferences.
 */
package com.dranolio.seniorSingle.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

public class RegistrarInformacionesBasicasMail4Email extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    UsuarioServidor usuarioServidor;
    private CheckBox privacyTermsConditions;
    private TextInputEditText mEmail, mPassword;
    private Button btnRegister;
    /**
     * Values read from the fields on each register press. They are copied into the profile only
     * when they pass validation.
     */
    private String email, password;
    private Context mContext;
    private Gson gson;
    private SharedPreferences mPrefs;

    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * At least six characters of any kind: "abc12" (5) fails and "abc123" passes.
     */
    private String passwordPattern = ".{6,}";

    /**
     * Obtained only when a submission passes validation.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerbasic_informations_mail_email);
        mContext = RegistrarInformacionesBasicasMail4Email.this;
        Log.d(TAG, "onCreate: started");

        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        String usuarioServidor_json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(usuarioServidor_json, UsuarioServidor.class);
        mPrefs.getString("criteriosBuscar", "");
        // The empty default deserializes to null, so a fresh profile is used instead.
        if(usuarioServidor==null){
            usuarioServidor = new UsuarioServidor();
        }

        mEmail = findViewById(R.id.input_email);
        mPassword = findViewById(R.id.input_password);
        btnRegister = findViewById(R.id.btn_register);

        // init attaches its listener to btnRegister, so it must run after the lookups above.
        init();
        mEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Any edit hides the email error. It is shown again only by the next failed check.
                TextView errorText = findViewById(R.id.error_mail);
                errorText.setVisibility(View.GONE);
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Both password labels are hidden: the one for an empty field and the one for a
                // value shorter than six characters.
                TextView errorText = findViewById(R.id.error_password);
                errorText.setVisibility(View.GONE);
                errorText = findViewById(R.id.error_password_2);
                errorText.setVisibility(View.GONE);
            }
        });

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
                email = mEmail.getText().toString();
                password = mPassword.getText().toString();
                if(checkInputs(email, password)) {
                    // The credentials are saved to preferences before the Firebase call, so they
                    // stay stored whatever its outcome.
                    usuarioServidor.setEmail(email);
                    usuarioServidor.setPassword(password);
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                    prefsEditor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
                    prefsEditor.commit();

                    // Account creation is asynchronous. The listener runs on completion and is the
                    // only place that moves on to RegistrarFoto.
                    mAuth = FirebaseAuth.getInstance();
                    mAuth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    Log.d(TAG, "createUserWithEmail: " + task.isSuccessful());
                                    if (task.isSuccessful()) {
                                        Intent intent = new Intent(mContext, RegistrarFoto.class);
                                        startActivity(intent);
                                    } else {
                                        // Every failure, whatever its cause, shows this same
                                        // toast. The user stays on this screen and can edit the
                                        // fields and press the button again.
                                        Toast toast=Toast.makeText(mContext,R.string.mail_ya_existe,Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0,0);
                                        toast.show();
                                    }
                                }
                            });
                }//fin de if checkinput
            }
        });
    }
    private boolean checkInputs(String email, String password){
        Log.d(TAG, "checkInputs: checking inputs for null values.");
        // When a field is empty, the email is checked first. An empty email shows only its label
        // and returns false; if the email is filled, an empty password does the same with its own
        // label.
        if("".equals(email) || "".equals(password)){
            if("".equals(email)){
                findViewById(R.id.error_mail).setVisibility(View.VISIBLE);;
                return false;
            }else {
                findViewById(R.id.error_mail).setVisibility(View.GONE);
            }
            if("".equals(password)){
                findViewById(R.id.error_password).setVisibility(View.VISIBLE);;
                return false;
            }else {
                findViewById(R.id.error_password).setVisibility(View.GONE);
            }
            Toast toast=Toast.makeText(getApplicationContext(),R.string.you_must_fill_out_all_the_fields,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0,0);
            toast.show();
            return false;
        }else {
            // Both fields are non-empty here, so the empty-field labels are cleared. The format
            // checks then run, email first, and stop at the first failure with its label and a
            // toast at the top of the screen.
            findViewById(R.id.error_mail).setVisibility(View.GONE);
            findViewById(R.id.error_password).setVisibility(View.GONE);

            if(!email.matches(emailPattern))
            {
                findViewById(R.id.error_mail).setVisibility(View.VISIBLE);;
                Toast toast=Toast.makeText(getApplicationContext(),R.string.invalid_email_address_enter_valid_email_id_and_click_on_Continue,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0,0);
                toast.show();
                return false;
            }else{
                findViewById(R.id.error_mail).setVisibility(View.GONE);
            }
            if(!password.matches(passwordPattern))
            {
                findViewById(R.id.error_password_2).setVisibility(View.VISIBLE);
                Toast toast=Toast.makeText(getApplicationContext(),R.string.invalid_password_enter_valid_password_and_click_on_Continue,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0,0);
                toast.show();
                return false;
            }else{
                findViewById(R.id.error_password_2).setVisibility(View.GONE);
            }
        }
        return true;
    }
}
