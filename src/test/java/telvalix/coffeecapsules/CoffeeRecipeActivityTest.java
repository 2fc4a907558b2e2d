/*
 * Checks the single-recipe screen under Robolectric, reaching it the way a user would: from a
 * capsule's recipe list on the main screen, or from the full recipes list through fromList. Each
 * test taps through AppHost helpers and then asserts on the bound views, on the "settings" and
 * "notes" SharedPreferences, and on the Firebase likes node. Image checks compare the resource id
 * a drawable was created from, so 0 means no drawable was ever set. In the favorite test the steps
 * depend on each other: the card's menu reads "Remove from Favorites" only because the toolbar
 * already added the favorite.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe screen's jobs, with recipes of assets/recipes.json opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoffeeRecipeActivityTest {

    /**
     * Application context, used to read the preference files the screen writes to.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // install runs before the application is fetched and before any activity is started, so
        // every test begins from the same host setup.
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the recipes list as the drawer does, and taps the recipe. */
    private static CoffeeRecipeActivity fromList(String name) throws Exception {
        // Starts the recipes list directly, finds the row whose move_name shows the given name,
        // clicks it, and follows the intent the list fired; the cast throws if the click opened
        // some other screen.
        FullRecipeActivity list = (FullRecipeActivity) AppHost.start(new android.content.Intent(
                RuntimeEnvironment.getApplication(), FullRecipeActivity.class));
        // Settling first lets the list bind its rows before one is looked up by name.
        AppHost.settle();
        AppHost.item((RecyclerView) list.findViewById(R.id.my_recycler_view), R.id.move_name, name).performClick();
        return (CoffeeRecipeActivity) AppHost.follow(list);
    }

    /**
     * Returns the resource id the ImageView's drawable came from, or 0 while none is set; tests
     * poll it to wait for image loads that finish later.
     */
    private static int image(CoffeeRecipeActivity recipe, int id) {
        ImageView view = recipe.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opened through a capsule, the recipe screen takes the capsule's name as its title and names
     * it in capsule_one. Iced latte has three ingredients and three steps, so the fourth
     * ingredient and fourth step rows are GONE, and the third ingredient has no amount line.
     */
    @Test
    public void lineRecipeShowsWholeUnderTheLastCapsule() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.item(main.mRecyclerView, R.id.coffee_name, "Nero Stretto").performClick();
        CoffeeActivity capsule = (CoffeeActivity) AppHost.follow(main);
        // The capsule screen must bind its recipe list before the Iced latte row can be found.
        AppHost.settle();
        RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
        AppHost.item(recipes, R.id.move_name, "Iced latte").performClick();
        final CoffeeRecipeActivity recipe = (CoffeeRecipeActivity) AppHost.follow(capsule);

        assertEquals("Nero Stretto", String.valueOf(recipe.getSupportActionBar().getTitle()));
        assertEquals("Capsule of Nero Stretto", AppHost.text(recipe, R.id.capsule_one));
        assertEquals("Iced latte", AppHost.text(recipe, R.id.recipe_name));
        assertEquals("Cold milk over a short cup", AppHost.text(recipe, R.id.sub_text));
        assertEquals("3 min", AppHost.text(recipe, R.id.timer_text));
        // Ingredients are read in pairs of name and amount, so "Ice cubes" is followed by its
        // count "4".
        assertEquals(Arrays.asList("Cold milk", "150 ml", "Ice cubes", "4", "Sugar syrup"), Arrays.asList(
                AppHost.text(recipe, R.id.ingredient_one), AppHost.text(recipe, R.id.ingredient_one_sub), AppHost.text(recipe, R.id.ingredient_two),
                AppHost.text(recipe, R.id.ingredient_two_sub), AppHost.text(recipe, R.id.ingredient_three)));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.ingredient_three_sub));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.ingredient_four_container));
        assertEquals("Brew the capsule over it.", AppHost.text(recipe, R.id.instructions_three_text));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.instructions_four_container));
        assertEquals("Easy", AppHost.text(recipe, R.id.difficulty_text));
        // difficulty_image holds a number: "1" for Easy here, and "3" for Hard and "2" for Medium
        // in the tests below.
        assertEquals("1", AppHost.text(recipe, R.id.difficulty_image));
        assertEquals("Your favourite: Pint glass", AppHost.text(recipe, R.id.cup_text));
        assertEquals(View.VISIBLE, AppHost.shown(recipe, R.id.frother_container));

        // Each ingredient found in ingredients.json gets its image (here the error drawable, offline).
        AppHost.waitUntil(() -> image(recipe, R.id.ingredient_three_image) != 0);
        // Only the third image is polled; the first two are expected to have loaded by the time it
        // has.
        assertEquals(R.drawable.ic_coming_soon, image(recipe, R.id.ingredient_one_image));
        assertEquals(R.drawable.ic_coming_soon, image(recipe, R.id.ingredient_two_image));
    }

    /**
     * With no capsule in context, the title is the recipe's own name and capsule_one holds empty
     * text rather than being hidden. Nero tonic has at most two steps, so the third step's
     * container is GONE.
     */
    @Test
    public void capsuleRecipeWithoutACapsuleOpenedTitlesItself() throws Exception {
        CoffeeRecipeActivity recipe = fromList("Nero tonic");

        assertEquals("Nero tonic", String.valueOf(recipe.getSupportActionBar().getTitle()));
        assertEquals("", AppHost.text(recipe, R.id.capsule_one));
        assertEquals("Hard", AppHost.text(recipe, R.id.difficulty_text));
        assertEquals("3", AppHost.text(recipe, R.id.difficulty_image));
        assertEquals("Your favourite: Espresso cup", AppHost.text(recipe, R.id.cup_text));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.frother_container));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.instructions_three_container));
    }

    /**
     * Vanilla cream maps to Medium and a coffee mug. Spiced cup has no cup, so its cup_container
     * is GONE, and its third ingredient never receives a drawable.
     */
    @Test
    public void difficultyCupAndIngredientsMatchLoosely() throws Exception {
        CoffeeRecipeActivity recipe = fromList("Vanilla cream");
        assertEquals("Medium", AppHost.text(recipe, R.id.difficulty_text));
        assertEquals("2", AppHost.text(recipe, R.id.difficulty_image));
        assertEquals("Your favourite: Coffee mug", AppHost.text(recipe, R.id.cup_text));

        final CoffeeRecipeActivity spiced = fromList("Spiced cup");
        assertEquals(View.GONE, AppHost.shown(spiced, R.id.cup_container));
        AppHost.waitUntil(() -> image(spiced, R.id.ingredient_two_image) != 0);
        // Settling after the wait gives any remaining image load time to finish, so the 0 for the
        // third image is not just a load still running.
        AppHost.settle();
        assertEquals(R.drawable.ic_coming_soon, image(spiced, R.id.ingredient_one_image));
        assertEquals(0, image(spiced, R.id.ingredient_three_image));
    }

    @Test
    public void favoriteFromToolbarAndNoteFromTheCard() throws Exception {
        CoffeeRecipeActivity recipe = fromList("Spiced cup");
        Toolbar toolbar = recipe.findViewById(R.id.toolbar);

        // The toolbar favorite stores the lowercased name in the "favorite" set, swaps the menu
        // icon to heart, and writes a like count of 1 under "204" in the likes node.
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        AppHost.settle();
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", null).contains("spiced cup"));
        assertEquals(R.drawable.heart, shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        assertEquals(1L, MainActivityTest.likesOf("204"));

        ((View) recipe.findViewById(R.id.recipe_image).getParent().getParent()).performClick();
        assertEquals(Arrays.asList("Remove from Favorites", "Add note"), AppHost.entries());
        // Entry 1 is "Add note", which opens an AlertDialog holding the edit1 field.
        AppHost.pick(1);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edit1)).setText("Less Syrup");
        // The note is stored lowercased ("less syrup") but displayed with only its first letter
        // capitalised ("Less syrup").
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("less syrup", app.getSharedPreferences("notes", Context.MODE_PRIVATE).getString("spiced cup", null));
        assertEquals("Less syrup", AppHost.text(recipe, R.id.custom_notes_field));

        // The toolbar edit item opens the same note dialog; its negative button leaves the stored
        // note untouched.
        shadowOf(recipe).clickMenuItem(R.id.edit_text);
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("less syrup", app.getSharedPreferences("notes", Context.MODE_PRIVATE).getString("spiced cup", null));
        // Clicking the displayed note reopens the dialog; the neutral button stores an empty
        // string instead of removing the key, and hides the note view.
        recipe.findViewById(R.id.editTextView).performClick();
        AppHost.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", app.getSharedPreferences("notes", Context.MODE_PRIVATE).getString("spiced cup", null));
        assertEquals(View.GONE, AppHost.shown(recipe, R.id.editTextView));

        // A second toolbar click drops the favorite, and the name's right-hand compound drawable
        // (index 2) is cleared.
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        AppHost.settle();
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", null).contains("spiced cup"));
        assertNull(((TextView) recipe.findViewById(R.id.recipe_name)).getCompoundDrawables()[2]);
    }
}
