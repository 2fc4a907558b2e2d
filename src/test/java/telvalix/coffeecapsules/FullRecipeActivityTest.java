/*
 * Checks the recipes list screen: it is opened from the main drawer or started directly, then
 * narrowed by search, by unchecking recipe types, by favorites and by owned ingredients, and
 * reordered by the sort items. start() launches the activity and settles. names() settles again
 * and returns the move_name texts of the bound rows in display order, so each assertion sees the
 * list after pending work has run. Tests that depend on stored data seed the "settings",
 * "ingredients" or default preferences before start, so the screen finds that data when it is
 * created.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipes list's jobs, from the main screen's drawer or from its own start.
 */
@RunWith(RobolectricTestRunner.class)
public class FullRecipeActivityTest {

    private Context app;
    /**
     * Set by start() or by following the drawer tap; names() reads its recycler, so it must be set
     * before names() is called.
     */
    private FullRecipeActivity list;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() throws Exception {
        list = (FullRecipeActivity) AppHost.start(new Intent(app, FullRecipeActivity.class));
        AppHost.settle();
    }

    /**
     * Settling first makes the names reflect the last search or menu choice.
     */
    private List<String> names() throws InterruptedException {
        AppHost.settle();
        return AppHost.shown((RecyclerView) list.findViewById(R.id.my_recycler_view), R.id.move_name);
    }

    @Test
    public void drawerOpensTheListOfEveryRecipe() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.tap((NavigationView) main.findViewById(R.id.nav_view), R.id.recipes);
        list = (FullRecipeActivity) AppHost.follow(main);

        assertEquals("Recipes", String.valueOf(list.getSupportActionBar().getTitle()));
        // With no filter or sort chosen, all four recipes show in this order.
        assertEquals(Arrays.asList("Iced latte", "Vanilla cream", "Nero tonic", "Spiced cup"), names());
    }

    @Test
    public void searchMatchesNamesAndTypesAndShowsWhenNothingDoes() throws Exception {
        start();
        // "tonic" matches a name, while "hot" appears in no recipe name and still finds Spiced
        // cup, so the search also looks beyond names.
        AppHost.search(list, "tonic");
        assertEquals(Collections.singletonList("Nero tonic"), names());
        AppHost.search(list, "hot");
        assertEquals(Collections.singletonList("Spiced cup"), names());
        // searchEmpty is read as a static field of the activity: GONE while any row matches,
        // VISIBLE when none does.
        assertEquals(View.GONE, FullRecipeActivity.searchEmpty.getVisibility());

        AppHost.search(list, "no such recipe");
        assertTrue(names().isEmpty());
        assertEquals(View.VISIBLE, FullRecipeActivity.searchEmpty.getVisibility());
    }

    @Test
    public void aWordMatchesAnyOfARecipesTypes() throws Exception {
        start();
        AppHost.search(list, "milk");
        // Both milk recipes match one word, and they keep their order from the unsorted list.
        assertEquals(Arrays.asList("Iced latte", "Vanilla cream"), names());
    }

    @Test
    public void uncheckedTypeLeavesItsRecipesOut() throws Exception {
        start();
        // Type items have ids Menu.FIRST plus the recipeType ordinal. Choosing Milk unchecks it,
        // drops both milk recipes and adds "Milk" to filter; choosing it again restores all four.
        AppHost.choose(list, Menu.FIRST + recipeType.MILK.ordinal());
        assertEquals(Arrays.asList("Nero tonic", "Spiced cup"), names());
        assertTrue(FullRecipeActivity.filter.contains("Milk"));

        AppHost.choose(list, Menu.FIRST + recipeType.MILK.ordinal());
        assertEquals(4, names().size());
    }

    @Test
    public void favoritesOnly() throws Exception {
        // Favorites are stored lowercased; "velluto" matches no recipe and has no effect, so only
        // Spiced cup remains.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Arrays.asList("spiced cup", "velluto"))).apply();
        start();
        AppHost.choose(list, R.id.filterFavorite);
        assertEquals(Collections.singletonList("Spiced cup"), names());
    }

    @Test
    public void listIsBoundAgainAfterTheRecipeScreen() throws Exception {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Arrays.asList("spiced cup", "iced latte"))).apply();
        start();
        AppHost.choose(list, R.id.filterFavorite);
        assertEquals(Arrays.asList("Iced latte", "Spiced cup"), names());

        AppHost.item((RecyclerView) list.findViewById(R.id.my_recycler_view), R.id.move_name, "Spiced cup").performClick();
        CoffeeRecipeActivity recipe = (CoffeeRecipeActivity) AppHost.follow(list);
        // Unfavoriting on the recipe screen and going back filters the list again without
        // restarting it, so Spiced cup disappears.
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        AppHost.back(recipe, list);
        assertEquals(Collections.singletonList("Iced latte"), names());
    }

    @Test
    public void myIngredientsOnlyNeedsEveryIngredientTicked() throws Exception {
        // Ingredients are keyed by lowercased name, with 1 for ticked and 0 for unticked. Only
        // Vanilla cream has all its ingredients ticked; Nero tonic needs tonic water, which is 0.
        // Choosing the item again turns the filter off.
        app.getSharedPreferences("ingredients", Context.MODE_PRIVATE).edit()
                .putInt("milk", 1).putInt("vanilla syrup", 1).putInt("ice cubes", 1).putInt("tonic water", 0).apply();
        start();
        AppHost.choose(list, R.id.filterMyIngredients);
        assertEquals(Collections.singletonList("Vanilla cream"), names());

        AppHost.choose(list, R.id.filterMyIngredients);
        assertEquals(4, names().size());
    }

    @Test
    public void sortsByNameUsageAndLikes() throws Exception {
        // Likes are seeded under "203" and "204" in the default preferences, and usage as "spiced
        // cup" = 3 in the "ingredients" file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("203", 5).putInt("204", 2).apply();
        app.getSharedPreferences("ingredients", Context.MODE_PRIVATE).edit().putInt("spiced cup", 3).apply();
        start();

        AppHost.choose(list, R.id.sort_name);
        assertEquals(Arrays.asList("Iced latte", "Nero tonic", "Spiced cup", "Vanilla cream"), names());
        AppHost.choose(list, R.id.sort_likes);
        // By likes, Nero tonic and Spiced cup come first, ahead of the two recipes with no seeded
        // likes.
        assertEquals(Arrays.asList("Nero tonic", "Spiced cup", "Iced latte", "Vanilla cream"), names());
        AppHost.choose(list, R.id.sort_usage);
        assertEquals("Spiced cup", names().get(0));
    }
}
