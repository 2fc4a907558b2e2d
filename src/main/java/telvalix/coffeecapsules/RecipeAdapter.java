/*
 * Shows Recipe cards in a RecyclerView with name, sub-text, time, a difficulty label and number,
 * and a heart on favorites, and opens CoffeeRecipeActivity with the tapped Recipe. createFilter
 * narrows the list by search words and by the switches in FullRecipeActivity.filter: excluded
 * recipe types, favorites only, and recipes made only from ingredients checked in
 * IngredientsAdapter's "ingredients" preferences. The sort methods reorder the shown list in
 * place. originalList keeps the unfiltered list, recipeList is what is shown, and each change ends
 * with notifyDataSetChanged.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    private List<Recipe> recipeList;
    /**
     * Captured from recipeList on the first filtering pass so later searches start from that full
     * list.
     */
    private List<Recipe> originalList;
    private List<Recipe> savedRecipeList;

    RecipeAdapter(List<Recipe> recipeList) {
        this.recipeList = recipeList;
        this.savedRecipeList = recipeList;
    }

    static class RecipeViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameText;
        protected TextView timeText;
        ImageView image;
        TextView difficultyText;
        TextView difficultyImage;
        TextView subText;
        CardView cardView;

        RecipeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.move_name);
            image = itemView.findViewById(R.id.image);
            subText = itemView.findViewById(R.id.coffee_sub_text);
            timeText = itemView.findViewById(R.id.time_text);
            difficultyText = itemView.findViewById(R.id.difficulty_text);
            difficultyImage = itemView.findViewById(R.id.difficulty_image);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * The context supplies preferences that are read again on every filtering pass, so changed
     * favorites or checked ingredients take effect the next time the filter runs.
     */
    Filter createFilter(Context context) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Recipe> filteredList = new ArrayList<>();
                // Favorites are lowercased recipe names in the "settings" string set; checked
                // ingredients are "ingredients" entries whose value is 1.
                SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                Set<String> favoriteRecipe = pref.getStringSet("favorite", new HashSet<String>());
                Map<String, ?> ingredientMap = context.getSharedPreferences("ingredients", Context.MODE_PRIVATE).getAll();

                if (originalList == null)
                    originalList = recipeList;
                if (constraint == null) {
                    constraint = "";
                }
                assert originalList != null;
                if (originalList.size() > 0) {
                    // Same splitting as the ingredient filter: a null or empty search gives the
                    // single word "", which every name contains.
                    String[] filterWords = constraint.toString().toLowerCase().trim().split("[\\s,;]+");
                    for (Recipe recipe : originalList) {
                        // every word has to match
                        boolean keepFiltered = true;
                        for (String filterWord : filterWords) {
                            //Match by recipe types
                            boolean wordMatches = false;
                            boolean typeExcluded = false;
                            // Stops at the first type listed in FullRecipeActivity.filter. The
                            // word matches when any type visited holds it.
                            for (recipeType type : recipe.getRecipeTypes()) {
                                typeExcluded = FullRecipeActivity.filter.contains(type.recipes());
                                wordMatches = wordMatches || type.recipes().toLowerCase().contains(filterWord);
                                if (typeExcluded)
                                    break;
                            }
                            //Match by name
                            wordMatches = wordMatches || recipe.getRecipeName().toLowerCase().contains(filterWord);
                            // typeExcluded ends true exactly when some type is listed in the
                            // filter, because the loop stops on that type; a recipe with no types
                            // is never excluded here.
                            boolean filteredRecipes = !typeExcluded;

                            // Without the "filterFavorite" switch this is always true; with it,
                            // only recipes whose lowercased name is in the favorite set pass.
                            boolean favoriteRecipes = !FullRecipeActivity.filter.contains("filterFavorite") || favoriteRecipe.contains(recipe.getRecipeName().toLowerCase());
                            boolean myIngredients = true;
                            // Every one of the five slots must be empty or contain, ignoring case,
                            // the key of some checked ingredient. For example slot "Whole Milk" is
                            // covered by checked key "milk".
                            if (FullRecipeActivity.filter.contains("filterMyIngredients")) {
                                List<String> recipeIngredients = new ArrayList<>();
                                recipeIngredients.add(recipe.getIngredientOneName());
                                recipeIngredients.add(recipe.getIngredientTwoName());
                                recipeIngredients.add(recipe.getIngredientThreeName());
                                recipeIngredients.add(recipe.getIngredientFourName());
                                recipeIngredients.add(recipe.getIngredientFiveName());

                                for (String ingredientName : recipeIngredients) {
                                    for (Map.Entry<String, ?> ingredient : ingredientMap.entrySet()) {
                                        // Only entries whose value prints as "1" count; unchecked
                                        // entries stored as 0 are skipped, and when no entry is
                                        // checked myIngredients stays true and the recipe passes.
                                        if (Objects.equals(ingredient.getValue().toString(), String.valueOf(1))) {
                                            if (ingredientName.toLowerCase().contains(ingredient.getKey().toLowerCase()) || ingredientName.isEmpty()) {
                                                myIngredients = true;
                                                break;
                                            } else
                                                myIngredients = false;
                                        }
                                    }
                                    // A slot that no checked ingredient covers drops the recipe.
                                    if (!myIngredients)
                                        break;
                                }


                            }

                            // The type, favorite and ingredient tests do not depend on the word
                            // but are applied again for each word; one failing word drops the
                            // recipe.
                            keepFiltered = keepFiltered && wordMatches && filteredRecipes && favoriteRecipes && myIngredients;
                        }

                        if (keepFiltered) {
                            filteredList.add(recipe);
                        }
                    }
                }
                results.values = filteredList;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                recipeList = (ArrayList) results.values;

                // Shows FullRecipeActivity's empty-search view when nothing matched and hides it
                // otherwise.
                if (recipeList.isEmpty()) {
                    FullRecipeActivity.searchEmpty.setVisibility(View.VISIBLE);
                } else {
                    FullRecipeActivity.searchEmpty.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }

        };
    }

    /**
     * Orders by recipe name ignoring case, so "americano" sorts before "Latte".
     */
    void sortByName() {
        Collections.sort(recipeList, new Comparator<Recipe>() {
            @Override
            public int compare(Recipe o1, Recipe o2) {
                return o1.getRecipeName().compareToIgnoreCase(o2.getRecipeName());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Orders by the int stored under each lowercased recipe name in the "ingredients" preferences,
     * highest first, with absent names as 0; this is the same file that holds checked ingredients
     * by name.
     */
    void sortByUsage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ingredients", Context.MODE_PRIVATE);
        Collections.sort(recipeList, new Comparator<Recipe>() {
            @Override
            public int compare(Recipe o1, Recipe o2) {
                int count2 = sharedPreferences.getInt(o2.getRecipeName().toLowerCase(), 0);
                int count1 = sharedPreferences.getInt(o1.getRecipeName().toLowerCase(), 0);
                return count2 - count1;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Orders by the int stored under each recipe id string in the default preferences, highest
     * first: ids holding 5 and 2 come before one with no entry, which counts as 0.
     */
    void sortByLikes(Context context) {
        // Get the counts of each recipe
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Collections.sort(recipeList, new Comparator<Recipe>() {
            @Override
            public int compare(Recipe o1, Recipe o2) {
                int count2 = sharedPreferences.getInt(String.valueOf(o2.getRecipeId()), 0);
                int count1 = sharedPreferences.getInt(String.valueOf(o1.getRecipeId()), 0);
                return count2 - count1;
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recipeList.size();
    }


    @Override
    public void onBindViewHolder(final @NonNull RecipeViewHolder holder, int position) {

        final String name = recipeList.get(position).getRecipeName();
        String subText = recipeList.get(position).getSubText();
        String time = recipeList.get(position).getTime();
        String difficulty = recipeList.get(position).getDifficulty();

        // Upper-cases only the first letter of the name; the name must be non-empty.
        holder.nameText.setText(String.format("%s%s", name.substring(0, 1).toUpperCase(),
                name.substring(1)));

        holder.subText.setText(subText);

        holder.timeText.setText(time);

        Context context = holder.cardView.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences favoritePref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The heart shows only when the recipe is a favorite and this setting is on, which it is
        // when never set; otherwise the drawable is cleared for the recycled view.
        boolean showFavoriteNotification = preferences.getBoolean("indicator_favorite_shopping", true);

        Set<String> favoriteRecipe = favoritePref.getStringSet("favorite", new HashSet<String>());
        if (favoriteRecipe.contains(name.toLowerCase()) && showFavoriteNotification)
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
        else
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        // Maps difficulty text, ignoring case, to a label and a number: "MEDIUM" sets "Medium" and
        // "2". Text that matches none of the three leaves both views unchanged.
        for (String[] level : new String[][]{
                {"Easy", "1"},
                {"Medium", "2"},
                {"Hard", "3"}}) {
            if (Objects.equals(difficulty.toLowerCase(), level[0].toLowerCase())) {
                holder.difficultyImage.setText(level[1]);
                holder.difficultyText.setText(level[0]);
                break;
            }
        }

        // Every card shows the ic_coming_soon drawable.
        Picasso.get().load(R.drawable.ic_coming_soon).error(R.drawable.ic_coming_soon).into(holder.image);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                // Reads recipeList at the position passed to this bind.
                Recipe selectedRecipe = recipeList.get(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // putSerializable requires Recipe to be Serializable; the Recipe goes under the
                // "recipe" key.
                bundle.putSerializable("recipe", selectedRecipe);
                intent.putExtras(bundle);
                intent.setClass(context, CoffeeRecipeActivity.class);
                context.startActivity(intent);

            }
        });
    }

    @NonNull
    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates card_recipe without attaching it, leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipe, parent, false);
        return new RecipeViewHolder(v);
    }

}
