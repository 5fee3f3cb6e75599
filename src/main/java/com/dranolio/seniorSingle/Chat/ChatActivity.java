/*
 * Runs a one-to-one chat between the signed-in user and the receiver passed as a serialized Cartas
 * in the "classUser" extra. Message bodies go under "Messages/<owner>/<peer>/<pushId>" in the
 * realtime database, and each side's conversation summary sits at "Mensajes/<owner>/<peer>".
 * onCreate builds the views, loads the cached UsuarioServidor profile and starts the presence
 * listener. onStart attaches the message and summary listeners once, and onDestroy removes them. A
 * send either uploads the pending bitmap through savePhoto, whose download URL then feeds
 * SendMessage, or calls SendMessage("") for text. Each send is also screened by
 * messageImageChatVerification against a word list that listaPalabrasNegras caches in
 * SharedPreferences.
 */
package com.dranolio.seniorSingle.Chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Matched.PerfilCheckinMatched;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.AdsIntersticialBonificado;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CustomComparatorMensajes;
import com.dranolio.seniorSingle.Utils.Mensajes;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listener fields for the whole activity lifetime so that onDestroy can detach exactly
 * the references that onStart and DisplayLastSeen registered.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Application context taken in onCreate; the networking, Glide, gallery and review calls use
     * it instead of the activity.
     */
    private Context contexto;

    /**
     * messageSenderID is the FirebaseAuth uid and stays null when nobody is signed in; the
     * receiver fields are copied from userCard in onCreate. messageText is reused by SendMessage
     * and its completion callback.
     */
    private String messageReceiverID, messageReceiverName, messageReceiverImage, messageSenderID,
            saveCurrentTimeInMillis, messageReceiverSexe, messageText;
    /**
     * Last "blq" value read from the receiver's summary of this chat; SendMessage skips every
     * write to the receiver's side while it equals "si". It is static, so it keeps its last value
     * across instances until the receiver listener runs again.
     */
    public static String bloqueado;
    private Toolbar chatToolBar;
    private FirebaseAuth mAuth;
    private SharedPreferences mPrefs, permissionStatus;
    private Gson gson;
    private DatabaseReference RootRef, usersReference, mensajesReference, mensajesSenderReceiverReference,
            mensajesReceiverSenderReference;

    private ValueEventListener usersReferenceListener, mensajesSenderReceiverReferenceListener, mensajesReceiverSenderReferenceListener;
    private ChildEventListener mensajesReferenceListener;

    private String userId;
    private Cartas userCard;
    private UsuarioServidor usuarioServidor;
    /**
     * Mirrors the receiver's "cMNL" for this chat. The receiver-side listener refreshes it, and
     * SendMessage increments it before writing it back, so a value of 2 becomes 3 on the next
     * send.
     */
    public static int countMensajesNoLu;

    private ImageView userImage, emojiButton, fileBtn, removeImage;
    private TextView userName, userLastSeen;
    private RelativeLayout customProfileChat;

    private  MensajeAdapter messageAdapter;
    private RecyclerView userMensajesList;
    private EmojiconEditText MessageInputText;
    private EmojIconActions emojIcon;
    private View rootView;
    private  ImageButton SendMessageButton;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Backing list of the adapter, kept in the order set by CustomComparatorMensajes; it is final
     * so the adapter and the listeners always share the same instance.
     */
    private final List<Mensajes> mensajesList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * Pending attachment. It is set only when the picker was opened from the file button
     * (numeroImage == 1), cleared by the remove button or after a successful upload, and its
     * presence also lets SendMessage accept an empty text.
     */
    private Bitmap bitmap1;
    private ImageView imageView;
    /*CAMERA*/
    private final static int REQUEST_PERMISSION_SETTING = 101;
    /*FIN*/
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, numeroImage = 0;
    /**
     * Only index 0 (camera) is checked when returning from the settings screen in
     * onActivityResult.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds at most one loaded ad; it is set to null after the ad is dismissed or fails to show,
     * and isLoadingAds blocks a second load while one is pending.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    public boolean isLoadingAds;

    /**
     * Words that flag a message. It is replaced by the cached or downloaded set in
     * listaPalabrasNegras, and an empty set turns off the word check in
     * messageImageChatVerification.
     */
    private Set<String> palabrasNegras = new HashSet<>();

    /**
     * Asks the backend to push a notification to the receiver with the sender's display name and
     * the text, or "Foto" for an image. The response and any error are ignored, so a failed push
     * never affects the chat.
     */
    private void sendNotification(String receiver, String user, String message) {
        // Initialising before each request keeps the helper usable even when it is the first
        // networking call in this process.
        AndroidNetworking.initialize(contexto);
        AndroidNetworking.post("https://backend.example/seniorSingle/send_fcm.php")
                .addBodyParameter("user_id", receiver)
                .addBodyParameter("prenom", user)
                .addBodyParameter("msgContent", message)
                .setTag("test")
                .setPriority(Priority.LOW)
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
    /**
     * The order matters: the profile and userCard must be loaded before InitializeControllers,
     * because the views and the adapter it creates are used by the click listeners and the
     * sticky-header decoration below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            messageSenderID = mAuth.getCurrentUser().getUid();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChatActivity.this);
        RootRef = FirebaseDatabase.getInstance().getReference();

        userId = messageSenderID;

        contexto = getApplicationContext();
        // "usuarioServidor_seniorSingle" holds the user's server profile as JSON, and
        // messageImageChatVerification and verificationUserBloque write it back to this same key.
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        String latestVersionUserJson = mPrefs.getString("usuarioServidor_seniorSingle", "");
        gson = new Gson();
        // Gson returns null for an empty string, so a missing preference falls back to a blank
        // UsuarioServidor and the later getter calls stay valid.
        usuarioServidor = gson.fromJson(latestVersionUserJson, UsuarioServidor.class);
        if (usuarioServidor == null){
            usuarioServidor = new UsuarioServidor();
        }
        AdsIntersticialBonificado.loadAd(this, contexto, mPrefs, usuarioServidor);
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        Intent intent = getIntent();
        // The extra is required: every receiver field below comes from it, and a missing extra
        // fails on the next line.
        userCard = (Cartas) intent.getSerializableExtra("classUser");
        messageReceiverID = userCard.getuI();
        messageReceiverName = userCard.getName();
        messageReceiverImage = userCard.getpIU();
        messageReceiverSexe = userCard.getSex();

        imageView = findViewById(R.id.image_view);

        InitializeControllers();
        userName.setText(messageReceiverName);
        int defaultProfileImage = R.drawable.default_man;
        // Falls back to the women's placeholder only for the exact value "F"; any other value,
        // including null, keeps the men's placeholder.
        if ("F".equals(messageReceiverSexe)) {
            defaultProfileImage = R.drawable.default_woman;
        }
        // A remote image that fails to load is replaced by the sex-based placeholder through
        // Glide's error request; an empty or null URL skips the network entirely.
        if (messageReceiverImage != null && messageReceiverImage.length() > 0) {
            Glide.with(contexto).load(messageReceiverImage).error(Glide.with(contexto).load(defaultProfileImage)).into(userImage);
        } else {
            Glide.with(contexto).load(defaultProfileImage).into(userImage);
        }

        SendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send in the same way; the only difference is that a profile marked
                // "si" for install source, "no" for emulator and not "bl" also stores 9 under
                // "coinCountChat" first.
                if ("si".equals(usuarioServidor.getAppInstaladaDesdePlayOAmazon()) && "no".equals(usuarioServidor.getEmulator())
                        && !"bl".equals(usuarioServidor.getUserBloque())){
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putInt("coinCountChat", 9);
                    editor.commit();
                    if(bitmap1 != null && messageSenderID.length() > 0){
                        // The storage file name is the sender uid plus epoch seconds, so uid "abc"
                        // at 1234567890123 ms gives "abc_1234567890". Two uploads in the same
                        // second would share that name.
                        savePhoto(bitmap1, messageSenderID+"_"+System.currentTimeMillis() / 1000);
                    } else {
                        // Empty image URL marks a text-only message; SendMessage and the
                        // moderation call both test for "".
                        SendMessage("");
                    }
                } else {
                    if(bitmap1 != null && messageSenderID.length() > 0){
                        savePhoto(bitmap1, messageSenderID+"_"+System.currentTimeMillis() / 1000);
                    } else {
                        SendMessage("");
                    }
                }
            }
        });

        DisplayLastSeen();
        rootView = findViewById(R.id.chat_linear_layout); //Reference "root" Layout
        emojiButton = findViewById(R.id.emoji_btn);
        // The emoji popup attaches to the root layout so it can appear above the keyboard area,
        // and the input field is registered so that picked emoji land in it.
        emojIcon = new EmojIconActions(this, rootView, MessageInputText, emojiButton);
        emojIcon.ShowEmojIcon();
        emojIcon.addEmojiconEditTextList(MessageInputText);
        MessageInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text field closes the emoji panel so the system keyboard takes its
                // place.
                emojIcon.closeEmojIcon();
            }
        });

        fileBtn = findViewById(R.id.file_btn);
        fileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that the picked image is a chat attachment; the result handlers only copy
                // the bitmap into bitmap1 when this is 1.
                numeroImage = 1;
                proceedAfterPermission();
            }
        });

        removeImage = findViewById(R.id.remove_image);
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the preview and drops the pending bitmap, so the next send goes out as
                // text only.
                findViewById(R.id.ll_attachment_preview_container).setVisibility(View.GONE);
                bitmap1 = null;
            }
        });

        // The decoration reads header data from messageAdapter, so it must be added after
        // InitializeControllers has created the adapter.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(messageAdapter);
        userMensajesList.addItemDecoration(headersDecoration);

        // Both server checks run on every open but skip their request until their own time window
        // has passed.
        listaPalabrasNegras();

        verificationUserBloque();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
          Inflate the menu; this adds items to the action bar if it is present.
         */
        getMenuInflater().inflate(R.menu.menu_toolbar_chat,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // "b" and "r" select blocking or reporting in the shared confirmation flow; "vaciar"
        // clears only the signed-in user's copy of the messages.
        switch (id) {
            case R.id.action_bloquear:
                reportarBloquearContacto("b");
                return true;
            case R.id.action_reportar:
                reportarBloquearContacto("r");
                return true;
            case R.id.action_vaciar:
                vaciarChat();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reporting first shows a reason list and then the shared confirmation; blocking goes straight
     * to the confirmation. The chosen reason is not read, and OK passes only "r" on.
     */
    private void reportarBloquearContacto(String rb) {
        if ("r".equals(rb)) {
            //popup señale como report
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ChatActivity.this);
                builder1.setTitle(R.string.estas_seguro_de_reportar_contacto);
                builder1.setTitle(R.string.selecciona_un_motivo);

                String[] arraySpinner = new String[]{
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
                // Uses a custom row layout so the reasons match the app's dialog style; the
                // listener below does nothing, so the choice only moves the radio selection.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_dialog_builder, arraySpinner);
                builder1.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder1.setPositiveButton(
                        getResources().getString(R.string.ok_reportar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                reportBlockConfirmation(rb);
                            }
                        });

                builder1.setNegativeButton(
                        getResources().getString(R.string.cancelar),
                        null);

                AlertDialog alert11 = builder1.create();

                alert11.show();
        } else {
            reportBlockConfirmation(rb);
        }
    }

    /**
     * Deletes "Messages/<sender>/<receiver>", so the receiver's own copy and both "Mensajes"
     * summaries stay as they are. The local list is cleared at once instead of waiting for removal
     * events.
     */
    private void vaciarChat() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ChatActivity.this);
        builder1.setTitle(R.string.estas_seguro_de_vaciar_chat);
        builder1.setPositiveButton(
                getResources().getString(R.string.ok_vaciar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The guard turns a tap before setup, or after sign-out, into a no-op
                        // instead of a crash.
                        if (RootRef != null && messageSenderID != null && messageReceiverID != null
                                && mensajesList != null && messageAdapter != null) {
                            RootRef.child("Messages").child(messageSenderID).child(messageReceiverID).removeValue();
                            mensajesList.clear();
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                });

        builder1.setNegativeButton(
                getResources().getString(R.string.cancelar),
                null);

        AlertDialog alert11 = builder1.create();

        alert11.show();
    }

    /**
     * Binds the toolbar, the custom action bar view, the header widgets and the message list. It
     * must run before any of those fields are used, because onCreate reads userName and userImage
     * right after it.
     */
    private void InitializeControllers() {
        chatToolBar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(chatToolBar);
        chatToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because setSupportActionBar was just given the
        // toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the custom view's layout parameters come from the action
        // bar, not from its XML root.
        View actionBarView = layoutInflater.inflate(R.layout.custom_chat_bar, null);
        actionBar.setCustomView(actionBarView);

        userName = findViewById(R.id.custom_profile_name);
        userLastSeen = findViewById(R.id.custom_user_last_seen);
        userImage = findViewById(R.id.custom_profile_image);
        customProfileChat = findViewById(R.id.custom_profile_chat);

        SendMessageButton = findViewById(R.id.send_message_btn);
        MessageInputText = findViewById(R.id.input_message);

        messageAdapter = new MensajeAdapter(this,mensajesList);
        userMensajesList = findViewById(R.id.private_mensajes_list_of_users);
        linearLayoutManager = new LinearLayoutManager(this);
        userMensajesList.setLayoutManager(linearLayoutManager);
        userMensajesList.setAdapter(messageAdapter);

        customProfileChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the receiver's profile; starting from the application context needs
                // FLAG_ACTIVITY_NEW_TASK, because that context has no task of its own.
                if(userCard != null){
                    Intent perfilIntent = new Intent(contexto, PerfilCheckinMatched.class);
                    perfilIntent.putExtra("classUser", userCard);
                    perfilIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contexto.startActivity(perfilIntent);
                }

            }
        });
    }

    /**
     * Listens to the whole "users/<receiver>" node for as long as the activity lives; onDestroy
     * removes the listener.
     */
    private void DisplayLastSeen(){
        usersReference = RootRef.child("users").child(messageReceiverID);
        usersReferenceListener = usersReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Shows online only when the node's value is exactly the string "oui"; a missing
                // node, a map or any other value shows offline.
                if("oui".equals(dataSnapshot.getValue())) {
                    userLastSeen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_medium_verde, 0, 0, 0);
                    userLastSeen.setText(getString(R.string.online));
                } else {
                    userLastSeen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_medium_gris, 0, 0, 0);
                    userLastSeen.setText(getString(R.string.offline));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The listeners are added on the first start only and removed in onDestroy.
        if (messageSenderID != null && messageReceiverID != null && mensajesReferenceListener == null) {
            /*
            Display Messages
             */
            mensajesReference = RootRef.child("Messages").child(messageSenderID).child(messageReceiverID);
            // The null check on the listener keeps a restart after onStop from attaching the
            // listeners twice. The query is limited to the last 50 messages, so older ones are
            // never loaded.
            mensajesReferenceListener = mensajesReference.limitToLast(50).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                    Mensajes mensajes = snapshot.getValue(Mensajes.class);
                    // The contains check relies on Mensajes equality to skip entries that are
                    // already listed, for example after sending, and the list is then re-sorted
                    // because arrival order may differ from the comparator's order.
                    if (!mensajesList.contains(mensajes)){
                        mensajesList.add(mensajes);
                    }
                    Collections.sort(mensajesList, new CustomComparatorMensajes());
                    messageAdapter.notifyDataSetChanged();
                    // Scrolls to the item count, one past the last index, which brings the newest
                    // message into view.
                    userMensajesList.smoothScrollToPosition(userMensajesList.getAdapter().getItemCount());
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                    Mensajes mensajes = dataSnapshot.getValue(Mensajes.class);
                    // Replaces every entry whose mID matches, in place, so an edited message keeps
                    // its slot without a re-sort.
                    for(int i=0; i< mensajesList.size(); i++)
                    {
                        if(mensajes != null && mensajes.getmID().equals(mensajesList.get(i).getmID()))
                        {
                            mensajesList.set(i,mensajes);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    Mensajes mensajes = snapshot.getValue(Mensajes.class);
                    // Removal also depends on Mensajes equality; if nothing in the list is equal,
                    // the list is left unchanged.
                    mensajesList.remove(mensajes);
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            // Whenever the signed-in user's summary for this chat exists, the open chat resets
            // that summary's "cMNL" to 0 and sets "mL" true on the receiver's summary.
            mensajesSenderReceiverReference = RootRef.child("Mensajes").child(messageSenderID).child(messageReceiverID);
            mensajesSenderReceiverReferenceListener = mensajesSenderReceiverReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing summary writes nothing, so opening a chat without a summary does
                    // not create one on either side.
                    if (dataSnapshot.getValue() != null && messageSenderID.length() > 0 && messageReceiverID.length() > 0) {
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("cMNL", 0);
                        RootRef.child("Mensajes").child(messageSenderID).child(messageReceiverID).updateChildren(childUpdates);
                        Map<String, Object> childUpdatesRead = new HashMap<>();
                        childUpdatesRead.put("mL", true);
                        RootRef.child("Mensajes").child(messageReceiverID).child(messageSenderID).updateChildren(childUpdatesRead);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            /*
            Unread count and block status from the receiver's side
             */
            mensajesReceiverSenderReference = RootRef.child("Mensajes").child(messageReceiverID).child(messageSenderID);
            // Reads the receiver's summary as a Cartas only for its "cMNL" and "blq" values; when
            // the node is missing, both static fields are reset.
            mensajesReceiverSenderReferenceListener = mensajesReceiverSenderReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Cartas cartas = dataSnapshot.getValue(Cartas.class);
                        countMensajesNoLu = cartas.getcMNL();
                        bloqueado = cartas.getBlq();
                        // Refreshes the adapter so rows can reflect the new static values.
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        countMensajesNoLu = 0;
                        bloqueado = null;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Writes the message body to the sender's path and, unless blocked, the receiver's path in one
     * multi-path update. It then rewrites both "Mensajes" summaries separately. imagenp is "" for
     * text or a download URL from savePhoto.
     */
    private void SendMessage(String imagenp) {
        messageText = MessageInputText.getText().toString();
        // Hides the preview before validation, so it is gone even when the empty-message toast
        // appears.
        findViewById(R.id.ll_attachment_preview_container).setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        saveCurrentTimeInMillis = String.valueOf(calendar.getTimeInMillis());

        // An image send reaches this point with bitmap1 still set, because savePhoto clears it
        // only after this call returns, so an image with no text passes the check.
        if(TextUtils.isEmpty(messageText) && bitmap1 == null){
            Toast.makeText(this, R.string.first_write_your_message, Toast.LENGTH_SHORT).show();
        }
        else {
            if (messageSenderID.length() > 0 && messageReceiverID.length() > 0) {
                String messageSenderRef = "Messages/" + messageSenderID + "/" + messageReceiverID;
                String messageReceiverRef = "Messages/" + messageReceiverID + "/" + messageSenderID;

                // push() only makes a new unique key on the client; nothing is written until
                // updateChildren below, and the same key is used in both users' paths.
                DatabaseReference userMessageKeyRef = RootRef.child("Messages").child(messageSenderID).child(messageReceiverID).push();
                String messagePushID = userMessageKeyRef.getKey();

                Map messageTextBody = new HashMap();
                messageTextBody.put("me", messageText);
                messageTextBody.put("im", imagenp);
                messageTextBody.put("ty", "text");
                messageTextBody.put("fr", messageSenderID);
                messageTextBody.put("to", messageReceiverID);
                messageTextBody.put("mID", messagePushID);
                messageTextBody.put("tm", saveCurrentTimeInMillis);

                Map messageBodyDetails = new HashMap();
                messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
                // Called before the write, so moderation gets the push id even when the database
                // update fails.
                messageImageChatVerification(messageText, imagenp, messageSenderID, messageReceiverID, messagePushID);
                // Leaving out the receiver path when "blq" is "si" or the sender is "bl" means the
                // message only ever appears in the sender's own copy.
                if (!"si".equals(bloqueado) && !"bl".equals(usuarioServidor.getUserBloque())) {
                    messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);
                }

                // updateChildren applies all paths in the map together, so the receiver's copy
                // exists only if the sender's copy is written as well.
                RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            // The callback runs after SendMessage has returned, so messageText
                            // here already holds the form cut to 24 characters below; an empty
                            // text is shown as "Foto".
                            userCard.setlM(!"".equals(messageText) ? messageText : "Foto");
                            userCard.setlMTM(saveCurrentTimeInMillis);

                            Toast.makeText(ChatActivity.this, R.string.message_sent_successfully, Toast.LENGTH_SHORT).show();
                            if (!"si".equals(bloqueado) && !"bl".equals(usuarioServidor.getUserBloque())) {
                                sendNotification(messageReceiverID, usuarioServidor.getUsername(), !"".equals(messageText) ? messageText : "Foto");
                            }
                            MessageInputText.setText("");
                            // Each successful send counts toward the rating prompt.
                            ratingStarsReview();
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                /*
                Message me
                 */
                if (messageText.length() > 24) {
                    // The summary preview keeps 24 characters plus "...", so a 30-character text
                    // is stored as 27 characters.
                    messageText = messageText.substring(0, 24) + "...";
                }
                if (!"si".equals(bloqueado) && !"bl".equals(usuarioServidor.getUserBloque())) {
                    // The receiver's summary gets the sender's profile, "se" false and the
                    // incremented unread count.
                    countMensajesNoLu += 1;
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put("lM", messageText);
                    childUpdates.put("im", imagenp);
                    childUpdates.put("lMTM", saveCurrentTimeInMillis);
                    childUpdates.put("idBd", usuarioServidor.getIdBd());
                    childUpdates.put("uI", messageSenderID);
                    childUpdates.put("name", usuarioServidor.getUsername());
                    childUpdates.put("sex", usuarioServidor.getSex());
                    childUpdates.put("pIU", usuarioServidor.getProfileImageUrl());
                    childUpdates.put("mID", messagePushID);
                    childUpdates.put("se", false);
                    // Written from the local counter, so two devices sending at once can overwrite
                    // each other's count.
                    childUpdates.put("cMNL", countMensajesNoLu);
                    RootRef.child("Mensajes").child(messageReceiverID).child(messageSenderID).updateChildren(childUpdates);
                }
                // The sender's summary stores the receiver's profile, "se" true and "mL" false;
                // "mL" becomes true again when the receiver's open chat runs its summary listener.
                Map<String, Object> childUpdatesMe = new HashMap<>();
                childUpdatesMe.put("lM", messageText);
                childUpdatesMe.put("im", imagenp);
                childUpdatesMe.put("mL", false);
                childUpdatesMe.put("lMTM", saveCurrentTimeInMillis);
                //EN el bd
                childUpdatesMe.put("idBd", "");
                childUpdatesMe.put("uI", messageReceiverID);
                childUpdatesMe.put("name", messageReceiverName);
                childUpdatesMe.put("sex", messageReceiverSexe);
                childUpdatesMe.put("pIU", messageReceiverImage);
                childUpdatesMe.put("mID", messagePushID);
                childUpdatesMe.put("se", true);
                RootRef.child("Mensajes").child(messageSenderID).child(messageReceiverID).updateChildren(childUpdatesMe);
            }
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

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each removal is guarded by its reference, because the onStart listeners are never attached
     * when either uid is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (usersReference != null) {
            usersReference.removeEventListener(usersReferenceListener);
        }
        if (mensajesReference != null) {
            mensajesReference.removeEventListener(mensajesReferenceListener);
        }
        if (mensajesSenderReceiverReference != null) {
            mensajesSenderReceiverReference.removeEventListener(mensajesSenderReceiverReferenceListener);
        }
        if (mensajesReceiverSenderReference != null) {
            mensajesReceiverSenderReference.removeEventListener(mensajesReceiverSenderReferenceListener);
        }
    }

    /**
     * Offers only the first two entries of the photo_item array: index 0 opens the camera and
     * index 1 opens the content picker, and dismissing without a choice starts nothing.
     */
    private void proceedAfterPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setTitle(R.string.select_option);
        String[] items = getResources().getStringArray(R.array.photo_item);
        items = Arrays.copyOf(items, 2);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // No output file is given, so the camera returns only a small thumbnail in the
                    // "data" extra, which onCaptureImageResult reads.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(intent, contexto.getResources().getString(R.string.select_file)), SELECT_FILE);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }

    /**
     * A return from the settings screen with the camera permission now granted reopens the picker.
     * Results of the camera and gallery are handled only when RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            // Shows the preview only when a bitmap was actually kept, so a failed gallery decode
            // leaves the preview hidden.
            if ((requestCode == SELECT_FILE || requestCode == REQUEST_CAMERA) && bitmap1 != null)
                findViewById(R.id.ll_attachment_preview_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the thumbnail to the external storage root as a JPEG at quality 90 named by epoch
     * milliseconds; a failure in that step is only printed, and the bitmap is still shown and
     * kept.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(thumbnail);
        if (numeroImage == 1){
            bitmap1 = thumbnail;
        }
    }

    /**
     * getBitmap decodes the full image; a null intent or a read error leaves bm null, which clears
     * the preview image and, for the file button, the pending attachment.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(contexto.getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageView.setImageBitmap(bm);
        if (numeroImage == 1){
            bitmap1 = bm;
        }
    }

    /**
     * Uploads the bitmap as a JPEG at quality 20 to "profileImagesseniorSingle/chat/<name>", asks
     * for its download URL and sends that URL as the message. A failed upload only shows an error
     * toast and keeps bitmap1, so the user can retry.
     */
    private void savePhoto(Bitmap bitmap, String imagenes) {
        if(bitmap != null) {
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

            StorageReference imageReference = firebaseStorage.getReference().child("profileImagesseniorSingle").child("chat").child("" + imagenes);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
            byte[] data = outputStream.toByteArray();
            UploadTask uploadTask = imageReference.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(ChatActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
                }
            });
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The URL is requested only when the snapshot has metadata with a reference;
                    // otherwise nothing is sent and no error appears.
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {
                            Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                            result.addOnSuccessListener(new OnSuccessListener<Uri>() {

                                @Override
                                public void onSuccess(Uri uri) {
                                    String imageUri = uri.toString();
                                    if (imageUri != null) {
                                        SendMessage(imageUri);
                                        // Cleared after SendMessage, because that method's
                                        // empty-message check needs the bitmap to still be set.
                                        bitmap1 = null;
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Flags a message that has more than 5 digits, is longer than 99 characters, or contains a
     * listed word. A first flag moves a blank block state to "m", and flagged texts and all images
     * are posted for moderation.
     */
    private void messageImageChatVerification(String message, String image, String messageSenderID, String messageReceiverID, String messagePushID) {
        int numbers=0;
        // Counts digits anywhere in the text, so "tel 555 12 34" has 9 digits and is flagged even
        // when they are split up.
        String messageNumeric = message.replaceAll("\\D", "");
        numbers=messageNumeric.length();

        int contient = 0;
        if (numbers > 5 || message.length() > 99) {
            contient = 1;
        } else if (palabrasNegras != null && palabrasNegras.size() > 0) {
            // Punctuation becomes spaces so that "word!" and "word," match a listed "word"; the
            // match is exact and case-sensitive, and the count is the number of distinct matching
            // words.
            message = message.replaceAll("[,.;:<>\\(){}|/#%^&*\\-_+=!?~\\[\\]•√π÷×¶∆π^¢©®°✓]"," ");
            List<String> listaPalabras = Arrays.asList(message.split(" "));
            Set<String> set = new HashSet<>(listaPalabras);
            set.retainAll(palabrasNegras);
            contient = set.size();
        }
        // Only the blank state "" moves to "m"; a state already set to "m", "ok" or "bl" is kept,
        // and the change is saved so verificationUserBloque can use its hourly check.
        if (contient != 0 && "".equals(usuarioServidor.getUserBloque())) {
            usuarioServidor.setUserBloque("m");
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
            editor.commit();
        }

        // && binds before ||, so any message with an image is posted, while a flagged text is
        // posted only when the user is not "bl". Once the word check has run, the posted text is
        // the one with punctuation removed.
        if (contient != 0 && !"bl".equals(usuarioServidor.getUserBloque()) || !"".equals(image)) {
            // Send flagged messages and every image for moderation
            AndroidNetworking.initialize(contexto);
            AndroidNetworking.post("https://backend.example/seniorSingle/insert_message_image_chat_verification.php")
                    .addBodyParameter("userId", usuarioServidor.getUser_id())
                    .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                    .addBodyParameter("userIdReceiver", messageReceiverID)
                    .addBodyParameter("messagePushID", messagePushID)
                    .addBodyParameter("message", message)
                    .addBodyParameter("image", image)
                    .setTag("test")
                    .setPriority(Priority.LOW)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(ANError anError) {

                        }
                    });
        }
    }

    /**
     * Loads the cached word list and refreshes it from the backend when fewer than 1000 words are
     * cached or a week has passed since the last request. Users marked "bl" skip both steps.
     */
    private void listaPalabrasNegras() {
        if(!"bl".equals(usuarioServidor.getUserBloque())) {
            long thisTimeMillisListaPalabrasNegras = System.currentTimeMillis();
            // The default is the current time, so a first run has zero elapsed time and refreshes
            // only because the cache holds fewer than 1000 words.
            long timeMillisListaPalabrasNegras = mPrefs.getLong("timeListaPalabrasNegras", thisTimeMillisListaPalabrasNegras);
            long tiempoTranscurridoListaPalabrasNegras = thisTimeMillisListaPalabrasNegras - timeMillisListaPalabrasNegras;

            // Copied into a new set, because the set that SharedPreferences returns must not be
            // changed in place.
            palabrasNegras = new HashSet<>(mPrefs.getStringSet("palabrasNegras", new HashSet<String>()));

            if(palabrasNegras.size() < 1000 || tiempoTranscurridoListaPalabrasNegras > DateUtils.WEEK_IN_MILLIS) {
                SharedPreferences.Editor editor = mPrefs.edit();
                // The time is saved before the request, so a failed request still delays the
                // weekly refresh, though a small cache keeps refreshing on every open.
                editor.putLong("timeListaPalabrasNegras", thisTimeMillisListaPalabrasNegras);
                editor.commit();
                AndroidNetworking.initialize(contexto);
                AndroidNetworking.post("https://backend.example/seniorSingle/listaPalabrasNegras.php")
                        .addBodyParameter("user_id", usuarioServidor.getUser_id())
                        .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray jsonArray = response.getJSONArray("palabrasNegras");
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    String list = object.getString("list");

                                    // String.split always returns at least one element, so the set
                                    // is replaced on every response that parses, even an empty
                                    // "list".
                                    String[] listaPA = list.split(",");

                                    if(listaPA.length > 0) {
                                        palabrasNegras.clear();
                                    }

                                    for (String s : listaPA) {
                                        palabrasNegras.add(s);
                                    }
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    editor.putStringSet("palabrasNegras", palabrasNegras);
                                    editor.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                            }
                        });
            }
        }
    }

    /**
     * Asks the backend for the user's block state at most every 12 hours, or every hour while the
     * state is "m". A first call always runs, because the saved time defaults to 0.
     */
    private void verificationUserBloque() {
        if(!"bl".equals(usuarioServidor.getUserBloque())) {
            long thisTimeMillisVerificationUserBloque = System.currentTimeMillis();
            long timeMillisVerificationUserBloque = mPrefs.getLong("timeVerificationUserBloque", 0);
            // 43,200,000 ms is 12 hours: a state of "m" saved 2 hours ago triggers a check, while
            // "ok" saved 2 hours ago does not.
            if (("m".equals(usuarioServidor.getUserBloque()) && ((thisTimeMillisVerificationUserBloque - timeMillisVerificationUserBloque) > DateUtils.HOUR_IN_MILLIS))
                    || ((thisTimeMillisVerificationUserBloque - timeMillisVerificationUserBloque) > 43_200_000)) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putLong("timeVerificationUserBloque", thisTimeMillisVerificationUserBloque);
                editor.commit();
                AndroidNetworking.initialize(contexto);
                AndroidNetworking.post("https://backend.example/seniorSingle/verificationUserBloque.php")
                        .addBodyParameter("user_id", usuarioServidor.getUser_id())
                        .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray jsonArray = response.getJSONArray("UserBloque");
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    String bloquer = object.getString("bloquer");

                                    // Only the values "bl", "m" and "ok" are stored; any other
                                    // reply leaves the cached profile unchanged.
                                    if ("bl".equals(bloquer) || "m".equals(bloquer) || "ok".equals(bloquer)) {
                                        if ("ok".equals(bloquer)) {
                                        }
                                        usuarioServidor.setUserBloque(bloquer);
                                        SharedPreferences.Editor editor = mPrefs.edit();
                                        editor.putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor));
                                        editor.commit();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {

                            }
                        });
            }
        }
    }

    /**
     * Shows the final report or block prompt. On confirm it notifies the backend with rb, removes
     * the summary, marks it "blq" "si", removes the messages and cached card, and returns to
     * MainActivity.
     */
    private void reportBlockConfirmation(String rb) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ChatActivity.this);
        String texto;
        if ("r".equals(rb)) {
            texto = getResources().getString(R.string.ok_reportar);
            builder1.setTitle(R.string.realmente_quieres_reportar_este_perfil);
            builder1.setMessage(R.string.reporta_perfil_solo_si_hay_una_violacion);
        } else {
            texto = getResources().getString(R.string.ok_bloquear);
            builder1.setTitle(R.string.estas_seguro_de_bloquear_contacto);
        }
        builder1.setPositiveButton(
                texto,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The toast comes first so the user sees it even though this activity
                        // finishes below.
                        reportBlockOK(rb);
                        AndroidNetworking.initialize(getApplicationContext());
                        AndroidNetworking.post("https://backend.example/seniorSingle/insert_reportar_bloquear_contacto.php")
                                .addBodyParameter("currentUID", messageSenderID)
                                .addBodyParameter("currentUIDBd", usuarioServidor.getIdBd())
                                .addBodyParameter("userId", messageReceiverID)
                                .addBodyParameter("userIdBd", userCard.getIdBd())
                                .addBodyParameter("reportar_bloquear", rb)
                                .setTag("test")
                                .setPriority(Priority.LOW)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                    }

                                    @Override
                                    public void onError(ANError anError) {

                                    }
                                });

                        // Removal then update on the same node are applied in that order, so the
                        // sender's summary ends up holding only "blq": "si".
                        RootRef.child("Mensajes").child(messageSenderID).child(messageReceiverID).removeValue();

                        // finish only schedules the teardown, so the writes and the activity start
                        // below still run from this handler.
                        finish();
                        Map<String, Object> childUpdateBloquer = new HashMap<>();
                        childUpdateBloquer.put("blq", "si");
                        RootRef.child("Mensajes").child(messageSenderID).child(messageReceiverID).updateChildren(childUpdateBloquer);

                        msiheMenLesListNassLimchkoukFih();
                        Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });

        builder1.setNegativeButton(
                getResources().getString(R.string.cancelar),
                null);

        AlertDialog alert11 = builder1.create();

        alert11.show();
    }

    /**
     * Shows a short toast near the bottom for either outcome.
     */
    private void reportBlockOK (String rb) {
        String texto = getResources().getString(R.string.ok);
        if ("r".equals(rb)) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.reportado_al_equipo_de_soporte, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.has_bloqueado_perfil, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        }
    }

    /**
     * Removes the sender's message copy for this chat and drops the receiver's card from the
     * "rowItems" list cached in SharedPreferences.
     */
    private void msiheMenLesListNassLimchkoukFih() {
        RootRef.child("Messages").child(messageSenderID).child(messageReceiverID).removeValue();

        String json = mPrefs.getString("rowItems", "");
        Type type = new TypeToken<List<Cartas>>() {
        }.getType();
        List<Cartas> rowItemsUser = gson.fromJson(json, type);
        if(rowItemsUser != null && messageReceiverID != null) {
            int i = 0;
            for (Cartas userCartaNope : rowItemsUser) {
                if (messageReceiverID.equals(userCartaNope.getuI())) {
                    // The break right after removing is required: going on with the for-each after
                    // remove would throw ConcurrentModificationException. Only the first matching
                    // card is removed.
                    rowItemsUser.remove(i);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("rowItems", gson.toJson(rowItemsUser));
                    editor.commit();
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Stores 9 under "coinCount" before opening the given card's profile from the application
     * context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    private void coinCount(Cartas cartas) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("coinCount", 9);
        editor.commit();

        Intent perfilIntent = new Intent(contexto, PerfilCheckinMatched.class);
        perfilIntent.putExtra("classUser", cartas);
        perfilIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contexto.startActivity(perfilIntent);
    }

    /**
     * Offers a rewarded interstitial ad to eligible users at most once every 30 seconds; the time
     * is stored in epoch seconds when an ad is shown, and 0 means never.
     */
    private void mostrarRewardedInterstitialAd() {
        SharedPreferences sharedPreferencesAd = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        long timeSeconds = sharedPreferencesAd.getLong("rewardedInterstitialAdTime", 0);
        long thisTimeSeconds = System.currentTimeMillis() / 1000;
        long intervaloMinimo = 30;
        if (("si".equals(usuarioServidor.getAppInstaladaDesdePlayOAmazon()) && "no".equals(usuarioServidor.getEmulator())
                && !"bl".equals(usuarioServidor.getUserBloque())) && (timeSeconds == 0 || (thisTimeSeconds - timeSeconds) > intervaloMinimo)) {
            // With no ad ready, a load starts and this call shows nothing; onAdLoaded calls this
            // method again, which then takes the ready branch.
            if (rewardedInterstitialAd == null && !isLoadingAds) {
                loadRewardedInterstitialAd();
            }
            if (rewardedInterstitialAd != null) {
                RewardItem rewardItem = rewardedInterstitialAd.getRewardItem();
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();

                Log.d("ChatActivity", "The rewarded interstitial ad is ready.");

                introduceVideoAd(rewardAmount, rewardType);
            }
        }
    }

    /**
     * Loads a rewarded interstitial ad.
     */
    private void loadRewardedInterstitialAd() {
        // The null check stops a load when an ad is already held.
        if (rewardedInterstitialAd == null) {
            isLoadingAds = true;
            RewardedInterstitialAd.load(
                    this,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build(),
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            Log.d("ChatActivity", "onAdLoaded");
                            rewardedInterstitialAd = ad;
                            mostrarRewardedInterstitialAd();
                            // Reset after the re-entry into mostrarRewardedInterstitialAd; at that
                            // point an ad is held, so that call does not start another load.
                            isLoadingAds = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("ChatActivity", "onAdFailedToLoad: " + loadAdError.getMessage());
                            rewardedInterstitialAd = null;
                            isLoadingAds = false;
                        }
                    });
        }
    }

    /**
     * Asks for confirmation through AdDialogFragment before the ad plays; only onShowAd goes on to
     * showRewardedVideo.
     */
    private void introduceVideoAd(int rewardAmount, String rewardType) {
        AdDialogFragment alertDialog = AdDialogFragment.newInstance(rewardAmount, rewardType);
        alertDialog.setAdDialogInteractionListener(
                new AdDialogFragment.AdDialogInteractionListener() {
                    // Confirm showing the ad.
                    @Override
                    public void onShowAd() {
                        Log.d("ChatActivity", "The rewarded interstitial ad is starting.");
                        showRewardedVideo();
                    }

                    // Cancel showing the ad.
                    @Override
                    public void onCancelAd() {
                        Log.d(
                                "ChatActivity",
                                "The rewarded interstitial ad was skipped before it starts.");
                    }
                });

        alertDialog.show(getSupportFragmentManager(), "AdDialogFragment");

    }

    /**
     * Shows the held ad. The callbacks record the show time for the 30-second interval, and on
     * dismissal or a show failure they drop the ad and start loading the next one.
     */
    private void showRewardedVideo() {
        if (rewardedInterstitialAd == null) {
            Log.d("ChatActivity", "The rewarded interstitial ad wasn't ready yet.");
            return;
        }
        rewardedInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("ChatActivity", "onAdShowedFullScreenContent");
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putLong("rewardedInterstitialAdTime", System.currentTimeMillis() / 1000);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(
                                "ChatActivity",
                                "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedInterstitialAd = null;
                        loadRewardedInterstitialAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedInterstitialAd = null;
                        Log.d("ChatActivity", "onAdDismissedFullScreenContent");
                        loadRewardedInterstitialAd();
                    }
                });
        rewardedInterstitialAd.show(
                this,
                new OnUserEarnedRewardListener() {
                    // The reward is received but no reward is granted here.
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                    }
                });
    }

    //PopupStars
    public void ratingStarsReview(){
        // Uses the "myPrefs" file, not "MySharedPref". The counter is read before it is
        // incremented, so the prompt can first appear on the fourth successful send and then at
        // most once a day, until "isRated" is true.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
        Boolean isRated = sharedPreferences.getBoolean("isRated", false);
        int contad = sharedPreferences.getInt("contad", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("contad", contad + 1);
        if (contad > 2 && !isRated && !"bl".equals(usuarioServidor.getUserBloque())){
            long thisTimeMillisRatingStarsReview = System.currentTimeMillis();
            long timeMillisRatingStarsReview = sharedPreferences.getLong("timeMillisRatingStarsReview", 0);
            if ((thisTimeMillisRatingStarsReview - timeMillisRatingStarsReview) > DateUtils.DAY_IN_MILLIS) {
                showPopupStars();
                editor.putLong("timeMillisRatingStarsReview", thisTimeMillisRatingStarsReview);
            }

        }
        // One commit saves the incremented counter and, when the prompt was shown, its time.
        editor.commit();
    }

    /**
     * Star dialog that cannot be dismissed by tapping outside or pressing back. OK is enabled only
     * once a rating above 0 is set, and its handler either opens the Play review flow or the
     * feedback form.
     */
    public void showPopupStars() {
        final Dialog myDialog = new Dialog(this);

        myDialog.setContentView(R.layout.stars_pop_up);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);

        TextView txtclose;
        txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                myDialog.dismiss();
            }
        });

        Button okButton = myDialog.findViewById(R.id.okButton);
        Button cancelarButton = myDialog.findViewById(R.id.cancelarButton);
        RatingBar ratingsBar = myDialog.findViewById(R.id.ratingsBar);

        ratingsBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                if(ratingBar != null && ratingBar.getRating() > 0) {
                    okButton.setEnabled(true);
                    okButton.setBackgroundResource(R.drawable.white_rounded_button);
                } else {
                    okButton.setEnabled(false);
                    okButton.setBackgroundResource(R.drawable.rounded_button_gray);
                }
            }
        });

        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isRated = false;
                // Ratings of 4 or more open the in-app review and set "isRated" true, so the
                // prompt stops; lower ratings open the feedback form and save false, so the prompt
                // returns after a day.
                if(ratingsBar != null && ratingsBar.getRating() > 3) {
                    abrirPlayStore();
                    isRated = true;
                } else {
                    showPopupReview();
                }
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isRated", isRated);
                editor.commit();
                myDialog.dismiss();
            }
        });


        // Skips showing while the activity is finishing, because a dialog attached to a finishing
        // window can fail to show.
        if(!isFinishing()) {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
        }
    }

    /**
     * Feedback form whose OK button is enabled only while the text is not empty. Its text goes to
     * sendReview, and both close buttons dismiss without sending.
     */
    public void showPopupReview() {
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.review_pop_up);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);

        TextView txtclose;
        txtclose = myDialog.findViewById(R.id.txtclose);
        Button okButton = myDialog.findViewById(R.id.okButton);
        Button cancelarButton = myDialog.findViewById(R.id.cancelarButton);
        EditText reviewED = myDialog.findViewById(R.id.reviewED);
        reviewED.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    okButton.setEnabled(true);
                    okButton.setBackgroundResource(R.drawable.white_rounded_button);
                }else{
                    okButton.setEnabled(false);
                    okButton.setBackgroundResource(R.drawable.rounded_button_gray);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }
            @Override
            public void afterTextChanged(Editable s) {  }
        });

        txtclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                myDialog.dismiss();
            }
        });

        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reviewED != null && reviewED.getText() != null) {
                    sendReview(reviewED.getText().toString());
                }
                myDialog.dismiss();
            }
        });


        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Posts the feedback with the user id, device id and app name; the reply is ignored.
     */
    protected void sendReview(String message) {
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post("https://backend.example/seniorSingle/insert_reviewQuejas.php")
                .addBodyParameter("userId", usuarioServidor.getUser_id())
                .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                .addBodyParameter("message", message)
                .addBodyParameter("app", "seniorSingle")
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Requests the Play in-app review flow and launches it when the request succeeds. The API does
     * not report whether the user actually left a review, and a failed request leaves no trace.
     */
    protected void abrirPlayStore() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(contexto);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                Task<Void> flow = reviewManager.launchReviewFlow(ChatActivity.this, reviewInfo);
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
            }
        });
    }
}
