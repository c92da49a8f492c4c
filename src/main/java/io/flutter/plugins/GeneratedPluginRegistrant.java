/*
 * Adds three plug-in instances to the engine's registry in a fixed order. `@Keep` stops code
 * shrinking from removing or renaming the class.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with the engine; the host finds this class by name.
 */
@Keep
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.github.obrivia.gms_check.GmsCheckPlugin());
        flutterEngine.getPlugins().add(new com.i18n.mobile.track.plugin.I18nMobileTrackPlugin());
        flutterEngine.getPlugins().add(new com.midelio.link.shop.modules_plugin.I18nLinkShopModulesPlugin());
    }
}
