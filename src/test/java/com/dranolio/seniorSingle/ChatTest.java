/*
 * Drives the chat screen between freshly created accounts and checks both its views and what it
 * leaves in the database and the local backend. The static helpers here are shared with
 * ChatRulesTest: account creates a login and a server user, signIn switches the Firebase user and
 * the saved profile, openChat starts ChatActivity with a Cartas card, and send types and taps
 * send. Another group of helpers reads results back: rows, shown and row read the list, and read
 * and messages read the database. A test usually signs one account in, opens a chat, acts and
 * destroys that chat, then signs the peer in to check the other side. Messages/owner/peer holds
 * the owner's copy of the messages, and Mensajes/owner/peer holds the owner's conversation
 * summary.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.seniorSingle.Chat.AttachmentImageActivity;
import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Mensajes;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The chat between two accounts, and an attached image full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    /** An account with its backend row. */
    static final class Who {
        /**
         * uid is the auth account id. id is the server user id returned by seedUser, used wherever
         * the backend expects a server id.
         */
        String uid, id, email, name;
    }

    private BackendServer backend;

    /**
     * The same static chat state as in ChatRulesTest is cleared before every test.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        ChatActivity.bloqueado = null;
        ChatActivity.countMensajesNoLu = 0;
    }

    static Who account(String name) throws Exception {
        Who who = new Who();
        // Every account uses the password secret12, which signIn repeats.
        who.email = TestSupport.uniqueEmail();
        who.name = name;
        who.uid = TestSupport.createAccount(who.email, "secret12");
        // sex F is stored for every account, matching the card that openChat builds.
        who.id = TestSupport.seedUser(who.uid, "username", name, "sex", "F");
        return who;
    }

    /** Signs the account in and keeps its profile on the device, as the sign-in does. */
    static void signIn(Who who) {
        // Signing out first makes the new sign-in replace whichever account an earlier step left
        // signed in.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(who.email, "secret12");
        // The saved profile pairs the auth uid with the server id and name, which is why the
        // report test can expect ana.id as currentUIDBd.
        UsuarioServidor me = new UsuarioServidor();
        me.setUser_id(who.uid);
        me.setIdBd(who.id);
        me.setUsername(who.name);
        TestSupport.saveProfile(me);
    }

    /** The chat with the card the deck (or the conversation list) puts in "classUser". */
    static ActivityController<ChatActivity> openChat(Cartas card) {
        // The card travels as the classUser extra, and setup() takes the activity through create,
        // start and resume before settle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("classUser", card);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        TestSupport.settle();
        return chat;
    }

    /** The deck's top card of that user, as the backend sends it. */
    static ActivityController<ChatActivity> openChat(Who peer) {
        // Only server id, uid, name and sex are set. A chat opened this way has no summary fields
        // such as last message or unread count.
        Cartas card = new Cartas();
        card.setIdBd(peer.id);
        card.setuI(peer.uid);
        card.setName(peer.name);
        card.setSex("F");
        return openChat(card);
    }

    static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.input_message)).setText(text);
        // settle follows every send, so callers assert right after it without waiting themselves.
        chat.findViewById(R.id.send_message_btn).performClick();
        TestSupport.settle();
    }

    /** The rows of the message list, laid out. */
    static List<View> rows(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.private_mensajes_list_of_users);
        // A RecyclerView creates child views only during layout, so it is measured and laid out
        // here at 480 by 4000 pixels. The tall height leaves room for every row of these short
        // chats; rows beyond it would not be created or returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // Children come back in layout order, top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The visible texts of one view id in the rows, top to bottom. */
    static List<String> shown(Activity chat, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(chat)) {
            // Every row layout must contain the id, since a missing one gives null and a
            // NullPointerException; views hidden in a row are left out.
            TextView text = row.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }

    static View row(Activity chat, int id, String text) {
        for (View row : rows(chat)) {
            // Returns the first row whose text for that id matches; later rows with the same text
            // are never reached.
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static <T> T read(String path, Class<T> type) {
        // A one-element array serves as the mutable holder the anonymous listener writes to, since
        // captured locals must be effectively final.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Returns what the listener stored by the time addListenerForSingleValueEvent returns. If
        // the callback has not run, or the read was cancelled, the result is null.
        return type.cast(value[0]);
    }

    /** The messages stored under Messages/owner/peer, by push id. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> messages(Who owner, Who peer) {
        // Map.class is raw, hence the unchecked cast to maps of message fields.
        Map<String, Map<String, Object>> all = read("Messages/" + owner.uid + "/" + peer.uid, Map.class);
        // An absent path reads as null and is turned into an empty map, so callers can use size
        // and isEmpty directly.
        return all == null ? new java.util.HashMap<>() : all;
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Presses a button of the newest dialog, which must be an AlertDialog, then settles. which is
     * a DialogInterface constant such as BUTTON_POSITIVE.
     */
    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.settle();
    }

    @Test
    public void aTextReachesTheOtherAccount() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        Who elena = account("Elena");
        // Only Bea has a push token, so the notification asserted below is found by that token.
        backend.tokens.put(bea.uid, "token-bea");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);
        assertEquals("Bea", ((TextView) chat.get().findViewById(R.id.custom_profile_name)).getText().toString());
        // Ana leaves the chat for a moment and comes back.
        chat.pause().stop().restart().resume();

        send(chat.get(), "Hola Bea");

        // After sending, the input is cleared and the text appears once as a sender bubble with an
        // HH:mm time.
        assertEquals(chat.get().getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) chat.get().findViewById(R.id.input_message)).getText().toString());
        assertEquals(List.of("Hola Bea"), shown(chat.get(), R.id.sender_messsage_text));
        assertTrue(shown(chat.get(), R.id.sender_messsage_text_Time).get(0).matches("\\d\\d:\\d\\d"));
        // Bea's copy under Messages/bea/ana is checked for the text and Ana's uid. The
        // notification carries Bea's token, the text and Ana's name as prenom.
        Map<String, Object> delivered = messages(bea, ana).values().iterator().next();
        assertEquals("Hola Bea", delivered.get("me"));
        assertEquals(ana.uid, delivered.get("fr"));
        assertTrue(backend.notifications.stream().anyMatch(n -> "token-bea".equals(n.get("token"))
                && "Hola Bea".equals(n.get("msgContent")) && "Ana".equals(n.get("prenom"))));
        chat.pause().stop().destroy();

        // Bea opens the conversation from her list (its summary, as ContactosActivity reads it).
        signIn(bea);
        // The summary Bea's list reads already holds the last text and an unread count of 1.
        Cartas summary = read("Mensajes/" + bea.uid + "/" + ana.uid, Cartas.class);
        assertEquals("Hola Bea", summary.getlM());
        assertEquals(1, summary.getcMNL());
        // The chat is opened from the summary card alone, as the conversation list opens it.
        ActivityController<ChatActivity> chatBea = openChat(summary);

        assertEquals(List.of("Hola Bea"), shown(chatBea.get(), R.id.receiver_message_text));
        assertTrue(shown(chatBea.get(), R.id.sender_messsage_text).isEmpty());
        // Opening the chat resets Bea's unread count to 0 and sets mL on Ana's summary of the
        // conversation.
        assertEquals(0, read("Mensajes/" + bea.uid + "/" + ana.uid, Cartas.class).getcMNL());
        assertTrue(read("Mensajes/" + ana.uid + "/" + bea.uid, Cartas.class).ismL());
        send(chatBea.get(), "Hola Ana");
        // Ana's closed chat no longer marks what Bea sends as read.
        assertEquals(1, read("Mensajes/" + ana.uid + "/" + bea.uid, Cartas.class).getcMNL());
        chatBea.pause().stop().destroy();

        // A new contact's unread count starts at 0, not at the last chat's.
        ActivityController<ChatActivity> chatElena = openChat(elena);
        // The chat with Ana was destroyed just before, so a count carried over from it would show
        // here as more than 1.
        send(chatElena.get(), "Hola Elena");
        assertEquals(1, read("Mensajes/" + elena.uid + "/" + bea.uid, Cartas.class).getcMNL());
        chatElena.pause().stop().destroy();
    }

    @Test
    public void deleteForMeAndForEveryone() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);
        // Two messages are sent, so that deleting the last one leaves another to compare against.
        send(chat.get(), "uno");
        send(chat.get(), "dos");

        // A long click on the row opens that message's popup menu.
        row(chat.get(), R.id.sender_messsage_text, "dos").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.delete_for_every_one).isVisible());
        // The shadow's listener is called directly with the menu item, as a tap on the item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_for_every_one));
        TestSupport.settle();

        // Delete for everyone removes dos from Ana's list and copy and empties the last message in
        // Bea's summary.
        assertEquals(List.of("uno"), shown(chat.get(), R.id.sender_messsage_text));
        assertEquals(1, messages(ana, bea).size());
        assertEquals("", read("Mensajes/" + bea.uid + "/" + ana.uid, Cartas.class).getlM());
        chat.pause().stop().destroy();

        signIn(bea);
        ActivityController<ChatActivity> chatBea = openChat(read("Mensajes/" + bea.uid + "/" + ana.uid, Cartas.class));
        // Bea sees uno followed by the mensaje_fue_eliminado text in place of the deleted message.
        assertEquals(List.of("uno", chatBea.get().getString(R.string.mensaje_fue_eliminado)),
                shown(chatBea.get(), R.id.receiver_message_text));

        row(chatBea.get(), R.id.receiver_message_text, "uno").performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // For a received message the delete-for-everyone item is hidden, so delete_for_me is used.
        assertFalse(menu.getMenu().findItem(R.id.delete_for_every_one).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_for_me));
        TestSupport.settle();

        // uno leaves Bea's list and her copy, which keeps only the deleted marker, while Ana's
        // copy still holds uno.
        assertEquals(List.of(chatBea.get().getString(R.string.mensaje_fue_eliminado)),
                shown(chatBea.get(), R.id.receiver_message_text));
        assertEquals(1, messages(bea, ana).size());
        assertEquals(1, messages(ana, bea).size());
        chatBea.pause().stop().destroy();
    }

    @Test
    public void clearTheChat() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);
        send(chat.get(), "hola");

        // The clear-chat menu item asks for confirmation. Accepting it clears Ana's side only, so
        // Bea's copy keeps the message.
        shadowOf(chat.get()).clickMenuItem(R.id.action_vaciar);
        clickButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(rows(chat.get()).isEmpty());
        assertTrue(messages(ana, bea).isEmpty());
        assertEquals(1, messages(bea, ana).size());
        chat.pause().stop().destroy();
    }

    @Test
    public void reportSendsTheContactsServerId() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        signIn(bea);
        // Bea writes first, so that Ana's summary of the conversation exists and can open the
        // chat.
        ActivityController<ChatActivity> chatBea = openChat(ana);
        send(chatBea.get(), "hola Ana");
        chatBea.pause().stop().destroy();

        // Ana opens the chat from her conversation list, whose summary Bea's message wrote.
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(read("Mensajes/" + ana.uid + "/" + bea.uid, Cartas.class));
        // Reporting shows two confirmations in a row, and each is accepted with the positive
        // button.
        shadowOf(chat.get()).clickMenuItem(R.id.action_reportar);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The condition checks the newest entry, so an older report already in the list does not
        // satisfy it.
        TestSupport.waitFor(() -> !backend.reports.isEmpty() && ana.uid.equals(backend.reports.get(backend.reports.size() - 1).get("currentUID")));

        Map<String, String> report = backend.reports.get(backend.reports.size() - 1);
        // The report names Bea by uid and by server id, the latter taken from the summary card,
        // and Ana by her server id; r marks a report.
        assertEquals(bea.uid, report.get("userId"));
        assertEquals(bea.id, report.get("userIdBd"));
        assertEquals(ana.id, report.get("currentUIDBd"));
        assertEquals("r", report.get("reportar_bloquear"));
        assertEquals(chat.get().getString(R.string.reportado_al_equipo_de_soporte), ShadowToast.getTextOfLatestToast());
        // After reporting, the chat finishes and starts MainActivity.
        assertTrue(chat.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
        chat.pause().stop().destroy();
    }

    @Test
    public void aBlockStopsDelivery() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        Who diego = account("Diego");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);
        // Blocking writes blq si to Ana's summary and sends a report flagged b with Bea's server
        // id, which the test awaits.
        shadowOf(chat.get()).clickMenuItem(R.id.action_bloquear);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(chat.get().getString(R.string.has_bloqueado_perfil), ShadowToast.getTextOfLatestToast());
        assertEquals("si", read("Mensajes/" + ana.uid + "/" + bea.uid, Cartas.class).getBlq());
        TestSupport.waitFor(() -> backend.reports.stream().anyMatch(r -> ana.uid.equals(r.get("currentUID"))
                && "b".equals(r.get("reportar_bloquear")) && bea.id.equals(r.get("userIdBd"))));
        chat.pause().stop().destroy();

        signIn(bea);
        ActivityController<ChatActivity> chatBea = openChat(ana);
        // Bea's message stays on her side only: nothing reaches Ana's copy, and Ana's summary
        // shows no last message.
        send(chatBea.get(), "sigues ahi?");

        assertEquals(List.of("sigues ahi?"), shown(chatBea.get(), R.id.sender_messsage_text));
        assertEquals(1, messages(bea, ana).size());
        assertTrue(messages(ana, bea).isEmpty());
        assertEquals("", read("Mensajes/" + ana.uid + "/" + bea.uid, Cartas.class).getlM());
        chatBea.pause().stop().destroy();

        // Ana's block does not carry over to Bea's chat with a new contact.
        ActivityController<ChatActivity> chatDiego = openChat(diego);
        // No setUp runs between chats within one test, so this delivery shows that the earlier
        // chat's block state is not reused.
        send(chatDiego.get(), "hola Diego");
        assertEquals(1, messages(diego, bea).size());
        chatDiego.pause().stop().destroy();
    }

    @Test
    public void attachAPhotoAndOpenItFullScreen() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);
        // The attachment preview container is the view whose visibility is checked after each
        // pick.
        View preview = chat.get().findViewById(R.id.ll_attachment_preview_container);

        // The gallery is left without a pick: no preview.
        pickFromGallery(chat.get());
        // The activity started by the pick is answered with a cancel and no data.
        shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, preview.getVisibility());

        // A 40 by 30 red PNG is registered for a content uri, so the content resolver returns
        // these bytes when the chat opens the picked image.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        pickFromGallery(chat.get());
        // An OK result with the uri as data shows the preview and puts the image into image_view.
        shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((ImageView) chat.get().findViewById(R.id.image_view)).getDrawable());

        ((TextView) chat.get().findViewById(R.id.input_message)).setText("");
        // The upload fails (storage cannot be written): the chat stays open with the photo to send again.
        String tmp = System.getProperty("java.io.tmpdir");
        // A path under /dev/null cannot be a directory, so no temporary file can be made while the
        // click runs. The old value is restored right after the click, so only work done during it
        // sees the bad path.
        System.setProperty("java.io.tmpdir", "/dev/null/none");
        chat.get().findViewById(R.id.send_message_btn).performClick();
        System.setProperty("java.io.tmpdir", tmp);
        TestSupport.settle();
        // The failed upload leaves the chat open, shows the Error toast, keeps the preview and
        // delivers nothing.
        assertFalse(chat.get().isFinishing());
        assertEquals(chat.get().getString(R.string.Error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(messages(bea, ana).isEmpty());

        // The second tap retries with the same picked image, and the test waits for delivery
        // instead of asserting at once.
        chat.get().findViewById(R.id.send_message_btn).performClick();
        TestSupport.waitFor(() -> messages(bea, ana).size() == 1);

        // The delivered copy's im field holds the uploaded image url, which also reaches the
        // backend's image checks.
        String url = (String) messages(bea, ana).values().iterator().next().get("im");
        assertTrue(url.length() > 0);
        assertEquals(View.GONE, preview.getVisibility());
        TestSupport.waitFor(() -> backend.imageChecks.stream().anyMatch(c -> url.equals(c.get("image"))));
        // The first row is the photo message, and its sender image view is shown.
        ImageView bubble = rows(chat.get()).get(0).findViewById(R.id.message_sender_image_view);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // Tapping the bubble starts AttachmentImageActivity with the url as the imageUrl extra.
        bubble.performClick();
        Intent full = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(AttachmentImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(url, full.getStringExtra("imageUrl"));
        AttachmentImageActivity viewer = Robolectric.buildActivity(AttachmentImageActivity.class, full).setup().get();
        // The test waits until the viewer hides its progress view, then checks that the zoom view
        // has a drawable.
        TestSupport.waitFor(() -> viewer.findViewById(R.id.progress_show_image).getVisibility() == View.GONE);
        assertNotNull(((ZoomageView) viewer.findViewById(R.id.iv_full_view)).getDrawable());
        // The back button finishes the viewer.
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
        chat.pause().stop().destroy();
    }

    private static void pickFromGallery(ChatActivity chat) {
        chat.findViewById(R.id.file_btn).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the item at position 1 of the dialog's list with a null view. The activity it
        // starts is the one the caller then answers.
        choose.getListView().performItemClick(null, 1, 1);
        TestSupport.settle();
    }

    @Test
    public void theEmojiPanel() throws Exception {
        Who ana = account("Ana");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(account("Bea"));
        TextView input = chat.get().findViewById(R.id.input_message);
        input.setText("hola ");
        // Focus and a cursor at index 5, the end of the text hola plus a space, fix where the
        // emoji is inserted.
        input.requestFocus();
        ((android.widget.EditText) input).setSelection(5);

        chat.get().findViewById(R.id.emoji_btn).performClick();
        // The panel is the latest popup window the application showed.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // The content view's first child is an emoji TextView, and clicking it inserts its text at
        // the cursor.
        TextView emoji = (TextView) ((LinearLayout) panel.getContentView()).getChildAt(0);
        emoji.performClick();
        assertEquals("hola " + emoji.getText(), input.getText().toString());

        // A second tap on the emoji button closes the open panel.
        chat.get().findViewById(R.id.emoji_btn).performClick();
        assertFalse(panel.isShowing());
        chat.pause().stop().destroy();
    }

    @Test
    public void thePeerIsShownOnlineOrOffline() throws Exception {
        signIn(account("Ana"));
        Who bea = account("Bea");
        ActivityController<ChatActivity> chat = openChat(bea);
        TextView lastSeen = chat.get().findViewById(R.id.custom_user_last_seen);
        // With no users entry for Bea, the peer is shown as offline.
        assertEquals(chat.get().getString(R.string.offline), lastSeen.getText().toString());

        // The value oui under users/<uid> shows online. Idling the main looper delivers each
        // change, and removing the value shows offline again.
        db().child("users").child(bea.uid).setValue("oui");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.get().getString(R.string.online), lastSeen.getText().toString());
        db().child("users").child(bea.uid).removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.get().getString(R.string.offline), lastSeen.getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void aLowRatingAfterAFewMessagesSendsTheComplaint() throws Exception {
        Who ana = account("Ana");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(account("Bea"));
        // No dialog appears after three messages; the fourth send then opens the star rating.
        for (int i = 1; i <= 3; i++) send(chat.get(), "mensaje " + i);
        assertNull(ShadowDialog.getLatestDialog());

        send(chat.get(), "mensaje 4");
        Dialog stars = ShadowDialog.getLatestDialog();
        assertTrue(stars.isShowing());
        ((RatingBar) stars.findViewById(R.id.ratingsBar)).setRating(2);
        // Confirming a rating of 2 closes the stars dialog and opens a text review dialog.
        stars.findViewById(R.id.okButton).performClick();

        Dialog review = ShadowDialog.getLatestDialog();
        assertFalse(stars.isShowing());
        assertTrue(review.isShowing());
        ((TextView) review.findViewById(R.id.reviewED)).setText("Demasiada publicidad");
        // The review reaches the backend with Ana's uid and the text, which is awaited, and then
        // the dialog closes.
        review.findViewById(R.id.okButton).performClick();
        TestSupport.waitFor(() -> backend.reviews.stream().anyMatch(r -> ana.uid.equals(r.get("userId"))
                && "Demasiada publicidad".equals(r.get("message"))));
        assertFalse(review.isShowing());
        chat.pause().stop().destroy();
    }
}
