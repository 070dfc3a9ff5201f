/*
 * Helpers the tests share: goOnline gives the active Robolectric network internet and validated
 * capabilities, and send pushes a method call through the activity engine's messenger on
 * roth/billing and returns the reply as one value.
 */
package com.zenratia.roth

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives the device a validated internet connection: Robolectric's default network has neither. */
fun goOnline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Sends [method] over roth/billing through the engine's messenger, as the Dart side does. */
fun MainActivity.send(method: String): Any? {
    // Stays null unless the handler replies before send returns, since the reply is read straight
    // after the call.
    var answer: Any? = null
    flutterEngine!!.dartExecutor.binaryMessenger.send("roth/billing", MethodCall(method), object : MethodChannel.Result {
        override fun success(result: Any?) { answer = result }
        // Errors come back as "error <code>" strings so tests can compare every outcome with
        // assertEquals.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
        override fun notImplemented() { answer = "notImplemented" }
    })
    return answer
}
