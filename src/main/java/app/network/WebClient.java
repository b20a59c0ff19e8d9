/*
 * Sends form-encoded HTTP GET or POST requests and wraps the body, decoded as UTF-8, in an
 * ApiResponse. request puts parameters in the query string for GET or writes them as the body for
 * POST, then parses the response on status 200 and otherwise builds a failed result. fetch makes a
 * plain GET and returns the text with backslash-u escapes decoded instead of parsing it. Each
 * failure path, a non-200 status or an IOException, calls ApiClient.removeCurrentHost before
 * returning. Every call writes one log block with the path, parameters, times, status and body.
 */
package app.network;

import android.util.Log;

import app.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

public class WebClient {
    /**
     * Used only to URL-encode parameter values; readStream always decodes response bodies as
     * UTF-8.
     */
    public static String charset = "UTF-8";

    public static ApiResponse get(String url, Map<String, Object> params) {
        return request(url, params, "GET");
    }

    public static ApiResponse post(String url, Map<String, Object> params) {
        return request(url, params, "POST");
    }

    public static ApiResponse request(String url, Map<String, Object> params, String method) {
        StringBuilder log = new StringBuilder();
        try {
            URL uri;
            HttpURLConnection connection;
            // Any method string other than POST is sent as GET.
            if (method.equals("POST")) {
                log.append(String.format("\n**********\n[%s]请求路径:%s\n", method, url));
                uri = new URL(url);
                Logger.logInfo("WebClient--" + url);
                connection = (HttpURLConnection) uri.openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setDoInput(true);//允许输入流
                connection.setDoOutput(true);//允许输出流
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");//使用POST请求
                connection.setUseCaches(false);//不使用缓存
                byte[] body = new byte[0];
                if (params != null) {
                    if (params.size() > 0) {
                        log.append(String.format("[参数]\n**********\n%s**********\n", formatParams(params)));
                        String query = buildQuery(params, charset);
                        body = query.getBytes();
                    }
                }
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                log.append(String.format("[请求时间]%s\n", date));
                // Content-Length comes from the same byte array as the body, so the header and the
                // body agree, including length 0 when there are no parameters.
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream outputStream = connection.getOutputStream();//获得一个输出流,向服务器写数据
                if (body.length != 0) {
                    outputStream.write(body);//参数写入OutputStream
                }
            } else {
                if (params != null && params.size() != 0) {
                    String query = buildQuery(params, charset);//构建请求参数
                    uri = new URL(url + "?" + query);//创建URL对象
                    log.append(String.format("\n**********\n[%s]请求路径:%s\n", method, uri.toString()));
                    log.append(String.format("[参数]\n**********\n%s**********\n", formatParams(params)));
                } else {
                    uri = new URL(url);
                    Logger.logInfo("WebClient--" + url);
                }
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                log.append(String.format("[请求时间]%s\n", date));
                connection = (HttpURLConnection) uri.openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setDoInput(true);//允许输入流
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("GET");//使用get请求
            }
            // For status 400 and above, HttpURLConnection throws IOException from getInputStream,
            // so those errors reach the catch block and the non-200 branch sees only other
            // statuses.
            InputStream inputStream = connection.getInputStream();
            int code = connection.getResponseCode();
            String response = readStream(inputStream);
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            log.append(String.format("[返回时间]%s\n", date));
            log.append(String.format("[返回码]%s\n", code));
            log.append(String.format("[结果]%s\n", response));
            ApiResponse result;
            if (code == HttpURLConnection.HTTP_OK) {
                result = ApiResponse.parse(response);
            } else {
                ApiClient.removeCurrentHost();
                Logger.logError("错误-" + response);
                result = new ApiResponse(ResultCode.RESULT_FAILED, "错误-" + response, "");
            }
            Logger.logInfo(log.toString());
            return result;
        } catch (IOException e) {
            ApiClient.removeCurrentHost();
            Log.i("WebClient", e.toString());
            log.append(String.format("[异常]%s\n", e.toString()));
            Logger.logInfo(log.toString());
            return new ApiResponse(ResultCode.RESULT_FAILED, "网络异常", "", e);
        }
    }

    public static ApiResponse fetch(String url) {
        StringBuilder log = new StringBuilder();
        try {
            URL uri = new URL(url);//创建URL对象
            log.append(String.format("\n**********\n请求路径:%s\n", uri.toString()));

            String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            log.append(String.format("[请求时间]%s\n", date));
            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);//允许输入流
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("GET");//使用get请求
            InputStream inputStream = connection.getInputStream();
            int code = connection.getResponseCode();
            // Escapes are decoded here so that the logged and returned text is readable; request
            // parses the raw body instead.
            String text = decodeUnicode(readStream(inputStream));
            date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            log.append(String.format("[返回时间]%s\n", date));
            log.append(String.format("[返回码]%s\n", code));
            log.append(String.format("[结果]%s\n", text));
            ApiResponse result;
            if (code == HttpURLConnection.HTTP_OK) {
                // On success this passes 0 and the decoded text, where request uses the parsed
                // response.
                result = new ApiResponse(0, "", text);
            } else {
                ApiClient.removeCurrentHost();
                Logger.logError("错误-" + text);
                result = new ApiResponse(ResultCode.RESULT_FAILED, "错误-" + text, "");
            }
            Logger.logInfo(log.toString());
            return result;
        } catch (IOException e) {
            ApiClient.removeCurrentHost();
            Log.i("WebClient", e.toString());
            log.append(String.format("[异常]%s\n", e.toString()));
            Logger.logInfo(log.toString());
            return new ApiResponse(ResultCode.RESULT_FAILED, "网络异常", "", e);
        }
    }

    /*
     * 构建请求参数
     */
    public static String buildQuery(Map<String, Object> params, String charset) {
        // Returns null rather than an empty string when there are no parameters; both branches of
        // request check the size first, so they never append this null.
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuffer query = new StringBuffer();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.append(entry.getKey());
                query.append("=");
                // Only values are URL-encoded, and a null value becomes the text null. Example:
                // {a=1, b="x y"} gives a=1&b=x+y, in map iteration order.
                query.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
                query.append("&");
            }
            // Drops the trailing ampersand; the map is non-empty here, so there is always one to
            // remove.
            query.deleteCharAt(query.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The bytes are collected first and decoded once, so a multi-byte character split across
        // two 1024-byte reads stays intact.
        return new String(outputStream.toByteArray(), "utf-8");
    }

    public static String decodeUnicode(String theString) {
        if (theString == null) {
            return null;
        }
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer();
        for (int x = 0; x < len; x++) {
            char aChar = theString.charAt(x);
            // The test x < len - 5 guarantees four characters after the u. Example: backslash
            // u0041 has length 6, x = 0 passes, the four hex digits give A, and x then skips past
            // them.
            if (aChar == '\\' && x < len - 5) {
                char nxt = theString.charAt(x + 1);
                if (nxt == 'u' || nxt == 'U') {
                    try {
                        outBuffer.append((char) Integer.parseInt(theString.substring(x + 2, x + 6), 16));
                        x += 5;
                        continue;
                    } catch (NumberFormatException e) {
                        outBuffer.append(aChar);
                        continue;
                    }
                }
            }
            outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    public static String formatParams(Map<String, Object> params) {
        StringBuffer buffer = new StringBuffer();
        String[] keys = params.keySet().toArray(new String[params.size()]);
        // Keys are sorted ignoring case, so the log lists parameters in the same order regardless
        // of map iteration order.
        Arrays.sort(keys, (o1, o2) -> o1.toLowerCase().compareTo(o2.toLowerCase()));
        for (String key : keys) {
            buffer.append(String.format("[%s[%s]\n", key, String.valueOf(params.get(key))));
        }
        return buffer.toString();
    }
}
