/*
 * Launches MainActivity under Robolectric and uses its Flutter engine to check two things: that
 * three plugins are registered, and that the gms_check channel answers isGmsAvailable from the
 * package manager's current state. Replies are compared as the strings Start.call returns, such as
 * "success false" or "notImplemented".
 */
package com.midelio.link.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.github.obrivia.gms_check.GmsCheckPlugin;
import com.i18n.mobile.track.plugin.I18nMobileTrackPlugin;
import com.midelio.link.shop.modules_plugin.I18nLinkShopModulesPlugin;

import host.Start;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() takes the activity through its start-up lifecycle so that its engine exists; each
     * call builds a fresh activity and engine.
     */
    private static FlutterEngine start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    @Test
    public void startRegistersThePlugins() {
        FlutterEngine engine = start();
        assertTrue(engine.getPlugins().has(GmsCheckPlugin.class));
        assertTrue(engine.getPlugins().has(I18nMobileTrackPlugin.class));
        assertTrue(engine.getPlugins().has(I18nLinkShopModulesPlugin.class));
    }

    @Test
    public void gmsAvailableOnlyWhenInstalledAndEnabled() throws Exception {
        FlutterEngine engine = start();
        MethodCall call = new MethodCall("isGmsAvailable", null);
        // No package named com.google.android.gms has been installed yet, so the answer is false.
        assertEquals("success false", Start.call(engine.getDartExecutor(), "com.github.obrivia.gms_check", call));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        // Installing the enabled package turns the same engine's answer to true, so availability
        // is read on each call rather than kept from the first call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        assertEquals("success true", Start.call(engine.getDartExecutor(), "com.github.obrivia.gms_check", call));

        gms.applicationInfo.enabled = false;
        // Installing under the same name again replaces the entry; a package that is present but
        // disabled still counts as unavailable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        assertEquals("success false", Start.call(engine.getDartExecutor(), "com.github.obrivia.gms_check", call));
        // Any other method name on the channel gets the not-implemented reply.
        assertEquals("notImplemented", Start.call(engine.getDartExecutor(), "com.github.obrivia.gms_check",
                new MethodCall("other", null)));
    }
}
