// Stand-in for firebase-database's Query (not served): a location of the in-process tree, with an
// optional limitToLast, that value, child and single-value listeners watch (see Arbol).
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> ruta;
    final int limite;

    Query(List<String> ruta, int limite) {
        this.ruta = ruta;
        this.limite = limite;
    }

    public Query limitToLast(int limit) {
        return new Query(ruta, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Arbol.agregar(ruta, limite, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Arbol.agregar(ruta, limite, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Arbol.enMain(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(Arbol.leer(ruta, limite)));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        Arbol.quitar(ruta, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Arbol.quitar(ruta, listener);
    }
}
