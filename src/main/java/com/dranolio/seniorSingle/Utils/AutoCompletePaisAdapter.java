/*
 * Adapts a list of countries for an autocomplete box, showing each as a flag image and a name cut
 * to 27 characters. Typing runs the country filter, which matches names by case-insensitive prefix
 * against a copy of the full list taken at construction. It then replaces the adapter's contents
 * with the matches. The copy is what keeps the full list available, because publishing results
 * clears and refills the list the adapter shows.
 */
package com.dranolio.seniorSingle.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolio.seniorSingle.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompletePaisAdapter extends ArrayAdapter<Pais> {

    private int resourceId;
    /**
     * items is the list handed to the superclass and is reduced to the matches on each publish;
     * tempItems is the fixed full copy the filter searches; suggestions holds the latest matches.
     */
    private List<Pais> items, tempItems, suggestions;
    private Context context;

    public AutoCompletePaisAdapter(Context context, int resourceId, ArrayList<Pais> objects) {
        super(context, resourceId, objects);
        this.items=objects;
        this.context=context;
        this.resourceId=resourceId;
        tempItems=new ArrayList<>(items);
        suggestions=new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if(convertView==null){
                // The cast to Activity means the adapter must be built with an Activity as its
                // context.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(resourceId,parent,false);
            }

            Pais pais=getItem(position);

            TextView txtNom = convertView.findViewById(R.id.text_view_name);
            ImageView imgBandera = convertView.findViewById(R.id.image_view_flag);
            imgBandera.setImageResource(pais.getImage());
            String nom = pais.getName();
            if(nom.length()>27)
            {
                // A 30-character name shows its first 27 characters followed by "...", for 30
                // characters in all.
                nom= nom.substring(0,27) + "...";
            }
            txtNom.setText(nom);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Pais getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return countryFilter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Filter countryFilter  = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, its name is the text placed in the box.
            return ((Pais)resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint!=null) {
                // A new list each pass: the one handed to publishResults is never changed again.
                suggestions = new ArrayList<>();
                for (Pais pais : tempItems) {
                    // Example: typing "fr" or "FR" keeps a country named "France" but not one
                    // where those letters appear only later in the name.
                    if(pais.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                    {
                        suggestions.add(pais);
                    }
                }
                FilterResults filterResults= new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
            else {
                // A null constraint yields empty results with count 0, which publishResults
                // handles by clearing the list.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Pais> paisesFiltrados=(ArrayList<Pais>) results.values;

            if(results!=null && results.count>0){
                clear();
                for(Pais result:paisesFiltrados) {
                    add(result);
                    notifyDataSetChanged();
                }
            }
                else
            {
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
