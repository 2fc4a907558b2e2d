/*
 * Binds a list of Ingredients to checkable cards in a RecyclerView. Each card's checked state is
 * stored as 0 or 1 in the "ingredients" SharedPreferences under the lowercased name, and checking
 * a card adds one to a per-id counter under the Firebase "likes" node. A Filter from createFilter
 * narrows the shown list by search words and by the type exclusions held in
 * IngredientActivity.filter. Three sort methods reorder the current list in place. Every change
 * ends in notifyDataSetChanged so the RecyclerView rebinds.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class IngredientsAdapter extends RecyclerView.Adapter<IngredientsAdapter.IngredientsViewHolder> {

    /**
     * The list currently shown; publishResults replaces it with the filtered list, and the sort
     * methods reorder it in place.
     */
    private List<Ingredients> ingredientsList;

    static class IngredientsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        ImageView image;
        CheckBox checkBox;

        IngredientsViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.ingredients_card);
            name = itemView.findViewById(R.id.ingredients_name);
            image = itemView.findViewById(R.id.ingredients_image);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
    /**
     * Set from the first list the filter sees and not reassigned afterwards, so every later search
     * filters that full list rather than the previous result.
     */
    private List<Ingredients> originalList;
    private List<Ingredients> savedIngredientsList;

    IngredientsAdapter(List<Ingredients> ingredientsList) {
        this.ingredientsList = ingredientsList;
        this.savedIngredientsList = ingredientsList;
    }


    /**
     * Reads the current like count for the given id once and writes back count + 1, or 1 when the
     * node does not exist yet; for example a stored 4 becomes 5.
     */
    private void updateDB(String id) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("likes");
        databaseReference.child(id).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Long count = (Long) dataSnapshot.getValue();
                    if (count != null) {
                        // If it exists, increment it
                        count++;

                        // Update the value
                        dataSnapshot.getRef().setValue(count);
                    }
                } else {
                    // If it doesn't exist, create it with a value of 1
                    databaseReference.child(id).setValue(1);
                }
                // Rebinds all cards once the read completes; the adapter's own list is not changed
                // here.
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }

        });
    }
    /**
     * Returns a Filter whose performFiltering runs off the main thread, as android.widget.Filter
     * does, and whose publishResults then swaps in the result on the main thread.
     */
    Filter createFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Ingredients> filteredList = new ArrayList<>();
                // The first call captures the current list as the unfiltered source.
                if (originalList == null)
                    originalList = ingredientsList;
                if (constraint == null) {
                    // A null search becomes empty text; splitting "" yields one empty word, and
                    // every string contains "", so every ingredient passes the word test.
                    constraint = "";
                }
                assert originalList != null;
                if (originalList.size() > 0) {
                    // Lowercases and trims, then splits on runs of whitespace, commas or
                    // semicolons: "Milk, sugar" gives ["milk", "sugar"].
                    String[] filterWords = constraint.toString().toLowerCase().trim().split("[\\s,;]+");
                    for (Ingredients ingredient : originalList) {
                        // every word has to match
                        boolean matchesAll = true;
                        for (String filterWord : filterWords) {
                            // the second type may be missing
                            boolean secondTypeMatches = ingredient.getIngredientTypes()[1] != null && ingredient.getIngredientTypes()[1].ingredients().toLowerCase().contains(filterWord);
                            // Index 0 is read without a null check, so the first type must be
                            // present.
                            boolean firstTypeMatches = ingredient.getIngredientTypes()[0].ingredients().toLowerCase().contains(filterWord);
                            // A word fails only when neither type's ingredients() text nor the
                            // name contains it as a substring.
                            boolean matchesNone = !firstTypeMatches && !secondTypeMatches && !ingredient.getName().toLowerCase().contains(filterWord);
                            matchesAll = matchesAll && !matchesNone;
                        }

                        if (matchesAll){
                            // A matching ingredient is added, then removed again if any of its
                            // types, as a string, is listed in IngredientActivity.filter, so
                            // exclusion wins over a search match.
                            filteredList.add(ingredient);
                            for (ingredientType type : ingredient.getIngredientTypes()) {
                                if(IngredientActivity.filter.contains(String.valueOf(type))){
                                    filteredList.remove(ingredient);
                                    break;
                                }
                            }
                        }
                    }

                }
                results.values = filteredList;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                ingredientsList = (ArrayList) results.values;

                // Shows IngredientActivity's empty-search view when nothing matched and hides it
                // otherwise.
                if (ingredientsList.isEmpty()) {
                    IngredientActivity.searchEmpty.setVisibility(View.VISIBLE);
                } else {
                    IngredientActivity.searchEmpty.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }

        };
    }

    /**
     * Orders by the int stored under each lowercased name in the "ingredients" preferences,
     * highest first, with missing names counting as 0; since the click handler stores 1 for
     * checked and 0 for unchecked, checked ingredients come first.
     */
    void sortByUsage(Context context) {
        // Get the counts of each ingredient
        SharedPreferences sharedPreferences = context.getSharedPreferences("ingredients", Context.MODE_PRIVATE);
        Collections.sort(ingredientsList, new Comparator<Ingredients>() {
            @Override
            public int compare(Ingredients o1, Ingredients o2) {
                int count2 = sharedPreferences.getInt(o2.getName().toLowerCase(), 0);
                int count1 = sharedPreferences.getInt(o1.getName().toLowerCase(), 0);
                return count2 - count1;
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Alphabetical ignoring case, so "espresso" sorts before "Milk".
     */
    void sortByName() {
        Collections.sort(ingredientsList, new Comparator<Ingredients>() {
            @Override
            public int compare(Ingredients o1, Ingredients o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Orders by the int stored under each id string in the default SharedPreferences, highest
     * first, missing ids counting as 0; it reads local values only, not the Firebase counts
     * written by updateDB.
     */
    void sortByLikes(Context context) {
        // Get the counts of each ingredient
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Collections.sort(ingredientsList, new Comparator<Ingredients>() {
            @Override
            public int compare(Ingredients o1, Ingredients o2) {
                int count2 = sharedPreferences.getInt(String.valueOf(o2.getId()), 0);
                int count1 = sharedPreferences.getInt(String.valueOf(o1.getId()), 0);
                return count2 - count1;
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ingredientsList.size();
    }


    @Override
    public void onBindViewHolder(final @NonNull IngredientsViewHolder holder, int position) {
        int id = ingredientsList.get(position).getId();
        String name = ingredientsList.get(position).getName();

        // Upper-cases only the first character, so "milk foam" shows as "Milk foam"; the name must
        // be non-empty.
        holder.name.setText(String.format("%s%s", name.substring(0, 1).toUpperCase(),
                name.substring(1)));

        Context context = holder.name.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("ingredients", Context.MODE_PRIVATE);
        // The box is checked only when the stored value is exactly 1; any other value, or none,
        // clears it, which also resets a recycled view.
        if(sharedPreferences.getInt(name.toLowerCase(), 0) != 1)
            holder.checkBox.setChecked(false);
        else
            holder.checkBox.setChecked(true);

        // Fills the format placeholder of R.string.id_url with the id and shows ic_coming_soon
        // when the load fails.
        Picasso.get().load(String.format(context.getString(R.string.id_url), id)).error(R.drawable.ic_coming_soon).into(holder.image);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("ingredients", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // getAdapterPosition reads the item at the card's current position rather than the
                // one passed at bind time.
                Ingredients ingredient = ingredientsList.get(holder.getAdapterPosition());
                String id_str = String.valueOf(ingredient.getId());
                // Clicking a checked card unchecks it and stores 0; clicking an unchecked card
                // checks it, stores 1 and adds one like in Firebase. Unchecking does not subtract
                // a like.
                if(holder.checkBox.isChecked()){
                    holder.checkBox.toggle();
                    editor.putInt(ingredient.getName().toLowerCase(), 0);
                }
                else {
                    holder.checkBox.toggle();
                    editor.putInt(ingredient.getName().toLowerCase(), 1);
                    updateDB(id_str);
                }
                // apply writes asynchronously; the filters and sorts read these same keys later.
                editor.apply();

            }
        });
    }

    @NonNull
    @Override
    public IngredientsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates card_ingredient without attaching it, leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_ingredient, parent, false);
        return new IngredientsViewHolder(v);
    }
}
