/*
 * Orders cards by their last-message millisecond string, compared as text, so "9" sorts after
 * "10".
 */
package com.dranolio.seniorSingle.Utils;

import java.util.Comparator;

public class CustomComparator implements Comparator<Cartas> {
    @Override
    public int compare(Cartas o1, Cartas o2) {
        return (o1.getlMTM().compareTo(o2.getlMTM()));
    }
}
