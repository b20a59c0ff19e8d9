/*
 * Gson data model for a member's account record; fields map to their @SerializedName keys and are
 * read through getters, with no setters.
 */
package app.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MembershipInfo {

    /**
     * Has no initializer, so it stays null when the key is missing, unlike the other string
     * fields.
     */
    @Expose
    @SerializedName("ExpirationTime")
    public String expirationTime;

    @Expose
    @SerializedName("ID")
    public int userId = 0;

    /**
     * unionId and token both default to "1" rather than an empty string when their keys are
     * absent.
     */
    @Expose
    @SerializedName("UnionID")
    public String unionId = "1";

    @Expose
    @SerializedName("DisabledMark")
    public String disabledMark = "";

    @Expose
    @SerializedName("Status")
    public int status = 0;

    @Expose
    @SerializedName("Token")
    public String token = "1";

    @Expose
    @SerializedName("MemberLevel")
    public int memberLevel = 0;

    public String getDisabledMark() {
        return this.disabledMark;
    }

    public String getExpirationTime() {
        return this.expirationTime;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getMemberLevel() {
        return this.memberLevel;
    }

    public int getStatus() {
        return this.status;
    }

    public String getToken() {
        return this.token;
    }

    public String getUnionId() {
        return this.unionId;
    }

}
