/*
 * Checks, without launching the app, what Robolectric's application context holds: the manifest
 * meta-data, the packed layout resources, and how the active network maps to the app's network
 * types.
 */
package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.altevel.qnetdrmtoday.MetaDataReader;
import com.talribex.apps.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.api.LayoutIds;

/** The manifest, the resources that aapt packs and the first project classes, as Robolectric loads them. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manifestMetaDataReachesTheQnetReader() {
        // Meta-data values come back as strings, so both numbers are compared as text.
        assertEquals("0", MetaDataReader.readMetaData(context, "com.qnet.operatorid"));
        assertEquals("1", MetaDataReader.readMetaData(context, "com.qnet.sandbox"));
        // an absent key reads as null, which SdkQnet reports as not found
        assertNull(MetaDataReader.readMetaData(context, "missing"));
    }

    @Test
    public void literalRootLayoutIdIsTheSharedRootLayout() {
        // Resolving the id back to its type and entry name shows it points at activity_base among
        // the layouts.
        assertEquals("layout/activity_base",
                context.getResources().getResourceTypeName(LayoutIds.layoutId) + "/"
                        + context.getResources().getResourceEntryName(LayoutIds.layoutId));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case replaces the active network on the connectivity shadow before the type is read
        // again; Ethernet is expected to read as NETWORK_MOBILE.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkMonitor.NETWORK_WIFI, NetworkMonitor.getNetworkType(context));
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkMonitor.NETWORK_MOBILE, NetworkMonitor.getNetworkType(context));
        // With no active network the type reads NETWORK_NONE rather than failing on the null.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkMonitor.NETWORK_NONE, NetworkMonitor.getNetworkType(context));
    }
}
