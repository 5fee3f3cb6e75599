/*
 * Collects the registering user's sex, username and birth date, building on a profile and search
 * criteria kept as JSON in shared preferences. onCreate reads both objects, creating empty ones
 * when nothing is stored, shows the stored values and wires the sex buttons, which change the
 * profile and criteria in memory. The birthday dialog writes a yyyy-MM-dd string into the profile.
 * The register click runs checkInputs and, on success, copies the username and stored location
 * into the profile, writes both objects back under the keys they came from and starts
 * RegistrarFoto.
 */
package com.dranolio.seniorSingle.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegistrarInformacionesBasicas extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";

    /**
     * Gson shared by onCreate for reading the stored objects and by the register click for writing
     * them back.
     */
    private Gson gson;

    /**
     * Opened on the "MySharedPref" file; the two keys read in onCreate are the same ones rewritten
     * on a successful register click.
     */
    private SharedPreferences mPrefs;

    /**
     * Profile being edited; the sex buttons and the date dialog change it in memory, and it is
     * persisted only by the register click.
     */
    UsuarioServidor usuarioServidor;
    /**
     * Only its JeVeuxConnaitre value is changed here, always to the sex opposite the one chosen.
     */
    CriteriosBuscar criteriosBuscar;

    //declaracion de variable para el uso del permiso de la localizacion
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;

    //patrones de validacion
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * The whole string may contain only characters outside the bracket, which excludes digits, _,
     * + and the listed symbols but not letters, spaces or hyphens, so "Jean-Luc" passes and
     * "Marie2" fails; the empty string also matches, hence the separate empty check.
     */
    private String usernamePattern = "^[^<>{}\"/|;:.,~!?@#$%^=&*\\]\\\\()\\[¿§«»ω⊙¤°℃℉€¥£¢¡®©0-9_+]*$";

    private String passwordPattern = ".{6,}";
    /**
     * Location fields are loaded from the stored profile and written back on register, only the
     * country code being changed (upper-cased).
     */
    private String cityName = "";
    private String paysName = "";
    private String paysCode = "";
    /**
     * Remains 0.0 when the stored latitude is an empty string.
     */
    private Double latitude = 0.0;
    /**
     * Starts at latitude's value of 0.0; onCreate takes both coordinates from the stored profile
     * when it has them.
     */
    private Double longtitude = latitude;
    private Context mContext;

    //firebase
    private FirebaseAuth mAuth;

    //declaracion de variables
    private String email, username, password;
    private EditText mEmail, mPassword, mUsername;
    private CheckBox privacyTermsConditions;
    private TextView birthday;
    private Button btnRegister;
    private AppCompatButton hombreButton, mujerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerbasic_informations);
        Log.d(TAG, "onCreate: started");

        // When a key is absent the "" default leaves Gson nothing to parse, and the null result is
        // replaced by a fresh object below.
        mPrefs = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        gson = new Gson();
        String json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);

        String jsonCriteriosBuscar = mPrefs.getString("criteriosBuscar", "");
        criteriosBuscar = gson.fromJson(jsonCriteriosBuscar, CriteriosBuscar.class);

        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }
        // The location stored so far stays: this screen takes none of its own.
        cityName = usuarioServidor.getVille();
        paysName = usuarioServidor.getPaysName();
        paysCode = usuarioServidor.getPaysCode();
        // The longitude is parsed only together with a non-empty latitude, for example "48.85"
        // becoming 48.85.
        if (!"".equals(usuarioServidor.getLatitude())) {
            latitude = Double.valueOf(usuarioServidor.getLatitude());
            longtitude = Double.valueOf(usuarioServidor.getLongtitude());
        }

        if (criteriosBuscar == null) {
            criteriosBuscar = new CriteriosBuscar();
        }

        birthday = findViewById(R.id.birthday);
        birthday.setText(usuarioServidor.getDateOfBirth());

        hombreButton = findViewById(R.id.hombreButton);
        mujerButton = findViewById(R.id.mujerButton);

        // "H" highlights the man button and "F" the woman button; any other value leaves both with
        // their layout backgrounds.
        if ("H".equals(usuarioServidor.getSex())) {
            hombreButton.setBackgroundResource(R.drawable.rounded_button_man);
        } else if ("F".equals(usuarioServidor.getSex())) {
            mujerButton.setBackgroundResource(R.drawable.rounded_button_waman);
        }

        // Picking a sex also sets the preferred sex and the search target to the other one, and
        // greys the other button; the man button below mirrors this.
        mujerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usuarioServidor.setSex("F");
                usuarioServidor.setPreferSex("H");
                criteriosBuscar.setJeVeuxConnaitre("H");
                hombreButton.setBackgroundResource(R.drawable.rounded_button_gray);
                mujerButton.setBackgroundResource(R.drawable.rounded_button_waman);
            }
        });

        hombreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usuarioServidor.setSex("H");
                usuarioServidor.setPreferSex("F");
                criteriosBuscar.setJeVeuxConnaitre("F");
                hombreButton.setBackgroundResource(R.drawable.rounded_button_man);
                mujerButton.setBackgroundResource(R.drawable.rounded_button_gray);
            }
        });

        // Must run before the next two lines, which use mUsername and btnRegister assigned there.
        initWidgets();
        mUsername.setText(usuarioServidor.getUsername());
        init();
    }

    private void init(){
        //init the button for registering
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Read at click time and not trimmed, so spaces around the name count in the
                // checks.
                username = mUsername.getText().toString();

                // When a check fails nothing is saved and the screen stays open with its error
                // views shown.
                if(checkInputs(username)) {
                    usuarioServidor.setUsername(username);
                    // A profile whose latitude was stored empty is saved from here on with "0.0",
                    // which the next onCreate then parses.
                    usuarioServidor.setLatitude(Double.toString(latitude));
                    usuarioServidor.setLongtitude(Double.toString(longtitude));
                    usuarioServidor.setVille(cityName);
                    usuarioServidor.setPaysCode(paysCode.toUpperCase());
                    usuarioServidor.setPaysName(paysName);


                    //Guardar variables con SharedPreferences
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                    prefsEditor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
                    prefsEditor.putString("criteriosBuscar", gson.toJson(criteriosBuscar));
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // an activity started next that reads these keys sees the new values.
                    prefsEditor.apply();

                    Intent intent = new Intent(mContext, RegistrarFoto.class);
                    // This activity is not finished, so going back returns to it with its
                    // in-memory state.
                    startActivity(intent);
                }
            }
        });

        CardView birthdayBtn = findViewById(R.id.birthdayBtn);

        birthdayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthdayBtn();
            }
        });
    }

    /**
     * Return true if the sex is chosen and the @param is a valid username
     * @param username
     * @return boolean
     */
    private boolean checkInputs(String username){
        Log.d(TAG, "checkInputs: checking inputs for null values.");

        // Only an empty sex string counts as unchosen; each passing check hides its error view so
        // an error from an earlier attempt disappears.
        if("".equals(usuarioServidor.getSex())){
            TextView sex_error_msg = findViewById(R.id.error_sex);

            sex_error_msg.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(getApplicationContext(), R.string.sexo_porfavor, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        } else {
            TextView sex_error_msg = findViewById(R.id.error_sex);
            sex_error_msg.setVisibility(View.GONE);
        }

        // An empty name shows its error view but, unlike the other checks, no toast.
        if("".equals(username)){
            TextView error_msg = findViewById(R.id.error_user_name);
            error_msg.setVisibility(View.VISIBLE);
            return false;
        } else {
            TextView error_msg = findViewById(R.id.error_user_name);
            error_msg.setVisibility(View.GONE);
        }

        // String.matches needs the whole name to fit the pattern, not just a part of it.
        if(!username.matches(usernamePattern)){
            TextView error_msg = findViewById(R.id.error_user_name_2);
            error_msg.setVisibility(View.VISIBLE);

            Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_username_enter_valid_username_and_click_on_Continue, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        } else {
            TextView error_msg = findViewById(R.id.error_user_name_2);
            error_msg.setVisibility(View.GONE);
        }

        // reject names made of a single repeated character
        if((username.replaceAll(username.substring(0, 1), "")).length() == 0){
            // The name is non-empty by now, so taking its first character is safe; for "aaa"
            // removing every "a" leaves length 0 and the name is rejected, while "ab" leaves "b".
            TextView error_msg = findViewById(R.id.error_user_name_2);
            error_msg.setVisibility(View.VISIBLE);

            Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        } else {
            TextView error_msg = findViewById(R.id.error_user_name_2);
            error_msg.setVisibility(View.GONE);
        }

        // Reached only when all four checks have passed.
        return true;
    }


    /**
     * initialize the activity widgets
     */
    private void initWidgets(){
        Log.d(TAG, "initWidgets: initializing widgets");

        //init the widgets for username
        mUsername = findViewById(R.id.input_username);

        btnRegister = findViewById(R.id.btn_register);
        // Kept as the context for the Intent built in the register click.
        mContext = RegistrarInformacionesBasicas.this;
    }


    /**
     * Opens a date dialog preset to the stored birth date; OK replaces the date in the profile and
     * on screen.
     */
    public void birthdayBtn() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);

        alert.setTitle(R.string.birthday);
        alert.setView(dialogView);
        // Changes the process-wide default locale to English, which the date formatter created in
        // the OK handler then uses.
        Locale.setDefault(Locale.ENGLISH);

        final DatePicker ageSelectionPicker = dialogView.findViewById(R.id.dialog_date_picker);

        // stored as yyyy-MM-dd; DatePicker months are 0-based
        String[] dateParts = usuarioServidor.getDateOfBirth().split("-");
        // For "1950-03-07" the picker is set to year 1950, month index 2 and day 7.
        ageSelectionPicker.init(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf(dateParts[2]), null);

        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The calendar starts at the current moment, so the time of day stays, but the
                // yyyy-MM-dd format below drops it.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, ageSelectionPicker.getYear());
                calendar.set(Calendar.MONTH, ageSelectionPicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, ageSelectionPicker.getDayOfMonth());
                Date newDate = calendar.getTime();

                // The pattern zero-pads month and day, for example 1950-03-07, so the result
                // splits back cleanly when birthdayBtn opens the dialog again.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String stringDate = simpleDateFormat.format(newDate);

                // Only the in-memory profile changes here; it reaches preferences when the
                // register click succeeds.
                usuarioServidor.setDateOfBirth(stringDate);
                birthday.setText(stringDate);
            }
        });

        // Cancel closes the dialog and leaves the profile and the birthday label as they were.
        alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alert.create().show();
    }
}
