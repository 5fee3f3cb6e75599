package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** Presence, push token, moderation state and ads, with their throttles. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    private static final long HOUR = 3600000;

    private Context app;
    private SharedPreferences prefs;
    private BackendServer backend;
    private String uid;
    private String idBd;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // A device without a SIM reports an empty operator name (Robolectric's default is null).
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("");
        prefs = app.getSharedPreferences("MySharedPref", 0);
        uid = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        idBd = TestSupport.seedUser(uid, "username", "Me", "sex", "H", "preferSex", "F");
    }

    /** Saves the own profile (as after sign-in) with the given installer / emulator / block state. */
    private void profile(String installer, String emulator, String bloque) {
        UsuarioServidor usuario = new UsuarioServidor();
        usuario.setUser_id(uid);
        usuario.setIdBd(idBd);
        usuario.setAppInstaladaDesdePlayOAmazon(installer);
        usuario.setEmulator(emulator);
        usuario.setUserBloque(bloque);
        TestSupport.saveProfile(usuario);
    }

    private UsuarioServidor saved() {
        return new Gson().fromJson(prefs.getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
    }

    private ActivityController<MainActivity> startDeck() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    @Test
    public void presenceFollowsTheAppInAndOutOfTheForeground() {
        // The manifest's provider that starts ProcessLifecycleOwner, as the device starts it with the process.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        profile("", "", "");
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        ActivityController<MainActivity> deck = startDeck();
        TestSupport.waitFor(() -> "1".equals(backend.users.get(uid).get("online")));
        assertEquals("oui", TestSupport.dbValue("users/" + uid));

        deck.pause().stop();
        // ProcessLifecycleOwner reports the app's stop 700 ms after its last activity stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> "0".equals(backend.users.get(uid).get("online")));
        assertNull(TestSupport.dbValue("users/" + uid));

        deck.restart().resume();
        TestSupport.waitFor(() -> "1".equals(backend.users.get(uid).get("online")));
        assertEquals("oui", TestSupport.dbValue("users/" + uid));
        // A rotation leaves only the new deck watching the process, and closing it none.
        deck.recreate();
        assertEquals(observers + 1, process.getObserverCount());
        // Leave the process lifecycle as an ended app leaves it.
        deck.pause().stop().destroy();
        assertEquals(observers, process.getObserverCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void thePushTokenIsSentAtMostOnceADay() {
        profile("", "", "");
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        startDeck();
        TestSupport.waitFor(() -> backend.tokens.containsKey(uid));
        assertEquals(token.getResult(), backend.tokens.get(uid));
        TestSupport.waitFor(() -> token.getResult().equals(saved().getUser_token()));

        // Within a day nothing is sent, even when the server lost the token.
        backend.tokens.remove(uid);
        profile("", "", "");
        startDeck();
        TestSupport.settle();
        assertNull(backend.tokens.get(uid));

        prefs.edit().putLong("timeGuardarToken", System.currentTimeMillis() - 25 * HOUR).commit();
        startDeck();
        TestSupport.waitFor(() -> backend.tokens.containsKey(uid));
    }

    @Test
    public void theModerationStateIsFetchedAndRecheckedByItsInterval() {
        profile("", "", "");
        backend.moderation.put(uid, "m");
        startDeck();
        TestSupport.waitFor(() -> "m".equals(saved().getUserBloque()));

        // An account under watch ("m") is checked again after one hour, not before.
        backend.moderation.put(uid, "bl");
        startDeck();
        TestSupport.settle();
        assertEquals("m", saved().getUserBloque());
        prefs.edit().putLong("timeVerificationUserBloque", System.currentTimeMillis() - 61 * 60000).commit();
        startDeck();
        TestSupport.waitFor(() -> "bl".equals(saved().getUserBloque()));

        // Any other state waits twelve hours.
        backend.moderation.put(uid, "ok");
        prefs.edit().putLong("timeVerificationUserBloque", System.currentTimeMillis() - 2 * HOUR).commit();
        startDeck();
        TestSupport.settle();
        assertEquals("bl", saved().getUserBloque());
        prefs.edit().putLong("timeVerificationUserBloque", System.currentTimeMillis() - 13 * HOUR).commit();
        startDeck();
        TestSupport.waitFor(() -> "ok".equals(saved().getUserBloque()));
    }

    @Test
    public void anotherAccountSignedInOnThePhoneSendsItsTokenAndKeepsItsOwnState() throws Exception {
        // A's install: its token confirmed, its state "bl", both just checked, and its cached deck.
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        TestSupport.waitFor(token::isComplete);
        profile("si", "no", "bl");
        UsuarioServidor a = saved();
        a.setUser_token(token.getResult());
        TestSupport.saveProfile(a);
        Cartas card = new Cartas();
        card.setName("CardOfA");
        long now = System.currentTimeMillis();
        prefs.edit().putLong("timeGuardarToken", now).putLong("timeVerificationUserBloque", now)
                .putString("rowItems", new Gson().toJson(List.of(card, card))).commit();
        backend.moderation.put(uid, "bl");

        // A logs out, B signs in.
        String email = TestSupport.uniqueEmail();
        String b = TestSupport.createAccount(email, "secret12");
        TestSupport.seedUser(b, "username", "Bea", "sex", "F", "preferSex", "H");
        backend.moderation.put(b, "m");
        Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(email, "secret12")).setup();

        TestSupport.waitFor(() -> token.getResult().equals(backend.tokens.get(b)));
        TestSupport.waitFor(() -> "m".equals(saved().getUserBloque()));
        assertFalse(prefs.getString("rowItems", "").contains("CardOfA"));
    }

    private ViewGroup bannerOfNewDeck() {
        MainActivity main = startDeck().get();
        TestSupport.settle();
        return main.findViewById(R.id.linearLayout_adView);
    }

    @Test
    public void theBannerShowsOnlyForAStoreInstallOnARealDeviceNotBlocked() {
        // Installed by the Play Store on a real device: consent passes, the banner is placed.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        profile("", "", "");
        ViewGroup banner = bannerOfNewDeck();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals("si", saved().getAppInstaladaDesdePlayOAmazon());
        assertEquals("no", saved().getEmulator());
        // The chat's rewarded interstitial finds no ad: no offer is shown, its 30 s clock does not start.
        Cartas peer = new Cartas();
        peer.setuI("peer" + uid);
        peer.setName("Ana");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("classUser", peer)).setup().get();
        TestSupport.settle();
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("AdDialogFragment"));
        assertEquals(0, prefs.getLong("rewardedInterstitialAdTime", 0));

        // An emulator (operator "Android") gets no banner.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Android");
        profile("", "", "");
        assertEquals(0, bannerOfNewDeck().getChildCount());
        assertEquals("si", saved().getEmulator());

        // Nor does a blocked account.
        backend.moderation.put(uid, "bl");
        profile("si", "no", "bl");
        assertEquals(0, bannerOfNewDeck().getChildCount());

        // Nor an install from elsewhere.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        profile("", "no", "");
        assertEquals(0, bannerOfNewDeck().getChildCount());
        assertEquals("no", saved().getAppInstaladaDesdePlayOAmazon());
    }
}
