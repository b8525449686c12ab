package com.talribex.sctv.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MMovieActivity;
import com.velrilio.activity.MPlayActivity;
import com.talribex.sctv.tv.popup.VoiceSearchPopup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.List;

import app.api.AppConfig;
import start.AppDriver;

/**
 * Voice search on a box whose remote has a voice key (device type 4): the key opens the listening
 * popup, the host's recogniser gives the words, the server's command shows the results to pick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class VoiceSearchTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.settle(1000);
        deviceType("4");
    }

    @After
    public void tearDown() throws Exception {
        deviceType("6");
        app.stop();
    }

    /** The box's device type, which the build config gives (/META-INF/app.properties "dtid"). */
    private static void deviceType(String dtid) throws ReflectiveOperationException, org.json.JSONException {
        AppConfig.getConfigValue("dtid", "");
        java.lang.reflect.Field config = AppConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(null)).put("dtid", dtid);
    }

    private ShadowSpeechRecognizer listen() {
        app.key(KeyEvent.KEYCODE_SEARCH);
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        return recognizer;
    }

    @Test
    public void spokenWordsShowResultsThatOpenTheirScreen() {
        app.key(KeyEvent.KEYCODE_SEARCH);
        app.hear("ngôi nhà");
        app.settle(1000);
        // two titles match: the search results list them (series first, then its clip)
        assertTrue(app.describe(), app.texts().containsAll(List.of("ngôi nhà", "Ngôi nhà chung", "Hậu trường Ngôi nhà chung")));
        // down past the popup's three keypad rows into the results
        for (int i = 0; i < 3; i++) app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MMovieActivity.class, 5000);
        assertTrue(app.describe(), app.texts().contains("Phim bộ gia đình."));
    }

    @Test
    public void searchSpokenInThePlayerLeavesNoPopupBoundToIt() throws ReflectiveOperationException {
        // a channel of the row opens the player; a search spoken there closes it
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MPlayActivity.class, 5000);
        app.settle(1000);
        app.key(KeyEvent.KEYCODE_SEARCH);
        app.hear("ngôi nhà");
        app.waitFor(MHomeActivity.class, 5000);
        app.key(KeyEvent.KEYCODE_SEARCH);
        app.hear("ngôi nhà");
        app.settle(1000);
        assertTrue(app.describe(), app.texts().contains("Hậu trường Ngôi nhà chung"));
        java.lang.reflect.Field instance = VoiceSearchPopup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        assertSame(app.current(), ((VoiceSearchPopup) instance.get(null)).getContext());
    }

    @Test
    public void recogniserErrorClosesThePopupWithoutAQuery() {
        listen().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        app.settle(500);
        assertFalse(app.server.stats().containsKey("/app-server/search/command"));
        assertTrue(app.current() instanceof MHomeActivity && !com.talribex.sctv.tv.PopupView.isShowing());
    }
}
