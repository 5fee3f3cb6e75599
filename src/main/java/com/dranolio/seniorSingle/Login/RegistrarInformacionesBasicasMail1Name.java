/*
 * First step of a multi-screen sign-up flow, asking only for a username. onCreate loads the
 * pending profile from the JSON stored in shared preferences, pre-fills the field and wires the
 * buttons through init. A continue click validates the name through checkInputs, saves the profile
 * synchronously and opens the sex-selection screen. onRestart reloads the profile from the same
 * key when the user comes back.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

public class RegistrarInformacionesBasicasMail1Name extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private AppCompatButton hombreButton;
    private AppCompatButton mujerButton;



    //widgets
    private EditText mUsername;
    private Button btnRegister;

    private Context mContext;
    private String  username;
    private SharedPreferences mPrefs;
    private Gson gson;
    UsuarioServidor usuarioServidor;
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    /**
     * The same single negated class as on the combined screen: any listed character, such as a
     * digit, underscore or most punctuation, rejects the name, while letters and spaces pass.
     */
    private String usernamePattern = "^[^<>{}\"/|;:.,~!?@#$%^=&*\\]\\\\()\\[¿§«»ω⊙¤°℃℉€¥£¢¡®©0-9_+]*$";
    private String cityName="",paysName="",paysCode="";
    /**
     * Both start at 0.0 and are overwritten only when a non-empty latitude is stored; they are
     * written back unchanged on continue.
     */
    private Double latitude = 0.0, longtitude = latitude;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_registerbasic_informations_mail_name );
        Log.d( TAG, "onCreate: started" );

        mPrefs = getSharedPreferences( "MySharedPref", MODE_PRIVATE );
        gson = new Gson();
        String json = mPrefs.getString( "usuarioServidor_seniorSingle", "" );
        usuarioServidor = gson.fromJson( json, UsuarioServidor.class );
        if (usuarioServidor == null) {
            // first time
            usuarioServidor  = new UsuarioServidor();
        }
        // The location stored so far stays: this screen takes none of its own.
        cityName = usuarioServidor.getVille();
        paysName = usuarioServidor.getPaysName();
        paysCode = usuarioServidor.getPaysCode();
        if (!"".equals(usuarioServidor.getLatitude())) {
            latitude = Double.valueOf(usuarioServidor.getLatitude());
            longtitude = Double.valueOf(usuarioServidor.getLongtitude());
        }

        mUsername       = findViewById( R.id.input_username );
        btnRegister     = findViewById( R.id.btn_register );
        mContext        = this;
        // Pre-fills the username saved on an earlier visit, so returning to this screen shows the
        // previous entry.
        mUsername.setText( usuarioServidor.getUsername() );

        init();
        ImageView back = findViewById(R.id.iv_back );
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onBackPressed();
            }
        } );

    }

    @Override
    protected void onRestart ( ) {
        super.onRestart( );
        String json = mPrefs.getString( "usuarioServidor_seniorSingle", "" );
        usuarioServidor = gson.fromJson( json, UsuarioServidor.class );
        if (usuarioServidor == null) {

            usuarioServidor  = new UsuarioServidor();
        }
    }


    private void init(){
        btnRegister.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {


                username = mUsername.getText().toString();

                if ( checkInputs(   username ) ) {
                    usuarioServidor.setUsername( username );


                    // The location is not collected here; the values loaded in onCreate are
                    // written back, with the country code upper-cased, for example "fr" to "FR".
                    usuarioServidor.setLatitude( Double.toString(latitude)  );
                    usuarioServidor.setLongtitude( Double.toString(longtitude)  );
                    usuarioServidor.setVille( cityName  );
                    usuarioServidor.setPaysCode( paysCode.toUpperCase()  );
                    usuarioServidor.setPaysName( paysName  );

                    SharedPreferences.Editor prefsEditor = mPrefs.edit();

                    String json = gson.toJson( usuarioServidor );

                    prefsEditor.putString("usuarioServidor_seniorSingle", json);

                    // commit writes synchronously, so the profile is stored before the next screen
                    // starts.
                    prefsEditor.commit();

                    Intent intent = new Intent( mContext, RegistrarInformacionesBasicasMail2Genero.class );
                    startActivity( intent );

                }


            }
        } );
        // Any edit to the field hides both username error labels until the next continue click
        // checks the name again.
        mUsername.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                findViewById( R.id.error_user_name).setVisibility(View.GONE );
                findViewById( R.id.error_user_name_2).setVisibility(View.GONE );

            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        } );
    }
    /**
     * Checks emptiness, then the pattern, then the repeated-letter rule, stopping at the first
     * failure with its label shown; only the last two also show a toast.
     */
    private boolean checkInputs( String username ){
        Log.d( TAG, "checkInputs: checking inputs for null values." );


        if ( "".equals(  username ) ) {
            findViewById( R.id.error_user_name ).setVisibility(View.VISIBLE );

            return false;
        }
        findViewById( R.id.error_user_name ).setVisibility(View.GONE );

        if( !username.matches( usernamePattern )){
            findViewById( R.id.error_user_name_2 ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getApplicationContext(),R.string.invalid_username_enter_valid_username_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            findViewById( R.id.error_user_name_2 ).setVisibility(View.GONE );
        }

        // A name made of one repeated character fails: "aaa" with every "a" removed leaves "" and
        // is rejected, while "ab" leaves "b". The empty name was rejected above, so substring(0,1)
        // always has a character.
        String firstLetter = username.substring( 0,1 );
        String s = username.replaceAll( firstLetter,"");
        if (s.length() == 0){
            findViewById( R.id.error_user_name_2 ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getApplicationContext(),R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            findViewById( R.id.error_user_name_2 ).setVisibility(View.GONE );
        }



        return true;
    }

}
