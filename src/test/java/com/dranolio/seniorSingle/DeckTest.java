/*
 * Tests the swipe deck of MainActivity against the local backend from TestSupport.backend. setUp
 * signs in a man, saves his profile and saves criteria for a country made up for this test, so
 * only the women a test seeds there can reach the deck. Tests seed users, start MainActivity
 * through startDeck, then press the like, dislike and chat buttons or swipe the top card, and
 * compare the adapter's names with the likes the backend recorded. Cached decks saved in
 * MySharedPref under rowItems with the time timeMillisGetListUserFotos exercise the keep, top-up
 * and replace rules; a closed port and an unmatched country exercise the empty deck.
 */
package com.dranolio.seniorSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Adapter;
import android.widget.TextView;

import com.dranolio.seniorSingle.Chat.ChatActivity;
import com.dranolio.seniorSingle.Main.BtnDegustarActivity;
import com.dranolio.seniorSingle.Main.BtnGustarActivity;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.CriteriosBuscar;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

/** The swipe deck of MainActivity; its top-up, refresh and error rules. */
@RunWith(RobolectricTestRunner.class)
public class DeckTest {

    /**
     * One hour in milliseconds, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000;

    private Context app;
    /**
     * Its likes list is what liked reads to see which cards were liked.
     */
    private BackendServer backend;
    private String me;
    /** A country of this test alone, so that other tests' users stay out of its deck. */
    private String country;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // A device without a SIM reports an empty operator name (Robolectric's default is null).
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("");
        me = TestSupport.createAccount(TestSupport.uniqueEmail(), "secret12");
        UsuarioServidor profile = new UsuarioServidor();
        profile.setUser_id(me);
        // seedUser returns the id that is kept as the profile's idBd.
        profile.setIdBd(TestSupport.seedUser(me, "username", "Me", "sex", "H", "preferSex", "F"));
        profile.setSex("H");
        TestSupport.saveProfile(profile);
        // "T" plus the first six characters of a random UUID, upper-cased; the criteria get the
        // lower-cased code while women are seeded with this one, so the expected decks rely on the
        // country match ignoring case.
        country = "T" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        saveCriteria(country.toLowerCase());
    }

    /** The saved search criteria: women of the country aged 60 to 80. */
    private void saveCriteria(String country) {
        CriteriosBuscar criterios = new CriteriosBuscar("F", country, "", "1000", "80", "60", "250", "50", "250", "30", false, false);
        // commit writes synchronously, so an activity started right after reads these criteria.
        app.getSharedPreferences("MySharedPref", 0).edit().putString("criteriosBuscar", new Gson().toJson(criterios)).commit();
    }

    /**
     * Seeds a woman with a fresh random uid and an image URL built from her name, which the like
     * test checks in the started intent.
     */
    private String woman(String name, String country, String born) throws Exception {
        String uid = "u" + UUID.randomUUID();
        TestSupport.seedUser(uid, "username", name, "sex", "F", "paysCode", country, "dateOfBirth", born,
                "profileImageUrl", "https://img.example/" + name + ".jpg");
        return uid;
    }

    /**
     * Names in adapter order; index 0 is the top card.
     */
    private static List<String> names(SwipeFlingAdapterView deck) {
        List<String> names = new ArrayList<>();
        Adapter adapter = deck.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Cartas) adapter.getItem(i)).getName());
        return names;
    }

    /**
     * Each call builds a new MainActivity; the returned view's context is that activity, which
     * tests cast back to reach its buttons.
     */
    private SwipeFlingAdapterView startDeck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TestSupport.settle();
        return main.findViewById(R.id.frame);
    }

    /**
     * Saves the given cards as the cached deck with savedAt as its save time; each card gets uI
     * "cached-" plus its name. A save time of now - HOUR is expected to be kept, now - 7 * HOUR
     * replaced.
     */
    private void cacheDeck(long savedAt, String... cardNames) {
        List<Cartas> cards = new ArrayList<>();
        for (String name : cardNames) {
            Cartas card = new Cartas();
            card.setuI("cached-" + name);
            card.setName(name);
            cards.add(card);
        }
        app.getSharedPreferences("MySharedPref", 0).edit().putString("rowItems", new Gson().toJson(cards))
                .putLong("timeMillisGetListUserFotos", savedAt).commit();
    }

    /**
     * Reads the name shown on the view the deck has selected, which is the top card.
     */
    private static String topName(SwipeFlingAdapterView deck) {
        return ((TextView) deck.getSelectedView().findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Keeps only records made by me with like_oui_non equal to "like", in the order the backend
     * recorded them, so dislikes never appear.
     */
    private List<String> liked() {
        List<String> uids = new ArrayList<>();
        for (Map<String, String> like : backend.likes) {
            if (me.equals(like.get("currentUID")) && "like".equals(like.get("like_oui_non"))) uids.add(like.get("userId"));
        }
        return uids;
    }

    /** The feedback screen the intent opens; its button leads back to the deck. */
    private static void assertReturnsToTheDeck(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        shown.findViewById(R.id.btn_volver).performClick();
        // The screen's back button finishes it, returning to the deck beneath.
        assertTrue(shown.isFinishing());
    }

    private static void swipe(SwipeFlingAdapterView deck, boolean right) {
        // Idling first lets the deck lay out its top card before the listener acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        if (right) deck.getTopCardListener().selectRight(); else deck.getTopCardListener().selectLeft();
        // Advances the looper clock by one second so work the swipe posts with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void likesAndDislikesByButtonAndSwipe() throws Exception {
        // Only Ana, Bea and Cora match: Dora is in FR, Eva's birth year puts her outside 60 to 80,
        // and Hugo is a man.
        String ana = woman("Ana", country, "1955-03-01");
        woman("Bea", country, "1950-03-01");
        String cora = woman("Cora", country, "1958-03-01");
        woman("Dora", "FR", "1955-03-01");
        woman("Eva", country, "1990-03-01");
        TestSupport.seedUser("u" + UUID.randomUUID(), "username", "Hugo", "sex", "H", "paysCode", country, "dateOfBirth", "1955-03-01");

        SwipeFlingAdapterView deck = startDeck();
        MainActivity main = (MainActivity) deck.getContext();
        TestSupport.waitFor(() -> names(deck).equals(List.of("Ana", "Bea", "Cora")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ana", topName(deck));

        // The like button opens BtnGustarActivity with the top card's image URL and removes the
        // card, so Bea becomes the top.
        main.findViewById(R.id.likebtn).performClick();
        Intent gustar = shadowOf(main).getNextStartedActivity();
        assertEquals("https://img.example/Ana.jpg", gustar.getStringExtra("imageUrl"));
        assertReturnsToTheDeck(BtnGustarActivity.class, gustar);
        // The like reaches the backend asynchronously, hence the wait.
        TestSupport.waitFor(() -> liked().contains(ana));
        assertEquals("Bea", topName(deck));

        main.findViewById(R.id.dislikebtn).performClick();
        assertReturnsToTheDeck(BtnDegustarActivity.class, shadowOf(main).getNextStartedActivity());
        // The dislike removes Bea, leaving Cora alone.
        assertEquals(List.of("Cora"), names(deck));

        // A right swipe on the last card likes Cora and empties the deck; the refill is expected
        // to bring back only Bea, the one match not liked.
        swipe(deck, true);
        TestSupport.waitFor(() -> names(deck).size() == 1 && !names(deck).contains("Cora"));
        assertEquals(List.of("Bea"), names(deck));
        assertEquals(List.of(ana, cora), liked());

        // A left swipe records no like, the refill again returns Bea, and unlike the buttons a
        // swipe opens no feedback screen.
        swipe(deck, false);
        TestSupport.settle();
        assertEquals(List.of("Bea"), names(deck));
        assertEquals(List.of(ana, cora), liked());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theChatButtonOpensAChatWithTheTopCard() throws Exception {
        woman("Lola", country, "1955-03-01");
        woman("Mia", country, "1956-03-01");
        SwipeFlingAdapterView deck = startDeck();
        MainActivity main = (MainActivity) deck.getContext();
        TestSupport.waitFor(() -> deck.getAdapter().getCount() == 2);

        // The chat button opens ChatActivity for the top card and leaves the deck unchanged.
        main.findViewById(R.id.commentbtn).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Lola", ((TextView) opened.findViewById(R.id.custom_profile_name)).getText().toString());
        assertEquals(List.of("Lola", "Mia"), names(deck));
    }

    @Test
    public void aCachedDeckIsToppedUpBelowTwoCardsAndReplacedAfterSixHours() throws Exception {
        woman("Nina", country, "1955-03-01");
        long now = System.currentTimeMillis();

        // A fresh cache of three is kept; a swipe leaving two fetches nothing, one leaving one tops up.
        cacheDeck(now - HOUR, "Old1", "Old2", "Old3");
        SwipeFlingAdapterView deck = startDeck();
        assertEquals(List.of("Old1", "Old2", "Old3"), names(deck));
        // Three minus one leaves two, which is expected to fetch nothing.
        swipe(deck, false);
        TestSupport.settle();
        assertEquals(List.of("Old2", "Old3"), names(deck));
        swipe(deck, false);
        // One card left triggers a top-up that appends the server's Nina after the remaining
        // cached card.
        TestSupport.waitFor(() -> names(deck).equals(List.of("Old3", "Nina")));

        // After six hours the server's cards replace the cache.
        cacheDeck(now - 7 * HOUR, "Old1", "Old2");
        // Seven hours exceeds the six-hour limit, so the server's single match replaces both
        // cached cards.
        assertEquals(List.of("Nina"), names(startDeck()));
        // Replacing the deck also stores a new save time of at least now.
        assertTrue(app.getSharedPreferences("MySharedPref", 0).getLong("timeMillisGetListUserFotos", 0) >= now);

        // An empty answer keeps the old cards.
        saveCriteria(country + "X");
        cacheDeck(now - 7 * HOUR, "Old1", "Old2");
        assertEquals(List.of("Old1", "Old2"), names(startDeck()));
    }

    @Test
    public void withTheServerDownOrNoMatchTheDeckStaysEmptyAndItsButtonsDoNothing() throws Exception {
        String saved = System.getProperty("backend.url");
        int closedPort;
        // Binding port 0 gets a free port; the socket closes when the try ends, so connections to
        // that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            System.setProperty("backend.url", "http://127.0.0.1:" + closedPort);
            assertEmptyDeckIgnoresButtons();
        } finally {
            // Restored even if the assertions fail, so later tests reach the real backend again.
            System.setProperty("backend.url", saved);
        }
        // The second case: the server is reachable but no one matches.
        saveCriteria(country + "X");
        assertEmptyDeckIgnoresButtons();
    }

    /**
     * Checks that the adapter and the view both hold no card and that pressing the like, dislike
     * or chat button starts no activity.
     */
    private void assertEmptyDeckIgnoresButtons() {
        SwipeFlingAdapterView deck = startDeck();
        MainActivity main = (MainActivity) deck.getContext();
        assertEquals(0, deck.getAdapter().getCount());
        assertEquals(0, deck.getChildCount());
        for (int button : new int[] {R.id.likebtn, R.id.dislikebtn, R.id.commentbtn}) {
            main.findViewById(button).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
