/*
 * Computes a whole-year age from a dash-separated date string, reading its third part as the year,
 * the first as the month and the second as the day.
 */
package com.dranolio.seniorSingle.Utils;

import java.util.Calendar;

public class CalcularEdad {

    private int age;

    public CalcularEdad(String fecha) {

        String[] separated = fecha.split("-");

        this.setAge(Integer.parseInt(separated[2]), Integer.parseInt(separated[0]), Integer.parseInt(separated[1]));
    }

    public int getAge() {
        return age;
    }
    public void setAge(int anio, int mes, int dia) {
        Calendar fechaNac=Calendar. getInstance();
        Calendar fechaActual = Calendar. getInstance();

        fechaNac.set(anio,mes,dia);

        int anios=fechaActual.get(Calendar.YEAR)-fechaNac.get(Calendar.YEAR);

        int md1 = fechaNac.get(Calendar.DAY_OF_YEAR);
        int md2 = fechaActual.get(Calendar.DAY_OF_YEAR);

        // One year is subtracted when today's day of the year comes before the birth day's: born
        // on day 200, today day 100, 70 calendar years apart gives 69.
        if (md2<md1)
            anios--;

        this.age = anios;
    }
}
