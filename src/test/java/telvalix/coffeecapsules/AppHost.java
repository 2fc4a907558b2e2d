package telvalix.coffeecapsules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start example: what Android does around the app.
 */
final class AppHost {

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
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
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

    /** Runs the main thread until done holds, while background tasks finish. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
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
