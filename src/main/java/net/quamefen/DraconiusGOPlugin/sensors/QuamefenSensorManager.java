/*
 * Reads head orientation from a Cardboard HeadTracker and turns it into three Euler angles in
 * degrees. Start and stop calls swallow any exception the tracker throws. getRotationAngles copies
 * the tracker's latest 4x4 head-view matrix into a fresh array and hands it to getEulerAngles,
 * which returns pitch, yaw and roll in that order, each negated.
 */
package net.quamefen.DraconiusGOPlugin.sensors;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.unity3d.player.UnityPlayerActivity;

public class QuamefenSensorManager {

    private HeadTracker headTracker;

    public QuamefenSensorManager(UnityPlayerActivity activity) {
        headTracker = new HeadTracker(activity);
    }

    public void startSensorManager() {
        try {
            headTracker.startTracking();
        } catch (Exception ignored) {
        }
    }

    public void stopSensorManager() {
        try {
            headTracker.stopTracking();
        } catch (Exception ignored) {
        }
    }

    public float[] getRotationAngles() {
        // A 4x4 matrix needs 16 floats, and the offset 0 below makes the tracker write from the
        // array's start.
        float[] lastHeadView = new float[16];

        headTracker.getLastHeadView(lastHeadView, 0);

        return getEulerAngles(lastHeadView);
    }

    /**
     * Converts a 4x4 column-major rotation matrix into negated Euler angles in degrees.
     */
    private float[] getEulerAngles(float[] rotationMatrix) {
        float[] angles = new float[3];

        // asin yields a value in [-90, 90] degrees; for example, an entry of 0.5 gives 30 degrees,
        // stored later as -30.
        float pitch = (float) Math.asin(rotationMatrix[6]);
        float sinPitch = rotationMatrix[6];
        float yaw;
        float roll;

        // Near +-90 degrees pitch the matrix is singular (gimbal lock)
        if ((float) Math.sqrt(1.0F - sinPitch * sinPitch) >= 0.01) {
            // The test above is cos(pitch) >= 0.01, so this branch covers pitch up to about 89.4
            // degrees either way.
            yaw = (float) Math.atan2(-rotationMatrix[2], rotationMatrix[10]);
            roll = (float) Math.atan2(-rotationMatrix[4], rotationMatrix[5]);
        } else {
            // With yaw pinned to zero, all rotation about the locked axis is reported as roll.
            roll = (float) Math.atan2(rotationMatrix[1], rotationMatrix[0]);
            yaw = 0.0F;
        }

        angles[0] = (float) Math.toDegrees(-pitch);
        angles[1] = (float) Math.toDegrees(-yaw);
        angles[2] = (float) Math.toDegrees(-roll);

        return angles;
    }

}
