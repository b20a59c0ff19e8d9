/*
 * Holds one decoded API reply (status code, message, data string and an optional exception) and
 * logs each reply as it is built. parse turns the raw JSON envelope into an instance. Its failure
 * paths return a RESULT_FAILED response instead of throwing.
 */
package app.network;

import app.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络返回数据封装
 */
public class ApiResponse {
    public static final long serialVersionUID = -7900187840483038307L;
    public int status;
    /**
     * 错误信息
     */
    public String message;
    /**
     * 返回数据
     */
    public String data;
    /**
     * 内部异常
     */
    public Exception exception;

    public ApiResponse(int status, String message, String data) {
        this(status, message, data, null);
    }

    /**
     * Every construction logs toString: RESULT_FAILED at error level, any other status at info
     * level.
     */
    public ApiResponse(int status, String message, String data, Exception exception) {
        this.status = status;
        this.message = message;
        this.data = data;
        this.exception = exception;

        if (status == ResultCode.RESULT_FAILED) {
            Logger.logError(this.toString());
        } else {
            Logger.logInfo(this.toString());
        }
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ReturnData{" +
                "e=" + exception +
                ", status=" + status +
                ", data='" + data + '\'' +
                ", msg='" + message + '\'' +
                '}';
    }

    public static ApiResponse parse(String json) {
        Logger.logInfo(json);
        try {
            JSONObject jObj = new JSONObject(json);

            // Only ReturnCode 0 counts as success. ReturnData is read as a string and parsed as
            // JSON a second time. Its ResultCode becomes the status as sent, so it may be
            // RESULT_MESSAGE or any other value.
            if (jObj.getInt("ReturnCode") == 0) {
                JSONObject obj = new JSONObject(jObj.getString("ReturnData"));
                int resultCode = obj.getInt("ResultCode");
                String resultMsg = obj.getString("ResultMsg");
                String resultData = obj.getString("ResultData");
                return new ApiResponse(resultCode, resultMsg, resultData);
            } else {
                return new ApiResponse(ResultCode.RESULT_FAILED, "网络异常", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ApiResponse(ResultCode.RESULT_FAILED, "数据异常-111", "", e);
        }
    }
}
