package com.dranolio.seniorSingle.Main;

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
import java.util.List;

/**
 * Adapter for the swipe deck: one card per person. The swipe indicators of the layout start
 * transparent; MainActivity fades them in while a card is dragged.
 */
public class FotoAdapter extends ArrayAdapter<Cartas> {
    private int resourceId;
    private Context mContext;

    public FotoAdapter(Context context, int resourceId, List<Cartas> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cartas mCard = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }

        ImageView personPic = (ImageView) view.findViewById(R.id.item_image);
        int resourceIdDefaultImage = "F".equals(mCard.getSex()) ? R.drawable.default_woman : R.drawable.default_man;
        if (mCard.getpIU() != null && mCard.getpIU().length() > 0) {
            Glide.with(mContext).load(mCard.getpIU()).error(Glide.with(mContext).load(resourceIdDefaultImage)).into(personPic);
        } else {
            Glide.with(mContext).load(resourceIdDefaultImage).into(personPic);
        }

        ((TextView) view.findViewById(R.id.item_name)).setText(mCard.getName());

        // "age, city, country", as in MatchAdapter
        String resultado = mCard.getAge();
        if (mCard.getVille() != null && mCard.getVille().length() > 0) {
            resultado = resultado + ", " + mCard.getVille();
        }
        if (mCard.getPaysCode() != null && Arrays.asList(Utils.listPaisenItemsCode).contains(mCard.getPaysCode())) {
            resultado = resultado + ", " + mContext.getString(mContext.getResources().getIdentifier(mCard.getPaysCode(), "string", mContext.getPackageName()));
        }
        ((TextView) view.findViewById(R.id.item_age_pays_ville)).setText(resultado);
        return view;
    }
}
