/*
 * Lists the signed-in user's conversation contacts from the Firebase Realtime Database node
 * "Mensajes/<uid>", keeps them sorted and live-updated, and lets the user open a chat or delete
 * several conversations at once. findMatchUID attaches a child listener that appends each contact.
 * It then adds a per-contact value listener that swaps in fresh data and a third listener that
 * tracks the contact's online flag. Two parallel lists are shared: matchList backs the adapter,
 * and selectionList mirrors it position by position, with null marking a checked row. After every
 * change the empty-results text, the loading bar and the banner (shown only from three contacts
 * up) are recomputed.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AdsBanner;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CustomComparator;
import com.dranolio.seniorSingle.Utils.FirebaseMethods;
import com.dranolio.seniorSingle.Utils.TopNavigationViewHelper;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for the messages tab: the callbacks from the database listeners, the list view and the
 * action mode all mutate the same two lists on the main thread.
 */
public class ContactosActivity extends AppCompatActivity {

    /**
     * Log tag for every message this screen writes.
     */
    private static final String TAG = "MatchActivity";

    private Context mContext = ContactosActivity.this;

    /**
     * Index of this screen's item in the navigation menu; 4 is the fifth item, whose icon is
     * switched to the active one.
     */
    private static final int ACTIVITY_NUM = 4;

    /**
     * Contacts in display order, mutated in place (clear, add, set, sort) and followed each time
     * by notifyDataSetChanged on the adapter built from it.
     */
    private List<Cartas> matchList = new ArrayList<>();
    /**
     * Same length and order as matchList; a null at index i means row i is checked. It is rebuilt
     * as a copy of matchList after every sort, which also drops any pending marks.
     */
    private List<Cartas> selectionList = new ArrayList<>();

    private ProgressBar loadingPB;
    private TextView tvNoSeHanEncontradoResultados;

    private ListView listView;

    private DatabaseReference dbRef;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Stays null when nobody is signed in at creation; findMatchUID checks for a current user
     * before building paths from it.
     */
    private String userId;
    private ContactoAdapter mAdapter;

    private FirebaseMethods firebaseMethods;
    private SharedPreferences mPrefs;
    private Gson gson;
    private UsuarioServidor usuarioServidor;
    private Cartas cartas;

    /**
     * May be null when the banner container has no child, which is why every use checks it first.
     */
    private AdView ad_View;

    // The online-status listener of each contact, by uI.
    private Map<String, ValueEventListener> estadoListeners = new HashMap<>();

    /**
     * Order matters here: dbRef and userId must be set before findMatchUID builds its paths. The
     * listener callbacks arrive later on the main thread, after mAdapter exists, so their
     * notifyDataSetChanged calls have an adapter to reach.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactos);

        loadingPB = findViewById(R.id.idPBLoading);
        tvNoSeHanEncontradoResultados = findViewById(R.id.no_se_han_encontrado_resultados);

        // --------------------------------------------- Get Current User ------------------------------------------- //
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // With nothing stored, the parse yields null, so a default user object is put in its place
        // for the banner call.
        String json = mPrefs.getString("usuarioServidor_seniorSingle", "");
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }

        // ------------------------------------------------------- Ads ----------------------------------------------- //
        // Banner
        LinearLayout linearLayout = findViewById(R.id.linearLayout_adView);
        DisplayMetrics displayMetrics = getResources ().getDisplayMetrics ();
        final String ADS_BANNER_DENSE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AdsBanner.loadBannerAd(mContext, linearLayout, displayMetrics, usuarioServidor, ADS_BANNER_DENSE);
        // The banner, when one is shown, is the container's only child.
        ad_View = (AdView) linearLayout.getChildAt(0);

        firebaseMethods = new FirebaseMethods(mContext);
        // Only builds the sign-in listener; it is registered in onStart and removed in onStop.
        setupFirebaseAuth();
        setupTopNavigationView();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null){
            userId = firebaseUser.getUid();
        }

        dbRef = FirebaseDatabase.getInstance().getReference();

        findMatchUID();

        // The database callbacks have normally not run yet, so the list is usually empty here and
        // the no-results text stays until the first contact arrives.
        if (matchList.size() == 0) {
            tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
            loadingPB.setVisibility(View.GONE);
        } else {
            tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
            loadingPB.setVisibility(View.GONE);
        }
        // Banner rule used after every list change: with 2 contacts the banner is hidden, with 3
        // or more it is shown.
        if(matchList.size() >= 3){
            if(ad_View != null){
                ad_View.setVisibility(View.VISIBLE);
            }
        } else {
            if(ad_View != null) {
                ad_View.setVisibility(View.GONE);
            }
        }

        mAdapter = new ContactoAdapter(this, R.layout.contactos_item, matchList);
        listView = findViewById(R.id.matchList_activity_contactos);
        listView.setAdapter(mAdapter);

        // The row index equals the index in matchList, so a tap opens the chat for that contact.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: The list has been clicked");
                checkClickedItem(i);
            }
        });

        // In this mode, checking a row starts a contextual action bar whose callbacks below keep
        // selectionList and nr in step with the checked rows.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Count of checked rows, shown as the action bar title and used to pick the dialog
            // title.
            private int nr = 0;

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's highlight and restores selectionList to an unmarked copy;
                // the delete dialog works from its own list of uI values, so it still runs
                // correctly after this.
                mAdapter.clearSelection();
                // Closing the action mode unmarks every contact; a pending delete keeps its own copy.
                selectionList.clear();
                selectionList.addAll(matchList);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Each new action mode starts counting from zero checked rows.
                nr = 0;
                //inflate menu
                getMenuInflater().inflate(R.menu.menu_contactos_action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only the delete item is handled; any other item is left to the framework.
                if (item.getItemId() != R.id.option_borrar)
                    return false;
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(ContactosActivity.this);
                // The uI of each checked contact. While the dialog is open, an update replaces a
                // listed contact and a new conversation adds one; the delete goes by uI.
                final List<String> seleccion = new ArrayList<>();
                // Example: matchList [A, B, C] with B checked gives selectionList [A, null, C], so
                // seleccion holds only B's uI.
                for (int i = 0; i < selectionList.size(); i++) {
                    if (selectionList.get(i) == null) {
                        seleccion.add(matchList.get(i).getuI());
                    }
                }

                // Set title according to the number of selected items
                if (nr == 1) {
                    aBuilder.setTitle(R.string.eliminar_contaco_selecionado);

                } else if (nr > 1) {
                    aBuilder.setTitle(R.string.eliminar_contacos_selecionados);
                }
                aBuilder.setPositiveButton(getResources().getString(R.string.eliminar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Marks are rebuilt by uI against the current matchList, so they
                                // still hit the right contacts if the list was re-sorted or grew
                                // while the dialog was open.
                                selectionList.clear();
                                for (Cartas cartas : matchList) {
                                    selectionList.add(seleccion.contains(cartas.getuI()) ? null : cartas);
                                }
                                //delete messages from the selected contactos
                                for (Cartas cartas : matchList) {
                                    if (!selectionList.contains(cartas)) {
                                        dbRef.child("Mensajes").child(userId).child(cartas.getuI()).removeValue();
                                    }
                                }

                                // Update list: keep the unselected contacts
                                matchList.clear();
                                matchList.addAll(selectionList);
                                while (matchList.remove(null)){

                                }

                                // The same empty-text and banner rules as after loading are
                                // applied to the shortened list.
                                if (matchList.size() == 0) {
                                    tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                    loadingPB.setVisibility(View.GONE);
                                } else {
                                    tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                    loadingPB.setVisibility(View.GONE);
                                }

                                if(matchList.size() >= 3){
                                    if(ad_View != null){
                                        ad_View.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(ad_View != null){
                                        ad_View.setVisibility(View.GONE);
                                    }
                                }

                                // Notify changes to display
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                aBuilder.setNegativeButton(getResources().getString(R.string.cancelar), null);
                AlertDialog aDialog = aBuilder.create();
                aDialog.show();

                // Reset selection and delete action mode
                nr = 0;
                mAdapter.clearSelection();

                // The action mode ends at once while the dialog stays open. The delete in the
                // positive button runs later against the contacts noted above.
                mode.finish();
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // When selection changed
                // Calculate selected items
                if (checked) {
                    // A checked row becomes null in the mirror list, and an unchecked row gets its
                    // contact back from the same index in matchList.
                    ++nr;
                    selectionList.set(position, null);
                    mAdapter.setNewSelection(position, checked);
                } else {
                    --nr;
                    selectionList.set(position, matchList.get(position));
                    mAdapter.removeSelection(position);
                }
                // The title shows the live count, for example "2" after two rows are checked.
                mode.setTitle("" + nr);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the pressed row using the adapter's own record of checked positions;
                // returning false leaves the long press unconsumed.
                listView.setItemChecked(position, !mAdapter.isPositionChecked(position));
                return false;
            }
        });
    }


    /**
     * Attaches a child listener on "Mensajes/<uid>" that fires once for each existing conversation
     * and again for each new one. Each contact then gets its own value listener, and that listener
     * adds a status listener on "users/<uI>".
     */
    private void findMatchUID() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Log.d(TAG, "findMatchUID: start to find match");
            loadingPB.setVisibility(View.VISIBLE);

            dbRef.child("Mensajes").child(userId).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    // A child whose uI is empty is not listed, yet the sort and display refresh
                    // below still run.
                    Cartas contacto = snapshot.getValue(Cartas.class);

                    if (!"".equals(contacto.getuI())) {
                        matchList.add(contacto);
                    }
                    //Update lists and notify changes to display
                    Collections.sort(matchList, new CustomComparator());
                    Collections.reverse(matchList);
                    // The mirror list is recopied after the sort so that its positions match the
                    // new order of matchList.
                    selectionList.clear();
                    selectionList.addAll(matchList);
                    if (matchList.size() == 0) {
                        tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                        loadingPB.setVisibility(View.GONE);
                    } else {
                        tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                        loadingPB.setVisibility(View.GONE);
                    }

                    if(matchList.size() >= 3){
                        if(ad_View != null){
                            ad_View.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(ad_View != null){
                            ad_View.setVisibility(View.GONE);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    Log.d(TAG, "onDataChange: need to find uid ");

                    // The value listener fires once with the current data and then on each change.
                    // Its result replaces the entry with the same uI, so edits to a conversation
                    // show up without re-adding it.
                    dbRef.child("Mensajes").child(userId).child(contacto.getuI()).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            Cartas contacto2 = snapshot.getValue(Cartas.class);

                            // Find the matched user from the list, and get it updated
                            for (int i = 0; i < matchList.size(); i++) {
                                if (contacto2 != null && contacto2.getuI().equals(matchList.get(i).getuI())) {
                                    matchList.set(i, contacto2);
                                }
                            }

                            // Listen to the contact's online status in firebase
                            if (dbRef != null) {
                                if(contacto2 != null && contacto2.getuI() != null) {
                                    // The listener added for the entry that contacto2 replaces is
                                    // detached, so each contact keeps one.
                                    if (estadoListeners.containsKey(contacto2.getuI())) {
                                        dbRef.child("users").child(contacto2.getuI()).removeEventListener(estadoListeners.get(contacto2.getuI()));
                                    }
                                    // The new status listener is stored by uI so the next update
                                    // for this contact can detach it before adding another.
                                    estadoListeners.put(contacto2.getuI(), dbRef.child("users").child(contacto2.getuI()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                            // Change the status online and display the result on the list view
                                            if ("oui".equals(snapshot.getValue())) {
                                                contacto2.setOnline(true);
                                            } else {
                                                contacto2.setOnline(false);
                                            }

                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    }));
                                }
                            }

                            //Update lists and notify changes to display
                            Collections.sort(matchList, new CustomComparator());
                            Collections.reverse(matchList);
                            selectionList.clear();
                            selectionList.addAll(matchList);
                            if (matchList.size() == 0) {
                                tvNoSeHanEncontradoResultados.setVisibility(View.VISIBLE);
                                loadingPB.setVisibility(View.GONE);
                            } else {
                                tvNoSeHanEncontradoResultados.setVisibility(View.GONE);
                                loadingPB.setVisibility(View.GONE);
                            }
                            if(matchList.size() >= 3){
                                if(ad_View != null){
                                    ad_View.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(ad_View != null){
                                    ad_View.setVisibility(View.GONE);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d(TAG, "onCancelled: test cancel");
                        }
                    });
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }

    /**
     * Response when click the item of list view, it directs to chatting activity
     *
     * @param position clicked item position
     */
    private void checkClickedItem(int position) {

        // The clicked position indexes matchList directly, because the adapter is built on it.
        Cartas cartas = matchList.get(position);
        Intent chatActivity = new Intent(ContactosActivity.this, ChatActivity.class);
        // The whole contact object goes to the chat screen under the key "classUser".
        chatActivity.putExtra("classUser", cartas);
        chatActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chatActivity);
    }


    /**
     * Setup the navigation bar
     */
    private void setupTopNavigationView() {
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");

        BottomNavigationView bottomNavigationView = findViewById(R.id.topNavViewBar);
        TextView notiText = findViewById(R.id.notification_text);
        TopNavigationViewHelper.setupTopNavigationView(mContext, bottomNavigationView);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationView);

        Menu menu = bottomNavigationView.getMenu();
        // Assumes the navigation menu has at least ACTIVITY_NUM + 1 items.
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        menuItem.setIcon(R.drawable.ic_nav_mensajes_active);
    }


    /**
     * Listen to the sign-in state and send signed-out users to the login screen
     */
    private void setupFirebaseAuth() {
        // Builds the listener only; it takes effect once registered in onStart.
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    // user are signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());

                } else {
                    // user are signed out
                    Intent intent = new Intent(ContactosActivity.this, Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase reports the current state as soon as a listener is added, so a user who is
        // already signed out is sent to login on every start.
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
        // disable going back to the activity
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused and resumed with the activity, so it only runs while the screen is
        // in the foreground.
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
     * Stores 9 under "coinCount" with a synchronous commit before it opens the chat for the given
     * contact.
     */
    private void coinCount(Cartas cartas) {

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putInt("coinCount", 9);
        prefsEditor.commit();

        Intent chatActivity = new Intent(mContext, ChatActivity.class);
        chatActivity.putExtra("classUser", cartas);
        mContext.startActivity(chatActivity);
    }

    private void bloquearContactos(){
    }
}
