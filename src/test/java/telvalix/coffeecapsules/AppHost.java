package telvalix.coffeecapsules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start example: what Android does around the app.
 */
final class AppHost {

    /** The lifecycle of each activity started here, for bringing it back. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppHost() {
    }

    /**
     * Installs Picasso's provider, as Android does from the manifest. Picasso then gets a
     * downloader that refuses every address, so no image is fetched and each shows its error
     * drawable. The database stand-in starts with no likes.
     */
    static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Picasso offline = new Picasso.Builder(app).downloader(new Downloader() {
            @NonNull
            @Override
            public Response load(@NonNull Request request) throws IOException {
                throw new IOException("offline: " + request.url());
            }

            @Override
            public void shutdown() {
            }
        }).build();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, offline);
        FirebaseDatabase.getInstance().getReference("likes").setValue(null);
        FullRecipeActivity.filter.clear();
        IngredientActivity.filter.clear();
        controllers.clear();
    }

    /** Starts the launcher activity the manifest names, and waits until its list is loaded. */
    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity main = (MainActivity) start(launch);
        waitUntil(() -> main.mRecyclerView.getAdapter() != null && main.mSearchItem != null);
        return main;
    }

    /** Builds, creates, starts and resumes the activity an intent names. */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Presses Back on top, which finishes it, and brings back the activity under it: that one
     * stopped when top covered it, and now restarts and resumes.
     */
    static void back(Activity top, Activity under) throws InterruptedException {
        ActivityController<? extends Activity> controller = controllers.get(under);
        controller.pause().stop();
        top.onBackPressed();
        controller.restart().resume();
        settle();
    }

    /** Starts the activity that the given one asked for last. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return start(next);
    }

    /** Runs what is posted to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (list filters run on a thread of their own) post back, and runs it. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        idle();
    }

    /** Chooses an item of the activity's toolbar menu, or of one of its sub-menus. */
    static void choose(Activity activity, int itemId) throws InterruptedException {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Types a query into the search view of the activity's toolbar. */
    static void search(Activity activity, String query) throws InterruptedException {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        settle();
    }

    /** Taps the item of a navigation drawer, as a finger on its row does. */
    static void tap(NavigationView drawer, int itemId) throws InterruptedException {
        RecyclerView rows = (RecyclerView) drawer.getChildAt(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 40000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData().getItemId() == itemId) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row for " + itemId);
    }

    /** Lays the list out tall enough for every item, and gives the shown items' text in order. */
    static List<String> shown(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                texts.add(String.valueOf(((TextView) item.findViewById(textId)).getText()));
            }
        }
        return texts;
    }

    /** The item view that shows text, once the list is laid out. */
    static View item(RecyclerView list, int textId, String text) {
        int index = shown(list, textId).indexOf(text);
        if (index < 0) {
            throw new AssertionError(text + " is not shown");
        }
        return list.getChildAt(index);
    }

    /** The text of a view of the activity. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visibility of a view of the activity. */
    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps entry position of the list dialog shown last. */
    static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = dialog.getListView();
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        idle();
    }

    /** The entries of the list dialog shown last. */
    static List<String> entries() {
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(entries.getAdapter().getItem(i)));
        }
        return texts;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE and so on) of the dialog shown last. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The first view of the given type in the tree under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread, and the clock, until done holds, while background tasks finish. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
