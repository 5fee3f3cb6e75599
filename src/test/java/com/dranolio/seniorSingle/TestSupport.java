package com.dranolio.seniorSingle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dranolio.seniorSingle.Login.Login;

import com.dranolio.seniorSingle.Utils.UsuarioServidor;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared set-up of the tests: the backend stand-in on a free loopback port, accounts, waiting. */
public final class TestSupport {

    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend once for the test run and points the app's hosts at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Lets queued requests and main-thread work settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
    }

    /** Creates an account with the auth stand-in; it is signed in afterwards. Returns its uid. */
    public static String createAccount(String email, String password) {
        FirebaseAuth.getInstance().signOut();
        Task<?> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        waitFor(task::isComplete);
        if (!task.isSuccessful()) fail("account not created: " + email);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Stores a profile row on the backend, as update.php does for the app, and returns its ID. */
    public static String seedUser(String uid, String... keyValues) throws Exception {
        Map<String, String> row = new HashMap<>();
        row.put("user_id", uid);
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        backend().handle("update.php", row);
        return backend().users.get(uid).get("ID");
    }

    /** Signs in on the Login screen as a user does; returns the screen that Login opens. */
    public static Intent signIn(String email, String password) {
        FirebaseAuth.getInstance().signOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The value of a database node as it stands now (null when absent). */
    public static Object dbValue(String path) {
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /** Saves the signed-in user's own profile as the app keeps it. */
    public static void saveProfile(UsuarioServidor usuario) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).edit()
                .putString("usuarioServidor_seniorSingle", new Gson().toJson(usuario)).commit();
    }
}
