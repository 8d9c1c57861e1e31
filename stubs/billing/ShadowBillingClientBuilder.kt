/*
 * A stand-in for Google Play's billing service, not the real one. The billing library's own client
 * (BillingClientImpl) binds to the Play Store, which Robolectric lacks, and its bytecode cannot be
 * instrumented for a shadow; so this Robolectric shadow of BillingClient.Builder, put in place for
 * every run by src/test/resources/robolectric.properties, builds PlayBillingStandIn instead.
 */
package stubs.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BillingClient.Builder::class, isInAndroidSdk = false)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder
    private lateinit var listener: PurchasesUpdatedListener

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return builder
    }

    @Implementation
    fun build(): BillingClient = PlayBillingStandIn(listener)
}

/**
 * The connection succeeds, no purchase is known, and the purchase flow ends as if the user cancelled
 * it: the app stays unpaid. Only the members that the app's billing library (anjlab BillingProcessor)
 * calls answer; a test may report a purchase only through the app's own callback.
 */
class PlayBillingStandIn(private val purchasesListener: PurchasesUpdatedListener) : BillingClient() {
    private var ready = false
    private val mainThread = Handler(Looper.getMainLooper())

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    override fun startConnection(listener: BillingClientStateListener) {
        ready = true
        mainThread.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun isReady() = ready

    override fun endConnection() {
        ready = false
    }

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList())

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(
            result(BillingResponseCode.OK),
            params.skusList.map { SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString()) }
        )

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        mainThread.post { purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        return result(BillingResponseCode.OK)
    }

    // Not called by the app's billing library.
    override fun getConnectionState() = throw UnsupportedOperationException()
    override fun isFeatureSupported(feature: String) = throw UnsupportedOperationException()
    override fun queryPurchases(skuType: String) = throw UnsupportedOperationException()
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        throw UnsupportedOperationException()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun launchPriceChangeConfirmationFlow(
        activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener
    ) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) =
        throw UnsupportedOperationException()
}
