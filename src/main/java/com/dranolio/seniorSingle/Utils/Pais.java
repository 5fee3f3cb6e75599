package com.dranolio.seniorSingle.Utils;

/**
 * One country of the country picker: flag drawable, localized name and upper-case ISO code.
 */
public class Pais {
    private int image;
    private String name, code;

    public Pais(int image, String name, String code) {
        this.image = image;
        this.name = name;
        this.code = code;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
