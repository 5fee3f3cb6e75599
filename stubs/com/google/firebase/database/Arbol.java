// Part of the stand-in for firebase-database (not served): the one JSON-like tree of this process
// (String, Long, Double, Boolean and sorted maps, never changed in place), its listeners, push
// keys and the bean mapping that DataSnapshot.getValue and setValue/updateChildren use.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Arbol {

    static final class Escucha {
        final List<String> ruta;
        final int limite;
        final Object listener;
        Object ultimo;

        Escucha(List<String> ruta, int limite, Object listener) {
            this.ruta = ruta;
            this.limite = limite;
            this.listener = listener;
        }
    }

    private static final String TAG = "Arbol";
    private static final String CARACTERES = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom azar = new SecureRandom();
    private static long ultimoTiempo;

    // Touched only on the main thread (see enMain).
    private static Object raiz;
    private static final List<Escucha> escuchas = new ArrayList<>();

    private Arbol() {
    }

    // Reads and writes run at once when the caller is on the main thread (the callers expect local
    // writes seen at once), otherwise posted to it; listener events are posted (see avisarLuego).
    static void enMain(Runnable tarea) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tarea.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tarea);
        }
    }

    /**
     * Segments with any characters are accepted here. Firebase throws DatabaseException for a path
     * that contains '.', '#', '$', '[' or ']'.
     */
    static List<String> partes(String ruta) {
        List<String> lista = new ArrayList<>();
        for (String parte : ruta.split("/")) {
            if (!parte.isEmpty()) {
                lista.add(parte);
            }
        }
        return lista;
    }

    // 8 characters of time then 12 random ones, in ASCII order; the time never repeats, so keys
    // sort in the order they were made.
    static synchronized String nuevaClave() {
        // Two keys made in the same millisecond get consecutive times here. Firebase instead keeps
        // the same time and increments the random part.
        long tiempo = Math.max(System.currentTimeMillis(), ultimoTiempo + 1);
        ultimoTiempo = tiempo;
        char[] clave = new char[20];
        for (int i = 7; i >= 0; i--) {
            clave[i] = CARACTERES.charAt((int) (tiempo % 64));
            tiempo /= 64;
        }
        for (int i = 8; i < 20; i++) {
            clave[i] = CARACTERES.charAt(azar.nextInt(64));
        }
        return new String(clave);
    }

    static Object leer(List<String> ruta, int limite) {
        Object nodo = raiz;
        for (String parte : ruta) {
            nodo = nodo instanceof Map ? ((Map<?, ?>) nodo).get(parte) : null;
        }
        if (limite > 0 && nodo instanceof TreeMap && ((TreeMap<?, ?>) nodo).size() > limite) {
            @SuppressWarnings("unchecked")
            TreeMap<String, Object> hijos = (TreeMap<String, Object>) nodo;
            int saltar = hijos.size() - limite;
            for (String clave : hijos.keySet()) {
                if (saltar-- == 0) {
                    return new TreeMap<>(hijos.tailMap(clave));
                }
            }
        }
        return nodo;
    }

    static void escribir(Map<List<String>, Object> cambios) {
        Object nuevaRaiz = raiz;
        for (Map.Entry<List<String>, Object> cambio : cambios.entrySet()) {
            nuevaRaiz = poner(nuevaRaiz, cambio.getKey(), 0, cambio.getValue());
        }
        raiz = nuevaRaiz;
        for (Escucha escucha : new ArrayList<>(escuchas)) {
            avisarLuego(escucha, false);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object poner(Object nodo, List<String> ruta, int i, Object valor) {
        if (i == ruta.size()) {
            return valor;
        }
        TreeMap<String, Object> mapa = nodo instanceof Map ? new TreeMap<>((Map<String, Object>) nodo) : new TreeMap<String, Object>();
        Object hijo = poner(mapa.get(ruta.get(i)), ruta, i + 1, valor);
        if (hijo == null) {
            mapa.remove(ruta.get(i));
        } else {
            mapa.put(ruta.get(i), hijo);
        }
        return mapa.isEmpty() ? null : mapa;
    }

    static void agregar(final List<String> ruta, final int limite, final Object listener) {
        enMain(new Runnable() {
            @Override
            public void run() {
                Escucha escucha = new Escucha(ruta, limite, listener);
                escuchas.add(escucha);
                avisarLuego(escucha, true);
            }
        });
    }

    // As in Firebase, events come in a later main-thread task, never inside the call that added
    // the listener or wrote the data (callers add listeners before their views exist and write
    // from inside loops over the lists those events change).
    private static void avisarLuego(final Escucha escucha, final boolean inicial) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                avisar(escucha, inicial);
            }
        });
    }

    // Removes the listener from this location whatever query (limit) it was added on.
    static void quitar(final List<String> ruta, final Object listener) {
        enMain(new Runnable() {
            @Override
            public void run() {
                for (int i = escuchas.size() - 1; i >= 0; i--) {
                    if (escuchas.get(i).listener == listener && escuchas.get(i).ruta.equals(ruta)) {
                        escuchas.remove(i);
                    }
                }
            }
        });
    }

    // Raises the events of one listener if its data changed (or always, for the first call).
    private static void avisar(Escucha escucha, boolean inicial) {
        Object nuevo = leer(escucha.ruta, escucha.limite);
        Object antes = escucha.ultimo;
        if (!escuchas.contains(escucha) || (!inicial && (nuevo == null ? antes == null : nuevo.equals(antes)))) {
            return;
        }
        escucha.ultimo = nuevo;
        if (escucha.listener instanceof ValueEventListener) {
            ((ValueEventListener) escucha.listener).onDataChange(new DataSnapshot(nuevo));
            return;
        }
        ChildEventListener listener = (ChildEventListener) escucha.listener;
        Map<String, Object> viejos = hijos(antes);
        Map<String, Object> nuevos = hijos(nuevo);
        for (Map.Entry<String, Object> hijo : viejos.entrySet()) {
            if (!nuevos.containsKey(hijo.getKey()) && escuchas.contains(escucha)) {
                listener.onChildRemoved(new DataSnapshot(hijo.getValue()));
            }
        }
        String previo = null;
        for (Map.Entry<String, Object> hijo : nuevos.entrySet()) {
            Object viejo = viejos.get(hijo.getKey());
            if (escuchas.contains(escucha)) {
                if (viejo == null) {
                    listener.onChildAdded(new DataSnapshot(hijo.getValue()), previo);
                } else if (!viejo.equals(hijo.getValue())) {
                    listener.onChildChanged(new DataSnapshot(hijo.getValue()), previo);
                }
            }
            previo = hijo.getKey();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> hijos(Object nodo) {
        return nodo instanceof Map ? (Map<String, Object>) nodo : Collections.<String, Object>emptyMap();
    }

    // Bean property name: the name without get/set/is, its leading capitals in lower case
    // (getcMNL -> cMNL, ismL -> mL, getIdBd -> idBd).
    private static String propiedad(String metodo, int prefijo) {
        char[] letras = metodo.substring(prefijo).toCharArray();
        for (int i = 0; i < letras.length && Character.isUpperCase(letras[i]); i++) {
            letras[i] = Character.toLowerCase(letras[i]);
        }
        return new String(letras);
    }

    // A value given to setValue/updateChildren, as a tree value (null when empty).
    static Object aArbol(Object valor) {
        if (valor == null || valor instanceof String || valor instanceof Boolean) {
            return valor;
        }
        if (valor instanceof Double || valor instanceof Float) {
            return ((Number) valor).doubleValue();
        }
        if (valor instanceof Number) {
            return ((Number) valor).longValue();
        }
        TreeMap<String, Object> mapa = new TreeMap<>();
        try {
            if (valor instanceof Map) {
                for (Map.Entry<?, ?> hijo : ((Map<?, ?>) valor).entrySet()) {
                    // Any key is turned into a String here. Firebase throws DatabaseException for
                    // a map whose keys are not Strings, and it also uses DatabaseException rather
                    // than IllegalArgumentException for values it cannot serialize.
                    mapa.put(String.valueOf(hijo.getKey()), aArbol(hijo.getValue()));
                }
            } else {
                // Lists and arrays also come this way and are read as beans. Unlike Firebase,
                // which stores a List as children keyed 0, 1, 2 and so on, a List here becomes a
                // map of its no-argument getters such as isEmpty.
                for (Method metodo : valor.getClass().getMethods()) {
                    String nombre = metodo.getName();
                    // Annotations such as @Exclude and @PropertyName are not looked at here,
                    // unlike Firebase, which skips or renames the properties they mark.
                    if (metodo.getParameterTypes().length > 0 || Modifier.isStatic(metodo.getModifiers()) || nombre.equals("getClass")) {
                        continue;
                    }
                    if (nombre.startsWith("get") && nombre.length() > 3) {
                        mapa.put(propiedad(nombre, 3), aArbol(metodo.invoke(valor)));
                    } else if (nombre.startsWith("is") && nombre.length() > 2
                            && (metodo.getReturnType() == boolean.class || metodo.getReturnType() == Boolean.class)) {
                        mapa.put(propiedad(nombre, 2), aArbol(metodo.invoke(valor)));
                    }
                }
                for (Field campo : valor.getClass().getFields()) {
                    if (!Modifier.isStatic(campo.getModifiers())) {
                        mapa.put(campo.getName(), aArbol(campo.get(valor)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot serialize " + valor.getClass().getName(), e);
        }
        mapa.values().removeAll(Collections.singleton(null));
        return mapa.isEmpty() ? null : mapa;
    }

    // A tree value as the given class: maps become HashMaps (Object, Map) or beans filled through
    // their setters and public fields; numbers become int/long/double as asked.
    @SuppressWarnings("unchecked")
    static Object aJava(Object valor, Class<?> clase) {
        if (valor == null) {
            return null;
        }
        if (valor instanceof Map) {
            Map<String, Object> mapa = (Map<String, Object>) valor;
            // Maps always come back as HashMaps here. Firebase's getValue() returns a List for
            // children keyed like array indices, and it can fill List fields of beans.
            if (clase == Object.class || clase.isAssignableFrom(HashMap.class)) {
                Map<String, Object> copia = new HashMap<>();
                for (Map.Entry<String, Object> hijo : mapa.entrySet()) {
                    copia.put(hijo.getKey(), aJava(hijo.getValue(), Object.class));
                }
                return copia;
            }
            if (clase.isPrimitive() || clase.getName().startsWith("java.")) {
                throw new IllegalArgumentException("Failed to convert a map to " + clase.getName());
            }
            return aBean(mapa, clase);
        }
        if (valor instanceof Number) {
            Number numero = (Number) valor;
            if (clase == int.class || clase == Integer.class) {
                // A long outside the int range wraps here. Firebase throws DatabaseException when
                // a number does not fit a 32-bit int.
                return numero.intValue();
            } else if (clase == long.class || clase == Long.class) {
                return numero.longValue();
            } else if (clase == double.class || clase == Double.class) {
                // float and Float are not handled here and fall through to the exception. Firebase
                // converts numbers to float as well.
                return numero.doubleValue();
            }
        }
        if (clase.isInstance(valor) || (clase == boolean.class && valor instanceof Boolean)) {
            return valor;
        }
        throw new IllegalArgumentException("Failed to convert value of type " + valor.getClass().getName() + " to " + clase.getName());
    }

    private static Object aBean(Map<String, Object> mapa, Class<?> clase) {
        try {
            Constructor<?> constructor = clase.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> hijo : mapa.entrySet()) {
                Method setter = null;
                for (Method metodo : clase.getMethods()) {
                    if (metodo.getName().startsWith("set") && metodo.getParameterTypes().length == 1
                            && !Modifier.isStatic(metodo.getModifiers()) && propiedad(metodo.getName(), 3).equals(hijo.getKey())) {
                        setter = metodo;
                    }
                }
                Field campo = null;
                for (Field publico : clase.getFields()) {
                    if (publico.getName().equals(hijo.getKey()) && !Modifier.isStatic(publico.getModifiers())) {
                        campo = publico;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, aJava(hijo.getValue(), setter.getParameterTypes()[0]));
                } else if (campo != null) {
                    campo.set(bean, aJava(hijo.getValue(), campo.getType()));
                } else {
                    Log.w(TAG, "No setter/field for " + hijo.getKey() + " found on class " + clase.getName());
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot deserialize to " + clase.getName(), e);
        }
    }
}
