/*
 * Holds a private SharedPreferences file and a lazily created editor. The save methods stage
 * values on that one editor, and commit() writes them all at once with apply().
 */
package app.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefs {
    public SharedPreferences                prefs;
    public SharedPreferences.Editor editor;
    public BasePrefs(Context context, String prefName) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        ensureEditor();
        editor.putBoolean(key, value);
    }

    public void saveString(String key, String value) {
        ensureEditor();
        editor.putString(key, value);
    }

    // Writes pending edits asynchronously
    public void commit() {
        // If no save method has been called yet, the editor is still null and commit() does
        // nothing.
        if (null != editor) {
            editor.apply();
        }
    }

    public void ensureEditor() {
        if (null == editor) {
            editor = prefs.edit();
        }
    }
}
