/*
 * Robolectric tests start MainActivity through the app's launch intent and check which activity it
 * starts next. When the target package is installed, the activity hands off to that package's
 * voice activity and finishes. Otherwise it shows a non-cancelable dialog, and each button press
 * must finish the activity.
 */
package net.almelio.launchalxxa

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared details path, so the market and https store URIs point at the same page.
     */
    private val store = "details?id=com.amazon.dee.app"

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Runs with no target package installed, so the dialog appears. Returns the activity started
     * by the pressed button, or null.
     */
    private fun click(button: Int): Intent? {
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(button).performClick()
        // The button's click listener arrives as a main-looper message, so it runs only after
        // idling.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun launchesAlexaWhenInstalled() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.amazon.dee.app" })
        val activity = launch()
        assertEquals("com.amazon.dee.app/.ui.voice.LaunchAlexaActivity",
            shadowOf(activity).nextStartedActivity.component!!.flattenToShortString())
        assertTrue(activity.isFinishing)
        // Unresolvable intents now throw, and only package info was installed, so the relaunch
        // must fall back to the dialog.
        shadowOf(app).checkActivities(true)
        launch()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun installOpensStore() {
        assertEquals(Uri.parse("market://$store"), click(AlertDialog.BUTTON_POSITIVE)!!.data)
    }

    @Test
    fun installFallsBackToWebStore() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$store"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        // The market URI has no resolver, so only the web URI registered above can open.
        shadowOf(app).checkActivities(true)
        assertEquals(web.data, click(AlertDialog.BUTTON_POSITIVE)!!.data)
    }

    @Test
    fun cancelFinishes() {
        // Cancel only finishes and starts nothing.
        assertNull(click(AlertDialog.BUTTON_NEGATIVE))
    }
}
