/*
 * Declares the billing endpoints as suspend calls whose relative paths resolve against the base
 * URL of the Retrofit that creates the service. Every call returns Response, so a non-2xx status
 * comes back as a value to check, not as an exception.
 */
package alnera.ru.common.data.api.request.billing

import okhttp3.FormBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface BillingService {
    @GET("check-promo")
    suspend fun getPromoCodes( // получить промокоды
        @HeaderMap headers: Map<String, String?>,
    ): Response<PromoCodeParser>

    @POST("activate-promocode")
    suspend fun activatePromoCode( // активировать промокод
        @HeaderMap headers: Map<String, String>,
        @Body body: FormBody,
    ): Response<PromoCodeParser>

    @POST("pack-list")
    suspend fun getSubscription( // получить подписки
        @HeaderMap headers: Map<String, String?>,
    ): Response<List<PacksParser>>

    @POST("payment")
    suspend fun payment( // создание платежа
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Response<ConfirmationParser>

    @POST("get-payment")
    suspend fun paymentInfo( // статус платежа
        @HeaderMap headers: Map<String, String>,
        @Body body: FormBody,
    ): Response<PaymentInfoParser>

    @POST("subscription")
    suspend fun getPurchase( // получить покупки
        @HeaderMap headers: Map<String, String>,
    ): Response<YMPurchaseParser>

    @POST("subscription")
    suspend fun disableSubscription(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Response<DisableSubscriptionParser>

    @POST("restore-subscription")
    suspend fun restoreSubscription(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Response<DisableSubscriptionRequestData>

}
