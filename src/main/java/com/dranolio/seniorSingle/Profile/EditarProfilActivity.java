/*
 * Lets a signed-in user edit their profile. onCreate reads the profile object from JSON in shared
 * preferences, fills the screen from it, and hooks each field card to a dialog. Each dialog writes
 * the chosen value into that same in-memory object and into its label. Six photo slots share the
 * numeroImage field: a tap records the slot, a dialog picks camera, gallery or reset, and
 * onActivityResult fills that slot. Save uploads new bitmaps to Firebase Storage, stores the JSON
 * locally and posts every field to the server, once at once and again after each upload.
 */
package com.dranolio.seniorSingle.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AutoCompletePaisAdapter;
import com.dranolio.seniorSingle.Utils.Pais;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.dranolio.seniorSingle.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds the whole edit session in fields: usuarioServidor is the working copy every dialog
 * mutates, bitmap1..bitmap6 are photos picked in this session and not yet uploaded, and
 * numeroImage says which slot the pending camera or gallery result belongs to. Nothing is saved
 * until saveAndBack runs. Leaving by the back arrow or back key drops every change, because no
 * save runs on that path.
 */
public class EditarProfilActivity extends AppCompatActivity {


    private static final String TAG = "EditarProfilActivity";
    /**
     * The "MySharedPref" preferences file. onCreate reads the profile JSON from it under the key
     * "usuarioServidor_seniorSingle", and saveDataEnServeurYSharedPreferences writes the edited
     * profile back under that same key, so both places must keep the key string identical.
     */
    private SharedPreferences mPrefs;
    /**
     * One Gson instance serves both directions, fromJson in onCreate and toJson when saving, so
     * the stored JSON shape is whatever Gson produces for UsuarioServidor's fields.
     */
    private Gson gson;
    /**
     * The profile being edited. It is never null after onCreate, because a missing or empty stored
     * JSON is replaced with a fresh instance. Every dialog, the country picker, the sex switches
     * and the photo upload callbacks write into this one object. The save step serializes it as it
     * is at that moment.
     */
    private UsuarioServidor usuarioServidor;
    private AutoCompletePaisAdapter autoCompletePaisAdapter;
    /**
     * Built once in onCreate with one Pais per entry: a flag drawable, a localized name from
     * string resources, and an upper-case two-letter code. The adapter filters this list as the
     * user types.
     */
    private ArrayList<Pais> countryArrayList;
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    /**
     * Shown only while a country is locked into the text field. Tapping it clears the code and
     * name on the profile and re-enables typing.
     */
    private ImageButton cancelButton;
    /**
     * Two switches acting as one radio pair. Their listeners force the other switch to the
     * opposite state, so exactly one ends up checked after any user toggle.
     */
    private SwitchCompat man , woman;
    /**
     * Labels that mirror the profile's current values. Each dialog updates its label together with
     * the matching profile field, so label and model stay in step without a separate refresh.
     */
    private TextView birthday,username,city,height,weight,job,description, children, school,situation,smoking,drinking;
    /**
     * Placeholder text over each photo slot. It shows the slot number while the slot is empty and
     * is cleared to "" once an image is loaded, picked or captured.
     */
    private TextView image_textView_1 , image_textView_2 ,image_textView_3 ,image_textView_4 ,image_textView_5,image_textView_6;

    // Declare variables
    private Bitmap bitmap1 , bitmap2 , bitmap3 , bitmap4 , bitmap5 ,bitmap6;
    private ImageView imageView;
    /**
     * The six photo slots. Slot n pairs with bitmapn, image_textView_n and profile image URL n.
     * Every switch on numeroImage or numero in this class repeats that pairing, so adding a slot
     * means editing all of those switches.
     */
    private ImageView imageView1 , imageView2 , imageView3 , imageView4 , imageView5 , imageView6;
    /**
     * The 1-based slot (1..6) chosen by the last photo tap. It stays 0 until the first tap, and
     * every switch on it has a default branch that does nothing, so a result that arrives with 0
     * is ignored. It is read after the external camera or gallery activity returns, so it must not
     * change between the tap and the result.
     */
    private int numeroImage = 0;
    /**
     * String form of numeroImage, built in borrarFoto and used as the pattern removed from
     * imgesSospechosas.
     */
    private String strNumeroImage;
    private ImageButton back;

    // SAVE IMAGE
    private DatabaseReference dbRef;
    private String userId;

    /**
     * Working copy of the profile's imgesSospechosas string while borrarFoto strips a slot number
     * out of it.
     */
    private String imgesSospechosas;

    private SharedPreferences permissionStatus;
    /**
     * Only index 0, the camera permission, is checked, and only in onActivityResult when the
     * request code is REQUEST_PERMISSION_SETTING.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context mContext = EditarProfilActivity.this;
    private boolean sentToSettings = false;
    /**
     * Request code for the return from the system settings screen. It is 101 so it cannot collide
     * with REQUEST_CAMERA (0) or SELECT_FILE (1) in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Request codes passed to startActivityForResult. onActivityResult tells camera results (0)
     * from gallery results (1) by these values, so they must stay distinct.
     */
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    private int BORRAR_FOTO = 2;



    /**
     * Index preselected in each single-choice dialog. Each is set once in onCreate from the stored
     * code, and the order of cases there must match the order of the arrays built in the dialog
     * methods. The click handlers update the profile and label but not these indices, so a
     * reopened dialog preselects the value loaded at start.
     */
    private int checkedItemChildren = 0;
    private int checkedItemSchool = 0;
    private int checkedItemJob = 0;
    private int checkedItemSmoking = 0;
    private int checkedItemDrinking = 0;
    private int checkedItemSituation = 0;

    // Job
    public String[] listJobenItems;

    //FIREBASE
    private FirebaseAuth mAuth;
    /**
     * Built in setupFirebaseAuth, added in onStart and removed in onStop, so it only reacts while
     * the activity is visible.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;


    /**
     * A character-class pattern anchored at both ends. It accepts any string, including the empty
     * one, that contains none of the listed punctuation and symbol characters, no digits 0-9, no
     * underscore and no plus. Letters, accented letters, spaces and hyphens pass. It validates
     * both the username and the city dialogs.
     */
    private String usernamePattern = "^[^<>{}\"/|;:.,~!?@#$%^=&*\\]\\\\()\\[¿§«»ω⊙¤°℃℉€¥£¢¡®©0-9_+]*$";


    /**
     * Order matters here: the layout must be set before any findViewById, and usuarioServidor must
     * be loaded before the views are filled from it and before any listener that writes into it
     * can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        TextView title=findViewById(R.id.toolbartag);
        title.setText(getString(R.string.mi_perfil));

        // userId stays null when nobody is signed in. saveUserPhoto uses it as a storage path
        // segment and onPause checks it, so it must be set here, before any save.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }

        // Root reference of the Firebase Realtime Database. It is only used in onPause, under
        // "users/<userId>".
        dbRef = FirebaseDatabase.getInstance().getReference();

        permissionStatus = getSharedPreferences("permissionStatus",MODE_PRIVATE);

        // Image
        // ini views
        imageView1 = findViewById(R.id.image_view_1);
        imageView2 = findViewById(R.id.image_view_2);
        imageView3 = findViewById(R.id.image_view_3);
        imageView4 = findViewById(R.id.image_view_4);
        imageView5 = findViewById(R.id.image_view_5);
        imageView6 = findViewById(R.id.image_view_6);

        // This only builds the auth listener. It is registered in onStart, which runs after
        // onCreate returns.
        setupFirebaseAuth();

        // Iniciar  usuarioServidor
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // A missing key yields "", and Gson returns null for empty input, so the next check turns
        // a first run into a default UsuarioServidor instead of a crash.
        String json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
        if(usuarioServidor == null){
            usuarioServidor = new UsuarioServidor();
        }

        // click back
        back = findViewById(R.id.back);
        // Goes through onBackPressed, which finishes the activity without saving. Edits made so
        // far live only in usuarioServidor and are dropped.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });



        // ini AutoCompleteTextView
        countryArrayList = new ArrayList<>();

        // Each row pairs a flag drawable, the localized name from the string resource with the
        // same two-letter code, and that code as a plain string. The string code is what gets
        // stored as paysCode. The list order is the order the adapter shows matches in.
        countryArrayList.add(new Pais(R.drawable.af, getString(R.string.AF), "AF"));
        countryArrayList.add(new Pais(R.drawable.ax, getString(R.string.AX), "AX"));
        countryArrayList.add(new Pais(R.drawable.al, getString(R.string.AL), "AL"));
        countryArrayList.add(new Pais(R.drawable.dz, getString(R.string.DZ), "DZ"));
        countryArrayList.add(new Pais(R.drawable.as, getString(R.string.AS), "AS"));
        countryArrayList.add(new Pais(R.drawable.ad, getString(R.string.AD), "AD"));
        countryArrayList.add(new Pais(R.drawable.ao, getString(R.string.AO), "AO"));
        countryArrayList.add(new Pais(R.drawable.ai, getString(R.string.AI), "AI"));
        countryArrayList.add(new Pais(R.drawable.aq, getString(R.string.AQ), "AQ"));
        countryArrayList.add(new Pais(R.drawable.ag, getString(R.string.AG), "AG"));
        countryArrayList.add(new Pais(R.drawable.ar, getString(R.string.AR), "AR"));
        countryArrayList.add(new Pais(R.drawable.am, getString(R.string.AM), "AM"));
        countryArrayList.add(new Pais(R.drawable.aw, getString(R.string.AW), "AW"));
        countryArrayList.add(new Pais(R.drawable.au, getString(R.string.AU), "AU"));
        countryArrayList.add(new Pais(R.drawable.at, getString(R.string.AT), "AT"));
        countryArrayList.add(new Pais(R.drawable.az, getString(R.string.AZ), "AZ"));
        countryArrayList.add(new Pais(R.drawable.bs, getString(R.string.BS), "BS"));
        countryArrayList.add(new Pais(R.drawable.bh, getString(R.string.BH), "BH"));
        countryArrayList.add(new Pais(R.drawable.bd, getString(R.string.BD), "BD"));
        countryArrayList.add(new Pais(R.drawable.bb, getString(R.string.BB), "BB"));
        countryArrayList.add(new Pais(R.drawable.by, getString(R.string.BY), "BY"));
        countryArrayList.add(new Pais(R.drawable.be, getString(R.string.BE), "BE"));
        countryArrayList.add(new Pais(R.drawable.bz, getString(R.string.BZ), "BZ"));
        countryArrayList.add(new Pais(R.drawable.bj, getString(R.string.BJ), "BJ"));
        countryArrayList.add(new Pais(R.drawable.bm, getString(R.string.BM), "BM"));
        countryArrayList.add(new Pais(R.drawable.bt, getString(R.string.BT), "BT"));
        countryArrayList.add(new Pais(R.drawable.bo, getString(R.string.BO), "BO"));
        countryArrayList.add(new Pais(R.drawable.bq, getString(R.string.BQ), "BQ"));
        countryArrayList.add(new Pais(R.drawable.ba, getString(R.string.BA), "BA"));
        countryArrayList.add(new Pais(R.drawable.bw, getString(R.string.BW), "BW"));
        countryArrayList.add(new Pais(R.drawable.bv, getString(R.string.BV), "BV"));
        countryArrayList.add(new Pais(R.drawable.br, getString(R.string.BR), "BR"));
        countryArrayList.add(new Pais(R.drawable.io, getString(R.string.IO), "IO"));
        countryArrayList.add(new Pais(R.drawable.bn, getString(R.string.BN), "BN"));
        countryArrayList.add(new Pais(R.drawable.bg, getString(R.string.BG), "BG"));
        countryArrayList.add(new Pais(R.drawable.bf, getString(R.string.BF), "BF"));
        countryArrayList.add(new Pais(R.drawable.bi, getString(R.string.BI), "BI"));
        countryArrayList.add(new Pais(R.drawable.cv, getString(R.string.CV), "CV"));
        countryArrayList.add(new Pais(R.drawable.kh, getString(R.string.KH), "KH"));
        countryArrayList.add(new Pais(R.drawable.cm, getString(R.string.CM), "CM"));
        countryArrayList.add(new Pais(R.drawable.ca, getString(R.string.CA), "CA"));
        countryArrayList.add(new Pais(R.drawable.ky, getString(R.string.KY), "KY"));
        countryArrayList.add(new Pais(R.drawable.cf, getString(R.string.CF), "CF"));
        countryArrayList.add(new Pais(R.drawable.td, getString(R.string.TD), "TD"));
        countryArrayList.add(new Pais(R.drawable.cl, getString(R.string.CL), "CL"));
        countryArrayList.add(new Pais(R.drawable.cn, getString(R.string.CN), "CN"));
        countryArrayList.add(new Pais(R.drawable.cx, getString(R.string.CX), "CX"));
        countryArrayList.add(new Pais(R.drawable.cc, getString(R.string.CC), "CC"));
        countryArrayList.add(new Pais(R.drawable.co, getString(R.string.CO), "CO"));
        countryArrayList.add(new Pais(R.drawable.km, getString(R.string.KM), "KM"));
        countryArrayList.add(new Pais(R.drawable.cg, getString(R.string.CG), "CG"));
        countryArrayList.add(new Pais(R.drawable.cd, getString(R.string.CD), "CD"));
        countryArrayList.add(new Pais(R.drawable.ck, getString(R.string.CK), "CK"));
        countryArrayList.add(new Pais(R.drawable.cr, getString(R.string.CR), "CR"));
        countryArrayList.add(new Pais(R.drawable.ci, getString(R.string.CI), "CI"));
        countryArrayList.add(new Pais(R.drawable.hr, getString(R.string.HR), "HR"));
        countryArrayList.add(new Pais(R.drawable.cu, getString(R.string.CU), "CU"));
        countryArrayList.add(new Pais(R.drawable.cw, getString(R.string.CW), "CW"));
        countryArrayList.add(new Pais(R.drawable.cy, getString(R.string.CY), "CY"));
        countryArrayList.add(new Pais(R.drawable.cz, getString(R.string.CZ), "CZ"));
        countryArrayList.add(new Pais(R.drawable.dk, getString(R.string.DK), "DK"));
        countryArrayList.add(new Pais(R.drawable.dj, getString(R.string.DJ), "DJ"));
        countryArrayList.add(new Pais(R.drawable.dm, getString(R.string.DM), "DM"));
        countryArrayList.add(new Pais(R.drawable.dob, getString(R.string.DO), "DO"));
        countryArrayList.add(new Pais(R.drawable.ec, getString(R.string.EC), "EC"));
        countryArrayList.add(new Pais(R.drawable.eg, getString(R.string.EG), "EG"));
        countryArrayList.add(new Pais(R.drawable.sv, getString(R.string.SV), "SV"));
        countryArrayList.add(new Pais(R.drawable.gq, getString(R.string.GQ), "GQ"));
        countryArrayList.add(new Pais(R.drawable.er, getString(R.string.ER), "ER"));
        countryArrayList.add(new Pais(R.drawable.ee, getString(R.string.EE), "EE"));
        countryArrayList.add(new Pais(R.drawable.sz, getString(R.string.SZ), "SZ"));
        countryArrayList.add(new Pais(R.drawable.et, getString(R.string.ET), "ET"));
        countryArrayList.add(new Pais(R.drawable.fk, getString(R.string.FK), "FK"));
        countryArrayList.add(new Pais(R.drawable.fo, getString(R.string.FO), "FO"));
        countryArrayList.add(new Pais(R.drawable.fj, getString(R.string.FJ), "FJ"));
        countryArrayList.add(new Pais(R.drawable.fi, getString(R.string.FI), "FI"));
        countryArrayList.add(new Pais(R.drawable.fr, getString(R.string.FR), "FR"));
        countryArrayList.add(new Pais(R.drawable.gf, getString(R.string.GF), "GF"));
        countryArrayList.add(new Pais(R.drawable.pf, getString(R.string.PF), "PF"));
        countryArrayList.add(new Pais(R.drawable.tf, getString(R.string.TF), "TF"));
        countryArrayList.add(new Pais(R.drawable.ga, getString(R.string.GA), "GA"));
        countryArrayList.add(new Pais(R.drawable.gm, getString(R.string.GM), "GM"));
        countryArrayList.add(new Pais(R.drawable.ge, getString(R.string.GE), "GE"));
        countryArrayList.add(new Pais(R.drawable.de, getString(R.string.DE), "DE"));
        countryArrayList.add(new Pais(R.drawable.gh, getString(R.string.GH), "GH"));
        countryArrayList.add(new Pais(R.drawable.gi, getString(R.string.GI), "GI"));
        countryArrayList.add(new Pais(R.drawable.gr, getString(R.string.GR), "GR"));
        countryArrayList.add(new Pais(R.drawable.gl, getString(R.string.GL), "GL"));
        countryArrayList.add(new Pais(R.drawable.gd, getString(R.string.GD), "GD"));
        countryArrayList.add(new Pais(R.drawable.gp, getString(R.string.GP), "GP"));
        countryArrayList.add(new Pais(R.drawable.gu, getString(R.string.GU), "GU"));
        countryArrayList.add(new Pais(R.drawable.gt, getString(R.string.GT), "GT"));
        countryArrayList.add(new Pais(R.drawable.gg, getString(R.string.GG), "GG"));
        countryArrayList.add(new Pais(R.drawable.gn, getString(R.string.GN), "GN"));
        countryArrayList.add(new Pais(R.drawable.gw, getString(R.string.GW), "GW"));
        countryArrayList.add(new Pais(R.drawable.gy, getString(R.string.GY), "GY"));
        countryArrayList.add(new Pais(R.drawable.ht, getString(R.string.HT), "HT"));
        countryArrayList.add(new Pais(R.drawable.hm, getString(R.string.HM), "HM"));
        countryArrayList.add(new Pais(R.drawable.va, getString(R.string.VA), "VA"));
        countryArrayList.add(new Pais(R.drawable.hn, getString(R.string.HN), "HN"));
        countryArrayList.add(new Pais(R.drawable.hk, getString(R.string.HK), "HK"));
        countryArrayList.add(new Pais(R.drawable.hu, getString(R.string.HU), "HU"));
        countryArrayList.add(new Pais(R.drawable.is, getString(R.string.IS), "IS"));
        countryArrayList.add(new Pais(R.drawable.in, getString(R.string.IN), "IN"));
        countryArrayList.add(new Pais(R.drawable.id, getString(R.string.ID), "ID"));
        countryArrayList.add(new Pais(R.drawable.ir, getString(R.string.IR), "IR"));
        countryArrayList.add(new Pais(R.drawable.iq, getString(R.string.IQ), "IQ"));
        countryArrayList.add(new Pais(R.drawable.ie, getString(R.string.IE), "IE"));
        countryArrayList.add(new Pais(R.drawable.im, getString(R.string.IM), "IM"));
        countryArrayList.add(new Pais(R.drawable.il, getString(R.string.IL), "IL"));
        countryArrayList.add(new Pais(R.drawable.it, getString(R.string.IT), "IT"));
        countryArrayList.add(new Pais(R.drawable.jm, getString(R.string.JM), "JM"));
        countryArrayList.add(new Pais(R.drawable.jp, getString(R.string.JP), "JP"));
        countryArrayList.add(new Pais(R.drawable.je, getString(R.string.JE), "JE"));
        countryArrayList.add(new Pais(R.drawable.jo, getString(R.string.JO), "JO"));
        countryArrayList.add(new Pais(R.drawable.kz, getString(R.string.KZ), "KZ"));
        countryArrayList.add(new Pais(R.drawable.ke, getString(R.string.KE), "KE"));
        countryArrayList.add(new Pais(R.drawable.ki, getString(R.string.KI), "KI"));
        countryArrayList.add(new Pais(R.drawable.kp, getString(R.string.KP), "KP"));
        countryArrayList.add(new Pais(R.drawable.kr, getString(R.string.KR), "KR"));
        countryArrayList.add(new Pais(R.drawable.kw, getString(R.string.KW), "KW"));
        countryArrayList.add(new Pais(R.drawable.kg, getString(R.string.KG), "KG"));
        countryArrayList.add(new Pais(R.drawable.la, getString(R.string.LA), "LA"));
        countryArrayList.add(new Pais(R.drawable.lv, getString(R.string.LV), "LV"));
        countryArrayList.add(new Pais(R.drawable.lb, getString(R.string.LB), "LB"));
        countryArrayList.add(new Pais(R.drawable.ls, getString(R.string.LS), "LS"));
        countryArrayList.add(new Pais(R.drawable.lr, getString(R.string.LR), "LR"));
        countryArrayList.add(new Pais(R.drawable.ly, getString(R.string.LY), "LY"));
        countryArrayList.add(new Pais(R.drawable.li, getString(R.string.LI), "LI"));
        countryArrayList.add(new Pais(R.drawable.lt, getString(R.string.LT), "LT"));
        countryArrayList.add(new Pais(R.drawable.lu, getString(R.string.LU), "LU"));
        countryArrayList.add(new Pais(R.drawable.mo, getString(R.string.MO), "MO"));
        countryArrayList.add(new Pais(R.drawable.mg, getString(R.string.MG), "MG"));
        countryArrayList.add(new Pais(R.drawable.mw, getString(R.string.MW), "MW"));
        countryArrayList.add(new Pais(R.drawable.my, getString(R.string.MY), "MY"));
        countryArrayList.add(new Pais(R.drawable.mv, getString(R.string.MV), "MV"));
        countryArrayList.add(new Pais(R.drawable.ml, getString(R.string.ML), "ML"));
        countryArrayList.add(new Pais(R.drawable.mt, getString(R.string.MT), "MT"));
        countryArrayList.add(new Pais(R.drawable.mh, getString(R.string.MH), "MH"));
        countryArrayList.add(new Pais(R.drawable.mq, getString(R.string.MQ), "MQ"));
        countryArrayList.add(new Pais(R.drawable.mr, getString(R.string.MR), "MR"));
        countryArrayList.add(new Pais(R.drawable.mu, getString(R.string.MU), "MU"));
        countryArrayList.add(new Pais(R.drawable.yt, getString(R.string.YT), "YT"));
        countryArrayList.add(new Pais(R.drawable.mx, getString(R.string.MX), "MX"));
        countryArrayList.add(new Pais(R.drawable.fm, getString(R.string.FM), "FM"));
        countryArrayList.add(new Pais(R.drawable.md, getString(R.string.MD), "MD"));
        countryArrayList.add(new Pais(R.drawable.mc, getString(R.string.MC), "MC"));
        countryArrayList.add(new Pais(R.drawable.mn, getString(R.string.MN), "MN"));
        countryArrayList.add(new Pais(R.drawable.me, getString(R.string.ME), "ME"));
        countryArrayList.add(new Pais(R.drawable.ms, getString(R.string.MS), "MS"));
        countryArrayList.add(new Pais(R.drawable.ma, getString(R.string.MA), "MA"));
        countryArrayList.add(new Pais(R.drawable.mz, getString(R.string.MZ), "MZ"));
        countryArrayList.add(new Pais(R.drawable.mm, getString(R.string.MM), "MM"));
        countryArrayList.add(new Pais(R.drawable.na, getString(R.string.NA), "NA"));
        countryArrayList.add(new Pais(R.drawable.nr, getString(R.string.NR), "NR"));
        countryArrayList.add(new Pais(R.drawable.np, getString(R.string.NP), "NP"));
        countryArrayList.add(new Pais(R.drawable.nl, getString(R.string.NL), "NL"));
        countryArrayList.add(new Pais(R.drawable.nc, getString(R.string.NC), "NC"));
        countryArrayList.add(new Pais(R.drawable.nz, getString(R.string.NZ), "NZ"));
        countryArrayList.add(new Pais(R.drawable.ni, getString(R.string.NI), "NI"));
        countryArrayList.add(new Pais(R.drawable.ne, getString(R.string.NE), "NE"));
        countryArrayList.add(new Pais(R.drawable.ng, getString(R.string.NG), "NG"));
        countryArrayList.add(new Pais(R.drawable.nu, getString(R.string.NU), "NU"));
        countryArrayList.add(new Pais(R.drawable.nf, getString(R.string.NF), "NF"));
        countryArrayList.add(new Pais(R.drawable.mk, getString(R.string.MK), "MK"));
        countryArrayList.add(new Pais(R.drawable.mp, getString(R.string.MP), "MP"));
        countryArrayList.add(new Pais(R.drawable.no, getString(R.string.NO), "NO"));
        countryArrayList.add(new Pais(R.drawable.om, getString(R.string.OM), "OM"));
        countryArrayList.add(new Pais(R.drawable.pk, getString(R.string.PK), "PK"));
        countryArrayList.add(new Pais(R.drawable.pw, getString(R.string.PW), "PW"));
        countryArrayList.add(new Pais(R.drawable.ps, getString(R.string.PS), "PS"));
        countryArrayList.add(new Pais(R.drawable.pa, getString(R.string.PA), "PA"));
        countryArrayList.add(new Pais(R.drawable.pg, getString(R.string.PG), "PG"));
        countryArrayList.add(new Pais(R.drawable.py, getString(R.string.PY), "PY"));
        countryArrayList.add(new Pais(R.drawable.pe, getString(R.string.PE), "PE"));
        countryArrayList.add(new Pais(R.drawable.ph, getString(R.string.PH), "PH"));
        countryArrayList.add(new Pais(R.drawable.pn, getString(R.string.PN), "PN"));
        countryArrayList.add(new Pais(R.drawable.pl, getString(R.string.PL), "PL"));
        countryArrayList.add(new Pais(R.drawable.pt, getString(R.string.PT), "PT"));
        countryArrayList.add(new Pais(R.drawable.pr, getString(R.string.PR), "PR"));
        countryArrayList.add(new Pais(R.drawable.qa, getString(R.string.QA), "QA"));
        countryArrayList.add(new Pais(R.drawable.re, getString(R.string.RE), "RE"));
        countryArrayList.add(new Pais(R.drawable.ro, getString(R.string.RO), "RO"));
        countryArrayList.add(new Pais(R.drawable.ru, getString(R.string.RU), "RU"));
        countryArrayList.add(new Pais(R.drawable.rw, getString(R.string.RW), "RW"));
        countryArrayList.add(new Pais(R.drawable.bl, getString(R.string.BL), "BL"));
        countryArrayList.add(new Pais(R.drawable.sh, getString(R.string.SH), "SH"));
        countryArrayList.add(new Pais(R.drawable.kn, getString(R.string.KN), "KN"));
        countryArrayList.add(new Pais(R.drawable.lc, getString(R.string.LC), "LC"));
        countryArrayList.add(new Pais(R.drawable.mf, getString(R.string.MF), "MF"));
        countryArrayList.add(new Pais(R.drawable.pm, getString(R.string.PM), "PM"));
        countryArrayList.add(new Pais(R.drawable.vc, getString(R.string.VC), "VC"));
        countryArrayList.add(new Pais(R.drawable.ws, getString(R.string.WS), "WS"));
        countryArrayList.add(new Pais(R.drawable.sm, getString(R.string.SM), "SM"));
        countryArrayList.add(new Pais(R.drawable.st, getString(R.string.ST), "ST"));
        countryArrayList.add(new Pais(R.drawable.sa, getString(R.string.SA), "SA"));
        countryArrayList.add(new Pais(R.drawable.sn, getString(R.string.SN), "SN"));
        countryArrayList.add(new Pais(R.drawable.rs, getString(R.string.RS), "RS"));
        countryArrayList.add(new Pais(R.drawable.sc, getString(R.string.SC), "SC"));
        countryArrayList.add(new Pais(R.drawable.sl, getString(R.string.SL), "SL"));
        countryArrayList.add(new Pais(R.drawable.sg, getString(R.string.SG), "SG"));
        countryArrayList.add(new Pais(R.drawable.sx, getString(R.string.SX), "SX"));
        countryArrayList.add(new Pais(R.drawable.sk, getString(R.string.SK), "SK"));
        countryArrayList.add(new Pais(R.drawable.si, getString(R.string.SI), "SI"));
        countryArrayList.add(new Pais(R.drawable.sb, getString(R.string.SB), "SB"));
        countryArrayList.add(new Pais(R.drawable.so, getString(R.string.SO), "SO"));
        countryArrayList.add(new Pais(R.drawable.za, getString(R.string.ZA), "ZA"));
        countryArrayList.add(new Pais(R.drawable.gs, getString(R.string.GS), "GS"));
        countryArrayList.add(new Pais(R.drawable.ss, getString(R.string.SS), "SS"));
        countryArrayList.add(new Pais(R.drawable.es, getString(R.string.ES), "ES"));
        countryArrayList.add(new Pais(R.drawable.lk, getString(R.string.LK), "LK"));
        countryArrayList.add(new Pais(R.drawable.sd, getString(R.string.SD), "SD"));
        countryArrayList.add(new Pais(R.drawable.sr, getString(R.string.SR), "SR"));
        countryArrayList.add(new Pais(R.drawable.sj, getString(R.string.SJ), "SJ"));
        countryArrayList.add(new Pais(R.drawable.se, getString(R.string.SE), "SE"));
        countryArrayList.add(new Pais(R.drawable.ch, getString(R.string.CH), "CH"));
        countryArrayList.add(new Pais(R.drawable.sy, getString(R.string.SY), "SY"));
        countryArrayList.add(new Pais(R.drawable.tw, getString(R.string.TW), "TW"));
        countryArrayList.add(new Pais(R.drawable.tj, getString(R.string.TJ), "TJ"));
        countryArrayList.add(new Pais(R.drawable.tz, getString(R.string.TZ), "TZ"));
        countryArrayList.add(new Pais(R.drawable.th, getString(R.string.TH), "TH"));
        countryArrayList.add(new Pais(R.drawable.tl, getString(R.string.TL), "TL"));
        countryArrayList.add(new Pais(R.drawable.tg, getString(R.string.TG), "TG"));
        countryArrayList.add(new Pais(R.drawable.tk, getString(R.string.TK), "TK"));
        countryArrayList.add(new Pais(R.drawable.to, getString(R.string.TO), "TO"));
        countryArrayList.add(new Pais(R.drawable.tt, getString(R.string.TT), "TT"));
        countryArrayList.add(new Pais(R.drawable.tn, getString(R.string.TN), "TN"));
        countryArrayList.add(new Pais(R.drawable.tr, getString(R.string.TR), "TR"));
        countryArrayList.add(new Pais(R.drawable.tm, getString(R.string.TM), "TM"));
        countryArrayList.add(new Pais(R.drawable.tc, getString(R.string.TC), "TC"));
        countryArrayList.add(new Pais(R.drawable.tv, getString(R.string.TV), "TV"));
        countryArrayList.add(new Pais(R.drawable.ug, getString(R.string.UG), "UG"));
        countryArrayList.add(new Pais(R.drawable.ua, getString(R.string.UA), "UA"));
        countryArrayList.add(new Pais(R.drawable.ae, getString(R.string.AE), "AE"));
        countryArrayList.add(new Pais(R.drawable.gb, getString(R.string.GB), "GB"));
        countryArrayList.add(new Pais(R.drawable.us, getString(R.string.US), "US"));
        countryArrayList.add(new Pais(R.drawable.um, getString(R.string.UM), "UM"));
        countryArrayList.add(new Pais(R.drawable.uy, getString(R.string.UY), "UY"));
        countryArrayList.add(new Pais(R.drawable.uz, getString(R.string.UZ), "UZ"));
        countryArrayList.add(new Pais(R.drawable.vu, getString(R.string.VU), "VU"));
        countryArrayList.add(new Pais(R.drawable.ve, getString(R.string.VE), "VE"));
        countryArrayList.add(new Pais(R.drawable.vn, getString(R.string.VN), "VN"));
        countryArrayList.add(new Pais(R.drawable.vg, getString(R.string.VG), "VG"));
        countryArrayList.add(new Pais(R.drawable.vi, getString(R.string.VI), "VI"));
        countryArrayList.add(new Pais(R.drawable.wf, getString(R.string.WF), "WF"));
        countryArrayList.add(new Pais(R.drawable.eh, getString(R.string.EH), "EH"));
        countryArrayList.add(new Pais(R.drawable.ye, getString(R.string.YE), "YE"));
        countryArrayList.add(new Pais(R.drawable.zm, getString(R.string.ZM), "ZM"));
        countryArrayList.add(new Pais(R.drawable.zw, getString(R.string.ZW), "ZW"));


        // Get a reference to the AutoCompleteTextView in the layout
        autoCompletePaisAdapter = new AutoCompletePaisAdapter(this, R.layout.country_autocomplete_row, countryArrayList);

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Suggestions appear only after three typed characters. With one or two characters the
        // dropdown stays closed.
        autoCompleteTextView.setThreshold(3);
        autoCompleteTextView.setAdapter(autoCompletePaisAdapter);
        cancelButton = findViewById(R.id.cancelButton);

        // Handle action
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked item is the Pais object itself, taken from the filtered adapter via
                // getItemAtPosition, so position refers to the filtered list and not to
                // countryArrayList.
                Pais  pais= (Pais) parent.getItemAtPosition(position);
                // The code is upper-cased before storing. The save request upper-cases it again,
                // so the server always receives an upper-case code.
                usuarioServidor.setPaysCode(pais.getCode().toUpperCase());
                String country = pais.getName();
                // Long names are cut for display and storage. A 35-character name becomes its
                // first 27 characters plus "...", 30 characters in all, and that shortened text is
                // what is saved as paysName.
                if(country.length() > 27){
                    country = country.substring(0,27) + "...";
                }
                autoCompleteTextView.setText(country);
                usuarioServidor.setPaysName(country);

                // Locks the field so the chosen country cannot be edited by typing. The only way
                // back is cancelButton, which clears both code and name together.
                autoCompleteTextView.setEnabled(false);
                cancelButton.setVisibility(View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears code and name together, so the profile never keeps a code without a name.
                // onCreate treats an empty code or name as no country.
                autoCompleteTextView.setText("");
                usuarioServidor.setPaysCode("");
                usuarioServidor.setPaysName("");
                autoCompleteTextView.setEnabled(true);
                cancelButton.setVisibility(View.INVISIBLE);

            }
        });


        // Field views are looked up before the profile values are copied into them just below.
        man = findViewById(R.id.switch_man);
        woman = findViewById(R.id.switch_woman);
        birthday = findViewById(R.id.birthday);
        username = findViewById(R.id.username);
        city = findViewById(R.id.city);
        height = findViewById(R.id.height);
        weight = findViewById(R.id.weight);

        job = findViewById(R.id.job);
        description = findViewById(R.id.description);
        children = findViewById(R.id.children);
        school = findViewById(R.id.school);
        situation = findViewById(R.id.situation);
        smoking = findViewById(R.id.smoking);
        drinking = findViewById(R.id.drinking);

        image_textView_1 = findViewById(R.id.image_textView_1);
        image_textView_2 = findViewById(R.id.image_textView_2);
        image_textView_3 = findViewById(R.id.image_textView_3);
        image_textView_4 = findViewById(R.id.image_textView_4);
        image_textView_5 = findViewById(R.id.image_textView_5);
        image_textView_6 = findViewById(R.id.image_textView_6);




        // Any sex value other than "H", including an empty one, checks the woman switch. The
        // switch listeners are attached further down, so these setChecked calls do not change sex
        // or preferSex on the profile.
        if("H".equals(usuarioServidor.getSex())){
            man.setChecked(true);
        } else {
            woman.setChecked(true);
        }
        // Set Country ,
        if(usuarioServidor.getPaysCode().length() > 0 && usuarioServidor.getPaysName().length()!=0){
            // A stored country with both code and name starts locked, the same state the item
            // click handler produces, with the cancel button shown.
            autoCompleteTextView.setText(usuarioServidor.getPaysName());
            autoCompleteTextView.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            autoCompleteTextView.setEnabled(true);
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // Copied as stored, with no formatting. The birthday dialog later expects this exact
        // "yyyy-MM-dd" text to split into three numbers.
        birthday.setText(usuarioServidor.getDateOfBirth());
        username.setText(usuarioServidor.getUsername());
        city.setText(usuarioServidor.getVille());
        // Height and weight are stored as bare number strings, and the unit suffix is only added
        // to the label. The picker dialogs parse the stored string, not the label.
        height.setText(usuarioServidor.getTaille() + " cm");
        weight.setText(usuarioServidor.getPoids() + " kg");
        // Job
        if(Arrays.asList(Utils.listJobenItemsCode).contains(usuarioServidor.getOccupation())) {
            job.setText(getString(getResources().getIdentifier(usuarioServidor.getOccupation(), "string",mContext.getPackageName() )));
        } else {
            job.setText(getString(getResources().getIdentifier("otro", "string", mContext.getPackageName())));
        }
        description.setText(usuarioServidor.getDescription());
        // Maps the stored code to its label and dialog index. An unrecognized code matches no
        // case, so the label keeps its layout text and the index stays 0.
        switch (usuarioServidor.getEnfants() ) {
            case "no_tengo_hijos":
                children.setText(R.string.no_tengo_hijos);
                checkedItemChildren = 0;
                break;
            case "si_pero_no_viven_conmigo":
                children.setText(R.string.si_pero_no_viven_conmigo);
                checkedItemChildren = 1;
                break;
            case "si_viven_conmigo":
                children.setText(R.string.si_viven_conmigo);
                checkedItemChildren = 2;
                break;
        }
        // The case order defines checkedItemJob and must match the order of listJobenItems in
        // jobBtn. For example "estudiante" is case 11 here and item 11 there. Reordering either
        // one alone makes the dialog preselect the wrong job.
        switch (usuarioServidor.getOccupation() ) {
            case "administracion_secretariado":
                job.setText(R.string.administracion_secretariado);
                checkedItemJob = 0;
                break;
            case "artista_creativo":
                job.setText(R.string.artista_creativo);
                checkedItemJob = 1;
                break;
            case "asistente_domestico":
                job.setText(R.string.asistente_domestico);
                checkedItemJob = 2;
                break;
            case "bombero_seguridad_policia":
                job.setText(R.string.bombero_seguridad_policia);
                checkedItemJob = 3;
                break;
            case "construccion_oficios":
                job.setText(R.string.construccion_oficios);
                checkedItemJob = 4;
                break;
            case "cuenta_propia":
                job.setText(R.string.cuenta_propia);
                checkedItemJob = 5;
                break;
            case "deportes":
                job.setText(R.string.deportes);
                checkedItemJob = 6;
                break;
            case "educacion_academico":
                job.setText(R.string.educacion_academico);
                checkedItemJob = 7;
                break;
            case "ejecutivo_direccion_general_recursos_humanos":
                job.setText(R.string.ejecutivo_direccion_general_recursos_humanos);
                checkedItemJob = 8;
                break;
            case "ejercito":
                job.setText(R.string.ejercito);
                checkedItemJob = 9;
                break;
            case "entretenimiento_medios_de_cominucacion":
                job.setText(R.string.entretenimiento_medios_de_cominucacion);
                checkedItemJob = 10;
                break;
            case "estudiante":
                job.setText(R.string.estudiante);
                checkedItemJob = 11;
                break;
            case "finanzas_banca_inmobiliaria":
                job.setText(R.string.finanzas_banca_inmobiliaria);
                checkedItemJob = 12;
                break;
            case "ganaderia_agricultura":
                job.setText(R.string.ganaderia_agricultura);
                checkedItemJob = 13;
                break;
            case "informatica_comunicaciones":
                job.setText(R.string.informatica_comunicaciones);
                checkedItemJob = 14;
                break;
            case "jubilado_a":
                job.setText(R.string.jubilado_a);
                checkedItemJob = 15;
                break;
            case "legal_job":
                job.setText(R.string.legal_job);
                checkedItemJob = 16;
                break;
            case "medico_dentista_veterinario_a":
                job.setText(R.string.medico_dentista_veterinario_a);
                checkedItemJob = 17;
                break;
            case "ninera_jardin_de_infancia":
                job.setText(R.string.ninera_jardin_de_infancia);
                checkedItemJob = 18;
                break;
            case "obrero_fabricacion":
                job.setText(R.string.obrero_fabricacion);
                checkedItemJob = 19;
                break;
            case "peluquero_a_asesor_de_imagen":
                job.setText(R.string.peluquero_a_asesor_de_imagen);
                checkedItemJob = 20;
                break;
            case "politica_gobierno_servicio_civil":
                job.setText(R.string.politica_gobierno_servicio_civil);
                checkedItemJob = 21;
                break;
            case "publicidad_medios_de_comunicacion":
                job.setText(R.string.publicidad_medios_de_comunicacion);
                checkedItemJob = 22;
                break;
            case "sin_ocupacion_en_casa":
                job.setText(R.string.sin_ocupacion_en_casa);
                checkedItemJob = 23;
                break;
            case "sin_animo_de_lucro_clero_servicios_sociales":
                job.setText(R.string.sin_animo_de_lucro_clero_servicios_sociales);
                checkedItemJob = 24;
                break;
            case "tecnologia_ciencia_ingenieria":
                job.setText(R.string.tecnologia_ciencia_ingenieria);
                checkedItemJob = 25;
                break;
            case "transporte":
                job.setText(R.string.transporte);
                checkedItemJob = 26;
                break;
            case "turismo_hosteleria":
                job.setText(R.string.turismo_hosteleria);
                checkedItemJob = 27;
                break;
            case "ventas_servicios_de_alimentacion":
                job.setText(R.string.ventas_servicios_de_alimentacion);
                checkedItemJob = 28;
                break;
            case "ventas_marketing":
                job.setText(R.string.ventas_marketing);
                checkedItemJob = 29;
                break;
            case "desempleado":
                job.setText(R.string.desempleado);
                checkedItemJob = 30;
                break;
            case "otro":
                job.setText(R.string.otro);
                checkedItemJob = 31;
                break;
        }

        // Index order here must match the listItems array in formationBtn, from "ninguna" at 0 to
        // "graduado_academico" at 6.
        switch (usuarioServidor.getNiveau() ) {
            case "ninguna":
                school.setText(R.string.ninguna);
                checkedItemSchool = 0;
                break;
            case "educacion_primaria":
                school.setText(R.string.educacion_primaria);
                checkedItemSchool = 1;
                break;
            case "secundaria":
                school.setText(R.string.secundaria);
                checkedItemSchool = 2;
                break;
            case "bachiller":
                school.setText(R.string.bachiller);
                checkedItemSchool = 3;
                break;
            case "escuela_profesional":
                school.setText(R.string.escuela_profesional);
                checkedItemSchool = 4;
                break;
            case "universidad":
                school.setText(R.string.universidad);
                checkedItemSchool = 5;
                break;
            case "graduado_academico":
                school.setText(R.string.graduado_academico);
                checkedItemSchool = 6;
                break;
        }
        // Smoking and drinking share the same three codes and label strings, but each keeps its
        // own index field.
        switch (usuarioServidor.getFumer() ) {
            case "nunca":
                smoking.setText(R.string.nunca);
                checkedItemSmoking = 0;
                break;
            case "a_veces":
                smoking.setText(R.string.a_veces);
                checkedItemSmoking = 1;
                break;
            case "con_frecuencia":
                smoking.setText(R.string.con_frecuencia);
                checkedItemSmoking = 2;
                break;
        }
        switch (usuarioServidor.getAlcool() ) {
            case "nunca":
                drinking.setText(R.string.nunca);
                checkedItemDrinking = 0;
                break;
            case "a_veces":
                drinking.setText(R.string.a_veces);
                checkedItemDrinking = 1;
                break;
            case "con_frecuencia":
                drinking.setText(R.string.con_frecuencia);
                checkedItemDrinking = 2;
                break;
        }
        // Index order must match situationBtn's array: celibataire 0, divorce 1, veuf 2.
        switch (usuarioServidor.getEtat() ) {
            case "celibataire":
                situation.setText(R.string.celibataire);
                checkedItemSituation = 0;
                break;
            case "divorce":
                situation.setText(R.string.divorce);
                checkedItemSituation = 1;
                break;
            case "veuf":
                situation.setText(R.string.veuf);
                checkedItemSituation = 2;
                break;
        }

        // A slot is loaded from its URL only when the URL is not "". Glide loads asynchronously
        // into the view, and the number placeholder is cleared right away. Glide is bound to the
        // application context here.
        if(!"".equals(usuarioServidor.getProfileImageUrl())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl()).into(imageView1);
            image_textView_1.setText("");
        }
        if(!"".equals(usuarioServidor.getProfileImageUrl2())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl2()).into(imageView2);
            image_textView_2.setText("");
        }
        if(!"".equals(usuarioServidor.getProfileImageUrl3())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl3()).into(imageView3);
            image_textView_3.setText("");
        }
        if(!"".equals(usuarioServidor.getProfileImageUrl4())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl4()).into(imageView4);
            image_textView_4.setText("");
        }
        if(!"".equals(usuarioServidor.getProfileImageUrl5())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl5()).into(imageView5);
            image_textView_5.setText("");
        }
        if(!"".equals(usuarioServidor.getProfileImageUrl6())){
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl6()).into(imageView6);
            image_textView_6.setText("");
        }

        // Unchecking one switch calls setChecked on the other. That fires the other listener,
        // which sets the first to the state it already has. CompoundButton only notifies on an
        // actual change, so the chain stops after one round trip. Each branch also sets preferSex
        // to the opposite of sex ("H" gives "F").
        man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    man.setChecked(true);
                    woman.setChecked(false);
                    usuarioServidor.setSex("H");
                    usuarioServidor.setPreferSex("F");
                } else {
                    man.setChecked(false);
                    woman.setChecked(true);
                    usuarioServidor.setSex("F");
                    usuarioServidor.setPreferSex("H");
                }
            }
        });
        // Mirror of the man listener. Both listeners write the same pair of values for a given
        // final state, so whichever fires last leaves the profile consistent.
        woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    woman.setChecked(true);
                    man.setChecked(false);
                    usuarioServidor.setSex("F");
                    usuarioServidor.setPreferSex("H");
                } else {
                    woman.setChecked(false);
                    man.setChecked(true);
                    usuarioServidor.setSex("H");
                    usuarioServidor.setPreferSex("F");
                }
            }
        });

        // Each slot tap sets imageView and numeroImage before opening the option dialog. The later
        // activity result and borrarFoto act on whatever slot numeroImage holds at that time.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView1;
                numeroImage = 1;
                proceedAfterPermission();
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView2;
                numeroImage = 2;
                proceedAfterPermission();
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView3;
                numeroImage = 3;
                proceedAfterPermission();
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView4;
                numeroImage = 4;
                proceedAfterPermission();
            }
        });
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView5;
                numeroImage = 5;
                proceedAfterPermission();
            }
        });
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView = imageView6;
                numeroImage = 6;
                proceedAfterPermission();
            }
        });


        // username, city, height, weight, job, description, children, school,situation, smoking, drinking;
        CardView usernameBtnEditProfile = findViewById(R.id.usernameBtnEditProfile);
        // Each card opens a dialog method that edits one profile field and its label. None of them
        // saves. Saving happens only through the button wired at the end of onCreate.
        usernameBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameBtn();
            }
        });
        CardView cityBtnEditProfile = findViewById(R.id.cityBtnEditProfile);
        cityBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityBtn();
            }
        });
        CardView heightBtnEditProfile = findViewById(R.id.heightBtnEditProfile);
        heightBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightBtn();
            }
        });
        CardView weightBtnEditProfile = findViewById(R.id.weightBtnEditProfile);
        weightBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightBtn();
            }
        });
        CardView birthdayBtnEditProfile = findViewById(R.id.birthdayBtnEditProfile);
        birthdayBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayBtn();
            }
        });

        CardView professionBtnEditProfile = findViewById(R.id.jobBtnEditProfile);
        professionBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobBtn();
            }
        });
        CardView formationBtnEditProfile = findViewById(R.id.formationBtnEditProfile);
        formationBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formationBtn();
            }
        });

        CardView drinkingBtnEditProfile = findViewById(R.id.drinkingBtnEditProfile);
        drinkingBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkingBtn();
            }
        });
        CardView smokingBtnEditProfile = findViewById(R.id.smokingBtnEditProfile);
        smokingBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smokingBtn();
            }
        });

        CardView situationBtnEditProfile = findViewById(R.id.situationBtnEditProfile);
        situationBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                situationBtn();
            }
        });
        CardView childrenBtnEditProfile = findViewById(R.id.childrenBtnEditProfile);
        childrenBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childrenBtn();
            }
        });
        CardView descriptionBtnEditProfile = findViewById(R.id.descriptionBtnEditProfile);
        descriptionBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionBtn();
            }
        });

        // saveAndBack
        Button saveAndBackFragment = findViewById(R.id.saveAndBackFragment);
        // The only save path on this screen.
        saveAndBackFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndBack();
            }
        });


    }

    /**
     * Shows the three photo options from R.array.photo_item, in this order: index 0 starts the
     * camera, 1 the gallery chooser, 2 clears the current slot. The array order in resources must
     * match these index checks.
     */
    private void proceedAfterPermission() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);

        // -1 preselects no option, so every tap is a fresh choice and is acted on at once.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.photo_item), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    // No output URI is given, so the camera returns only a small thumbnail in the
                    // result extras under "data", which onCaptureImageResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // If no app can handle image capture, the exception is swallowed and the
                        // dialog just closes, with nothing else shown.
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } catch (ActivityNotFoundException ignored) {

                    }
                } else if (item == 1) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), SELECT_FILE);
                } else if (item == 2) {

                    // Deletion runs at once on the slot chosen by the last tap, with no
                    // confirmation and no activity round trip.
                    borrarFoto();
                }
                // Every option closes the dialog right after acting, so the single-choice list
                // works like a menu.
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();


    }

    /**
     * One handler for every startActivityForResult in this class. The settings return (101) is
     * handled first, and then image results only when resultCode is RESULT_OK, so a cancelled
     * camera or gallery leaves the slot untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user comes back from the app settings screen, the photo dialog reopens only if
        // the camera permission is now granted. Code 101 matches neither image branch below.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }


        if (resultCode == Activity.RESULT_OK) {

            // SELECT_FILE is 1 and REQUEST_CAMERA is 0. Any other code with RESULT_OK is ignored.
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }

        }

    }

    /**
     * Decodes the picked image and puts it into the slot chosen by numeroImage. If data is null,
     * or decoding throws, bm stays null and the slot is left as it was.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;

        if (data != null) {
            try {
                // Reads the full-resolution image behind the returned content URI. An IOException
                // is only printed, which leads to the null case described above.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                detectFaces(bm,numeroImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm == null) {
            return;
        }


        // RESULTADO
        switch (numeroImage){
            // Storing the bitmap in bitmapN marks the slot for upload on the next save. The view
            // shows the same bitmap, and the placeholder number is cleared.
            case 1:
                bitmap1 = bm;
                imageView1.setImageBitmap(bitmap1);
                image_textView_1.setText("");
                break;
            case 2:
                bitmap2 = bm;
                imageView2.setImageBitmap(bitmap2);
                image_textView_2.setText("");
                break;
            case 3:
                bitmap3 = bm;
                imageView3.setImageBitmap(bitmap3);
                image_textView_3.setText("");
                break;
            case 4:
                bitmap4 = bm;
                imageView4.setImageBitmap(bitmap4);
                image_textView_4.setText("");
                break;
            case 5:
                bitmap5 = bm;
                imageView5.setImageBitmap(bitmap5);
                image_textView_5.setText("");
                break;
            case 6:
                bitmap6 = bm;
                imageView6.setImageBitmap(bitmap6);
                image_textView_6.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Handles the camera result. It takes the thumbnail bitmap, writes a JPEG copy of it to
     * external storage, then puts the same bitmap into the current slot exactly like a gallery
     * result.
     */
    private void onCaptureImageResult(Intent data) {

        // Reads the thumbnail placed in the result extras under "data" because no output URI was
        // passed to the camera intent.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Quality 90 is used only for this local file copy. The upload in saveUserPhoto compresses
        // again, at quality 20.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file name is the current time in milliseconds plus ".jpg", so two captures get
        // different names unless they happen in the same millisecond.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;

        try {
            // All file errors are caught and printed, so the bitmap still reaches the slot below
            // even if the file write fails.
            detectFaces(thumbnail,numeroImage);
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // RESULTADO
        switch (numeroImage){
            // Same slot mapping as the gallery handler: the thumbnail becomes bitmapN, which is
            // what saveUserPhoto uploads for that slot.
            case 1:
                bitmap1 = thumbnail;
                imageView1.setImageBitmap(thumbnail);
                image_textView_1.setText("");
                break;
            case 2:
                bitmap2 = thumbnail;
                imageView2.setImageBitmap(thumbnail);
                image_textView_2.setText("");
                break;
            case 3:
                bitmap3 = thumbnail;
                imageView3.setImageBitmap(thumbnail);
                image_textView_3.setText("");
                break;
            case 4:
                bitmap4 = thumbnail;
                imageView4.setImageBitmap(thumbnail);
                image_textView_4.setText("");
                break;
            case 5:
                bitmap5 = thumbnail;
                imageView5.setImageBitmap(thumbnail);
                image_textView_5.setText("");
                break;
            case 6:
                bitmap6 = thumbnail;
                imageView6.setImageBitmap(thumbnail);
                image_textView_6.setText("");
                break;
            default:
                break;
        }
    }



    private void detectFaces(Bitmap resultBitmap, int numeroImage) {
        if (resultBitmap == null) return;
        // FaceDetector needs an RGB_565 bitmap of even width
        Bitmap bitmap565 = Bitmap.createBitmap(resultBitmap.getWidth() & ~1, resultBitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(bitmap565).drawBitmap(resultBitmap, 0, 0, null);
        int caras = new FaceDetector(bitmap565.getWidth(), bitmap565.getHeight(), 1).findFaces(bitmap565, new FaceDetector.Face[1]);
        String sospechosas = usuarioServidor.getImgesSospechosas();
        if (caras == 0 && !sospechosas.contains(String.valueOf(numeroImage))) {
            usuarioServidor.setImgesSospechosas(sospechosas + numeroImage);
        }
    }

    /**
     * Clears the current slot everywhere at once: its digit is removed from imgesSospechosas, and
     * the bitmap, view, URL and placeholder are all reset. Because bitmapN becomes null,
     * saveUserPhoto skips the slot, and the empty URL is what the next save sends to the server.
     */
    private void borrarFoto(){

        imgesSospechosas = usuarioServidor.getImgesSospechosas();
        strNumeroImage = String.valueOf(numeroImage);
        // replaceAll treats the slot digit as a pattern and removes every occurrence. With "135"
        // and slot 3 the result is "15". A single digit has no regex meaning, so this is a plain
        // removal.
        imgesSospechosas = imgesSospechosas.replaceAll(strNumeroImage,"");
        usuarioServidor.setImgesSospechosas(imgesSospechosas);


        // Reset
        switch (numeroImage){
            // Restores the slot's number as placeholder text, so an emptied slot looks the same as
            // one that never had a photo.
            case 1:
                bitmap1 = null;
                imageView1.setImageBitmap(null);
                image_textView_1.setText("1");
                usuarioServidor.setProfileImageUrl("");
                break;
            case 2:
                bitmap2 = null;
                imageView2.setImageBitmap(null);
                image_textView_2.setText("2");
                usuarioServidor.setProfileImageUrl2("");
                break;
            case 3:
                bitmap3 = null;
                imageView3.setImageBitmap(null);
                image_textView_3.setText("3");
                usuarioServidor.setProfileImageUrl3("");
                break;
            case 4:
                bitmap4 = null;
                imageView4.setImageBitmap(null);
                image_textView_4.setText("4");
                usuarioServidor.setProfileImageUrl4("");
                break;
            case 5:
                bitmap5 = null;
                imageView5.setImageBitmap(null);
                image_textView_5.setText("5");
                usuarioServidor.setProfileImageUrl5("");
                break;
            case 6:
                bitmap6 = null;
                imageView6.setImageBitmap(null);
                image_textView_6.setText("6");
                usuarioServidor.setProfileImageUrl6("");
                break;
            default:
                break;
        }

    }

    /**
     * Uploads one slot's bitmap and, once the download URL is known, stores it on the profile and
     * runs a full save. A null bitmap does nothing, so only slots picked or captured in this
     * session are uploaded. The upload runs asynchronously and this method returns at once.
     */
    private void saveUserPhoto(Bitmap bitmap, final int numero) {

        if (bitmap != null) {

            // ENVIAR IMAGEN
            StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("profiImagseniorSingle").child(userId).child("" + numero);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 20 keeps the upload small. The storage path is fixed per user and slot, so a
            // new photo for slot N overwrites the previous object at that path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] data = baos.toByteArray();
            // putBytes starts the upload right away. The listeners below are attached to the
            // returned task and run on the main thread when it settles.
            UploadTask uploadTask = storageRef.putBytes(data);

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Any upload failure closes the activity. Fields already saved by the
                    // immediate save in saveAndBack stay saved.
                    finish();
                }
            });
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                    // The URL is fetched only when the snapshot has metadata with a reference. If
                    // either is missing, this slot's URL is not updated.
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {

                            // The download URL is what gets stored on the profile. It is a second
                            // asynchronous step, so the profile fields are updated only after both
                            // the upload and this lookup succeed.
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String imageUrl = uri.toString();

                                    // The same slot-to-field mapping used everywhere in this
                                    // class. The numero passed in, not numeroImage, decides the
                                    // field, so later taps on other slots do not change where this
                                    // URL goes.
                                    switch (numero){
                                        case 1:
                                            usuarioServidor.setProfileImageUrl(imageUrl);
                                            break;
                                        case 2:
                                            usuarioServidor.setProfileImageUrl2(imageUrl);
                                            break;
                                        case 3:
                                            usuarioServidor.setProfileImageUrl3(imageUrl);
                                            break;
                                        case 4:
                                            usuarioServidor.setProfileImageUrl4(imageUrl);
                                            break;
                                        case 5:
                                            usuarioServidor.setProfileImageUrl5(imageUrl);
                                            break;
                                        case 6:
                                            usuarioServidor.setProfileImageUrl6(imageUrl);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Each finished upload saves the whole profile again. With
                                    // three new photos the full profile is stored and posted three
                                    // more times, and each post carries every URL known at that
                                    // moment.
                                    saveDataEnServeurYSharedPreferences();
                                }
                            });

                        }
                    }
                }
            });

        }

    }

    /**
     * Writes the current profile to shared preferences and then posts every field to the server.
     * It is called once from saveAndBack and again after each photo upload, so it must work
     * whenever called and sends whatever state the object holds at that time.
     */
    private void saveDataEnServeurYSharedPreferences() {
        // The device's ANDROID_ID is filled in only when the profile has none. An existing value
        // is kept, even if it came from another device.
        if ("".equals(usuarioServidor.getIdAndroid())){
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty result triggers a second, identical lookup, and whatever that returns is
            // stored.
            if ("".equals(deviceId)) {
                deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            usuarioServidor.setIdAndroid(deviceId);
        }
        // UPDATE combinar
        SharedPreferences.Editor editor = mPrefs.edit();
        // The whole object is serialized, so any field added to UsuarioServidor is saved locally
        // with no change here. commit writes synchronously, so onCreate of a later screen reads
        // the new JSON.
        String json2 = gson.toJson(usuarioServidor);
        editor.putString("usuarioServidor_seniorSingle", json2);
        editor.commit();
        // Save Data in BD
        AndroidNetworking.initialize(getApplicationContext());

        // Posts every profile field as a form field, with paysCode upper-cased and latitude and
        // longitude turned into strings. A field added to UsuarioServidor reaches the server only
        // if it is added to this list.
        AndroidNetworking.post("https://dating-server.example/seniorSingle/update.php")
                .addBodyParameter("user_id", usuarioServidor.getUser_id())
                .addBodyParameter("id", usuarioServidor.getIdBd())
                .addBodyParameter("description", usuarioServidor.getDescription())
                .addBodyParameter("username", usuarioServidor.getUsername())
                .addBodyParameter("sex", usuarioServidor.getSex())
                .addBodyParameter("preferSex", usuarioServidor.getPreferSex())
                .addBodyParameter("dateOfBirth", usuarioServidor.getDateOfBirth())
                .addBodyParameter("profileImageUrl", usuarioServidor.getProfileImageUrl())
                .addBodyParameter("profileImageUrl2", usuarioServidor.getProfileImageUrl2())
                .addBodyParameter("profileImageUrl3", usuarioServidor.getProfileImageUrl3())
                .addBodyParameter("profileImageUrl4", usuarioServidor.getProfileImageUrl4())
                .addBodyParameter("profileImageUrl5", usuarioServidor.getProfileImageUrl5())
                .addBodyParameter("profileImageUrl6", usuarioServidor.getProfileImageUrl6())
                .addBodyParameter("imgesSospechosas", usuarioServidor.getImgesSospechosas())
                .addBodyParameter("latitude", String.valueOf(usuarioServidor.getLatitude()))
                .addBodyParameter("longtitude", String.valueOf(usuarioServidor.getLongtitude()))
                .addBodyParameter("ville", usuarioServidor.getVille())
                .addBodyParameter("etat", usuarioServidor.getEtat())
                .addBodyParameter("taille", usuarioServidor.getTaille())
                .addBodyParameter("poids", usuarioServidor.getPoids())
                .addBodyParameter("occupation", usuarioServidor.getOccupation())
                .addBodyParameter("niveau", usuarioServidor.getNiveau())
                .addBodyParameter("enfants", usuarioServidor.getEnfants())
                .addBodyParameter("fumer", usuarioServidor.getFumer())
                .addBodyParameter("alcool", usuarioServidor.getAlcool())
                .addBodyParameter("paysCode", usuarioServidor.getPaysCode().toUpperCase())
                .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // The response is ignored. The local save above has already happened, so a
                    // server failure is shown as an error.
                    @Override
                    public void onResponse(JSONObject response) {


                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Edits the username in a two-line text field capped at 40 characters. The positive button is
     * overridden after show, so an invalid name keeps the dialog open with a toast. Only a valid
     * name updates the profile and the label and closes the dialog.
     */
    public void usernameBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.usernam);

        final EditText input = new EditText(mContext);
        input.setText(usuarioServidor.getUsername());

        input.setSingleLine(false);
        input.setLines(2);
        input.setMaxLines(3);
        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter stops typing or pasting beyond 40 characters, so the validation below never
        // sees longer input.
        filterArray[0] = new InputFilter.LengthFilter(40);
        input.setFilters(filterArray);
        input.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        input.setHorizontalScrollBarEnabled(false);


        builder.setView(input);

        // This empty listener only makes the positive button exist. Its real click handler is
        // replaced after dialog.show, because a listener set on the builder would always dismiss
        // the dialog.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only after show. Setting a View.OnClickListener here
        // replaces the default that dismisses the dialog, so dismiss is called only on valid
        // input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = input.getText().toString();

                // First check: every character must be allowed by usernamePattern. An empty string
                // passes this check and is caught by the next one.
                if(!txt.matches(usernamePattern)){
                    Toast toast = Toast.makeText(mContext, R.string.invalid_username_enter_valid_username_and_click_on_Continue, Toast.LENGTH_SHORT);
                    int offsetX = 0;
                    int offsetY = 0;
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
                    toast.show();

                } else {
                    // The empty-string test comes first, so substring(0,1) never runs on an empty
                    // string. The second test removes every copy of the first character and
                    // rejects the name if nothing is left. For example "aaaa" becomes "" and is
                    // rejected, while "ana" becomes "n" and is accepted. The pattern already
                    // excludes the regex characters that could make this first-character pattern
                    // behave differently.
                    if("".equals(txt) || txt.replaceAll(txt.substring(0,1),"").length() == 0){
                        Toast toast = Toast.makeText(mContext, R.string.invalid_first_name, Toast.LENGTH_SHORT);
                        int offsetX = 0;
                        int offsetY = 0;
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
                        toast.show();
                    } else {
                        // Only valid names reach here. Model, label and dismissal change together,
                        // so a rejected name leaves both the profile and the label as they were.
                        usuarioServidor.setUsername(txt);
                        username.setText(txt);
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same flow and checks as the username dialog, applied to the city field with city-specific
     * error messages. The text starts top-aligned instead of bottom-aligned.
     */
    public void cityBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.ville);

        final EditText input = new EditText(mContext);
        input.setText(usuarioServidor.getVille());

        input.setSingleLine(false);
        input.setLines(2);
        input.setMaxLines(3);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(40);
        input.setFilters(filterArray);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setHorizontalScrollBarEnabled(false);


        builder.setView(input);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = input.getText().toString();

                // City names go through the same character rules as usernames, so a city
                // containing digits or the listed symbols is rejected.
                if(!txt.matches(usernamePattern)){
                    Toast toast = Toast.makeText(mContext, R.string.invalid_ville_enter_valid_ville_and_click_on_Continue, Toast.LENGTH_SHORT);
                    int offsetX = 0;
                    int offsetY = 0;
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
                    toast.show();

                } else {
                    // Rejects an empty city or one made of a single repeated character, for
                    // example "xxx", using the same first-character removal as the username check.
                    if("".equals(txt) || txt.replaceAll(txt.substring(0,1),"").length() == 0){
                        Toast toast = Toast.makeText(mContext, R.string.invalid_ville_name, Toast.LENGTH_SHORT);
                        int offsetX = 0;
                        int offsetY = 0;
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
                        toast.show();
                    } else {
                        usuarioServidor.setVille(txt);
                        city.setText(txt);
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        dialog.show();


    }

    /**
     * Lets the user pick a height between 100 and 220 with a wheel. Only the OK button writes the
     * value, as a bare number string, to the profile and the label with " cm".
     */
    public void heightBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);
        builder.setTitle(R.string.pickerHeight);

        builder.setView(dialogView);

        final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
        // The maximum is set before the minimum and both before the value, so the stored height is
        // placed within 100..220.
        numberPicker.setMaxValue(220);
        numberPicker.setMinValue(100);
        // The stored height must be a plain decimal integer string. Integer.parseInt throws
        // NumberFormatException otherwise, for example on an empty string.
        numberPicker.setValue(Integer.parseInt(usuarioServidor.getTaille()));
        // The wheel stops at 100 and 220 instead of wrapping around.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d(TAG, "onValueChange: ");
            }
        });

        // A value scrolled to but not confirmed is never stored, because the picker value is read
        // only here.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String height1 = String.valueOf(numberPicker.getValue());
                usuarioServidor.setTaille(height1);
                height.setText(height1 + " cm");

            }
        });

        // Cancel closes the dialog and leaves the profile and label as they were.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.create().show();
    }

    /**
     * Same pattern as heightBtn with a range of 40..220. The stored weight must be a plain integer
     * string or parseInt throws. OK stores the bare number and labels it with " kg".
     */
    public void weightBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);
        builder.setTitle(R.string.pickerWeight);

        builder.setView(dialogView);

        final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
        numberPicker.setMaxValue(220);
        numberPicker.setMinValue(40);
        numberPicker.setValue(Integer.parseInt(usuarioServidor.getPoids()));
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {

            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String weight1 = String.valueOf(numberPicker.getValue());
                usuarioServidor.setPoids(weight1);
                weight.setText(weight1 + " kg");

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.create().show();
    }

    /**
     * Edits the date of birth with a DatePicker that starts at the stored date and cannot go past
     * sixteen years before now. OK writes the picked day back as "yyyy-MM-dd" to the profile and
     * the label.
     */
    public void birthdayBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.date_picker_dialog, null);
        builder.setTitle(R.string.birthday);

        builder.setView(dialogView);

        // setDefault changes the default locale for the whole app process, not just this dialog.
        // SimpleDateFormat below is built without a locale, so it formats with this one and
        // produces ASCII digits.
        Locale.setDefault(Locale.ENGLISH);

        final DatePicker ageSelectionPicker = dialogView.findViewById(R.id.dialog_date_picker);
        // The stored date must split into exactly three numeric parts on "-". A shorter or
        // non-numeric value throws here before the dialog is shown. A stored month part of 05
        // becomes month index 4 in init.
        String[] fechaNacimientoServeur = usuarioServidor.getDateOfBirth().split("-");
        // DatePicker months are zero-based, the stored date is "yyyy-MM-dd"
        ageSelectionPicker.init(Integer.valueOf(fechaNacimientoServeur[0]), Integer.valueOf(fechaNacimientoServeur[1]) - 1, Integer.valueOf(fechaNacimientoServeur[2]), null);
        // Calcular edad, ahora
        long now = new Date().getTime() / 1000;
        // 504921600 seconds = 16 years
        long fechaMaxima = now - 504921600L;

        // setMaxDate takes milliseconds, so the seconds value is multiplied by 1000. If now is
        // 1700000000 seconds, the limit is 1195078400 seconds, which is 1195078400000 ms.
        ageSelectionPicker.setMaxDate(fechaMaxima * 1000);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A fresh Calendar keeps today's time of day. Only year, month and day are
                // overwritten, and only those three reach the formatted string.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, ageSelectionPicker.getYear());
                calendar.set(Calendar.MONTH, ageSelectionPicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, ageSelectionPicker.getDayOfMonth());
                Date date = calendar.getTime();
                // The "yyyy-MM-dd" output is the same shape onCreate and the next opening of this
                // dialog expect when they split on "-".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String fechaServeur = sdf.format(date);
                usuarioServidor.setDateOfBirth(fechaServeur);
                birthday.setText(fechaServeur);

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.create().show();
    }

    /**
     * Single-choice list of 32 jobs. Item i writes the i-th code into the profile and shows its
     * label, then closes the dialog. The array order here, the case order in this switch and the
     * case order in onCreate's occupation switch must all agree.
     */
    public void jobBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        // Kept in a public field, rebuilt on each open from current resources, so the labels
        // follow the active language.
        listJobenItems = new String[]{getResources().getString(R.string.administracion_secretariado),
                getResources().getString(R.string.artista_creativo),
                getResources().getString(R.string.asistente_domestico),
                getResources().getString(R.string.bombero_seguridad_policia),
                getResources().getString(R.string.construccion_oficios),
                getResources().getString(R.string.cuenta_propia),
                getResources().getString(R.string.deportes),
                getResources().getString(R.string.educacion_academico),
                getResources().getString(R.string.ejecutivo_direccion_general_recursos_humanos),
                getResources().getString(R.string.ejercito),
                getResources().getString(R.string.entretenimiento_medios_de_cominucacion),
                getResources().getString(R.string.estudiante),
                getResources().getString(R.string.finanzas_banca_inmobiliaria),
                getResources().getString(R.string.ganaderia_agricultura),
                getResources().getString(R.string.informatica_comunicaciones),
                getResources().getString(R.string.jubilado_a),
                getResources().getString(R.string.legal_job),
                getResources().getString(R.string.medico_dentista_veterinario_a),
                getResources().getString(R.string.ninera_jardin_de_infancia),
                getResources().getString(R.string.obrero_fabricacion),
                getResources().getString(R.string.peluquero_a_asesor_de_imagen),
                getResources().getString(R.string.politica_gobierno_servicio_civil),
                getResources().getString(R.string.publicidad_medios_de_comunicacion),
                getResources().getString(R.string.sin_ocupacion_en_casa),
                getResources().getString(R.string.sin_animo_de_lucro_clero_servicios_sociales),
                getResources().getString(R.string.tecnologia_ciencia_ingenieria),
                getResources().getString(R.string.transporte),
                getResources().getString(R.string.turismo_hosteleria),
                getResources().getString(R.string.ventas_servicios_de_alimentacion),
                getResources().getString(R.string.ventas_marketing),
                getResources().getString(R.string.desempleado),
                getResources().getString(R.string.otro)
        };
        // checkedItemJob preselects the row matching the job loaded in onCreate. A tap applies the
        // choice at once, with no OK step.
        builder.setSingleChoiceItems(listJobenItems, checkedItemJob, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        usuarioServidor.setOccupation("administracion_secretariado");
                        job.setText(R.string.administracion_secretariado);
                        break;
                    case 1:
                        usuarioServidor.setOccupation("artista_creativo");
                        job.setText(R.string.artista_creativo);
                        break;
                    case 2:
                        usuarioServidor.setOccupation("asistente_domestico");
                        job.setText(R.string.asistente_domestico);
                        break;
                    case 3:
                        usuarioServidor.setOccupation("bombero_seguridad_policia");
                        job.setText(R.string.bombero_seguridad_policia);
                        break;
                    case 4:
                        usuarioServidor.setOccupation("construccion_oficios");
                        job.setText(R.string.construccion_oficios);
                        break;
                    case 5:
                        usuarioServidor.setOccupation("cuenta_propia");
                        job.setText(R.string.cuenta_propia);
                        break;
                    case 6:
                        usuarioServidor.setOccupation("deportes");
                        job.setText(R.string.deportes);
                        break;
                    case 7:
                        usuarioServidor.setOccupation("educacion_academico");
                        job.setText(R.string.educacion_academico);
                        break;
                    case 8:
                        usuarioServidor.setOccupation("ejecutivo_direccion_general_recursos_humanos");
                        job.setText(R.string.ejecutivo_direccion_general_recursos_humanos);
                        break;
                    case 9:
                        usuarioServidor.setOccupation("ejercito");
                        job.setText(R.string.ejercito);
                        break;
                    case 10:
                        usuarioServidor.setOccupation("entretenimiento_medios_de_cominucacion");
                        job.setText(R.string.entretenimiento_medios_de_cominucacion);
                        break;
                    case 11:
                        usuarioServidor.setOccupation("estudiante");
                        job.setText(R.string.estudiante);
                        break;
                    case 12:
                        usuarioServidor.setOccupation("finanzas_banca_inmobiliaria");
                        job.setText(R.string.finanzas_banca_inmobiliaria);
                        break;
                    case 13:
                        usuarioServidor.setOccupation("ganaderia_agricultura");
                        job.setText(R.string.ganaderia_agricultura);
                        break;
                    case 14:
                        usuarioServidor.setOccupation("informatica_comunicaciones");
                        job.setText(R.string.informatica_comunicaciones);
                        break;
                    case 15:
                        usuarioServidor.setOccupation("jubilado_a");
                        job.setText(R.string.jubilado_a);
                        break;
                    case 16:
                        usuarioServidor.setOccupation("legal_job");
                        job.setText(R.string.legal_job);
                        break;
                    case 17:
                        usuarioServidor.setOccupation("medico_dentista_veterinario_a");
                        job.setText(R.string.medico_dentista_veterinario_a);
                        break;
                    case 18:
                        usuarioServidor.setOccupation("ninera_jardin_de_infancia");
                        job.setText(R.string.ninera_jardin_de_infancia);
                        break;
                    case 19:
                        usuarioServidor.setOccupation("obrero_fabricacion");
                        job.setText(R.string.obrero_fabricacion);
                        break;
                    case 20:
                        usuarioServidor.setOccupation("peluquero_a_asesor_de_imagen");
                        job.setText(R.string.peluquero_a_asesor_de_imagen);
                        break;
                    case 21:
                        usuarioServidor.setOccupation("politica_gobierno_servicio_civil");
                        job.setText(R.string.politica_gobierno_servicio_civil);
                        break;
                    case 22:
                        usuarioServidor.setOccupation("publicidad_medios_de_comunicacion");
                        job.setText(R.string.publicidad_medios_de_comunicacion);
                        break;
                    case 23:
                        usuarioServidor.setOccupation("sin_ocupacion_en_casa");
                        job.setText(R.string.sin_ocupacion_en_casa);
                        break;
                    case 24:
                        usuarioServidor.setOccupation("sin_animo_de_lucro_clero_servicios_sociales");
                        job.setText(R.string.sin_animo_de_lucro_clero_servicios_sociales);
                        break;
                    case 25:
                        usuarioServidor.setOccupation("tecnologia_ciencia_ingenieria");
                        job.setText(R.string.tecnologia_ciencia_ingenieria);
                        break;
                    case 26:
                        usuarioServidor.setOccupation("transporte");
                        job.setText(R.string.transporte);
                        break;
                    case 27:
                        usuarioServidor.setOccupation("turismo_hosteleria");
                        job.setText(R.string.turismo_hosteleria);
                        break;
                    case 28:
                        usuarioServidor.setOccupation("ventas_servicios_de_alimentacion");
                        job.setText(R.string.ventas_servicios_de_alimentacion);
                        break;
                    case 29:
                        usuarioServidor.setOccupation("ventas_marketing");
                        job.setText(R.string.ventas_marketing);
                        break;
                    case 30:
                        usuarioServidor.setOccupation("desempleado");
                        job.setText(R.string.desempleado);
                        break;
                    case 31:
                        usuarioServidor.setOccupation("otro");
                        job.setText(R.string.otro);
                        break;
                }
                // Dismisses on every tap, so one tap selects and closes.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();

    }

    /**
     * Education level picker with seven options. Indices 0..6 map to the codes onCreate also
     * reads. The default branch, which falls back to "educacion_primaria", is reached only for an
     * index outside 0..6.
     */
    public void formationBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        final String[] listItems = new String[]{
                getResources().getString(R.string.ninguna),
                getResources().getString(R.string.educacion_primaria),
                getResources().getString(R.string.secundaria),
                getResources().getString(R.string.bachiller),
                getResources().getString(R.string.escuela_profesional),
                getResources().getString(R.string.universidad),
                getResources().getString(R.string.graduado_academico)
        };
        // Preselects checkedItemSchool, set in onCreate from the stored level.
        builder.setSingleChoiceItems(listItems, checkedItemSchool, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        usuarioServidor.setNiveau("ninguna");
                        school.setText(R.string.ninguna);
                        break;
                    case 1:
                        usuarioServidor.setNiveau("educacion_primaria");
                        school.setText(R.string.educacion_primaria);
                        break;
                    case 2:
                        usuarioServidor.setNiveau("secundaria");
                        school.setText(R.string.secundaria);
                        break;
                    case 3:
                        usuarioServidor.setNiveau("bachiller");
                        school.setText(R.string.bachiller);
                        break;
                    case 4:
                        usuarioServidor.setNiveau("escuela_profesional");
                        school.setText(R.string.escuela_profesional);
                        break;
                    case 5:
                        usuarioServidor.setNiveau("universidad");
                        school.setText(R.string.universidad);
                        break;
                    case 6:
                        usuarioServidor.setNiveau("graduado_academico");
                        school.setText(R.string.graduado_academico);
                        break;
                    default:
                        usuarioServidor.setNiveau("educacion_primaria");
                        school.setText(R.string.educacion_primaria);
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();


    }

    /**
     * Drinking picker. Indices 0..2 map to "nunca", "a_veces" and "con_frecuencia", the same codes
     * and order onCreate uses for checkedItemDrinking.
     */
    public void drinkingBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        final String[] listItems = new String[]{
                getResources().getString(R.string.nunca),
                getResources().getString(R.string.a_veces),
                getResources().getString(R.string.con_frecuencia)
        };
        builder.setSingleChoiceItems(listItems, checkedItemDrinking, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        usuarioServidor.setAlcool("nunca");
                        drinking.setText(R.string.nunca);
                        break;
                    case 1:
                        usuarioServidor.setAlcool("a_veces");
                        drinking.setText(R.string.a_veces);
                        break;
                    case 2:
                        usuarioServidor.setAlcool("con_frecuencia");
                        drinking.setText(R.string.con_frecuencia);
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();
    }

    /**
     * Smoking picker with the same three codes and order as drinking, but it writes fumer and uses
     * checkedItemSmoking.
     */
    public void smokingBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        final String[] listItems = new String[]{
                getResources().getString(R.string.nunca),
                getResources().getString(R.string.a_veces),
                getResources().getString(R.string.con_frecuencia)
        };
        builder.setSingleChoiceItems(listItems, checkedItemSmoking, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        usuarioServidor.setFumer("nunca");
                        smoking.setText(R.string.nunca);
                        break;
                    case 1:
                        usuarioServidor.setFumer("a_veces");
                        smoking.setText(R.string.a_veces);
                        break;
                    case 2:
                        usuarioServidor.setFumer("con_frecuencia");
                        smoking.setText(R.string.con_frecuencia);
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();
    }

    /**
     * Marital status picker. Indices 0..2 write "celibataire", "divorce" and "veuf", matching the
     * order onCreate uses for checkedItemSituation.
     */
    public void situationBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        final String[] listItems = new String[]{
                getResources().getString(R.string.celibataire),
                getResources().getString(R.string.divorce),
                getResources().getString(R.string.veuf)
        };
        builder.setSingleChoiceItems(listItems, checkedItemSituation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        usuarioServidor.setEtat("celibataire");
                        situation.setText(R.string.celibataire);
                        break;
                    case 1:
                        usuarioServidor.setEtat("divorce");
                        situation.setText(R.string.divorce);
                        break;
                    case 2:
                        usuarioServidor.setEtat("veuf");
                        situation.setText(R.string.veuf);
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();
    }

    /**
     * Children picker. Indices 0..2 write the three children codes in the order onCreate uses for
     * checkedItemChildren.
     */
    public void childrenBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);

        builder.setTitle(R.string.select_option);
        final String[] listItems = new String[]{
                getResources().getString(R.string.no_tengo_hijos),
                getResources().getString(R.string.si_pero_no_viven_conmigo),
                getResources().getString(R.string.si_viven_conmigo)
        };
        builder.setSingleChoiceItems(listItems, checkedItemChildren, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Case 0 and default share one body, so any index outside 1..2 stores
                // "no_tengo_hijos".
                switch (item) {
                    case 0:
                    default:
                        usuarioServidor.setEnfants("no_tengo_hijos");
                        children.setText(R.string.no_tengo_hijos);
                        break;
                    case 1:
                        usuarioServidor.setEnfants("si_pero_no_viven_conmigo");
                        children.setText(R.string.si_pero_no_viven_conmigo);
                        break;
                    case 2:
                        usuarioServidor.setEnfants("si_viven_conmigo");
                        children.setText(R.string.si_viven_conmigo);
                        break;

                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.create().show();
    }

    /**
     * Free-text description of up to 500 characters in a six-line field. Unlike the username and
     * city dialogs there is no validation, so OK stores any text, including an empty one.
     */
    public void descriptionBtn() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.description);

        final EditText input = new EditText(mContext);
        input.setText(usuarioServidor.getDescription());

        input.setSingleLine(false);
        input.setLines(6);
        input.setMaxLines(7);
        InputFilter[] filterArray = new InputFilter[1];
        // The 500-character cap is enforced while typing, so the stored description can never be
        // longer.
        filterArray[0] = new InputFilter.LengthFilter(500);
        input.setFilters(filterArray);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setHorizontalScrollBarEnabled(false);
        builder.setView(input);

        // Uses the builder's listener, so the dialog always closes on OK after storing the text.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String txt = input.getText().toString();
                usuarioServidor.setDescription(txt);
                description.setText(txt);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);

        builder.create().show();
    }

    /**
     * Starts an upload for each slot holding a bitmap picked in this session, then saves the
     * profile at once. Uploads finish later, and each one saves again with its new URL. The first
     * save therefore still carries the previous URLs for slots being replaced.
     */
    public void saveAndBack() {

        // Foto de perfil
        saveUserPhoto(bitmap1, 1);
        // All six calls run in order without waiting. Slots with a null bitmap are skipped inside
        // saveUserPhoto, so a session with no new photos sends no uploads.
        saveUserPhoto(bitmap2, 2);
        saveUserPhoto(bitmap3, 3);
        saveUserPhoto(bitmap4, 4);
        saveUserPhoto(bitmap5, 5);
        saveUserPhoto(bitmap6, 6);

        // Runs before any upload can finish, so text fields and removed photos reach local storage
        // and the server right away.
        saveDataEnServeurYSharedPreferences();


       // The toast appears as soon as the saves are started, not when the server or the uploads
       // confirm them.
       Toast toast = Toast.makeText(mContext, R.string.guardado, Toast.LENGTH_SHORT);
       int offsetX = 0;
       int offsetY = 0;
       toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
       toast.show();



    }

    /**
     * Setup the firebase auth object
     */
    private void setupFirebaseAuth() {
        // Keeps the FirebaseAuth instance for the listener calls in onStart and onStop.
        mAuth = FirebaseAuth.getInstance();
        // Called on registration and on every sign-in state change. A null current user opens
        // Login, and a signed-in user is only logged.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Intent intent = new Intent(EditarProfilActivity.this, Login.class);
                    // FLAG_ACTIVITY_NEW_TASK starts Login in a new task. This activity is not
                    // finished here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Registering here pairs with removal in onStop, so the listener never fires while the
     * activity is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        mAuth.addAuthStateListener(mAuthListener);
    }



    /**
     * The null check covers an onStop without a prior setupFirebaseAuth. In normal flow onCreate
     * always builds the listener first.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a signed-out user leaves the online list here
        if (mAuthListener != null && userId != null && mAuth.getCurrentUser() == null) {
            dbRef.child("users").child(userId).removeValue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
