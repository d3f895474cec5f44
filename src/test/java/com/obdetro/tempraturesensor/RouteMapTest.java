/*
 * Checks the route-plan button on the driver's home screen. With orders listed, it opens the map
 * screen, whose stop text numbers each customer and address in list order. With the list filtered
 * to nothing, it shows a toast and starts no screen.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.RouteMap;

import org.junit.Test;

/** Issue 10, route map: the route-plan button on the driver's home screen. */
public class RouteMapTest extends AppTest {

    @Test
    public void routePlanButtonShowsTheStopsInListOrderOrSaysThereAreNone() {
        phoneReady();
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        click(home, R.id.imgRoutePlan);
        RouteMap map = follow(home, RouteMap.class);
        assertEquals("1. Tom Baker, 3 Dewsbury Road, LS11 5DR\n"
                + "2. Priya Shah, 45 Otley Road, LS6 2UE\n"
                + "3. Oliver Grant, 12 Park Row, LS1 4AP", text(map, R.id.txtStops));

        // Filtered down to no stop, the button says so and opens nothing.
        filter(home, "Nobody", "", "", R.id.btnSubmit);
        // An empty adapter is the case in which the button refuses to open the map.
        assertEquals(0, list(home).getAdapter().getItemCount());
        click(home, R.id.imgRoutePlan);
        assertEquals("No orders are available to deliver", lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
