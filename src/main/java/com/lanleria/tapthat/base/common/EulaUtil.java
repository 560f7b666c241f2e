/*
 * Keeps a one-way license-acceptance flag in private shared preferences and builds the license
 * text from string resources. getEulaValue reads the flag, setEulaValue stores true, and nothing
 * here ever clears it.
 */
package com.lanleria.tapthat.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanleria.tapthat.base.R;

public class EulaUtil {
    
    private EulaUtil () {
    }

    private static final String EULA_PREFERENCE_FILE = "eula";

    private static final String EULA_PREFERENCE_KEY = "eula.com.nex.tapanimal_tos_accepted";

    /**
     * Returns false until setEulaValue has run, since false is the default for an absent key.
     */
    public static boolean getEulaValue (Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                EULA_PREFERENCE_FILE, 0);
        return preferences.getBoolean(EULA_PREFERENCE_KEY, false);
    }

    public static void setEulaValue (Context context) {
        SharedPreferences preferences = context.getSharedPreferences(EULA_PREFERENCE_FILE, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(EULA_PREFERENCE_KEY, true);
        // commit writes to disk synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static String getEulaMessage (Context context) {
        StringBuilder sb = new StringBuilder();
        
        sb.append(context.getString(R.string.eula_message_date)).append("\n\n");
        sb.append(context.getString(R.string.eula_message_header)).append("\n\n");
        sb.append(context.getString(R.string.eula_message_body)).append("\n\n");

        sb.append("1. ").append(context.getString(R.string.eula_message_item1)).append("\n\n");
        sb.append("2. ").append(context.getString(R.string.eula_message_item2)).append("\n\n");
        sb.append("3. ").append(context.getString(R.string.eula_message_item3)).append("\n\n");
        sb.append("4. ").append(context.getString(R.string.eula_message_item4)).append("\n\n");
        sb.append(context.getString(R.string.eula_message_footer)).append("\n\n");
        sb.append(context.getString(R.string.eula_message_copyright));

        return (sb.toString());
    }

}
