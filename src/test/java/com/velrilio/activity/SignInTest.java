package com.velrilio.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SignInTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void splashReachesHome() {
        app.launch();
        for (int i = 0; i < 10; i++) {
            app.settle(1000);
            System.out.println("NOW: " + app.describe());
        }
        app.waitFor(MHomeActivity.class, 10000);
    }
}
