/*
 * Shows a coffee capsule catalogue: a background task parses the bundled coffee.json asset into
 * the static coffeeCardList and hands it to a CoffeeCardAdapter on a RecyclerView, which tabs, two
 * drawers and a toolbar search then narrow or reorder. Excluded filter names persist in the
 * "selectedItems" preferences under "filter", mirrored in the static filter field; the sort key
 * persists under "sort" in default preferences and in sortSelect. The adapter exists only after
 * the task's onPostExecute, so sortSelect, the tab methods and the filter handlers depend on that
 * load. Like counts are read once per onCreate from the Firebase "likes" node into default
 * preferences.
 */
package telvalix.coffeecapsules;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item listener for both the left navigation drawer and the right filter and sort
 * drawer; onNavigationItemSelected tells them apart by menu group id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it outlives a recreated Activity; onCreate clears it before the load task appends
     * the parsed cards, and this list is what the task passes to the adapter.
     */
    public static List<CoffeeCard> coffeeCardList = new ArrayList<>();
    /**
     * Line constraint appended to every search query and passed to the adapter filter: "" on the
     * All, Favorites and Shopping tabs, "original" or "vertuo" on those line tabs. Stays null
     * until a tab method or the search listener assigns it.
     */
    public String constraint;
    /**
     * Resource entry names of the filter items switched off; a name in the set means that category
     * is excluded and its menu item is shown unchecked. Each method reloads it from the
     * "selectedItems" preferences before use.
     */
    public static Set<String> filter;
    /**
     * Raw navigation bar height from preferences, or -1 when nothing has been stored yet; a -1
     * here or in navBarDimen makes navBarCheck measure and store the dimensions.
     */
    public int snackBarFix;
    /**
     * Saved bottom padding for the list (navigation bar height plus ad height), or -1 before the
     * first measurement.
     */
    public static int navBarDimen;
    /**
     * Sort key: "recent", "stock", "alpha", "intense" or "popular". The empty default read in
     * onCreate falls to the likes sort in sortSelect and to the popular item in navOnCreate.
     */
    public String sortSelect;
    /**
     * Whether the Original and Vertuo lines are shown, read in onCreate and again by the load
     * task. If either is false only three tabs exist, and the tab position mappings in onCreate
     * follow that layout.
     */
    public boolean show_original;
    public boolean show_vertuo;
    public boolean show_discontinued;
    public static LinearLayout searchEmpty;
    /**
     * Both are assigned in onCreateOptionsMenu; handlers that call into them assume the options
     * menu already exists.
     */
    MenuItem mSearchItem;
    SearchView mSearchView;
    RecyclerView mRecyclerView;
    /**
     * When true, expanding the search item leaves the search view unfocusable; collapsing the item
     * and tapping the search action both reset it to false.
     */
    private boolean filterFlag = false;
    /**
     * Remembers whether the last scroll moved downward through the list, so the idle scroll state
     * only re-shows the FAB in that case.
     */
    private boolean hide_fab = true;
    private CoffeeCardAdapter mCoffeeAdapter;
    /**
     * Tab positions for the full five-tab layout; onCreate moves favorites and shopping to 1 and 2
     * when hideItem removes the two line tabs.
     */
    public int tab_all = 0;
    public int tab_original = 1;
    public int tab_vertuo = 2;
    public int tab_favorite = 3;
    public int tab_shopping = 4;
    /**
     * Banner height in pixels, left at 0 when ads are off; navBarCheck adds it to the list's
     * bottom padding so the last card is not hidden behind the ad.
     */
    public int adHeight = 0;
    /**
     * Entry names of filter items that apply only to Vertuo capsules; originalFilters hides these.
     */
    String[] vertuoOnlyTerms = new String[]{"vertuo", "coffee", "alto_xl", "gran_lungo", "double_espresso"
    };
    /**
     * Entry names of filter items that apply only to Original capsules; vertuoFilters hides these.
     */
    String[] originalOnlyTerms = new String[]{"original", "ristretto"};

    // Animation on load, skipped when the Activity is recreated
    // with a savedInstanceState object:
    private void animateToolbar() {
        // Fades in and widens the toolbar title: alpha goes from 0 to 1 and horizontal scale from
        // 0.8 to 1, starting after 300 ms and lasting 900 ms.
        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = toolbar.getChildAt(0);
        // Only the toolbar's first child is checked; when it is not a TextView no animation runs.
        if (null != view && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setAlpha(0f);
            tv.setScaleX(0.8f);
            tv.animate().alpha(1f).scaleX(1f).setStartDelay(300)
                    .setDuration(900).setInterpolator(AnimUtils.getFastOutSlowInInterpolator(this));
        }
    }

    // Remove Original and Vertuo from navigation drawer
    private void hideItem() {
        // Assumes the tab order All, Original, Vertuo, Favorites, Shopping. Removing index 1 drops
        // Original, Vertuo then shifts into index 1 and the second call drops it, leaving All,
        // Favorites, Shopping at 0, 1 and 2.
        TabLayout tabLayout = findViewById(R.id.tabs);

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        // With these items hidden, the drawer can no longer select tab_original or tab_vertuo,
        // which still hold 1 and 2 and in the three-tab layout would point at Favorites and
        // Shopping.
        nav_Menu.findItem(R.id.nav_vertuo).setVisible(false);
        nav_Menu.findItem(R.id.nav_original).setVisible(false);
        tabLayout.removeTabAt(1);
        tabLayout.removeTabAt(1);
    }

    /**
     * Wraps the item's icon with DrawableCompat so the tint applies on all supported API levels;
     * color is a color resource id resolved through the context's resources.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        // Tints the wrapper of the drawable returned by getIcon(), then sets the wrapper on the item.
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));
        item.setIcon(wrapDrawable);
    }

    /**
     * Restores the right drawer's filter menu for tabs that show both lines: reloads the saved
     * set, then walks every item of the submenu whose id is R.id.filter.
     */
    public void allFilters() {

        SharedPreferences sharedPreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
        filter = sharedPreferences.getStringSet("filter", new HashSet<String>());

        NavigationView navigationView = findViewById(R.id.right_drawer);
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem item = nav_Menu.getItem(i);
            if (item.hasSubMenu() && item.getItemId() == R.id.filter) {
                for (int j = 0; j < item.getSubMenu().size(); j++) {
                    MenuItem submenu = item.getSubMenu().getItem(j);
                    int id = submenu.getItemId();
                    String filterName = getResources().getResourceEntryName(id);

                    // Making each item visible undoes hiding done earlier by originalFilters or
                    // vertuoFilters.
                    if (!submenu.isVisible()) {
                        submenu.setVisible(true);
                    }

                    // Checked means included. With filter = {"ristretto"}, the item whose
                    // lower-cased, trimmed entry name is "ristretto" is unchecked and every other
                    // item is checked; only checkable items are ever unchecked.
                    if (!filter.contains(filterName.toLowerCase().trim())) {
                        submenu.setChecked(true);
                    } else if (submenu.isCheckable()) {
                        submenu.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Closes the left drawer if open, otherwise the right one; at most one drawer is closed per
     * call.
     */
    public void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Keeps the clear-filters button in step with the saved filter set: slides it in while
     * anything is excluded and out when nothing is, moving the scroll-to-top FAB in sequence.
     */
    public void filterClear() {

        // Fetch FAB
        final FloatingActionButton filterClearButton = findViewById(R.id.filterClear);
        final FloatingActionButton fab = findViewById(R.id.fab);

        // Build filter temp and preferences
        final SharedPreferences sharedPreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
        filter = sharedPreferences.getStringSet("filter", new HashSet<String>());

        // Triggers filter clear button to show
        if ((filter.size() > 0) && filterClearButton.getTranslationX() > 0){
            // The FAB slides up to translationY 0 first, and only when that animation ends does
            // the clear button slide to translationX 0 at full opacity.
            fab.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    filterClearButton.animate().translationX(0).alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
            // Procedures for hiding button when cleared
            filterClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing re-checks every filter item and drops each one's entry name from
                    // the set, so afterwards all categories are included.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    NavigationView navigationView = findViewById(R.id.right_drawer);
                    Menu nav_Menu = navigationView.getMenu();

                    // Loop through subMenu switches
                    for (int i = 0; i < nav_Menu.size(); i++) {
                        MenuItem item = nav_Menu.getItem(i);
                        if (item.hasSubMenu()) {
                            if (item.getItemId() == R.id.filter) {
                                for (int j = 0; j < item.getSubMenu().size(); j++) {
                                    MenuItem submenu = item.getSubMenu().getItem(j);
                                    if (!submenu.isChecked()) {
                                        submenu.setChecked(true);
                                    }
                                    String savedFilterName = getResources().getResourceEntryName(submenu.getItemId());
                                    filter.remove(savedFilterName);
                                    // The saved set is rewritten on each pass of the loop: the key
                                    // is removed, then put back with the current set, each
                                    // followed by apply().
                                    editor.remove("filter");
                                    editor.apply();
                                    editor.putStringSet("filter", filter);
                                    editor.apply();
                                    Log.d("FILTER LIST", String.valueOf(filter));

                                }
                            }
                        }
                    }

                    // The current sort is reapplied and then the adapter filter rerun with the
                    // line constraint, so the list reflects the emptied set; both calls need the
                    // adapter from the load task.
                    sortSelect();

                    mCoffeeAdapter.createFilter().filter(constraint);

                    // Reverse of the slide-in: the clear button moves 250 px right at half
                    // opacity, then the FAB drops 250 px back off screen.
                    filterClearButton.animate().translationX(250).alpha(.5f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fab.animate().translationY(250).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    });
                }
            });

            // Hide the clear filter button if nothing currently is filtered
        } else if (filter.isEmpty()) {
            // Same slide-out as after a clear, used when the saved set is already empty, for
            // example after the last excluded item is switched back on.
            filterClearButton.animate().translationX(250).alpha(.5f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fab.animate().translationY(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
        }
    }

    /**
     * Method to load the JSON data from local storage.
     *
     * @return the JSON data in a String object
     */
    public String loadCoffeeJson() {
        String coffeeJson;
        try {
            InputStream inputStream = getAssets().open("coffee.json");
            // available() is taken as the whole asset length, one read fills the buffer and the
            // bytes are decoded as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            coffeeJson = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On an IOException the stack trace is printed and null is returned in place of the
            // JSON text.
            return null;
        }
        return coffeeJson;
    }


    /**
     * Pads the app bar and right drawer by the status bar height and the list by the navigation
     * bar plus ad height, measuring once and reusing the saved values on later launches.
     */
    public void navBarCheck(Activity ctx) {
        String snackbar_string = "snackBarFix";
        String navbar_string = "navBarDimen";
        // Either sentinel still at -1 means no measurement has been saved yet (the defaults read
        // in onCreate), so the system dimensions are looked up now.
        if (navBarDimen == -1 || snackBarFix == -1) {
            // Check navigation bar size:
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Get navbar resource id from system:
            int resourceId = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // Get status bar resource id from system:
            int statBarResourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system defines no such dimen, and the heights then
            // stay 0.
            int navBarHeight = 0;
            int statBarDimen = 0;
            // Get the size value (dimension):
            if (resourceId != 0) {
                navBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
            }
            if (statBarResourceId != 0) {
                // The status bar height is used only above API level M, so on M and older the app
                // bar and drawer get no top padding.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    statBarDimen = ctx.getResources().getDimensionPixelSize(statBarResourceId);
                }
            }
            // Example: a 144 px navigation bar and a 150 px banner give 294 px of bottom list
            // padding; 294 is saved as "navBarDimen" and 144 as "snackBarFix".
            int adjustDimen = navBarHeight + adHeight;
            // Add bottom padding to the recycler view when found:
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            NavigationView mRightDrawer = findViewById(R.id.right_drawer);
            RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
            appBarLayout.setPadding(0, statBarDimen, 0, 0);
            mRightDrawer.setPadding(0, statBarDimen, 0, 0);
            recyclerView.setPadding(0, 0, 0, adjustDimen);
            editor.putInt(navbar_string, adjustDimen);
            editor.putInt(snackbar_string, navBarHeight);
            editor.putInt("statBarDimen", statBarDimen);
            editor.apply();
        } else {
            // The saved padding already contains the adHeight of the run that measured it; this
            // branch does not add adHeight again.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            int savedNavBarDimen = sharedPref.getInt(navbar_string, 0);
            int statBarDimen = sharedPref.getInt("statBarDimen", 0);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            NavigationView mRightDrawer = findViewById(R.id.right_drawer);
            RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
            appBarLayout.setPadding(0, statBarDimen, 0, 0);
            mRightDrawer.setPadding(0, statBarDimen, 0, 0);
            recyclerView.setPadding(0, 0, 0, savedNavBarDimen);
        }
    }


    /**
     * Marks Home in the left drawer and the current sort in the right drawer; runs after the load
     * task, when sortSelect has been read from preferences.
     */
    public void navOnCreate() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        NavigationView mRightDrawer = findViewById(R.id.right_drawer);

        navigationView.setCheckedItem(R.id.nav_home);

        // "popular", the empty default and any unknown key all check the popular item.
        switch (sortSelect) {
            case "recent":
                mRightDrawer.setCheckedItem(R.id.recent_action);
                break;
            case "stock":
                mRightDrawer.setCheckedItem(R.id.stock_action);
                break;
            case "alpha":
                mRightDrawer.setCheckedItem(R.id.name_action);
                break;
            case "intense":
                mRightDrawer.setCheckedItem(R.id.number_action);
                break;
            case "popular":
            default:
                mRightDrawer.setCheckedItem(R.id.popular_action);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        TabLayout tabLayout = findViewById(R.id.tabs);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            // Leaving another tab also collapses the search field and drops its focus.
            if (tabLayout.getSelectedTabPosition() != tab_all) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_all)).select();
                mSearchItem.collapseActionView();
                mSearchView.clearFocus();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Exit");
                builder.setMessage("Are you sure?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes finishes the Activity and then ends the process.
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Define Tablayout and toolbar
        TabLayout tabLayout = findViewById(R.id.tabs);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Do animations if starting Activity fresh
        if (savedInstanceState == null) {
            animateToolbar();
        }

        // The list is static, so without clearing it a recreated Activity would append a second
        // copy of every card when the load task runs again.
        coffeeCardList.clear();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match whether the drawer is currently open.
        toggle.syncState();

        NavigationView mNavigationView = findViewById(R.id.nav_view);
        // Both drawers share one listener; the menu group of the tapped item decides what happens.
        mNavigationView.setNavigationItemSelectedListener(this);

        NavigationView mRightDrawer = findViewById(R.id.right_drawer);
        mRightDrawer.setNavigationItemSelectedListener(this);

        // Restores the filter check marks from the saved set before any cards are loaded.
        onFilterCreate();

        mRecyclerView = findViewById(R.id.my_recycler_view);
        searchEmpty = findViewById(R.id.static_error_page);

        final FloatingActionButton fab = findViewById(R.id.fab);
        // The FAB starts 250 px below its place; filterClear slides it to 0 when filters are
        // active.
        fab.setTranslationY(250);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Get user preferences
        boolean loadAds = sharedPref.getBoolean("show_ads", true);
        // -1 marks values that navBarCheck has not yet measured and stored.
        navBarDimen = sharedPref.getInt("navBarDimen", -1);
        snackBarFix = sharedPref.getInt("snackBarFix", -1);
        show_vertuo = sharedPref.getBoolean("show_vertuo", true);
        show_original = sharedPref.getBoolean("show_original", true);
        sortSelect = sharedPref.getString("sort", "");

        // If either line is hidden, only All, Favorites and Shopping remain, so their indices are
        // moved to 1 and 2 and the hidden line's filter items are removed; with both lines hidden
        // only vertuoFilters runs.
        if (!show_original || !show_vertuo) {
            // Advance tabs
            tab_favorite = 1;
            tab_shopping = 2;
            // Hide tabs
            hideItem();

            if (!show_original) {
                vertuoFilters();
            } else if (!show_vertuo) {
                originalFilters();
            }
        }

        if (loadAds) {
            MobileAds.initialize(this, "@string/ad_home");
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // adHeight must be known before navBarCheck runs, because the first measurement stores
            // it as part of the list padding.
            adHeight = AdSize.BANNER.getHeightInPixels(this);
        }
        navBarCheck(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Scrolling down through the list (dy > 0) shows the FAB and fades it from 0.95 to 0.6
        // opacity over one second, keeping the end value; dy of 0 or below hides it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                AlphaAnimation fabAnimation = new AlphaAnimation(.95F, .6F);
                fabAnimation.setDuration(1000);
                fabAnimation.setFillAfter(true);
                if (dy > 0) {
                    fab.show();
                    fab.startAnimation(fabAnimation);
                    hide_fab = false;
                } else {
                    fab.hide();
                    hide_fab = true;
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                AlphaAnimation fabAnimation = new AlphaAnimation(.95F, .6F);
                fabAnimation.setDuration(1000);
                fabAnimation.setFillAfter(true);
                // When scrolling stops the fade is replayed only if the last movement was
                // downward.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!hide_fab) {
                        fab.show();
                        fab.startAnimation(fabAnimation);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change removes focus from the search field, which hides the
                // keyboard.
                mSearchView.clearFocus();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            final ProgressBar progressBar = findViewById(R.id.progressBar);
            final View emptyView = findViewById(R.id.empty_view);

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // A progress bar and an opaque overlay cover the list while the tab's handler
                // resets, sorts and filters the adapter.
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setAlpha(1);
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // With five tabs, the All, Favorites and Shopping handlers make every filter item
                // visible again, while Original and Vertuo hide the other line's items before
                // filtering. With three tabs the filter menu is left as onCreate set it.
                if (show_original && show_vertuo) {
                    switch (tab.getPosition()) {
                        case 0:
                            tabAll();
                            allFilters();
                            break;
                        case 1:
                            originalFilters();
                            tabOriginal();
                            break;
                        case 2:
                            vertuoFilters();
                            tabVertuo();
                            break;
                        case 3:
                            tabFavorite();
                            allFilters();
                            break;
                        case 4:
                            tabShopping();
                            allFilters();
                            break;
                    }
                } else if (!show_original || !show_vertuo) {
                    switch (tab.getPosition()) {
                        case 0:
                            tabAll();
                            break;
                        case 1:
                            tabFavorite();
                            break;
                        case 2:
                            tabShopping();
                            break;
                    }
                }

                // The overlay fades out over 250 ms and its end listener sets the progress bar to
                // GONE; the delayed task then sets it to INVISIBLE at 2000 ms, so INVISIBLE is the
                // final state.
                progressBar.postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
                emptyView.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // Each newly selected tab starts at the top of the list with search collapsed and
                // the FAB hidden.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                mSearchItem.collapseActionView();
                mSearchView.clearFocus();
                fab.hide();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the Favorites or Shopping tab hides that tab's empty-list page;
                // positions differ between the five-tab and three-tab layouts.
                if (show_original && show_vertuo) {
                    switch (tab.getPosition()) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            LinearLayout favoriteErrorPage = findViewById(R.id.favorite_error_page);
                            favoriteErrorPage.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            LinearLayout shoppingErrorPage = findViewById(R.id.shopping_list_error_page);
                            shoppingErrorPage.setVisibility(View.INVISIBLE);
                            break;
                    }
                } else if (!show_original || !show_vertuo) {
                    switch (tab.getPosition()) {
                        case 0:
                            break;
                        case 1:
                            LinearLayout favoriteErrorPage = findViewById(R.id.favorite_error_page);
                            favoriteErrorPage.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            LinearLayout shoppingErrorPage = findViewById(R.id.shopping_list_error_page);
                            shoppingErrorPage.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The null check covers a reselect before the options menu has been created.
                if (mSearchItem != null) {
                    mSearchItem.collapseActionView();
                    mSearchView.clearFocus();
                }
            }
        });

        try {
            // The asset is parsed off the main thread; the adapter is created in onPostExecute.
            new RequestCoffeeCardsTask().execute();
        } catch (Exception e) {

        }
        // Runs alongside the card load, storing each capsule's like count in default preferences
        // when the database answers.
        updateLikes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //get the action view used in your toolbar
        mSearchItem = menu.findItem(R.id.action_search);
        // The search icon is tinted white to match the toolbar.
        tintMenuIcon(this, mSearchItem, android.R.color.white);
        mSearchView = (SearchView) MenuItemCompat.getActionView(
                mSearchItem);

        // Let the search view use the full toolbar width
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                if (constraint == null) {
                    constraint = "";
                }
                if (!TextUtils.isEmpty(query)) {
                    // The query and line constraint are joined by a space: typing "arpeggio" on
                    // the Vertuo tab filters with "arpeggio vertuo", and an emptied query on that
                    // tab filters with " vertuo".
                    mCoffeeAdapter.createFilter().filter(query + " " + constraint);
                    if (query.length() <= 0) {
                        return false;
                    }
                }
                mCoffeeAdapter.createFilter().filter(query + " " + constraint);
                mCoffeeAdapter.notifyDataSetChanged();
                // Returning false leaves the default SearchView behaviour in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true from both callbacks lets the item expand and collapse normally.
                if (filterFlag) {
                    mSearchView.setFocusable(false);
                }
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                filterFlag = false;
                mSearchView.setFocusable(true);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Same check-mark restore as allFilters, run once at startup without changing item visibility,
     * and it brings in the clear button when filters were saved from an earlier session.
     */
    public void onFilterCreate() {

        filter = getSharedPreferences("selectedItems", Context.MODE_PRIVATE)
                .getStringSet("filter", new HashSet<String>());

        NavigationView navigationView = findViewById(R.id.right_drawer);
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem item = nav_Menu.getItem(i);
            if (item.hasSubMenu()) {
                if (item.getItemId() == R.id.filter) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        MenuItem submenu = item.getSubMenu().getItem(j);
                        int id = submenu.getItemId();
                        String filterName = getResources().getResourceEntryName(id);

                        if (!filter.contains(filterName.toLowerCase().trim())) {
                            submenu.setChecked(true);
                        } else if (submenu.isCheckable()) {
                            submenu.setChecked(false);
                        }
                    }
                }
            }
        }
        if (!filter.isEmpty()) {
            filterClear();
        }
    }

    /**
     * Dispatches on the tapped item's group: main items switch tabs, the second group opens other
     * screens, the settings group rates or opens settings, the sort group changes order, and
     * remaining groups toggle filters.
     */
    @SuppressWarnings({"StatementWithEmptyBody",
            "SuspiciousNameCombination"})
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        TabLayout tabLayout = findViewById(R.id.tabs);

        int id = item.getItemId();
        int groupId = item.getGroupId();
        String resourceName = getResources().getResourceEntryName(id);

        // Tab indices come from the tab_ fields, so in the three-tab layout favorites and shopping
        // map to 1 and 2.
        if (groupId == R.id.menuGroupMain) {
            if (id == R.id.nav_home) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_all)).select();
            } else if (id == R.id.nav_original) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_original)).select();
            } else if (id == R.id.nav_vertuo) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_vertuo)).select();
            } else if (id == R.id.nav_favorite) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_favorite)).select();
            } else if (id == R.id.nav_shopping) {
                Objects.requireNonNull(tabLayout.getTabAt(tab_shopping)).select();
            }
            mSearchView.clearFocus();
        } else if (groupId == R.id.menuGroupMainTwo) {
            Intent intent;
            if (id == R.id.recipes) {
                intent = new Intent(MainActivity.this, FullRecipeActivity.class);
                startActivity(intent);
            } else if (id == R.id.ingredients) {
                intent = new Intent(MainActivity.this, IngredientActivity.class);
                startActivity(intent);
            }
            mSearchItem.collapseActionView();
            mSearchView.clearFocus();
        } else if (groupId == R.id.menuGroupSettings) {
            // Rate returns before closeDrawer, so the drawer stays open.
            if (id == R.id.nav_rate) {
                rateApp();
                return true;
            } else if (id == R.id.nav_settings) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
            mSearchItem.collapseActionView();
            mSearchView.clearFocus();
        } else if (groupId != R.id.filterSort) {
            SharedPreferences.Editor editor;
            // Tapping a checked item unchecks it and adds its entry name to the excluded set;
            // tapping an unchecked one does the reverse. Example: tapping a checked "ristretto"
            // item leaves "ristretto" in the set.
            if (groupId == R.id.filterOne && item.isChecked()) {
                SharedPreferences sharedPreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
                filter = sharedPreferences.getStringSet("filter", new HashSet<String>());
                editor = sharedPreferences.edit();
                item.setChecked(false);
                filter.add(resourceName);
            } else if (groupId == R.id.filterOne && !item.isChecked()) {
                SharedPreferences sharedPreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
                filter = sharedPreferences.getStringSet("filter", new HashSet<String>());
                editor = sharedPreferences.edit();
                item.setChecked(true);
                filter.remove(resourceName);
            } else {
                filterClear();
                return false;
            }

            // The updated set is saved, the list is sorted and filtered again, and the clear
            // button shown or hidden to match.
            editor.remove("filter").apply();
            editor.putStringSet("filter", filter).apply();
            sortSelect();
            mCoffeeAdapter.createFilter().filter(constraint);
            filterClear();
            return false;
        } else {
            // Each sort item sets the key, shows a toast and calls sortSelect, which reorders the
            // adapter and saves the key under "sort".
            String selectSort;
            if (id == R.id.recent_action) {
                sortSelect = "recent";
                selectSort = "Sorted by most recent";
                Toast.makeText(this, selectSort, Toast.LENGTH_SHORT).show();
                sortSelect();
            } else if (id == R.id.stock_action) {
                sortSelect = "stock";
                selectSort = "Sorted by capsules in stock";
                Toast.makeText(this, selectSort, Toast.LENGTH_SHORT).show();
                sortSelect();
            } else if (id == R.id.name_action) {
                sortSelect = "alpha";
                selectSort = "Sorted by name";
                Toast.makeText(this, selectSort, Toast.LENGTH_SHORT).show();
                sortSelect();
            } else if (id == R.id.number_action) {
                sortSelect = "intense";
                selectSort = "Sorted by intensity";
                Toast.makeText(this, selectSort, Toast.LENGTH_SHORT).show();
                sortSelect();
            } else if (id == R.id.popular_action) {
                sortSelect = "popular";
                selectSort = "Sorted by most popular";
                Toast.makeText(this, selectSort, Toast.LENGTH_SHORT).show();
                sortSelect();
            }
            item.setChecked(true);
        }
        // Main, second, settings and sort actions all close whichever drawer is open and report
        // the item as handled.
        closeDrawer();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Tapping the search action resets filterFlag so the expanded field can take focus.
            filterFlag = false;
            return true;
        } else if (id == R.id.action_filter) {
            openFilterDrawer();
            return true;
        } else if ((id == R.id.exit_action)) {
            // Exit finishes the Activity and ends the process without a confirmation dialog.
            MainActivity.this.finish();
            System.exit(0);
            return true;
        }
        //Shows on ActionBar overflow menu item click
        else if (id == R.id.settings) {
            Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returns true without calling super, so the menu is always displayed as inflated.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-apply the current sort order when returning to this screen:
        sortSelect();
    }

    /**
     * Method to open the filter drawer.
     */
    public void openFilterDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    /**
     * Hides every filter item that applies only to Vertuo, plus the "original" and "vertuo" items,
     * and shows the rest. Example: "coffee" and "alto_xl" disappear while "ristretto" stays.
     */
    public void originalFilters() {
        SharedPreferences favoritePreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
        filter = favoritePreferences.getStringSet("filter", new HashSet<String>());
        SharedPreferences.Editor editor = favoritePreferences.edit();
        List<String> delete = new ArrayList<>(Arrays.asList(vertuoOnlyTerms));
        delete.add("original");
        delete.add("vertuo");

        NavigationView navigationView = findViewById(R.id.right_drawer);
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem item = nav_Menu.getItem(i);
            if (item.hasSubMenu()) {
                if (item.getItemId() == R.id.filter) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        MenuItem submenu = item.getSubMenu().getItem(j);
                        int id = submenu.getItemId();
                        String filterName = getResources().getResourceEntryName(id);

                        // For each visible item "original" is dropped from the saved set and the
                        // set written back, so an earlier exclusion of "original" no longer
                        // applies.
                        if (!delete.contains(filterName)) {
                            if (!submenu.isVisible()) {
                                submenu.setVisible(true);
                            }
                            filter.remove("original");
                            editor.remove("filter");
                            editor.apply();
                            editor.putStringSet("filter", filter);
                            editor.apply();
                        } else if (delete.contains(filterName)) {
                            submenu.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to open the Google Store app listing for rating the app.
     */
    public void rateApp() {
        // Tries the store app through a market: URI first; if no activity handles it, the same
        // listing opens as a web page.
        Uri marketUri = Uri.parse("market://details?id=" + getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store page out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
        }
    }

    /**
     * Looks up a FAB inside the given view and makes taps jump to the top with no scroll
     * animation, unlike the smooth scroll set in onCreate.
     */
    public void setFloatingActionButton(View view) {
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
    }

    /**
     * Reorders the adapter by the current key and saves the key under "sort". Needs the adapter,
     * so it must not run before the load task's onPostExecute.
     */
    public void sortSelect() {
        switch (sortSelect) {
            case "recent":
                mCoffeeAdapter.sortByOrder(getApplicationContext());
                break;
            case "stock":
                mCoffeeAdapter.sortByStock(getApplicationContext());
                break;
            case "alpha":
                mCoffeeAdapter.sortByName();
                break;
            case "intense":
                mCoffeeAdapter.sortByIntensity();
                break;
            // "popular", the empty default and any other key all sort by like counts.
            default:
                mCoffeeAdapter.sortByLikes(getApplicationContext());
                break;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("sort", sortSelect);
        editor.apply();
    }

    /**
     * Resets the list, reapplies the sort and filters with an empty constraint, so only the
     * excluded filter set narrows the result.
     */
    public void tabAll() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Coffee Capsules");
        constraint = "";
        mCoffeeAdapter.resetList();
        sortSelect();
        mCoffeeAdapter.createFilter().filter(constraint);
    }

    public void tabFavorite() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
        LinearLayout favoriteErrorPage = findViewById(R.id.favorite_error_page);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Favorites");
        constraint = "";
        mCoffeeAdapter.resetList();
        sortSelect();

        // filterFavorites returning false shows the favorites empty page; otherwise the page is
        // hidden and the adapter notified of the change.
        if (!mCoffeeAdapter.filterFavorites(getApplicationContext())) {
            mCoffeeAdapter.filterFavorites(getApplicationContext());
            favoriteErrorPage.setVisibility(View.VISIBLE);
        } else {
            mCoffeeAdapter.filterFavorites(getApplicationContext());
            favoriteErrorPage.setVisibility(View.INVISIBLE);
            mCoffeeAdapter.notifyDataSetChanged();
        }
    }

    public void tabOriginal() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_original).setChecked(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("OriginalLine");
        // "original" narrows the list here and is also appended to every search query typed while
        // this tab is selected.
        constraint = "original";
        mCoffeeAdapter.resetList();
        sortSelect();
        mCoffeeAdapter.createFilter().filter(constraint);
    }

    public void tabShopping() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_shopping).setChecked(true);
        LinearLayout shoppingErrorPage = findViewById(R.id.shopping_list_error_page);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Shopping List");
        constraint = "";
        mCoffeeAdapter.resetList();
        sortSelect();

        // filterShopping returning false shows the shopping empty page; otherwise the page is
        // hidden and the adapter notified.
        if (!mCoffeeAdapter.filterShopping(getApplicationContext())) {
            mCoffeeAdapter.filterShopping(getApplicationContext());
            shoppingErrorPage.setVisibility(View.VISIBLE);
        } else {
            mCoffeeAdapter.filterShopping(getApplicationContext());
            shoppingErrorPage.setVisibility(View.INVISIBLE);
            mCoffeeAdapter.notifyDataSetChanged();
        }
    }

    public void tabVertuo() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_vertuo).setChecked(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("VertuoLine");
        // "vertuo" narrows the list here and is also appended to every search query typed while
        // this tab is selected.
        constraint = "vertuo";
        mCoffeeAdapter.resetList();
        sortSelect();
        mCoffeeAdapter.createFilter().filter(constraint);
    }

    /**
     * Method to pull the number of likes each capsule has from the online database.
     */
    public void updateLikes() {
        // A single read of the "likes" node: each child key becomes a preference key in default
        // preferences holding that child's count.
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("likes");
        database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    String likes = childDataSnapshot.getKey();
                    // Firebase returns whole numbers as Long; the cast to int keeps only the low
                    // 32 bits, so counts beyond the int range wrap.
                    int likeInt = (int) (long) childDataSnapshot.getValue();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(likes, likeInt).apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Mirror of originalFilters: hides Original-only filter items plus "original" and "vertuo",
     * shows the rest, and drops "vertuo" from the saved set.
     */
    public void vertuoFilters() {

        SharedPreferences favoritePreferences = getSharedPreferences("selectedItems", Context.MODE_PRIVATE);
        filter = favoritePreferences.getStringSet("filter", new HashSet<String>());
        SharedPreferences.Editor editor = favoritePreferences.edit();

        List<String> delete = new ArrayList<>(Arrays.asList(originalOnlyTerms));
        delete.add("original");
        delete.add("vertuo");

        NavigationView navigationView = findViewById(R.id.right_drawer);
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem item = nav_Menu.getItem(i);
            if (item.hasSubMenu()) {
                if (item.getItemId() == R.id.filter) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        MenuItem submenu = item.getSubMenu().getItem(j);
                        int id = submenu.getItemId();
                        String filterName = getResources().getResourceEntryName(id);

                        if (!delete.contains(filterName)) {
                            if (!submenu.isVisible()) {
                                submenu.setVisible(true);
                            }
                            filter.remove("vertuo");
                            editor.remove("filter");
                            editor.apply();
                            editor.putStringSet("filter", filter);
                            editor.apply();
                        } else if (delete.contains(filterName)) {
                            submenu.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class holding the Activity: loadCoffeeCards runs on a background thread and writes the
     * show_ fields and the static list, while showCoffeeCards runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequestCoffeeCardsTask extends AsyncTask<Void, List<CoffeeCard>, List<CoffeeCard>> {
        protected List<CoffeeCard> loadCoffeeCards(Void... voids) {
            try {
                // Parses the whole asset as one JSON array of capsule objects.
                JSONArray jsonCoffeeCards = new JSONArray(loadCoffeeJson());
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences
                        (getApplicationContext());
                // The line flags are read again here, so the cards match the preferences at load
                // time.
                show_original = sharedPref.getBoolean("show_original", true);
                show_vertuo = sharedPref.getBoolean("show_vertuo", true);
                show_discontinued = sharedPref.getBoolean("show_discontinued", true);
                // Every listed key is required: a missing one throws JSONException, ending the
                // loop, and cards parsed before the bad entry stay in the list.
                for (int i = 0; i < jsonCoffeeCards.length(); i++) {
                    JSONObject jsonCoffeeCard = (JSONObject) jsonCoffeeCards.get(i);
                    int id = jsonCoffeeCard.getInt("id");
                    int intensity = jsonCoffeeCard.getInt("intensity");
                    String name = jsonCoffeeCard.getString("name");
                    String type = jsonCoffeeCard.getString("type");
                    String coffeeSize = jsonCoffeeCard.getString("coffee_size");
                    String url = jsonCoffeeCard.getString("amazon_url");
                    String imageString = jsonCoffeeCard.getString("image");
                    String caffeine = jsonCoffeeCard.getString("caffeine");
                    String special = jsonCoffeeCard.getString("special");
                    String header1 = jsonCoffeeCard.getString("header1");
                    String header2 = jsonCoffeeCard.getString("header2");
                    String header3 = jsonCoffeeCard.getString("header3");
                    String header4 = jsonCoffeeCard.getString("header4");
                    String description1 = jsonCoffeeCard.getString("description1");
                    String description2 = jsonCoffeeCard.getString("description2");
                    String description3 = jsonCoffeeCard.getString("description3");
                    String description4 = jsonCoffeeCard.getString("description4");
                    String aromatic = jsonCoffeeCard.getString("aromatic");
                    String mode = jsonCoffeeCard.getString("mode");
                    String specialAromatic = jsonCoffeeCard.getString("special_aromatic");
                    String range = jsonCoffeeCard.getString("range");


                    // Similar capsules become an id-to-name map; ids are stored as strings and
                    // converted with Integer.valueOf, and a repeated id keeps the last name.
                    final JSONArray similarJson = jsonCoffeeCard.getJSONArray("similar");
                    Map<Integer, String> similarMap = new HashMap<>();
                    for (int k = 0; k < similarJson.length(); k++) {
                        JSONObject similarJsonObject = (JSONObject) similarJson.get(k);
                        similarMap.put(Integer.valueOf(similarJsonObject.getString("id")), similarJsonObject.getString("name"));
                    }
                    // Up to two types are kept, each converted with Type.valueOf, so the name must
                    // match an enum constant exactly. Example: ["A"] gives {A, null}, while a
                    // third entry is ignored.
                    Type subType[];
                    JSONArray typesJson = jsonCoffeeCard.getJSONArray("types");
                    if (typesJson.length() > 1) {
                        subType = new Type[]{Type.valueOf(typesJson.getString(0)),
                                Type.valueOf(typesJson.getString(1))};
                    } else {
                        subType = new Type[]{Type.valueOf(typesJson.getString(0)), null};
                    }

                    // Cards whose type contains the name of a hidden line are not added; the
                    // Vertuo test runs first, so with both lines hidden every card of either line
                    // is skipped.
                    if (!show_vertuo && type.contains("vertuo")) {
                        coffeeCardList.remove(new CoffeeCard(
                                id, intensity, aromatic, specialAromatic, name, type, coffeeSize, mode, range, url, caffeine, special,
                                description1, description2, description3, description4, header1, header2, header3, header4,
                                subType, imageString, similarMap));
                    } else if (!show_original && type.contains("original")) {
                        coffeeCardList.remove(new CoffeeCard(
                                id, intensity, aromatic, specialAromatic, name, type, coffeeSize, mode, range, url, caffeine, special,
                                description1, description2, description3, description4, header1, header2, header3, header4,
                                subType, imageString, similarMap));
                    } else {
                        coffeeCardList.add(new CoffeeCard(
                                id, intensity, aromatic, specialAromatic, name, type, coffeeSize, mode, range, url, caffeine, special,
                                description1, description2, description3, description4, header1, header2, header3, header4,
                                subType, imageString, similarMap));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns the static list itself, which also holds any cards added before a parse
            // failure.
            return coffeeCardList;
        }

        protected void showCoffeeCards(List<CoffeeCard> coffeeCards) {
            super.onPostExecute(coffeeCards);
            // The adapter is created only here, which is why sortSelect and the tab and filter
            // handlers need the load to have finished.
            mCoffeeAdapter = new CoffeeCardAdapter(coffeeCards);
            mRecyclerView.setAdapter(mCoffeeAdapter);
            // The saved sort is applied and the current constraint filtered before navOnCreate
            // marks the matching drawer items.
            sortSelect();
            mCoffeeAdapter.createFilter().filter(constraint);
            navOnCreate();
        }

        @Override
        protected List<CoffeeCard> doInBackground(Void... voids) {
            return loadCoffeeCards(voids);
        }

        @Override
        protected void onPostExecute(List<CoffeeCard> coffeeCards) {
            showCoffeeCards(coffeeCards);
        }
    }
}
