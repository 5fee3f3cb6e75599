/*
 * Settings screen that loads a server user record and a settings object from two shared-preference
 * files as JSON, mirrors five toggles into the settings object, and writes it back only when the
 * save button is pressed. It also offers sign-out, outside links opened through ACTION_VIEW
 * intents, and account deletion. Deletion reauthenticates with email and password, deletes the
 * Firebase user, then posts the deletion to a server. A Firebase auth listener, attached in
 * onStart and detached in onStop, opens Login once the user is signed out. onPause removes the
 * user's node under "users" in the Realtime Database when nobody is signed in anymore, using the
 * uid captured in onCreate.
 */
package com.dranolio.seniorSingle.Profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.SettingsObj;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import org.json.JSONObject;

public class HerramientaActivity extends AppCompatActivity
{

    /**
     * Log tag used for the auth-state and account-deletion messages.
     */
    private static final String TAG = "herramientaActivity";
    /**
     * Firebase uid read once in onCreate and kept after sign-out, so onPause can still address the
     * user's database node; it stays null when nobody was signed in at creation, which turns that
     * removal off.
     */
    private String userId;
    //firebase
    private FirebaseAuth mAuth;
    /**
     * Built in setupFirebaseAuth; registered with mAuth only between onStart and onStop.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Root of the Realtime Database; onPause walks from here to users/<userId>.
     */
    private DatabaseReference dbRef;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Each switch's checked state is copied into the flag of settingsObj with the matching name.
     */
    private SwitchCompat switch_dont_show_my_age;
    private SwitchCompat switch_make_distance_invisible;
    private SwitchCompat switch_new_matches;
    private SwitchCompat switch_message;
    private SwitchCompat switch_message_likes;

    /**
     * User record decoded from the "usuarioServidor_seniorSingle" key; the delete dialog compares
     * the typed email with its email, and its two ids are sent to the server after deletion.
     */
    private UsuarioServidor usuarioServidor;

    //shared preferences para guardar el usuario
    private SharedPreferences mPrefs;
    /**
     * One Gson instance serves both decodes in onCreate and the later encodes in
     * guardarSettingsBtn and the deletion path.
     */
    private Gson gson;

    /**
     * In-memory settings; toggling a switch only edits this object, and only guardarSettingsBtn
     * persists it.
     */
    private SettingsObj settingsObj;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_settings);
        //firebase
        setupFirebaseAuth();
        // setupFirebaseAuth above has already assigned mAuth and mAuthListener, which onStart
        // relies on; the uid is captured here so later code does not depend on the user still
        // being signed in.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        userId = (user != null) ? user.getUid() : null;
        dbRef = FirebaseDatabase.getInstance().getReference();
        // load shared preferences
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // A missing key yields the empty default; when nothing decodes into an object, a fresh
        // UsuarioServidor is used so later getEmail and id calls have an instance.
        String json_shared_pref = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(json_shared_pref, UsuarioServidor.class);
        if (usuarioServidor == null)
            usuarioServidor = new UsuarioServidor();

        // load shared preferences for the Settings obj
        mPrefs = getSharedPreferences("MySharedPrefSettingsObj", MODE_PRIVATE);
        gson = new Gson();
        // mPrefs is reassigned to the settings file here and keeps that value, so
        // guardarSettingsBtn writes into MySharedPrefSettingsObj, not into the user file.
        json_shared_pref = mPrefs.getString("settingsObj", "");
        settingsObj = gson.fromJson(json_shared_pref, SettingsObj.class);
        if (settingsObj == null)
            settingsObj = new SettingsObj();

        //toolbar
        TextView title = findViewById(R.id.toolbartag);
        title.setText(getString(R.string.settings_str));
        //back
        ImageButton back_btn = findViewById(R.id.back);
        switch_dont_show_my_age = findViewById(R.id.switch_dont_show_my_age);
        switch_make_distance_invisible = findViewById(R.id.switch_make_distance_invisible);
        switch_new_matches = findViewById(R.id.switch_new_matches);
        switch_message = findViewById(R.id.switch_message);
        switch_message_likes = findViewById(R.id.switch_message_likes);
        // Restoring the stored flags happens before any listener is attached, so setting a switch
        // here does not call back into settingsObj; a false flag leaves the switch as the layout
        // defines it.
        if(settingsObj.isDontShowMyAge())
        {
            switch_dont_show_my_age.setChecked(true);
        }
        if(settingsObj.isMakeDistanceInvisible())
        {
            switch_make_distance_invisible.setChecked(true);
        }
        if(settingsObj.isNewMatches())
        {
            switch_new_matches.setChecked(true);
        }
        if(settingsObj.isMessage())
        {
            switch_message.setChecked(true);
        }
        if(settingsObj.isMessageLikes())
        {
            switch_message_likes.setChecked(true);
        }
        // Mirrors isChecked into the age flag; the inner setChecked receives the value the switch
        // already holds, and CompoundButton only notifies on a real state change, so it does not
        // call this listener again.
        switch_dont_show_my_age.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    switch_dont_show_my_age.setChecked(true);
                    settingsObj.setDontShowMyAge(true);
                }
                else
                {
                    switch_dont_show_my_age.setChecked(false);
                    settingsObj.setDontShowMyAge(false);
                }
            }
        });
        // Same pattern for the distance-visibility flag.
        switch_make_distance_invisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    switch_make_distance_invisible.setChecked(true);
                    settingsObj.setMakeDistanceInvisible(true);
                }
                else
                {
                    switch_make_distance_invisible.setChecked(false);
                    settingsObj.setMakeDistanceInvisible(false);
                }
            }
        });
        // Same pattern for the new-matches notification flag.
        switch_new_matches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    switch_new_matches.setChecked(true);
                    settingsObj.setNewMatches(true);
                }
                else
                {
                    switch_new_matches.setChecked(false);
                    settingsObj.setNewMatches(false);
                }
            }
        });
        // Same pattern for the message notification flag.
        switch_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    switch_message.setChecked(true);
                    settingsObj.setMessage(true);
                }
                else
                {
                    switch_message.setChecked(false);
                    settingsObj.setMessage(false);
                }
            }
        });
        // Same pattern for the likes notification flag.
        switch_message_likes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    switch_message_likes.setChecked(true);
                    settingsObj.setMessageLikes(true);
                }
                else
                {
                    switch_message_likes.setChecked(false);
                    settingsObj.setMessageLikes(false);
                }
            }
        });
        // Going back without saving drops the toggle changes, because settingsObj lives only in
        // memory and onCreate reloads it from preferences next time.
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        Button btn = findViewById(R.id.guardar_btn_settings);
        // Saving is the only path that writes the toggles to storage.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guardarSettingsBtn();
            }
        });
        LinearLayout btn_logout = findViewById(R.id.logout_btn_settings);
        // Signs out through Logout, which also ends this screen.
        btn_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logout();
            }
        });
        LinearLayout btn_privacy_policy = findViewById(R.id.privacy_policy);
        // Opens the privacy policy page in whatever app handles a web URI.
        btn_privacy_policy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PrivacyPolicy();
            }
        });
        LinearLayout btn_terms_service = findViewById(R.id.terms_service);
        // Opens the terms page the same way.
        btn_terms_service.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TermsService();
            }
        });
        LinearLayout btn_contact_us = findViewById(R.id.contact_us);
        // Starts a mail app on a mailto URI.
        btn_contact_us.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContactUs();
            }
        });
        LinearLayout btn_delete_settings = findViewById(R.id.delete_btn_settings);
        // Opens the reauthentication dialog that leads to account deletion.
        btn_delete_settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                borrarCuentaBtn();
            }
        });
    }

    /**
     * Serialises settingsObj to JSON under "settingsObj" in the file mPrefs points to since
     * onCreate. commit writes synchronously, so PerfilActivity reads the new values. This activity
     * is not finished and stays on the back stack.
     */
    public void guardarSettingsBtn()
    {
        //guardar los settings
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String json_shared_pref = gson.toJson(settingsObj);
        prefsEditor.putString("settingsObj", json_shared_pref);
        prefsEditor.commit();
        Intent intent = new Intent(HerramientaActivity.this, PerfilActivity.class);
        startActivity(intent);
    }

    /**
     * signOut fires the registered auth listener, which starts Login; finish then pauses this
     * screen, and onPause sees no current user and removes users/<userId>.
     */
    public void Logout()
    {
        mAuth.signOut();
        finish();
    }

    /**
     * ACTION_VIEW lets the system pick a browser; with no handler, ActivityNotFoundException is
     * caught and the screen stays as it is.
     */
    public void PrivacyPolicy()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            //TODO SE HA PRODUCIDO UN ERROR, MENSAJE ERROR AL USUARIO
        }
    }

    /**
     * Same handling as PrivacyPolicy, for the terms page.
     */
    public void TermsService()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/TermsandConditions.html"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            //TODO SE HA PRODUCIDO UN ERROR, MENSAJE ERROR AL USUARIO
        }
    }

    /**
     * A mailto URI makes the handling app open a new message to the contact address; a missing
     * mail app is caught the same way.
     */
    public void ContactUs()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@company.example"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            //TODO SE HA PRODUCIDO UN ERROR, MENSAJE ERROR AL USUARIO
        }
    }

    /**
     * Builds a dialog from the activity_delete layout holding email and password fields. Only the
     * positive button's own listener drives the deletion chain: validate input, reauthenticate,
     * delete the Firebase user, then notify the server and sign out.
     */
    public void borrarCuentaBtn()
    {
        //LayoutInflater permite interactuar con los archivos XML
        View v = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.activity_delete, null);
        //Puede usar AlertDialog en los fragmentos y las actividades
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        //Establecer un AlertDialog para una vista personalizada
        alertDialogBuilder.setView(v);
        //Usando el objeto de vista creado
        //puede acceder a sus ID en su XML personalizado
        final EditText emailAdressEditText = v.findViewById(R.id.emailAdress);
        final EditText passwordEditText = v.findViewById(R.id.password);
        // The buttons get null listeners here; the real positive handler is installed after show
        // because getButton returns null before the dialog is shown. Replacing the button's click
        // listener also keeps the dialog open when validation fails, since the builder's default
        // dismissal is bypassed.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks run in this order: both fields filled, email equal to the stored one,
                // email format valid, then reauthentication; each failure shows a toast at the top
                // and leaves the dialog open.
                String email = emailAdressEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (!"".equals(email) && !"".equals(password))
                {
                    // The comparison is exact and case-sensitive. After it passes, the pattern
                    // requires a local part, an @, a domain label and a final dot followed by
                    // letters, so a domain with no dot is rejected while one with several dotted
                    // labels is accepted.
                    if (email.equals(usuarioServidor.getEmail()))
                    {
                        // comprobar si el email tiene el formato adecuado
                        if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))
                        {
                            // error al usuario
                            Toast toast1 = Toast.makeText(HerramientaActivity.this.getApplicationContext(), R.string.invalid_email_address_enter_valid_email_id_and_click_on_Continue, Toast.LENGTH_SHORT);
                            toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast1.show();
                        }
                        else
                        {
                            // Firebase requires recent sign-in for delete, so the typed
                            // credentials are used to reauthenticate first.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Obtener credenciales del usuario
                            AuthCredential credential = EmailAuthProvider.getCredential(email, password);
                            // Volver a autenticar al usuario
                            user.reauthenticate(credential)
                                    .addOnCompleteListener(new OnCompleteListener<Void>()
                                    {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task)
                                        {
                                            // Only a successful reauthentication goes on to
                                            // delete; the dialog then closes right away, without
                                            // waiting for the delete result.
                                            if (task.isSuccessful())
                                            {
                                                //borrar el usuario de la autenticacion de firebase
                                                user.delete()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>()
                                                        {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task)
                                                            {
                                                                // On success the local user record is written back,
                                                                // the server is told, and the session ends.
                                                                if (task.isSuccessful())
                                                                {
                                                                    Log.d(TAG, "User account deleted.");
                                                                    //guardar usuario en shared prefs
                                                                    SharedPreferences.Editor editor = getSharedPreferences("MySharedPref", MODE_PRIVATE).edit();
                                                                    // Stores usuarioServidor again under the same key in
                                                                    // MySharedPref, the file it was read from in
                                                                    // onCreate.
                                                                    String inString = gson.toJson(usuarioServidor);
                                                                    editor.putString("usuarioServidor_seniorSingle", inString);
                                                                    editor.commit();
                                                                    //borrar el usuario del servidor
                                                                    //usuario eliminado (id)(USER_ID)
                                                                    AndroidNetworking.initialize(getApplicationContext());
                                                                    // Sends user_id and id from the stored record as
                                                                    // form fields. The call is asynchronous and the
                                                                    // response body is ignored; only an error produces a
                                                                    // toast.
                                                                    AndroidNetworking.post("https://company.example/seniorSingle/userEliminado.php")
                                                                            .addBodyParameter("user_id", usuarioServidor.getUser_id())
                                                                            .addBodyParameter("id", usuarioServidor.getIdBd())
                                                                            .setTag("test")
                                                                            .setPriority(Priority.MEDIUM)
                                                                            .build()
                                                                            .getAsJSONObject(new JSONObjectRequestListener()
                                                                            {
                                                                                @Override
                                                                                public void onResponse(JSONObject response)
                                                                                {

                                                                                }

                                                                                @Override
                                                                                public void onError(ANError error)
                                                                                {
                                                                                    Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                    // Sign-out and finish run right after the request is
                                                                    // queued, without waiting for the server; signOut
                                                                    // triggers the Login redirect, and the following
                                                                    // onPause removes the database node.
                                                                    mAuth.signOut();
                                                                    finish();
                                                                }
                                                                else
                                                                {
                                                                    // Delete failed: the user remains signed in and only
                                                                    // a generic error toast is shown.
                                                                    Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });

                                                // Runs as soon as delete has been started, so the
                                                // dialog is gone before the delete outcome is known.
                                                alert.dismiss();
                                            }
                                            else
                                            {
                                                // contraseña incorrecta o fallo la reautenticacion
                                                Toast toast = Toast.makeText(HerramientaActivity.this.getApplicationContext(), R.string.auth_failed, Toast.LENGTH_SHORT);
                                                // Wrong password or any other reauthentication
                                                // failure; the dialog stays open for another
                                                // attempt.
                                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                            }
                                        }
                                    });
                        }
                    }
                    else
                    {
                        // email incorrecto
                        Toast toast = Toast.makeText(HerramientaActivity.this.getApplicationContext(), R.string.auth_failed, Toast.LENGTH_SHORT);
                        // An email that differs from the stored one gets the same auth_failed
                        // message as a wrong password.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    // campos vacios
                    Toast toast = Toast.makeText(HerramientaActivity.this.getApplicationContext(), R.string.you_must_fill_out_all_the_fields, Toast.LENGTH_SHORT);
                    // Either field left empty; nothing is sent to Firebase.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Prepares mAuth and the listener but does not register it; onStart does that. A null current
     * user in the callback means signed out, which sends the app to Login.
     */
    private void setupFirebaseAuth()
    {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
            {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null)
                {
                    // Usuario ha iniciado sesion
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                }
                else
                {
                    //User signed out
                    Intent intent = new Intent(HerramientaActivity.this, Login.class);
                    // FLAG_ACTIVITY_NEW_TASK starts Login in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onStart()
    {
        // Registration here means sign-outs made while this screen is visible, by Logout or after
        // deletion, trigger the Login redirect.
        super.onStart();
        // Comprobación de inicio de sesión
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop()
    {
        // Unregistering here stops a later sign-out from opening Login through this activity once
        // it is no longer visible.
        super.onStop();
        if (mAuthListener != null)
        {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onPause()
    {
        // mAuthListener is assigned in onCreate, so this branch depends only on the session state
        // inside it.
        super.onPause();
        if (mAuthListener != null)
        {
            // Only a signed-out user (logged out or account deleted) leaves the online list here
            if (userId != null && mAuth.getCurrentUser() == null)
            {
                // Example: after Logout with userId "u1", signOut has cleared the current user, so
                // the pause from finish removes users/u1; pausing to open PerfilActivity while
                // still signed in leaves the node untouched.
                dbRef.child("users").child(userId).removeValue();
            }
        }
    }

    @Override
    protected void onResume()
    {
        // No resume work beyond the framework call; listener registration is handled in onStart.
        super.onResume();
    }
}
