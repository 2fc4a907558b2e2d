/*
 * Shows one capsule's screen: a DETAILS tab and a RECIPES tab in a swipeable pager, a toolbar, and
 * an optional banner ad. The CoffeeCard arrives in the launching intent's extras, and its name is
 * the lowercase key for the favorites set, the shopping set, the note and the stock count, all
 * kept in private SharedPreferences files. Toolbar actions and the card's pop-up list both lead to
 * the same favorite, shopping, stock and note handlers. Each handler refreshes the card labels and
 * menu icons afterwards. Recipes are read from a bundled JSON asset on a background task into the
 * static recipeList, which the RECIPES tab's list reads.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link CoffeeActivity} represents a single coffee details in the
 * Coffee Capsules app. This activity uses fragments to organize coffee
 * details in two different categories: DETAILS and RECIPES.
 */
@SuppressWarnings("ALL")
public class CoffeeActivity extends AppCompatActivity {

    // Recipe Variables
    private CoffeeCard coffeeCard;
    /**
     * Both sets are reloaded from the "settings" file on every check or click, so they only
     * reflect the last read.
     */
    Set<String> favorites, shoppingItems;
    /**
     * Static, so it is shared by every instance of this screen; it is cleared and refilled
     * whenever a screen is created or restarted.
     */
    public static List<Recipe> recipeList = new ArrayList<>();
    /**
     * Set once from the intent's card; every preference key in this screen is this name
     * lowercased.
     */
    private String coffeeName;
    /**
     * Menu texts for the card's pop-up list, recomputed by setIcons before the list is built.
     */
    String favoriteLabel, shoppingLabel, noteLabel;
    String toastMessage;
    /**
     * Bottom padding in pixels for the snackbar, read from default preferences in onCreate; 0 when
     * never stored.
     */
    int snackBarPadding;
    public FloatingActionButton fab;
    /**
     * Kept from onCreateOptionsMenu so that setMenuIcons can update the toolbar items later; null
     * until then.
     */
    private Menu menu;
    /**
     * Cached result of the last shopCheck call; shoppingClick decides add or remove from this
     * value alone.
     */
    private boolean shoppingCheck = false;



    //---------------------- Firebase Likes --------------------------------
    private void updateDB(String key) {
        // Get Firebase Database for likes
        final DatabaseReference mFirebaseDatabaseLikes = FirebaseDatabase.getInstance().getReference("likes");
        // Reads the counter once, then writes it back. A missing node is created with 1; an
        // existing value is read as a Long and stored one higher, so 4 becomes 5.
        mFirebaseDatabaseLikes.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Object value = snapshot.getValue();

                    if (value != null) {
                        Long likeCount = (Long) value;
                        snapshot.getRef().setValue(likeCount + 1);
                    }
                } else {
                    mFirebaseDatabaseLikes.child(key).setValue(1);
                }
            }
        });
    }

    //---------------------- Favorite Heart Check Button --------------------------------

    public boolean favCheck() {
        // An empty set stands in when no favorites were ever saved, so the check returns false
        // instead of failing.
        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        favorites = pref.getStringSet("favorite", new HashSet<String>());
        return (favorites.contains(coffeeName.toLowerCase()));
    }

    //---------------------- Favorite Heart Click Button --------------------------------

    public void favoriteClick() {
        // Reads the current favorites set, flips this capsule's membership, writes the set back,
        // then refreshes the labels and shows a snackbar.
        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        favorites = pref.getStringSet("favorite", new HashSet<String>());
        SharedPreferences.Editor editor = pref.edit();

        // favCheck reloads the set from preferences, so the decision uses the stored state, not
        // the favorites field.
        if (favCheck()) {
            favorites.remove(coffeeName.toLowerCase());
            toastMessage = "removed from your favorites!";
        } else {
            favorites.add(coffeeName.toLowerCase());
            toastMessage = "added to your favorites!";
            // Only adding a favorite calls updateDB, with the card id as the key, so removing a
            // favorite never lowers the remote count.
            updateDB(String.valueOf(coffeeCard.getId()));
        }

        // The old key is removed and applied before the set is put back; both writes use the same
        // editor.
        editor.remove("favorite").apply();
        editor.putStringSet("favorite", favorites).apply();

        setIcons();
        showToast();
    }

    //--------------- Load JSON with Recipe Details ---------------------------

    public static String loadRecipeJson(Context context) {
        // Returns the whole recipes.json asset decoded as UTF-8, or null when the asset cannot be
        // opened or read.
        String json;
        try {
            // Opening recipes.json file
            InputStream inputStream = context.getAssets().open("recipes.json");

            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            // Converting the buffer to a string
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    //--------------- One Recipe from its JSON entry ---------------------------

    static Recipe readRecipe(JSONObject recipe, recipeType[] types) throws JSONException {
        // Every key read here is required. A missing key throws JSONException, which ends the
        // caller's loop and keeps only the recipes added before it.
        int recipeId = recipe.getInt("recipe_id");
        String recipeName = recipe.getString("recipe_name");
        String recipeImg = recipe.getString("recipe_img");
        String subText = recipe.getString("sub_text");

        String ingredientOneName = recipe.getString("ingredient_one_name");
        String ingredientOneQuantity = recipe.getString("ingredient_one_quantity");
        String ingredientTwoName = recipe.getString("ingredient_two_name");
        String ingredientTwoQuantity = recipe.getString("ingredient_two_quantity");
        String ingredientThreeName = recipe.getString("ingredient_three_name");
        String ingredientThreeQuantity = recipe.getString("ingredient_three_quantity");
        String ingredientFourName = recipe.getString("ingredient_four_name");
        String ingredientFourQuantity = recipe.getString("ingredient_four_quantity");
        String ingredientFiveName = recipe.getString("ingredient_five_name");
        String ingredientFiveQuantity = recipe.getString("ingredient_five_quantity");

        String instructionOne = recipe.getString("instruction_one");
        String instructionTwo = recipe.getString("instruction_two");
        String instructionThree = recipe.getString("instruction_three");
        String instructionFour = recipe.getString("instruction_four");
        String instructionFive = recipe.getString("instruction_five");

        String time = recipe.getString("time");
        String difficulty = recipe.getString("difficulty");
        String type = recipe.getString("type");

        int frother = recipe.getInt("frother");
        int temp = recipe.getInt("temp");
        String container = recipe.getString("container");

        // The recipe's types array is passed through unchanged; its second element may be null for
        // a recipe with one type.
        return new Recipe(recipeId, recipeName, recipeImg, subText,
                ingredientOneName, ingredientOneQuantity, ingredientTwoName, ingredientTwoQuantity,
                ingredientThreeName, ingredientThreeQuantity, ingredientFourName, ingredientFourQuantity,
                ingredientFiveName, ingredientFiveQuantity,
                instructionOne, instructionTwo, instructionThree, instructionFour, instructionFive,
                time, difficulty, type, frother, temp, container, types);
    }

    //--------------------- Card Call when Clicked ----------------------------------

    public void onClickCard(View v) {
        // Recomputes favoriteLabel, shoppingLabel and noteLabel first, so the list shows the right
        // add or remove wording.
        setIcons();
        // The position of each entry here must match the case numbers in the switch below.
        final String[] items = {"Change My Stock", favoriteLabel, shoppingLabel, noteLabel};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        showNumberPicker();
                        break;
                    case 1:
                        favoriteClick();
                        break;
                    case 2:
                        shoppingClick();
                        break;
                    case 3:
                        showNotesDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    //--------------------- Edit text ----------------------------------

    public void onClickShowChangeLangDialog(View v) {
        // Builds the same note dialog as showNotesDialog, and it reads and writes the same "notes"
        // key.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.edit1);
        // Notes are stored in the "notes" file under the lowercased capsule name; the field opens
        // with the saved text, or empty.
        final SharedPreferences.Editor editor = getSharedPreferences("notes", Context.MODE_PRIVATE).edit();
        editText.setText(getSharedPreferences("notes", Context.MODE_PRIVATE).getString(coffeeName.toLowerCase(), ""));
        builder.setTitle("My notes:");


        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The note is stored lowercased. On screen its first letter is capitalized, so
                // typing "Strong Taste" stores "strong taste" and shows "Strong taste".
                String input = editText.getText().toString().toLowerCase();

                editor.putString(coffeeName.toLowerCase(), input);
                editor.apply();
                // A blank or whitespace-only note is still saved as typed, but the note view on
                // the card is hidden.
                if (TextUtils.getTrimmedLength(input) == 0) {
                    View notesView = findViewById(R.id.editTextView);
                    if (notesView.getVisibility() == View.VISIBLE) {
                        notesView.setVisibility(View.GONE);
                    }
                } else {
                    // The view is hidden before the text is set and shown again afterwards.
                    View notesView = findViewById(R.id.editTextView);
                    notesView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.custom_notes_field)).setText(input.substring(0, 1).toUpperCase() + input.substring(1));
                    notesView.setVisibility(View.VISIBLE);
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel Button
            }
        });

        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Delete stores an empty string instead of removing the key, so later reads get ""
                // and setIcons shows "Add note".
                editor.putString(coffeeName.toLowerCase(), "");
                editor.apply();
                View notesView = findViewById(R.id.editTextView);
                if (notesView.getVisibility() == View.VISIBLE) {
                    notesView.setVisibility(View.GONE);
                }
            }
        });

        // we create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffee);

        //------------------ Get Capsule Details from the Intent --------------------------

        Bundle arguments = getIntent().getExtras();
        // The extra named "coffeeName" holds the whole serialized CoffeeCard, not just a name.
        // Later lines in this method call coffeeCard.getId(), so they expect this extra to be
        // present.
        if (arguments != null) {
            coffeeCard = (CoffeeCard) arguments.getSerializable("coffeeName");
            assert coffeeCard != null;
            coffeeName = coffeeCard.getName();
        }

        //------------------------- Tool Bar --------------------------------------------------

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //--------------- Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.-----------------------------------------------------
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        //-------------------------- Set up the ViewPager with the sections adapter. --------------
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //-------------------------- Set up the Tab Layout  ---------------------------------------
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        //-----------------------------------------------------------------------------------------
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CoffeeActivity.this);

        // Both paddings come from default preferences and are 0 when unset; the status bar height
        // is added above the app bar.
        snackBarPadding = sharedPreferences.getInt("snackBarFix", 0);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.setPadding(0, sharedPreferences.getInt("statBarDimen", 0), 0, 0);


        // Records the capsule now on screen in the "recipe" file, under "coffeeName" and
        // "coffeeId", for other code to read.
        SharedPreferences recipePrefs = getSharedPreferences("recipe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = recipePrefs.edit();
        editor.putString("coffeeName", coffeeName);
        editor.putInt("coffeeId", coffeeCard.getId());
        editor.apply();

        // Show or hide Ads based on the show_ads preference
        if (sharedPreferences.getBoolean("show_ads", true)) {
            // Ads are initialized and loaded only while "show_ads" is true, which is its default;
            // otherwise the ad view keeps its layout visibility.
            MobileAds.initialize(this, "@string/ad_home");
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        try {
            // The shared list is emptied before the task adds recipes for this capsule, so results
            // from an earlier capsule do not stay in it.
            recipeList.clear();
            new RequestRecipeTask().execute();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A capsule screen opened on top has overwritten the "recipe" record and recipeList, so
        // this one records itself again and reloads its own recipes, telling the list of each
        // change.
        getSharedPreferences("recipe", Context.MODE_PRIVATE).edit().putString("coffeeName", coffeeName)
                .putInt("coffeeId", coffeeCard.getId()).apply();
        recipeList.clear();
        RequestRecipeTask task = new RequestRecipeTask();
        // publishRecipes runs right away on the main thread so the list redraws empty. The task
        // then refills recipeList and publishes again when it finishes.
        task.publishRecipes(recipeList);
        task.execute();
    }

    @Override
    // setting the toolbar with icons when created
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before setMenuIcons runs so the heart icon and shopping title match the saved
        // state from the start.
        this.menu = menu;
        // use a data source to create the menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_coffee_detail, menu);

        // The title becomes the capsule name only when the intent carried a card; otherwise the
        // default title stays.
        if (coffeeName != null) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(coffeeName);
        }
        setMenuIcons();

        return true;
    }

    //---------------------- Click Tools Bar Icons --------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch returns true to mark the item handled; unknown ids fall through to false.
        int id = item.getItemId();
        if (id == R.id.action_favorite) {
            favoriteClick();
            // user selected the favorite icon in the toolbar
            return true;
        }
        if (id == R.id.action_shopping) {
            shoppingClick();
            // user selected the shopping icon in the toolbar
            return true;
        }
        if (id == R.id.action_stock) {
            showNumberPicker();
            // user selected the stock icon in the toolbar
            return true;
        }
        if (id == R.id.edit_text) {
            showNotesDialog();
            return true;
        }
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            // user pressed the home (up in the app) icon in the toolbar
            return true;
        }
        // Returning false lets other handlers process the item.
        return false;
    }

    //-------------------- Card Labels --------------------------------------------

    public void setIcons() {
        // Also refreshes the toolbar through setMenuIcons, so one call keeps both the card and the
        // menu in step.
        TextView name = findViewById(R.id.coffee_name);
        String notes = getSharedPreferences("notes", Context.MODE_PRIVATE).getString(coffeeName.toLowerCase(), "");
        setMenuIcons();

        // Four cases cover every combination of the two flags. Each picks the drawable shown right
        // of the name, and favoriteLabel and shoppingLabel always get a value.
        if (favCheck() && shopCheck()) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.both_icon, 0);
            favoriteLabel = "Remove from Favorites";
            shoppingLabel = "Remove from Shopping List";
        } else if (favCheck()) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
            favoriteLabel = "Remove from Favorites";
            shoppingLabel = "Add to Shopping List";
        } else if (shopCheck()) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_icon, 0);
            shoppingLabel = "Remove from Shopping List";
            favoriteLabel = "Add to Favorites";
        } else {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            favoriteLabel = "Add to Favorites";
            shoppingLabel = "Add to Shopping List";
        }
        // Becomes "Add note" only when the stored note is exactly the empty string.
        noteLabel = "Edit note";
        if (Objects.equals(notes, "")) {
            noteLabel = "Add note";
        }
    }

    //------------------ Tool Bar Icon Changes ---------------------------------------
    public void setMenuIcons() {
        // menu is null until onCreateOptionsMenu has run, which calls this again. Invalidating the
        // menu here would re-create it on every frame, since creating it comes back here.
        if (menu != null) {
            menu.findItem(R.id.action_favorite).setIcon(favCheck() ? R.drawable.heart : R.drawable.heart_outline);
            menu.findItem(R.id.action_shopping).setTitle(shopCheck() ? "Remove from shopping list" : "Add to shopping list");
        }
    }

    //---------------------- Shopping Shopping List Check Button --------------------------------
    public boolean shopCheck() {
        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        shoppingItems = pref.getStringSet("shopping", new HashSet<String>());
        // Also stores the result in shoppingCheck, which shoppingClick reads.
        shoppingCheck = shoppingItems.contains(coffeeName.toLowerCase());
        return shoppingCheck;
    }

    //---------------------- Shopping Shopping List Click Button --------------------------------
    public void shoppingClick() {
        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        shoppingItems = pref.getStringSet("shopping", new HashSet<String>());
        SharedPreferences.Editor editor = pref.edit();

        // Uses the cached flag, so shopCheck must have run since the last change; the setIcons
        // call that follows every click, and the menu setup, run it.
        if (shoppingCheck) {
            shoppingItems.remove(coffeeName.toLowerCase());
            toastMessage = "removed from your shopping list!";
        } else {
            shoppingItems.add(coffeeName.toLowerCase());
            toastMessage = "added to your shopping list!";
        }

        editor.remove("shopping").apply();
        editor.putStringSet("shopping", shoppingItems).apply();

        setIcons();
        showToast();
    }

    //---------------- Edit Text Dialog ----------------------------------------------------------
    public void showNotesDialog() {
        // Reads and writes the note with the same rules as onClickShowChangeLangDialog; this one
        // is used by the pop-up list and the toolbar.
        final AlertDialog.Builder builder = new AlertDialog.Builder(CoffeeActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.edit1);
        final SharedPreferences.Editor editor = getSharedPreferences("notes", MODE_PRIVATE).edit();
        editText.setText(getSharedPreferences("notes", MODE_PRIVATE).getString(coffeeName.toLowerCase(), ""));
        builder.setTitle("My notes:");


        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stored lowercased; only the first character is capitalized for display below.
                String input = editText.getText().toString().toLowerCase();

                editor.putString(coffeeName.toLowerCase(), input);
                editor.apply();
                // Whitespace-only input counts as empty here, so the note view is hidden but the
                // blank text is still saved.
                if (TextUtils.getTrimmedLength(input) == 0) {
                    View notesView = findViewById(R.id.editTextView);
                    if (notesView.getVisibility() == View.VISIBLE) {
                        notesView.setVisibility(View.GONE);
                    }
                } else {
                    View notesView = findViewById(R.id.editTextView);
                    notesView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.custom_notes_field)).setText(input.substring(0, 1).toUpperCase() + input.substring(1));
                    notesView.setVisibility(View.VISIBLE);
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel Button
            }
        });

        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                editor.putString(coffeeName.toLowerCase(), "");
                editor.apply();
                View notesView = findViewById(R.id.editTextView);
                if (notesView.getVisibility() == View.VISIBLE) {
                    notesView.setVisibility(View.GONE);
                }
            }
        });

        // We create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //------------------- Number Picker ----------------------------------
    public void showNumberPicker() {

        final SharedPreferences stockPref = getSharedPreferences("stock", Context.MODE_PRIVATE);
        // Stock is kept in the "stock" file under the lowercased name; a capsule never set starts
        // at 0.
        Integer stockPosition = stockPref.getInt(coffeeName.toLowerCase(), 0);
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(0);
        // The picker allows 0 to 100; the value is read only when OK is pressed.
        numberPicker.setMaxValue(100);
        numberPicker.setValue(stockPosition);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // The value is read when OK is pressed
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(CoffeeActivity.this);
        builder.setMessage("Set number of capsules in stock:")
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saved as typed into the picker and echoed in a toast, for example "X
                        // stock changed to: 5".
                        Integer stockPosition = numberPicker.getValue();
                        SharedPreferences.Editor editor = stockPref.edit();
                        editor.putInt(coffeeName.toLowerCase(), stockPosition);
                        editor.apply();
                        LinearLayout fillNotice = findViewById(R.id.notice_container);
                        LinearLayout fillStock = findViewById(R.id.stock_container);

                        // A nonzero stock shows both the notice area and the stock row, with the
                        // number in the row.
                        if (stockPosition != 0) {
                            TextView stock = findViewById(R.id.stock);
                            fillNotice.setVisibility(View.VISIBLE);
                            fillStock.setVisibility(View.VISIBLE);
                            stock.setText(String.valueOf(stockPosition));
                        } else {
                            // With stock 0, a visible special section keeps the notice area open
                            // and hides only the stock row; otherwise the whole notice area is
                            // hidden.
                            LinearLayout special_container = findViewById(R.id.special_container);
                            if (special_container.getVisibility() == View.VISIBLE) {
                                fillStock.setVisibility(View.GONE);
                            } else {
                                fillNotice.setVisibility(View.GONE);
                            }
                        }
                        Toast.makeText(CoffeeActivity.this, coffeeName + " stock changed to: " + stockPosition, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setView(numberPicker);
        // Create and show the dialog
        builder.create().show();
    }

    // Show Toast Message When Favorite / Shopping Clicked
    public void showToast() {
        // toastMessage is set by favoriteClick or shoppingClick just before this runs, giving for
        // example "X added to your favorites!".
        String message = coffeeName + " " + toastMessage;

        Snackbar mySnackbar = Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG);

        View view = mySnackbar.getView();
        // Bottom padding from the "snackBarFix" preference moves the snackbar text up by that many
        // pixels.
        view.setPadding(0, 0, 0, snackBarPadding);
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mySnackbar.show();
    }

    /**
     * Loads the matching recipes into the shared recipeList on a background thread, then tells the
     * recipe list on the main thread.
     */
    public class RequestRecipeTask extends AsyncTask<Void, Void, List<Recipe>> {

        /**
         * Runs off the main thread and appends straight to the static recipeList; the returned
         * list is that same object.
         */
        protected List<Recipe> loadRecipes(Void... voids) {
            try {
                // Every array entry is parsed, but only matching ones are built into Recipe
                // objects.
                JSONArray coffeesArray = new JSONArray(loadRecipeJson(CoffeeActivity.this));
                for (int i = 0; i < coffeesArray.length(); i++) {

                    JSONObject recipe = (JSONObject) coffeesArray.get(i);

                    String type = recipe.getString("type");
                    // Only the first two entries of "types" are used. An empty array throws
                    // JSONException and ends the loop. A name with no matching recipeType constant
                    // makes valueOf throw IllegalArgumentException, which this catch does not
                    // handle.
                    JSONArray typesTemp = recipe.getJSONArray("types");

                    recipeType[] types;
                    // With one type the second slot is null, so the array always has length 2.
                    if (typesTemp.length() > 1) {
                        types = new recipeType[]{recipeType.valueOf(typesTemp.getString(0)), recipeType.valueOf(typesTemp.getString(1))};
                    } else {
                        types = new recipeType[]{recipeType.valueOf(typesTemp.getString(0)), null};
                    }
                    // A recipe is kept when its type equals the card's type (its line), ignoring
                    // case, or when its type is the card's id.
                    if (Objects.equals(coffeeCard.getType().toLowerCase(), type.toLowerCase())
                            || Objects.equals(String.valueOf(coffeeCard.getId()), type)) {
                        recipeList.add(readRecipe(recipe, types));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException stops parsing, but recipes added before it stay in the list.
            return recipeList;
        }

        /**
         * The recipes are already in recipeList when this runs; the RECIPES tab, when it has been
         * built, is told to show them.
         */
        protected void publishRecipes(List<Recipe> recipes) {
            super.onPostExecute(recipes);
            // Finding no list means the RECIPES tab has not been built yet; it reads recipeList
            // when it is.
            RecyclerView recipeView = findViewById(R.id.recipe_list);
            if (recipeView != null) {
                recipeView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected List<Recipe> doInBackground(Void... voids) {
            // Kept thin so that loading and publishing can also be called outside the AsyncTask
            // lifecycle, as onRestart does with publishRecipes.
            return loadRecipes(voids);
        }

        @Override
        protected void onPostExecute(List<Recipe> recipes) {
            // Runs on the main thread, where the adapter may be notified.
            publishRecipes(recipes);
        }
    }

    // We use this class to navigate between each tab on the screen
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Builds the two tabs, DETAILS and RECIPES, for the ViewPager; each tab fragment receives
         * the same intent extras.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A number of fragments on the screen. The user can navigate between 2 views:
            // DETAILS AND RECIPES.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Re-reads the card from the intent, so coffeeCard and coffeeName are set even if the
            // pager asks for a page before other setup.
            Bundle arguments = getIntent().getExtras();

            if (arguments != null) {
                coffeeCard = (CoffeeCard) arguments.getSerializable("coffeeName");
                assert coffeeCard != null;
                coffeeName = coffeeCard.getName();
            }

            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new CoffeeDetailsFragment();
                    break;

                case 1:
                    fragment = new CoffeeRecipesFragment();
                    break;

                // Any position other than 0 or 1 yields null; getCount keeps the pager within
                // those two.
                default:
                    return null;
            }

            // Both fragments get the same extras bundle, so they read the card from the
            // "coffeeName" key just as this screen does.
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "DETAILS";
                case 1:
                    return "RECIPES";
            }
            return null;
        }
    }
}
