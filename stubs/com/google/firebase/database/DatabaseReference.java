// Stand-in for firebase-database's DatabaseReference (not served): writes to the in-process tree;
// they are applied at once and their events raised after (see Arbol.enMain), and the returned Task
// completes when the write is applied.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> ruta) {
        super(ruta, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> hijo = new ArrayList<>(ruta);
        hijo.addAll(Arbol.partes(pathString));
        return new DatabaseReference(hijo);
    }

    public DatabaseReference push() {
        return child(Arbol.nuevaClave());
    }

    public String getKey() {
        return ruta.isEmpty() ? null : ruta.get(ruta.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return escribir(Collections.singletonMap("", value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    // Keys may be paths below this location ("Messages/a/b/k"); all of them change in one write.
    public Task<Void> updateChildren(Map<String, Object> update) {
        return escribir(update);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    private Task<Void> escribir(Map<String, Object> valores) {
        final Map<List<String>, Object> cambios = new LinkedHashMap<>();
        for (Map.Entry<String, Object> valor : valores.entrySet()) {
            List<String> destino = new ArrayList<>(ruta);
            destino.addAll(Arbol.partes(valor.getKey()));
            cambios.put(destino, Arbol.aArbol(valor.getValue()));
        }
        final TaskCompletionSource<Void> hecho = new TaskCompletionSource<>();
        Arbol.enMain(new Runnable() {
            @Override
            public void run() {
                Arbol.escribir(cambios);
                hecho.setResult(null);
            }
        });
        return hecho.getTask();
    }
}
