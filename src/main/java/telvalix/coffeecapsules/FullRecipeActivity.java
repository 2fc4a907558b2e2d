package telvalix.coffeecapsules;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every recipe of assets/recipes.json, opened from the main screen's drawer. The toolbar
 * searches, filters and sorts the list through RecipeAdapter.
 */
public class FullRecipeActivity extends AppCompatActivity {

    /**
     * What RecipeAdapter leaves out: the recipes() names of unchecked types, and "filterFavorite"
     * and "filterMyIngredients" while those items are checked.
     */
    public static Set<String> filter = new HashSet<>();
    public static View searchEmpty;
    private RecipeAdapter mRecipeAdapter;
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recipes");

        searchEmpty = findViewById(R.id.static_error_page);

        // RecipeAdapter's filter reads every slot of getRecipeTypes(), so each recipe gets one slot
        // per type it names and no empty one.
        List<Recipe> recipes = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(CoffeeActivity.loadRecipeJson(this));
            for (int i = 0; i < json.length(); i++) {
                JSONObject recipe = json.getJSONObject(i);
                JSONArray typesJson = recipe.getJSONArray("types");
                recipeType[] types = new recipeType[typesJson.length()];
                for (int k = 0; k < types.length; k++) {
                    types[k] = recipeType.valueOf(typesJson.getString(k));
                }
                recipes.add(CoffeeActivity.readRecipe(recipe, types));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRecipeAdapter = new RecipeAdapter(recipes);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mRecipeAdapter);
        mRecipeAdapter.createFilter(this).filter(query);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Favorites may have changed on the recipe screen, so the list is filtered and bound again.
        mRecipeAdapter.createFilter(this).filter(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recipes, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                mRecipeAdapter.createFilter(FullRecipeActivity.this).filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        // One item per recipe type, its id counted from Menu.FIRST in declaration order.
        SubMenu filterMenu = menu.findItem(R.id.filter).getSubMenu();
        for (recipeType type : recipeType.values()) {
            filterMenu.add(R.id.filterOne, Menu.FIRST + type.ordinal(), Menu.NONE, type.recipes())
                    .setCheckable(true).setChecked(!filter.contains(type.recipes()));
        }
        menu.findItem(R.id.filterFavorite).setChecked(filter.contains("filterFavorite"));
        menu.findItem(R.id.filterMyIngredients).setChecked(filter.contains("filterMyIngredients"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
            boolean typeItem = item.getGroupId() == R.id.filterOne;
            String name = typeItem ? recipeType.values()[id - Menu.FIRST].recipes() : getResources().getResourceEntryName(id);
            // A type is left out while its item is unchecked; the favorite and ingredient filters
            // narrow the list while theirs is checked.
            if (item.isChecked() == typeItem) {
                filter.remove(name);
            } else {
                filter.add(name);
            }
            mRecipeAdapter.createFilter(this).filter(query);
            return true;
        } else if (id == R.id.sort_name) {
            mRecipeAdapter.sortByName();
            return true;
        } else if (id == R.id.sort_usage) {
            mRecipeAdapter.sortByUsage(this);
            return true;
        } else if (id == R.id.sort_likes) {
            mRecipeAdapter.sortByLikes(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
