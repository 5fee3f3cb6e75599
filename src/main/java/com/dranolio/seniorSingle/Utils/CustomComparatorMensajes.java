package com.dranolio.seniorSingle.Utils;

import java.util.Comparator;

/**
 * Orders messages by getTm when both messages have it, otherwise by getDa and then getTi; a message
 * without getTm comes before one with it.
 */
public class CustomComparatorMensajes implements Comparator<Mensajes> {
    @Override
    public int compare(Mensajes o1, Mensajes o2) {
        if(o1.getTm() != null && o2.getTm() != null)
        {
            return (o1.getTm().compareTo(o2.getTm()));
        } else if(o1.getTm() != null && o2.getTm() == null)
        {
            return 1;
        } else if(o1.getTm() == null && o2.getTm() != null)
        {
            return -1;
        } else {
            // Reached only when both getTm values are null; getDa and getTi must then be non-null.
            if (o1.getDa().equals(o2.getDa())) {
                return (o1.getTi().compareTo(o2.getTi()));
            } else {
                return (o1.getDa().compareTo(o2.getDa()));
            }
        }

    }
}
