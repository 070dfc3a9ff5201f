package com.zenratia.roth

// Параметры RuStore Billing
object BillingConfig {

    // ID приложения в консоли RuStore (не applicationId пакета)
    const val consoleApplicationId = "YOUR_CONSOLE_APPLICATION_ID"

    // ID товара
    const val productId = "calc_premium"

    // Схема deeplink для возврата из платежного приложения RuStore
    const val deeplinkScheme = "roth-calc-billing"
}
