/*
 * Builds the ingredient list screen: each object of the JSON array read through
 * CoffeeRecipeActivity's helpers becomes one Ingredients, and the list goes to an
 * IngredientsAdapter bound to the RecyclerView. Two things decide what is shown: the search text
 * in query and the static filter set of hidden type names. Every change to either runs a fresh
 * filter from the adapter with the current query. The set is static, so it keeps its contents
 * across instances of the screen, and the filter menu reads its checked states from it each time
 * the menu is built.
 */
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

/**
 * Lists every ingredient of assets/ingredients.json, opened from the main screen's drawer. A tap
 * on a card ticks it as "I have it"; the toolbar searches, filters and sorts the list through
 * IngredientsAdapter.
 */
public class IngredientActivity extends AppCompatActivity {

    /**
     * The names of the ingredient types whose items are unchecked, as String.valueOf gives them.
     */
    public static Set<String> filter = new HashSet<>();
    /**
     * Static, so code outside the activity can reach the empty-result page; each onCreate points
     * it at the newest screen's view.
     */
    public static View searchEmpty;
    private IngredientsAdapter mIngredientsAdapter;
    /**
     * The latest search text; a type-filter change re-runs the adapter's filter with it, so
     * ticking a type keeps the search applied.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ingredients");

        searchEmpty = findViewById(R.id.static_error_page);

        List<Ingredients> ingredients = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(CoffeeRecipeActivity.loadJSONFromAsset(this));
            for (int i = 0; i < json.length(); i++) {
                ingredients.add(CoffeeRecipeActivity.readIngredient(json.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A parse failure ends the loop, so the list keeps only the entries read before it,
            // and none if the array itself cannot be parsed.
            e.printStackTrace();
        }

        mIngredientsAdapter = new IngredientsAdapter(ingredients);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mIngredientsAdapter);
        // The first filter runs with an empty query and applies any types left in the static set
        // by an earlier visit.
        mIngredientsAdapter.createFilter().filter(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ingredients, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                mIngredientsAdapter.createFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        // One item per ingredient type, its id counted from Menu.FIRST in declaration order.
        SubMenu filterMenu = menu.findItem(R.id.filter).getSubMenu();
        for (ingredientType type : ingredientType.values()) {
            // Checked means the type is shown. The title is the ingredients() text, but the set
            // holds the constant's name: SWEETENER, ordinal 1, gets id Menu.FIRST + 1 and the
            // title "Sweetener", and is checked unless the set holds "SWEETENER".
            filterMenu.add(R.id.filterOne, Menu.FIRST + type.ordinal(), Menu.NONE, type.ingredients())
                    .setCheckable(true).setChecked(!filter.contains(String.valueOf(type)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.getGroupId() == R.id.filterOne) {
            // An unchecked type is left out of the list.
            item.setChecked(!item.isChecked());
            // Subtracting Menu.FIRST recovers the ordinal the item was added with, so COLD's id
            // Menu.FIRST + 3 maps back to values()[3]. isChecked() below already holds the flipped
            // state.
            String name = String.valueOf(ingredientType.values()[id - Menu.FIRST]);
            if (item.isChecked()) {
                filter.remove(name);
            } else {
                filter.add(name);
            }
            mIngredientsAdapter.createFilter().filter(query);
            return true;
        } else if (id == R.id.sort_usage) {
            mIngredientsAdapter.sortByUsage(this);
            return true;
        } else if (id == R.id.sort_name) {
            mIngredientsAdapter.sortByName();
            return true;
        } else if (id == R.id.sort_likes) {
            mIngredientsAdapter.sortByLikes(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
