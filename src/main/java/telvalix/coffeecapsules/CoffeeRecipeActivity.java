/*
 * Shows one recipe, which arrives as a serialized Recipe under the "recipe" extra. onCreate fills
 * the header, up to five ingredient and instruction rows, the cup and the difficulty, then starts
 * a background task. That task parses ingredients.json into the shared static ingredientsList and
 * then, on the UI thread, loads an image for each row whose text contains a parsed ingredient's
 * name. Favorites are kept as a set of lowercase recipe names under "favorite" in the "settings"
 * preferences, and notes as strings keyed by the lowercase recipe name in "notes". setIcons and
 * setMenuIcons re-read both stores to refresh the heart icons and the card dialog's labels, and
 * adding a favorite also increments a per-recipe counter under "likes" in Firebase. recipe,
 * recipeName and the lookup tables must be assigned before the setText, setIcons, setCup and
 * setDifficulty calls that read them.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class CoffeeRecipeActivity extends AppCompatActivity {

    /**
     * Holds the set from the most recent read of the "favorite" key; favCheck and favoriteClick
     * overwrite it on every call.
     */
    Set<String> favorites;
    private Menu menu;

    /**
     * Static, so every instance of this screen shares it; onCreate clears it before the task
     * refills it, and setImages reads it only after the task posts its result.
     */
    public static List<Ingredients> ingredientsList = new ArrayList<>();
    /**
     * currentIngredient is scratch state for setText and setImages; favoriteClick sets
     * toastMessage just before showToast reads it; favLabel and noteLabel are the two card dialog
     * entries, set by setIcons.
     */
    String capsuleName, recipeName, currentIngredient, toastMessage, favLabel, noteLabel;
    /**
     * One row per ingredient slot, holding name view, ingredient container, quantity view, image
     * view, instruction text and instruction container in that order; row i matches row i of
     * recipeStrings.
     */
    private int[][] containerId;
    /**
     * cupStrings rows are {image url, cup name}, recipeStrings rows are {ingredient name,
     * quantity, instruction}, and difficultyStrings rows are {label, digit shown in the difficulty
     * view}.
     */
    private String[][] cupStrings, recipeStrings, difficultyStrings;
    private Recipe recipe;
    int snackBarPadding;
    /**
     * For these recipe types the capsule image uses the coffeeId saved in the "recipe"
     * preferences; any other type is parsed as the image id itself.
     */
    String[] machineTypes = new String[]{"original", "vertuo"};

    private class RequestIngredientsTask extends AsyncTask<Void, Void, List<Ingredients>> {

        @Override
        protected List<Ingredients> doInBackground(Void... voids) {
            return loadIngredients(voids);
        }

        /**
         * Appends each entry to the static list and returns that same list. A JSONException stops
         * parsing at the failing entry but keeps the entries added before it.
         */
        protected List<Ingredients> loadIngredients(Void... voids) {

            try {
                JSONArray json = new JSONArray(loadJSONFromAsset(CoffeeRecipeActivity.this));

                for (int i = 0; i < json.length(); i++) {
                    JSONObject ingredient = (JSONObject) json.get(i);
                    ingredientsList.add(readIngredient(ingredient));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ingredientsList;
        }

        @Override
        protected void onPostExecute(List<Ingredients> ingredients) {
            super.onPostExecute(ingredients);

            onIngredientsLoaded(ingredients);
        }

        /**
         * Runs from onPostExecute on the UI thread, so setImages may touch views.
         */
        protected void onIngredientsLoaded(List<Ingredients> ingredients) {
            setImages();
        }
    }

    /**
     * One entry of ingredients.json, as the ingredient loaders of this screen and of
     * IngredientActivity read it.
     */
    static Ingredients readIngredient(JSONObject ingredient) throws JSONException {
        // All four keys are required: a missing key throws JSONException, which ends the loop in
        // loadIngredients.
        int id = ingredient.getInt("id");
        String name = ingredient.getString("name");
        String image = ingredient.getString("image");
        String amazon_url = ingredient.getString("amazon_url");

        JSONArray typesArray = ingredient.getJSONArray("types");

        // There are always two slots, and a single-type entry leaves the second null. Only the
        // first two names are read, so types ["A","B","C"] keeps A and B. Each name must match an
        // ingredientType constant exactly or valueOf throws IllegalArgumentException, and an empty
        // array makes getString(0) throw JSONException.
        ingredientType[] types = {null, null};
        if (typesArray.length() > 1) {
            types[0] = ingredientType.valueOf(typesArray.getString(0));
            types[1] = ingredientType.valueOf(typesArray.getString(1));
        } else {
            types[0] = ingredientType.valueOf(typesArray.getString(0));
        }

        return new Ingredients(id, name, image, amazon_url, types);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The tables below read recipe without another null check, so the launching intent
            // must carry this extra.
            recipe = (Recipe) extras.getSerializable("recipe");
            assert recipe != null;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean show_ads = sharedPref.getBoolean("show_ads", true);

        LinearLayout layout = findViewById(R.id.recipe_view);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Saved insets pad the content, the app bar and the snackbar; each defaults to 0 when its
        // key was never written.
        snackBarPadding = sharedPref.getInt("snackBarFix", 0);

        layout.setPadding(0, 0, 0, sharedPref.getInt("navBarDimen", 0));
        appBarLayout.setPadding(0, sharedPref.getInt("statBarDimen", 0), 0, 0);

        // An empty coffeeName means no capsule was saved, which makes the recipe name the title
        // below.
        SharedPreferences recipePrefs = getSharedPreferences("recipe", MODE_PRIVATE);
        capsuleName = recipePrefs.getString("coffeeName", "");
        int coffeeId = recipePrefs.getInt("coffeeId", 0);

        // "show_ads" defaults to true when absent, so the ad view is shown and loaded unless the
        // preference was set to false.
        if (show_ads) {
            MobileAds.initialize(this, "@string/ad_recipe");
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        containerId = new int[][]{
                new int[]{R.id.ingredient_one, R.id.ingredient_one_container, R.id.ingredient_one_sub, R.id.ingredient_one_image, R.id.instructions_one_text, R.id.instructions_one_container},
                new int[]{R.id.ingredient_two, R.id.ingredient_two_container, R.id.ingredient_two_sub, R.id.ingredient_two_image, R.id.instructions_two_text, R.id.instructions_two_container},
                new int[]{R.id.ingredient_three, R.id.ingredient_three_container, R.id.ingredient_three_sub, R.id.ingredient_three_image, R.id.instructions_three_text, R.id.instructions_three_container},
                new int[]{R.id.ingredient_four, R.id.ingredient_four_container, R.id.ingredient_four_sub, R.id.ingredient_four_image, R.id.instructions_four_text, R.id.instructions_four_container},
                new int[]{R.id.ingredient_five, R.id.ingredient_five_container, R.id.ingredient_five_sub, R.id.ingredient_five_image, R.id.instructions_five_text, R.id.instructions_five_container}
        };

        recipeStrings = new String[][]{
                new String[]{recipe.getIngredientOneName(), recipe.getIngredientOneQuantity(), recipe.getInstructionOne()},
                new String[]{recipe.getIngredientTwoName(), recipe.getIngredientTwoQuantity(), recipe.getInstructionTwo()},
                new String[]{recipe.getIngredientThreeName(), recipe.getIngredientThreeQuantity(), recipe.getInstructionThree()},
                new String[]{recipe.getIngredientFourName(), recipe.getIngredientFourQuantity(), recipe.getInstructionFour()},
                new String[]{recipe.getIngredientFiveName(), recipe.getIngredientFiveQuantity(), recipe.getInstructionFive()}
        };

        difficultyStrings = new String[][]{
                new String[]{"Easy", "1"},
                new String[]{"Medium", "2"},
                new String[]{"Hard", "3"}
        };

        // Column 1 is compared in setCup with recipe.getContainer() after lowercasing and trimming
        // both sides.
        cupStrings = new String[][]{
                new String[]{"https://i.imgur.com/aMcY41G.png", getString(R.string.espresso_cup)},
                new String[]{"https://i.imgur.com/gWZHaJO.png", getString(R.string.pint_glass)},
                new String[]{"https://i.imgur.com/97Wh6SP.png", getString(R.string.coffee_mug)}
        };

        // Only the value 1 reveals the frother row; any other value leaves the layout's own
        // visibility.
        if (recipe.getFrother() == 1)
            findViewById(R.id.frother_container).setVisibility(View.VISIBLE);

        ImageView capsuleImage = findViewById(R.id.capsule_image);
        ImageView recipeImage = findViewById(R.id.recipe_image);
        TextView recipeNameTextView = findViewById(R.id.recipe_name);
        TextView subTextTextView = findViewById(R.id.sub_text);
        TextView timeTextView = findViewById(R.id.timer_text);
        TextView capsuleOneTextView = findViewById(R.id.capsule_one);

        String subText = recipe.getSubText();
        String timeText = recipe.getTime();
        recipeName = recipe.getRecipeName();

        // With coffeeName "Ristretto" the title is "Ristretto" and capsule_one reads "Capsule of
        // Ristretto"; with no saved name the title is the recipe name and capsule_one keeps its
        // layout text.
        if (capsuleName.isEmpty()) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(recipeName);
        } else {
            String capsule_string = "Capsule of " + capsuleName;
            capsuleOneTextView.setText(capsule_string);
            Objects.requireNonNull(getSupportActionBar()).setTitle(capsuleName);
        }

        // A type of "original" or "vertuo" uses the saved coffeeId. Any other type must be a
        // decimal integer, because Integer.parseInt throws NumberFormatException otherwise; type
        // "42" fills the id_url format with 42.
        List<String> list = Arrays.asList(machineTypes);
        if (list.contains(recipe.getType())) {
            Picasso.get().load(String.format(Objects.requireNonNull(getApplicationContext()).getString(R.string.id_url), coffeeId)).error(R.drawable.ic_coming_soon).into(capsuleImage);
        } else {
            Picasso.get().load(String.format(Objects.requireNonNull(getApplicationContext()).getString(R.string.id_url), Integer.parseInt(recipe.getType()))).error(R.drawable.ic_coming_soon).into(capsuleImage);
        }

        // The recipe image is fetched by recipe id from the same id_url format, and a failed load
        // shows ic_coming_soon.
        Picasso.get().load(String.format(Objects.requireNonNull(getApplicationContext()).getString(R.string.id_url), recipe.getRecipeId())).error(R.drawable.ic_coming_soon).into(recipeImage);

        recipeNameTextView.setText(recipeName);
        subTextTextView.setText(subText);
        timeTextView.setText(timeText);

        // These calls come after the fields they read are set. setIcons runs before the options
        // menu exists, so onCreateOptionsMenu refreshes the menu icon again.
        setText();
        setIcons();
        setCup();
        setDifficulty();

        try {
            // The task appends rather than replaces, so clearing first keeps entries from an
            // earlier instance out of the static list. The catch covers only failures to start the
            // task, because parse errors are handled inside it.
            ingredientsList.clear();
            new RequestIngredientsTask().execute();
        } catch (Exception ignored) {
        }

    }

    /**
     * setIcons runs first so both labels reflect the current favorite and note state. Position 0
     * toggles the favorite and position 1 opens the note editor.
     */
    public void onClickCard(View v) {
        setIcons();
        String[] values = new String[]{favLabel, noteLabel};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, values);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        favoriteClick();
                        break;
                    case 1:
                        showNotesDialog();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Reads likes/<key> once, then writes back the value plus one, or 1 when the key is absent;
     * for example 4 becomes 5. Errors passed to onCancelled are ignored.
     */
    private void updateDB(final String key) {
        final DatabaseReference likes = FirebaseDatabase.getInstance().getReference("likes");
        likes.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Long value = (Long) dataSnapshot.getValue();
                    if (value != null) {
                        value++;
                        dataSnapshot.getRef().setValue(value);
                    }
                } else
                    likes.child(key).setValue(1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so setMenuIcons can reach the favorite item later; the setMenuIcons
        // call after inflating is the first one that finds the item.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_recipe, menu);

        setMenuIcons();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_favorite:
                favoriteClick();
                return true;
            case R.id.edit_text:
                showNotesDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Toggles the lowercase recipe name in the saved set; for example "Iced Latte" is stored as
     * "iced latte". Only adding increments the like counter, and removing leaves it as it is.
     * Afterwards it refreshes the icons and shows a snackbar built from toastMessage.
     */
    public void favoriteClick() {
        SharedPreferences favoritePreferences = getSharedPreferences("settings", MODE_PRIVATE);
        favorites = favoritePreferences.getStringSet("favorite", new HashSet<String>());
        SharedPreferences.Editor editor = favoritePreferences.edit();

        if (favCheck()) {
            favorites.remove(recipeName.toLowerCase());
            toastMessage = "removed from your favorites!";
        } else {
            favorites.add(recipeName.toLowerCase());
            toastMessage = "added to your favorites!";
            updateDB(String.valueOf(recipe.getRecipeId()));
        }

        // The key is removed and then written again with the edited set, through two apply calls
        // on the same editor.
        editor.remove("favorite").apply();

        editor.putStringSet("favorite", favorites).apply();

        setIcons();
        showToast();
    }

    /**
     * Names are matched by lowercase form, so two recipes whose names differ only in case share
     * one favorite entry.
     */
    public boolean favCheck() {
        favorites = getSharedPreferences("settings", MODE_PRIVATE).getStringSet("favorite", new HashSet<String>());
        return favorites.contains(recipeName.toLowerCase());
    }

    /**
     * The difficulty is matched case-insensitively, so "MEDIUM" shows "Medium" with the digit 2. A
     * value matching none of the three rows leaves both views with their layout text.
     */
    public void setDifficulty() {
        TextView difficultyText = findViewById(R.id.difficulty_text);
        TextView difficultyImage = findViewById(R.id.difficulty_image);

        String thisDiff;

        for (String[] data : difficultyStrings) {
            thisDiff = data[0];
            if (Objects.equals(recipe.getDifficulty().toLowerCase(), thisDiff.toLowerCase())) {
                difficultyImage.setText(data[1]);
                difficultyText.setText(data[0]);
                break;
            }
        }
    }

    /**
     * The cup row appears only when the container matches one of the three cup names. Because both
     * sides are trimmed and lowercased, " espresso cup " matches a cup name of "Espresso Cup".
     */
    public void setCup() {
        for (String[] data : cupStrings) {
            String favCupData = data[1];
            if (favCupData.toLowerCase().trim().equals(recipe.getContainer().toLowerCase().trim())) {
                LinearLayout favCupLayout = findViewById(R.id.cup_container);
                favCupLayout.setVisibility(View.VISIBLE);

                ImageView favCupImage = findViewById(R.id.cup_image);
                TextView favCupText = findViewById(R.id.cup_text);

                // The label is the your_fav string, a space, then the cup name.
                String favCup = String.format("%s %s", getString(R.string.your_fav), data[1]);
                favCupText.setText(favCup);

                Picasso.get().load(data[0]).error(R.drawable.ic_coming_soon).into(favCupImage);
                break;
            }
        }
    }

    /**
     * Opens the note editor from a view click; it behaves the same as showNotesDialog.
     */
    public void onClickShowChangeLangDialog(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        final View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);

        dialog.setView(dialogLayout);

        final EditText input = dialogLayout.findViewById(R.id.edit1);

        final SharedPreferences.Editor editor = getSharedPreferences("notes", MODE_PRIVATE).edit();
        SharedPreferences notesPreferences = getSharedPreferences("notes", MODE_PRIVATE);

        String inString = notesPreferences.getString(recipeName.toLowerCase(), "");
        input.setText(inString);
        dialog.setTitle("My notes:");
        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The save and delete logic here is the same as in showNotesDialog.
                String note = input.getText().toString().toLowerCase();
                editor.putString(recipeName.toLowerCase(), note);
                editor.apply();
                View textLayout;
                if (TextUtils.getTrimmedLength(note) == 0) {
                    textLayout = findViewById(R.id.editTextView);
                    if (textLayout.getVisibility() == View.VISIBLE)
                        textLayout.setVisibility(View.GONE);
                } else {
                    textLayout = findViewById(R.id.editTextView);
                    textLayout.setVisibility(View.GONE);
                    TextView notesField = findViewById(R.id.custom_notes_field);
                    notesField.setText(note.substring(0, 1).toUpperCase() + note.substring(1));
                    textLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                editor.putString(recipeName.toLowerCase(), "");
                editor.apply();
                View textLayout = findViewById(R.id.editTextView);
                if (textLayout.getVisibility() == View.VISIBLE)
                    textLayout.setVisibility(View.GONE);
            }
        });
        dialog.create().show();
    }

    /**
     * Prefills the editor with the note saved under the lowercase recipe name. Save stores the
     * edited text, Delete stores an empty string instead of removing the key, and Cancel changes
     * nothing.
     */
    public void showNotesDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        final View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);

        dialog.setView(dialogLayout);

        final EditText input = dialogLayout.findViewById(R.id.edit1);

        final SharedPreferences.Editor editor = getSharedPreferences("notes", MODE_PRIVATE).edit();
        final SharedPreferences notesPreferences = getSharedPreferences("notes", MODE_PRIVATE);

        String inString = notesPreferences.getString(recipeName.toLowerCase(), "");
        input.setText(inString);
        dialog.setTitle("My notes:");
        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The note is lowercased before it is stored, and only its first letter is
                // capitalized again for display: "Less Sugar" is saved as "less sugar" and shown
                // as "Less sugar".
                String note = input.getText().toString().toLowerCase();
                editor.putString(recipeName.toLowerCase(), note);
                editor.apply();
                View textLayout;
                // Whitespace-only text counts as blank and hides the note panel. Only non-blank
                // text reaches the substring call below, so that text has at least one character.
                if (TextUtils.getTrimmedLength(note) == 0) {
                    textLayout = findViewById(R.id.editTextView);
                    if (textLayout.getVisibility() == View.VISIBLE)
                        textLayout.setVisibility(View.GONE);
                } else {
                    textLayout = findViewById(R.id.editTextView);
                    textLayout.setVisibility(View.GONE);
                    TextView notesField = findViewById(R.id.custom_notes_field);
                    notesField.setText(note.substring(0, 1).toUpperCase() + note.substring(1));
                    textLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // setIcons treats the stored empty string as no note, so the card dialog goes back
                // to "Add note".
                editor.putString(recipeName.toLowerCase(), "");
                editor.apply();
                View textLayout = findViewById(R.id.editTextView);
                if (textLayout.getVisibility() == View.VISIBLE)
                    textLayout.setVisibility(View.GONE);
            }
        });
        dialog.create().show();
    }

    /**
     * Refreshes the menu heart, the heart beside the recipe name and the two card dialog labels
     * from the saved state. The labels are valid only after this has run, which onCreate and
     * onClickCard ensure.
     */
    public void setIcons() {
        TextView recipeNameTextView = findViewById(R.id.recipe_name);
        SharedPreferences sharedPreferences = getSharedPreferences("notes", MODE_PRIVATE);
        String notes = sharedPreferences.getString(recipeName.toLowerCase(), "");

        setMenuIcons();
        if (favCheck()) {
            recipeNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
            favLabel = "Remove from Favorites";
        } else {
            recipeNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            favLabel = "Add to Favorites";
        }
        // Only an empty string, including one written by Delete, counts as no note; a
        // whitespace-only note still shows "Edit note".
        if (Objects.equals(notes, "")) {
            noteLabel = "Add note";
        } else {
            noteLabel = "Edit note";
        }
    }

    public void setMenuIcons() {
        // onCreateOptionsMenu calls this method too, so invalidating the menu here would re-create
        // it on every frame. menu stays null until the menu is first created, which the check covers.
        if (menu != null)
            menu.findItem(R.id.action_favorite).setIcon(favCheck() ? R.drawable.heart : R.drawable.heart_outline);
    }

    /**
     * Slot names, quantities and instructions must be non-null, with an empty string meaning
     * absent. A quantity is shown only when its ingredient is, but an instruction row is shown
     * independently, so a slot can have an instruction without an ingredient.
     */
    public void setText() {

        for (int i = 0; i < recipeStrings.length; i++) {
            currentIngredient = recipeStrings[i][0];
            String instructionText = recipeStrings[i][2];
            if (!currentIngredient.isEmpty()) {
                LinearLayout ingredientContainer = findViewById(containerId[i][1]);
                TextView ingredientName = findViewById(containerId[i][0]);
                ingredientContainer.setVisibility(View.VISIBLE);
                ingredientName.setText(recipeStrings[i][0]);
                if (!recipeStrings[i][1].isEmpty()) {
                    TextView ingredientQuantity = findViewById(containerId[i][2]);
                    ingredientQuantity.setVisibility(View.VISIBLE);
                    ingredientQuantity.setText(recipeStrings[i][1]);
                }
            }
            if (!instructionText.isEmpty()) {
                LinearLayout instructionContainer = findViewById(containerId[i][5]);
                TextView instructionView = findViewById(containerId[i][4]);
                instructionContainer.setVisibility(View.VISIBLE);
                instructionView.setText(instructionText);
            }
        }
    }

    /**
     * For each slot, every parsed ingredient whose lowercase name occurs in the slot's lowercase
     * text starts an image load into that slot's view, so the last match in list order is
     * requested last. For "2 shots vanilla syrup", ingredients "syrup" then "vanilla syrup" end
     * with vanilla syrup's image, and an ingredient with an empty name matches every slot.
     */
    public void setImages() {
        if (ingredientsList.size() > 0)
            for (int i = 0; i < recipeStrings.length; i++) {
                for (Ingredients item : ingredientsList) {
                    currentIngredient = recipeStrings[i][0];
                    if (currentIngredient.toLowerCase().contains(item.getName().toLowerCase())) {
                        ImageView ingredientImage = findViewById(containerId[i][3]);
                        Picasso.get().load(String.format(Objects.requireNonNull(getApplicationContext()).getString(R.string.id_url), item.getId())).error(R.drawable.ic_coming_soon).into(ingredientImage);
                    }
                }
            }
    }

    /**
     * Sizes the buffer with available(), reads the asset in one call and decodes the bytes as
     * UTF-8. Returns null if opening or reading throws IOException.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("ingredients.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The message is recipeName, a space, then toastMessage, as in "Mocha added to your
     * favorites!". The snackbar uses the padding read in onCreate and shows white text.
     */
    public void showToast() {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), recipeName + " " + toastMessage, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setPadding(0, 0, 0, snackBarPadding);
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
