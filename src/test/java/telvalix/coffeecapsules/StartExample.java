/*
 * Single Robolectric test that installs AppHost and starts MainActivity. It then prints the action
 * bar title, the tab names and each capsule's name and intensity from the list, and passes only if
 * the list holds at least one row.
 */
package telvalix.coffeecapsules;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android would and prints what its first screen shows:
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost.install();
        MainActivity main = AppHost.startMain();

        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder tabNames = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The first name follows "Tabs:" after a space and later ones follow " | ", giving
            // lines like "Tabs: A | B".
            tabNames.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println(tabNames);

        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        list.measure(0, 0);
        // Measuring and laying the list out at 1080 by 20000 pixels makes it create child views
        // for its items. Only those laid-out children are printed, and the tall height lets many
        // rows fit at once.
        list.layout(0, 0, 1080, 20000);
        System.out.println("Capsules:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.coffee_name);
            TextView intensity = list.getChildAt(i).findViewById(R.id.intensity);
            System.out.println("  " + name.getText() + "  (intensity " + intensity.getText() + ")");
        }
        assertTrue(list.getChildCount() > 0);
    }
}
