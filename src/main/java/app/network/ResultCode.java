/*
 * Integer status codes shared by the network responses, plus a default channel value.
 */
package app.network;

public class ResultCode {
    /**
     * 服务器返回的提示信息
     */
    public static final int RESULT_MESSAGE = 1000;
    /**
     * 失败
     */
    public static final int RESULT_FAILED = 2000;
    public static final int RESULT_INVALID = 3000;
    public static final int CHANNEL_DEFAULT = 0;
}
