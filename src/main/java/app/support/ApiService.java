/*
 * Declares the backend endpoints as a Retrofit interface, used with the instance from
 * RetrofitClient. Every method except getOfferDetails is a POST that sends its parameter map as
 * form-encoded fields, and Gson turns each response body into the named model type. Each path
 * starts with a slash, so Retrofit resolves it from the host root and ignores any path in the base
 * URL. Callers must execute or enqueue the returned Call.
 */
package app.support;

import app.model.CleaningListResponse;
import app.model.CountsResponse;
import app.model.LazerPlanResponse;
import app.model.OffersResponse;
import app.model.ReferralResponse;
import app.model.StatusResponse;
import app.model.SubscriptionListResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.Map;

public interface ApiService {

    @FormUrlEncoded
    @POST("/carwashy_cleaningData")
    Call<CleaningListResponse> getCarwashyCleaningData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/subscription_counts")
    Call<CountsResponse> getSubscriptionCounts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/subcription_data")
    Call<SubscriptionListResponse> getSubscriptionData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/carwashy_newinquiry")
    Call<StatusResponse> newCarwashyInquiry(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/subscription_lazerpayment")
    Call<StatusResponse> subscriptionLazerPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/subscriptiondata_lazer")
    Call<LazerPlanResponse> getSubscriptionDataLazer(@FieldMap Map<String, String> params);

    @GET("/offer_details")
    Call<OffersResponse> getOfferDetails();

    @FormUrlEncoded
    @POST("/referral_data")
    Call<ReferralResponse> getReferralData(@FieldMap Map<String, String> params);
}
