/*
 * Bridges the Flutter channel "roth/billing" to the RuStore billing SDK for one product, answering
 * each known method with a status string or a boolean instead of a channel error. A single client
 * is cached in the object. Whichever of "available", "purchase" or "restore" runs first creates
 * it, and onNewIntent reaches the SDK only after that. A purchase checks connectivity, then
 * confirms the product is in the catalog, then starts the payment. Each reply is sent from
 * whichever asynchronous branch finishes.
 */
package com.zenratia.roth

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.utils.pub.checkPurchasesAvailability

/**
 * Обвязка Flutter<->RuStore Billing (канал roth/billing). При ошибках SDK
 * канал отвечает `unavailable` / `failure` и не роняет процесс.
 */
object RuStoreBilling {
    private const val TAG = "RothBilling"
    /**
     * Shared by every call. It stays null until ensure succeeds, so a failed creation is tried
     * again on the next call.
     */
    private var client: RuStoreBillingClient? = null

    /**
     * Returns the cached client, or builds one. It returns null when the console ID is blank or
     * the factory throws, and callers turn null into "unavailable" or false.
     */
    private fun ensure(app: Application): RuStoreBillingClient? {
        client?.let { return it }
        if (BillingConfig.consoleApplicationId.isBlank()) return null
        return try {
            client = RuStoreBillingClientFactory.create(
                context = app,
                consoleApplicationId = BillingConfig.consoleApplicationId,
                deeplinkScheme = BillingConfig.deeplinkScheme,
            )
            client
        } catch (t: Throwable) {
            // Ошибка инициализации — считаем оплату недоступной.
            Log.w(TAG, "billing init failed: ${t.message}")
            null
        }
    }

    /** Передаёт intent возврата из приложения RuStore в SDK. */
    fun onNewIntent(intent: Intent) {
        try {
            // If no channel call has created the client yet, the intent is not passed on. Any
            // exception from the SDK is swallowed here.
            client?.onNewIntent(intent)
        } catch (_: Throwable) {
        }
    }

    /** Есть ли проверенное подключение к интернету; при ошибке считаем, что есть. */
    private fun online(app: Application): Boolean {
        // Returns true only when the active network has both the INTERNET and VALIDATED
        // capabilities. A network with INTERNET that is not yet VALIDATED gives false. Any
        // exception gives true, so the purchase goes ahead and the SDK decides.
        return try {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(net)
            caps != null &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Throwable) {
            true
        }
    }

    /**
     * Every branch must reply exactly once, which is why each early reply is followed by
     * return@setMethodCallHandler.
     */
    fun register(app: Application, messenger: BinaryMessenger) {
        MethodChannel(messenger, "roth/billing").setMethodCallHandler { call, result ->
            when (call.method) {
                "available" -> {
                    // "ok" только при явном Available.
                    val c = ensure(app)
                    if (c == null) {
                        result.success("unavailable")
                        return@setMethodCallHandler
                    }
                    // The availability check is made through the companion, not through c. The
                    // client only gates whether the check runs. Any non-Available result, or a
                    // failed task, gives "unavailable".
                    RuStoreBillingClient.checkPurchasesAvailability()
                        .addOnSuccessListener { r ->
                            result.success(
                                if (r is PurchaseAvailabilityResult.Available) "ok" else "unavailable",
                            )
                        }
                        .addOnFailureListener { result.success("unavailable") }
                }
                "purchase" -> {
                    val c = ensure(app)
                    // The client is created before the connectivity test, so a missing connection
                    // reports "offline" even when the client would also be unavailable.
                    if (!online(app)) {
                        result.success("offline")
                        return@setMethodCallHandler
                    }
                    if (c == null) {
                        result.success("unavailable")
                        return@setMethodCallHandler
                    }
                    // Сначала убеждаемся, что товар есть в каталоге.
                    c.products.getProducts(listOf(BillingConfig.productId))
                        .addOnSuccessListener { products ->
                            if (products.none { it.productId == BillingConfig.productId }) {
                                // A catalog without this product ID, including an empty catalog,
                                // gives "unavailable" and no payment is started.
                                Log.w(TAG, "product ${BillingConfig.productId} not found")
                                result.success("unavailable")
                            } else {
                                // Success maps to "ok" and Cancelled to "cancelled". Any other
                                // PaymentResult, or a failed task, maps to "failure". A failed
                                // catalog lookup instead gives "unavailable".
                                c.purchases.purchaseProduct(BillingConfig.productId)
                                    .addOnSuccessListener { payment ->
                                        result.success(
                                            when (payment) {
                                                is PaymentResult.Success -> "ok"
                                                is PaymentResult.Cancelled -> "cancelled"
                                                else -> "failure"
                                            },
                                        )
                                    }
                                    .addOnFailureListener { e ->
                                        Log.w(TAG, "purchase failed: ${e.message}")
                                        result.success("failure")
                                    }
                            }
                        }
                        .addOnFailureListener { e ->
                            Log.w(TAG, "products failed: ${e.message}")
                            result.success("unavailable")
                        }
                }
                "restore" -> {
                    // true, если есть покупка товара в состоянии CONFIRMED или PAID.
                    val c = ensure(app)
                    if (c == null) {
                        result.success(false)
                        return@setMethodCallHandler
                    }
                    // Only purchases of the configured product count. One of them in CONFIRMED or
                    // PAID is enough for true, and any other state, an empty list or a failed task
                    // gives false.
                    c.purchases.getPurchases()
                        .addOnSuccessListener { purchases ->
                            val has = purchases.any {
                                it.productId == BillingConfig.productId &&
                                        (it.purchaseState == PurchaseState.CONFIRMED ||
                                                it.purchaseState == PurchaseState.PAID)
                            }
                            result.success(has)
                        }
                        .addOnFailureListener { result.success(false) }
                }
                else -> result.notImplemented()
            }
        }
    }
}
