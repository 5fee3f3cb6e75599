/*
 * Collects the basic sign-up data on one screen (sex, birth date, email, username, password and
 * acceptance of the terms) and creates an email/password account with Firebase Authentication.
 * onCreateView restores the pending profile and search criteria from JSON in shared preferences,
 * shows the stored sex and birth date, and wires the sex buttons and legal links. initWidgets has
 * to run before init, because init attaches the register listener to the button that initWidgets
 * looks up. The register click validates through checkInputs, writes both objects back to
 * preferences, and only then starts account creation, whose callback opens the photo screen or
 * shows an error toast.
 */
package com.dranolio.seniorSingle.Login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegistrarInformacionesBasicasMail extends Fragment {
    private static final String TAG = "RegisterActivity";
    private AppCompatButton hombreButton;
    private AppCompatButton mujerButton;
    private TextView birthday;


    //widgets
    private EditText mEmail, mPassword,  mUsername;
    private Button btnRegister;

    private Context mContext;
    private String email, username, password;
    private FirebaseAuth mAuth;
    private View view;
    private SharedPreferences mPrefs;
    private Gson gson;
    /**
     * Pending profile that every listener here reads and changes; it is loaded from the key
     * usuarioServidor_seniorSingle and written back whole once the inputs pass validation.
     */
    UsuarioServidor usuarioServidor;
    /**
     * Search criteria saved beside the profile under the key criteriosBuscar; on this screen only
     * the sex buttons change it.
     */
    CriteriosBuscar criteriosBuscar;
    private CheckBox privacyTermsConditions;
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * A single negated class repeated over the whole string, so any character listed in it rejects
     * the name: "Ana María" passes (spaces and accented letters are not listed), "Ana2" fails on
     * the digit. The empty string would match, which is why checkInputs tests for emptiness first.
     */
    private String usernamePattern = "^[^<>{}\"/|;:.,~!?@#$%^=&*\\]\\\\()\\[¿§«»ω⊙¤°℃℉€¥£¢¡®©0-9_+]*$";
    /**
     * matches() must cover the whole string, so this only demands at least six characters: "abc12"
     * fails, "abc123" passes.
     */
    private String passwordPattern = ".{6,}";
    private String cityName="",paysName="",paysCode="";
    /**
     * Both start at 0.0, since longtitude takes latitude's initial value; they stay 0.0 when no
     * latitude is stored and are then saved as the text "0.0".
     */
    private Double latitude = 0.0, longtitude = latitude;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        view = inflater.inflate( R.layout.activity_registerbasic_informations_mail, container, false );

        Log.d( TAG, "onCreate: started" );

        mPrefs = getActivity().getSharedPreferences( "MySharedPref", Context.MODE_PRIVATE );
        gson = new Gson();
        String json = mPrefs.getString( "usuarioServidor_seniorSingle", "" );
        // Gson gives null for the empty default string, so a missing entry reaches the null check
        // below and becomes a new profile.
        usuarioServidor = gson.fromJson( json, UsuarioServidor.class );

        String json2 = mPrefs.getString( "criteriosBuscar", "" );
        criteriosBuscar = gson.fromJson( json2, CriteriosBuscar.class );
        if (usuarioServidor == null) {
            // first time
            usuarioServidor  = new UsuarioServidor();
        }
        // The location stored so far stays: this screen takes none of its own.
        cityName = usuarioServidor.getVille();
        paysName = usuarioServidor.getPaysName();
        paysCode = usuarioServidor.getPaysCode();
        // An empty stored latitude leaves both coordinates at 0.0; otherwise both stored strings
        // are parsed, so a stored longitude has to be numeric whenever a latitude is present.
        if (!"".equals(usuarioServidor.getLatitude())) {
            latitude = Double.valueOf(usuarioServidor.getLatitude());
            longtitude = Double.valueOf(usuarioServidor.getLongtitude());
        }

        if ( criteriosBuscar == null ) {
            // first time
            criteriosBuscar = new CriteriosBuscar();
        }
        birthday =  view.findViewById(R.id.birthday);
        // Shows the stored birth date as text; birthdayBtn later parses this same stored value to
        // place the picker.
        birthday.setText( usuarioServidor.getDateOfBirth() );

        hombreButton = view.findViewById( R.id.hombreButton );
        mujerButton = view.findViewById( R.id.mujerButton );
        // Only the stored choice is highlighted; with no stored sex, both buttons keep the
        // layout's default background.
        if ( "H".equals( usuarioServidor.getSex() ) ) {
            hombreButton.setBackgroundResource( R.drawable.rounded_button_man );
        } else
        if ( "F".equals( usuarioServidor.getSex() ) ){
            mujerButton.setBackgroundResource( R.drawable.rounded_button_waman );
        }

        mujerButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Choosing "F" also sets both the preferred sex and the search criteria to "H";
                // the man button mirrors this with the codes swapped.
                usuarioServidor.setSex( "F" );  // mujer

                usuarioServidor.setPreferSex( "H" );  // buscar hombre

                criteriosBuscar.setJeVeuxConnaitre( "H" );  // buscar hombre


                // The other button is grayed so that only one choice looks selected.
                hombreButton.setBackgroundResource( R.drawable.rounded_button_gray );
                mujerButton.setBackgroundResource( R.drawable.rounded_button_waman );
            }
        } );

        hombreButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                usuarioServidor.setSex( "H" );  // hombre

                usuarioServidor.setPreferSex( "F" );  // buscar mujer

                criteriosBuscar.setJeVeuxConnaitre( "F" );  // buscar mujer

                hombreButton.setBackgroundResource( R.drawable.rounded_button_man );
                mujerButton.setBackgroundResource( R.drawable.rounded_button_gray );
            }
        } );
        // click il faut terms et conditions
        TextView termsAndConditions = view.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                String url = "https://appsite.example/TermsandConditions.html";
                try {
                    // If no app can open the link, the exception is caught and the click has no
                    // effect.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch ( ActivityNotFoundException ex) {
                }

            }
        } );
        // click il faut privacy policy
        TextView privacyPolicy = view.findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                String url = "https://appsite.example/";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch ( ActivityNotFoundException ex) {
                }

            }
        } );



        // initWidgets must come first: init calls setOnClickListener on btnRegister, which is
        // still null until initWidgets assigns it.
        initWidgets();


        init();
        return view;
    }


    private void init(){
        btnRegister.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                /* check terms and conditions je suis d'accord checkbox is checked else run out*/
                privacyTermsConditions = view.findViewById(R.id.privacy_terms_conditions);
                TextView estoyDeAcuerdo = view.findViewById(R.id.estoy_de_acuerdo);
                TextView vousDevezAccepterConditions = view.findViewById(R.id.vous_devez_accepter_conditions);
                // When the box is checked, the warning state from an earlier unchecked attempt is
                // cleared before the inputs are read.
                if ( privacyTermsConditions.isChecked() ) {
                    estoyDeAcuerdo.setTextColor( getResources().getColor( R.color.grey));
                    vousDevezAccepterConditions.setVisibility(View.GONE );
                    email = mEmail.getText().toString();
                    username = mUsername.getText().toString();
                    password =         mPassword.getText().toString();

                    // Nothing is copied or saved unless every check passes; checkInputs has
                    // already shown the matching error.
                    if ( checkInputs(email, username, password) ) {
                        usuarioServidor.setEmail( email );
                        usuarioServidor.setUsername( username );
                        usuarioServidor.setPassword( password );


                        // The location loaded in onCreateView is written back unchanged, except
                        // that the country code is upper-cased, for example "fr" becomes "FR".
                        usuarioServidor.setLatitude( Double.toString(latitude)  );
                        usuarioServidor.setLongtitude( Double.toString(longtitude)  );
                        usuarioServidor.setVille( cityName  );
                        usuarioServidor.setPaysCode( paysCode.toUpperCase()  );
                        usuarioServidor.setPaysName( paysName  );

                        SharedPreferences.Editor prefsEditor = mPrefs.edit();

                        String json = gson.toJson( usuarioServidor );

                        prefsEditor.putString("usuarioServidor_seniorSingle", json);

                        String json2 = gson.toJson( criteriosBuscar );

                        prefsEditor.putString("criteriosBuscar", json2);

                        // commit writes synchronously, so the profile and criteria are stored
                        // before the account request starts, and they remain stored if that
                        // request fails.
                        prefsEditor.commit();



                        mAuth       = FirebaseAuth.getInstance();


                        // Runs asynchronously, and the listener is called once with the outcome;
                        // mContext, the application context, builds the Intent and the toast
                        // because the callback may arrive after the click handler has returned.
                        mAuth.createUserWithEmailAndPassword( email, password )
                                .addOnCompleteListener( new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete( Task<AuthResult> task ) {
                                        Log.d(TAG, "createUserWithEmail: " + task.isSuccessful());

                                        if (task.isSuccessful()) {
                                            Intent intent = new Intent( mContext, RegistrarFoto.class );
                                            startActivity( intent );
                                        } else {
                                            // Every failed creation shows the same message,
                                            // whatever the cause of the failure.
                                            Toast toast = Toast.makeText(mContext,R.string.mail_ya_existe,Toast.LENGTH_SHORT );
                                            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
                                            toast.show();
                                        }
                                    }
                                } );
                    }
                } else {
                    // Unchecked box: the agreement label turns red and the warning appears, and no
                    // input is read or saved.
                    estoyDeAcuerdo.setTextColor( getResources().getColor( R.color.red));
                    vousDevezAccepterConditions.setVisibility(View.VISIBLE );

                }

            }
        } );
        // The birthday card opens the date picker dialog.
        CardView cardView = view.findViewById(R.id.birthdayBtn);
        cardView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                birthdayBtn();

            }
        } );

    }
    /**
     * Runs the checks in a fixed order (sex, empty fields, username pattern, repeated letter,
     * email, password), returning false at the first failure after showing its error label and a
     * toast; the labels of checks that passed on the way are hidden.
     */
    private boolean checkInputs( String email, String username, String password){
        Log.d( TAG, "checkInputs: checking inputs for null values." );
        // Only an empty sex code is rejected here; the sex buttons set "H" or "F".
        if ( "".equals( usuarioServidor.getSex() ) ) {
            view.findViewById( R.id.error_sex ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.sexo_porfavor,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }
        view.findViewById( R.id.error_sex ).setVisibility(View.GONE );


        // All three empty-field labels are updated together, so several missing fields are flagged
        // at once, with a single toast.
        if ( "".equals(  email ) ||  "".equals(  username ) || ""    .equals( password ) ) {
            if (  "".equals(  email ) )
                view.findViewById( R.id.error_mail ).setVisibility(View.VISIBLE );
            else
                view.findViewById( R.id.error_mail ).setVisibility(View.GONE );

            if (  "".equals(  username ) )
                view.findViewById( R.id.error_user_name ).setVisibility(View.VISIBLE );
            else
                view.findViewById( R.id.error_user_name ).setVisibility(View.GONE );
            if (  "".equals(  password ) )
                view.findViewById( R.id.error_password ).setVisibility(View.VISIBLE );
            else
                view.findViewById( R.id.error_password ).setVisibility(View.GONE );

            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.you_must_fill_out_all_the_fields,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;

        }
        view.findViewById( R.id.error_user_name ).setVisibility(View.GONE );
        view.findViewById( R.id.error_mail ).setVisibility(View.GONE );
        view.findViewById( R.id.error_password ).setVisibility(View.GONE );
        if( !username.matches( usernamePattern )){
            view.findViewById( R.id.error_user_name_2 ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.invalid_username_enter_valid_username_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            view.findViewById( R.id.error_user_name_2 ).setVisibility(View.GONE );
        }

        // Deletes every occurrence of the first character and rejects the name if nothing remains,
        // so a name made of one repeated character fails: "aaa" leaves "" and is rejected, "ab"
        // leaves "b" and passes. Emptiness was ruled out above, so substring(0,1) has a character
        // to take.
        String firstLetter = username.substring( 0,1 );
        String s = username.replaceAll( firstLetter,"");
        if (s.length() == 0){
            view.findViewById( R.id.error_user_name_2 ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            view.findViewById( R.id.error_user_name_2 ).setVisibility(View.GONE );
        }

        // The email check comes after the username checks, so an invalid username is reported
        // first even if the email is also invalid.
        if ( !email.matches( emailPattern ) ){
            view.findViewById( R.id.error_mail ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.invalid_email_address_enter_valid_email_id_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            view.findViewById( R.id.error_mail ).setVisibility(View.GONE );
        }

        if ( !password.matches( passwordPattern ) ){
            view.findViewById( R.id.error_password_2 ).setVisibility(View.VISIBLE );
            Toast toast = Toast.makeText(getContext().getApplicationContext(),R.string.invalid_password_enter_valid_password_and_click_on_Continue,Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0 );
            toast.show();
            return false;
        }else {

            view.findViewById( R.id.error_password_2 ).setVisibility(View.GONE );
        }


        return true;
    }

    /**
     * Initialize the widgets
     */
    private void initWidgets(){
        Log.d( TAG, "initWidgets: initializing widgets" );
        mEmail          = view.findViewById( R.id.input_email );
        mUsername       = view.findViewById( R.id.input_username );
        btnRegister     = view.findViewById( R.id.btn_register );
        mPassword       = view.findViewById( R.id.input_password );
        // The application context is kept here for the account callback, which uses it for the
        // next screen's Intent and the failure toast.
        mContext        = getContext().getApplicationContext();
    }

    /**
     * Opens a dialog with a date picker set to the stored birth date; OK stores the chosen date in
     * the profile and shows it, and Cancel changes nothing.
     */
    public void birthdayBtn(){
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // This local view is the dialog's layout and hides the fragment's root view field inside
        // this method.
        View view = getLayoutInflater().inflate( R.layout.date_picker_dialog, null );

        builder.setTitle( R.string.birthday );
        builder.setView( view );
        // Sets the default locale for the whole process, which also affects the SimpleDateFormat
        // created later in the OK handler.
        Locale.setDefault( Locale.ENGLISH );
        DatePicker ageSelectionPicker = view.findViewById( R.id.dialog_date_picker );
        // Expects the stored date as year-month-day, for example "1955-03-07", which becomes the
        // parts 1955, 03 and 07.
        String[] dateOfBirth = usuarioServidor.getDateOfBirth().split( "-" );

        // stored month is 1-based, DatePicker months are 0-based
        ageSelectionPicker.init(Integer.valueOf(dateOfBirth[0] ), Integer.valueOf(dateOfBirth[1] ) - 1, Integer.valueOf(dateOfBirth[2] ), null);

        builder.setPositiveButton( getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // The calendar starts at the current time, and then year, month and day come from
                // the picker; picker month 2 with day 7 in 1955 formats as "1955-03-07", the same
                // form that birthdayBtn splits on its next call.
                Calendar calendar = Calendar.getInstance();
                calendar.set( Calendar.YEAR, ageSelectionPicker.getYear() );
                calendar.set( Calendar.MONTH, ageSelectionPicker.getMonth() );
                calendar.set( Calendar.DAY_OF_MONTH, ageSelectionPicker.getDayOfMonth() );
                Date newDate = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String date = simpleDateFormat.format( newDate );
                usuarioServidor.setDateOfBirth( date  );
                birthday.setText( date );
            }
        } );
        // Cancel has no action; the dialog just closes and the stored date stays as it was.
        builder.setNegativeButton( getResources().getString( R.string.cancelar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {

            }
        } );

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
