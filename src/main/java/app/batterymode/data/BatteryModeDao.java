/*
 * Reads and writes battery mode rows in one SQLite table through a database handle that the
 * constructor opens and close releases. Every method except hasModeType synchronizes on one static
 * lock, so all instances of the class take turns on the database. Rows are turned into
 * BatteryModeItem objects in loadAll, and turned back into rows by insert, through the item's own
 * fillContentValues, and by update. Failures are mostly swallowed: the boolean methods return
 * false, and loadAll leaves the list empty or partly filled. Mutating calls need an instance built
 * with isWriteable true, and close should come last.
 */
package app.batterymode.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltavex.booster.R;
import com.soltavex.booster.batterymode.BatteryModeItem;

import java.util.ArrayList;

public class BatteryModeDao
{
    /**
     * Static, so it serializes access across every instance, not only within one.
     */
    public static Object lock = new Object();
    public Context context = null;
    
    public BatteryModeDbHelper dbHelper = null;
    public SQLiteDatabase database = null;
    
    /**
     * isWriteable picks a writable handle for mutations or a readable one for queries; the helper
     * creates or upgrades the schema on first open.
     */
    public BatteryModeDao(Context context, boolean isWriteable)
    {
        this.context = context;

        synchronized(lock)
        {
            this.dbHelper = new BatteryModeDbHelper(this.context);

            if( isWriteable )
            {
                this.database = this.dbHelper.getWritableDatabase();
            } else {
                this.database = this.dbHelper.getReadableDatabase();
            }
        }
        
    }
    
    /**
     * Replaces the list's contents: it is cleared first, so after a query error it holds only the
     * rows read before the failure. Columns are looked up by name, so their order in the table
     * does not matter.
     */
    public void loadAll(ArrayList<BatteryModeItem> modeItems )
    {
        synchronized(lock)
        {
            modeItems.clear();
            
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE);
            
            Cursor cursor = null;
            
            try {
                cursor = this.database.rawQuery(sb.toString(), null);
                while( cursor.moveToNext() )
                {
                    int id = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_ID));
                    String name = cursor.getString(cursor.getColumnIndex( BatteryModeDbHelper.FILED_MODE_NAME));
                    int type = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_MODE_TYPE));
                    int screenLightness = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_SCREEN_LIGHT_NESS));
                    int autoLightness = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_AUTO_LIGHTNESS));
                    int screenTimeout = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_SCREEN_TIMEOUT));
                    
                    int wifiOn = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_WIFI));
                    int btOn = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_BLUETOOTH));
                    int gprsOn = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_GPRS));
                    int autoSync = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_AUTO_SYNC));
                    int vibraFeedback = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_VIBRA_FEEDBACK));
                    int airMode = cursor.getInt(cursor.getColumnIndex( BatteryModeDbHelper.FILED_AIR_MODE));
                    
                    BatteryModeItem item = new BatteryModeItem(id, name, type,
                                                               screenLightness, autoLightness,
                                                               screenTimeout,
                                                               wifiOn, btOn, gprsOn,
                                                               autoSync, vibraFeedback, airMode);
                    modeItems.add(item);
                }
            } catch (Exception e) {
            } finally {
                if( cursor != null )
                {
                    cursor.close();
                }
            }
        }
        
    }
    
    
    /**
     * Both fields are set to null, so later calls fail inside their own try blocks and return
     * false or an empty result.
     */
    public void close()
    {
        synchronized(lock)
        {
            try {
                if( this.database != null )
                {
                    this.database.close();
                }
                
                this.database = null;
                this.dbHelper = null;
            } catch (Exception err) {
            }
            
        }
    }
    
    /**
     * Deletes every existing row, including user-made ones, then inserts two defaults. deleteAll
     * and insert lock the same monitor again, which is allowed because Java monitors are
     * reentrant.
     */
    public void insertDefaults()
    {
        synchronized(lock)
        {
            deleteAll();
            
            Resources res = this.context.getResources();

            // LongStandby default item
            String modeName = res.getString(R.string.long_standby_mode);
            // Id 0 is a placeholder; insert replaces it with the new row id. The timeout argument
            // works out to 5*3000 = 15000, with every toggle 0.
            BatteryModeItem item = new BatteryModeItem(0, modeName, BatteryModeItem.MODE_TYPE_LONG_STAND_BY,
                                                       0, 0, 5*3000,
                                                       0, 0, 0,
                                                       0, 0, 0);
            insert(item);
            
            // Normal default item
            modeName = res.getString(R.string.normal_mode);
            // Lightness 50, auto lightness on, timeout 10*3000 = 30000, wifi and gprs on, the rest
            // off.
            item = new BatteryModeItem(0, modeName, BatteryModeItem.MODE_TYPE_NORMAL,
                                       50, 1, 10*3000,
                                       1, 0, 1,
                                       0, 0, 0);

            insert(item);
        }
    }
    
    /**
     * Returns true even when no row has that type; false only when execSQL throws.
     */
    public boolean deleteByType(int type)
    {
        synchronized(lock)
        {
            StringBuilder sb = new StringBuilder();
            boolean ret = true;
            sb.append("delete from ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE)
              .append(" where ").append(BatteryModeDbHelper.FILED_MODE_TYPE).append("=").append(type);
            
            try {
                this.database.execSQL(sb.toString());
            } catch (Exception err) {
                ret = false;
            }
            return ret;
        }
    }
    
    /**
     * Runs without the shared lock. The type is bound as a string argument, so 2 is passed as "2".
     * The result is true when at least one matching row exists.
     */
    public boolean hasModeType(int modeType)
    {
        boolean ret = false;
        
        Cursor cursor = null;
        String sql = "select * from " + BatteryModeDbHelper.TABLE_BATTERY_MODE +
                " where " + BatteryModeDbHelper.FILED_MODE_TYPE + "=?";
        try {
            cursor = this.database.rawQuery(sql, new String[] { modeType + ""} );

            //must move to next
            while (cursor.moveToNext()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * Checks that a row with the item's id exists before writing; with no such row, nothing is
     * written and false is returned. Boolean settings are stored as 1 or 0, and only the name goes
     * in as a bound parameter. The mode type column is not changed.
     */
    public boolean update(BatteryModeItem item)
    {
        synchronized(lock)
        {
            boolean ret = false;
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE).append(" where ")
              .append(BatteryModeDbHelper.FILED_ID).append("=").append(item.getId());
            
            Cursor cursor = null;
            try {
                cursor = this.database.rawQuery(sb.toString(), null);
                while(cursor.moveToNext())
                {
                    cursor.close();
                    int autoLightness = item.isAutoLightness() ? 1 : 0;
                    int wifiOn = item.isWifiOn() ? 1 : 0;
                    int btOn = item.isBluetoothOn() ? 1 : 0;
                    int gprsOn = item.isGprsOn() ? 1 : 0;
                    int autoSync = item.isAutoSync() ? 1 : 0;
                    int vibraFeedback = item.isVibraFeedbackOn() ? 1 : 0;
                    int airMode = item.isAirModeOn() ? 1 : 0;
                    
                    sb.setLength(0);
                    sb.append("update ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE).append(" set ")
                      .append(BatteryModeDbHelper.FILED_MODE_NAME).append("=?, ")
                      .append(BatteryModeDbHelper.FILED_SCREEN_LIGHT_NESS).append("=").append(item.getScreenLightness()).append(", ");
                    
                    sb.append(BatteryModeDbHelper.FILED_AUTO_LIGHTNESS).append("=").append(autoLightness).append(", ")
                      .append(BatteryModeDbHelper.FILED_SCREEN_TIMEOUT).append("=").append(item.getScreenTimeout()).append(", ")
                      .append(BatteryModeDbHelper.FILED_WIFI).append("=").append(wifiOn).append(", ")
                      .append(BatteryModeDbHelper.FILED_BLUETOOTH).append("=").append(btOn).append(", ")
                      .append(BatteryModeDbHelper.FILED_GPRS).append("=").append(gprsOn).append(", ")
                      .append(BatteryModeDbHelper.FILED_AUTO_SYNC).append("=").append(autoSync).append(", ")
                      .append(BatteryModeDbHelper.FILED_VIBRA_FEEDBACK).append("=").append(vibraFeedback).append(", ")
                      .append(BatteryModeDbHelper.FILED_AIR_MODE).append("=").append(airMode).append(" where ")
                      .append(BatteryModeDbHelper.FILED_ID).append("=").append(item.getId());
                    
                    // the mode name is bound as a parameter
                    this.database.execSQL(sb.toString(), new Object[] { item.getName() });
                    
                    // A single matching row is enough, so the loop ends after one update.
                    ret = true;
                    break;
                }
            } catch (Exception err) {
            } finally {
                if( cursor != null )
                {
                    cursor.close();
                }
            }
            
            return ret;
        }
    }
    
    /**
     * The item's own fillContentValues decides which columns are written. On success the generated
     * row id is copied back into the item, so a later update or deleteById can find the row.
     */
    public boolean insert(BatteryModeItem item)
    {
        synchronized(lock)
        {
            ContentValues contentValues = new ContentValues();
            item.fillContentValues(contentValues);
            boolean ret = true;

            try {
                long id = this.database.insert(BatteryModeDbHelper.TABLE_BATTERY_MODE, null, contentValues);
               // SQLiteDatabase.insert reports failure as -1 rather than by throwing.
               if( id != -1 )
               {
                   item.setId((int)id);
               } else {
                   ret = false;
               }
            } catch (Exception err) {
                ret = false;
            }
            
            return ret;
        }
    }
    
    /**
     * Errors are ignored, so callers cannot tell whether the table was emptied.
     */
    public final void deleteAll()
    {
        synchronized(lock)
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append("delete from ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE);
            
            try {
                this.database.execSQL(sb.toString());
            } catch (Exception err) {
            }
        }
    }

    /**
     * delete from t_battery_mode where id=1;
     */
    public boolean deleteById(int id)
    {
        synchronized(lock)
        {
            StringBuilder sb = new StringBuilder();
            // true unless execSQL throws, so an id that matches no row still returns true.
            boolean ret = true;
            sb.append("delete from ").append(BatteryModeDbHelper.TABLE_BATTERY_MODE)
              .append(" where ").append(BatteryModeDbHelper.FILED_ID).append("=").append(id);
            
            try {
                this.database.execSQL(sb.toString());
            } catch (Exception err) {
                ret = false;
            }
            return ret;
        }
    }
}
