/*
 * A sign-up screen for the date of birth. It reads the stored profile and shows its date in a
 * DatePicker whose latest selectable day lies sixteen years back. On the register button it
 * formats the picked date as yyyy-MM-dd, stores it in the profile JSON in the private preferences
 * and opens RegistrarInformacionesBasicasMail4Email. onRestart reloads the profile so values saved
 * by later screens are kept.
 */
package com.dranolio.seniorSingle.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegistrarInformacionesBasicasMail3Edad extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    private DatePicker ageSelectionPicker;
    private UsuarioServidor usuarioServidor;
    private Button btnRegister;
    private Context mContext;
    private Gson gson;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerbasic_informations_mail_edad);
        Log.d(TAG, "onCreate: started");

        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        String usuarioServidor_json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        // Gson gives null for the empty default, and in that case a new profile is created.
        usuarioServidor = gson.fromJson(usuarioServidor_json, UsuarioServidor.class);
        if(usuarioServidor==null){
            usuarioServidor = new UsuarioServidor();
        }

        btnRegister = findViewById(R.id.btn_register);

        mContext = RegistrarInformacionesBasicasMail3Edad.this;

        ageSelectionPicker = findViewById(R.id.dialog_date_picker);

        //show the stored date of birth (yyyy-MM-dd, month 1-based; the picker's month is 0-based)
        String date = usuarioServidor.getDateOfBirth();
        // Example: "1960-03-15" splits into 1960, 3 and 15, and the picker is set to year 1960,
        // month index 2, day 15. This needs a stored date with three dash-separated numbers;
        // otherwise split or Integer.valueOf throws.
        String[] values = date.split("-");
        int year = Integer.valueOf(values[0]);
        int month = Integer.valueOf(values[1]) - 1;
        int day = Integer.valueOf(values[2]);
        // No change listener is given, because the picked value is only read when the register
        // button is pressed.
        ageSelectionPicker.init(year, month, day, null);

        // Works in seconds: the current milliseconds are divided by 1000, 504921600 s (5844 days,
        // or 16 × 365.25) is subtracted, and the result goes back to milliseconds. The sub-second
        // part is dropped along the way.
        ageSelectionPicker.setMaxDate((((new Date()).getTime()/1000)-504921600L)*1000); //16 years ago

        ImageView backPressed = findViewById(R.id.iv_back);
        backPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Calendar starts at the current moment and only year, month and day are
                // replaced. The time of day stays but is dropped by the yyyy-MM-dd format.
                // Example: picker year 1960, month index 2, day 15 gives "1960-03-15".
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, ageSelectionPicker.getYear());
                calendar.set(Calendar.MONTH, ageSelectionPicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, ageSelectionPicker.getDayOfMonth());
                Date d = calendar.getTime();
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                String stringDate = s.format(d);
                usuarioServidor.setDateOfBirth(stringDate);

                // commit writes synchronously before the email screen starts, so that screen reads
                // a profile that already holds this date.
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                prefsEditor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
                prefsEditor.commit();
                Intent intent = new Intent(mContext, RegistrarInformacionesBasicasMail4Email.class);
                startActivity(intent);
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
}
