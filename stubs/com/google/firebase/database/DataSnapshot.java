// Stand-in for firebase-database's DataSnapshot (not served): a value of the in-process tree, read
// raw or mapped to a bean by Arbol's JavaBean rules.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object valor;

    DataSnapshot(Object valor) {
        this.valor = valor;
    }

    public Object getValue() {
        return Arbol.aJava(valor, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Arbol.aJava(valor, valueType);
    }
}
