package callera.sw.prefs;

import java.util.HashMap;

import callera.sw.Session;
import callera.sw.util.Loader;
import callera.sw.util.Locations;

/**
 * A map of preferences, loaded from the prefs file on first use.
 */
public final class Preferences extends HashMap<String, Object> {
    private static Preferences instance;

    /**
     * Created on first call and filled from the prefs directory plus the session's "global.prefs"
     * name and ".prefs", so the session must be loaded first.
     */
    public static Preferences instance() {
        if (instance == null) {
            instance = new Preferences();
            Loader.readLocalDictionary(Locations.getPrefsDirectory() + Session.instance().get("global.prefs") + ".prefs", instance);
        }
        return instance;
    }

    private Preferences() {
    }
}
