/*
 * Runs the main card screen: it keeps a deck of profile cards fetched from a PHP backend, lets the
 * user like, dislike or message the top card by swipe or button, and reports the signed-in user's
 * online status. State lives in memory and is mirrored as Gson JSON in the private preferences
 * file "MySharedPref": the cached own profile under "usuarioServidor_seniorSingle", the deck under
 * "rowItems", the search filters under "criteriosBuscar", and timestamps that throttle server
 * calls. onCreate restores that state, detects installer and emulator once, checks block status,
 * starts ad consent, and fetches or refreshes the deck. onStart then refreshes the push token and
 * the cached profile for the signed-in user. Every removal takes index 0 of the deck and is saved
 * before the adapter is notified, and the process lifecycle callbacks send online and offline
 * calls as the whole app enters and leaves the foreground.
 */
package com.dranolio.seniorSingle.Main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AdsBanner;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.TopNavigationViewHelper;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the screen and a process lifecycle observer. The activity's own onStart and
 * onStop manage the auth listener. The LifecycleOwner overloads receive the app-wide foreground
 * and background events once onCreate registers this instance with ProcessLifecycleOwner.
 */
public class MainActivity extends FragmentActivity implements DefaultLifecycleObserver {

    private static final String TAG = "MainActivity";
    /**
     * Index of this screen's item in the navigation menu; setupTopNavigationView gives the item at
     * this index its active icon.
     */
    private static final int ACTIVITY_NUM = 1;
    /**
     * The activity itself, kept as the Context for intents, the networking library and ad loading.
     */
    private Context mContext = MainActivity.this;
    private FirebaseAuth mAuth;
    /**
     * Created in setupFirebaseAuth, added in onStart and removed in onStop, so it reacts to
     * sign-in changes only while the activity is started.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Holds "si" or "no", detected once in onCreate and then read back from the cached profile on
     * later launches.
     */
    private String emulator;
    /**
     * Holds "si" or "no" after the installer check in onCreate; the result is kept in the cached
     * profile so later launches reuse it.
     */
    private String AppInstaladaDesdePlayOAmazon;
    private ConsentForm form;
    /**
     * Search filters sent with every deck request; restored from preferences in onCreate, with a
     * new default object when none is stored.
     */
    private CriteriosBuscar criteriosBuscar;
    /**
     * Cached copy of the signed-in user's server profile. Its ids, country and coordinates feed
     * most requests, and each change to it is written back as JSON under
     * "usuarioServidor_seniorSingle".
     */
    private UsuarioServidor usuarioServidor;
    /**
     * The deck of cards. The adapter shows this same list object, index 0 is the card acted on by
     * swipes and buttons, and each change is saved under "rowItems" so the deck survives a
     * restart.
     */
    private List<Cartas> rowItems;
    private FotoAdapter arrayAdapter;
    /**
     * Stays null until consent allows ads and the banner is loaded, which is why each use below
     * checks for null first.
     */
    private AdView ad_View;
    private SharedPreferences mPrefs;
    private Gson gson;
    private DatabaseReference dbRef;
    /**
     * Process-level presence flag: true once an offline call has been sent, false once an online
     * call has been sent. The two process callbacks flip it so each app transition posts only
     * once.
     */
    private  Boolean statusOffline = false;
    private ConsentInformation consentInformation;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //save and restore data in app with SharedPreferences
        mPrefs = getSharedPreferences("MySharedPref",MODE_PRIVATE);
        gson = new Gson();
        // The default is an empty string when nothing is stored. If parsing yields null, the check
        // below swaps in an empty profile, so later code can call its getters without a null test.
        String json = mPrefs.getString("usuarioServidor_seniorSingle","");
        usuarioServidor = gson.fromJson(json,UsuarioServidor.class);
        if (usuarioServidor == null){
            usuarioServidor = new UsuarioServidor();
        }

        if (FirebaseDatabase.getInstance() != null) {
            dbRef = FirebaseDatabase.getInstance().getReference();
        }

        // Detection runs only while the stored value is empty; once "si" or "no" has been saved,
        // later launches skip the package manager lookup.
        AppInstaladaDesdePlayOAmazon = usuarioServidor.getAppInstaladaDesdePlayOAmazon();
        if ("".equals(AppInstaladaDesdePlayOAmazon)) {
            String packageAppInstaler = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
            // The installer package name is compared with two store package names. Any other
            // value, including null for a sideloaded install, gives "no".
            if ("com.android.vending".equals(packageAppInstaler) || "com.amazon.venezia".equals(packageAppInstaler)) {
                AppInstaladaDesdePlayOAmazon = "si";
            } else {
                AppInstaladaDesdePlayOAmazon = "no";
            }
            // saving the set data in shared preferences
            usuarioServidor.setAppInstaladaDesdePlayOAmazon(AppInstaladaDesdePlayOAmazon);
            // The whole profile is serialised again and committed synchronously, so the flag is on
            // disk even if the process ends right after.
            SharedPreferences.Editor editor = mPrefs.edit();
            String json2 = gson.toJson(usuarioServidor);
            editor.putString("usuarioServidor_seniorSingle",json2);
            editor.commit();
        }
        emulator = usuarioServidor.getEmulator();
        if ("".equals(emulator)) {
            emulator = "no";
            // First heuristic: the build product or model name containing "sdk", in any letter
            // case, marks an emulator.
            if (Build.PRODUCT.toLowerCase().contains("sdk") || Build.MODEL.toLowerCase().contains("sdk")) {
                emulator = "si";
            } else {
                // detect emulator with method : an emulator reports "android" as its operator name.
                TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Second heuristic, used only when the first fails: a network operator name or SIM
                // operator name equal to "android", in any case, also marks an emulator.
                String networkOperator = tm.getNetworkOperatorName();
                String simOperator = tm.getSimOperatorName();
                if (networkOperator.toLowerCase().equals("android") || simOperator.toLowerCase().equals("android")) {
                    emulator = "si";
                }
            }
            // saving the set data in shared preferences
            usuarioServidor.setEmulator(emulator);
            // Persisted the same way as the installer flag, so the operator checks run once per
            // install.
            SharedPreferences.Editor editor = mPrefs.edit();
            String json2 = gson.toJson(usuarioServidor);
            editor.putString("usuarioServidor_seniorSingle",json2);
            editor.commit();
        }

        // Both calls read usuarioServidor and mPrefs, so they must follow the restore above. Block
        // status is re-checked on a timer, and consent gathering must finish before any banner is
        // loaded into ad_View.
        verificationUserBloque();
        consentInformationUMPAds();

        //get criteriosBuscar data
        String json2 = mPrefs.getString("criteriosBuscar","");
        // Filters are only read here; a new CriteriosBuscar supplies the values when nothing is
        // stored yet.
        criteriosBuscar = gson.fromJson(json2,CriteriosBuscar.class);
        if (criteriosBuscar == null){
            criteriosBuscar = new CriteriosBuscar();
        }

        // Must run before onStart, which adds mAuthListener to mAuth; both are created in this
        // call.
        setupFirebaseAuth();
        setupTopNavigationView();

        //get rowItems data
        String json3 = mPrefs.getString("rowItems","");
        // A TypeToken keeps the generic element type, so Gson rebuilds a List of Cartas instead of
        // untyped maps.
        Type type = new TypeToken<List<Cartas>>(){}.getType();
        rowItems = gson.fromJson(json3,type);
        if (rowItems == null){
           rowItems = new ArrayList<>();
        }

        // With fewer than two cards the deck is topped up at once by an append request. Otherwise
        // a full refresh with mode "F" runs only when the last one is over six hours old. Example:
        // refreshed at 08:00 and reopened at 15:00 gives 7 h > 6 h, so the deck is replaced and
        // the timestamp set to now.
        if (rowItems.size()<2){
            getPotentialMatch("");
        }else {
            long time_actual = System.currentTimeMillis();
            // The default is 0, so a deck saved before any timestamp exists counts as old and is
            // refreshed at once, which writes the first timestamp.
            long timeMillis = mPrefs.getLong("timeMillisGetListUserFotos",0);
            long tiempoTranscurrido = time_actual - timeMillis;
            long seis_horas = 21600000; //(milliseconds:1000 * seconds:60 * minutes:60 * h:6)
            if (tiempoTranscurrido > seis_horas) {
                // The timestamp is saved as soon as the request is queued rather than on success,
                // so a failed refresh still waits another six hours. Append requests never touch
                // this timestamp.
                getPotentialMatch("F");
                // saving the set data in shared preferences
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putLong("timeMillisGetListUserFotos",time_actual);
                editor.commit();
            }
        }

        // The adapter wraps the same list object as rowItems, so adds and removals show up after
        // notifyDataSetChanged without passing a new list.
        arrayAdapter = new FotoAdapter(this, R.layout.item, rowItems );
        updateSwipeCard();

        // observe the app process lifecycle for the online / offline status
        ProcessLifecycleOwner.get().getLifecycle().addObserver(MainActivity.this);

        // like , dislike , comment buttons
        FloatingActionButton like = findViewById(R.id.likebtn);
        // The three buttons run the same logic as a swipe or menu action, so the deck rules live
        // in likeBtn, messageBtn and dislikeBtn.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeBtn();
            }
        });

        FloatingActionButton comment = findViewById(R.id.commentbtn);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBtn();
            }
        });

        FloatingActionButton dislike = findViewById(R.id.dislikebtn);
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeBtn();
            }
        });
    }

    /**
     * Attaches the adapter to the fling container and maps gestures: a left exit counts as a
     * dislike and a right exit as a like. Either exit refills the deck once fewer than two cards
     * remain.
     */
    private void updateSwipeCard() {
        // SwipeFlingAdapterView the swiping card
        SwipeFlingAdapterView flingContainer = findViewById(R.id.frame);
        flingContainer.setAdapter(arrayAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter
                if (rowItems.size()!=0) {
                    Log.d("LIST", "removed object!");
                    // Index 0 is the card that was just flung. Removing it and saving the list
                    // keeps a relaunch from showing it again; an empty deck is left alone.
                    rowItems.remove(0);
                    saveSharedPreferencesRowItems(rowItems);
                    arrayAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {

                Cartas item = (Cartas) dataObject;
                // likeServeur posts only for "like", so a left swipe sends no request to the
                // server.
                likeServeur("dislike",item);
                // Ask for more data here
                if (rowItems.size()<2){
                    // An append request with mode "" keeps the remaining cards and adds the
                    // response's cards behind them.
                    getPotentialMatch("");
                }
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                Cartas item = (Cartas) dataObject;
                // The right exit records a like for the card that left the screen.
                likeServeur("like",item);

                // Ask for more data here
                if (rowItems.size()<2){
                    getPotentialMatch("");
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                View view = flingContainer.getSelectedView();
                if (view != null) {
                    // The two indicators fade with drag progress. Example: a progress of -0.4
                    // gives the view with id item_swipe_right_indicator an alpha of 0.4 and the
                    // other 0. A progress of 0.4 does the reverse.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                }
            }
        });
    }

    /**
     * Uploads the push token for userUid at most once per day, tracked by "timeGuardarToken" in
     * preferences; onStart calls it each time the activity starts with a signed-in user.
     */
    public void guardarToken(String userUid){
        long time_actual = System.currentTimeMillis();
        long timeMillisRegistro = mPrefs.getLong("timeGuardarToken",0);
        long tiempoTranscurrido = time_actual - timeMillisRegistro;
        long tiempoAEspera = DateUtils.DAY_IN_MILLIS;
        // Example: the last run was 30 hours ago, and 30 h > 24 h, so the token is fetched. A run
        // 3 hours ago is skipped entirely.
        if (tiempoTranscurrido > tiempoAEspera) {
            // saving the set data in shared preferences
            SharedPreferences.Editor editor = mPrefs.edit();
            // The timestamp is saved before the token is fetched, so a failed fetch or upload is
            // not retried until a day has passed.
            editor.putLong("timeGuardarToken",time_actual);
            editor.commit();

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new FCM registration token
                            final String deviceToken = task.getResult();
                            // The server is contacted only when the fresh token differs from the
                            // cached one. The cache changes only after the server replies "ok", so
                            // a rejected upload is tried again on the next daily run.
                            if (!usuarioServidor.getUser_token().equals(deviceToken)) {
                                AndroidNetworking.initialize(getApplicationContext());
                                AndroidNetworking.post("https://backend.example/seniorSingle/insert_token_fcm.php")
                                        .addBodyParameter("user_id", userUid)
                                        .addBodyParameter("token", deviceToken)
                                        .setTag("test")
                                        .setPriority(Priority.LOW)
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // do anything with response
                                                try {
                                                    // Only the first row of the "userToken" array is
                                                    // read. A missing key or empty array throws
                                                    // JSONException, which leaves the cached token
                                                    // unchanged.
                                                    JSONArray respons = response.getJSONArray("userToken");
                                                    JSONObject jsonObject = respons.getJSONObject(0);
                                                    String ok = jsonObject.getString("user_token");
                                                    if ("ok".equals(ok)) {
                                                        usuarioServidor.setUser_token(deviceToken);
                                                        // saving the set data in shared preferences
                                                        SharedPreferences.Editor editor = mPrefs.edit();
                                                        String json2 = gson.toJson(usuarioServidor);
                                                        editor.putString("usuarioServidor_seniorSingle",json2);
                                                        editor.commit();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // handle error
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    public void guardarUserUid(String userUid){
        // Fetches the full server profile only when the cached user id differs from the signed-in
        // uid, such as on first sign-in or after another account signs in; otherwise the cached
        // copy is kept.
        if (!usuarioServidor.getUser_id().equals(userUid)) {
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
                            // do anything with response
                            try {
                                // Every field comes from the first row of "userSrever". A missing
                                // key throws before the commit, so preferences keep the old
                                // profile, though setters that already ran have changed the
                                // in-memory object.
                                JSONArray filas = response.getJSONArray("userSrever");
                                JSONObject jsonObject = filas.getJSONObject(0);
                                usuarioServidor.setIdBd(jsonObject.getString("ID"));
                                usuarioServidor.setUser_id(jsonObject.getString("user_id"));
                                usuarioServidor.setEmail(jsonObject.getString("email"));
                                usuarioServidor.setUsername(jsonObject.getString("username"));
                                usuarioServidor.setDescription(jsonObject.getString("description"));
                                usuarioServidor.setSex(jsonObject.getString("sex"));
                                usuarioServidor.setPreferSex(jsonObject.getString("preferSex"));
                                usuarioServidor.setAge(jsonObject.getString("age"));
                                usuarioServidor.setProfileImageUrl(jsonObject.getString("profileImageUrl"));
                                usuarioServidor.setProfileImageUrl2(jsonObject.getString("profileImageUrl2"));
                                usuarioServidor.setProfileImageUrl3(jsonObject.getString("profileImageUrl3"));
                                usuarioServidor.setProfileImageUrl4(jsonObject.getString("profileImageUrl4"));
                                usuarioServidor.setProfileImageUrl5(jsonObject.getString("profileImageUrl5"));
                                usuarioServidor.setProfileImageUrl6(jsonObject.getString("profileImageUrl6"));
                                usuarioServidor.setLatitude(jsonObject.getString("latitude"));
                                usuarioServidor.setLongtitude(jsonObject.getString("longtitude"));
                                usuarioServidor.setVille(jsonObject.getString("ville"));
                                usuarioServidor.setEtat(jsonObject.getString("etat"));
                                usuarioServidor.setTaille(jsonObject.getString("taille"));
                                usuarioServidor.setPoids(jsonObject.getString("poids"));
                                usuarioServidor.setOccupation(jsonObject.getString("occupation"));
                                usuarioServidor.setNiveau(jsonObject.getString("niveau"));
                                usuarioServidor.setEnfants(jsonObject.getString("enfants"));
                                usuarioServidor.setFumer(jsonObject.getString("fumer"));
                                usuarioServidor.setAlcool(jsonObject.getString("alcool"));
                                // The country code is stored in upper case, matching the
                                // upper-casing done when it is sent in getPotentialMatch.
                                usuarioServidor.setPaysCode(jsonObject.getString("paysCode").toUpperCase());
                                // saving the set data in shared preferences
                                SharedPreferences.Editor editor = mPrefs.edit();
                                String json2 = gson.toJson(usuarioServidor);
                                editor.putString("usuarioServidor_seniorSingle",json2);
                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                        }
                    });
        }
    }

    /**
     * Requests the first page of matching profiles and adds them to the deck. Mode "F", used by
     * the six-hour refresh in onCreate, replaces the deck when the response has cards. Any other
     * mode appends.
     */
    public void getPotentialMatch(final String modo){
        AndroidNetworking.initialize(getApplicationContext());
        // The body combines the user's own ids, country and coordinates from usuarioServidor with
        // every filter from criteriosBuscar; the two boolean filters are sent as "true" or "false"
        // text.
        AndroidNetworking.post("https://backend.example/seniorSingle/getListUserFotos.php")
                .addBodyParameter("pagination", "0")
                .addBodyParameter("User_idUsuarioServidor", usuarioServidor.getUser_id())
                .addBodyParameter("idBdUsuarioServidor", usuarioServidor.getIdBd())
                .addBodyParameter("paysCodeUsuarioServidor", usuarioServidor.getPaysCode().toUpperCase())
                .addBodyParameter("laUsuarioServidor", usuarioServidor.getLatitude())
                .addBodyParameter("loUsuarioServidor", usuarioServidor.getLongtitude())
                .addBodyParameter("jeVeuxConnaitre", criteriosBuscar.getJeVeuxConnaitre())
                .addBodyParameter("paysCode", criteriosBuscar.getPaysCode().toUpperCase())
                .addBodyParameter("maxDistance", criteriosBuscar.getMaxDistance())
                .addBodyParameter("maxAge", criteriosBuscar.getMaxAge())
                .addBodyParameter("minAge", criteriosBuscar.getMinAge())
                .addBodyParameter("maxHauteur", criteriosBuscar.getMaxHauteur())
                .addBodyParameter("minHauteur", criteriosBuscar.getMinHauteur())
                .addBodyParameter("maxPoids", criteriosBuscar.getMaxPoids())
                .addBodyParameter("minPoids", criteriosBuscar.getMinPoids())
                .addBodyParameter("seulmentProfilsAvecPhotos", String.valueOf(criteriosBuscar.isSeulmentProfilsAvecPhotos()))
                .addBodyParameter("seulmentProfilsSansEnfants", String.valueOf(criteriosBuscar.isSeulmentProfilsSansEnfants()))
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        try {
                            JSONArray cartas = response.getJSONArray("cards");
                            // In refresh mode the old deck is cleared only when the response has
                            // cards, so an empty answer keeps the cards the user already had.
                            if (modo=="F"){
                                if (cartas.length()>0){
                                    rowItems.clear();
                                }
                            }
                            // Each JSON row becomes a Cartas appended at the end, so existing
                            // cards keep their order ahead of the new ones.
                            for (int i=0;i<cartas.length(); i++) {
                                Cartas item = new Cartas();
                                item.setIdBd(cartas.getJSONObject(i).getString("ID"));
                                item.setuI(cartas.getJSONObject(i).getString("user_id"));
                                item.setName(cartas.getJSONObject(i).getString("username"));
                                item.setSex(cartas.getJSONObject(i).getString("sex"));
                                item.setpIU(cartas.getJSONObject(i).getString("profileImageUrl"));
                                item.setPaysCode(cartas.getJSONObject(i).getString("paysCode").toUpperCase());
                                item.setVille(cartas.getJSONObject(i).getString("ville"));
                                item.setAge(cartas.getJSONObject(i).getString("age"));
                                item.setDistance(cartas.getJSONObject(i).getString("distance"));
                                item.setLastTimeVue(cartas.getJSONObject(i).getString("lastTimeVue"));
                                rowItems.add(item);
                            }
                            // saving the set data in shared preferences
                            saveSharedPreferencesRowItems(rowItems);
                            // The banner is shown again once the deck has cards; it stays
                            // untouched while ad_View is null because consent or loading has not
                            // finished.
                            if (rowItems.size()!=0) {
                                if (ad_View != null){
                                    ad_View.setVisibility(View.VISIBLE);
                                }
                            }
                            arrayAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A parse error after some rows were added leaves those rows in memory
                            // but unsaved, since the save above is skipped.
                            e.printStackTrace();
                            // hide the ad while there are no cards
                            if (rowItems.size()==0){
                                if (ad_View != null){
                                    ad_View.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        // hide the ad while there are no cards
                        if (rowItems.size()==0){
                            // On a network error the deck is left as it is; only the banner is
                            // hidden, and only when no cards remain.
                            if (ad_View != null){
                                ad_View.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Rewrites the whole list under "rowItems" each time, committed synchronously; an empty list
     * is saved as an empty JSON array.
     */
    public void saveSharedPreferencesRowItems( List<Cartas> rowItems){
        // saving the set data in shared preferences
        SharedPreferences.Editor editor = mPrefs.edit();
        String json2 = gson.toJson(rowItems);
        editor.putString("rowItems",json2);
        editor.commit();
    }

    /**
     * Records a like for the top card, drops it from the deck and opens BtnGustarActivity with
     * that card's image URL and sex. Nothing happens when the deck is empty.
     */
    public void likeBtn() {
        if (rowItems.size()!=0) {
            // The card is read before it is removed, because the intent extras below still need
            // its image and sex after the list has changed.
            Cartas usuario = rowItems.get(0);
            likeServeur("like", usuario);
            rowItems.remove(0);
            saveSharedPreferencesRowItems(rowItems);
            // the swipe view keeps its top card until its views are dropped
            ((SwipeFlingAdapterView) findViewById(R.id.frame)).removeAllViewsInLayout();
            // Unlike a swipe, the button path does not refill the deck here, so a deck emptied by
            // buttons waits for the next onCreate or swipe to fetch more.
            arrayAdapter.notifyDataSetChanged();
            Intent intent = new Intent(mContext, BtnGustarActivity.class);
            intent.putExtra("imageUrl", usuario.getpIU());
            intent.putExtra("sexe", usuario.getSex());
            startActivity(intent);
        }
    }

    /**
     * Opens the chat for the top card without removing it, passing the whole Cartas object as the
     * "classUser" extra; an empty deck does nothing.
     */
    public void messageBtn() {
        if (rowItems.size()!=0) {
            Cartas usuario = rowItems.get(0);
            Intent intent = new Intent(MainActivity.this, ChatActivity.class);
            intent.putExtra("classUser", usuario);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Mirror of likeBtn for a dislike: drops the top card, saves the deck and opens
     * BtnDegustarActivity with the card's image URL and sex.
     */
    public void dislikeBtn() {
        if (rowItems.size()!=0) {
            Cartas usuario = rowItems.get(0);
            // As with the swipe, a "dislike" passed to likeServeur sends no request.
            likeServeur("dislike", usuario);
            rowItems.remove(0);
            saveSharedPreferencesRowItems(rowItems);
            ((SwipeFlingAdapterView) findViewById(R.id.frame)).removeAllViewsInLayout();
            arrayAdapter.notifyDataSetChanged();
            Intent intent = new Intent(mContext, BtnDegustarActivity.class);
            intent.putExtra("imageUrl", usuario.getpIU());
            intent.putExtra("sexe", usuario.getSex());
            startActivity(intent);
        }
    }

    /**
     * Posts a like for usuario with both the uid and the database id of each side. Only "like"
     * leads to a request; any other value, such as the "dislike" passed by swipes and buttons,
     * returns without a call. The response and errors are ignored.
     */
    public void likeServeur(String siNo, Cartas usuario) {
        if ("like".equals(siNo)) {
            AndroidNetworking.initialize(getApplicationContext());
            AndroidNetworking.post("https://backend.example/seniorSingle/insert_like_oui_non.php")
                    .addBodyParameter("currentUID", usuarioServidor.getUser_id())
                    .addBodyParameter("currentUIDBd", usuarioServidor.getIdBd())
                    .addBodyParameter("userId", usuario.getuI())
                    .addBodyParameter("userIdBd", usuario.getIdBd())
                    .addBodyParameter("like_oui_non", siNo)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // do anything with response
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                        }
                    });
        }
    }

    /**
     * BottomNavigationView setup
     */
    private void setupTopNavigationView(){
        // After the helper sets up and wires the navigation bar, the item at ACTIVITY_NUM (index
        // 1, the second item) gets the active drawable to mark this screen.
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");
        BottomNavigationView bottomNavigationView = findViewById(R.id.topNavViewBar);
        TopNavigationViewHelper.setupTopNavigationView(mContext,bottomNavigationView);
        TopNavigationViewHelper.enableNavigation(mContext,bottomNavigationView);

        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        menuItem.setIcon(R.drawable.ic_nav_zapping_active);
    }

   /**
    *check is if the user is logget in
    */
    private void checkCurrentUser(FirebaseUser usuario){
        // Called both from the auth listener and from onStart; each null user starts Login in a
        // new task, and this activity is not finished here.
        Log.d(TAG, "checkCurrentUser: checking if usuario is logged in");

        if (usuario == null){
            Intent intent = new Intent(mContext, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void displayConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(mContext.getString(R.string.privacy_policy_tml));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form != null) {
                            form.show();
                        }

                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * setup the firebase auth object
     */
    private void setupFirebaseAuth(){
        Log.d(TAG, "setupFirebaseAuth: check usuario");

        // The listener is only built here; it starts receiving events when onStart adds it to
        // mAuth.
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Firebase calls this once when the listener is added and again on each sign-in or
                // sign-out.
                FirebaseUser usuario = firebaseAuth.getCurrentUser();

                //check if usuario is logged in
                checkCurrentUser(usuario);

                if (usuario != null){
                    //user is signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + usuario.getUid());
                    String userUid = usuario.getUid();
                    // Marks the user present in the Realtime Database under users/<uid>. The
                    // onDisconnect handler is registered on the server, so the node is removed
                    // even if the connection drops without a clean offline call.
                    dbRef.child("users").child(userUid).setValue("oui");
                    dbRef.child("users").child(userUid).onDisconnect().removeValue();
                    AndroidNetworking.initialize(getApplicationContext());
                    // The backend online call uses the cached database id, which may still be
                    // empty until guardarUserUid has filled the profile for a new account.
                    AndroidNetworking.post("https://backend.example/seniorSingle/online.php")
                            .addBodyParameter("user_id", userUid)
                            .addBodyParameter("id", usuarioServidor.getIdBd())
                            .setTag("test")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // do anything with response
                                }

                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                }
                            });

                }else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged: signed_out");
                }
            }
        };
    }
    /**
     * Each start re-adds the auth listener, checks the user again, reloads the cached profile and
     * runs the daily token upload and the profile fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        //check if usuario is logged in
        mAuth.addAuthStateListener(mAuthListener);
        checkCurrentUser(mAuth.getCurrentUser());

        if (mAuth.getCurrentUser() != null){
            String user_uid = mAuth.getCurrentUser().getUid();
            if (user_uid != null){
                // The profile is re-read from preferences so that changes saved while this screen
                // was stopped are picked up before guardarToken and guardarUserUid compare against
                // it.
                mPrefs = getSharedPreferences("MySharedPref",MODE_PRIVATE);
                gson = new Gson();
                String json = mPrefs.getString("usuarioServidor_seniorSingle","");
                usuarioServidor = gson.fromJson(json,UsuarioServidor.class);
                if (usuarioServidor == null){
                    usuarioServidor = new UsuarioServidor();
                }
                //push notifications
                guardarToken(user_uid);
                //get usuarioServidor data
                guardarUserUid(user_uid);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the add in onStart, so one listener is registered at a time.
        if (mAuthListener != null){
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
            // The banner is resumed and paused with the activity once it exists; before consent it
            // is null and skipped.
            if (ad_View != null){
                ad_View.resume();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
            // Pauses banner refreshes while the screen is not in front.
            if (ad_View != null){
                ad_View.pause();
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer added in onCreate is removed, so a recreated screen leaves only its own.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(MainActivity.this);
    }

    /**
     * Process-wide stop, sent when the whole app leaves the foreground rather than this screen
     * alone. It removes the user's presence node and posts the offline call.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        // statusOffline keeps the process-level offline and online calls paired. Offline is sent
        // once when the whole app leaves the foreground, and online once when it comes back.
        // Repeated callbacks in the same state do nothing.
        if (statusOffline == false) {
            statusOffline = true;
            if (mAuth != null) {
                if (mAuth.getCurrentUser() != null) {
                    String userUid = mAuth.getCurrentUser().getUid();
                    if (userUid != null) {
                        // The presence node is removed directly here as well, so going to the
                        // background reads as offline without waiting for the connection to close.
                        dbRef.child("users").child(userUid).removeValue();

                        AndroidNetworking.initialize(getApplicationContext());
                        AndroidNetworking.post("https://backend.example/seniorSingle/ofline.php")
                                .addBodyParameter("user_id", userUid)
                                .addBodyParameter("id", usuarioServidor.getIdBd())
                                .setTag("test")
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // do anything with response
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        // handle error
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Runs only after an offline call has been sent. On the first app start the flag is still
        // false, so no online call is made here; the auth listener's own online call covers that
        // case.
        if (statusOffline == true) {
            statusOffline = false;
            if (mAuth != null) {
                if (mAuth.getCurrentUser() != null) {
                    String userUid = mAuth.getCurrentUser().getUid();
                    if (userUid != null) {
                        // Restores the presence value and posts online.php, mirroring the online
                        // path of the auth listener.
                        dbRef.child("users").child(userUid).setValue("oui");

                        AndroidNetworking.initialize(getApplicationContext());
                        AndroidNetworking.post("https://backend.example/seniorSingle/online.php")
                                .addBodyParameter("user_id", userUid)
                                .addBodyParameter("id", usuarioServidor.getIdBd())
                                .setTag("test")
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // do anything with response
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        // handle error
                                    }
                                });
                    }
                }
            }
        }
    }

    private void coinCount(Cartas usuario) {
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("coinCount", 9);
        editor.commit();

        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("classUser", usuario);
        mContext.startActivity(intent);
    }

    private void reportarBloquearContacto(final String reportarBloquear){
        if ("r".equals(reportarBloquear)){
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
            mBuilder.setTitle (R.string.estas_seguro_de_reportar_contacto);
            mBuilder.setTitle(R.string.selecciona_un_motivo);
            String[] items = {
                    getResources().getString(R.string.report_1),
                    getResources().getString(R.string.report_2),
                    getResources().getString(R.string.report_3),
                    getResources().getString(R.string.report_5),
                    getResources().getString(R.string.report_6),
                    getResources().getString(R.string.report_7),
                    getResources().getString(R.string.report_10),
                    getResources().getString(R.string.report_11),
                    getResources().getString(R.string.report_12),
                    getResources().getString(R.string.report_13),
                    getResources().getString(R.string.report_14)
            };
            mBuilder.setSingleChoiceItems(new ArrayAdapter<String>(this, R.layout.custom_dialog_builder, items), 0,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            mBuilder.setPositiveButton(getResources().getString(R.string.ok_reportar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    reportBlockConfirmation(reportarBloquear);
                }
            });
            mBuilder.setNegativeButton(getResources().getString(R.string.cancelar),null);
            AlertDialog dialog = mBuilder.create();
            dialog.show();
        }else {
            reportBlockConfirmation(reportarBloquear);
        }
    }

    private void reportBlockConfirmation(final String reportarBloquear){
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(MainActivity.this);
        String ok_contact = "";
        if ("r".equals(reportarBloquear)){
            ok_contact = getResources().getString(R.string.ok_reportar);
            mBuilder.setTitle(R.string.realmente_quieres_reportar_este_perfil);
            mBuilder.setMessage(R.string.reporta_perfil_solo_si_hay_una_violacion);
        }else {
            ok_contact = getResources().getString(R.string.ok_bloquear);
            mBuilder.setTitle (R.string.estas_seguro_de_bloquear_contacto);
        }
        mBuilder.setPositiveButton(ok_contact,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rowItems.size()!=0) {
                    String user_id = "";
                    Cartas usuario = rowItems.get(0);
                    if (usuario.getuI() != null)  {
                        user_id = usuario.getuI();
                    }
                    reportBlockOK(reportarBloquear);

                    AndroidNetworking.initialize(getApplicationContext());
                    AndroidNetworking.post("https://backend.example/seniorSingle/insert_reportar_bloquear_contacto.php")
                            .addBodyParameter("currentUID", usuarioServidor.getUser_id())
                            .addBodyParameter("currentUIDBd", usuarioServidor.getIdBd())
                            .addBodyParameter("userId", user_id)
                            .addBodyParameter("userIdBd", "")
                            .addBodyParameter("reportar_bloquear", reportarBloquear)
                            .setTag("test")
                            .setPriority(Priority.LOW)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // do anything with response
                                }

                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                }
                            });

                    msiheMenLesListNassLimchkoukFih(user_id);
                }
            }
        });

        mBuilder.setNegativeButton(getResources().getString(R.string.cancelar),null);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    private void reportBlockOK(String reportarBloquear){
        if ("r".equals(reportarBloquear)) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.reportado_al_equipo_de_soporte, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        }else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.has_bloqueado_perfil, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        }
    }

    private void msiheMenLesListNassLimchkoukFih(String user_id){
        if (rowItems.size()!=0) {
            Cartas usuario = rowItems.get(0);
            likeServeur("dislike", usuario);
            rowItems.remove(0);
            saveSharedPreferencesRowItems(rowItems);
            ((SwipeFlingAdapterView) findViewById(R.id.frame)).removeAllViewsInLayout();

            arrayAdapter.notifyDataSetChanged();
            Intent intent = new Intent(mContext, BtnDegustarActivity.class);
            intent.putExtra("imageUrl", usuario.getpIU());
            intent.putExtra("sexe", usuario.getSex());
            startActivity(intent);
        }
    }


    /**
     * Left empty so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }


    /**
     * Asks the server for the user's block status on a timer kept under
     * "timeVerificationUserBloque". A user in state "m" is re-checked hourly, and any other user
     * every twelve hours.
     */
    private void verificationUserBloque(){
        long time_actual = System.currentTimeMillis();
        long timeMillisRegistro = mPrefs.getLong("timeVerificationUserBloque", 0);
        long tiempoTranscurrido = time_actual - timeMillisRegistro;
        // 43200000 ms is twelve hours. Example: state "m" with the last check 2 h ago passes the
        // hourly test. State "ok" with the last check 5 h ago fails both tests and sends nothing.
        if (("m".equals(usuarioServidor.getUserBloque())&&(tiempoTranscurrido > DateUtils.HOUR_IN_MILLIS))  || (tiempoTranscurrido > 43200000)) {
            // saving the set data in shared preferences
            SharedPreferences.Editor editor = mPrefs.edit();
            // Saved before the request, so a failed check waits for the next interval like a
            // successful one.
            editor.putLong("timeVerificationUserBloque",time_actual);
            editor.commit();

            AndroidNetworking.initialize(mContext);
            AndroidNetworking.post("https://backend.example/seniorSingle/verificationUserBloque.php")
                    .addBodyParameter("user_id", usuarioServidor.getUser_id())
                    .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                    .setTag("test")
                    .setPriority(Priority.LOW)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // do anything with response
                            try {
                                JSONArray respons = response.getJSONArray("UserBloque");
                                JSONObject jsonObject = respons.getJSONObject(0);
                                String estadoBloqueo = jsonObject.getString("bloquer");
                                // "bl", "m" and "ok" are each saved into the cached profile. Any
                                // other value leaves the stored state unchanged.
                                if ("bl".equals(estadoBloqueo) ){
                                    usuarioServidor.setUserBloque(estadoBloqueo);
                                    // saving the set data in shared preferences
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    String json2 = gson.toJson(usuarioServidor);
                                    editor.putString("usuarioServidor_seniorSingle",json2);
                                    editor.commit();
                                }
                                if ("m".equals(estadoBloqueo) || "ok".equals(estadoBloqueo) ) {
                                    usuarioServidor.setUserBloque(estadoBloqueo);
                                    // saving the set data in shared preferences
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    String json2 = gson.toJson(usuarioServidor);
                                    editor.putString("usuarioServidor_seniorSingle",json2);
                                    editor.commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                        }
                    });
        }
    }

    /**
     * Updates consent information through the User Messaging Platform and shows the form when
     * required. The banner is loaded only if ads may be requested afterwards, which is the only
     * place ad_View gets a value.
     */
    private void consentInformationUMPAds(){

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Both listeners run later, so the rest of onCreate continues without waiting for consent.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                // A form error is only logged; the canRequestAds check below still
                                // decides whether to load the banner, using whatever consent is
                                // already stored.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    // AdsBanner adds the banner to linearLayout_adView and
                                    // receives the cached profile along with the display metrics.
                                    AdsBanner.loadBannerAd(mContext,findViewById(R.id.linearLayout_adView),getResources().getDisplayMetrics(),usuarioServidor,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                                    // The banner is taken as the first child of that layout, so
                                    // the other ad_View code relies on AdsBanner placing the
                                    // AdView there.
                                    ad_View = (AdView) ((LinearLayout) findViewById(R.id.linearLayout_adView)).getChildAt(0);

                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        consentInformation.canRequestAds();

    }


}
