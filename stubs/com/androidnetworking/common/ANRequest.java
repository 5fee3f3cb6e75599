// Stand-in for Fast Android Networking's ANRequest and ANRequest.PostRequestBuilder
// (com.androidnetworking.common).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One form-encoded POST. getAsJSONObject sends it off the main thread and calls the listener once,
 * on the main thread, with the parsed JSON object or with an ANError.
 */
public class ANRequest {

    private final String url;
    private final Map<String, String> parametros;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        parametros = new LinkedHashMap<>(builder.parametros);
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        AndroidNetworking.ejecutar(new Runnable() {
            @Override
            public void run() {
                JSONObject respuesta = null;
                ANError error = null;
                try {
                    respuesta = new JSONObject(enviar());
                } catch (Exception e) {
                    error = new ANError(e.toString(), e);
                }
                final JSONObject finalRespuesta = respuesta;
                final ANError finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            listener.onResponse(finalRespuesta);
                        } else {
                            listener.onError(finalError);
                        }
                    }
                });
            }
        });
    }

    private String enviar() throws IOException {
        StringBuilder cuerpo = new StringBuilder();
        for (Map.Entry<String, String> e : parametros.entrySet()) {
            if (cuerpo.length() > 0) {
                cuerpo.append('&');
            }
            cuerpo.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conexion = (HttpURLConnection) new URL(AndroidNetworking.destino(url)).openConnection();
        try {
            conexion.setRequestMethod("POST");
            conexion.setConnectTimeout(15000);
            conexion.setReadTimeout(15000);
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream salida = conexion.getOutputStream();
            salida.write(cuerpo.toString().getBytes("UTF-8"));
            salida.close();
            int codigo = conexion.getResponseCode();
            if (codigo >= 400) {
                InputStream errorStream = conexion.getErrorStream();
                throw new IOException("HTTP " + codigo + (errorStream == null ? "" : ": " + leer(errorStream)));
            }
            return leer(conexion.getInputStream());
        } finally {
            conexion.disconnect();
        }
    }

    private static String leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = entrada.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        entrada.close();
        return bytes.toString("UTF-8");
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> parametros = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value is left out of the body. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                parametros.put(key, value);
            }
            return this;
        }

        /**
         * The tag is ignored in this stub, so requests cannot be cancelled by tag as they can in
         * Fast Android Networking.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored in this stub. Fast Android Networking uses it to order queued
         * requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
