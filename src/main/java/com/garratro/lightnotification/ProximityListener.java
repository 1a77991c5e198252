package com.garratro.lightnotification;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the last proximity reading and fires a pending wakeup on the service once the sensor
 * reports away.
 */
public class ProximityListener implements SensorEventListener {

    /**
     * Stays null until the first event, and for good when there is no sensor manager or proximity
     * sensor.
     */
    private Distance distance;

    private NotificationService service;

    public ProximityListener(SensorManager sensorManager, NotificationService service) {
        // register the listener for the proximity sensor
        if (sensorManager != null) {
            Sensor proxSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // if this device has no proximity sensor, no listener is registered
            if (proxSensor == null)
                System.out.println("No Proximity Sensor!");
            else
                sensorManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        this.service = service;
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Only an exact 0 counts as near. Any other reading counts as away.
            if (event.values[0] == 0) {
                System.out.println("Near");
                distance = Distance.NEAR;
            } else {
                System.out.println("Away");
                distance = Distance.AWAY;

                // This flag is static on NotificationService and shared with it. forceScreenOn
                // clears it.
                if(NotificationService.needToActivate)
                    service.forceScreenOn();
            }
        }
    }

    public Distance getCurrentDistance() {
        return distance;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {    }

    public enum Distance {
        NEAR, AWAY
    }
}
