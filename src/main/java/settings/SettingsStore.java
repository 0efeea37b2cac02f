package settings;

import android.content.SharedPreferences;

/** The app's settings: they live in App's one SharedPreferences file. */
public class SettingsStore {

    private final SharedPreferences preferences;

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
