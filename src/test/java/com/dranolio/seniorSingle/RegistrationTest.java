/*
 * Runs whole sign-up journeys across the real sequence of screens, following each started intent
 * into the next activity, and checks the Firebase account, the JSON profile kept in
 * "MySharedPref", and the rows the test backend stores. It covers the four-step flow, the one-page
 * form in the Login screen, an account that signs in but still has to complete its profile, and
 * the photo step that uploads an image and opens the main screen. The backend is kept in a field
 * so that tests can read the user rows it received, keyed by Firebase uid. Screens that wait on
 * network answers are read through awaitNext instead of a single settle.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Login.RegistrarFoto;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicas;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail1Name;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail2Genero;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail3Edad;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail4Email;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Step-by-step and one-page sign-up, completing an unknown account, the photo step. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * A temporary folder for the PNG used by the photo test, deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test backend the app talks to. Its users map is read to check what the photo step stored
     * for a uid.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The intent's target is checked before it is used, so a screen that starts the wrong activity
     * fails here instead of building the expected class from the wrong intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses the view, lets pending work finish, and consumes the started intent, returning null
     * when the press was refused.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.settle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen the activity starts once its background request has answered. */
    private static Intent awaitNext(Activity a) {
        // peek leaves the intent in place while polling, and get then consumes it, so the next
        // wait starts clean.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String savedJson() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0)
                .getString("usuarioServidor_seniorSingle", "");
    }

    private static UsuarioServidor saved() {
        return new Gson().fromJson(savedJson(), UsuarioServidor.class);
    }

    /**
     * Signing out and signing in again with the password shows that Firebase holds this password
     * for the same uid that the flow created.
     */
    private static void assertSignsIn(String email, String password, String uid) {
        FirebaseAuth.getInstance().signOut();
        Task<?> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        TestSupport.waitFor(task::isComplete);
        assertTrue(task.isSuccessful());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private static Login login() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    @Test
    public void stepByStepSignUpCreatesTheAccountAndOpensThePhotoStep() {
        // The phone already knows where it is.
        UsuarioServidor before = new UsuarioServidor();
        // A location stored before sign-up has to survive every later step, and it is checked
        // together at the end as "37.38|-5.98|Sevilla|ES".
        before.setLatitude("37.38");
        before.setLongtitude("-5.98");
        before.setVille("Sevilla");
        before.setPaysCode("ES");
        TestSupport.saveProfile(before);
        Activity name = open(RegistrarInformacionesBasicasMail1Name.class, click(login(), R.id.btn_crear_cuenta));
        // Pressing with an empty name starts nothing and shows error_user_name.
        assertNull(click(name, R.id.btn_register));
        assertEquals(View.VISIBLE, name.findViewById(R.id.error_user_name).getVisibility());
        type(name, R.id.input_username, "Ana María");

        Activity sex = open(RegistrarInformacionesBasicasMail2Genero.class, click(name, R.id.btn_register));
        assertNull(click(sex, R.id.btn_register));
        assertEquals(View.VISIBLE, sex.findViewById(R.id.error_sex).getVisibility());
        assertEquals(sex.getString(R.string.sexo_porfavor), ShadowToast.getTextOfLatestToast());
        // Choosing mujer stores sex "F", and preferSex and the search criteria get "H", as the
        // assertions after sign-up show.
        sex.findViewById(R.id.mujerButton).performClick();

        Activity age = open(RegistrarInformacionesBasicasMail3Edad.class, click(sex, R.id.btn_register));
        ((DatePicker) age.findViewById(R.id.dialog_date_picker)).updateDate(1952, 7, 14);

        Activity mail = open(RegistrarInformacionesBasicasMail4Email.class, click(age, R.id.btn_register));
        // The domain is changed to one with a capital, a digit and a hyphen, and the address is
        // stored exactly as typed.
        String email = TestSupport.uniqueEmail().replace("@mail.test", "@Correo-2.mail.test");
        type(mail, R.id.input_email, email);
        // An address without a password is refused before any account exists.
        assertNull(click(mail, R.id.btn_register));
        assertEquals(View.VISIBLE, mail.findViewById(R.id.error_password).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        type(mail, R.id.input_password, "secret12");

        // The photo step opening is where the account is created and signed in, so the uid can be
        // read right after it.
        open(RegistrarFoto.class, click(mail, R.id.btn_register));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UsuarioServidor u = saved();
        assertEquals("Ana María", u.getUsername());
        assertEquals("F", u.getSex());
        assertEquals("H", u.getPreferSex());
        // The picker's month 7 becomes "-08-" because DatePicker months count from 0.
        assertEquals("1952-08-14", u.getDateOfBirth());
        assertEquals(email, u.getEmail());
        assertEquals("37.38|-5.98|Sevilla|ES", String.join("|", u.getLatitude(), u.getLongtitude(), u.getVille(), u.getPaysCode()));
        // The password must reach only Firebase, never the stored profile JSON.
        assertFalse(savedJson().contains("secret12"));
        assertEquals("H", new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0)
                .getString("criteriosBuscar", ""), CriteriosBuscar.class).getJeVeuxConnaitre());
        assertSignsIn(email, "secret12", uid);
    }

    @Test
    public void onePageSignUpNeedsTheTermsThenCreatesTheAccount() {
        Login login = login();
        login.findViewById(R.id.btn_registro_una_pagina).performClick();
        TestSupport.settle();
        // The one-page form lives in a fragment container on the Login screen, not in a new
        // activity.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_fragment_container).getVisibility());
        String email = TestSupport.uniqueEmail().replace("@mail.test", "@mail.example.test");
        // the sign-in form shares the field ids: the fragment's fields are inside the container
        View form = login.findViewById(R.id.login_fragment_container);
        form.findViewById(R.id.hombreButton).performClick();
        ((EditText) form.findViewById(R.id.input_username)).setText("Pedro");
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        ((EditText) form.findViewById(R.id.input_password)).setText("secret12");
        // Without the terms accepted, this press creates no account and starts nothing.
        form.findViewById(R.id.btn_register).performClick();
        TestSupport.settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, form.findViewById(R.id.vous_devez_accepter_conditions).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        form.findViewById(R.id.privacy_terms_conditions).performClick();
        form.findViewById(R.id.btn_register).performClick();
        TestSupport.settle();

        open(RegistrarFoto.class, shadowOf(login).getNextStartedActivity());
        // Accepting the terms and pressing again must also hide the terms error.
        assertEquals(View.GONE, form.findViewById(R.id.vous_devez_accepter_conditions).getVisibility());
        UsuarioServidor u = saved();
        assertEquals("Pedro", u.getUsername());
        assertEquals("H", u.getSex());
        assertEquals(email, u.getEmail());
        assertFalse(savedJson().contains("secret12"));
        assertSignsIn(email, "secret12", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void anUnknownAccountCompletesItsProfileThenThePhotoStepStoresIt() {
        String email = TestSupport.uniqueEmail();
        // The account exists in Firebase but has no profile, so signing in sends it to the profile
        // completion screen, and that screen is reached only after the sign-in request answers.
        String uid = TestSupport.createAccount(email, "secret12");
        FirebaseAuth.getInstance().signOut();
        Login login = login();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        Activity rib = open(RegistrarInformacionesBasicas.class, awaitNext(login));

        type(rib, R.id.input_username, "Pedro");
        // A name without a sex is refused with both the error view and the toast.
        assertNull(click(rib, R.id.btn_register));
        assertEquals(View.VISIBLE, rib.findViewById(R.id.error_sex).getVisibility());
        assertEquals(rib.getString(R.string.sexo_porfavor), ShadowToast.getTextOfLatestToast());
        rib.findViewById(R.id.hombreButton).performClick();

        RegistrarFoto foto = open(RegistrarFoto.class, click(rib, R.id.btn_register));
        // No photo is picked, so the stored row has an empty profileImageUrl, a preferSex opposite
        // to the chosen "H", and the default birthday "1960-01-01".
        foto.findViewById(R.id.btn_registrar_foto).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(foto).getComponent().getClassName());
        Map<String, String> row = backend.users.get(uid);
        assertEquals("Pedro", row.get("username"));
        assertEquals(email, row.get("email"));
        assertEquals("H", row.get("sex"));
        assertEquals("F", row.get("preferSex"));
        assertEquals("1960-01-01", row.get("dateOfBirth"));
        assertEquals("", row.get("profileImageUrl"));
    }

    @Test
    public void thePhotoStepUploadsThePickedPhotoStoresTheProfileAndOpensTheDeck() throws Exception {
        String uid = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        UsuarioServidor me = new UsuarioServidor();
        me.setUsername("Lucía");
        me.setSex("F");
        me.setPreferSex("H");
        me.setDateOfBirth("1955-04-03");
        TestSupport.saveProfile(me);
        File png = tmp.newFile("face.png");
        // A real 40×30 PNG, so that the upload has a non-empty file to copy.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);

        RegistrarFoto foto = Robolectric.buildActivity(RegistrarFoto.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrarFoto.class)).setup().get();
        foto.findViewById(R.id.iv_registrar_foto).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing list item 1 of the photo dialog starts a chooser for a result, whose answer is
        // fed back as the PNG's file URI.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent chooser = shadowOf(foto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(foto).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The chooser intent is cleared, so awaitNext below only sees the screen started by the
        // register button.
        shadowOf(foto).clearNextStartedActivities();

        foto.findViewById(R.id.btn_registrar_foto).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(foto).getComponent().getClassName());
        // The photo step finishes itself after opening the main screen, so Back does not return to
        // it.
        assertTrue(foto.isFinishing());
        Map<String, String> row = backend.users.get(uid);
        assertEquals("Lucía", row.get("username"));
        assertEquals("1955-04-03", row.get("dateOfBirth"));
        // The stored URL is a file: URI to a non-empty copy, and the same URL is written to the
        // local profile.
        assertTrue(row.get("profileImageUrl").startsWith("file:"));
        File uploaded = new File(Uri.parse(row.get("profileImageUrl")).getPath());
        assertTrue(uploaded.isFile() && uploaded.length() > 0);
        assertEquals(row.get("profileImageUrl"), saved().getProfileImageUrl());
    }
}
