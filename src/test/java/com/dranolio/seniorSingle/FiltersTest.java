/*
 * Tests the search filters screen FiltroBuscarActivity and what the deck and the search do with
 * the saved filters, using the local backend started in setUp. signIn creates a Firebase account
 * and saves on the device a woman's profile in a given country; seedMan adds a matching man on the
 * backend, optionally changed by extra fields. Tests open the filters from PerfilActivity or
 * BuscarActivity, pick a country, set the distance, the range bars and the switches, save, and
 * then check the criteriosBuscar JSON in MySharedPref, the MainActivity deck cached under
 * rowItems, or the BuscarActivity grid. Other tests cover when the distance shows, how country
 * suggestions match, and logging out.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.Profile.FiltroBuscarActivity;
import com.dranolio.seniorSingle.Profile.PerfilActivity;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.Pais;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The search filters, saved and used by the deck and the search; the country rules. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only started here; the returned backend is not used by these tests.
        TestSupport.backend();
    }

    /** Signs in a woman who lives in the given country and saves her profile on the device. */
    private void signIn(String paysCode) throws Exception {
        String uid = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        UsuarioServidor yo = new UsuarioServidor();
        yo.setUser_id(uid);
        yo.setIdBd(TestSupport.seedUser(uid, "sex", "F", "preferSex", "H", "paysCode", paysCode));
        yo.setSex("F");
        yo.setPreferSex("H");
        yo.setPaysCode(paysCode);
        // The man at latitude -13.0 differs by about 3.8 degrees, roughly 420 km at 111 km per
        // degree, beyond the 100 km chosen below; the default man, about 0.05 degrees away in each
        // direction, is within 10 km.
        yo.setLatitude("-9.20");
        yo.setLongtitude("-171.80");
        yo.setEmulator("no");
        TestSupport.saveProfile(yo);
    }

    /** A 65-year-old man with a photo and no children near the user, changed by the given fields. */
    private static String seedMan(String paysCode, String... changes) throws Exception {
        // The "m" prefix and a random UUID make the uid unique, so its presence in the cached deck
        // can be checked with contains.
        String uid = "m" + UUID.randomUUID();
        List<String> fields = new ArrayList<>(List.of("username", "Pedro", "sex", "H", "paysCode", paysCode,
                "latitude", "-9.25", "longtitude", "-171.85", "dateOfBirth", LocalDate.now().minusYears(65).toString(),
                "taille", "175", "poids", "80", "profileImageUrl", "file:/pedro.jpg", "enfants", "no_tengo_hijos"));
        // The changes are appended after the defaults; the tests use them to give one field a
        // different value or a different name.
        fields.addAll(List.of(changes));
        TestSupport.seedUser(uid, fields.toArray(new String[0]));
        return uid;
    }

    private FiltroBuscarActivity openFilters(Intent intent) {
        return Robolectric.buildActivity(FiltroBuscarActivity.class, intent).setup().get();
    }

    /**
     * Taps the filter button on the profile screen and builds the activity that the tap starts.
     */
    private FiltroBuscarActivity openFromProfile() {
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        perfil.findViewById(R.id.btn_filtro_buscar).performClick();
        return openFilters(shadowOf(perfil).getNextStartedActivity());
    }

    /**
     * Types a prefix, waits for exactly one suggestion, checks its name, then opens the dropdown
     * and taps its first row.
     */
    private static void pickCountry(FiltroBuscarActivity f, String typed, String name) {
        AppCompatAutoCompleteTextView country = f.findViewById(R.id.autoCompleteTextView);
        country.setText(typed);
        TestSupport.waitFor(() -> country.getAdapter().getCount() == 1);
        assertEquals(name, ((Pais) country.getAdapter().getItem(0)).getName());
        // Robolectric's windows report GONE, so the widget does not open its list by itself
        country.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
    }

    /** The user leaves the bar at min..max; on release the bar reports its range to its listener. */
    @SuppressWarnings("unchecked")
    private static void range(FiltroBuscarActivity f, int id, int min, int max) {
        RangeSeekBar<Integer> bar = f.findViewById(id);
        // Setting the values alone notifies no one; the bar's private listener field is read by
        // reflection and called with the new range, as a release would.
        bar.setSelectedMinValue(min);
        bar.setSelectedMaxValue(max);
        RangeSeekBar.OnRangeSeekBarChangeListener<Integer> listener = ReflectionHelpers.getField(bar, "listener");
        listener.onRangeSeekBarValuesChanged(bar, bar.getSelectedMinValue(), bar.getSelectedMaxValue());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads back the criteria JSON that the save button wrote.
     */
    private CriteriosBuscar saved() {
        return new Gson().fromJson(app.getSharedPreferences("MySharedPref", 0).getString("criteriosBuscar", ""),
                CriteriosBuscar.class);
    }

    @Test
    public void filtersAreSavedAndTheDeckShowsOnlyWhoMatches() throws Exception {
        signIn("TK");
        String match = seedMan("TK");
        // Each man here fails one filter set below: a woman, far away, 85 years old, 150 cm, 120
        // kg, no photo, children living with him, or another country.
        String[] others = {seedMan("TK", "sex", "F"), seedMan("TK", "latitude", "-13.0"),
                seedMan("TK", "dateOfBirth", LocalDate.now().minusYears(85).toString()), seedMan("TK", "taille", "150"),
                seedMan("TK", "poids", "120"), seedMan("TK", "profileImageUrl", ""),
                seedMan("TK", "enfants", "si_viven_conmigo"), seedMan("NU")};

        FiltroBuscarActivity f = openFromProfile();
        // Switching to men is saved as "H" in the expected string below.
        f.findViewById(R.id.switch_man).performClick();
        pickCountry(f, "tok", "Tokelau");
        // The distance row shows because Tokelau is the signed-in user's own country, TK.
        assertEquals(View.VISIBLE, f.findViewById(R.id.distancia).getVisibility());
        ((SeekBar) f.findViewById(R.id.distance)).setProgress(100);
        range(f, R.id.ageRangeSeekbar, 60, 75);
        range(f, R.id.alturaRangeSeekbar, 160, 190);
        range(f, R.id.pesoRangeSeekbar, 60, 90);
        f.findViewById(R.id.switch_image_yes).performClick();
        f.findViewById(R.id.switch_sin_hijos).performClick();
        // The labels follow the controls before saving, e.g. the range 60 to 75 shows as "60-75".
        assertEquals("100 Km", text(f.getWindow().getDecorView(), R.id.distance_text));
        assertEquals("60-75", text(f.getWindow().getDecorView(), R.id.age_range));
        assertEquals("160-190cm", text(f.getWindow().getDecorView(), R.id.altura_range));
        assertEquals("60-90kg", text(f.getWindow().getDecorView(), R.id.peso_range));
        // Opened from the profile, saving returns to PerfilActivity.
        f.findViewById(R.id.guardarBtn).performClick();

        assertEquals(PerfilActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        CriteriosBuscar c = saved();
        // Fields joined in getter order: sex wanted, country code and name, distance, age, height
        // and weight bounds, then the photo and no-children flags.
        assertEquals("H|TK|Tokelau|100|60|75|160|190|60|90|true|true", String.join("|", c.getJeVeuxConnaitre(),
                c.getPaysCode(), c.getPaysName(), c.getMaxDistance(), c.getMinAge(), c.getMaxAge(), c.getMinHauteur(),
                c.getMaxHauteur(), c.getMinPoids(), c.getMaxPoids(), "" + c.isSeulmentProfilsAvecPhotos(),
                "" + c.isSeulmentProfilsSansEnfants()));

        // Starting the deck fetches with the saved filters; the cached rowItems JSON is polled
        // until it holds the match's uid, then checked for every other uid.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        TestSupport.waitFor(() -> app.getSharedPreferences("MySharedPref", 0).getString("rowItems", "").contains(match));
        String deck = app.getSharedPreferences("MySharedPref", 0).getString("rowItems", "");
        for (String other : others) assertFalse(other, deck.contains(other));
    }

    @Test
    public void theSearchSendsTheSavedFiltersAndComesBackToThem() throws Exception {
        signIn("TK");
        app.getSharedPreferences("MySharedPref", 0).edit().putString("criteriosBuscar", new Gson().toJson(
                new CriteriosBuscar("H", "WF", "Wallis and Futuna", "1000", "90", "18", "250", "50", "250", "30", false, false))).commit();
        // With the WF criteria as saved, Pedro and Luis match but Ana does not, being a woman, so
        // the grid first shows 2.
        seedMan("WF");
        seedMan("WF", "username", "Luis", "enfants", "si_viven_conmigo");
        seedMan("WF", "username", "Ana", "sex", "F");

        BuscarActivity buscar = Robolectric.buildActivity(BuscarActivity.class, new Intent(app, BuscarActivity.class)).setup().get();
        RecyclerView grid = buscar.findViewById(R.id.rv_matchList);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        buscar.findViewById(R.id.filtroBuscarAc).performClick();
        FiltroBuscarActivity f = openFilters(shadowOf(buscar).getNextStartedActivity());
        assertEquals("Wallis and Futuna", text(f.getWindow().getDecorView(), R.id.autoCompleteTextView));
        f.findViewById(R.id.switch_sin_hijos).performClick();
        f.findViewById(R.id.guardarBtn).performClick();

        // Opened from the search, saving returns to BuscarActivity rather than to the profile.
        Intent back = shadowOf(f).getNextStartedActivity();
        assertEquals(BuscarActivity.class.getName(), back.getComponent().getClassName());
        BuscarActivity again = Robolectric.buildActivity(BuscarActivity.class, back).setup().get();
        RecyclerView grid2 = again.findViewById(R.id.rv_matchList);
        // With no children now required, Luis drops out and only Pedro is left.
        TestSupport.waitFor(() -> grid2.getAdapter().getItemCount() == 1);
        // The holder is created and bound directly so its name can be read.
        RecyclerView.ViewHolder card = grid2.getAdapter().createViewHolder(grid2, 0);
        grid2.getAdapter().bindViewHolder(card, 0);
        assertEquals("Pedro", text(card.itemView, R.id.buscar_item_name));
    }

    @Test
    public void distanceShowsOnlyForOwnCountryAndTheSavedDistanceIsRestored() throws Exception {
        signIn("TK");
        // Tokelau is the user's own country, with a saved distance of 250.
        app.getSharedPreferences("MySharedPref", 0).edit().putString("criteriosBuscar", new Gson().toJson(
                new CriteriosBuscar("H", "TK", "Tokelau", "250", "90", "18", "250", "50", "250", "30", false, false))).commit();

        FiltroBuscarActivity f = openFromProfile();
        AppCompatAutoCompleteTextView country = f.findViewById(R.id.autoCompleteTextView);
        assertEquals("Tokelau", country.getText().toString());
        // The user's own country is shown with its field disabled; cancelButton enables it and
        // hides itself.
        assertFalse(country.isEnabled());
        assertEquals(View.VISIBLE, f.findViewById(R.id.distancia).getVisibility());
        assertEquals("250 Km", text(f.getWindow().getDecorView(), R.id.distance_text));
        assertEquals(250, ((SeekBar) f.findViewById(R.id.distance)).getProgress());

        f.findViewById(R.id.cancelButton).performClick();
        assertTrue(country.isEnabled());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.cancelButton).getVisibility());
        pickCountry(f, "wal", "Wallis and Futuna");
        // Another country hides the distance row.
        assertEquals(View.GONE, f.findViewById(R.id.distancia).getVisibility());
        f.findViewById(R.id.guardarBtn).performClick();
        assertEquals("WF", saved().getPaysCode());

        FiltroBuscarActivity reopened = openFromProfile();
        assertEquals("Wallis and Futuna", text(reopened.getWindow().getDecorView(), R.id.autoCompleteTextView));
        assertEquals(View.GONE, reopened.findViewById(R.id.distancia).getVisibility());
        // Reopening restores the saved foreign country with the distance hidden and cancelButton
        // visible.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void logOutSignsOutAndOpensLogin() throws Exception {
        signIn("TK");
        FiltroBuscarActivity f = openFromProfile();
        View logout = null;
        // Finds the touchable TextView whose text is "Log out"; if several match, the last one
        // wins.
        for (View v : f.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "Log out".contentEquals(((TextView) v).getText())) logout = v;
        }
        logout.performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        assertTrue(f.isFinishing());
    }

    @Test
    public void countrySuggestionsMatchTheStartOfTheNameInAnyCase() throws Exception {
        signIn("TK");
        FiltroBuscarActivity f = openFromProfile();
        AppCompatAutoCompleteTextView country = f.findViewById(R.id.autoCompleteTextView);
        // Matching is by name start in any case: "FIN" finds Finland, "lan" finds nothing though
        // names contain it, and "fi" is expected to give no suggestion even though Fiji and
        // Finland both start with it.
        String[][] cases = {{"FIN", "Finland"}, {"lan", ""}, {"fra", "France"}, {"fi", ""}, {"fij", "Fiji"}};
        for (String[] c : cases) {
            country.setText(c[0]);
            // Waits for 0 suggestions when no name is expected, 1 otherwise.
            TestSupport.waitFor(() -> country.getAdapter().getCount() == (c[1].isEmpty() ? 0 : 1));
            if (!c[1].isEmpty()) assertEquals(c[1], ((Pais) country.getAdapter().getItem(0)).getName());
        }
        country.showDropDown();
        // Builds the dropdown's first row from its adapter to check the name it displays.
        View row = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter().getView(0, null,
                ShadowListPopupWindow.getLatestListPopupWindow().getListView());
        assertEquals("Fiji", text(row, R.id.text_view_name));
    }
}
