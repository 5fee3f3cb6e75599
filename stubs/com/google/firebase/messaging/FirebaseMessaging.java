// Stand-in for firebase-messaging's FirebaseMessaging (a push service, not used here): getToken
// gives this install's registration token, made once at random and kept in a file under
// java.io.tmpdir (the app's cache folder on a device).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging instancia = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public synchronized Task<String> getToken() {
        File archivo = new File(System.getProperty("java.io.tmpdir"), "firebase-messaging-token");
        try {
            if (!archivo.isFile()) {
                SecureRandom azar = new SecureRandom();
                StringBuilder token = new StringBuilder();
                for (int i = 0; i < 140; i++) {
                    token.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(azar.nextInt(64)));
                }
                Writer salida = new FileWriter(archivo);
                try {
                    salida.write(token.toString());
                } finally {
                    salida.close();
                }
            }
            BufferedReader entrada = new BufferedReader(new FileReader(archivo));
            try {
                return Tasks.forResult(entrada.readLine());
            } finally {
                entrada.close();
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
