package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	lazerId - Lazer item ID
 * 	lazerStartMonth - Lazer plan start month
 * 	lazerEndMonth - Lazer plan end month
 * 	selected - Whether this lazer plan is selected
 */

public class LazerPlan {
    @Expose
    @SerializedName("lazer_id")
    public Integer lazerId;
    @Expose
    @SerializedName("lazer_startmonth")
    public String lazerStartMonth;
    @Expose
    @SerializedName("lazer_endmonth")
    public String lazerEndMonth;
    /**
     * Carries no Gson annotations, unlike the fields above; as a primitive it starts false, never
     * null.
     */
    public boolean selected;
}
