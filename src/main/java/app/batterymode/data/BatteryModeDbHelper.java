/*
 * Opens the batterymode.db file and owns its single table. The public name constants are the table
 * and column names the data access class builds its SQL from. onCreate builds the table from those
 * constants, and onUpgrade drops it and runs onCreate again, so stored rows do not survive a
 * version change.
 */
package app.batterymode.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryModeDbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME ="batterymode.db";
    /**
     * Raising this makes onUpgrade run on devices with an older file, erasing their saved modes.
     */
    private static final int DATABASE_VERSION =2;
    
    public static final String TABLE_BATTERY_MODE = "t_battery_mode";
    public static final String FILED_ID = "id";
    
    public static final String FILED_MODE_NAME = "f_mode_name";
    public static final String FILED_MODE_TYPE = "f_mode_type";
    public static final String FILED_SCREEN_LIGHT_NESS = "f_screen_light_ness";
    public static final String FILED_AUTO_LIGHTNESS = "f_auto_lightness";
    public static final String FILED_SCREEN_TIMEOUT = "f_screen_timeout";
    public static final String FILED_WIFI = "f_wifi";
    public static final String FILED_BLUETOOTH = "f_bluetooth";
    public static final String FILED_GPRS = "f_gprs";
    public static final String FILED_AUTO_SYNC = "f_auto_sync";
    public static final String FILED_VIBRA_FEEDBACK = "f_vibra_feedback";
    public static final String FILED_AIR_MODE = "f_air_mode";


    public BatteryModeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb =new StringBuilder();
        
        // The autoincrement primary key supplies the row id that SQLiteDatabase.insert returns.
        // SQLite does not enforce the CHAR(30) length, so longer names are still stored.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_BATTERY_MODE).append(" (")
          .append(FILED_ID).append(" INTEGER primary key autoincrement, ")
          .append(FILED_MODE_NAME).append(" CHAR(").append(30).append("), ")
          .append(FILED_MODE_TYPE).append(" INTEGER, ")
          .append(FILED_SCREEN_LIGHT_NESS).append(" INTEGER, ")
          .append(FILED_AUTO_LIGHTNESS).append(" INTEGER, ")
          .append(FILED_SCREEN_TIMEOUT).append(" INTEGER, ")
          .append(FILED_WIFI).append(" INTEGER, ")
          .append(FILED_BLUETOOTH).append(" INTEGER, ")
          .append(FILED_GPRS).append(" INTEGER, ")
          .append(FILED_AUTO_SYNC).append(" INTEGER, ")
          .append(FILED_VIBRA_FEEDBACK).append(" INTEGER, ")
          .append(FILED_AIR_MODE).append(" INTEGER").append(")");

        db.execSQL(sb.toString());
    }

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            // The drop is wrapped in a try so that a missing table does not stop the rebuild;
            // onCreate then recreates the table empty.
            db.execSQL("drop table " + TABLE_BATTERY_MODE);
        } catch (Exception e) {
        }
        onCreate(db);
    }
    
}
