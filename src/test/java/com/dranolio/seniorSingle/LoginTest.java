/*
 * Drives the Login screen under Robolectric against the backend obtained from TestSupport. Each
 * test creates an account, signs out, types the e-mail and password into the form through signIn,
 * and then reads which activity the screen started. setUp first checks that the package's launch
 * intent resolves to Login, then starts the screen from that intent. The tests cover three cases:
 * a known user reaching the deck with their profile cached in MySharedPref, an account the backend
 * does not know being sent to complete its profile, and rejected input leaving the form where it
 * is.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicas;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The launcher opens Login; sign in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Login activity built in setUp from the launch intent; signIn fills in and clicks its
     * views.
     */
    private Login login;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Clears any session left by an earlier test, so Login starts with nobody signed in.
        FirebaseAuth.getInstance().signOut();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails at once if the manifest's launcher is not Login, since every test here assumes the
        // app opens on it.
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        login = Robolectric.buildActivity(Login.class, launch).setup().get();
    }

    /**
     * Types both fields, clicks the login button and lets pending work settle. Returns the next
     * activity Login started, or null when it stayed, which the error test relies on.
     */
    private Intent signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.settle();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signInOpensTheDeck() throws Exception {
        BackendServer backend = TestSupport.backend();
        // Only this test's people, so that the whole first deck can be compared.
        backend.users.clear();
        String email = TestSupport.uniqueEmail();
        String uid = TestSupport.createAccount(email, "secret12");
        // Ruth is a woman who prefers men. Her birth date, lower-case country code and image
        // marker are checked later in the cached profile.
        String id = TestSupport.seedUser(uid, "username", "Ruth", "sex", "F", "preferSex", "H",
                "dateOfBirth", "1950-04-12", "paysCode", "es", "imgesSospechosas", "2");
        // Of the three others, Walter is the only man she has not liked yet: Otto is left out by
        // sex and Klaus by the like below, so her deck is exactly Walter.
        TestSupport.seedUser("walter" + uid, "username", "Walter", "sex", "H");
        TestSupport.seedUser("otto" + uid, "username", "Otto", "sex", "F");
        TestSupport.seedUser("klaus" + uid, "username", "Klaus", "sex", "H");
        Map<String, String> like = new HashMap<>();
        like.put("currentUID", uid);
        like.put("userId", "klaus" + uid);
        like.put("like_oui_non", "like");
        backend.handle("insert_like_oui_non.php", like);
        // Puts this account under moderation state m, which later shows up in the cached profile
        // as userBloque.
        backend.moderation.put(uid, "m");
        // Ends the session left by account creation, so the login under test is the one that signs
        // in.
        FirebaseAuth.getInstance().signOut();

        Intent next = signIn(email, "secret12");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("MySharedPref", 0);
        UsuarioServidor saved = new Gson().fromJson(prefs.getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
        // paysCode was seeded as es but is expected back as ES.
        String[] expected = {uid, id, "1950-04-12", "ES", "2", email};
        String[] actual = {saved.getUser_id(), saved.getIdBd(), saved.getDateOfBirth(), saved.getPaysCode(),
                saved.getImgesSospechosas(), saved.getEmail()};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], actual[i]);
        // The typed password must not end up in the stored JSON.
        assertFalse(prefs.getString("usuarioServidor_seniorSingle", "").contains("secret12"));

        // The deck asks for its cards and the moderation state as this account.
        shadowOf(login.getSystemService(TelephonyManager.class)).setSimOperatorName("");
        // Starts the deck from the very intent Login produced.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The card list and the moderation flag arrive asynchronously. Waiting on both avoids
        // reading rowItems before the deck's requests complete.
        TestSupport.waitFor(() -> prefs.getString("rowItems", "").contains("Walter")
                && prefs.getString("usuarioServidor_seniorSingle", "").contains("\"userBloque\":\"m\""));
        List<String> deck = new ArrayList<>();
        for (Cartas c : new Gson().<List<Cartas>>fromJson(prefs.getString("rowItems", ""),
                new TypeToken<List<Cartas>>() { }.getType())) {
            deck.add(c.getName());
        }
        // A deck of just Walter also shows that Ruth is not in her own deck.
        assertEquals(List.of("Walter"), deck);
    }

    /**
     * The account exists only in Firebase, with no backend row seeded for it.
     */
    @Test
    public void anAccountTheBackendDoesNotKnowCompletesItsProfile() {
        String email = TestSupport.uniqueEmail();
        TestSupport.createAccount(email, "secret12");
        FirebaseAuth.getInstance().signOut();

        Intent next = signIn(email, "secret12");

        assertEquals(RegistrarInformacionesBasicas.class.getName(), next.getComponent().getClassName());
        // Reopening the app while still signed in leads there too, not to the deck.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // The second Login is built without signing out, so it navigates on its own; the wait ends
        // once it has started its next screen.
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(RegistrarInformacionesBasicas.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks both rejections in turn, and the final check shows that neither attempt left a
     * session.
     */
    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirErrorAndStay() {
        String email = TestSupport.uniqueEmail();
        TestSupport.createAccount(email, "secret12");
        FirebaseAuth.getInstance().signOut();

        // Null means Login started no other screen.
        assertNull(signIn(email, "wrong123"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_login).getVisibility());
        assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());

        assertNull(signIn("", "secret12"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_mail).getVisibility());
        assertEquals(login.getString(R.string.you_must_fill_out_all_the_fields), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
