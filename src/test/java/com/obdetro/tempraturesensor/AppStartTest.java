/*
 * Starts the app from Splash with no saved login and follows it to the login screen, then prints
 * that screen's text, saves a screenshot and checks that the URL, email, password, login and QR
 * login controls are shown.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertTrue;

import com.obdetro.tempraturesensor.activities.auth.Login;
import com.obdetro.tempraturesensor.activities.auth.Splash;

import org.junit.Test;

/**
 * The README's start: Splash with no saved login, followed to the screen it opens, printed and
 * saved as start.png.
 */
public class AppStartTest extends AppTest {

    @Test
    public void splashOpensLoginWithNoSavedLogin() throws Exception {
        Splash splash = launch();
        Login login = follow(splash, Login.class);
        String screen = screenText(login.getWindow().getDecorView());
        System.out.println("SCREEN " + login.getClass().getSimpleName() + "\n" + screen);
        // The path comes from the start.shot system property and falls back to target/start.png.
        screenshot(login, System.getProperty("start.shot", "target/start.png"));
        assertTrue(login.findViewById(R.id.etEndpointUrl).isShown());
        assertTrue(login.findViewById(R.id.etEmail).isShown());
        assertTrue(login.findViewById(R.id.etPassword).isShown());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.btnQrLogin).isShown());
    }
}
