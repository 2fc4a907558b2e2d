/*
 * Checks the main capsule catalogue, starting it fresh in each test with AppHost.startMain after
 * seeding preferences: "stock", "order", "settings" (favorite and shopping sets), "selectedItems"
 * (the saved filter) and the default file (sort, likes, line and ad switches). The list is driven
 * through the tabs, the left nav_view drawer, the right_drawer of filters and sorts, search, and
 * long-press menus. It is read through names(), which settles and returns coffee_name texts in
 * display order. likesOf reads one child of the Firebase "likes" node, so tests can check what a
 * favorite or a tick wrote there.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The full catalogue in default order; tab 1 shows the first six and tab 2 the last four.
     */
    private static final List<String> ALL = Arrays.asList("Nero Stretto", "Velluto", "Campo Fiorito", "Notte Decaf",
            "Chiaro Mattino", "Dolce Sera", "Grande Alba", "Altitudo", "Lungo Sereno", "Doppio Forte");
    private Context app;
    /**
     * The default preferences, not the file named "settings" that holds favorites and the shopping
     * list.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static List<String> names(MainActivity main) throws InterruptedException {
        AppHost.settle();
        return AppHost.shown(main.mRecyclerView, R.id.coffee_name);
    }

    private static View card(MainActivity main, String name) {
        return AppHost.item(main.mRecyclerView, R.id.coffee_name, name);
    }

    private static void tapDrawer(MainActivity main, int drawerId, int itemId) throws InterruptedException {
        AppHost.tap((NavigationView) main.findViewById(drawerId), itemId);
    }

    private static void search(MainActivity main, String query) throws InterruptedException {
        // The search item is expanded before the query is set; submit is false, so the list is
        // filtered from the text change alone.
        main.mSearchItem.expandActionView();
        main.mSearchView.setQuery(query, false);
        AppHost.settle();
    }

    private Set<String> favorites() {
        // Falls back to an empty set when nothing is stored, so contains checks work before any
        // favorite exists.
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("favorite", new HashSet<String>());
    }

    /**
     * Stock is seeded as 3 for Velluto and 20 for Grande Alba before start, so both cards show the
     * stock badge.
     */
    @Test
    public void catalogueListsEveryCapsuleWithItsBadges() throws Exception {
        app.getSharedPreferences("stock", Context.MODE_PRIVATE).edit().putInt("velluto", 3).putInt("grande alba", 20).apply();
        MainActivity main = AppHost.startMain();

        assertEquals(ALL, names(main));
        View notte = card(main, "Notte Decaf");
        // The discontinued capsule shows "-" in place of an intensity.
        assertEquals("-", ((TextView) notte.findViewById(R.id.intensity)).getText().toString());
        assertEquals("Discontinued", ((TextView) notte.findViewById(R.id.special)).getText().toString());
        View velluto = card(main, "Velluto");
        assertEquals("New", ((TextView) velluto.findViewById(R.id.special)).getText().toString());
        assertEquals("Cereal notes", ((TextView) velluto.findViewById(R.id.coffee_sub_text)).getText().toString());
        assertEquals("Balanced", ((TextView) velluto.findViewById(R.id.profile)).getText().toString());
        assertEquals(View.VISIBLE, velluto.findViewById(R.id.stock_container).getVisibility());
        TextView lowStock = velluto.findViewById(R.id.alert_text);
        assertEquals("3", lowStock.getText().toString());
        // A stock of 3 takes the low-stock background and 20 the plain one; this test does not pin
        // the cut-off between them.
        assertEquals(R.drawable.alert_rounded_corner_low, shadowOf(lowStock.getBackground()).getCreatedFromResId());
        TextView stock = card(main, "Grande Alba").findViewById(R.id.alert_text);
        assertEquals(R.drawable.alert_rounded_corner, shadowOf(stock.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, card(main, "Nero Stretto").findViewById(R.id.special).getVisibility());
    }

    @Test
    public void savedSortOrdersTheListAtStart() throws Exception {
        settings.edit().putString("sort", "alpha").apply();
        MainActivity main = AppHost.startMain();

        List<String> sorted = ALL.subList(0, ALL.size());
        // The subList is copied before sorting because sorting it in place would reorder the array
        // behind ALL, which later tests compare against.
        sorted = new java.util.ArrayList<>(sorted);
        Collections.sort(sorted);
        assertEquals(sorted, names(main));
        NavigationView sorts = main.findViewById(R.id.right_drawer);
        assertTrue(sorts.getMenu().findItem(R.id.name_action).isChecked());
    }

    @Test
    public void tabsAndDrawerEntriesNarrowTheList() throws Exception {
        MainActivity main = AppHost.startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);

        // Tab 1 narrows the list to the first six capsules and sets the title to "OriginalLine".
        tabs.getTabAt(1).select();
        AppHost.settle();
        assertEquals(ALL.subList(0, 6), names(main));
        assertEquals("OriginalLine", main.getSupportActionBar().getTitle());

        // The drawer entry selects tab 2 rather than filtering separately.
        tapDrawer(main, R.id.nav_view, R.id.nav_vertuo);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(ALL.subList(6, 10), names(main));

        // With no favorites stored, the favorites tab is empty and shows its error page.
        tapDrawer(main, R.id.nav_view, R.id.nav_favorite);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.favorite_error_page).getVisibility());
        assertTrue(names(main).isEmpty());

        tabs.getTabAt(4).select();
        AppHost.settle();
        // Leaving the favorites tab makes its error page INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.favorite_error_page).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_list_error_page).getVisibility());
    }

    @Test
    public void favoritesAndShoppingTabsListTheirCapsules() throws Exception {
        // Both sets hold lowercased names, matched against the cards.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Collections.singletonList("altitudo")))
                .putStringSet("shopping", new HashSet<>(Arrays.asList("velluto", "doppio forte"))).apply();
        MainActivity main = AppHost.startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);

        tabs.getTabAt(3).select();
        AppHost.settle();
        assertEquals(Collections.singletonList("Altitudo"), names(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.favorite_error_page).getVisibility());

        tabs.getTabAt(4).select();
        AppHost.settle();
        // The shopping tab lists its capsules in catalogue order.
        assertEquals(Arrays.asList("Velluto", "Doppio Forte"), names(main));
    }

    @Test
    public void hidingALineLeavesThreeTabsAndDropsItsCards() throws Exception {
        // With show_vertuo off, only All, Favorites and Shopping List remain; both line entries in
        // the drawer are hidden and the last four capsules are dropped.
        settings.edit().putBoolean("show_vertuo", false).apply();
        MainActivity main = AppHost.startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);

        assertEquals(3, tabs.getTabCount());
        assertEquals("Favorites", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("Shopping List", String.valueOf(tabs.getTabAt(2).getText()));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_original).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_vertuo).isVisible());
        assertEquals(ALL.subList(0, 6), names(main));

        tapDrawer(main, R.id.nav_view, R.id.nav_shopping);
        // Shopping moves from tab 4 to tab 2 when the line tabs are gone.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_list_error_page).getVisibility());
    }

    @Test
    public void searchNeedsEveryWordAndKeepsTheTab() throws Exception {
        MainActivity main = AppHost.startMain();

        // Every word must match, so "intense" and "11" together leave only Nero Stretto.
        search(main, "intense, 11");
        assertEquals(Collections.singletonList("Nero Stretto"), names(main));

        search(main, "milk");
        assertEquals(Arrays.asList("Velluto", "Altitudo"), names(main));

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        AppHost.settle();
        // Searching keeps the selected tab and filters within it.
        search(main, "intense");
        assertEquals(Collections.singletonList("Nero Stretto"), names(main));
        assertEquals(View.GONE, main.findViewById(R.id.static_error_page).getVisibility());

        search(main, "gran lungo");
        assertTrue(names(main).isEmpty());
        // static_error_page shows only when the search leaves nothing on the current tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.static_error_page).getVisibility());
    }

    @Test
    public void filterItemExcludesItsGroupUntilCleared() throws Exception {
        MainActivity main = AppHost.startMain();
        NavigationView filters = main.findViewById(R.id.right_drawer);

        // Tapping a filter item unchecks it and drops the capsules in its group; "intense" removes
        // Nero Stretto, Grande Alba and Doppio Forte, and "alto_xl" then removes Altitudo.
        tapDrawer(main, R.id.right_drawer, R.id.intense);
        assertFalse(filters.getMenu().findItem(R.id.intense).isChecked());
        assertEquals(Arrays.asList("Velluto", "Campo Fiorito", "Notte Decaf", "Chiaro Mattino", "Dolce Sera",
                "Altitudo", "Lungo Sereno"), names(main));
        tapDrawer(main, R.id.right_drawer, R.id.alto_xl);
        assertEquals(Arrays.asList("Velluto", "Campo Fiorito", "Notte Decaf", "Chiaro Mattino", "Dolce Sera",
                "Lungo Sereno"), names(main));
        // The unchecked items are stored by name in the "selectedItems" file under "filter".
        assertEquals(new HashSet<>(Arrays.asList("intense", "alto_xl")),
                app.getSharedPreferences("selectedItems", Context.MODE_PRIVATE).getStringSet("filter", null));

        tapDrawer(main, R.id.right_drawer, R.id.intense);
        assertTrue(filters.getMenu().findItem(R.id.intense).isChecked());
        // Tapping "intense" again rechecks it and brings its three capsules back, giving nine.
        assertEquals(9, names(main).size());

        FloatingActionButton clear = main.findViewById(R.id.filterClear);
        clear.performClick();
        AppHost.settle();
        assertEquals(ALL, names(main));
        assertTrue(filters.getMenu().findItem(R.id.alto_xl).isChecked());
        // The clear button rechecks every item and stores an empty set rather than removing the
        // key.
        assertTrue(app.getSharedPreferences("selectedItems", Context.MODE_PRIVATE).getStringSet("filter", null).isEmpty());
    }

    @Test
    public void savedFilterAppliesAtStart() throws Exception {
        app.getSharedPreferences("selectedItems", Context.MODE_PRIVATE).edit()
                .putStringSet("filter", new HashSet<>(Collections.singletonList("classic"))).apply();
        // The saved "classic" filter is applied at start: classic is unchecked, origins stays
        // checked, and two capsules remain.
        MainActivity main = AppHost.startMain();

        NavigationView filters = main.findViewById(R.id.right_drawer);
        assertFalse(filters.getMenu().findItem(R.id.classic).isChecked());
        assertTrue(filters.getMenu().findItem(R.id.origins).isChecked());
        assertEquals(Arrays.asList("Campo Fiorito", "Lungo Sereno"), names(main));
    }

    @Test
    public void lineTabShowsItsLineAfterThatLineWasFilteredOut() throws Exception {
        MainActivity main = AppHost.startMain();
        // Unchecking "original" removes the first six capsules.
        tapDrawer(main, R.id.right_drawer, R.id.original);
        assertEquals(ALL.subList(6, 10), names(main));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The line's tab still shows all six, so the tab takes precedence over the filter that
        // excluded them.
        assertEquals(ALL.subList(0, 6), names(main));
    }

    @Test
    public void lineTabsHideTheOtherLinesFilters() throws Exception {
        MainActivity main = AppHost.startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        NavigationView filters = main.findViewById(R.id.right_drawer);

        // On tab 1, filter items belonging only to the other line are hidden; returning to tab 0
        // shows items of both lines again.
        tabs.getTabAt(1).select();
        AppHost.settle();
        for (int id : new int[]{R.id.vertuo, R.id.coffee, R.id.alto_xl, R.id.gran_lungo, R.id.double_espresso, R.id.original}) {
            assertFalse(filters.getMenu().findItem(id).isVisible());
        }
        assertTrue(filters.getMenu().findItem(R.id.ristretto).isVisible());

        tabs.getTabAt(2).select();
        AppHost.settle();
        assertFalse(filters.getMenu().findItem(R.id.ristretto).isVisible());
        assertTrue(filters.getMenu().findItem(R.id.alto_xl).isVisible());

        tabs.getTabAt(0).select();
        AppHost.settle();
        assertTrue(filters.getMenu().findItem(R.id.ristretto).isVisible());
        assertTrue(filters.getMenu().findItem(R.id.vertuo).isVisible());
    }

    @Test
    public void eachSortOrdersTheListAndIsSaved() throws Exception {
        // Stock, order values and likes (default keys "3" and "8") are seeded to drive the stock,
        // recent and popular sorts.
        app.getSharedPreferences("stock", Context.MODE_PRIVATE).edit().putInt("lungo sereno", 9).putInt("velluto", 2).apply();
        app.getSharedPreferences("order", Context.MODE_PRIVATE).edit().putInt("altitudo", 2000).putInt("notte decaf", 1000).apply();
        settings.edit().putInt("3", 40).putInt("8", 15).apply();
        MainActivity main = AppHost.startMain();

        // Intensity sort shows a toast and stores "intense" as the saved sort.
        tapDrawer(main, R.id.right_drawer, R.id.number_action);
        assertEquals("Sorted by intensity", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Nero Stretto", "Doppio Forte", "Grande Alba", "Chiaro Mattino", "Velluto",
                "Lungo Sereno", "Altitudo", "Campo Fiorito", "Dolce Sera", "Notte Decaf"), names(main));
        assertEquals("intense", settings.getString("sort", null));

        tapDrawer(main, R.id.right_drawer, R.id.stock_action);
        // Stock sorts descending: 9 before 2.
        assertEquals(Arrays.asList("Lungo Sereno", "Velluto"), names(main).subList(0, 2));

        tapDrawer(main, R.id.right_drawer, R.id.recent_action);
        // Recent sort puts the larger order value first: 2000 before 1000.
        assertEquals(Arrays.asList("Altitudo", "Notte Decaf"), names(main).subList(0, 2));

        tapDrawer(main, R.id.right_drawer, R.id.popular_action);
        assertEquals(Arrays.asList("Campo Fiorito", "Doppio Forte"), names(main).subList(0, 2));

        // Name sort stores "alpha" and leaves name_action as the only checked sort among those
        // checked here.
        tapDrawer(main, R.id.right_drawer, R.id.name_action);
        assertEquals("Altitudo", names(main).get(0));
        assertEquals("alpha", settings.getString("sort", null));
        NavigationView sorts = main.findViewById(R.id.right_drawer);
        assertTrue(sorts.getMenu().findItem(R.id.name_action).isChecked());
        assertFalse(sorts.getMenu().findItem(R.id.popular_action).isChecked());
    }

    @Test
    public void longPressChangesStock() throws Exception {
        MainActivity main = AppHost.startMain();

        // A long press opens a three-entry menu; entry 0 opens a NumberPicker dialog.
        card(main, "Velluto").performLongClick();
        AppHost.idle();
        assertEquals(Arrays.asList("Change My Stock", "Add to Favorites", "Add to Shopping List"), AppHost.entries());
        AppHost.pick(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker number = AppHost.find(picker.getWindow().getDecorView(), NumberPicker.class);
        number.setValue(7);
        // The positive button stores the picked value, shows a toast, and rebinds the card to show
        // 7.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, app.getSharedPreferences("stock", Context.MODE_PRIVATE).getInt("velluto", 0));
        assertEquals("Velluto stock changed to: 7", ShadowToast.getTextOfLatestToast());
        assertEquals("7", ((TextView) card(main, "Velluto").findViewById(R.id.alert_text)).getText().toString());

        card(main, "Velluto").performLongClick();
        AppHost.idle();
        AppHost.pick(0);
        // The neutral button lowers the stored stock by one, from 7 to 6.
        AppHost.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(6, app.getSharedPreferences("stock", Context.MODE_PRIVATE).getInt("velluto", 0));

        // With Velluto the only card shown, its card is bound again for each new stock: set to 0
        // and then back up, it shows the number again.
        AppHost.search(main, "Velluto");
        for (int value : new int[]{0, 4}) {
            card(main, "Velluto").performLongClick();
            AppHost.idle();
            AppHost.pick(0);
            AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(value);
            AppHost.press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, card(main, "Velluto").findViewById(R.id.alert_text).getVisibility());
    }

    @Test
    public void longPressAddsAndRemovesFavoritesAndShopping() throws Exception {
        MainActivity main = AppHost.startMain();

        // Entry 1 adds the favorite, writes a like count of 1 under "6", and puts a right-hand
        // drawable on the name.
        card(main, "Altitudo").performLongClick();
        AppHost.idle();
        AppHost.pick(1);
        AppHost.settle();
        assertTrue(favorites().contains("altitudo"));
        assertEquals(1L, likesOf("6"));
        TextView name = card(main, "Altitudo").findViewById(R.id.coffee_name);
        assertNotNull(name.getCompoundDrawables()[2]);

        card(main, "Altitudo").performLongClick();
        AppHost.idle();
        // The menu now offers removal, and entry 2 adds the capsule to the shopping set.
        assertEquals(Arrays.asList("Change My Stock", "Remove from Favorites", "Add to Shopping List"), AppHost.entries());
        AppHost.pick(2);
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("shopping", null).contains("altitudo"));

        card(main, "Altitudo").performLongClick();
        AppHost.idle();
        AppHost.pick(1);
        AppHost.settle();
        assertFalse(favorites().contains("altitudo"));
        // Removing the favorite leaves the like count at 1.
        assertEquals(1L, likesOf("6"));
    }

    @Test
    public void amazonEntryOnlyForListedCardsWithALink() throws Exception {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Arrays.asList("velluto", "altitudo"))).apply();
        MainActivity main = AppHost.startMain();

        // Velluto is a favorite with a link, so its menu gains a fourth entry that opens a web
        // search through ACTION_VIEW.
        card(main, "Velluto").performLongClick();
        AppHost.idle();
        assertEquals("See on Amazon.com", AppHost.entries().get(3));
        AppHost.pick(3);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.amazon.com/s?k=capsule+2", browse.getDataString());

        card(main, "Altitudo").performLongClick();
        AppHost.idle();
        // Altitudo is a favorite without a link, and Nero Stretto is not listed at all; both keep
        // three entries.
        assertEquals(3, AppHost.entries().size());
        card(main, "Nero Stretto").performLongClick();
        AppHost.idle();
        assertEquals(3, AppHost.entries().size());
    }

    static Object likesOf(String id) throws InterruptedException {
        // A one-element array holds the result because the anonymous listener can only capture
        // effectively final locals; idle runs the looper so the callback has fired before the
        // value is returned. It stays null if nothing is stored or the read is cancelled, and
        // numbers come back as Long, hence the 1L comparisons.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("likes").child(id).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        value[0] = dataSnapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    }
                });
        AppHost.idle();
        return value[0];
    }

    @Test
    public void likesAreReadAtStartIntoTheBadgeAndPopularSort() throws Exception {
        // Likes written to Firebase before start are copied into the default preferences under the
        // same key, here "5" becoming 12.
        FirebaseDatabase.getInstance().getReference("likes").child("5").setValue(12);
        FirebaseDatabase.getInstance().getReference("likes").child("7").setValue(4);
        MainActivity main = AppHost.startMain();
        AppHost.settle();
        assertEquals(12, settings.getInt("5", 0));

        tapDrawer(main, R.id.right_drawer, R.id.popular_action);
        assertEquals(Arrays.asList("Grande Alba", "Lungo Sereno"), names(main).subList(0, 2));
        View alba = card(main, "Grande Alba");
        assertEquals(View.VISIBLE, alba.findViewById(R.id.likes_container).getVisibility());
        assertEquals("12", ((TextView) alba.findViewById(R.id.likes_text)).getText().toString());
        // Lungo Sereno is second by likes, yet its likes badge stays GONE, while the card with 12
        // likes shows it.
        assertEquals(View.GONE, card(main, "Lungo Sereno").findViewById(R.id.likes_container).getVisibility());
    }

    @Test
    public void drawerAndOverflowOpenTheOtherScreens() throws Exception {
        MainActivity main = AppHost.startMain();

        // Each drawer entry starts its own activity, read back as the next started intent; the
        // overflow settings item starts SettingsActivity as well.
        tapDrawer(main, R.id.nav_view, R.id.recipes);
        assertEquals(FullRecipeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawer(main, R.id.nav_view, R.id.ingredients);
        assertEquals(IngredientActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawer(main, R.id.nav_view, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStoreOrItsWebPage() throws Exception {
        MainActivity main = AppHost.startMain();

        tapDrawer(main, R.id.nav_view, R.id.nav_rate);
        // Without checks, the first tap starts the store app's market URI.
        assertEquals("market://details?id=telvalix.coffeecapsules", shadowOf(main).getNextStartedActivity().getDataString());

        // With checkActivities on, only intents that resolve can start; registering a browser for
        // the web URL alone makes the second tap fall back to the web page.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=telvalix.coffeecapsules")), browser);
        tapDrawer(main, R.id.nav_view, R.id.nav_rate);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=telvalix.coffeecapsules", web.getDataString());
    }

    /** Lets a drawer's slide run to its end, frame by frame, as drawing would. */
    private static void slide(DrawerLayout drawer) {
        // Sixty 16 ms frames advance looper time while computeScroll moves the drawer, which
        // nothing would otherwise animate, since no real drawing happens.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        AppHost.idle();
    }

    @Test
    public void backClosesDrawerThenReturnsToAllThenAsks() throws Exception {
        MainActivity main = AppHost.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        TabLayout tabs = main.findViewById(R.id.tabs);

        shadowOf(main).clickMenuItem(R.id.action_filter);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // The first back press closes the open end drawer and does nothing else.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        tabs.getTabAt(2).select();
        AppHost.settle();
        // Away from tab 0, back returns to the All tab with the full list.
        main.onBackPressed();
        AppHost.settle();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(ALL, names(main));

        // No dialog has appeared so far, so the exit prompt comes only from the third back press.
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the prompt and the activity keeps running.
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void scrollButtonReturnsToTheTop() throws Exception {
        MainActivity main = AppHost.startMain();
        RecyclerView list = main.mRecyclerView;
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        list.scrollToPosition(7);
        // Robolectric does no real layout, so the list is measured and laid out at 1080 by 300 to
        // make the scroll position visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        // The fab scrolls the list back to position 0.
        main.findViewById(R.id.fab).performClick();
        AppHost.settle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void adBannerFollowsTheSetting() throws Exception {
        MainActivity main = AppHost.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        // show_ads is read when the screen starts, so a new activity is started to see the banner
        // GONE.
        settings.edit().putBoolean("show_ads", false).apply();
        main = AppHost.startMain();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
