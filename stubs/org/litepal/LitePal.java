/* Stand-in for LitePal's entry point (org.litepal.LitePal): binds the stand-in to the app's database. */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context c) {
        Context app = c.getApplicationContext();
        if (app != context) {
            if (database != null) {
                database.close();
            }
            context = app;
            // The name is fixed here, while LitePal takes the database name and tables from
            // litepal.xml.
            database = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
