package app.support;

import app.model.CleaningListResponse;
import app.model.CountsResponse;
import app.model.LazerPlanResponse;
import app.model.OffersResponse;
import app.model.ReferralResponse;
import app.model.StatusResponse;
import app.model.SubscriptionListResponse;

import j.b_2;
import j.f0.c_2;
import j.f0.d_2;
import j.f0.e_2;
import j.f0.l;

import java.util.Map;

public interface ApiService {

    @d_2
    @l("/carwashy_cleaningData")
    b_2<CleaningListResponse> getCarwashyCleaningData(@c_2 Map<String, String> params);

    @d_2
    @l("/subscription_counts")
    b_2<CountsResponse> getSubscriptionCounts(@c_2 Map<String, String> params);

    @d_2
    @l("/subcription_data")
    b_2<SubscriptionListResponse> getSubscriptionData(@c_2 Map<String, String> params);

    @d_2
    @l("/carwashy_newinquiry")
    b_2<StatusResponse> newCarwashyInquiry(@c_2 Map<String, String> params);

    @d_2
    @l("/subscription_lazerpayment")
    b_2<StatusResponse> subscriptionLazerPayment(@c_2 Map<String, String> params);

    @d_2
    @l("/subscriptiondata_lazer")
    b_2<LazerPlanResponse> getSubscriptionDataLazer(@c_2 Map<String, String> params);

    @e_2("/offer_details")
    b_2<OffersResponse> getOfferDetails();

    @d_2
    @l("/referral_data")
    b_2<ReferralResponse> getReferralData(@c_2 Map<String, String> params);
}
