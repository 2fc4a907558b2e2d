/*
 * Checks the ingredients list screen: it is opened from the drawer or directly, then ticked by
 * tapping, searched, filtered by ingredient type and sorted. A tick stores 1 or 0 under the
 * lowercased name in the "ingredients" preferences, the file the recipes list's my-ingredients
 * filter reads. cards() and names() read the recycler of the activity in list; names() settles
 * first, so results reflect the last action.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ingredients list's jobs, from the main screen's drawer or from its own start.
 */
@RunWith(RobolectricTestRunner.class)
public class IngredientActivityTest {

    private Context app;
    private IngredientActivity list;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() throws Exception {
        list = (IngredientActivity) AppHost.start(new Intent(app, IngredientActivity.class));
        AppHost.settle();
    }

    private RecyclerView cards() {
        return list.findViewById(R.id.my_recycler_view);
    }

    private List<String> names() throws InterruptedException {
        AppHost.settle();
        return AppHost.shown(cards(), R.id.ingredients_name);
    }

    @Test
    public void drawerOpensTheListOfEveryIngredient() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.tap((NavigationView) main.findViewById(R.id.nav_view), R.id.ingredients);
        list = (IngredientActivity) AppHost.follow(main);

        assertEquals("Ingredients", String.valueOf(list.getSupportActionBar().getTitle()));
        // Unsorted and unfiltered, all six ingredients appear in this order.
        assertEquals(Arrays.asList("Milk", "Ice cubes", "Sugar syrup", "Vanilla syrup", "Cinnamon", "Tonic water"), names());
    }

    @Test
    public void tapTicksAndUnticksWithALikeOnTicking() throws Exception {
        start();
        View milk = AppHost.item(cards(), R.id.ingredients_name, "Milk");

        // The first tap ticks Milk, stores 1 and raises the like count under "301" to 1.
        milk.performClick();
        AppHost.settle();
        assertTrue(((CheckBox) milk.findViewById(R.id.checkBox)).isChecked());
        assertEquals(1, app.getSharedPreferences("ingredients", Context.MODE_PRIVATE).getInt("milk", -1));
        assertEquals(1L, MainActivityTest.likesOf("301"));

        // The row is looked up again because the list may have been rebound after the first tap.
        milk = AppHost.item(cards(), R.id.ingredients_name, "Milk");
        milk.performClick();
        AppHost.settle();
        assertFalse(((CheckBox) AppHost.item(cards(), R.id.ingredients_name, "Milk").findViewById(R.id.checkBox)).isChecked());
        assertEquals(0, app.getSharedPreferences("ingredients", Context.MODE_PRIVATE).getInt("milk", -1));
        // Unticking stores 0 but leaves the like count at 1, so only ticking adds a like.
        assertEquals(1L, MainActivityTest.likesOf("301"));
    }

    @Test
    public void searchMatchesNamesAndTypesAndShowsWhenNothingDoes() throws Exception {
        start();
        // "sweet" matches neither syrup's name, yet both match, so the search also looks beyond
        // names.
        AppHost.search(list, "sweet");
        assertEquals(Arrays.asList("Sugar syrup", "Vanilla syrup"), names());

        AppHost.search(list, "syrup spice");
        // With two words only Vanilla syrup remains, so a row must match every word.
        assertEquals(Arrays.asList("Vanilla syrup"), names());
        assertEquals(View.GONE, IngredientActivity.searchEmpty.getVisibility());

        AppHost.search(list, "pepper");
        assertTrue(names().isEmpty());
        assertEquals(View.VISIBLE, IngredientActivity.searchEmpty.getVisibility());
    }

    @Test
    public void uncheckedTypeLeavesItsIngredientsOut() throws Exception {
        start();
        // Type items use Menu.FIRST plus the ingredientType ordinal. Unchecking SPICE drops
        // Vanilla syrup and Cinnamon and records "SPICE", the enum name, where the recipes list
        // recorded "Milk".
        AppHost.choose(list, Menu.FIRST + ingredientType.SPICE.ordinal());
        assertEquals(Arrays.asList("Milk", "Ice cubes", "Sugar syrup", "Tonic water"), names());
        assertTrue(IngredientActivity.filter.contains("SPICE"));

        AppHost.choose(list, Menu.FIRST + ingredientType.SPICE.ordinal());
        assertEquals(6, names().size());
    }

    @Test
    public void sortsByUsageNameAndLikes() throws Exception {
        // Cinnamon is the only ticked ingredient, which puts it first by usage; likes are seeded
        // under "306" = 7 and "303" = 2.
        app.getSharedPreferences("ingredients", Context.MODE_PRIVATE).edit().putInt("cinnamon", 1).apply();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("306", 7).putInt("303", 2).apply();
        start();

        AppHost.choose(list, R.id.sort_usage);
        assertEquals("Cinnamon", names().get(0));
        AppHost.choose(list, R.id.sort_name);
        assertEquals(Arrays.asList("Cinnamon", "Ice cubes", "Milk", "Sugar syrup", "Tonic water", "Vanilla syrup"), names());
        AppHost.choose(list, R.id.sort_likes);
        // By likes, Tonic water leads Sugar syrup, and the rest follow.
        assertEquals(Arrays.asList("Tonic water", "Sugar syrup"), names().subList(0, 2));
    }
}
