package com.dranolio.seniorSingle.Main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Utils;

import java.util.List;

/**
 * Adapter for the swipe deck: one card per person. The swipe indicators of the layout start
 * transparent; MainActivity fades them in while a card is dragged.
 */
public class FotoAdapter extends ArrayAdapter<Cartas> {
    private int resourceId;

    public FotoAdapter(Context context, int resourceId, List<Cartas> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cartas mCard = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }

        Utils.cargarFoto(getContext(), mCard.getpIU(), mCard.getSex(), view.findViewById(R.id.item_image));
        ((TextView) view.findViewById(R.id.item_name)).setText(mCard.getName());
        ((TextView) view.findViewById(R.id.item_age_pays_ville)).setText(Utils.edadCiudadPais(getContext(), mCard));
        return view;
    }
}
