/*
 * Shows a two-column grid of other users' profile cards, fetched page by page from a server using
 * search criteria stored in SharedPreferences, and narrowed on the device by a name search.
 * onCreate loads the stored user and criteria, sets up the banner, the navigation bar, the auth
 * listener, the grid and the first page request. Scrolling to the last card requests the next
 * page. Every page is appended to copyList and re-filtered into matchList, which the adapter
 * displays. When the stored user has no latitude, the activity asks for fine location, takes one
 * fix, reverse-geocodes it, writes the user back to preferences and posts the address to the
 * server.
 */
package com.dranolio.seniorSingle.Matched;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Profile.FiltroBuscarActivity;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AdsBanner;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.FirebaseMethods;
import com.dranolio.seniorSingle.Utils.TopNavigationViewHelper;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarActivity extends AppCompatActivity{

    private static final String TAG = "MatchActivity";

    private DatabaseReference dbRef;
    private Context mContext = BuscarActivity.this;
    /**
     * Single dialog created in onCreate and reused by showPopupGps each time the location
     * permission is refused.
     */
    private Dialog myDialog;
    private String userId;

    //BottomNavigationView
    private static final int ACTIVITY_NUM = 3;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseMethods firebaseMethods;

    //pagination
    private int  contador = 0;

    //lists
    private List<Cartas> matchList = new ArrayList<>();
    /**
     * Every card loaded so far, across all pages; matchList is the part of it that matches the
     * search text and is rebuilt from it by searchText.
     */
    private List<Cartas> copyList = new ArrayList<>();

    //layout
    private RecyclerView recyclerView;
    /**
     * The adapter is built on matchList itself, so any change to that list must be followed by
     * notifyDataSetChanged, which searchText does.
     */
    private BuscarAdapter mAdapter;
    private TextView tvNoSeHanEncontradoResultados;
    private ProgressBar loadingPB;
    private EditText search;    // recherche

    /**
     * Card count of the most recent page. A value of zero stops scroll pagination, because an
     * empty page means there is nothing further to fetch.
     */
    private int lastPageLength = 0;
    private String cityName = "", paysName = "", paysCode = "";
    private Double latitude = 0.0;
    private Double longtitude = latitude;

    //--gps--
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private Location currentLocation;
    private LocationAddressResultReceiver addressResultReceiver;
    /**
     * Request code passed to requestPermissions in updateLocation and checked in
     * onRequestPermissionsResult; the two must match or the result is ignored.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;

    // competation ads
    private AdView ad_View;

    // Prefs
    private SharedPreferences mPrefs;
    private Gson gson;

    // Current user
    private UsuarioServidor usuarioServidor;

    // filtres
    private CriteriosBuscar criteriosBuscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDialog = new Dialog(this);
        setContentView(R.layout.activity_buscar);

        loadingPB = findViewById(R.id.idPBLoading);
        tvNoSeHanEncontradoResultados = findViewById(R.id.no_se_han_encontrado_resultados);

        // The same file and key are written by updateGps, so a location saved there is what the
        // next onCreate reads back.
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        final String usuarioServidor_json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        // When nothing usable is stored, a default object is used so that later getters such as
        // getUser_id and getLatitude can be called without a null check.
        usuarioServidor = gson.fromJson(usuarioServidor_json, UsuarioServidor.class);
        if(usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }



        final LinearLayout linearLayout = findViewById(R.id.linearLayout_adView);
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        // The banner is loaded into linearLayout and depends on the stored user; ad_View below is
        // read from that container right after.
        AdsBanner.loadBannerAd(mContext, linearLayout, display, usuarioServidor, "ca-app-pub-0000000000000000/0000000000");
        // The banner, when one is shown, is the container's only child.
        ad_View = (AdView) linearLayout.getChildAt(0);

        firebaseMethods = new FirebaseMethods(mContext);

        // Must run here, because onStart dereferences mAuth and onStart always runs after
        // onCreate.
        setupFirebaseAuth();
        setupTopNavigationView();

        // The watcher calls searchText, which uses mAdapter, assigned further down; it only fires
        // on text changes, and none are made during onCreate.
        searchFunc();

        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentFirebaseUser != null){
            userId = currentFirebaseUser.getUid();
        }

        dbRef  = FirebaseDatabase.getInstance().getReference();

        // filtres
        final String criteriosBuscar_json = mPrefs.getString("criteriosBuscar", "");
        // Criteria are read only here, so changes made on the filter screen reach the request only
        // when this activity is created again.
        criteriosBuscar = gson.fromJson(criteriosBuscar_json, CriteriosBuscar.class);
        if(criteriosBuscar == null) {
            criteriosBuscar = new CriteriosBuscar();
        }


        // First page, sent with contador at 0; later pages are requested from the scroll listener.
        findMatchUID();

        recyclerView = findViewById(R.id.rv_matchList);
        mAdapter = new BuscarAdapter(BuscarActivity.this, R.layout.buscar_item, matchList);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Example: position 8 gives (8 + 1) % 9 = 0, so it takes both columns; positions 0 to 7
        // fill four rows of two, and position 17 is the next full-width one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // every ninth item spans the full row
                switch ((pos + 1) % 9) {
                    case 0: {
                        return 2;
                    }
                    default: return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // set padding
        int spacingInPixels = dpToPx(10);
        // includeEdge true also puts spacing on the outer left, right and top edges of the grid,
        // not only between cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        //pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager layoutManager=((GridLayoutManager)recyclerView.getLayoutManager());

                // Index of the last loaded card; with an empty list this is -1 and no visible
                // position matches it.
                int lastPosition=matchList.size()-1;

                // Only a fully visible last card triggers a request; a partly visible one does
                // not.
                if(layoutManager!=null && layoutManager.findLastCompletelyVisibleItemPosition()==lastPosition) {
                    // contador runs from 1 to 25 here, so at most 26 pages are requested,
                    // including the first one sent with 0.
                    if (lastPageLength > 0 && contador < 25) {
                        // je fais la pagination niquement si il y a au moni une card
                        // I'm making the pagination only if I've least one card
                        contador++; // je colabore contador pour la pagination
                        findMatchUID();

                    }
                }
            }
        });

        // filtres
        ImageButton filtro = findViewById(R.id.filtroBuscarAc);
        filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen is started without waiting for a result; this activity does
                // not re-read the criteria when it returns.
                Intent intent = new Intent(BuscarActivity.this, FiltroBuscarActivity.class);
                intent.putExtra("orig", "busc");
                startActivity(intent);
            }
        });


        // Location is requested only when the stored latitude is "0.0" or empty and the user has a
        // server id; once updateGps saves coordinates, later launches skip this.
        if ("0.0".equals(usuarioServidor.getLatitude()) || "".equals(usuarioServidor.getLatitude())) {
            if (!"".equals(usuarioServidor.getUser_id())) {
                updateLocation();
            }
        }


    }

    //----------------------------------------------- ritorna la searchbar ----------------------
    private void searchFunc() {
        search = findViewById(R.id.searchBar);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            // Both this callback and afterTextChanged run searchText for one edit; because it
            // rebuilds from copyList each time, the second run yields the same list.
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                searchText();
            }
            public void afterTextChanged(Editable s) {
                searchText();
            }
        });
    }

    private void searchText() {
        // Lowercasing both the query and each name with the default locale makes the match
        // case-insensitive; for example, "ana" matches "Mariana".
        String searchString = search.getText().toString().toLowerCase(Locale.getDefault());
        // A non-empty query keeps only the cards whose name contains it as a substring, and an
        // empty query shows every loaded card again.
        if (searchString.length() != 0) {
            matchList.clear();
            for (Cartas c : copyList) {
                if (c.getName().toLowerCase(Locale.getDefault()).contains(searchString)) {
                    matchList.add(c);
                }
            }
        } else {
            matchList.clear();
            matchList.addAll(copyList);
        }
        mAdapter.notifyDataSetChanged();
    }
    // --------------------------------------------------------------------------------------------------

    private void findMatchUID() {
        Log.d(TAG, "findMatchUID: start to find buscar");

        // Called before each request here and in updateGps, so the networking library is set up
        // whichever request runs first.
        AndroidNetworking.initialize(getApplicationContext());
        loadingPB.setVisibility(View.VISIBLE);

        // The body carries the page index, the user's id, database id, country and coordinates,
        // and every filter; the boolean filters are sent as the strings "true" or "false".
        AndroidNetworking.post("https://app-server.example/seniorSingle/getListUser.php")
                .addBodyParameter("pagination", Integer.toString(contador))
                .addBodyParameter("User_idUsuarioServidor", usuarioServidor.getUser_id())
                .addBodyParameter("idBdUsuarioServidor", usuarioServidor.getIdBd())
                .addBodyParameter("paysCodeUsuarioServidor", usuarioServidor.getPaysCode().toUpperCase())
                .addBodyParameter("laUsuarioServidor", usuarioServidor.getLatitude())
                .addBodyParameter("loUsuarioServidor", usuarioServidor.getLongtitude())
                // filtres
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


                        try {
                            JSONArray resultArr = response.getJSONArray("cards");
                            // Recorded before parsing, so an empty page sets it to 0 and halts
                            // further scroll pagination.
                            lastPageLength = resultArr.length();
                            for (int i = 0; i < resultArr.length(); i++) {

                                Cartas people = new Cartas();

                                // getString throws JSONException when a key is missing; the cards
                                // already added before that point stay in both lists.
                                people.setIdBd(resultArr.getJSONObject(i).getString("ID"));
                                people.setuI(resultArr.getJSONObject(i).getString("user_id"));
                                people.setName(resultArr.getJSONObject(i).getString("username"));
                                people.setSex(resultArr.getJSONObject(i).getString("sex"));
                                people.setpIU(resultArr.getJSONObject(i).getString("profileImageUrl"));
                                people.setPaysCode(resultArr.getJSONObject(i).getString("paysCode").toUpperCase());
                                people.setVille(resultArr.getJSONObject(i).getString("ville"));
                                people.setAge(resultArr.getJSONObject(i).getString("age"));
                                people.setDistance(resultArr.getJSONObject(i).getString("distance"));
                                people.setLastTimeVue(resultArr.getJSONObject(i).getString("lastTimeVue"));

                                // The card is added to both lists; matchList is then rebuilt from
                                // copyList by the searchText call after this block.
                                matchList.add(people);
                                copyList.add(people);

                            }

                            // In every branch the spinner is hidden; the no-results text is shown
                            // only when nothing has been loaded at all.
                            if(matchList.size() == 0){
                                tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                loadingPB.setVisibility(View.GONE);
                            } else {
                                tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                loadingPB.setVisibility(View.GONE);
                            }

                            // ads condition
                            if (matchList.size() >= 4) {
                                if(ad_View != null) {
                                    ad_View.setVisibility(View.VISIBLE);
                                }
                            }

                            // shows the new page through the current search
                            searchText();

                        } catch (JSONException e) {
                            // On a malformed response the cards parsed so far are kept, the
                            // spinner is hidden, and the banner is hidden if fewer than four cards
                            // are listed.
                            e.printStackTrace();

                            if(matchList.size() == 0){
                                tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                loadingPB.setVisibility(View.GONE);
                            } else {
                                tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                loadingPB.setVisibility(View.GONE);
                            }


                            // ads condition
                            if (matchList.size() < 4) {
                                if(ad_View != null) {
                                    ad_View.setVisibility(View.GONE);
                                }
                            }

                        }

                    }
                    @Override
                    public void onError(ANError error) {

                        if(matchList.size() == 0){
                            tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                        } else {
                            tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                            loadingPB.setVisibility(View.GONE);
                        }

                        // ads condition
                        if (matchList.size() < 4) {
                            if(ad_View != null) {
                                ad_View.setVisibility(View.GONE);
                            }
                        }
                    }
                });

    }


    //--------------- BottomNavigationView Setup -------------------------------------------------------------------------------//

    private void setupTopNavigationView() {
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");

        // The navigation bar's view id is topNavViewBar, although its type is
        // BottomNavigationView.
        BottomNavigationView bottomNavigationView = findViewById(R.id.topNavViewBar); // variables juntes au layout xml
        TextView notiText = findViewById(R.id.notification_text);
        TopNavigationViewHelper.setupTopNavigationView(mContext, bottomNavigationView);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationView);

        Menu menu = bottomNavigationView.getMenu();
        // ACTIVITY_NUM 3 selects the fourth menu item, which is given the active icon to mark this
        // screen.
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        menuItem.setIcon(R.drawable.ic_nav_nearby_active);

    }

    /*
    ------------------------------------ Firebase ---------------------------------------------
     */

    private void setupFirebaseAuth(){
        mAuth = FirebaseAuth.getInstance();
        // The listener only acts on sign-out, where it opens Login; for a signed-in user it just
        // logs the id.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    //if user is signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());

                } else {
                    //user is signed out
                    Intent intent = new Intent(mContext, Login.class);
                    // FLAG_ACTIVITY_NEW_TASK is set because mContext is used to build the intent;
                    // this activity is not finished here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is only registered while the activity
        // is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onBackPressed() {

    }

    //---------------------------------- banner -------------------------------------

    @Override
    protected void onPause() {
        super.onPause();
        if (ad_View != null) {
            // Pausing and resuming the banner follow the activity lifecycle, so the ad does no
            // work while the screen is hidden.
            ad_View.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad_View != null) {
            ad_View.resume();
        }
    }

    //------------------ Matrice -------------

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Example: at a density of 3.0, dpToPx(10) returns round(30.0) = 30 pixels; at 2.625 it
        // returns round(26.25) = 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //-----------------------------

    public void showPopupGps() {

        // The banner is hidden while the dialog is open and shown again by each of the three
        // buttons before they dismiss it.
        if(ad_View != null) {
            ad_View.setVisibility(View.GONE);
        }
        myDialog.setContentView(R.layout.gps_pop_up);
        // The dialog cannot be dismissed by touching outside it or by back, so the user must press
        // close, cancel or OK.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        TextView txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ad_View != null) {
                    ad_View.setVisibility(View.VISIBLE);
                }
                myDialog.dismiss();
            }
        });


        Button cancelarButton = myDialog.findViewById(R.id.cancelarButton);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ad_View != null) {
                    ad_View.setVisibility(View.VISIBLE);
                }
                myDialog.dismiss();

            }
        });


        Button okButton = myDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ad_View != null) {
                    ad_View.setVisibility(View.VISIBLE);
                }

                // OK calls updateLocation again, which asks for the permission once more through
                // the system prompt.
                updateLocation();
                myDialog.dismiss();
            }
        });

        // The transparent window background lets the rounded shape of the layout show instead of
        // the default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }


    // --------------------------------- get GPS -------------------------------------------
    private void updateLocation() {
        // checks if we have permission to access the location
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // if the permission is not granted, we will show a dialog. when the user selects an option the app will callback
            // in the onRequestPermissionsResult
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            // if we already have permission we will request the user's currentLocation
            LocationRequest locationRequest = LocationRequest.create();
            // A fix is asked for every 2 seconds at high accuracy, but getAddress removes the
            // updates after the first result, so in practice one fix is used.
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            addressResultReceiver = new LocationAddressResultReceiver(new Handler());
            // this helps me get currentLocation constantly
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Only the first location in the batch is used.
                    currentLocation = locationResult.getLocations().get(0);
                    getAddress();
                }
            };
            // A null looper makes the callback run on the calling thread's looper, here the main
            // thread.
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null);
        }
    }

    /**
     * Wraps the main-thread Handler; updateLocation creates one, and getAddress checks that it
     * exists before geocoding.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A result code of 0 runs getAddress again for the current location.
            if (resultCode == 0) {
                getAddress();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results from other request codes skip this block and go straight to the superclass.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {

            // An empty grantResults array, as when the prompt is interrupted, is handled as a
            // refusal and opens the GPS dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // if the user grants us the permission
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // we can request the location from the user
                    updateLocation();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.location_permission_denied_you_have_to_give_permission_inorder_to_know_the_user_range, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,0);
                    toast.show();
                }
            }else{
                showPopupGps();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getAddress() {

        // seting my current position
        usuarioServidor.setLatitude(String.valueOf(currentLocation.getLatitude()));
        // The raw fix is stored first, so each early exit below still saves and sends the
        // coordinates even without an address.
        usuarioServidor.setLongtitude(String.valueOf(currentLocation.getLongitude()));

        // Each early exit saves and sends what is known, then stops location updates so no further
        // fixes arrive.
        if (!Geocoder.isPresent()) {
            updateGps();
            fusedLocationClient.removeLocationUpdates(locationCallback);
            return;
        }
        if (addressResultReceiver == null) {
            updateGps();
            fusedLocationClient.removeLocationUpdates(locationCallback);
            return;
        }
        if (currentLocation == null) {
            updateGps();
            fusedLocationClient.removeLocationUpdates(locationCallback);
            return;
        }
        // the getFromLocation method returns a list of addresses; only the first one is used

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Stays null when getFromLocation throws, which leads to the coordinates-only branch
        // below.
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    // gives us only one address from the location
                    1);
        } catch (Exception ioException) {
            // Catch network or other I/O problems
            Log.e("", "Error in getting address for the location");
        }

        // if we don't get an address, only the coordinates are sent
        if (addresses == null || addresses.size() == 0) {
            // No address found: the user is saved and sent with only the new coordinates, and the
            // address fields keep their earlier values.
            updateGps();

        } else {

            // if it found an address, we get it using this line
            Address address = addresses.get(0);

            // Each address field overwrites the stored one only when the geocoder supplied it, so
            // a missing value keeps the previous value.
            if(address.getThoroughfare() != null) {
                usuarioServidor.setRue(address.getThoroughfare());
            }

            if(address.getFeatureName() != null) {
                usuarioServidor.setNumAdress(address.getFeatureName());
            }

            if(address.getLocality() != null) {
                usuarioServidor.setVille(address.getLocality());
            }

            if(address.getSubAdminArea() != null) {
                usuarioServidor.setMunicipio(address.getSubAdminArea());
            }

            if(address.getAdminArea() != null) {
                usuarioServidor.setComunidad(address.getAdminArea());
            }

            if(address.getCountryName() != null) {
                usuarioServidor.setPaysName(address.getCountryName());
            }

            if(address.getCountryCode() != null) {
                // The country code is stored as the geocoder returns it; findMatchUID uppercases
                // it when sending.
                usuarioServidor.setPaysCode(address.getCountryCode());
            }

            if(address.getPostalCode() != null) {
                usuarioServidor.setCp(address.getPostalCode());
            }

            // The coordinates are replaced with those of the geocoded address, which can differ
            // slightly from the raw fix stored above.
            usuarioServidor.setLatitude(String.valueOf(address.getLatitude()));
            usuarioServidor.setLongtitude(String.valueOf(address.getLongitude()));

            updateGps();
        }
        // Stopping updates here, after the address branch, is what turns the repeating request
        // into a single fix.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Saves the user to preferences, then posts every location field to the server; the server's
     * reply is not used.
     */
    private void updateGps() {

        // sauvegarder information dans SharedPreferences
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String json = gson.toJson(usuarioServidor);
        prefsEditor.putString("usuarioServidor_seniorSingle", json);
        // commit writes synchronously, so the preferences hold the new coordinates before the
        // request is sent.
        prefsEditor.commit();


        AndroidNetworking.initialize(this);
        AndroidNetworking.post("https://app-server.example/seniorSingle/updateGps.php")
                .addBodyParameter("user_id", usuarioServidor.getUser_id())
                .addBodyParameter("id", usuarioServidor.getIdBd())
                .addBodyParameter("rue", usuarioServidor.getRue())
                .addBodyParameter("nmAdress", usuarioServidor.getNumAdress())
                .addBodyParameter("ville", usuarioServidor.getVille())
                .addBodyParameter("municipio", usuarioServidor.getMunicipio())
                .addBodyParameter("comunidad", usuarioServidor.getComunidad())
                .addBodyParameter("paysName", usuarioServidor.getPaysName())
                .addBodyParameter("paysCode", usuarioServidor.getPaysCode())
                .addBodyParameter("latitude", usuarioServidor.getLatitude())
                .addBodyParameter("longtitude", usuarioServidor.getLongtitude())
                .addBodyParameter("cp", usuarioServidor.getCp())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                    @Override
                    public void onError(ANError error) {

                    }
                });


    }

    //----Grille---
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; it must match the GridLayoutManager's span count for the column
         * arithmetic to line up.
         */
        private int spanCount;
        /**
         * Gap in pixels between cells and, when includeEdge is true, along the outer edges.
         */
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position alone, so the offsets depend only on
            // where the item falls in the list.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 2 and spacing 30: column 0 gets left 30 and right 15, and
                // column 1 gets left 15 and right 30, so the outer edges get 30 and the middle gap
                // is 15 + 15 = 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; the rows below are separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 2 and spacing 30: column 0 gets left 0 and right
                // 15, column 1 gets left 15 and right 0, leaving a 30 pixel middle gap and no
                // outer margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets top spacing, which separates it from the row
                // above.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
