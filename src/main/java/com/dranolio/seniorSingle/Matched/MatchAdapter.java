/*
 * Draws each liked user as a row with photo, name and a short age, city and country line, and
 * tracks which row positions are highlighted during multi-select. MatchActivity passes it the
 * matchList it filters in place and calls setNewSelection, removeSelection and clearSelection as
 * rows are checked; getView then paints a row blue whenever its position is a key in the selection
 * map.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the list of matched users
 */

public class MatchAdapter extends ArrayAdapter<Cartas> {
    private int resourceId;
    private Context mContext;
    private ViewHolder viewHolder;
    /**
     * Keys are row positions in the current list; drawing tests only whether a key is present, not
     * its value.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public MatchAdapter(Context context, int textViewResourceId, List<Cartas> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Cartas mCard = getItem(position);
        View view;
        // Child views are looked up once for a new row and cached in its tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.personPic = view.findViewById(R.id.person_image_matched);
            viewHolder.personName = view.findViewById(R.id.matched_item_username);
            viewHolder.personAgePaysVille = view.findViewById(R.id.contactos_item_age_pays_ville);
            viewHolder.personOnline = view.findViewById(R.id.contactos_item_online);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        //person image
        String foto_perfil = mCard.getpIU();
        int  resourceIdDefaultImage = R.drawable.default_woman;
        // Any sex other than "F", null included, falls back to the man picture.
        if (!"F".equals(mCard.getSex())) {
            resourceIdDefaultImage = R.drawable.default_man;
        }
        if (foto_perfil != null && foto_perfil.length()>0) {
            // If the photo URL fails to load, Glide shows the default drawable instead.
            Glide.with(mContext).load(foto_perfil).error(Glide.with(mContext).load(resourceIdDefaultImage)).into(viewHolder.personPic);
        }else{
            Glide.with(mContext).load(resourceIdDefaultImage).into(viewHolder.personPic);
        }

        //person name
        viewHolder.personName.setText(mCard.getName());

        //person age, pays, ville
        String resultado = "";
        // A comma is added only before the city and the country, so an empty age leaves a leading
        // ", " before the city.
        if (!"".equals(mCard.getAge())) {
            resultado = resultado + mCard.getAge();
        }
        //ville
        if (mCard.getVille().length() > 0) {
            resultado = resultado + ", " + mCard.getVille();
        }
        //pays
        if (mCard.getPaysCode().length() > 0) {
            List<String> list = Arrays.asList(Utils.listPaisenItemsCode);
            if (list.contains(mCard.getPaysCode())) {
                // Only codes listed in Utils.listPaisenItemsCode are shown, as the string resource
                // named after the code.
                resultado = resultado + ", " + mContext.getString(mContext.getResources().getIdentifier(mCard.getPaysCode().toUpperCase(), "string", mContext.getPackageName()));
            }
        }

        //truncate text
        if (resultado.length() > 24) {
            // Example: a 30-character line becomes its first 24 characters plus "...", 27 in all.
            resultado = resultado.substring(0, 24) + "...";
        }
        viewHolder.personAgePaysVille.setText(resultado);

        //set default background
        view.setBackgroundColor(mContext.getResources().getColor(android.R.color.background_light));

        if(mSelection.get(position) != null) {
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_light));// this is a selected position so make it blue
        }
        return view;
    }

    class ViewHolder{
        ImageView personPic;
        TextView personName;
        TextView personAgePaysVille;
        TextView personOnline;
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        // A position absent from the map counts as unchecked.
        return result == null ? false : result;
    }

    public Set<Integer> getCurrentCheckedPosition() {
        // The key set is a view of the current map; clearSelection swaps in a new map, so a set
        // obtained earlier no longer follows the selection.
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }
}
