/*
 * Fills conversation rows from card objects and highlights the rows the user has selected.
 * Selection lives in a map keyed by list position, so it follows positions, not cards. After items
 * are removed or reordered, the marks stay on whatever rows now hold those positions. Each change
 * to the selection calls notifyDataSetChanged, so the row backgrounds are redrawn.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Utils;
import com.dranolio.seniorSingle.Utils.UtilsTime;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the list of conversations: peer, last message and its time, unread count and
 * online dot. It tracks selected rows by list position, as MatchAdapter does.
 */
public class ContactoAdapter extends ArrayAdapter<Cartas> {
    private int resourceId;
    /**
     * Marked positions; a position with no key counts as not selected.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public ContactoAdapter(Context context, int textViewResourceId, List<Cartas> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cartas mCard = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }

        Utils.cargarFoto(getContext(), mCard.getpIU(), mCard.getSex(), view.findViewById(R.id.contactos_item_image));
        ((TextView) view.findViewById(R.id.contactos_item_username)).setText(mCard.getName());
        ((TextView) view.findViewById(R.id.contactos_item_last_message)).setText(mCard.getlM());

        // lMTM holds epoch milliseconds as a string
        String hora = "";
        // A null or empty lMTM leaves the time blank.
        if (mCard.getlMTM() != null && mCard.getlMTM().length() > 0) {
            hora = UtilsTime.getTime(Long.parseLong(mCard.getlMTM()));
        }
        ((TextView) view.findViewById(R.id.contactos_item_time)).setText(hora);

        TextView noLeidos = view.findViewById(R.id.contactos_item_no_leidos);
        noLeidos.setText(String.valueOf(mCard.getcMNL()));
        // With a count of 0 the badge is hidden, and its text is still set, so a recycled row
        // never shows an old number.
        noLeidos.setVisibility(mCard.getcMNL() > 0 ? View.VISIBLE : View.GONE);

        // ContactosActivity sets online from the users/<uid> presence node
        ((TextView) view.findViewById(R.id.contactos_item_online)).setCompoundDrawablesWithIntrinsicBounds(
                mCard.isOnline() ? R.drawable.circle_medium_verde : R.drawable.circle_medium_gris, 0, 0, 0);

        // The default background is set first because convertView may be a recycled row that was
        // highlighted.
        view.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        if (mSelection.get(position) != null) {
            view.setBackgroundColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
        }
        return view;
    }

    public void setNewSelection(int position, boolean value) {
        // Stores the value for the position; removeSelection or clearSelection take the mark away.
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        // A position that was never marked counts as unchecked.
        return result == null ? false : result;
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Replaces the map with a new empty one instead of clearing the old one.
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }
}
