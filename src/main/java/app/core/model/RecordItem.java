/*
 * Gson data model for one record with an id, a status and a string payload; the comparators in
 * this package sort it by itemId and status.
 */
package app.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecordItem {

    @Expose
    @SerializedName("ID")
    public long itemId = 0;

    @Expose
    @SerializedName("Status")
    public int status = 0;

    @Expose
    @SerializedName("Data")
    public String data = "";

    /**
     * The public fields can also be assigned directly, bypassing these setters.
     */
    public void setItemId(long value) {
        this.itemId = value;
    }

    public long getItemId() {
        return itemId;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setData(String value) {
        this.data = value;
    }

}
