/*
 * Checks three rules of the chat through the real ChatActivity: which sent messages are reported
 * to moderation, how stored messages are ordered and grouped under day headers, and what an
 * account marked blocked by moderation can write. Each test creates fresh accounts and seeds
 * either the backend's lists or the database directly. It then opens the chat with ChatTest's
 * helpers. Finally it reads back the database and the calls the backend recorded.
 */
package com.dranolio.seniorSingle;

import static com.dranolio.seniorSingle.ChatTest.account;
import static com.dranolio.seniorSingle.ChatTest.messages;
import static com.dranolio.seniorSingle.ChatTest.openChat;
import static com.dranolio.seniorSingle.ChatTest.send;
import static com.dranolio.seniorSingle.ChatTest.shown;
import static com.dranolio.seniorSingle.ChatTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Chat.MensajeAdapter;
import com.dranolio.seniorSingle.ChatTest.Who;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The rules the chat rests on: moderation, ordering and day headers, the account block. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private BackendServer backend;

    /**
     * Static ChatActivity fields are not cleared when an activity is destroyed, so both are reset
     * here before each chat test starts.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        ChatActivity.bloqueado = null;
        ChatActivity.countMensajesNoLu = 0;
    }

    /** Whether moderation got the message of that text in Messages/me/peer. */
    private boolean moderated(Who me, Who peer, String text) {
        // The push id is looked up by text in the sender's own copy. With several matches, the
        // last one iterated wins. With none, id stays null and the lambda below throws
        // NullPointerException.
        String id = null;
        for (Map<String, Object> m : messages(me, peer).values()) if (text.equals(m.get("me"))) id = (String) m.get("mID");
        // Copied into an effectively final local so that the lambda may capture it.
        String mID = id;
        TestSupport.settle();
        // A moderated message is matched by messagePushID in the backend's imageChecks list, the
        // same list that receives the url of an uploaded photo in ChatTest.
        return backend.imageChecks.stream().anyMatch(c -> mID.equals(c.get("messagePushID")));
    }

    @Test
    public void digitsLengthAndBadWordsGoToModeration() throws Exception {
        // Registers a word the backend treats as bad, so that the fourth message can be checked
        // against it.
        backend.badWords.add("tontorron");
        Who ana = account("Ana");
        Who bea = account("Bea");
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);

        // The clean case sits just under each limit: a 25-character prefix holding a run of five
        // digits, plus 74 letters, gives 99 characters.
        String clean = "Mi numero acaba en 12345 " + "y".repeat(74);
        send(chat.get(), clean);
        assertEquals(99, clean.length());
        assertFalse(moderated(ana, bea, clean));

        // Six digits in a row cross the digit rule.
        send(chat.get(), "llamame al 123456");
        assertTrue(moderated(ana, bea, "llamame al 123456"));

        // Exactly 100 characters cross the length rule with no digits or bad words. The next
        // message shows that the bad word is still matched next to punctuation.
        send(chat.get(), "x".repeat(100));
        assertTrue(moderated(ana, bea, "x".repeat(100)));
        send(chat.get(), "eres un tontorron!");
        assertTrue(moderated(ana, bea, "eres un tontorron!"));
        // Flagged messages are still delivered.
        assertEquals(4, messages(bea, ana).size());
        chat.pause().stop().destroy();
    }

    @Test
    public void messagesAreOrderedByTimeAndGroupedByDay() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        // March 5 at 09:00 and at 21:30, and March 6 at 08:15, built in the default time zone so
        // that the shown HH:mm equals the hours given.
        long day1Morning = time(2023, 5, 9, 0), day1Night = time(2023, 5, 21, 30), day2 = time(2023, 6, 8, 15);
        // Keys in another order than the times: the list must follow the times.
        Map<String, Object> write = new HashMap<>();
        // Only Ana's copy under Messages/ana/bea is written. Key k1 holds the latest time and k3
        // the earliest, the reverse of key order.
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k1", message(bea, ana, "k1", "martes", day2));
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k2", message(bea, ana, "k2", "lunes noche", day1Night));
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k3", message(ana, bea, "k3", "lunes manana", day1Morning));
        FirebaseDatabase.getInstance().getReference().updateChildren(write);
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);

        // Ana is signed in, so Bea's two messages fill the receiver views and Ana's one fills the
        // sender views, each list in time order.
        assertEquals(List.of("lunes noche", "martes"), shown(chat.get(), R.id.receiver_message_text));
        assertEquals(List.of("lunes manana"), shown(chat.get(), R.id.sender_messsage_text));
        assertEquals(List.of("21:30", "08:15"), shown(chat.get(), R.id.receiver_message_text_Time));
        assertEquals(List.of("09:00"), shown(chat.get(), R.id.sender_messsage_text_Time));

        RecyclerView list = chat.get().findViewById(R.id.private_mensajes_list_of_users);
        MensajeAdapter adapter = (MensajeAdapter) list.getAdapter();
        // Positions 0 and 1 both fall on March 5 and share a header id; position 2 is on March 6
        // and gets a different one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertEquals("05 Mar, 2023", header(adapter, list, 1));
        assertEquals("06 Mar, 2023", header(adapter, list, 2));
        chat.pause().stop().destroy();
    }

    @Test
    public void aMessageWithoutMillisecondsKeepsTheOthersInTimeOrder() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        // With tm removed the message has no time at all. The expected list puts it first and
        // keeps the other two in time order.
        Map<String, Object> older = message(bea, ana, "k2", "antiguo", 0);
        older.remove("tm");
        Map<String, Object> write = new HashMap<>();
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k1", message(bea, ana, "k1", "martes", time(2023, 6, 8, 15)));
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k2", older);
        write.put("Messages/" + ana.uid + "/" + bea.uid + "/k3", message(bea, ana, "k3", "lunes", time(2023, 5, 21, 30)));
        FirebaseDatabase.getInstance().getReference().updateChildren(write);
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);

        assertEquals(List.of("antiguo", "lunes", "martes"), shown(chat.get(), R.id.receiver_message_text));
        chat.pause().stop().destroy();
    }

    /**
     * The month is fixed to March. clear() zeroes seconds and milliseconds, so time(2023, 5, 9, 0)
     * is exactly March 5 2023 09:00:00.000, local time.
     */
    private static long time(int year, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Builds a stored text message in the shape the chat reads. me is the text and im an empty
     * image url. fr and to are the uids, mID is the push id, and tm holds the milliseconds as a
     * string.
     */
    private static Map<String, Object> message(Who from, Who to, String id, String text, long tm) {
        Map<String, Object> m = new HashMap<>();
        m.put("me", text);
        m.put("im", "");
        m.put("ty", "text");
        m.put("fr", from.uid);
        m.put("to", to.uid);
        m.put("mID", id);
        m.put("tm", String.valueOf(tm));
        return m;
    }

    /** The sticky header text of a row, as the header decoration binds it. */
    private static String header(MensajeAdapter adapter, RecyclerView list, int position) {
        // Creates and binds a header holder directly, as the sticky header decoration would,
        // without drawing the list.
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.header_date_textview)).getText().toString();
    }

    @Test
    public void anAccountBlockedByModerationOnlyWritesToItself() throws Exception {
        Who ana = account("Ana");
        Who bea = account("Bea");
        // The moderation entry bl for Ana marks her account blocked before the chat opens.
        backend.moderation.put(ana.uid, "bl");
        // Bea gets a push token, so the missing notification below comes from the block and not
        // from a missing token.
        backend.tokens.put(bea.uid, "token-" + bea.uid);
        signIn(ana);
        ActivityController<ChatActivity> chat = openChat(bea);

        send(chat.get(), "hola");

        // The sender still sees her message and keeps it in Messages/ana/bea, while Bea's copy and
        // notifications stay empty.
        assertEquals(List.of("hola"), shown(chat.get(), R.id.sender_messsage_text));
        assertEquals(1, messages(ana, bea).size());
        assertTrue(messages(bea, ana).isEmpty());
        assertTrue(backend.notifications.stream().noneMatch(n -> bea.uid.equals(n.get("user_id"))));
        chat.pause().stop().destroy();
    }
}
