/*
 * Binds a list of user cards to RecyclerView rows showing photo, name, age and distance, and opens
 * PerfilCheckinMatched with the tapped card. The adapter keeps the caller's list object itself, so
 * changes the caller makes show up once it notifies the adapter.
 */
package com.dranolio.seniorSingle.Matched;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Utils;

import java.util.List;

/**
 * Grid of nearby users for BuscarActivity. A tap opens the user's profile.
 */
public class BuscarAdapter extends RecyclerView.Adapter<BuscarAdapter.ViewHolder> {
    private int resourceId;
    private Context mContext;
    private List<Cartas> matchList;

    public BuscarAdapter(Context context, int resourceId, List<Cartas> matchList) {
        this.resourceId = resourceId;
        mContext = context;
        this.matchList = matchList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout comes from the constructor and must hold the four ids that ViewHolder
        // looks up.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Cartas mCard = matchList.get(position);
        Utils.cargarFoto(mContext, mCard.getpIU(), mCard.getSex(), holder.personPic);
        holder.personName.setText(mCard.getName());
        holder.personAge.setText(mCard.getAge());
        // A non-empty distance gets a " km" suffix, so "12" shows as "12 km", and an empty one
        // shows nothing. getDistance must not be null here.
        holder.personDistance.setText(mCard.getDistance().length() > 0 ? mCard.getDistance() + " km" : "");

        // As MatchActivity.checkClickedItem does for its rows
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PerfilCheckinMatched.class);
                // The whole card goes as the Serializable extra "classUser", which
                // PerfilCheckinMatched reads back.
                intent.putExtra("classUser", mCard);
                // mContext may not be an Activity, and starting an activity from a non-Activity
                // context requires the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView personPic;
        TextView personName;
        TextView personAge;
        TextView personDistance;

        ViewHolder(View view) {
            super(view);
            personPic = view.findViewById(R.id.buscar_item_image);
            personName = view.findViewById(R.id.buscar_item_name);
            personAge = view.findViewById(R.id.buscar_item_age);
            personDistance = view.findViewById(R.id.buscar_item_distance);
        }
    }
}
