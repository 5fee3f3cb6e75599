/*
 * Drives the sign-up screens under Robolectric and checks which inputs each one refuses, which
 * error view and toast it shows, and what profile ends up in the "MySharedPref" store. Each test
 * builds one screen, fills fields and presses a button through submit, and reads the outcome
 * through assertRefused and saved. A refused press must start no screen, show the named error
 * view, and leave exactly the expected toast. The same name rules are checked on three screens,
 * and the birthday checks cover the age screen's upper bound and the profile completion's date
 * dialog.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranolio.seniorSingle.Login.Login;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicas;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail1Name;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail3Edad;
import com.dranolio.seniorSingle.Login.RegistrarInformacionesBasicasMail4Email;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The sign-up screens' checks: username, e-mail, password, terms; the age bound and the birthday. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the backend that TestSupport provides and with no Firebase user,
        // so screens that look at the signed-in account all begin signed out.
        TestSupport.backend();
        FirebaseAuth.getInstance().signOut();
    }

    /** Types the values into the fields and presses the button; returns the screen started, if any. */
    private static Intent submit(Activity a, View root, int button, Object... idValues) {
        for (int i = 0; i < idValues.length; i += 2) {
            ((EditText) root.findViewById((Integer) idValues[i])).setText((String) idValues[i + 1]);
        }
        // Clearing the toast record before the click means the latest toast afterwards can only
        // come from this press, and assertRefused relies on that.
        ShadowToast.reset();
        root.findViewById(button).performClick();
        TestSupport.settle();
        // This consumes the started intent, so a later submit on the same activity sees only the
        // screen started by its own press.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertRefused(Intent next, View root, int errorView, int toast) {
        assertNull(next);
        assertEquals(View.VISIBLE, root.findViewById(errorView).getVisibility());
        // A toast id of 0 means no toast is expected at all: the latest toast text must then be
        // null, which works only because submit reset the record.
        assertEquals(toast == 0 ? null : root.getContext().getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Decodes the profile the screens store as JSON under "usuarioServidor_seniorSingle". Tests
     * call it only after a screen has saved.
     */
    private static UsuarioServidor saved() {
        return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0)
                .getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
    }

    @Test
    public void theNameScreensRefuseSymbolsDigitsAndOneRepeatedLetter() {
        Activity name = Robolectric.buildActivity(RegistrarInformacionesBasicasMail1Name.class).setup().get();
        View root = name.getWindow().getDecorView();
        // The symbol and digit cases share the username message, while a name made of one repeated
        // letter gets the first-name message instead.
        int user = R.id.input_username, go = R.id.btn_register, bad = R.string.invalid_username_enter_valid_username_and_click_on_Continue;
        assertRefused(submit(name, root, go, user, "Ana3"), root, R.id.error_user_name_2, bad);
        assertRefused(submit(name, root, go, user, "Ana@home"), root, R.id.error_user_name_2, bad);
        // "aaaa" is only letters, so the pattern passes, but it repeats one letter and is refused
        // with a different message from the digit and symbol cases.
        assertRefused(submit(name, root, go, user, "aaaa"), root, R.id.error_user_name_2,
                R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue);
        // typing hides the error again
        ((EditText) root.findViewById(user)).setText("Jean-Luc O'Neil");
        // Setting new text alone, with no press, must hide the error view that the last refusal
        // showed.
        assertEquals(View.GONE, root.findViewById(R.id.error_user_name_2).getVisibility());
        // With no id/text pairs this presses with the text already typed. Hyphen, apostrophe and
        // space pass, and the name is stored exactly as typed.
        assertNotNull(submit(name, root, go));
        assertEquals("Jean-Luc O'Neil", saved().getUsername());

        // the profile completion checks the same rules after the sex
        Activity rib = Robolectric.buildActivity(RegistrarInformacionesBasicas.class).setup().get();
        View form = rib.getWindow().getDecorView();
        // Choosing a sex first makes the name the first check that fails on this screen.
        rib.findViewById(R.id.mujerButton).performClick();
        // An empty name uses the other error view, error_user_name, and shows no toast, which the
        // 0 expresses.
        assertRefused(submit(rib, form, go, user, ""), form, R.id.error_user_name, 0);
        assertRefused(submit(rib, form, go, user, "Ana_1"), form, R.id.error_user_name_2, bad);
        // "ZZ" checks that the repeated-letter rule also catches a two-letter name.
        assertRefused(submit(rib, form, go, user, "ZZ"), form, R.id.error_user_name_2,
                R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue);
    }

    @Test
    public void theEmailScreenRefusesBadAddressesShortPasswordsAndATakenAddress() {
        // The address is registered and then signed out, so the screen starts with no user and can
        // only learn that the address is taken from Firebase.
        String taken = TestSupport.uniqueEmail();
        TestSupport.createAccount(taken, "secret12");
        FirebaseAuth.getInstance().signOut();
        Activity mail = Robolectric.buildActivity(RegistrarInformacionesBasicasMail4Email.class).setup().get();
        View root = mail.getWindow().getDecorView();
        int email = R.id.input_email, pw = R.id.input_password, go = R.id.btn_register;

        // The password field is filled here, and the loop below leaves it as "secret12" because it
        // sets only the e-mail.
        assertRefused(submit(mail, root, go, email, "", pw, "secret12"), root, R.id.error_mail, 0);
        // The three addresses lack a dot after the @, have a digit in the last label, and contain
        // a space.
        for (String address : new String[] {"ana@mail", "ana@mail.c0m", "ana mail@mail.com"}) {
            assertRefused(submit(mail, root, go, email, address), root, R.id.error_mail,
                    R.string.invalid_email_address_enter_valid_email_id_and_click_on_Continue);
        }
        // A five-character password is refused even with a valid address, and no account gets
        // created, as the next assertion shows.
        assertRefused(submit(mail, root, go, email, "ana.b-c@mail.com", pw, "12345"), root, R.id.error_password_2,
                R.string.invalid_password_enter_valid_password_and_click_on_Continue);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A six-character password gets past the password check, so this refusal comes from
        // Firebase reporting the address as taken.
        assertNull(submit(mail, root, go, email, taken, pw, "123456"));
        // Only a toast reports the taken address, and the signed-out state after it shows that the
        // failed creation did not sign anyone in.
        assertEquals(mail.getString(R.string.mail_ya_existe), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void theOnePageFormChecksSexFieldsPatternsAndTerms() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_registro_una_pagina).performClick();
        TestSupport.settle();
        // Both forms on the Login screen share field ids, so every lookup goes through the
        // one-page form's container.
        View form = login.findViewById(R.id.login_fragment_container);
        int go = R.id.btn_register, user = R.id.input_username, email = R.id.input_email, pw = R.id.input_password;
        String free = TestSupport.uniqueEmail();

        // With nothing filled, the terms are the first thing refused, and the label next to them
        // turns red.
        assertRefused(submit(login, form, go), form, R.id.vous_devez_accepter_conditions, 0);
        assertEquals(login.getColor(R.color.red), ((TextView) form.findViewById(R.id.estoy_de_acuerdo)).getCurrentTextColor());
        form.findViewById(R.id.privacy_terms_conditions).performClick();
        // Once the terms are accepted and every field is filled, the missing sex becomes the first
        // failure.
        assertRefused(submit(login, form, go, user, "Pedro", email, free, pw, "secret12"), form, R.id.error_sex, R.string.sexo_porfavor);
        form.findViewById(R.id.hombreButton).performClick();
        // The username "Pedro" is still in the field from the previous submit, so only the mail
        // error shows, carrying the fill-everything message.
        assertRefused(submit(login, form, go, email, ""), form, R.id.error_mail, R.string.you_must_fill_out_all_the_fields);
        assertEquals(View.GONE, form.findViewById(R.id.error_user_name).getVisibility());
        assertRefused(submit(login, form, go, email, free, user, "Pedro7"), form, R.id.error_user_name_2,
                R.string.invalid_username_enter_valid_username_and_click_on_Continue);
        assertRefused(submit(login, form, go, user, "pp"), form, R.id.error_user_name_2,
                R.string.invalid_first_name_enter_valid_first_name_and_click_on_Continue);
        // The username is corrected back to "Pedro" in the same submit, so the address without an
        // @ is the only fault left.
        assertRefused(submit(login, form, go, user, "Pedro", email, "pedro.mail.com"), form, R.id.error_mail,
                R.string.invalid_email_address_enter_valid_email_id_and_click_on_Continue);
        assertRefused(submit(login, form, go, email, free, pw, "abc"), form, R.id.error_password_2,
                R.string.invalid_password_enter_valid_password_and_click_on_Continue);
        // After the terms were accepted above, the label has gone back to grey, even though the
        // last submit was refused.
        assertEquals(login.getColor(R.color.grey), ((TextView) form.findViewById(R.id.estoy_de_acuerdo)).getCurrentTextColor());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void theAgeScreenShowsTheStoredBirthdayAndRefusesTheTooYoung() {
        UsuarioServidor me = new UsuarioServidor();
        me.setDateOfBirth("1950-03-07");
        TestSupport.saveProfile(me);
        Activity age = Robolectric.buildActivity(RegistrarInformacionesBasicasMail3Edad.class).setup().get();
        DatePicker picker = age.findViewById(R.id.dialog_date_picker);
        assertEquals(1950, picker.getYear());
        // DatePicker months count from 0, so the stored "-03-" shows as month 2.
        assertEquals(2, picker.getMonth());
        assertEquals(7, picker.getDayOfMonth());
        // 504921600 s is 5844 days, that is 16 years of 365.25 days. The seconds are taken from
        // now and turned back into milliseconds, and only the yyyy-MM-dd form of the result is
        // compared.
        long sixteenYearsAgo = (System.currentTimeMillis() / 1000 - 504921600L) * 1000;
        String bound = new SimpleDateFormat("yyyy-MM-dd").format(new Date(sixteenYearsAgo));
        assertEquals(bound, new SimpleDateFormat("yyyy-MM-dd").format(new Date(picker.getMaxDate())));

        // Seventy years after 1950 is far past the maximum date, yet the stored birthday comes out
        // as the bound, not as the picked day.
        picker.updateDate(picker.getYear() + 70, 0, 1);
        age.findViewById(R.id.btn_register).performClick();
        assertNotNull(shadowOf(age).getNextStartedActivity());
        assertEquals(bound, saved().getDateOfBirth());

        // a too young birthday already stored is pulled back to the bound when the screen opens
        me.setDateOfBirth(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 315360000000L)));
        // 315360000000 ms is 3650 days, about ten years, which is well under the bound. Reopening
        // the screen and pressing continue without touching the picker still stores the bound.
        TestSupport.saveProfile(me);
        Activity again = Robolectric.buildActivity(RegistrarInformacionesBasicasMail3Edad.class).setup().get();
        again.findViewById(R.id.btn_register).performClick();
        assertEquals(bound, saved().getDateOfBirth());
    }

    @Test
    public void theProfileCompletionBirthdayDialogKeepsThePickedDate() {
        Activity rib = Robolectric.buildActivity(RegistrarInformacionesBasicas.class).setup().get();
        TextView birthday = rib.findViewById(R.id.birthday);
        // The profile completion starts from "1960-01-01" when no birthday is stored.
        assertEquals("1960-01-01", birthday.getText().toString());

        rib.findViewById(R.id.birthdayBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.dialog_date_picker);
        assertEquals(1960, picker.getYear());
        assertEquals(0, picker.getMonth());
        // Month 10 is November, so the date written back below is "1948-11-23".
        picker.updateDate(1948, 10, 23);
        // Cancelling the dialog must leave the label at the old date, even though the picker
        // inside already shows 1948.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog button's handler is run by draining the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1960-01-01", birthday.getText().toString());

        rib.findViewById(R.id.birthdayBtn).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_picker)).updateDate(1948, 10, 23);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1948-11-23", birthday.getText().toString());

        // The birthday is kept only in the label here, so saving the profile proves that the
        // label's date reaches the stored profile.
        rib.findViewById(R.id.hombreButton).performClick();
        ((EditText) rib.findViewById(R.id.input_username)).setText("Pedro");
        rib.findViewById(R.id.btn_register).performClick();
        assertNotNull(shadowOf(rib).getNextStartedActivity());
        assertEquals("1948-11-23", saved().getDateOfBirth());
    }
}
