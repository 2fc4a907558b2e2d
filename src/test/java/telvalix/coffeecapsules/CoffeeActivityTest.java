/*
 * Drives the capsule screen through the running app as a user would. Each test resets shared
 * state, starts the main screen, taps a capsule's card and starts the intent that tap recorded,
 * then checks views, stored preferences and further started intents. Preferences are seeded before
 * open(), so the screen reads them while it is created. AppHost.settle runs posted and background
 * work between an action and the checks that depend on it.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capsule screen's jobs, opened from a card of the running main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CoffeeActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs first so Picasso fetches nothing, and the likes, the static list filters and the
        // kept controllers from an earlier test are cleared.
        AppHost.install();
        // The application context, used to seed and read the SharedPreferences files the screen
        // uses.
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the app, taps the capsule's card and opens the screen the tap asks for. */
    private static CoffeeActivity open(String name) throws Exception {
        // Returns once the main list has its adapter and the search item exists, so the card can
        // be found.
        MainActivity main = AppHost.startMain();
        // item lays the list out and throws an AssertionError when no card shows this name.
        AppHost.item(main.mRecyclerView, R.id.coffee_name, name).performClick();
        // Robolectric only records the click's intent; follow builds and resumes the activity it
        // names.
        CoffeeActivity capsule = (CoffeeActivity) AppHost.follow(main);
        // Lets the screen's background loads, such as its recipes, post their results before the
        // checks.
        AppHost.settle();
        return capsule;
    }

    /**
     * The toolbar's own menu, whose item icons and titles the screen changes as states flip.
     */
    private static Menu toolbarMenu(CoffeeActivity capsule) {
        return ((Toolbar) capsule.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void detailsShowTheCapsule() throws Exception {
        // The screen then shows 14 likes for Nero Stretto, so its count is read from the default
        // preferences under the key "1".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("1", 14).apply();
        // Notes are stored under the lower-cased capsule name and shown with only the first letter
        // raised: "smooth crema" becomes "Smooth crema".
        app.getSharedPreferences("notes", Context.MODE_PRIVATE).edit().putString("nero stretto", "smooth crema").apply();
        CoffeeActivity capsule = open("Nero Stretto");

        assertEquals("Nero Stretto", String.valueOf(capsule.getSupportActionBar().getTitle()));
        assertEquals("Nero Stretto", AppHost.text(capsule, R.id.coffee_name));
        assertEquals("Ristretto", AppHost.text(capsule, R.id.range));
        assertEquals("Intense", AppHost.text(capsule, R.id.aroma));
        assertEquals("11", AppHost.text(capsule, R.id.intensity));
        assertEquals("25 ml", AppHost.text(capsule, R.id.size_coffee));
        assertEquals("High", AppHost.text(capsule, R.id.caffeine));
        assertEquals("14", AppHost.text(capsule, R.id.likes));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.likes_container));
        assertEquals("Smooth crema", AppHost.text(capsule, R.id.custom_notes_field));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.editTextView));
        assertEquals("DARK AND SHORT", AppHost.text(capsule, R.id.header1));
        assertEquals("A short, dense cup with a bitter finish.", AppHost.text(capsule, R.id.coffee_description1));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.header3));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.notice_container));
        // Opening the screen stores a positive number under the capsule's name in the "order"
        // file.
        assertTrue(app.getSharedPreferences("order", Context.MODE_PRIVATE).getInt("nero stretto", 0) > 0);

        capsule.findViewById(R.id.amazon_button).performClick();
        // The Amazon button starts a view intent whose data is the search address; it is only
        // recorded, not run.
        Intent browse = shadowOf(capsule).getNextStartedActivity();
        assertEquals("https://www.amazon.com/s?k=capsule+1", browse.getDataString());
    }

    @Test
    public void detailsShowNoticesAndHideWhatIsMissing() throws Exception {
        // With a stock of 4 seeded, the notice shows both the discontinued text and the stock, and
        // both_divider is visible.
        app.getSharedPreferences("stock", Context.MODE_PRIVATE).edit().putInt("notte decaf", 4).apply();
        CoffeeActivity capsule = open("Notte Decaf");

        // A capsule without intensity or aroma shows "-" in both fields.
        assertEquals("-", AppHost.text(capsule, R.id.intensity));
        assertEquals("-", AppHost.text(capsule, R.id.aroma));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.notice_container));
        assertEquals("Discontinued", AppHost.text(capsule, R.id.special_text));
        assertEquals("4", AppHost.text(capsule, R.id.stock));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.both_divider));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.likes_container));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.editTextView));

        // A second open in the same test starts a fresh main screen and capsule screen.
        capsule = open("Campo Fiorito");
        // Campo Fiorito shows no caffeine row and no Amazon button, and its notice stays hidden.
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.caffeine_container));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.amazon_button));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.notice_container));
    }

    @Test
    public void similarCapsulesOpenTheirOwnScreen() throws Exception {
        CoffeeActivity capsule = open("Nero Stretto");

        assertEquals(Arrays.asList("Velluto", "Campo Fiorito", "Notte Decaf", "Chiaro Mattino", "Dolce Sera"), Arrays.asList(
                AppHost.text(capsule, R.id.coffee_similar1_name), AppHost.text(capsule, R.id.coffee_similar2_name),
                AppHost.text(capsule, R.id.coffee_similar3_name), AppHost.text(capsule, R.id.coffee_similar4_name),
                AppHost.text(capsule, R.id.coffee_similar5_name)));
        // sim2 is shown here and hidden on Chiaro Mattino's screen, so its visibility depends on
        // the capsule.
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.sim2));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.coffee_similar6));

        // Tapping the fourth slot opens the capsule its label names.
        capsule.findViewById(R.id.coffee_similar4).performClick();
        CoffeeActivity similar = (CoffeeActivity) AppHost.follow(capsule);
        AppHost.settle();
        assertEquals("Chiaro Mattino", AppHost.text(similar, R.id.coffee_name));
        assertEquals(View.GONE, AppHost.shown(similar, R.id.sim2));
    }

    @Test
    public void similarCapsulesStayListedWhenTheOtherLineIsHidden() throws Exception {
        // With the Vertuo line switched off, each similar slot must still open a screen titled
        // with the slot's name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_vertuo", false).apply();
        CoffeeActivity capsule = open("Nero Stretto");

        int[][] slots = {{R.id.coffee_similar1, R.id.coffee_similar1_name}, {R.id.coffee_similar2, R.id.coffee_similar2_name},
                {R.id.coffee_similar3, R.id.coffee_similar3_name}, {R.id.coffee_similar4, R.id.coffee_similar4_name},
                {R.id.coffee_similar5, R.id.coffee_similar5_name}};
        for (int[] slot : slots) {
            // follow runs right after each click, so it takes that click's intent before the next
            // click records another.
            capsule.findViewById(slot[0]).performClick();
            CoffeeActivity similar = (CoffeeActivity) AppHost.follow(capsule);
            assertEquals(AppHost.text(capsule, slot[1]), String.valueOf(similar.getSupportActionBar().getTitle()));
        }
    }

    @Test
    public void similarCapsuleThatIsNotListedOpensNothing() throws Exception {
        CoffeeActivity capsule = open("Nero Stretto");
        // The static card list is edited after the screen opened, and the tap then starts nothing,
        // so the slot looks its capsule up in that list at tap time.
        MainActivity.coffeeCardList.removeIf(card -> card.getName().equals("Notte Decaf"));

        capsule.findViewById(R.id.coffee_similar3).performClick();
        assertNull(shadowOf(capsule).getNextStartedActivity());
    }

    @Test
    public void recipesTabListsTheLinesAndTheCapsulesOwnRecipes() throws Exception {
        CoffeeActivity capsule = open("Nero Stretto");
        RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
        // Nero Stretto's recipe tab lists three recipes in this order.
        assertEquals(Arrays.asList("Iced latte", "Nero tonic", "Spiced cup"), AppHost.shown(recipes, R.id.move_name));

        AppHost.item(recipes, R.id.move_name, "Nero tonic").performClick();
        Intent opened = shadowOf(capsule).getNextStartedActivity();
        assertEquals(CoffeeRecipeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Nero tonic", ((Recipe) opened.getSerializableExtra("recipe")).getRecipeName());
    }

    @Test
    public void recipesTabIsTheCapsulesOwnAfterASimilarCapsuleAndBack() throws Exception {
        // The similar screen loads its own recipes into the static CoffeeActivity.recipeList;
        // after Back the first screen must show its own three again and open the right one.
        CoffeeActivity capsule = open("Nero Stretto");
        capsule.findViewById(R.id.coffee_similar1).performClick();
        CoffeeActivity similar = (CoffeeActivity) AppHost.follow(capsule);
        AppHost.settle();
        AppHost.back(similar, capsule);

        RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
        assertEquals(Arrays.asList("Iced latte", "Nero tonic", "Spiced cup"), AppHost.shown(recipes, R.id.move_name));
        AppHost.item(recipes, R.id.move_name, "Spiced cup").performClick();
        CoffeeRecipeActivity recipe = (CoffeeRecipeActivity) AppHost.follow(capsule);
        assertEquals("Spiced cup", AppHost.text(recipe, R.id.recipe_name));
        // The recipe screen names the capsule it was opened from.
        assertEquals("Capsule of Nero Stretto", AppHost.text(recipe, R.id.capsule_one));
    }

    @Test
    public void recipeHeartGoesWhenTheRecipeScreenRemovesTheFavorite() throws Exception {
        // Favorites are a set of lower-cased names in the "settings" file; seeding one before
        // opening gives its card a heart.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putStringSet("favorite", new HashSet<>(Collections.singleton("spiced cup"))).apply();
        CoffeeActivity capsule = open("Nero Stretto");
        RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
        View card = AppHost.item(recipes, R.id.move_name, "Spiced cup");
        TextView name = card.findViewById(R.id.move_name);
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the drawable after the name.
        assertEquals(R.drawable.heart_icon, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());

        card.performClick();
        CoffeeRecipeActivity recipe = (CoffeeRecipeActivity) AppHost.follow(capsule);
        shadowOf(recipe).clickMenuItem(R.id.action_favorite);
        // Back restarts the capsule screen, which must drop the heart that the recipe screen's
        // toggle removed.
        AppHost.back(recipe, capsule);
        name = AppHost.item(recipes, R.id.move_name, "Spiced cup").findViewById(R.id.move_name);
        assertNull(name.getCompoundDrawables()[2]);
    }

    @Test
    public void recipesTabFillsWhenTheLoadEndsAfterIt() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.item(main.mRecyclerView, R.id.coffee_name, "Grande Alba").performClick();
        List<Runnable> held = new ArrayList<>();
        // The overridden executor collects AsyncTask work instead of running it, so the recipe
        // load is held while the screen starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            CoffeeActivity capsule = (CoffeeActivity) AppHost.follow(main);
            AppHost.settle();
            RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
            assertEquals(0, recipes.getChildCount());

            // Running the held work and settling makes the load end after the tab exists, and the
            // tab must then show its one recipe.
            held.forEach(Runnable::run);
            AppHost.settle();
            assertEquals(1, recipes.getChildCount());
            assertEquals("Vanilla cream", ((TextView) recipes.getChildAt(0).findViewById(R.id.move_name)).getText().toString());
        } finally {
            // Restores the normal executor even when a check fails, so later tests run their
            // tasks.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void recipeMatchRuleKeepsLineAndIdRecipesOnly() throws Exception {
        CoffeeActivity capsule = open("Velluto");
        RecyclerView recipes = capsule.findViewById(R.id.recipe_list);
        // Velluto shows two recipes and Grande Alba shows one, against Nero Stretto's three.
        assertEquals(Arrays.asList("Iced latte", "Spiced cup"), AppHost.shown(recipes, R.id.move_name));

        capsule = open("Grande Alba");
        recipes = capsule.findViewById(R.id.recipe_list);
        assertEquals(Collections.singletonList("Vanilla cream"), AppHost.shown(recipes, R.id.move_name));
    }

    @Test
    public void toolbarFavoriteTogglesAndLikesOnce() throws Exception {
        CoffeeActivity capsule = open("Velluto");

        shadowOf(capsule).clickMenuItem(R.id.action_favorite);
        AppHost.settle();
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", null).contains("velluto"));
        assertEquals(R.drawable.heart, shadowOf(toolbarMenu(capsule).findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        TextView name = capsule.findViewById(R.id.coffee_name);
        assertEquals(R.drawable.heart_icon, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        // The first favorite adds one like under the key "2".
        assertEquals(1L, MainActivityTest.likesOf("2"));

        shadowOf(capsule).clickMenuItem(R.id.action_favorite);
        AppHost.settle();
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", null).contains("velluto"));
        assertEquals(R.drawable.heart_outline, shadowOf(toolbarMenu(capsule).findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        // Removing the favorite leaves the count at 1, so the second toggle neither undoes nor
        // repeats the like.
        assertEquals(1L, MainActivityTest.likesOf("2"));
    }

    @Test
    public void toolbarShoppingAndStock() throws Exception {
        CoffeeActivity capsule = open("Velluto");

        shadowOf(capsule).clickMenuItem(R.id.action_shopping);
        AppHost.settle();
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("shopping", null).contains("velluto"));
        // The shopping item's title flips to offer removal once the capsule is on the list.
        assertEquals("Remove from shopping list", toolbarMenu(capsule).findItem(R.id.action_shopping).getTitle().toString());

        shadowOf(capsule).clickMenuItem(R.id.action_stock);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker sits inside the dialog's view tree, so it is found by type; the positive
        // button stores its value.
        AppHost.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(12);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, app.getSharedPreferences("stock", Context.MODE_PRIVATE).getInt("velluto", 0));
        assertEquals("12", AppHost.text(capsule, R.id.stock));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.notice_container));

        shadowOf(capsule).clickMenuItem(R.id.action_stock);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(0);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // A stock of 0 hides the notice again, so zero counts as no stock here.
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.notice_container));
    }

    @Test
    public void noteIsSavedLowerCasedAndDeleted() throws Exception {
        CoffeeActivity capsule = open("Velluto");

        shadowOf(capsule).clickMenuItem(R.id.edit_text);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edit1)).setText("With Oat Milk");
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // The typed "With Oat Milk" is stored lower-cased and shown with only its first letter
        // raised.
        assertEquals("with oat milk", app.getSharedPreferences("notes", Context.MODE_PRIVATE).getString("velluto", null));
        assertEquals("With oat milk", AppHost.text(capsule, R.id.custom_notes_field));
        assertEquals(View.VISIBLE, AppHost.shown(capsule, R.id.editTextView));

        capsule.findViewById(R.id.editTextView).performClick();
        note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("with oat milk", ((EditText) note.findViewById(R.id.edit1)).getText().toString());
        AppHost.press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button deletes by storing an empty string; the key stays, so the read gives
        // "" rather than the null default.
        assertEquals("", app.getSharedPreferences("notes", Context.MODE_PRIVATE).getString("velluto", null));
        assertEquals(View.GONE, AppHost.shown(capsule, R.id.editTextView));
    }

    @Test
    public void cardMenuOffersTheSameFourEntries() throws Exception {
        CoffeeActivity capsule = open("Altitudo");

        capsule.findViewById(R.id.firstCard).performClick();
        // The four entries come in this order, so pick positions are 0 stock, 1 favorite, 2
        // shopping and 3 note.
        assertEquals(Arrays.asList("Change My Stock", "Add to Favorites", "Add to Shopping List", "Add note"), AppHost.entries());
        AppHost.pick(2);
        AppHost.settle();
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("shopping", null).contains("altitudo"));

        capsule.findViewById(R.id.firstCard).performClick();
        AppHost.pick(1);
        AppHost.settle();
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", null).contains("altitudo"));
        TextView name = capsule.findViewById(R.id.coffee_name);
        // Favorite and shopping together give the name the both_icon drawable instead of the
        // heart.
        assertEquals(R.drawable.both_icon, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());

        capsule.findViewById(R.id.firstCard).performClick();
        assertEquals(Arrays.asList("Change My Stock", "Remove from Favorites", "Remove from Shopping List", "Add note"), AppHost.entries());
        AppHost.pick(3);
        // The fourth entry opens the note dialog, recognised by its edit field.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit1) != null);
    }

    @Test
    public void upLeadsToTheMainScreen() throws Exception {
        CoffeeActivity capsule = open("Velluto");

        // The host carries out the navigation itself; the screen shows Up and names where it leads.
        Toolbar toolbar = capsule.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(MainActivity.class.getName(), capsule.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
