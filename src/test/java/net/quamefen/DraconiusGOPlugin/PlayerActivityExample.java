package net.quamefen.DraconiusGOPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches PlayerActivity as Android would and prints what the game reads first.
 * Run it with: mvn test -Dtest=PlayerActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityExample {

    @Test
    public void launch() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        System.out.println("GPS status: " + activity.getGpsStatus());
        System.out.println("Location: " + activity.getFineLocationJson());
    }
}
