/*
 * Drives the settings screen end to end: each test signs a fresh account in through Login, starts
 * the deck once so the app saves its own profile, then reaches HerramientaActivity only by
 * clicking the tools button on the profile screen and replaying the intent that click started.
 * Assertions read the next started activity, the latest toast or dialog, the auth session and the
 * backend's user map, so each effect is checked where it lands rather than in the screen's fields.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Profile.HerramientaActivity;
import com.dranolio.seniorSingle.Profile.PerfilActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (switches, links, log out, delete the account). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Order matters: the switch test clicks indexes 0, 2 and 4 and then expects exactly the even
     * indexes to be on.
     */
    private static final int[] SWITCHES = {R.id.switch_dont_show_my_age, R.id.switch_make_distance_invisible,
            R.id.switch_new_matches, R.id.switch_message, R.id.switch_message_likes};

    private String email;
    private String uid;
    /**
     * Lets a test pause and stop the settings screen it opened; openSettings overwrites it on each
     * call, so after reopening it refers to the newest screen.
     */
    private ActivityController<HerramientaActivity> settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // The domain gets upper-case letters and a hyphen, for example
        // "u1a2b3c4@Post-1.mail.test", so sign-in and the delete dialog run with an address that
        // is not all lower case.
        email = TestSupport.uniqueEmail().replace("@mail.test", "@Post-1.mail.test");
        uid = TestSupport.createAccount(email, "secret12");
        // A row without the e-mail: the deck's profile load must not empty the saved one.
        TestSupport.seedUser(uid, "username", "Carmen");
        // signIn signs out first, and the intent it returns is handed to the deck so the deck
        // starts as it does after a real sign-in.
        Intent deck = TestSupport.signIn(email, "secret12");
        // An empty operator name instead of Robolectric's null, set before the deck below reads it
        // on start.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
        Robolectric.buildActivity(MainActivity.class, deck).setup();
        // Gives the deck's background loads half a second to answer, so the saved profile exists
        // before a test opens the profile screen.
        TestSupport.settle();
    }

    /**
     * Going through the button also checks that it targets the settings screen;
     * getNextStartedActivity consumes that intent, so later next calls see only what the settings
     * screen starts.
     */
    private HerramientaActivity openSettings() {
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        perfil.findViewById(R.id.btn_herramientas).performClick();
        settings = Robolectric.buildActivity(HerramientaActivity.class, shadowOf(perfil).getNextStartedActivity()).setup();
        return settings.get();
    }

    /**
     * Returns the class name for an explicit intent, else the action, a space and the data URI;
     * each call removes the intent it reads, so calls walk the started intents in order, and it
     * throws a NullPointerException when nothing was started.
     */
    private static String next(HerramientaActivity h) {
        Intent intent = shadowOf(h).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void theFiveSwitchesAreSavedAndShownAgain() {
        HerramientaActivity h = openSettings();
        // A new account has no stored settings, so all five start unchecked.
        for (int id : SWITCHES) assertFalse(((SwitchCompat) h.findViewById(id)).isChecked());
        h.findViewById(SWITCHES[0]).performClick();
        h.findViewById(SWITCHES[2]).performClick();
        h.findViewById(SWITCHES[4]).performClick();
        // Saving opens the profile screen, checked through next on the following line.
        h.findViewById(R.id.guardar_btn_settings).performClick();
        assertEquals(PerfilActivity.class.getName(), next(h));
        // Leaving the screen for the profile keeps the user online.
        settings.pause().stop();
        assertEquals("oui", TestSupport.dbValue("users/" + uid));

        // A new instance reads the saved switches back: i % 2 == 0 gives on, off, on, off, on for
        // the five.
        HerramientaActivity again = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals("switch " + i, i % 2 == 0, ((SwitchCompat) again.findViewById(SWITCHES[i])).isChecked());
        }
    }

    @Test
    public void linksOpenTheirPagesAndLogOutOpensLogin() {
        HerramientaActivity h = openSettings();
        // Each link starts an ACTION_VIEW intent, and next reads them in the order they were
        // clicked.
        h.findViewById(R.id.privacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://company.example/", next(h));
        h.findViewById(R.id.terms_service).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://company.example/TermsandConditions.html", next(h));
        h.findViewById(R.id.contact_us).performClick();
        assertEquals(Intent.ACTION_VIEW + " mailto:contact@company.example", next(h));

        // Presence is asserted before logging out, so the null later shows that logging out
        // cleared it.
        assertEquals("oui", TestSupport.dbValue("users/" + uid));
        h.findViewById(R.id.logout_btn_settings).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), next(h));
        assertTrue(h.isFinishing());
        // The node is checked only after pause, so a removal made either on log out or while the
        // finishing screen pauses satisfies it.
        settings.pause();
        assertNull(TestSupport.dbValue("users/" + uid));
    }

    @Test
    public void deletingTheAccountRefusesWrongCredentialsThenDeletesEverywhere() throws Exception {
        HerramientaActivity h = openSettings();
        h.findViewById(R.id.delete_btn_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each row is e-mail, password and the expected toast: an empty e-mail, an unknown
        // address, and a wrong password.
        String[][] refused = {{"", "secret12", h.getString(R.string.you_must_fill_out_all_the_fields)},
                {"other@mail.test", "secret12", h.getString(R.string.auth_failed)},
                {email, "wrong123", h.getString(R.string.auth_failed)}};
        for (String[] c : refused) {
            ((EditText) dialog.findViewById(R.id.emailAdress)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.password)).setText(c[1]);
            // A refusal leaves the dialog open and the user signed in; settle lets the failed
            // sign-in answer before the toast is read.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        }

        ((EditText) dialog.findViewById(R.id.emailAdress)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText("secret12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the right credentials the backend's users map loses the row, then the session ends
        // and Login opens.
        Map<String, ?> users = TestSupport.backend().users;
        TestSupport.waitFor(() -> !users.containsKey(uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), next(h));
        assertTrue(h.isFinishing());
        // The key "usuarioServidor_seniorSingle" must be absent from the "MySharedPrefSettingsObj"
        // file.
        assertFalse(h.getSharedPreferences("MySharedPrefSettingsObj", 0).contains("usuarioServidor_seniorSingle"));
        // A fresh sign-in with the old credentials must fail, showing the auth account itself was
        // deleted, not only the session.
        Task<?> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret12");
        TestSupport.waitFor(signIn::isComplete);
        assertFalse(signIn.isSuccessful());
    }

    @Test
    public void aServerThatDoesNotDeleteTheAccountShowsAnError() throws Exception {
        HerramientaActivity h = openSettings();
        h.findViewById(R.id.delete_btn_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailAdress)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText("secret12");
        // Port 0 picks a free port; closing the socket when the try ends leaves nothing listening
        // there, so the app's requests to backend.url fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // backend.url is left pointing at the dead port, but backend() sets it again in the next
        // test's setUp.
        TestSupport.waitFor(() -> h.getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.backend().users.containsKey(uid));
    }
}
