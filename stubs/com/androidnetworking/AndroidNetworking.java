// Stand-in for Fast Android Networking's AndroidNetworking (com.androidnetworking), the entry point
// of the app's form-encoded POST requests to its backend.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds POST requests. They are sent one after the other on a background thread; the system
 * property backend.url (e.g. http://127.0.0.1:8080) replaces the scheme and host of every URL.
 */
public class AndroidNetworking {

    private static final ExecutorService EJECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread hilo = new Thread(r, "AndroidNetworking");
            hilo.setDaemon(true);
            return hilo;
        }
    });

    /** Nothing to prepare: connections are opened per request. */
    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static void ejecutar(Runnable tarea) {
        EJECUTOR.execute(tarea);
    }

    /** The URL as sent: with backend.url set, its scheme and host replace those of the URL. */
    public static String destino(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int esquema = url.indexOf("://");
        int ruta = url.indexOf('/', esquema < 0 ? 0 : esquema + 3);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (ruta < 0 ? "" : url.substring(ruta));
    }
}
