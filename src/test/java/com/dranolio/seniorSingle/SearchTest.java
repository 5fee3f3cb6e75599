/*
 * Exercises the nearby-search screen against the test backend: paging and text filtering of the
 * result grid, sending the phone's location when the profile has none, applying saved search
 * criteria, and the location-permission prompt. Each test seeds backend users, saves the current
 * profile and criteria into "MySharedPref" through open, then builds BuscarActivity and reads the
 * grid through names. PlaceGeocoder replaces Geocoder for the whole class, and its static fields
 * are shared state that tests set before opening the screen. Results that depend on backend
 * answers are polled with TestSupport.waitFor.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.Profile.FiltroBuscarActivity;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

/** BuscarActivity: the nearby search, and its rules: saved criteria, backend filters, location permission. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.PlaceGeocoder.class)
public class SearchTest {

    /** Reverse-geocodes every place to one address (ShadowGeocoder keeps its answer per instance). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static because the activity creates its own Geocoder instances. It is set only by the
         * grid test, and an unset address is returned as a null element.
         */
        static Address address;
        /**
         * Reset to true before every test. It answers isPresent, and the geocoder-less test sets
         * it to false.
         */
        static boolean present;

        @Implementation
        protected static boolean isPresent() {
            return present;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and the max count are ignored, so every fix resolves to the same
            // address.
            return Collections.singletonList(address);
        }
    }

    private BackendServer server;
    private String uid;
    private UsuarioServidor me;

    @Before
    public void setUp() throws Exception {
        PlaceGeocoder.present = true;
        server = TestSupport.backend();
        // Each test gets a fresh account, and the uid also suffixes the seeded users' ids so that
        // different tests do not collide.
        uid = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        me = new UsuarioServidor();
        me.setUser_id(uid);
        // The backend row's id becomes idBd, which links the local profile to the seeded row.
        me.setIdBd(TestSupport.seedUser(uid, "username", "Me", "sex", "H", "preferSex", "F"));
        // "0.0" for both coordinates is what the location tests treat as an unknown position that
        // the screen must fill in.
        me.setLatitude("0.0");
        me.setLongtitude("0.0");
    }

    /** Saves the profile and the criteria as the filter screen does, then opens the search. */
    private BuscarActivity open(CriteriosBuscar criterios) {
        TestSupport.saveProfile(me);
        // commit writes synchronously, so the criteria are stored before the activity reads them
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).edit()
                .putString("criteriosBuscar", new Gson().toJson(criterios)).commit();
        return Robolectric.buildActivity(BuscarActivity.class).setup().get();
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of reading visible rows, so items
            // that are off screen are also named. Every holder is created with view type 0.
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.buscar_item_name)).getText().toString());
        }
        return names;
    }

    /** A finger drags the grid up slowly until its last card shows completely. */
    private static void scrollToBottom(RecyclerView grid) {
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        int n = 0;
        do {
            long down = SystemClock.uptimeMillis();
            // The drag runs from 90% down to 10% of the grid height in eight steps of 10%, 100 ms
            // apart, and lifts at 900 ms.
            float x = grid.getWidth() / 2f, y = grid.getHeight() * 0.9f;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 8; i++) {
                y -= grid.getHeight() * 0.1f;
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, x, y, 0));
            // Draining the main looper after each drag lets the scroll and any page load it
            // triggers take effect before the position check.
            shadowOf(Looper.getMainLooper()).idle();
        } while (layout.findLastCompletelyVisibleItemPosition() < grid.getAdapter().getItemCount() - 1 && ++n < 40);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the default 470dp shows no card whole
    public void nearbyGridPagesSearchesLocatesAndOpensFilters() throws Exception {
        // The 25 users are named Ann00 to Ann24 and stored with "AQ", while the criteria use "aq",
        // so the country match ignores case.
        for (int i = 0; i < 25; i++) TestSupport.seedUser("aq" + i + "-" + uid, "username", String.format("Ann%02d", i), "sex", "F", "paysCode", "AQ");
        CriteriosBuscar criterios = new CriteriosBuscar();
        criterios.setPaysCode("aq");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Calle Mayor");
        address.setLocality("Madrid");
        address.setCountryName("Spain");
        address.setCountryCode("ES");
        address.setPostalCode("28013");
        address.setLatitude(40.4168);
        address.setLongitude(-3.7038);
        PlaceGeocoder.address = address;

        BuscarActivity activity = open(criterios);
        RecyclerView grid = activity.findViewById(R.id.rv_matchList);
        // The first page holds 20 users, and scrolling to the bottom loads the other 5.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        assertEquals("Ann00", names(grid).get(0));
        scrollToBottom(grid);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 25);
        // A second scroll to the bottom must not add anything, since all 25 are already loaded.
        scrollToBottom(grid);
        TestSupport.settle();
        assertEquals(25, grid.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.searchBar);
        // The filter runs on the loaded list as the text changes and ignores case. "ann2" matches
        // Ann20 to Ann24 only, because Ann02 reads "ann02" and Ann12 reads "ann12".
        search.setText("ann2x");
        assertEquals(0, grid.getAdapter().getItemCount());
        search.setText("ann2");
        assertEquals(List.of("Ann20", "Ann21", "Ann22", "Ann23", "Ann24"), names(grid));
        search.setText("");
        assertEquals(25, grid.getAdapter().getItemCount());

        // The location is unknown, so the search takes it, reverse-geocodes it and sends it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4169);
        fix.setLongitude(-3.7035);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        Map<String, String> row = server.users.get(uid);
        TestSupport.waitFor(() -> "Madrid".equals(row.get("ville")));
        assertEquals("ES", row.get("paysCode"));
        assertEquals("Calle Mayor", row.get("rue"));
        // The latitude sent is the geocoded address's 40.4168, not the fix's 40.4169, so the
        // address replaces the raw fix.
        assertEquals("40.4168", row.get("latitude"));
        assertEquals("28013", row.get("cp"));
        assertTrue(activity.getSharedPreferences("MySharedPref", 0).getString("usuarioServidor_seniorSingle", "").contains("Madrid"));

        activity.findViewById(R.id.filtroBuscarAc).performClick();
        Intent filters = shadowOf(activity).getNextStartedActivity();
        assertEquals(FiltroBuscarActivity.class.getName(), filters.getComponent().getClassName());
        // The filter screen is opened with "orig" set to "busc".
        assertEquals("busc", filters.getStringExtra("orig"));
    }

    @Test
    public void withoutAGeocoderTheFirstFixIsSentAndTheGpsStops() throws Exception {
        PlaceGeocoder.present = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(new CriteriosBuscar());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4169);
        fix.setLongitude(-3.7035);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        Map<String, String> row = server.users.get(uid);
        // With no geocoder, the fix's own latitude 40.4169 is sent as it is.
        TestSupport.waitFor(() -> "40.4169".equals(row.get("latitude")));

        // Walking on: the next fix is neither taken nor sent.
        Location next = new Location(fix);
        next.setLatitude(40.4200);
        next.setTime(fix.getTime() + 5000);
        // The second fix is 5 s later in both wall-clock time and elapsed time (5_000_000_000 ns),
        // so it is a newer fix, and still the stored latitude stays 40.4169.
        next.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
        shadowOf(locationManager).simulateLocation(next);
        TestSupport.settle();
        assertEquals("40.4169", row.get("latitude"));
    }

    /** A woman of 70 in Bouvet Island, 3 km from me, 165 cm, 65 kg, with a photo and no children; then the changes. */
    private void seedWoman(String name, String... changes) throws Exception {
        // Keys and values alternate, so each change replaces the value right after its key. A
        // change must name a key in this list, since a missing key gives indexOf −1 and would
        // overwrite the first entry. A year of now minus 70 with "-01-01" makes her 70 on any
        // date.
        List<String> row = new ArrayList<>(List.of("username", name, "sex", "F", "paysCode", "BV",
                "dateOfBirth", (java.time.LocalDate.now().getYear() - 70) + "-01-01", "taille", "165", "poids", "65",
                "profileImageUrl", "file:///photo.jpg", "enfants", "no_tengo_hijos", "latitude", "-54.45", "longtitude", "3.36"));
        for (int i = 0; i < changes.length; i += 2) row.set(row.indexOf(changes[i]) + 1, changes[i + 1]);
        TestSupport.seedUser(name + "-" + uid, row.toArray(new String[0]));
    }

    @Test
    public void theSavedCriteriaReachTheBackendAndOnlyMatchingProfilesShow() throws Exception {
        // Each other woman differs from Keep in exactly one field, so only Keep showing means
        // every one of those fields is filtered.
        seedWoman("Keep");
        seedWoman("Man", "sex", "H");
        seedWoman("Abroad", "paysCode", "NO");
        seedWoman("Far", "latitude", "-53.42");
        seedWoman("Young", "dateOfBirth", "1990-01-01");
        seedWoman("Old", "dateOfBirth", "1930-01-01");
        seedWoman("Short", "taille", "140");
        seedWoman("Tall", "taille", "190");
        seedWoman("Light", "poids", "45");
        seedWoman("Heavy", "poids", "95");
        seedWoman("NoPhoto", "profileImageUrl", "");
        seedWoman("Kids", "enfants", "si_viven_conmigo");
        me.setPaysCode("bv");
        // Being 0.03° of latitude from the women, about 3.3 km, gives the "3 km" on Keep's card.
        // Far at −53.42 is a whole degree, about 111 km, away.
        me.setLatitude("-54.42");
        me.setLongtitude("3.36");
        CriteriosBuscar criterios = new CriteriosBuscar("F", "bv", "Bouvet Island", "50", "75", "60", "180", "150",
                "80", "50", true, true);

        RecyclerView grid = open(criterios).findViewById(R.id.rv_matchList);

        // Waiting for the first item and then settling lets any later answer arrive, so a
        // filtered-out user appearing late would still fail the list check.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        TestSupport.settle();
        assertEquals(List.of("Keep"), names(grid));
        RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(0);
        assertEquals("70", ((TextView) card.itemView.findViewById(R.id.buscar_item_age)).getText().toString());
        assertEquals("3 km", ((TextView) card.itemView.findViewById(R.id.buscar_item_distance)).getText().toString());
    }

    @Test
    public void withoutLocationPermissionItIsAskedForAndARefusalIsExplained() {
        BuscarActivity activity = open(new CriteriosBuscar());
        // No permission was granted, so opening the screen requests fine location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked));

        // Refused: the GPS pop-up explains, and its Allow button asks again.
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        // The popup's OK button closes it and makes a fresh permission request, which is a
        // different object from the first.
        popup.findViewById(R.id.okButton).performClick();
        assertFalse(popup.isShowing());
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        // Answered "granted" while the permission is still not held: the denial toast shows.
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission is still not held even though the answer says granted, so the screen
        // shows the denial toast.
        assertEquals(activity.getString(R.string.location_permission_denied_you_have_to_give_permission_inorder_to_know_the_user_range),
                ShadowToast.getTextOfLatestToast());
        // No position was ever sent, so the row's latitude is still empty.
        assertEquals("", server.users.get(uid).get("latitude"));
    }
}
