/*
 * Stores three boolean flags in a private SharedPreferences file named from the package name plus
 * ".appdata". Each setter writes through a fresh editor, and each getter returns false when its
 * key was never written.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static String prefsName = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        prefsName = context.getPackageName() + ".appdata";
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setPageLoaded(boolean value) {
        editor = prefs.edit();
        editor.putBoolean("PAGE_LOADED", value);
        // commit writes synchronously, so a getter called right after sees the new value, even
        // from another instance opened on the same file.
        editor.commit();
    }

    public boolean isPageLoaded() {
        return prefs.getBoolean("PAGE_LOADED", false);
    }

    public void setDontShowAgain(boolean value) {
        editor = prefs.edit();
        editor.putBoolean("dontshowagain", value);
        editor.commit();
    }

    public boolean isDontShowAgain() {
        return prefs.getBoolean("dontshowagain", false);
    }

    public void setTopicSubscribed(boolean value) {
        editor = prefs.edit();
        editor.putBoolean("topicSubscription", value);
        editor.commit();
    }

    public boolean isTopicSubscribed() {
        return prefs.getBoolean("topicSubscription", false);
    }
}
