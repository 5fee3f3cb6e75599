/*
 * Tests the signed-in user's own profile screen and its editor. setUp seeds a backend row for
 * Carmen, signs in through TestSupport and starts PerfilActivity, keeping its controller so a test
 * can pause and resume it after editing. open taps a field and returns its AlertDialog, choose
 * picks a list entry, ok presses OK, and find locates the input widget inside a dialog's view
 * tree. The editor tests set fields, the country and the photo slots, save, and then compare the
 * backend row and the MySharedPref JSON; the last test checks that bad names and cities keep their
 * dialog open.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dranolio.seniorSingle.Profile.EditarProfilActivity;
import com.dranolio.seniorSingle.Profile.FiltroBuscarActivity;
import com.dranolio.seniorSingle.Profile.HerramientaActivity;
import com.dranolio.seniorSingle.Profile.PerfilActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Map;

/** The own profile and editing it (dialogs, country, photo slots, save). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String uid;
    /**
     * Seventy years and one day before today, so the birthday has already passed and the age shown
     * is exactly 70 on any run date.
     */
    private final String birthday = LocalDate.now().minusYears(70).minusDays(1).toString();
    /**
     * Kept as a controller rather than just the activity, so the save test can pause and resume
     * the profile.
     */
    private ActivityController<PerfilActivity> perfil;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        String email = TestSupport.uniqueEmail();
        uid = TestSupport.createAccount(email, "secret12");
        // The profile comes from the backend's row at sign-in; slot 4's photo is marked face-less.
        TestSupport.seedUser(uid, "username", "Carmen", "sex", "F", "preferSex", "H",
                "dateOfBirth", birthday, "ville", "Sevilla", "imgesSospechosas", "4", "taille", "170", "poids", "70");
        TestSupport.signIn(email, "secret12");
        perfil = Robolectric.buildActivity(PerfilActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class)).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * or null if there is none. It is used to reach the single input inside each dialog.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a card or slot and returns the dialog it opens. */
    private static AlertDialog open(Activity a, int id) {
        // The click opens the dialog, and settling lets it show before the latest dialog is read.
        a.findViewById(id).performClick();
        TestSupport.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the list entry at index item in the field's dialog and checks that the choice closes
     * the dialog without an OK press.
     */
    private static void choose(Activity a, int id, int item) {
        AlertDialog dialog = open(a, id);
        shadowOf(dialog.getListView()).performItemClick(item);
        TestSupport.settle();
        assertFalse(dialog.isShowing());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /**
     * Clicks the edit button on the profile and builds the editor from the intent the profile
     * started, so its extras arrive as they would in the app.
     */
    private EditarProfilActivity openEditor() {
        perfil.get().findViewById(R.id.btn_editar_perfil).performClick();
        Intent next = shadowOf(perfil.get()).getNextStartedActivity();
        return Robolectric.buildActivity(EditarProfilActivity.class, next).setup().get();
    }

    @Test
    public void ownProfileShowsTheUserAndOpensItsThreeScreens() {
        PerfilActivity p = perfil.get();
        assertEquals("Carmen", text(p, R.id.perfil_nombre));
        // 70 comes from a birthday one day past seventy years, joined with the seeded city.
        assertEquals("70, Sevilla", text(p, R.id.perfil_edad_ville));

        int[] buttons = {R.id.btn_editar_perfil, R.id.btn_filtro_buscar, R.id.btn_herramientas};
        Class<?>[] screens = {EditarProfilActivity.class, FiltroBuscarActivity.class, HerramientaActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity consumes each intent, so every click is checked against its
            // own screen.
            p.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachFieldIsEditedAndSavedToTheBackendAndTheDevice() throws Exception {
        EditarProfilActivity e = openEditor();
        // The editor starts from the seeded birthday in ISO form.
        assertEquals(birthday, text(e, R.id.birthday));

        AlertDialog name = open(e, R.id.usernameBtnEditProfile);
        find(name.getWindow().getDecorView(), EditText.class).setText("María José");
        ok(name);
        AlertDialog city = open(e, R.id.cityBtnEditProfile);
        find(city.getWindow().getDecorView(), EditText.class).setText("Málaga");
        ok(city);
        AlertDialog height = open(e, R.id.heightBtnEditProfile);
        find(height.getWindow().getDecorView(), NumberPicker.class).setValue(181);
        ok(height);
        AlertDialog weight = open(e, R.id.weightBtnEditProfile);
        find(weight.getWindow().getDecorView(), NumberPicker.class).setValue(77);
        ok(weight);
        AlertDialog birthday = open(e, R.id.birthdayBtnEditProfile);
        // DatePicker months count from zero, so month 4 is May and the field reads 1950-05-20.
        find(birthday.getWindow().getDecorView(), DatePicker.class).updateDate(1950, 4, 20);
        ok(birthday);
        // List indices map to stored codes: job entry 15 saves occupation jubilado_a and situation
        // entry 2 saves etat veuf, as checked below.
        choose(e, R.id.jobBtnEditProfile, 15);
        choose(e, R.id.formationBtnEditProfile, 5);
        choose(e, R.id.childrenBtnEditProfile, 1);
        choose(e, R.id.smokingBtnEditProfile, 0);
        choose(e, R.id.drinkingBtnEditProfile, 1);
        choose(e, R.id.situationBtnEditProfile, 2);
        AlertDialog description = open(e, R.id.descriptionBtnEditProfile);
        find(description.getWindow().getDecorView(), EditText.class).setText("Me gusta bailar");
        ok(description);
        // Switches Carmen to a man, which the saved row shows as sex H and preferSex F.
        e.findViewById(R.id.switch_man).performClick();

        AppCompatAutoCompleteTextView country = e.findViewById(R.id.autoCompleteTextView);
        country.setText("nau");
        // The country adapter filters asynchronously; nau leaves one entry, Nauru.
        TestSupport.waitFor(() -> country.getAdapter().getCount() == 1);
        // Robolectric's windows report GONE, so the widget does not open its list by itself
        country.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
        assertEquals("Nauru", country.getText().toString());
        // After a pick, the country field is disabled and the cancel button is shown.
        assertFalse(country.isEnabled());
        assertEquals(View.VISIBLE, e.findViewById(R.id.cancelButton).getVisibility());

        assertEquals("María José", text(e, R.id.username));
        assertEquals("181 cm", text(e, R.id.height));
        assertEquals("1950-05-20", text(e, R.id.birthday));
        assertEquals(e.getString(R.string.jubilado_a), text(e, R.id.job));
        assertEquals(e.getString(R.string.veuf), text(e, R.id.situation));

        e.findViewById(R.id.saveAndBackFragment).performClick();
        assertEquals(e.getString(R.string.guardado), ShadowToast.getTextOfLatestToast());
        Map<String, String> row = TestSupport.backend().users.get(uid);
        // The save reaches the backend asynchronously; the username is waited on, then the other
        // fields are read.
        TestSupport.waitFor(() -> "María José".equals(row.get("username")));
        // Nauru is stored by its code NR, and imgesSospechosas keeps the seeded 4 because no photo
        // changed.
        String[][] expected = {{"ville", "Málaga"}, {"taille", "181"}, {"poids", "77"},
                {"dateOfBirth", "1950-05-20"}, {"occupation", "jubilado_a"}, {"niveau", "universidad"},
                {"enfants", "si_pero_no_viven_conmigo"}, {"fumer", "nunca"}, {"alcool", "a_veces"},
                {"etat", "veuf"}, {"description", "Me gusta bailar"}, {"sex", "H"}, {"preferSex", "F"},
                {"paysCode", "NR"}, {"imgesSospechosas", "4"}};
        // The field name serves as the failure message.
        for (String[] field : expected) assertEquals(field[0], field[1], row.get(field[0]));
        String saved = e.getSharedPreferences("MySharedPref", 0).getString("usuarioServidor_seniorSingle", "");
        assertTrue(saved.contains("\"paysName\":\"Nauru\"") && saved.contains("\"etat\":\"veuf\""));

        // The profile shows the edited name after a pause and resume.
        perfil.pause().resume();
        assertEquals("María José", text(perfil.get(), R.id.perfil_nombre));
    }

    @Test
    public void photoSlotsTakeCameraAndGalleryPhotosMarkFacelessOnesAndUpload() throws Exception {
        EditarProfilActivity e = openEditor();
        // A plain one-colour bitmap used for both slots; it has no face in it.
        Bitmap plain = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(40, 120, 200));

        // slot 2 from the gallery
        AlertDialog options = open(e, R.id.image_view_2);
        // Three options: index 0 is the camera, 1 the gallery and 2 deletes the photo, as the taps
        // below use them.
        assertEquals(3, options.getListView().getCount());
        shadowOf(options.getListView()).performItemClick(1);
        Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plain.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked URI is backed by the PNG bytes, so the editor can open it as if it came from
        // the media store.
        shadowOf(e.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) e.findViewById(R.id.image_view_2)).getDrawable());
        // A filled slot clears its number label.
        assertEquals("", text(e, R.id.image_textView_2));

        // slot 1 from the camera, then deleted again
        shadowOf(open(e, R.id.image_view_1).getListView()).performItemClick(0);
        Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera hands back its picture as the data extra.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", plain));
        assertEquals("", text(e, R.id.image_textView_1));
        shadowOf(open(e, R.id.image_view_1).getListView()).performItemClick(2);
        // Deleting the photo brings back the slot's label 1.
        assertEquals("1", text(e, R.id.image_textView_1));

        e.findViewById(R.id.saveAndBackFragment).performClick();
        Map<String, String> row = TestSupport.backend().users.get(uid);
        // Slot 2's upload is stored as a file: URL; waiting on it means the save has reached the
        // row.
        TestSupport.waitFor(() -> row.get("profileImageUrl2").startsWith("file:"));
        // both photos have no face: slot 2 stays marked, slot 1 lost its mark with its photo
        assertEquals("42", row.get("imgesSospechosas"));
        // Slot 1's URL column is emptied by the deletion.
        assertEquals("", row.get("profileImageUrl"));
        String saved = e.getSharedPreferences("MySharedPref", 0).getString("usuarioServidor_seniorSingle", "");
        // The device copy holds the same uploaded URL.
        assertTrue(saved.contains(row.get("profileImageUrl2")));
    }

    @Test
    public void nameAndCityDialogsRefuseBadInputAndStayOpen() {
        EditarProfilActivity e = openEditor();
        // Each case gives the button, the typed text, the expected toast message, the field id and
        // that field's unchanged value.
        Object[][] cases = {
                {R.id.usernameBtnEditProfile, "aaaa", R.string.invalid_first_name, R.id.username, "Carmen"},
                {R.id.usernameBtnEditProfile, "Ana2", R.string.invalid_username_enter_valid_username_and_click_on_Continue, R.id.username, "Carmen"},
                {R.id.cityBtnEditProfile, "", R.string.invalid_ville_name, R.id.city, "Sevilla"},
                {R.id.cityBtnEditProfile, "Par!s", R.string.invalid_ville_enter_valid_ville_and_click_on_Continue, R.id.city, "Sevilla"}};
        // Each rejected OK must keep the dialog open, show its toast and leave the field's text as
        // seeded. The dialog is then dismissed so the next case opens a fresh one.
        for (Object[] c : cases) {
            AlertDialog dialog = open(e, (int) c[0]);
            find(dialog.getWindow().getDecorView(), EditText.class).setText((String) c[1]);
            ok(dialog);
            assertTrue(dialog.isShowing());
            assertEquals(e.getString((int) c[2]), ShadowToast.getTextOfLatestToast());
            assertEquals(c[4], text(e, (int) c[3]));
            dialog.dismiss();
        }
    }
}
