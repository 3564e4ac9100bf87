/*
 * Keeps app-wide state in static members. App stores itself in instance when its onCreate runs,
 * and getInstance and convertTextSize read that field, so they need App to have been created
 * first. The signed-in user is kept through PrefHelper under "user_id" and "token". setUser writes
 * both, getUser builds a new User from them on every call, and isLogin looks only at the token.
 */
package com.zalsaro;

import android.app.Application;
import android.text.TextUtils;

import com.zalsaro.util.PrefHelper;

/**
 * The application's state: the signed-in user and app-wide helpers. It is no Context itself, as
 * its static getUser() could not stand beside Context.getUser(); its App is the Application.
 */
public class HSApplication {
    private static Application instance;

    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            instance = this;
        }
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * The signed-in user, kept in preferences; empty values when nobody is signed in.
     */
    public static User getUser() {
        return new User(PrefHelper.getString("user_id", ""), PrefHelper.getString("token", ""));
    }

    public static void setUser(String userId, String token) {
        PrefHelper.putString("user_id", userId);
        PrefHelper.putString("token", token);
    }

    public static boolean isLogin() {
        // Only the token decides this: a stored user_id with an empty token counts as signed out.
        return !TextUtils.isEmpty(getUser().getToken());
    }

    /**
     * A size in pixels as scaled pixels (sp) of this screen.
     */
    public static int convertTextSize(int px) {
        // The division is done in float before rounding. For example, with scaledDensity 2.0, 30
        // px gives 15 sp, and 31 px gives 15.5, which rounds to 16.
        return Math.round(px / instance.getResources().getDisplayMetrics().scaledDensity);
    }

    public static class User {
        private final String userId;
        private final String token;

        User(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
