/*
 * Stores the chosen call reminder type as an integer preference.
 */
package app.call.reminder

import app.device.SharedPrefs

object CallReminderSettings {

    fun setCallReminderType(type: Int) {
        SharedPrefs.putPref("CALL_REMINDER_TYPE", type)
    }
}
