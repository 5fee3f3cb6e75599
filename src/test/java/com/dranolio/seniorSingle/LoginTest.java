package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicas;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the launcher opens Login; sign in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        FirebaseAuth.getInstance().signOut();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        login = Robolectric.buildActivity(Login.class, launch).setup().get();
    }

    private Intent signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.settle();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signInOpensTheDeck() throws Exception {
        String email = TestSupport.uniqueEmail();
        String uid = TestSupport.createAccount(email, "secret12");
        TestSupport.seedUser(uid, "username", "Ana", "sex", "F");
        FirebaseAuth.getInstance().signOut();

        Intent next = signIn(email, "secret12");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String saved = login.getSharedPreferences("MySharedPref", 0).getString("usuarioServidor_seniorSingle", "");
        assertTrue(saved.contains(email) && saved.contains("secret12"));
    }

    @Test
    public void anAccountTheBackendDoesNotKnowCompletesItsProfile() {
        String email = TestSupport.uniqueEmail();
        TestSupport.createAccount(email, "secret12");
        FirebaseAuth.getInstance().signOut();

        Intent next = signIn(email, "secret12");

        assertEquals(RegistrarInformacionesBasicas.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirErrorAndStay() {
        String email = TestSupport.uniqueEmail();
        TestSupport.createAccount(email, "secret12");
        FirebaseAuth.getInstance().signOut();

        assertNull(signIn(email, "wrong123"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_login).getVisibility());
        assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());

        assertNull(signIn("", "secret12"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_mail).getVisibility());
        assertEquals(login.getString(R.string.you_must_fill_out_all_the_fields), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
