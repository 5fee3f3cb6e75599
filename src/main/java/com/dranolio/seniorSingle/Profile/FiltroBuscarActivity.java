/*
 * Lets the signed-in user edit the saved search criteria (the man/woman choice, age, height and
 * weight ranges, maximum distance, photo-only and no-children flags, and a country) and writes
 * them back to shared preferences. onCreate reads a CriteriosBuscar and the user's own
 * UsuarioServidor as Gson JSON from the "MySharedPref" file. It then builds the country
 * autocomplete, prefills every control from the criteria, and only afterwards attaches listeners,
 * each of which copies its control's value into that same criteriosBuscar object. guardarBtn
 * persists the object, empties the stored "rowItems" list when the man/woman choice changed since
 * the screen opened, and opens BuscarActivity or PerfilActivity depending on the "orig" extra. A
 * Firebase auth listener, added in onStart and removed in onStop, starts Login when no user is
 * signed in.
 */
package com.dranolio.seniorSingle.Profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AutoCompletePaisAdapter;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.Pais;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.dranolio.seniorSingle.Utils.Utils;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All edits land in the single criteriosBuscar instance and stay in memory until guardarBtn writes
 * them; nothing else in this class touches the preferences key "criteriosBuscar" after onCreate
 * has read it.
 */
public class FiltroBuscarActivity extends AppCompatActivity {

    /**
     * Log tag used by the auth listener's sign-in message.
     */
    private static final String TAG = "herramientaActivity";

    //botones del layout
    private SeekBar distance;
    /**
     * The man and woman switches are kept mutually exclusive by their listeners, so after any
     * toggle exactly one is on and sexDespues mirrors it.
     */
    private SwitchCompat man;
    private SwitchCompat woman;
    /**
     * Switch bound to the criteria's photos-only flag; prefill can only turn it on, so a false
     * flag leaves whatever state the layout gives it.
     */
    private SwitchCompat image_yes;
    /**
     * Switch bound to the criteria's no-children flag; like image_yes, prefill only ever turns it
     * on.
     */
    private SwitchCompat sin_hijos;
    /**
     * Shows the distance bar value followed by " Km", e.g. "80 Km".
     */
    private TextView distance_text;
    /**
     * Shows the age range as "min-max" with no unit.
     */
    private TextView age_range;
    /**
     * Shows the height range as "min-maxcm", e.g. "150-190cm".
     */
    private TextView altura_range;
    /**
     * Shows the weight range as "min-maxkg", e.g. "50-90kg".
     */
    private TextView peso_range;
    /**
     * Two-thumb bars from the rangeseekbar library; their selected values are set from the stored
     * strings and reported back as Objects whose toString text is stored.
     */
    private RangeSeekBar ageRangeSeekbar;
    private RangeSeekBar alturaRangeSeekbar;
    private RangeSeekBar pesoRangeSeekbar;
    /**
     * Country input; it is disabled whenever a country is chosen, so a different country can only
     * be picked after cancelButton clears and re-enables it.
     */
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    /**
     * VISIBLE only while a country is set; INVISIBLE (not GONE) keeps its place in the layout when
     * hidden.
     */
    private ImageButton cancelButton;
    /**
     * Feeds paisArrayList to the autocomplete field.
     */
    private AutoCompletePaisAdapter autoCompletePaisAdapter;
    /**
     * Every selectable country, built once in onCreate.
     */
    private ArrayList<Pais> paisArrayList;

    //vars
    private SharedPreferences mPrefs;
    /**
     * Shared Gson used to read and write both criteriosBuscar and the "rowItems" list in the same
     * preferences file.
     */
    private Gson gson;

    //vars
    private CriteriosBuscar criteriosBuscar;
    /**
     * The user's own record, read from prefs key "usuarioServidor_seniorSingle"; here only its
     * country code is used, to decide whether the distance row is shown.
     */
    private UsuarioServidor usuarioServidor;
    /**
     * Text of the last distance the bar reported; stays empty until the bar changes after its
     * listener is attached, because the prefill runs before that.
     */
    private String buscar_distance = "";
    private DatabaseReference dbRef;
    /**
     * Uid of the user signed in when onCreate ran; stays null when getCurrentUser returned null.
     */
    private String userId;
    /**
     * Updated by the auth listener each time it sees a signed-in user.
     */
    private String userUid = "";

    //firebase
    private FirebaseAuth mAuth;
    /**
     * Created in setupFirebaseAuth, which onCreate calls before onStart registers it.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * The "H" or "F" value the criteria held when the screen opened; guardarBtn compares it with
     * sexDespues to decide whether to empty "rowItems".
     */
    private String sexAntes;
    /**
     * Current man/woman choice, written by both switch listeners; starts equal to sexAntes so
     * saving without touching the switches clears nothing.
     */
    private String sexDespues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every view id looked up below, or findViewById returns null and
        // the following calls throw.
        setContentView(R.layout.activity_filtro_buscar);

        // Runs first so mAuth and mAuthListener exist before onStart uses them.
        setupFirebaseAuth();

        //get current user data
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getCurrentUser returns null when nobody is signed in, leaving userId null.
        if (user != null) {
            userId = user.getUid();
        }
        //instanciar la bdatos
        dbRef = FirebaseDatabase.getInstance().getReference();

        //recogemos criteriosBuscar de las sharepref
        mPrefs = this.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // Reads "criteriosBuscar" with an empty-string default; Gson returns null for empty input,
        // and the null check below then substitutes a new CriteriosBuscar, so criteriosBuscar is
        // never null after this block.
        gson = new Gson();
        String json = mPrefs.getString("criteriosBuscar", "");
        criteriosBuscar = gson.fromJson(json, CriteriosBuscar.class);
        if (criteriosBuscar == null) {
            criteriosBuscar = new CriteriosBuscar();
        }

        // Same pattern for the user's own record: a missing entry yields a fresh UsuarioServidor
        // instead of null.
        String json1 = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(json1, UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }

        ///////////////////////// autocomplete países ////////////////////////
        paisArrayList = new ArrayList<Pais>();
        // Each entry passes a drawable resource, the string resource named by the code, and the
        // two-letter code; names come from getString, so they follow the device language, and the
        // adapter receives them in this order.
        paisArrayList.add(new Pais(R.drawable.af, getString(R.string.AF), "AF"));
        paisArrayList.add(new Pais(R.drawable.ax, getString(R.string.AX), "AX"));
        paisArrayList.add(new Pais(R.drawable.al, getString(R.string.AL), "AL"));
        paisArrayList.add(new Pais(R.drawable.dz, getString(R.string.DZ), "DZ"));
        paisArrayList.add(new Pais(R.drawable.as, getString(R.string.AS), "AS"));
        paisArrayList.add(new Pais(R.drawable.ad, getString(R.string.AD), "AD"));
        paisArrayList.add(new Pais(R.drawable.ao, getString(R.string.AO), "AO"));
        paisArrayList.add(new Pais(R.drawable.ai, getString(R.string.AI), "AI"));
        paisArrayList.add(new Pais(R.drawable.aq, getString(R.string.AQ), "AQ"));
        paisArrayList.add(new Pais(R.drawable.ag, getString(R.string.AG), "AG"));
        paisArrayList.add(new Pais(R.drawable.ar, getString(R.string.AR), "AR"));
        paisArrayList.add(new Pais(R.drawable.am, getString(R.string.AM), "AM"));
        paisArrayList.add(new Pais(R.drawable.aw, getString(R.string.AW), "AW"));
        paisArrayList.add(new Pais(R.drawable.au, getString(R.string.AU), "AU"));
        paisArrayList.add(new Pais(R.drawable.at, getString(R.string.AT), "AT"));
        paisArrayList.add(new Pais(R.drawable.az, getString(R.string.AZ), "AZ"));
        paisArrayList.add(new Pais(R.drawable.bs, getString(R.string.BS), "BS"));
        paisArrayList.add(new Pais(R.drawable.bh, getString(R.string.BH), "BH"));
        paisArrayList.add(new Pais(R.drawable.bd, getString(R.string.BD), "BD"));
        paisArrayList.add(new Pais(R.drawable.bb, getString(R.string.BB), "BB"));
        paisArrayList.add(new Pais(R.drawable.by, getString(R.string.BY), "BY"));
        paisArrayList.add(new Pais(R.drawable.be, getString(R.string.BE), "BE"));
        paisArrayList.add(new Pais(R.drawable.bz, getString(R.string.BZ), "BZ"));
        paisArrayList.add(new Pais(R.drawable.bj, getString(R.string.BJ), "BJ"));
        paisArrayList.add(new Pais(R.drawable.bm, getString(R.string.BM), "BM"));
        paisArrayList.add(new Pais(R.drawable.bt, getString(R.string.BT), "BT"));
        paisArrayList.add(new Pais(R.drawable.bo, getString(R.string.BO), "BO"));
        paisArrayList.add(new Pais(R.drawable.bq, getString(R.string.BQ), "BQ"));
        paisArrayList.add(new Pais(R.drawable.ba, getString(R.string.BA), "BA"));
        paisArrayList.add(new Pais(R.drawable.bw, getString(R.string.BW), "BW"));
        paisArrayList.add(new Pais(R.drawable.bv, getString(R.string.BV), "BV"));
        paisArrayList.add(new Pais(R.drawable.br, getString(R.string.BR), "BR"));
        paisArrayList.add(new Pais(R.drawable.io, getString(R.string.IO), "IO"));
        paisArrayList.add(new Pais(R.drawable.bn, getString(R.string.BN), "BN"));
        paisArrayList.add(new Pais(R.drawable.bg, getString(R.string.BG), "BG"));
        paisArrayList.add(new Pais(R.drawable.bf, getString(R.string.BF), "BF"));
        paisArrayList.add(new Pais(R.drawable.bi, getString(R.string.BI), "BI"));
        paisArrayList.add(new Pais(R.drawable.cv, getString(R.string.CV), "CV"));
        paisArrayList.add(new Pais(R.drawable.kh, getString(R.string.KH), "KH"));
        paisArrayList.add(new Pais(R.drawable.cm, getString(R.string.CM), "CM"));
        paisArrayList.add(new Pais(R.drawable.ca, getString(R.string.CA), "CA"));
        paisArrayList.add(new Pais(R.drawable.ky, getString(R.string.KY), "KY"));
        paisArrayList.add(new Pais(R.drawable.cf, getString(R.string.CF), "CF"));
        paisArrayList.add(new Pais(R.drawable.td, getString(R.string.TD), "TD"));
        paisArrayList.add(new Pais(R.drawable.cl, getString(R.string.CL), "CL"));
        paisArrayList.add(new Pais(R.drawable.cn, getString(R.string.CN), "CN"));
        paisArrayList.add(new Pais(R.drawable.cx, getString(R.string.CX), "CX"));
        paisArrayList.add(new Pais(R.drawable.cc, getString(R.string.CC), "CC"));
        paisArrayList.add(new Pais(R.drawable.co, getString(R.string.CO), "CO"));
        paisArrayList.add(new Pais(R.drawable.km, getString(R.string.KM), "KM"));
        paisArrayList.add(new Pais(R.drawable.cg, getString(R.string.CG), "CG"));
        paisArrayList.add(new Pais(R.drawable.cd, getString(R.string.CD), "CD"));
        paisArrayList.add(new Pais(R.drawable.ck, getString(R.string.CK), "CK"));
        paisArrayList.add(new Pais(R.drawable.cr, getString(R.string.CR), "CR"));
        paisArrayList.add(new Pais(R.drawable.ci, getString(R.string.CI), "CI"));
        paisArrayList.add(new Pais(R.drawable.hr, getString(R.string.HR), "HR"));
        paisArrayList.add(new Pais(R.drawable.cu, getString(R.string.CU), "CU"));
        paisArrayList.add(new Pais(R.drawable.cw, getString(R.string.CW), "CW"));
        paisArrayList.add(new Pais(R.drawable.cy, getString(R.string.CY), "CY"));
        paisArrayList.add(new Pais(R.drawable.cz, getString(R.string.CZ), "CZ"));
        paisArrayList.add(new Pais(R.drawable.dk, getString(R.string.DK), "DK"));
        paisArrayList.add(new Pais(R.drawable.dj, getString(R.string.DJ), "DJ"));
        paisArrayList.add(new Pais(R.drawable.dm, getString(R.string.DM), "DM"));
        paisArrayList.add(new Pais(R.drawable.dob, getString(R.string.DO), "DO"));
        paisArrayList.add(new Pais(R.drawable.ec, getString(R.string.EC), "EC"));
        paisArrayList.add(new Pais(R.drawable.eg, getString(R.string.EG), "EG"));
        paisArrayList.add(new Pais(R.drawable.sv, getString(R.string.SV), "SV"));
        paisArrayList.add(new Pais(R.drawable.gq, getString(R.string.GQ), "GQ"));
        paisArrayList.add(new Pais(R.drawable.er, getString(R.string.ER), "ER"));
        paisArrayList.add(new Pais(R.drawable.ee, getString(R.string.EE), "EE"));
        paisArrayList.add(new Pais(R.drawable.sz, getString(R.string.SZ), "SZ"));
        paisArrayList.add(new Pais(R.drawable.et, getString(R.string.ET), "ET"));
        paisArrayList.add(new Pais(R.drawable.fk, getString(R.string.FK), "FK"));
        paisArrayList.add(new Pais(R.drawable.fo, getString(R.string.FO), "FO"));
        paisArrayList.add(new Pais(R.drawable.fj, getString(R.string.FJ), "FJ"));
        paisArrayList.add(new Pais(R.drawable.fi, getString(R.string.FI), "FI"));
        paisArrayList.add(new Pais(R.drawable.fr, getString(R.string.FR), "FR"));
        paisArrayList.add(new Pais(R.drawable.gf, getString(R.string.GF), "GF"));
        paisArrayList.add(new Pais(R.drawable.pf, getString(R.string.PF), "PF"));
        paisArrayList.add(new Pais(R.drawable.tf, getString(R.string.TF), "TF"));
        paisArrayList.add(new Pais(R.drawable.ga, getString(R.string.GA), "GA"));
        paisArrayList.add(new Pais(R.drawable.gm, getString(R.string.GM), "GM"));
        paisArrayList.add(new Pais(R.drawable.ge, getString(R.string.GE), "GE"));
        paisArrayList.add(new Pais(R.drawable.de, getString(R.string.DE), "DE"));
        paisArrayList.add(new Pais(R.drawable.gh, getString(R.string.GH), "GH"));
        paisArrayList.add(new Pais(R.drawable.gi, getString(R.string.GI), "GI"));
        paisArrayList.add(new Pais(R.drawable.gr, getString(R.string.GR), "GR"));
        paisArrayList.add(new Pais(R.drawable.gl, getString(R.string.GL), "GL"));
        paisArrayList.add(new Pais(R.drawable.gd, getString(R.string.GD), "GD"));
        paisArrayList.add(new Pais(R.drawable.gp, getString(R.string.GP), "GP"));
        paisArrayList.add(new Pais(R.drawable.gu, getString(R.string.GU), "GU"));
        paisArrayList.add(new Pais(R.drawable.gt, getString(R.string.GT), "GT"));
        paisArrayList.add(new Pais(R.drawable.gg, getString(R.string.GG), "GG"));
        paisArrayList.add(new Pais(R.drawable.gn, getString(R.string.GN), "GN"));
        paisArrayList.add(new Pais(R.drawable.gw, getString(R.string.GW), "GW"));
        paisArrayList.add(new Pais(R.drawable.gy, getString(R.string.GY), "GY"));
        paisArrayList.add(new Pais(R.drawable.ht, getString(R.string.HT), "HT"));
        paisArrayList.add(new Pais(R.drawable.hm, getString(R.string.HM), "HM"));
        paisArrayList.add(new Pais(R.drawable.va, getString(R.string.VA), "VA"));
        paisArrayList.add(new Pais(R.drawable.hn, getString(R.string.HN), "HN"));
        paisArrayList.add(new Pais(R.drawable.hk, getString(R.string.HK), "HK"));
        paisArrayList.add(new Pais(R.drawable.hu, getString(R.string.HU), "HU"));
        paisArrayList.add(new Pais(R.drawable.is, getString(R.string.IS), "IS"));
        paisArrayList.add(new Pais(R.drawable.in, getString(R.string.IN), "IN"));
        paisArrayList.add(new Pais(R.drawable.id, getString(R.string.ID), "ID"));
        paisArrayList.add(new Pais(R.drawable.ir, getString(R.string.IR), "IR"));
        paisArrayList.add(new Pais(R.drawable.iq, getString(R.string.IQ), "IQ"));
        paisArrayList.add(new Pais(R.drawable.ie, getString(R.string.IE), "IE"));
        paisArrayList.add(new Pais(R.drawable.im, getString(R.string.IM), "IM"));
        paisArrayList.add(new Pais(R.drawable.il, getString(R.string.IL), "IL"));
        paisArrayList.add(new Pais(R.drawable.it, getString(R.string.IT), "IT"));
        paisArrayList.add(new Pais(R.drawable.jm, getString(R.string.JM), "JM"));
        paisArrayList.add(new Pais(R.drawable.jp, getString(R.string.JP), "JP"));
        paisArrayList.add(new Pais(R.drawable.je, getString(R.string.JE), "JE"));
        paisArrayList.add(new Pais(R.drawable.jo, getString(R.string.JO), "JO"));
        paisArrayList.add(new Pais(R.drawable.kz, getString(R.string.KZ), "KZ"));
        paisArrayList.add(new Pais(R.drawable.ke, getString(R.string.KE), "KE"));
        paisArrayList.add(new Pais(R.drawable.ki, getString(R.string.KI), "KI"));
        paisArrayList.add(new Pais(R.drawable.kp, getString(R.string.KP), "KP"));
        paisArrayList.add(new Pais(R.drawable.kr, getString(R.string.KR), "KR"));
        paisArrayList.add(new Pais(R.drawable.kw, getString(R.string.KW), "KW"));
        paisArrayList.add(new Pais(R.drawable.kg, getString(R.string.KG), "KG"));
        paisArrayList.add(new Pais(R.drawable.la, getString(R.string.LA), "LA"));
        paisArrayList.add(new Pais(R.drawable.lv, getString(R.string.LV), "LV"));
        paisArrayList.add(new Pais(R.drawable.lb, getString(R.string.LB), "LB"));
        paisArrayList.add(new Pais(R.drawable.ls, getString(R.string.LS), "LS"));
        paisArrayList.add(new Pais(R.drawable.lr, getString(R.string.LR), "LR"));
        paisArrayList.add(new Pais(R.drawable.ly, getString(R.string.LY), "LY"));
        paisArrayList.add(new Pais(R.drawable.li, getString(R.string.LI), "LI"));
        paisArrayList.add(new Pais(R.drawable.lt, getString(R.string.LT), "LT"));
        paisArrayList.add(new Pais(R.drawable.lu, getString(R.string.LU), "LU"));
        paisArrayList.add(new Pais(R.drawable.mo, getString(R.string.MO), "MO"));
        paisArrayList.add(new Pais(R.drawable.mg, getString(R.string.MG), "MG"));
        paisArrayList.add(new Pais(R.drawable.mw, getString(R.string.MW), "MW"));
        paisArrayList.add(new Pais(R.drawable.my, getString(R.string.MY), "MY"));
        paisArrayList.add(new Pais(R.drawable.mv, getString(R.string.MV), "MV"));
        paisArrayList.add(new Pais(R.drawable.ml, getString(R.string.ML), "ML"));
        paisArrayList.add(new Pais(R.drawable.mt, getString(R.string.MT), "MT"));
        paisArrayList.add(new Pais(R.drawable.mh, getString(R.string.MH), "MH"));
        paisArrayList.add(new Pais(R.drawable.mq, getString(R.string.MQ), "MQ"));
        paisArrayList.add(new Pais(R.drawable.mr, getString(R.string.MR), "MR"));
        paisArrayList.add(new Pais(R.drawable.mu, getString(R.string.MU), "MU"));
        paisArrayList.add(new Pais(R.drawable.yt, getString(R.string.YT), "YT"));
        paisArrayList.add(new Pais(R.drawable.mx, getString(R.string.MX), "MX"));
        paisArrayList.add(new Pais(R.drawable.fm, getString(R.string.FM), "FM"));
        paisArrayList.add(new Pais(R.drawable.md, getString(R.string.MD), "MD"));
        paisArrayList.add(new Pais(R.drawable.mc, getString(R.string.MC), "MC"));
        paisArrayList.add(new Pais(R.drawable.mn, getString(R.string.MN), "MN"));
        paisArrayList.add(new Pais(R.drawable.me, getString(R.string.ME), "ME"));
        paisArrayList.add(new Pais(R.drawable.ms, getString(R.string.MS), "MS"));
        paisArrayList.add(new Pais(R.drawable.ma, getString(R.string.MA), "MA"));
        paisArrayList.add(new Pais(R.drawable.mz, getString(R.string.MZ), "MZ"));
        paisArrayList.add(new Pais(R.drawable.mm, getString(R.string.MM), "MM"));
        paisArrayList.add(new Pais(R.drawable.na, getString(R.string.NA), "NA"));
        paisArrayList.add(new Pais(R.drawable.nr, getString(R.string.NR), "NR"));
        paisArrayList.add(new Pais(R.drawable.np, getString(R.string.NP), "NP"));
        paisArrayList.add(new Pais(R.drawable.nl, getString(R.string.NL), "NL"));
        paisArrayList.add(new Pais(R.drawable.nc, getString(R.string.NC), "NC"));
        paisArrayList.add(new Pais(R.drawable.nz, getString(R.string.NZ), "NZ"));
        paisArrayList.add(new Pais(R.drawable.ni, getString(R.string.NI), "NI"));
        paisArrayList.add(new Pais(R.drawable.ne, getString(R.string.NE), "NE"));
        paisArrayList.add(new Pais(R.drawable.ng, getString(R.string.NG), "NG"));
        paisArrayList.add(new Pais(R.drawable.nu, getString(R.string.NU), "NU"));
        paisArrayList.add(new Pais(R.drawable.nf, getString(R.string.NF), "NF"));
        paisArrayList.add(new Pais(R.drawable.mk, getString(R.string.MK), "MK"));
        paisArrayList.add(new Pais(R.drawable.mp, getString(R.string.MP), "MP"));
        paisArrayList.add(new Pais(R.drawable.no, getString(R.string.NO), "NO"));
        paisArrayList.add(new Pais(R.drawable.om, getString(R.string.OM), "OM"));
        paisArrayList.add(new Pais(R.drawable.pk, getString(R.string.PK), "PK"));
        paisArrayList.add(new Pais(R.drawable.pw, getString(R.string.PW), "PW"));
        paisArrayList.add(new Pais(R.drawable.ps, getString(R.string.PS), "PS"));
        paisArrayList.add(new Pais(R.drawable.pa, getString(R.string.PA), "PA"));
        paisArrayList.add(new Pais(R.drawable.pg, getString(R.string.PG), "PG"));
        paisArrayList.add(new Pais(R.drawable.py, getString(R.string.PY), "PY"));
        paisArrayList.add(new Pais(R.drawable.pe, getString(R.string.PE), "PE"));
        paisArrayList.add(new Pais(R.drawable.ph, getString(R.string.PH), "PH"));
        paisArrayList.add(new Pais(R.drawable.pn, getString(R.string.PN), "PN"));
        paisArrayList.add(new Pais(R.drawable.pl, getString(R.string.PL), "PL"));
        paisArrayList.add(new Pais(R.drawable.pt, getString(R.string.PT), "PT"));
        paisArrayList.add(new Pais(R.drawable.pr, getString(R.string.PR), "PR"));
        paisArrayList.add(new Pais(R.drawable.qa, getString(R.string.QA), "QA"));
        paisArrayList.add(new Pais(R.drawable.re, getString(R.string.RE), "RE"));
        paisArrayList.add(new Pais(R.drawable.ro, getString(R.string.RO), "RO"));
        paisArrayList.add(new Pais(R.drawable.ru, getString(R.string.RU), "RU"));
        paisArrayList.add(new Pais(R.drawable.rw, getString(R.string.RW), "RW"));
        paisArrayList.add(new Pais(R.drawable.bl, getString(R.string.BL), "BL"));
        paisArrayList.add(new Pais(R.drawable.sh, getString(R.string.SH), "SH"));
        paisArrayList.add(new Pais(R.drawable.kn, getString(R.string.KN), "KN"));
        paisArrayList.add(new Pais(R.drawable.lc, getString(R.string.LC), "LC"));
        paisArrayList.add(new Pais(R.drawable.mf, getString(R.string.MF), "MF"));
        paisArrayList.add(new Pais(R.drawable.pm, getString(R.string.PM), "PM"));
        paisArrayList.add(new Pais(R.drawable.vc, getString(R.string.VC), "VC"));
        paisArrayList.add(new Pais(R.drawable.ws, getString(R.string.WS), "WS"));
        paisArrayList.add(new Pais(R.drawable.sm, getString(R.string.SM), "SM"));
        paisArrayList.add(new Pais(R.drawable.st, getString(R.string.ST), "ST"));
        paisArrayList.add(new Pais(R.drawable.sa, getString(R.string.SA), "SA"));
        paisArrayList.add(new Pais(R.drawable.sn, getString(R.string.SN), "SN"));
        paisArrayList.add(new Pais(R.drawable.rs, getString(R.string.RS), "RS"));
        paisArrayList.add(new Pais(R.drawable.sc, getString(R.string.SC), "SC"));
        paisArrayList.add(new Pais(R.drawable.sl, getString(R.string.SL), "SL"));
        paisArrayList.add(new Pais(R.drawable.sg, getString(R.string.SG), "SG"));
        paisArrayList.add(new Pais(R.drawable.sx, getString(R.string.SX), "SX"));
        paisArrayList.add(new Pais(R.drawable.sk, getString(R.string.SK), "SK"));
        paisArrayList.add(new Pais(R.drawable.si, getString(R.string.SI), "SI"));
        paisArrayList.add(new Pais(R.drawable.sb, getString(R.string.SB), "SB"));
        paisArrayList.add(new Pais(R.drawable.so, getString(R.string.SO), "SO"));
        paisArrayList.add(new Pais(R.drawable.za, getString(R.string.ZA), "ZA"));
        paisArrayList.add(new Pais(R.drawable.gs, getString(R.string.GS), "GS"));
        paisArrayList.add(new Pais(R.drawable.ss, getString(R.string.SS), "SS"));
        paisArrayList.add(new Pais(R.drawable.es, getString(R.string.ES), "ES"));
        paisArrayList.add(new Pais(R.drawable.lk, getString(R.string.LK), "LK"));
        paisArrayList.add(new Pais(R.drawable.sd, getString(R.string.SD), "SD"));
        paisArrayList.add(new Pais(R.drawable.sr, getString(R.string.SR), "SR"));
        paisArrayList.add(new Pais(R.drawable.sj, getString(R.string.SJ), "SJ"));
        paisArrayList.add(new Pais(R.drawable.se, getString(R.string.SE), "SE"));
        paisArrayList.add(new Pais(R.drawable.ch, getString(R.string.CH), "CH"));
        paisArrayList.add(new Pais(R.drawable.sy, getString(R.string.SY), "SY"));
        paisArrayList.add(new Pais(R.drawable.tw, getString(R.string.TW), "TW"));
        paisArrayList.add(new Pais(R.drawable.tj, getString(R.string.TJ), "TJ"));
        paisArrayList.add(new Pais(R.drawable.tz, getString(R.string.TZ), "TZ"));
        paisArrayList.add(new Pais(R.drawable.th, getString(R.string.TH), "TH"));
        paisArrayList.add(new Pais(R.drawable.tl, getString(R.string.TL), "TL"));
        paisArrayList.add(new Pais(R.drawable.tg, getString(R.string.TG), "TG"));
        paisArrayList.add(new Pais(R.drawable.tk, getString(R.string.TK), "TK"));
        paisArrayList.add(new Pais(R.drawable.to, getString(R.string.TO), "TO"));
        paisArrayList.add(new Pais(R.drawable.tt, getString(R.string.TT), "TT"));
        paisArrayList.add(new Pais(R.drawable.tn, getString(R.string.TN), "TN"));
        paisArrayList.add(new Pais(R.drawable.tr, getString(R.string.TR), "TR"));
        paisArrayList.add(new Pais(R.drawable.tm, getString(R.string.TM), "TM"));
        paisArrayList.add(new Pais(R.drawable.tc, getString(R.string.TC), "TC"));
        paisArrayList.add(new Pais(R.drawable.tv, getString(R.string.TV), "TV"));
        paisArrayList.add(new Pais(R.drawable.ug, getString(R.string.UG), "UG"));
        paisArrayList.add(new Pais(R.drawable.ua, getString(R.string.UA), "UA"));
        paisArrayList.add(new Pais(R.drawable.ae, getString(R.string.AE), "AE"));
        paisArrayList.add(new Pais(R.drawable.gb, getString(R.string.GB), "GB"));
        paisArrayList.add(new Pais(R.drawable.us, getString(R.string.US), "US"));
        paisArrayList.add(new Pais(R.drawable.um, getString(R.string.UM), "UM"));
        paisArrayList.add(new Pais(R.drawable.uy, getString(R.string.UY), "UY"));
        paisArrayList.add(new Pais(R.drawable.uz, getString(R.string.UZ), "UZ"));
        paisArrayList.add(new Pais(R.drawable.vu, getString(R.string.VU), "VU"));
        paisArrayList.add(new Pais(R.drawable.ve, getString(R.string.VE), "VE"));
        paisArrayList.add(new Pais(R.drawable.vn, getString(R.string.VN), "VN"));
        paisArrayList.add(new Pais(R.drawable.vg, getString(R.string.VG), "VG"));
        paisArrayList.add(new Pais(R.drawable.vi, getString(R.string.VI), "VI"));
        paisArrayList.add(new Pais(R.drawable.wf, getString(R.string.WF), "WF"));
        paisArrayList.add(new Pais(R.drawable.eh, getString(R.string.EH), "EH"));
        paisArrayList.add(new Pais(R.drawable.ye, getString(R.string.YE), "YE"));
        paisArrayList.add(new Pais(R.drawable.zm, getString(R.string.ZM), "ZM"));
        paisArrayList.add(new Pais(R.drawable.zw, getString(R.string.ZW), "ZW"));
        // The adapter gets the full list and the row layout used for each suggestion.
        autoCompletePaisAdapter = new AutoCompletePaisAdapter(this, R.layout.country_autocomplete_row, paisArrayList);
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Suggestions appear only after at least three characters have been typed.
        autoCompleteTextView.setThreshold(3);
        autoCompleteTextView.setAdapter(autoCompletePaisAdapter);
        cancelButton = findViewById(R.id.cancelButton);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked item comes from the adapter view, so it is one of the Pais objects
                // supplied through the adapter.
                Pais pais = (Pais) adapterView.getItemAtPosition(position);

                // The code is stored upper-case; later it is compared case-insensitively with the
                // user's code and used as a string resource name.
                criteriosBuscar.setPaysCode(pais.getCode().toUpperCase()); // code

                String name = pais.getName(); // nombre

                // Names longer than 27 characters become their first 27 characters plus "...", so
                // a 35-character name turns into 30 characters; this shortened form is both
                // displayed and saved as paysName.
                if (name.length() > 27){
                    name = name.substring(0, 27) + "...";
                }

                autoCompleteTextView.setText(name);
                criteriosBuscar.setPaysName(name); // nombre

                // Locking the field keeps the displayed name tied to the stored code; the cancel
                // button is the only way to unlock it.
                autoCompleteTextView.setEnabled(false);
                cancelButton.setVisibility(View.VISIBLE);

                // The distance row is shown only when the user's own code is non-empty and equals
                // the chosen code ignoring case, e.g. own "FR" with chosen "FR" shows it, own "FR"
                // with chosen "ES" hides it.
                if ( (usuarioServidor.getPaysCode().length() != 0)
                        &&
                        (usuarioServidor.getPaysCode().equalsIgnoreCase(criteriosBuscar.getPaysCode()))
                ) {
                    findViewById(R.id.distancia).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.distancia).setVisibility(View.GONE);
                }

            }
        });

        // Clearing sets code and name to empty strings, the "no country" state that prefill
        // detects by length 0; the distance row keeps whatever visibility it had.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuando borra el país, vaciamos el país del criterio de búsqueda
                autoCompleteTextView.setText("");
                criteriosBuscar.setPaysCode("");
                criteriosBuscar.setPaysName("");
                autoCompleteTextView.setEnabled(true);
                cancelButton.setVisibility(View.INVISIBLE);
            }
        });
        ///////////////////////// autocomplete países ////////////////////////

        //cambiar título de la toolbar
        TextView titulo = findViewById(R.id.toolbartag);
        // Sets the shared toolbar title to this screen's label.
        titulo.setText(getString(R.string.busco));

        // boton back de la toolbar
        ImageButton backArrowButton = this.findViewById(R.id.back);

        //buttons
        distance = findViewById(R.id.distance);
        // The switches and bars are looked up here but get their listeners only after prefill, so
        // setting their initial values does not call back into criteriosBuscar.
        man = findViewById(R.id.switch_man);
        woman = findViewById(R.id.switch_woman);
        image_yes = findViewById(R.id.switch_image_yes);
        sin_hijos = findViewById(R.id.switch_sin_hijos);
        distance_text = findViewById(R.id.distance_text);
        age_range = findViewById(R.id.age_range);
        ageRangeSeekbar = findViewById(R.id.ageRangeSeekbar);
        altura_range = findViewById(R.id.altura_range);
        alturaRangeSeekbar = findViewById(R.id.alturaRangeSeekbar);
        peso_range = findViewById(R.id.peso_range);
        pesoRangeSeekbar = findViewById(R.id.pesoRangeSeekbar);

        //ponemos valores en cada item según la búsqueda ya efectuada:
        age_range.setText(criteriosBuscar.getMinAge()+"-"+criteriosBuscar.getMaxAge());
        // Each stored range and distance string must parse as an int, otherwise Integer.parseInt
        // throws NumberFormatException and onCreate fails.
        ageRangeSeekbar.setSelectedMinValue(Integer.parseInt(criteriosBuscar.getMinAge()));
        ageRangeSeekbar.setSelectedMaxValue(Integer.parseInt(criteriosBuscar.getMaxAge()));
        // Labels append "cm" and "kg" directly to the max, matching the format the bar listeners
        // write later.
        altura_range.setText(criteriosBuscar.getMinHauteur()+"-"+criteriosBuscar.getMaxHauteur()+"cm");
        alturaRangeSeekbar.setSelectedMinValue(Integer.parseInt(criteriosBuscar.getMinHauteur()));
        alturaRangeSeekbar.setSelectedMaxValue(Integer.parseInt(criteriosBuscar.getMaxHauteur()));
        peso_range.setText(criteriosBuscar.getMinPoids()+"-"+criteriosBuscar.getMaxPoids()+"kg");
        pesoRangeSeekbar.setSelectedMinValue(Integer.parseInt(criteriosBuscar.getMinPoids()));
        pesoRangeSeekbar.setSelectedMaxValue(Integer.parseInt(criteriosBuscar.getMaxPoids()));
        distance_text.setText(criteriosBuscar.getMaxDistance()+" Km");
        // SeekBar clamps setProgress to its range, so a stored value above the bar's max moves the
        // thumb to the max while the label still shows the stored number.
        distance.setProgress(Integer.parseInt(criteriosBuscar.getMaxDistance()));
        // Only the exact string "H" selects man; any other value, null included, selects woman and
        // records "F".
        if ("H".equals(criteriosBuscar.getJeVeuxConnaitre())){
            man.setChecked(true);
            sexAntes = "H";
        } else {
            woman.setChecked(true);
            sexAntes = "F";
        }
        // Both start equal, so guardarBtn clears "rowItems" only if a switch listener later
        // changes sexDespues.
        sexDespues = sexAntes;
        // Flags are only ever switched on here, never explicitly off.
        if (criteriosBuscar.isSeulmentProfilsAvecPhotos()){
            image_yes.setChecked(true);
        }
        if (criteriosBuscar.isSeulmentProfilsSansEnfants()){
            sin_hijos.setChecked(true);
        }

        //cuadro del país, prellenar con los últimos datos de búsqueda:

        if (criteriosBuscar.getPaysCode().length() == 0){ //no hay país en el criterio de búsqueda, entonces dejar autocompletar vacio
            // No saved country: the field stays empty and enabled, the cancel button is hidden and
            // the distance row is removed.
            cancelButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.distancia).setVisibility(View.GONE);
        } else if (usuarioServidor.getPaysCode().equalsIgnoreCase(criteriosBuscar.getPaysCode())) { // Criterio de búsqueda es el país propio
            if (criteriosBuscar.getPaysCode().length() > 0) {
                autoCompleteTextView.setText(criteriosBuscar.getPaysName()); //poner el nombre del país en el autocompletar
            }
            autoCompleteTextView.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            findViewById(R.id.distancia).setVisibility(View.VISIBLE);
        } else { // Criterio de búsqueda diferente al país propio
            // The saved country differs from the user's own: the name is re-read from resources in
            // the current language instead of using paysName, but only when
            // Utils.listPaisenItemsCode contains the code; otherwise the field is locked with no
            // text shown.
            if (criteriosBuscar.getPaysCode().length() > 0) {
                //----------- para obtener el nombre traducido del país ---------------

                // obtenemos el nombre traducido del país
                if (Arrays.asList(Utils.listPaisenItemsCode).contains(criteriosBuscar.getPaysCode())) { // si la lista contiene el país
                    // obtener el nombre a través del código del país:
                    int resId = getResources().getIdentifier(criteriosBuscar.getPaysCode().toUpperCase(), "string", getPackageName());

                    // getIdentifier finds the string resource whose name is the upper-case code,
                    // the same resources the country list uses, e.g. code "ES" resolves
                    // R.string.ES.
                    autoCompleteTextView.setText(getString(resId)); //poner el nombre del país traducido en el autocompletar
                }
            }
            // Locked with the cancel button visible in both sub-cases, and the distance row stays
            // hidden because the country is not the user's own.
            autoCompleteTextView.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            findViewById(R.id.distancia).setVisibility(View.GONE);
        }

        // actividad del seekbar de la distancia
        distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires on every progress change, by the user or by code, after this point; e.g.
            // progress 150 gives label "150 Km", buscar_distance "150" and maxDistance "150".
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distance_text.setText(progress + " Km");
                buscar_distance = String.valueOf(progress);
                criteriosBuscar.setMaxDistance(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //cuando pulse sobre el seleccionable de hombre
        man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Turning man on turns woman off, which runs woman's listener with false; its
            // setChecked calls repeat states already set, so CompoundButton fires nothing further
            // and the chain ends with sexDespues "H".
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    man.setChecked(true);
                    woman.setChecked(false);
                    sexDespues = "H";
                    criteriosBuscar.setJeVeuxConnaitre(sexDespues);
                } else{
                    // Turning man off turns woman on, so after a toggle one of the two is
                    // selected; woman's listener runs with true and also settles on "F", matching
                    // this branch.
                    man.setChecked(false);
                    woman.setChecked(true);
                    sexDespues = "F";
                    criteriosBuscar.setJeVeuxConnaitre(sexDespues);
                }
            }
        });

        //cuando pulse sobre mujer seleccionable
        woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Mirror of the man listener: turning woman on records "F", turning it off switches
            // man on and records "H".
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    woman.setChecked(true);
                    man.setChecked(false);
                    sexDespues = "F";
                    criteriosBuscar.setJeVeuxConnaitre(sexDespues);
                }else{
                    woman.setChecked(false);
                    man.setChecked(true);
                    sexDespues = "H";
                    criteriosBuscar.setJeVeuxConnaitre(sexDespues);
                }
            }
        });

        //cuando plulse sobre el seleccionable with image
        image_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The setChecked calls repeat the switch's current state and fire no new callback;
            // only the criteria flag update has an effect.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    image_yes.setChecked(true);
                    criteriosBuscar.setSeulmentProfilsAvecPhotos(true);
                }else{
                    image_yes.setChecked(false);
                    criteriosBuscar.setSeulmentProfilsAvecPhotos(false);
                }
            }
        });

        //cuando pulse sobre el seleccionable de sin hijos
        sin_hijos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same as the photo switch, writing the no-children flag instead.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    sin_hijos.setChecked(true);
                    criteriosBuscar.setSeulmentProfilsSansEnfants(true);
                }else{
                    sin_hijos.setChecked(false);
                    criteriosBuscar.setSeulmentProfilsSansEnfants(false);
                }
            }
        });

        // The bar reports its values as Objects; their toString text is stored, and prefill later
        // reads it back with Integer.parseInt. For 25 and 60 the label reads "25-60" and the
        // criteria hold "25" and "60".
        ageRangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue)
            {
                age_range.setText(minValue + "-" + maxValue );
                criteriosBuscar.setMinAge(minValue.toString());
                criteriosBuscar.setMaxAge(maxValue.toString());
            }
        });

        // Same pattern for height, with "cm" appended to the label only, not to the stored
        // strings.
        alturaRangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue)
            {
                altura_range.setText(minValue + "-" + maxValue + "cm" );
                criteriosBuscar.setMinHauteur(minValue.toString());
                criteriosBuscar.setMaxHauteur(maxValue.toString());
            }
        });

        // Same pattern for weight, with "kg" appended to the label only.
        pesoRangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue)
            {
                peso_range.setText(minValue + "-" + maxValue + "kg" );
                criteriosBuscar.setMinPoids(minValue.toString());
                criteriosBuscar.setMaxPoids(maxValue.toString());
            }
        });

        // Going back saves nothing; only guardarBtn writes criteriosBuscar to preferences.
        backArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The save button is the only control that persists the edits and leaves for the next
        // screen.
        Button guardarButton = findViewById(R.id.guardarBtn);
        guardarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarBtn();
            }
        });

    }



    /**
     * Saves the edited criteria, empties the stored card list if the man/woman choice changed,
     * then opens the screen chosen by the "orig" extra.
     */
    public void guardarBtn() {
        //guardamos criteriosBuscar en las sharedprefs
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // commit writes synchronously, so the activity started at the end already reads the new
        // "criteriosBuscar" value.
        String json = gson.toJson(criteriosBuscar);
        prefsEditor.putString("criteriosBuscar", json);
        prefsEditor.commit();

        // si cambió de sexo:
        if ( !sexAntes.equals(sexDespues) ) {
            // borrar los perfiles de la lista en sharedprefs
            String json1 = mPrefs.getString("rowItems", "");
            // The TypeToken carries the generic List<Cartas> type Gson needs to rebuild list
            // elements as Cartas.
            Type type = new TypeToken<List<Cartas>>(){}.getType();
            List<Cartas> rowItems = gson.fromJson(json1, type);
            // A missing or empty "rowItems" parses to null and is left untouched; otherwise an
            // empty list is written back, serialized as "[]", so later readers of that key get no
            // entries.
            if (rowItems != null) {
                rowItems.clear();
                SharedPreferences.Editor prefsEditor2 = mPrefs.edit();
                String json2 = gson.toJson(rowItems);
                prefsEditor2.putString("rowItems", json2);
                prefsEditor2.commit();
            }
        }
        // getSerializableExtra returns null when no "orig" extra was passed, and the
        // constant-first equals then falls through to PerfilActivity.
        if ("busc".equals(getIntent().getSerializableExtra("orig"))){
            startActivity(new Intent(FiltroBuscarActivity.this, BuscarActivity.class));
        } else {
            startActivity(new Intent(FiltroBuscarActivity.this, PerfilActivity.class));
        }

    }

    /**
     * Signs out of Firebase and finishes this screen; unsaved criteria edits are dropped.
     */
    public void Logout(View view) {
        mAuth.signOut();
        finish();
    }

    /*
------------------------------------ Firebase ---------------------------------------------
*/

    /**
     * Setup the firebase auth object
     */
    private void setupFirebaseAuth(){

        // Only builds the auth object and listener; registration happens in onStart.
        mAuth = FirebaseAuth.getInstance();

        // Firebase calls this listener when it is added and again on each sign-in state change.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // Signed in: the uid is recorded and logged, and the screen itself is not changed.
                if(user != null){
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                    userUid = user.getUid();
                }else{
                    // User is signed out
                    Intent intent = new Intent(FiltroBuscarActivity.this, Login.class);
                    // Login is started with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so auth callbacks arrive only between onStart and onStop.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check guards removal, although setupFirebaseAuth runs in onCreate and sets the
        // listener before this point.
        if(mAuthListener != null){
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
