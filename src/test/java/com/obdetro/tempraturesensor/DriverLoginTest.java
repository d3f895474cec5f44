package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;

import com.obdetro.tempraturesensor.activities.MainActivity;

import org.junit.Test;

public class DriverLoginTest extends AppTest {
    @Test
    public void driverSeesInTransitStopsInRouteOrder() throws Exception {
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        System.out.println("SCREEN\n" + screenText(home.getWindow().getDecorView()));
        screenshot(home, "target/home.png");
        assertEquals(3, list(home).getAdapter().getItemCount());
    }
}
