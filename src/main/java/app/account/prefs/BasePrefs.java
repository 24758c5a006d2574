package app.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefs {
    public SharedPreferences                prefs;
    public SharedPreferences.Editor editor;
    public BasePrefs(Context context, String str) {
        prefs = context.getSharedPreferences(str, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String str, boolean z) {
        ensureEditor();
        editor.putBoolean(str, z);
    }

    public void saveString(String str, String str2) {
        ensureEditor();
        editor.putString(str, str2);
    }

    // Writes pending edits asynchronously
    public void commit() {
        if (null != editor) {
            editor.apply();
        }
    }

    /**
     * Creates the editor once and reuses it, so every save collects in that editor and nothing is
     * written or readable through prefs until commit().
     */
    public void ensureEditor() {
        if (null == editor) {
            editor = prefs.edit();
        }
    }
}
