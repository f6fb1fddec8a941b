/*
 * Reads the battery percentage from the sticky battery-changed broadcast and turns BatteryManager
 * status, health and plug codes into display text. The shared instance holds no state, so each
 * call reads fresh values.
 */
package com.jalrolix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo {

    // tao singleton pattern
    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, on the first getInstance call; class
         * initialization guarantees a single instance without explicit locking.
         */
        public static final BatteryInfo INSTANCE = new BatteryInfo();
    }

    public static BatteryInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // get battery level
    public double getBatteryLevel(Context ctx) {
        // A null receiver only returns the last sticky battery intent and registers nothing. A
        // level of 45 with a scale of 50 gives 90.0, while no intent or no battery present gives
        // 0.
        Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            if (present) {
               return (level * 100.0) / scale;
            }
        }
        return 0;
    }

    /**
     * Status codes without a case here map to "Unknown".
     */
    public final String getStatusText(int status) {
        switch(status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            default:
                return "Unknown";
        }
    }

    /**
     * Health codes without a case, such as BATTERY_HEALTH_COLD, return "Unknown".
     */
    public final String getHealthText(int health) {
        switch(health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good Condition";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over Heat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: 
                return  "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Failure";
            default:
                return "Unknown";
        }
    }

    /**
     * Expects the plugged extra; 0 for unplugged and wireless charging both return "Unknown".
     */
    public final String getPlugType(int plugged) {
        switch(plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            default:
                return "Unknown";
        }
    }
}
