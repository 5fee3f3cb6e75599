/*
 * Checks the bottom navigation bar shared by five screens. From the deck, each item starts its own
 * screen, and on every screen the bar marks that screen's own item as selected. tap clicks an item
 * inside the bar view and reports which activity, if any, the click started.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.Matched.ContactosActivity;
import com.dranolio.seniorSingle.Matched.MatchActivity;
import com.dranolio.seniorSingle.Profile.PerfilActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom bar reaches each of its five screens and marks the one shown. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Taps the item of the screen's bottom bar; returns the screen it started, if any. */
    private static String tap(Activity screen, int item) {
        // The item is looked up inside topNavViewBar, so the click lands on the bar's own menu
        // item view.
        screen.findViewById(R.id.topNavViewBar).findViewById(item).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null means the tap started no activity, as happens for the item of the screen already
        // shown.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theBottomBarOpensEachScreen() throws Exception {
        TestSupport.backend();
        TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        // A device without a SIM reports an empty operator name (Robolectric's default is null).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
        MainActivity deck = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the deck's start-up work finish before the taps are made.
        TestSupport.settle();

        assertEquals(PerfilActivity.class.getName(), tap(deck, R.id.nav_profile));
        // The deck's own item starts nothing.
        assertNull(tap(deck, R.id.nav_deck));
        assertEquals(MatchActivity.class.getName(), tap(deck, R.id.nav_matches));
        assertEquals(BuscarActivity.class.getName(), tap(deck, R.id.nav_nearby));
        assertEquals(ContactosActivity.class.getName(), tap(deck, R.id.nav_messages));

        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        // From another screen, the deck item does open MainActivity.
        assertEquals(MainActivity.class.getName(), tap(profile, R.id.nav_deck));

        Class<?>[] screens = {PerfilActivity.class, MainActivity.class, MatchActivity.class, BuscarActivity.class,
                ContactosActivity.class};
        // screens and items are parallel arrays: entry i is the item that screen i should show as
        // selected.
        int[] items = {R.id.nav_profile, R.id.nav_deck, R.id.nav_matches, R.id.nav_nearby, R.id.nav_messages};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            BottomNavigationView bar = screen.findViewById(R.id.topNavViewBar);
            // The screen's simple name is the failure message, so a failure names the screen that
            // marks the wrong item.
            assertEquals(screens[i].getSimpleName(), items[i], bar.getSelectedItemId());
        }
    }
}
