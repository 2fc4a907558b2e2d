/*
 * Binds a list of Recipe objects to card_recipe cards in a RecyclerView. Each bind fills the name,
 * subtitle, time and difficulty, shows a heart when the lowercase recipe name is in the "favorite"
 * set of the "settings" preferences, and loads the recipe image with Picasso. Tapping a card
 * starts CoffeeRecipeActivity with the Recipe serialized under "recipe", the extra that activity
 * reads in onCreate. The list is kept by reference, not copied.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CoffeeRecipesAdapter extends RecyclerView.Adapter<CoffeeRecipesAdapter.ViewHolder> {

    private List<Recipe> recipes;
    CoffeeRecipesAdapter(List<Recipe> recipes) {

        this.recipes = recipes;
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Recipe recipe = recipes.get(position);
        // The favorite set is read again on every bind, so each rebind reflects the currently
        // saved set.
        Set<String> favorites = holder.itemView.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", new HashSet<String>());

        holder.nameText.setText(recipe.getRecipeName());
        holder.subText.setText(recipe.getSubText());
        holder.timeText.setText(recipe.getTime());

        if (favorites.contains(recipe.getRecipeName().toLowerCase())) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
        } else {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // This is the same table and case-insensitive match as CoffeeRecipeActivity.setDifficulty;
        // an unmatched difficulty leaves both views unchanged by this bind.
        String[][] difficultyStrings = new String[][]{
                new String[]{"Easy", "1"},
                new String[]{"Medium", "2"},
                new String[]{"Hard", "3"}
        };

        String thisDiff;
        for (String[] data : difficultyStrings) {
            thisDiff = data[0];
            if (Objects.equals(recipe.getDifficulty().toLowerCase(), thisDiff.toLowerCase())) {
                holder.difficultyImage.setText(data[1]);
                holder.difficultyText.setText(data[0]);
                break;
            }
        }

        String imgUrl;
        // Picasso's load(String) rejects an empty path, so the fixed string "image" is passed
        // instead, and a failed load shows ic_coming_soon.
        if (!recipe.getRecipeImg().isEmpty()) {
            imgUrl = recipe.getRecipeImg();
        } else {
            imgUrl = "image";
        }
        Picasso.get().load(imgUrl).error(R.drawable.ic_coming_soon).into(holder.image);

        // The position captured at bind time is used to fetch the Recipe again when the card is
        // clicked.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Recipe recipe = recipes.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putSerializable("recipe", recipe);
                intent.putExtras(bundle);
                intent.setClass(context, CoffeeRecipeActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipe, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Finds each card view once, when the holder is created, so binds reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameText, timeText;
        TextView subText, difficultyText, difficultyImage;
        ImageView image;
        CardView card;

        ViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.move_name);
            image = v.findViewById(R.id.image);
            subText = v.findViewById(R.id.coffee_sub_text);
            timeText = v.findViewById(R.id.time_text);
            difficultyText = v.findViewById(R.id.difficulty_text);
            difficultyImage = v.findViewById(R.id.difficulty_image);

            card = v.findViewById(R.id.card_view);
        }
    }
}
