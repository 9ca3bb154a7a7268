/*
 * Opens the Alexa voice screen directly when its package is installed, and otherwise asks the user
 * to install it. onCreate checks the package manager, and any failure leads to a dialog whose
 * buttons either open the store listing or close the activity. After handing off to another
 * screen, the activity finishes itself.
 */
package net.almelio.launchalxxa

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

class MainActivity : Activity() {

    private val ALEXA_PACKAGE = "com.amazon.dee.app"
    /**
     * The explicit component targets one activity inside the package, so no intent resolution or
     * chooser is involved.
     */
    private val ALEXA_ACTIVITY = ALEXA_PACKAGE + ".ui.voice.LaunchAlexaActivity"

    private val ALEXA_MARKET_URI = "market://details?id=" + ALEXA_PACKAGE
    private val ALEXA_PLAYSTORE_URI = "https://play.google.com/store/apps/details?id=" + ALEXA_PACKAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The broad catch also covers a startActivity failure inside launchAlexa, so a missing
        // voice activity shows the install prompt too.
        try {
            // The returned info is unused; the call serves only as an existence check that throws
            // when the package is absent.
            packageManager.getPackageInfo(ALEXA_PACKAGE, PackageManager.GET_ACTIVITIES)
            launchAlexa()
        } catch (e: Exception) {
            promptToInstall()
        }
    }

    private fun launchAlexa() {
        val launchIntent = Intent().setComponent(
            ComponentName(
                ALEXA_PACKAGE, ALEXA_ACTIVITY
            )
        )
        startActivity(launchIntent)
        finish()
    }

    private fun promptToInstall() {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Amazon Alexa not found")
        alertDialog.setMessage("This app requires Amazon Alexa to be installed.")
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "Install",
            DialogInterface.OnClickListener { _, _ -> launchInstallPage() })
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { _, _ -> finish() })
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick Install
        // or Cancel.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Tries a market app first and falls back to the web listing only when nothing handles the
     * market scheme.
     */
    private fun launchInstallPage() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(ALEXA_MARKET_URI)
                )
            )
            finish()
        } catch (ex: ActivityNotFoundException) {
            // No store app to handle market:// links, open the web store page instead
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(ALEXA_PLAYSTORE_URI)
                )
            )
            finish()
        }

    }
}
