/*
 * Shows the signed-in user's list of liked users, loaded page by page from a backend and
 * filterable by name. findMatchUID posts the page counter contador with the stored server user's
 * ids and coordinates and appends each returned card to three lists. searchText then rebuilds the
 * displayed matchList from copyList through the search box. Scrolling to the end of the list
 * fetches the next page until an empty page arrives. In multi-select mode, confirming deletion
 * sends a dislike for each checked card and drops it from the lists, while a Firebase auth
 * listener, active between onStart and onStop, sends a signed-out user to Login.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AdsBanner;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.FirebaseMethods;
import com.dranolio.seniorSingle.Utils.TopNavigationViewHelper;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends AppCompatActivity {

    private static final String TAG = "MatchActivity";

    //constant
    private static final int ACTIVITY_NUM = 2;
    private Context mContext = MatchActivity.this;

    /**
     * Page number sent to the backend; starts at 0 and grows by one each time the list is scrolled
     * to its end.
     */
    private int contador = 0;
    /**
     * Cards currently displayed; the adapter holds this same list object, so it is only cleared
     * and refilled in place, never replaced.
     */
    private List<Cartas> matchList = new ArrayList<Cartas>();
    /**
     * Every loaded card in server order, unaffected by the search text; searchText filters from
     * here.
     */
    private List<Cartas> copyList = new ArrayList<Cartas>();
    /**
     * Holds the same cards as copyList, index for index. A checked card's position is set to null.
     * Deletion keeps the non-null entries and dislikes the cards missing from this list.
     */
    private List<Cartas> selectionList = new ArrayList<Cartas>();
    private ListView listView;
    private MatchAdapter mAdapter;
    private EditText search;
    private ProgressBar loadingPB;
    private TextView tvNoSeHanEncontradoResultados;

    //datos servidor
    private UsuarioServidor usuarioServidor;
    private String userId;

    //firebase
    private DatabaseReference dbRef;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseMethods firebaseMethods;

    //ads
    private AdView ad_View;

    //pagination
    boolean hayMasPaginas = true;

    private SharedPreferences mPrefs;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matched);

        loadingPB = findViewById(R.id.idPBLoading);
        tvNoSeHanEncontradoResultados = findViewById(R.id.no_se_han_encontrado_resultados);

        //SharedPreferences data
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);;
        gson = new Gson();

        //user data de servidor
        String json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        // Restores the server-side user saved as JSON in preferences; when nothing usable is
        // stored fromJson returns null and an empty UsuarioServidor is used, so later calls on
        // usuarioServidor never meet a null reference.
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
        if(usuarioServidor== null){
            usuarioServidor = new UsuarioServidor();
        }

        //mostrar ad
        AdsBanner.loadBannerAd(mContext, findViewById(R.id.linearLayout_adView), getResources().getDisplayMetrics(), usuarioServidor, "ca-app-pub-0000000000000000/0000000000");
        // The banner, when one is shown, is the container's only child.
        ad_View = (AdView) ((LinearLayout)findViewById(R.id.linearLayout_adView)).getChildAt(0);

        firebaseMethods = new FirebaseMethods(mContext);

        // The auth listener is only built here; it is registered in onStart and removed in onStop.
        setupFirebaseAuth();
        setupTopNavigationView();
        searchFunc();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            userId = firebaseUser.getUid();
        }
        dbRef = FirebaseDatabase.getInstance().getReference();
        // Queues the request for page 0; its response is delivered later on the main thread, after
        // onCreate has returned.
        findMatchUID();

        //ads part
        if (matchList.size() >=3 && (ad_View != null)) {
            ad_View.setVisibility(View.VISIBLE);
        }else{
            // matchList is still empty at this point because the first page has not arrived, so
            // this branch runs and hides the banner until onResponse counts four or more cards.
            if (ad_View != null) {
                ad_View.setVisibility(View.GONE);
            }
        }
        // The adapter keeps a reference to matchList itself, which is why every refresh mutates
        // that list rather than assigning a new one.
        mAdapter = new MatchAdapter(MatchActivity.this, R.layout.matched_item, matchList);
        listView = findViewById(R.id.matchList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: The list has been clicked");
                // position indexes the filtered matchList, so the profile opened is the card shown
                // in that row.
                checkClickedItem(position);
            }
        });

        // onScroll only records the latest geometry; the end-of-list test runs when the scroll
        // state changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            private void isScrollCompleted() {
                // True only when the last row is in view, scrolling has stopped and no empty page
                // has come back; e.g. 20 rows, first visible 15 and 5 visible gives 20 - 15 == 5.
                // The counter is raised before the call, so findMatchUID asks for the following
                // page.
                if (((this.totalItem - this.currentFirstVisibleItem) == this.currentVisibleItemCount) && (this.currentScrollState == SCROLL_STATE_IDLE) && hayMasPaginas) {
                    /*** In this way I detect if there's been a scroll which has completed ***/
                    //pagination
                    contador += 1;
                    findMatchUID();
                }
            }
        });

        //check mode
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()  {
            // Count of checked rows, shown as the action mode title and used to choose a singular
            // or plural dialog title.
            private int nr = 0;
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Replaces the adapter's position map so no row is drawn highlighted any longer.
                mAdapter.clearSelection();
                // Closing the action mode unmarks every card; a pending delete keeps its own copy.
                selectionList.clear();
                selectionList.addAll(copyList);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // A new action mode starts with no rows counted.
                nr=0;
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.menu_contactos_action_mode, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.option_borrar:
                        AlertDialog.Builder builder = new AlertDialog.Builder(MatchActivity.this);
                        // With nr at 0 neither branch runs, and the dialog has no title.
                        if (nr == 1) {
                            builder.setTitle(R.string.eliminar_contaco_selecionado);
                        } else if (nr > 1) {
                            builder.setTitle(R.string.eliminar_contacos_selecionados);
                        }
                        // The dialog does not block. The steps after show() run at once, so this
                        // handler reads only the cards checked when Delete was pressed; a page
                        // that arrives meanwhile stays unchecked.
                        final List<Cartas> seleccion = new ArrayList<Cartas>(copyList);
                        // removeAll drops every card still present in selectionList, and the nulls
                        // there match no card, so seleccion holds exactly the checked cards; e.g.
                        // copyList [A, B, C] with selectionList [A, null, C] gives seleccion [B].
                        seleccion.removeAll(selectionList);
                        builder.setPositiveButton(getResources().getString(R.string.eliminar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // By the time the user confirms, onDestroyActionMode has already
                                // refilled selectionList from copyList, so the null markers are
                                // rebuilt from the snapshot.
                                selectionList.clear();
                                for (Cartas cartas : copyList) {
                                    selectionList.add(seleccion.contains(cartas) ? null : cartas);
                                }
                                ///Borrar contacto unica o multiple
                                for (Cartas itemAEliminar : copyList) {
                                    // A card absent from selectionList is one replaced by null, so
                                    // each checked card gets one dislike request; the reply is not
                                    // awaited and the card leaves the local lists whatever the
                                    // server answers.
                                    if (!selectionList.contains(itemAEliminar)) {
                                        dislikeServeur("dislike", itemAEliminar);
                                    }
                                }
                                copyList.clear();
                                copyList.addAll(selectionList);
                                // remove(null) deletes one null per call and returns false once
                                // none are left, so the empty loop strips every marker; copyList
                                // and selectionList then hold the same remaining cards in the same
                                // order.
                                while(copyList.remove(null)){
                                }

                                while(selectionList.remove(null)){
                                }

                                // matchList is refilled in place (the adapter holds it) through the current search.
                                searchText();
                            }

                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
                        builder.create().show();

                        nr=0;
                        mAdapter.clearSelection();
                        // Ending the mode here clears the checks and the title whether the user
                        // later confirms or cancels.
                        mode.finish();

                        return true;
                    default:
                        // Other menu items are left unhandled, and false reports that.
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if(checked){
                    nr++;
                    // null marks the card as selected. position indexes the filtered matchList, so
                    // the card's own index in copyList is used. Unchecking restores the card.
                    selectionList.set(copyList.indexOf(matchList.get(position)), null);
                    // The adapter tracks highlights by row position, not by card.
                    mAdapter.setNewSelection(position, checked);
                } else {
                    nr--;
                    selectionList.set(copyList.indexOf(matchList.get(position)), matchList.get(position));
                    mAdapter.removeSelection(position);
                }
                // The title is the running count; e.g. checking three rows and unchecking one
                // shows 2.
                mode.setTitle(nr + "");
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework the menu was not changed.
                return false;
            }
        });

        // Code to select items by long- press listener
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the row through the ListView, which reports the change to
                // onItemCheckedStateChanged; the adapter's map supplies the current state to
                // invert.
                listView.setItemChecked(position, !mAdapter.isPositionChecked(position));
                return false;
            }
        });
    }


    private void searchFunc() {
        //accediendo al id de la lista de la lupa
        search = findViewById(R.id.searchBar);
        // Both onTextChanged and afterTextChanged call searchText, so each edit filters the list
        // twice with the same result.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                searchText();
            }
        });
    }

    /**
     * Filters copyList by a case-insensitive substring of the name into matchList. An empty query
     * restores every card.
     */
    private void searchText() {
        String text = search.getText().toString().toLowerCase(Locale.getDefault());
        if (text.length()!=0){
            matchList.clear();
            for (Cartas item : copyList) {
                // Example: query "an" over names Ana, Juan and Pedro leaves Ana and Juan, in
                // copyList order.
                if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    matchList.add(item);
                }
            }
        }else{
            matchList.clear();
            matchList.addAll(copyList);
        }
        // The list was changed underneath the adapter, so it must be told to redraw.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches page contador and appends its cards to matchList, copyList and selectionList. This
     * keeps copyList and selectionList the same length and in the same order; matchList is then
     * refilled through the current search.
     */
    private void findMatchUID() {
        Log.d(TAG, "findMatchUID: start to find buscar");
        AndroidNetworking.initialize(getApplicationContext());
        // The spinner shown here is hidden again in each of the three outcome paths below.
        loadingPB.setVisibility(View.VISIBLE);
        // The page number, the current user's two ids and coordinates go as form fields; the reply
        // must be a JSON object carrying a cards array.
        AndroidNetworking.post("https://backend.example/app/getListUserLike.php")
                .addBodyParameter("pagination", Integer.toString(contador))
                .addBodyParameter("User_idUsuarioServidor", usuarioServidor.getUser_id())
                .addBodyParameter("idBdUsuarioServidor", usuarioServidor.getIdBd())
                .addBodyParameter("laUsuarioServidor", usuarioServidor.getLatitude())
                .addBodyParameter("loUsuarioServidor", usuarioServidor.getLongtitude())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonarray = response.getJSONArray("cards");
                            // An empty page stops all further scroll-triggered loads for the life
                            // of this activity, since nothing sets the flag back to true.
                            if (jsonarray.length() == 0) {
                                hayMasPaginas = false;
                            }
                            for (int i = 0; i < jsonarray.length(); i++) {
                                Cartas mCard = new Cartas();
                                // getString throws when a field is missing, jumping to the catch
                                // below; cards added before the failing one stay in all three
                                // lists.
                                mCard.setIdBd(jsonarray.getJSONObject(i).getString("ID"));
                                mCard.setuI(jsonarray.getJSONObject(i).getString("user_id"));
                                mCard.setName(jsonarray.getJSONObject(i).getString("username"));
                                mCard.setSex(jsonarray.getJSONObject(i).getString("sex"));
                                mCard.setpIU(jsonarray.getJSONObject(i).getString("profileImageUrl"));
                                // The country code is upper-cased because the adapter looks it up
                                // as a string resource named after it.
                                mCard.setPaysCode(jsonarray.getJSONObject(i).getString("paysCode").toUpperCase());
                                mCard.setVille(jsonarray.getJSONObject(i).getString("ville"));
                                mCard.setAge(jsonarray.getJSONObject(i).getString("age"));
                                mCard.setDistance(jsonarray.getJSONObject(i).getString("distance"));
                                mCard.setLastTimeVue(jsonarray.getJSONObject(i).getString("lastTimeVue"));

                                //parte getMatches
                                matchList.add(mCard);
                                copyList.add(mCard);
                                selectionList.add(mCard);
                            }
                            if (matchList.size() == 0) {
                                tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                loadingPB.setVisibility(View.GONE);
                            } else {
                                tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                loadingPB.setVisibility(View.GONE);
                            }
                            //ads part
                            if (matchList.size() >= 4) {
                                // A successful page only ever shows the banner; hiding it happens
                                // only in the failure paths.
                                if (ad_View != null) {
                                    ad_View.setVisibility(View.VISIBLE);
                                }
                            }
                            // Shows the new page through the current search.
                            searchText();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is handled like an empty one for the message and
                            // the spinner.
                            if (matchList.size() == 0) {
                                tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                loadingPB.setVisibility(View.GONE);
                            } else {
                                tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                loadingPB.setVisibility(View.GONE);
                            }
                            //ads part
                            if (matchList.size() < 4) {
                                if (ad_View != null) {
                                    ad_View.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request leaves the lists untouched, but contador has already
                        // been raised, so the next end-of-list scroll asks for the page after the
                        // one that failed.
                        if (matchList.size() == 0){
                            tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                        }else {
                            tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                            loadingPB.setVisibility(View.GONE);
                        }
                        //ads part
                        if (matchList.size() < 4){
                            if (ad_View != null) {
                                ad_View.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // Runs right after the request is queued, so it logs the size from before this page
        // arrives.
        Log.d(TAG, "onDataChange: match list size is " + matchList.size());
    }

    private void checkClickedItem(int pos) {
        Cartas cartas = matchList.get(pos);
        Intent intent = new Intent(this, PerfilCheckinMatched.class);
        // The card object itself travels in the intent under the key classUser.
        intent.putExtra("classUser", cartas);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     *BottomNavigationView setup
     */
    private void setupTopNavigationView(){
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");
        BottomNavigationView bottomNavigationView = findViewById(R.id.topNavViewBar);
        final TextView tvCount = findViewById(R.id.notification_text);
        TopNavigationViewHelper.setupTopNavigationView(mContext, bottomNavigationView);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationView);
        // Marks this screen's entry, at index ACTIVITY_NUM, with its active icon.
        bottomNavigationView.getMenu().getItem(ACTIVITY_NUM).setIcon(R.drawable.ic_nav_contacts_active);
    }

    /**
     *Setup Firebase Auth
     */
    private void setupFirebaseAuth(){
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null){
                    //si el usuario esta Autenticado
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                }else {
                    //si el usuario NO esta Autenticado
                    Intent intentLogin = new Intent(MatchActivity.this, Login.class);
                    // The Login screen is started without finishing this activity, which stays on
                    // the stack.
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentLogin);
                }
            }
        };
    }
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);

    }
    @Override
    public void onStop() {
        super.onStop();

        // Removing the listener here means sign-out is only acted on while the screen is started.
        if (mAuthListener != null){
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        // ad_View is null when the banner container had no child at creation, hence the checks in
        // both lifecycle methods.
        if (ad_View != null) {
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

    /**
     * An empty body without a call to super makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //back deshabilitado
    }

    /**
     * Posts one like decision for the given card; both callbacks are empty, so success and failure
     * go unreported and nothing is retried.
     */
    private void dislikeServeur(String like_oui_non, Cartas cartas) {
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post("https://backend.example/app/update_like_oui_non.php")
                .addBodyParameter("currentUID", usuarioServidor.getUser_id())
                .addBodyParameter("currentUIDBd", usuarioServidor.getIdBd())
                .addBodyParameter("userId", cartas.getuI())
                .addBodyParameter("userIdBd", cartas.getIdBd())
                .addBodyParameter("like_oui_non", like_oui_non)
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

    //saves the coin count in shared preferences and opens the profile of the given user
    private void coinCount(Cartas cartas) {
        // commit writes synchronously, so the value is stored before the profile opens; the count
        // written is always 9.
        SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("coinCount", 9);
        editor.commit();

        Intent intent = new Intent(mContext, PerfilCheckinMatched.class);
        intent.putExtra("classUser", cartas);
        mContext.startActivity(intent);
    }
}
