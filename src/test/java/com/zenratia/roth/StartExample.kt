package com.zenratia.roth

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The start: Flutter's engine can't run here, so this plays the Dart side of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        goOnline()
        for (method in System.getProperty("calls", "available,purchase,restore").split(","))
            println("$method -> ${activity.send(method)}")
    }
}
