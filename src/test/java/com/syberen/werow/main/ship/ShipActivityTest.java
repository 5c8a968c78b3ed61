/*
 * Tests the rowing home screen. It must show a three-page banner with its indicator. Both the plan
 * and start buttons lead to the rower list until a rower is connected; after that they open the
 * plan form and the session. The Rower is created before the activity so Bluetooth is already on
 * and a device is advertising when the screen starts.
 */
package com.syberen.werow.main.ship;

import android.view.View;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.main.center.PersonMachineActivity;
import com.syberen.werow.view.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: three banner pages; plan and start lead to the rower list until a rower is connected. */
public class ShipActivityTest extends JobSupport {

    @Test
    public void bannerAndButtonsFollowTheConnection() throws Exception {
        Rower rower = new Rower("PM5 123", true);
        // Window focus is delivered as it would be for a shown window before the banner is
        // checked.
        ShipActivity ship = Robolectric.buildActivity(ShipActivity.class).setup().windowFocusChanged(true).get();
        assertEquals(3, ((MyViewPager) ship.findViewById(R.id.circlepager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, ship.findViewById(R.id.circleindicator).getVisibility());

        assertEquals(PersonMachineActivity.class, opens(ship, R.id.ship_left_tv));
        assertEquals(PersonMachineActivity.class, opens(ship, R.id.ship_right_tv));

        rower.connect();
        assertEquals(PlanActivity.class, opens(ship, R.id.ship_left_tv));
        assertEquals(StartActivity.class, opens(ship, R.id.ship_right_tv));
    }

    /**
     * Clicks the button and returns the class of the next started activity. Reading it consumes
     * that intent, so each call sees only its own click.
     */
    private static Class<?> opens(ShipActivity ship, int button) throws Exception {
        ship.findViewById(button).performClick();
        return Class.forName(shadowOf(ship).getNextStartedActivity().getComponent().getClassName());
    }
}
