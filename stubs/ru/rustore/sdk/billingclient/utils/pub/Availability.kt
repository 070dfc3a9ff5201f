// Stand-in for the RuStore Billing SDK's availability check (a billing service, not rebuilt).
package ru.rustore.sdk.billingclient.utils.pub

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreStandIn
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.task

fun RuStoreBillingClient.Companion.checkPurchasesAvailability() = task {
    if (RuStoreStandIn.available) PurchaseAvailabilityResult.Available else PurchaseAvailabilityResult.Unavailable
}
