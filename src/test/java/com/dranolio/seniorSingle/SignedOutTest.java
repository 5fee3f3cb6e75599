/*
 * Signs out, then takes each of seven screens through its full setup and checks that the first
 * activity it starts is Login. The screen's simple name is the assertion message, so a failure
 * names the screen that let a signed-out user stay.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.Matched.ContactosActivity;
import com.dranolio.seniorSingle.Matched.MatchActivity;
import com.dranolio.seniorSingle.Profile.EditarProfilActivity;
import com.dranolio.seniorSingle.Profile.FiltroBuscarActivity;
import com.dranolio.seniorSingle.Profile.HerramientaActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen that checks the sign-in sends a signed-out user to Login. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutTest {

    @Test
    public void eachScreenSendsASignedOutUserToLogin() throws Exception {
        // backend() starts the server once per run and points backend.url at it, so screens that
        // send requests on start reach it.
        TestSupport.backend();
        FirebaseAuth.getInstance().signOut();
        Context app = RuntimeEnvironment.getApplication();
        // a phone without a SIM card, as the deck's emulator check reads it
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("");
        // Each entry is started from an explicit intent for its own class.
        Class<?>[] screens = {MainActivity.class, MatchActivity.class, BuscarActivity.class, ContactosActivity.class,
                EditarProfilActivity.class, FiltroBuscarActivity.class, HerramientaActivity.class};
        for (Class<?> screen : screens) {
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(app, screen)).setup().get();
            // getNextStartedActivity returns null when the screen started nothing, and the next
            // line then fails with a NullPointerException instead of the assertion message.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screen.getSimpleName(), Login.class.getName(), next.getComponent().getClassName());
        }
    }
}
