/*
 * Robolectric tests that turn one setting off in the default shared preferences, start the main
 * screen and check that the matching part of the UI is gone; one test instead reaches the settings
 * screen from the navigation drawer and switches an item there. setUp runs AppHost.install before
 * each test and keeps the application context and its default preferences. Each test writes its
 * setting before calling AppHost.startMain, so MainActivity reads the new value while it builds
 * its screen. Favourites live in a separate preferences file named settings, not in the default
 * one.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen, and what each setting changes on the screen that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context app;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Calls AppHost.settle before searching, then returns the item in the main list whose
     * coffee_name view shows the given name.
     */
    private View card(MainActivity main, String name) throws InterruptedException {
        AppHost.settle();
        return AppHost.item(main.mRecyclerView, R.id.coffee_name, name);
    }

    @Test
    public void drawerOpensSettingsWhereATapSwitchesAnItem() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.tap((NavigationView) main.findViewById(R.id.nav_view), R.id.nav_settings);
        SettingsActivity screen = (SettingsActivity) AppHost.follow(main);

        ListView items = screen.getListView();
        // The screen has eight rows. Checking that row 6 is keyed show_links makes a reordered
        // screen fail here rather than switch some other setting.
        assertEquals(8, items.getAdapter().getCount());
        int links = 6;
        assertEquals("show_links", screen.getPreferenceScreen().getPreference(links).getKey());
        // Each click on the row flips the stored boolean. It is read with default true after the
        // first click, so only a stored false passes, and with default false after the second, so
        // only a stored true passes.
        items.performItemClick(items.getAdapter().getView(links, null, items), links, links);
        assertFalse(settings.getBoolean("show_links", true));
        items.performItemClick(items.getAdapter().getView(links, null, items), links, links);
        assertTrue(settings.getBoolean("show_links", false));
    }

    @Test
    public void hidingTheOriginalLineLeavesVertuo() throws Exception {
        // Written before startMain so MainActivity reads show_original as false when it builds its
        // tabs and list.
        settings.edit().putBoolean("show_original", false).apply();
        MainActivity main = AppHost.startMain();
        AppHost.settle();

        // With the original line hidden, three tabs and these four names in this order remain, and
        // the ristretto filter in the right drawer is hidden as well.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(Arrays.asList("Grande Alba", "Altitudo", "Lungo Sereno", "Doppio Forte"),
                AppHost.shown(main.mRecyclerView, R.id.coffee_name));
        NavigationView filters = main.findViewById(R.id.right_drawer);
        assertFalse(filters.getMenu().findItem(R.id.ristretto).isVisible());
    }

    @Test
    public void hidingDiscontinuedHidesItsCard() throws Exception {
        settings.edit().putBoolean("show_discontinued", false).apply();
        MainActivity main = AppHost.startMain();
        AppHost.settle();
        assertFalse(AppHost.shown(main.mRecyclerView, R.id.coffee_name).contains("Notte Decaf"));
    }

    @Test
    public void badgesSwitchOff() throws Exception {
        settings.edit().putBoolean("indicator_discontinued_new_limited", false).apply();
        MainActivity main = AppHost.startMain();
        assertEquals(View.GONE, card(main, "Velluto").findViewById(R.id.special).getVisibility());
        assertEquals(View.GONE, card(main, "Campo Fiorito").findViewById(R.id.special).getVisibility());
    }

    @Test
    public void favoriteIconsSwitchOff() throws Exception {
        // Marks velluto as a favourite in the settings file, so the card has an icon to hide once
        // indicator_favorite_shopping is off.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Collections.singletonList("velluto"))).apply();
        settings.edit().putBoolean("indicator_favorite_shopping", false).apply();
        MainActivity main = AppHost.startMain();
        // Index 2 of getCompoundDrawables is the drawable at the end (right-hand) side of the name
        // text; null means nothing is drawn there.
        assertNull(((TextView) card(main, "Velluto").findViewById(R.id.coffee_name)).getCompoundDrawables()[2]);
    }

    @Test
    public void linksSwitchOff() throws Exception {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Collections.singletonList("velluto"))).apply();
        settings.edit().putBoolean("show_links", false).apply();
        MainActivity main = AppHost.startMain();
        card(main, "Velluto").performLongClick();
        AppHost.idle();
        // After the long press and AppHost.idle, AppHost.entries must hold exactly three entries
        // when links are off.
        assertEquals(3, AppHost.entries().size());

        card(main, "Velluto").performClick();
        // A plain click on the same card opens CoffeeActivity, which must hide its amazon_button
        // too.
        CoffeeActivity capsule = (CoffeeActivity) AppHost.follow(main);
        AppHost.settle();
        assertEquals(View.GONE, capsule.findViewById(R.id.amazon_button).getVisibility());
    }

    @Test
    public void likeCountsSwitchOff() throws Exception {
        // Both values go in one apply before startMain, so MainActivity sees them together.
        settings.edit().putInt("5", 30).putBoolean("like_count", false).apply();
        MainActivity main = AppHost.startMain();
        assertEquals(View.GONE, card(main, "Grande Alba").findViewById(R.id.likes_container).getVisibility());
    }
}
