/*
 * Gson data model for an app version record: each field maps to the JSON key in its
 * @SerializedName, and @Expose marks it for a Gson built to serialize only exposed fields. Fields
 * keep their initial values when a key is absent from the JSON. Values are read through the
 * getters or the public fields; only versionCode and versionUrl have setters.
 */
package app.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @Expose
    @SerializedName("VersionCode")
    public int versionCode = 0;

    @Expose
    @SerializedName("VersionMust")
    public boolean versionMust = false;

    /**
     * The string fields start as an empty string rather than null, so their getters return "" when
     * the key is missing.
     */
    @Expose
    @SerializedName("VersionName")
    public String versionName = "";

    @Expose
    @SerializedName("VersionExplain")
    public String versionExplain = "";

    @Expose
    @SerializedName("VersionUrl")
    public String versionUrl = "";

    @Expose
    @SerializedName("ReadmeUrl")
    public String readmeUrl = "";

    @Expose
    @SerializedName("AuthorizationUrl")
    public String authorizationUrl = "";

    @Expose
    @SerializedName("PrivacyUrl")
    public String privacyUrl = "";

    /**
     * Defaults to -1 rather than 0, so a missing key stays distinct from a sent 0; openType does
     * the same.
     */
    @Expose
    @SerializedName("PayType")
    public int payType = -1;

    @Expose
    @SerializedName("OpenWx")
    public boolean openWx = false;

    @Expose
    @SerializedName("OpenType")
    public int openType = -1;

    @Expose
    @SerializedName("QAID")
    public String qaId = "";

    @Expose
    @SerializedName("QOID")
    public String qoId = "";

    public int getOpenType() {
        return this.openType;
    }

    public int getPayType() {
        return this.payType;
    }

    public String getPrivacyUrl() {
        return this.privacyUrl;
    }

    public String getQaId() {
        return this.qaId;
    }

    public String getQoId() {
        return this.qoId;
    }

    public String getReadmeUrl() {
        return this.readmeUrl;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionExplain() {
        return this.versionExplain;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getVersionUrl() {
        return this.versionUrl;
    }

    public boolean getOpenWx() {
        return this.openWx;
    }

    public boolean getVersionMust() {
        return this.versionMust;
    }

    public void setVersionCode(int value) {
        this.versionCode = value;
    }

    public void setVersionUrl(String value) {
        this.versionUrl = value;
    }

    public String getAuthorizationUrl() {
        return this.authorizationUrl;
    }

}
