/*
 * Robolectric tests drive MainActivity through the roth/billing channel and steer its billing
 * outcomes through the shared RuStoreStandIn object. JUnit builds a fresh activity for each test,
 * and the @Before step resets every RuStoreStandIn field, since that singleton's state would
 * otherwise leak from one test into the next. Tests set inputs such as network, catalogue, payment
 * result or forced failure, then check the string or boolean answer of available, purchase or
 * restore.
 */
package com.zenratia.roth

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.billingclient.RuStoreStandIn
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val app = controller.get()

    @Before
    fun resetStandIn() = with(RuStoreStandIn) {
        available = true; catalogue.clear(); purchases.clear(); payment = PaymentResult.Cancelled; fail = false; intent = null
    }

    @Test
    fun available() {
        assertEquals("ok", app.send("available"))
        RuStoreStandIn.available = false
        assertEquals("unavailable", app.send("available"))
        RuStoreStandIn.available = true
        RuStoreStandIn.fail = true
        assertEquals("unavailable", app.send("available"))
    }

    @Test
    fun purchaseAnswersUnpaidUntilPaidThenRestores() {
        goOnline()
        // The product must be in the catalogue and the device online, or purchase stops before
        // paying, as the next test checks.
        RuStoreStandIn.catalogue += BillingConfig.productId
        assertEquals("cancelled", app.send("purchase"))
        assertEquals(false, app.send("restore"))
        RuStoreStandIn.payment = PaymentResult.Failure
        assertEquals("failure", app.send("purchase"))
        RuStoreStandIn.payment = PaymentResult.Success
        assertEquals("ok", app.send("purchase"))
        assertEquals(true, app.send("restore"))
    }

    @Test
    fun purchaseStopsOfflineAndWithoutTheProduct() {
        RuStoreStandIn.catalogue += BillingConfig.productId
        // No goOnline yet, so Robolectric's default network lacks both capabilities and purchase
        // answers offline.
        assertEquals("offline", app.send("purchase"))
        goOnline()
        // Swapping the only catalogue entry for another id leaves the product unfound, so even
        // with a successful payment set, no purchase gets recorded.
        RuStoreStandIn.catalogue[0] = "other"
        RuStoreStandIn.payment = PaymentResult.Success
        assertEquals("unavailable", app.send("purchase"))
        assertEquals(emptyList<Purchase>(), RuStoreStandIn.purchases)
        RuStoreStandIn.catalogue[0] = BillingConfig.productId
        RuStoreStandIn.fail = true
        assertEquals("unavailable", app.send("purchase"))
    }

    @Test
    fun restoreCountsOnlyConfirmedOrPaid() {
        RuStoreStandIn.purchases += Purchase(BillingConfig.productId, PurchaseState.CREATED)
        assertEquals(false, app.send("restore"))
        // The purchase list keeps the CREATED entry, so the CONFIRMED one is added beside it, and
        // one counted entry is enough for true.
        RuStoreStandIn.purchases += Purchase(BillingConfig.productId, PurchaseState.CONFIRMED)
        assertEquals(true, app.send("restore"))
    }

    @Test
    fun paymentAppReturnReachesTheClient() {
        app.send("restore")
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("${BillingConfig.deeplinkScheme}://pay"))
        controller.newIntent(back)
        assertSame(back, RuStoreStandIn.intent)
    }

    @Test
    fun unknownMethodIsNotImplemented() = assertEquals("notImplemented", app.send("refund"))
}
