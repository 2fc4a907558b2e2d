package telvalix.coffeecapsules;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default preferences that the screens read: ads, the two lines, discontinued
 * capsules, the badges and icons, the Amazon links and the like counts.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        addPreferencesFromResource(R.xml.preferences);
    }
}
