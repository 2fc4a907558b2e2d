package telvalix.coffeecapsules;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The RECIPES tab of CoffeeActivity: lists CoffeeActivity.recipeList, which RequestRecipeTask
 * fills with this capsule's recipes and then announces to the list.
 */
public class CoffeeRecipesFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_coffee_recipes, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CoffeeRecipesAdapter(CoffeeActivity.recipeList));
        return recyclerView;
    }
}
