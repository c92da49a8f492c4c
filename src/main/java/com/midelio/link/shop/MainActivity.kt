/*
 * Sets up the Android activity that hosts the Flutter app, drawing edge-to-edge and, on Android 12
 * and later, ending the system splash screen as soon as it finishes.
 */
package com.midelio.link.shop

import android.os.Build
import android.os.Bundle
import android.window.SplashScreenView
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import io.flutter.embedding.android.FlutterFragmentActivity

class MainActivity : FlutterFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing false lets the content draw behind the status and navigation bars, so the
        // Flutter side must handle the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The splashScreen property and SplashScreenView exist only from API 31 (S), so older
        // devices keep the default splash behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Once an exit listener is set, the splash view stays until remove() is called, so
            // removing it here ends the splash without a custom animation.
            splashScreen.setOnExitAnimationListener { removeSplashView(it) }
        }
        super.onCreate(savedInstanceState)
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun removeSplashView(splashScreenView: SplashScreenView) {
        splashScreenView.remove()
    }
}
