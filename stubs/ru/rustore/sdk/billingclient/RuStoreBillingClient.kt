// Stand-in for the RuStore Billing SDK (a billing service, not rebuilt). Its state lives in memory
// in RuStoreStandIn; it answers unpaid: a payment ends Cancelled and records nothing unless a test
// sets another result. Tasks run at once, on the caller's thread.
package ru.rustore.sdk.billingclient

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

object RuStoreStandIn {
    var available = true
    val catalogue = mutableListOf<String>()
    val purchases = mutableListOf<Purchase>()
    var payment: PaymentResult = PaymentResult.Cancelled
    var fail = false
    var intent: Intent? = null
}

class Task<T>(private val result: Result<T>) {
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { result.onSuccess(listener) }
    fun addOnFailureListener(listener: (Throwable) -> Unit) = apply { result.onFailure(listener) }
}

/** Runs [block] as a task, or fails it when a test set [RuStoreStandIn.fail]. */
fun <T> task(block: () -> T) = Task(runCatching { check(!RuStoreStandIn.fail) { "stand-in set to fail" }; block() })

class Product(val productId: String)

class Products {
    fun getProducts(productIds: List<String>) =
        task { RuStoreStandIn.catalogue.filter { it in productIds }.map(::Product) }
}

class Purchases {
    fun purchaseProduct(productId: String) = task {
        RuStoreStandIn.payment.also {
            if (it is PaymentResult.Success) RuStoreStandIn.purchases += Purchase(productId, PurchaseState.PAID)
        }
    }

    fun getPurchases() = task { RuStoreStandIn.purchases.toList() }
}

class RuStoreBillingClient {
    val products = Products()
    val purchases = Purchases()

    fun onNewIntent(intent: Intent?) {
        RuStoreStandIn.intent = intent
    }

    companion object
}

object RuStoreBillingClientFactory {
    fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String) = RuStoreBillingClient()
}
