package com.dranolio.seniorSingle.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.Matched.BuscarActivity;
import com.dranolio.seniorSingle.Matched.ContactosActivity;
import com.dranolio.seniorSingle.Matched.MatchActivity;
import com.dranolio.seniorSingle.Profile.PerfilActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Shared setup of the bottom bar of the five main screens.
 */
public class TopNavigationViewHelper {
    /**
     * Screens opened by the menu items, in menu order: profile, cards, matches, nearby, messages.
     */
    private static final Class<?>[] DESTINOS = {PerfilActivity.class, MainActivity.class,
            MatchActivity.class, BuscarActivity.class, ContactosActivity.class};

    /**
     * Plain look: the label of every item is shown, and the item of this screen is checked.
     */
    public static void setupTopNavigationView(Context context, BottomNavigationView bottomNavigationView) {
        bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size() && i < DESTINOS.length; i++) {
            if (context.getClass() == DESTINOS[i]) {
                menu.getItem(i).setChecked(true);
            }
        }
    }

    /**
     * Opens the screen of the selected item, found by its position in the menu; nothing happens
     * for the screen already shown.
     */
    public static void enableNavigation(final Context context, BottomNavigationView bottomNavigationView) {
        final Menu menu = bottomNavigationView.getMenu();
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < menu.size() && i < DESTINOS.length; i++) {
                    if (menu.getItem(i) == item && context.getClass() != DESTINOS[i]) {
                        context.startActivity(new Intent(context, DESTINOS[i]));
                    }
                }
                return false;
            }
        });
    }
}
