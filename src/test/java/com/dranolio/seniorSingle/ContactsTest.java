/*
 * Tests ContactosActivity, the list of my conversations, under Robolectric against the Firebase
 * Realtime Database. Each test creates an account, writes conversation summaries under
 * Mensajes/<me>/<peer> through conversation, builds the activity and idles the main looper so the
 * database callbacks reach the adapter, then reads rows and items from the ListView. The first
 * test checks the order by last-message time, the unread badge, the online dot, opening a chat,
 * and a multi-select delete that new messages race with before it is confirmed. The second checks
 * that new messages reorder the list and that one presence change redraws it once.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Matched.ContactosActivity;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.UtilsTime;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** ContactosActivity: my conversations, and the CustomComparator order it relies on. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Shared by the summary writes, the presence writes under users and read, so every path here
     * is relative to the database root.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    /**
     * Assigned at the start of each test from createAccount; conversation and the asserted paths
     * build on it, so it must be set before any summary is written.
     */
    private String me;

    /** My summary of the conversation with peer, as ChatActivity writes it after the last message. */
    private void conversation(String peer, String name, String text, long time, int unread) {
        Map<String, Object> summary = new HashMap<>();
        summary.put("lM", text);
        summary.put("im", "");
        // The time is stored as a string of milliseconds; the asserted order follows these values,
        // e.g. Bea at now-1000 sorts above Cleo at now-60000.
        summary.put("lMTM", String.valueOf(time));
        summary.put("uI", peer);
        summary.put("name", name);
        summary.put("sex", "F");
        summary.put("pIU", "");
        // Prefixing the time gives each write its own message id.
        summary.put("mID", "m" + time);
        // cMNL is the count the badge is expected to show, e.g. "2" for Ana below; the else branch
        // writes no count, so the badge is expected to be gone.
        if (unread > 0) { // the peer wrote last (ChatActivity on their side)
            summary.put("idBd", "7");
            summary.put("se", false);
            summary.put("cMNL", unread);
        } else { // I wrote last
            summary.put("idBd", "");
            summary.put("mL", false);
            summary.put("se", true);
        }
        // updateChildren merges into the node, so a later call for the same peer overwrites these
        // keys while keys written only by the other branch stay.
        root.child("Mensajes").child(me).child(peer).updateChildren(summary);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the value at path, or null when nothing is stored there, which is how the deletes
     * are checked.
     */
    private Object read(String path) {
        Object[] value = new Object[1];
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback is delivered on the main looper; without idling it here,
        // value[0] would still be null when returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void conversationsNewestFirstWithUnreadAndOnlineOpenAndDelete() {
        me = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        long now = System.currentTimeMillis();
        // Suffixing the peer ids with my id keeps these rows apart from those of other runs
        // sharing the database.
        String ana = "ana-" + me, bea = "bea-" + me, cleo = "cleo-" + me;
        // Times place Bea at 1 s, Cleo at 60 s and Ana at 300 s ago, so the expected order is Bea,
        // Cleo, Ana.
        conversation(ana, "Ana", "See you", now - 300000, 2);
        conversation(bea, "Bea", "Hello Bea", now - 1000, 0);
        conversation(cleo, "Cleo", "Thanks", now - 60000, 1);
        // Writing "oui" under users/<bea> marks Bea online; only her row is expected to get the
        // green dot, Ana's the grey one.
        root.child("users").child(bea).setValue("oui");

        ContactosActivity activity = Robolectric.buildActivity(ContactosActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.matchList_activity_contactos);
        // Idling lets the database listeners fill the adapter before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("Bea", text(first, R.id.contactos_item_username));
        assertEquals("Hello Bea", text(first, R.id.contactos_item_last_message));
        assertEquals(UtilsTime.getTime(now - 1000), text(first, R.id.contactos_item_time));
        // Bea's summary came from the else branch with no unread count, so her badge is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.contactos_item_no_leidos).getVisibility());
        assertEquals(R.drawable.circle_medium_verde, shadowOf(((TextView) first.findViewById(R.id.contactos_item_online))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        View last = list.getChildAt(2);
        assertEquals("Ana", text(last, R.id.contactos_item_username));
        assertEquals("2", text(last, R.id.contactos_item_no_leidos));
        assertEquals(View.VISIBLE, last.findViewById(R.id.contactos_item_no_leidos).getVisibility());
        assertEquals(R.drawable.circle_medium_gris, shadowOf(((TextView) last.findViewById(R.id.contactos_item_online))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("Cleo", text(list.getChildAt(1), R.id.contactos_item_username));

        // A plain tap outside any selection opens ChatActivity, with the peer passed as the Cartas
        // extra classUser.
        list.performItemClick(first, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea, ((Cartas) chat.getSerializableExtra("classUser")).getuI());

        // Long press Bea, delete, cancel: she stays out of the next delete.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.option_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button nothing is deleted and, per the comment above, Bea is no
        // longer selected.
        shadowOf(Looper.getMainLooper()).idle();

        // Long press Cleo, tap Ana, delete them and confirm.
        list.getChildAt(1).performLongClick();
        // With the selection begun by the long press on Cleo, this tap adds Ana instead of opening
        // a chat; the asserts at the end need both deleted.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.option_borrar).performClick();
        // Before the delete is confirmed, Dora writes for the first time and Bea again.
        conversation("dora-" + me, "Dora", "Hi", now, 1);
        conversation(bea, "Bea", "Still there?", now - 500, 0);
        // Idling here lets both new rows arrive while the confirm dialog is still open.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the two selected rows go: Dora (now) and Bea (now-500) remain in that order.
        assertEquals("Dora Bea", names(list));
        // The database is checked as well as the list: the selected nodes are removed, the others
        // kept.
        assertNotNull(read("Mensajes/" + me + "/dora-" + me));
        assertNotNull(read("Mensajes/" + me + "/" + bea));
        assertNull(read("Mensajes/" + me + "/" + ana));
        assertNull(read("Mensajes/" + me + "/" + cleo));
    }

    /**
     * Joins the names of the adapter items in list order, separated by spaces, e.g. "Dora Bea".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) names.append(((Cartas) list.getItemAtPosition(i)).getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void aNewMessageOrANewConversationComesToTheTop() {
        me = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        long now = System.currentTimeMillis();
        // Times 50 s, 40 s and 30 s ago make Cleo the newest and Ana the oldest.
        conversation("ana-" + me, "Ana", "Hi", now - 50000, 0);
        conversation("bea-" + me, "Bea", "Bye", now - 40000, 0);
        conversation("cleo-" + me, "Cleo", "Ok", now - 30000, 0);
        ContactosActivity activity = Robolectric.buildActivity(ContactosActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.matchList_activity_contactos);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cleo Bea Ana", names(list));

        // Ana's new time, now-1000, is newer than Cleo's now-30000, so she moves to the top with a
        // badge of 1.
        conversation("ana-" + me, "Ana", "Are you there?", now - 1000, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ana Cleo Bea", names(list));
        assertEquals("1", text(list.getChildAt(0), R.id.contactos_item_no_leidos));

        // A peer never seen before is added, and with time now she goes above Ana.
        conversation("dora-" + me, "Dora", "Hello", now, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dora Ana Cleo Bea", names(list));

        // Ana comes online: her row turns green, and the list is redrawn once, not once per update.
        int[] redraws = new int[1];
        // Registered only after the earlier updates, so the count covers just the presence change
        // below.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        root.child("users").child("ana-" + me).setValue("oui");
        shadowOf(Looper.getMainLooper()).idle();
        // Ana is at index 1 because Dora is now first.
        assertEquals(R.drawable.circle_medium_verde, shadowOf(((TextView) list.getChildAt(1).findViewById(R.id.contactos_item_online))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        // Exactly one onChanged for the presence update.
        assertEquals(1, redraws[0]);
    }
}
