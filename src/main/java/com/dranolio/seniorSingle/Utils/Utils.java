/*
 * Provides the country and occupation code lists used by the pickers, and two helpers for showing
 * a person. One loads a photo with Glide and falls back to a placeholder chosen by sex. The other
 * builds the "age, city, country" text of a card. The country list serves both as the picker order
 * and as the set of codes that may be looked up as string resources.
 */
package com.dranolio.seniorSingle.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranolio.seniorSingle.R;

import java.util.Arrays;

/**
 * Code lists and card helpers shared by several screens. Each code is also the name of its string
 * resource.
 */
public class Utils {
    /**
     * The 249 upper-case country codes, in the order of the country picker.
     */
    public static String[] listPaisenItemsCode = {
            "AF", "AX", "AL", "DZ", "AS", "AD", "AO", "AI", "AQ", "AG", "AR", "AM", "AW", "AU",
            "AT", "AZ", "BS", "BH", "BD", "BB", "BY", "BE", "BZ", "BJ", "BM", "BT", "BO", "BQ",
            "BA", "BW", "BV", "BR", "IO", "BN", "BG", "BF", "BI", "CV", "KH", "CM", "CA", "KY",
            "CF", "TD", "CL", "CN", "CX", "CC", "CO", "KM", "CG", "CD", "CK", "CR", "CI", "HR",
            "CU", "CW", "CY", "CZ", "DK", "DJ", "DM", "DO", "EC", "EG", "SV", "GQ", "ER", "EE",
            "SZ", "ET", "FK", "FO", "FJ", "FI", "FR", "GF", "PF", "TF", "GA", "GM", "GE", "DE",
            "GH", "GI", "GR", "GL", "GD", "GP", "GU", "GT", "GG", "GN", "GW", "GY", "HT", "HM",
            "VA", "HN", "HK", "HU", "IS", "IN", "ID", "IR", "IQ", "IE", "IM", "IL", "IT", "JM",
            "JP", "JE", "JO", "KZ", "KE", "KI", "KP", "KR", "KW", "KG", "LA", "LV", "LB", "LS",
            "LR", "LY", "LI", "LT", "LU", "MO", "MG", "MW", "MY", "MV", "ML", "MT", "MH", "MQ",
            "MR", "MU", "YT", "MX", "FM", "MD", "MC", "MN", "ME", "MS", "MA", "MZ", "MM", "NA",
            "NR", "NP", "NL", "NC", "NZ", "NI", "NE", "NG", "NU", "NF", "MK", "MP", "NO", "OM",
            "PK", "PW", "PS", "PA", "PG", "PY", "PE", "PH", "PN", "PL", "PT", "PR", "QA", "RE",
            "RO", "RU", "RW", "BL", "SH", "KN", "LC", "MF", "PM", "VC", "WS", "SM", "ST", "SA",
            "SN", "RS", "SC", "SL", "SG", "SX", "SK", "SI", "SB", "SO", "ZA", "GS", "SS", "ES",
            "LK", "SD", "SR", "SJ", "SE", "CH", "SY", "TW", "TJ", "TZ", "TH", "TL", "TG", "TK",
            "TO", "TT", "TN", "TR", "TM", "TC", "TV", "UG", "UA", "AE", "GB", "US", "UM", "UY",
            "UZ", "VU", "VE", "VN", "VG", "VI", "WF", "EH", "YE", "ZM", "ZW"
    };
    /**
     * The 32 occupation codes, in the order of the job dialog.
     */
    public static String[] listJobenItemsCode = {
            "administracion_secretariado", "artista_creativo", "asistente_domestico",
            "bombero_seguridad_policia", "construccion_oficios", "cuenta_propia", "deportes",
            "educacion_academico", "ejecutivo_direccion_general_recursos_humanos", "ejercito",
            "entretenimiento_medios_de_cominucacion", "estudiante", "finanzas_banca_inmobiliaria",
            "ganaderia_agricultura", "informatica_comunicaciones", "jubilado_a", "legal_job",
            "medico_dentista_veterinario_a", "ninera_jardin_de_infancia", "obrero_fabricacion",
            "peluquero_a_asesor_de_imagen", "politica_gobierno_servicio_civil",
            "publicidad_medios_de_comunicacion", "sin_ocupacion_en_casa",
            "sin_animo_de_lucro_clero_servicios_sociales", "tecnologia_ciencia_ingenieria",
            "transporte", "turismo_hosteleria", "ventas_servicios_de_alimentacion",
            "ventas_marketing", "desempleado", "otro"
    };

    /**
     * Loads the photo at url; without one, or when it fails, the placeholder of the sex (as in
     * MatchAdapter, only "F" gets the woman placeholder).
     */
    public static void cargarFoto(Context context, String url, String sexo, ImageView imageView) {
        // Chosen before the load so the same placeholder serves both the empty-url case and the
        // load-error case; null or any value other than "F" gives the man image.
        int resourceIdDefaultImage = "F".equals(sexo) ? R.drawable.default_woman : R.drawable.default_man;
        // A null or empty url skips the network load and shows the placeholder directly.
        if (url != null && url.length() > 0) {
            // error() takes a second Glide request, run only if loading url fails, which shows the
            // placeholder in place of the photo.
            Glide.with(context).load(url).error(Glide.with(context).load(resourceIdDefaultImage)).into(imageView);
        } else {
            Glide.with(context).load(resourceIdDefaultImage).into(imageView);
        }
    }

    /**
     * "age, city, country", as in MatchAdapter; only known country codes are named.
     */
    public static String edadCiudadPais(Context context, Cartas carta) {
        // Starts with the age as the card holds it; the city and the country are appended only
        // when present.
        String resultado = carta.getAge();
        if (carta.getVille() != null && carta.getVille().length() > 0) {
            resultado = resultado + ", " + carta.getVille();
        }
        // The check is case-sensitive and linear over the 249 codes, so "es" or an unknown code
        // adds nothing; only listed codes reach the resource lookup.
        if (carta.getPaysCode() != null && Arrays.asList(listPaisenItemsCode).contains(carta.getPaysCode())) {
            // Finds the string resource whose name is the code itself: for example, age "67", city
            // "Sevilla" and code "ES" give "67, Sevilla, " followed by the text of string ES.
            resultado = resultado + ", " + context.getString(context.getResources().getIdentifier(carta.getPaysCode(), "string", context.getPackageName()));
        }
        return resultado;
    }
}
