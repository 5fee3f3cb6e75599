/*
 * Exercises the matches list, where MatchActivity shows the users the signed-in account liked,
 * newest first, in pages of twenty loaded as the list is dragged to its end. setUp creates an
 * account, seeds its backend row near Paris and caches the same profile on the device. like seeds
 * a peer and records a like through the backend's insert_like_oui_non.php handler, and likeOf
 * reads that like back. The tests lock the BackendServer object while scrolling or opening the
 * delete dialog, so any backend work that locks on it has to wait; this is how a page that arrives
 * late is staged. Deleting, searching, and opening a profile and then the chat are checked against
 * the list and the stored likes.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Matched.MatchActivity;
import com.dranolio.seniorSingle.Matched.PerfilCheckinMatched;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** MatchActivity: the users I liked; another user's profile, then the chat. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    /**
     * The backend the helpers write to and read from; likeOf and scrollToBottom synchronize on it.
     */
    private BackendServer server;
    /**
     * Firebase uid of the signed-in account; peer ids are derived from it so they stay unique to
     * each test.
     */
    private String uid;
    /**
     * Backend row id returned by seedUser, sent with each like as currentUIDBd.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        uid = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        id = TestSupport.seedUser(uid, "username", "Me", "sex", "H", "latitude", "48.85", "longtitude", "2.35");
        UsuarioServidor me = new UsuarioServidor();
        me.setUser_id(uid);
        me.setIdBd(id);
        me.setLatitude("48.85");
        me.setLongtitude("2.35");
        // The cached profile carries the same Paris-area coordinates as the backend row, which the
        // 391 km distance check relies on.
        TestSupport.saveProfile(me);
    }

    /** Seeds a user and records my like of them, as the deck's like does. */
    private String like(int i, String... profile) throws Exception {
        // Peer ids embed the index and this account's uid, e.g. peer7-<uid>, so likeOf and the
        // assertions can rebuild them.
        String peer = "peer" + i + "-" + uid;
        // Builds the field list for seedUser: username PeerNN comes first, then the caller's
        // pairs, so index 3 becomes Peer03.
        String[] row = new String[profile.length + 2];
        row[0] = "username";
        row[1] = String.format("Peer%02d", i);
        System.arraycopy(profile, 0, row, 2, profile.length);
        Map<String, String> like = new HashMap<>();
        like.put("currentUID", uid);
        like.put("currentUIDBd", id);
        like.put("userId", peer);
        // The peer's backend row is created here, and its id is sent with the like as userIdBd.
        like.put("userIdBd", TestSupport.seedUser(peer, row));
        like.put("like_oui_non", "like");
        server.handle("insert_like_oui_non.php", like);
        return peer;
    }

    /**
     * Returns the current like_oui_non value of my like of peer, or null if none was recorded.
     * Locking the server keeps the scan from running while backend work that locks on it changes
     * likes.
     */
    private String likeOf(String peer) {
        synchronized (server) {
            for (Map<String, String> like : server.likes) {
                if (uid.equals(like.get("currentUID")) && peer.equals(like.get("userId"))) return like.get("like_oui_non");
            }
            return null;
        }
    }

    /**
     * Reads the Cartas the adapter holds at an absolute position, which may be off screen.
     */
    private static Cartas card(ListView list, int position) {
        return (Cartas) list.getItemAtPosition(position);
    }

    private static String name(ListView list, int position) {
        return card(list, position).getName();
    }

    /**
     * A finger drags the list up slowly (no fling) until its last row shows, then lifts. The
     * backend answers the page asked for at the bottom only afterwards.
     */
    private void scrollToBottom(ListView list) {
        // n caps the attempts at 40 drags in case the list never reaches its last row.
        int n = 0;
        // The monitor is reentrant, so a caller that already holds it can call this, as
        // aPageThatArrivesWhileTheDeleteIsAskedStays does.
        synchronized (server) {
            do {
                long down = SystemClock.uptimeMillis();
                // Each drag starts at 90% of the height and moves up 10% eight times, 100 ms
                // apart, ending at 10%. That is 80% of the list per gesture, slow enough not to
                // fling.
                float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
                list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 1; i <= 8; i++) {
                    y -= list.getHeight() * 0.1f;
                    list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, x, y, 0));
                // Runs queued main-thread work so the list lays out its new scroll position before
                // the loop checks it.
                shadowOf(Looper.getMainLooper()).idle();
            } while (list.getLastVisiblePosition() < list.getCount() - 1 && ++n < 40);
        }
    }

    /**
     * Maps an adapter position to its child view. This only works for rows on screen, because
     * getChildAt indexes visible children.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Forty-five likes load as 20, then 40, then 45 rows, newest first, so Peer44 is row 0 and
     * Peer00 is row 44.
     */
    @Test
    public void likedUsersPageSearchDeleteAndOpen() throws Exception {
        for (int i = 0; i < 45; i++) like(i, "sex", "F");
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.matchList);

        TestSupport.waitFor(() -> list.getCount() == 20);
        assertEquals("Peer44", name(list, 0));
        scrollToBottom(list);
        TestSupport.waitFor(() -> list.getCount() == 40);
        scrollToBottom(list);
        TestSupport.waitFor(() -> list.getCount() == 45);
        assertEquals("Peer00", name(list, 44));

        EditText search = activity.findViewById(R.id.searchBar);
        // The lower-case query is expected to match the Peer names. Peer04 is not matched, because
        // peer4 has to appear as one piece.
        search.setText("peer4");
        assertEquals(5, list.getCount()); // Peer40..Peer44
        assertEquals("Peer40", name(list, 4));
        // A query that empties the list widens again.
        search.setText("peer4x");
        assertEquals(0, list.getCount());
        search.setText("peer4");
        assertEquals(5, list.getCount());
        search.setText("");
        assertEquals(45, list.getCount());
        TestSupport.settle();

        // Long press one row, delete, cancel: it stays out of the next delete.
        int last = list.getLastVisiblePosition();
        String cancelled = card(list, last - 2).getuI();
        row(list, last - 2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.option_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Long press one row, tap a second one, delete them and confirm.
        String first = card(list, last).getuI(), second = card(list, last - 1).getuI();
        row(list, last).performLongClick();
        // A click while rows are selected adds the second row, and the bar title then shows the
        // count 2.
        list.performItemClick(row(list, last - 1), last - 1, list.getItemIdAtPosition(last - 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) activity.findViewById(androidx.appcompat.R.id.action_bar_title)).getText().toString());
        activity.findViewById(R.id.option_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 45 minus the two confirmed deletions; the cancelled one removed nothing.
        assertEquals(43, list.getCount());
        // The delete writes the likes back as dislike on the backend, asynchronously, while
        // untouched likes such as Peer44's stay like.
        TestSupport.waitFor(() -> "dislike".equals(likeOf(first)) && "dislike".equals(likeOf(second)));
        assertEquals("like", likeOf("peer44-" + uid));
        assertEquals("like", likeOf(cancelled));

        // While a search is active, the delete takes the card that was picked.
        search.setText("peer40");
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.option_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filtered list held only Peer40, so deleting it empties the view; clearing the query
        // then shows 45 - 3 = 42 rows.
        assertEquals(0, list.getCount());
        TestSupport.waitFor(() -> "dislike".equals(likeOf("peer40-" + uid)));
        search.setText("");
        assertEquals(42, list.getCount());

        // Opening a row passes its Cartas to the matched profile screen as the classUser extra.
        list.performItemClick(row(list, list.getFirstVisiblePosition()), list.getFirstVisiblePosition(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerfilCheckinMatched.class.getName(), next.getComponent().getClassName());
        assertEquals(name(list, list.getFirstVisiblePosition()), ((Cartas) next.getSerializableExtra("classUser")).getName());
    }

    @Test
    public void aPageThatArrivesWhileTheDeleteIsAskedStays() throws Exception {
        // Twenty-five likes give a first page of 20 (Peer24 down to Peer05) and a second page of 5
        // (Peer04 down to Peer00).
        for (int i = 0; i < 25; i++) like(i, "sex", "F");
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.matchList);
        TestSupport.waitFor(() -> list.getCount() == 20);

        // On a slow network the next page arrives only while the delete dialog is open.
        String picked;
        // While the lock is held, the next page's request cannot be answered, so row 19 (Peer05)
        // is picked and the delete dialog opened with only 20 rows present.
        synchronized (server) {
            scrollToBottom(list);
            picked = card(list, 19).getuI();
            row(list, 19).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.option_borrar).performClick();
        }
        // Once the lock is released the backend answers, and the late page lands while the dialog
        // is still open.
        TestSupport.waitFor(() -> list.getCount() == 25);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 25 rows minus the picked card.
        assertEquals(24, list.getCount());
        TestSupport.waitFor(() -> "dislike".equals(likeOf(picked)));
        TestSupport.settle();
        // Peer00 came with the late page and keeps its like, so the late page did not change which
        // card the delete took.
        assertEquals("like", likeOf("peer0-" + uid));
    }

    @Test
    public void aMatchOpensTheirProfileAndFromItTheChat() throws Exception {
        // Peer07 lives in Lyon, 391 km from the Paris-area coordinates seeded in setUp.
        String peer = like(7, "sex", "F", "dateOfBirth", "1950-01-01", "ville", "Lyon", "paysCode", "fr",
                "latitude", "45.76", "longtitude", "4.84");
        MatchActivity matches = Robolectric.buildActivity(MatchActivity.class).setup().get();
        ListView list = matches.findViewById(R.id.matchList);
        TestSupport.waitFor(() -> list.getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);

        PerfilCheckinMatched profile = Robolectric.buildActivity(PerfilCheckinMatched.class,
                shadowOf(matches).getNextStartedActivity()).setup().get();
        // Expected age in whole years from 1950-01-01 to today, so the check holds on any run
        // date.
        int age = java.time.Period.between(java.time.LocalDate.of(1950, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals("Peer07", text(profile, R.id.perfil_checkin_nombre));
        // The lower-case code fr is expected to be shown as the country name France.
        assertEquals(age + ", Lyon, France", text(profile, R.id.perfil_checkin_edad_pays_ville));
        assertEquals("391 km", text(profile, R.id.perfil_checkin_distancia));
        assertTrue(text(profile, R.id.perfil_checkin_ultima_vez).startsWith(profile.getString(R.string.ultima_vez_visto)));

        profile.findViewById(R.id.perfil_checkin_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the same Cartas, identified by the peer id built in like.
        assertEquals(peer, ((Cartas) chat.getSerializableExtra("classUser")).getuI());
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Peer07", text(chatActivity, R.id.custom_profile_name));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
