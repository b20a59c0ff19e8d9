package app.core;

import app.core.model.BooleanAdapter;
import app.download.DownloadManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnelix.watoo.CoreApplication;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Gson, the request parameters of ApiClient and the app's digests.
 */
public class ApiResult {

    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(boolean.class, new BooleanAdapter())
            .registerTypeAdapter(Boolean.class, new BooleanAdapter())
            .create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * A call's own parameters, sent as the D field: their JSON object.
     */
    public static String encodeParams(Map<String, Object> params) {
        return gson.toJson(params);
    }

    /**
     * The form fields of a request.
     */
    public static HashMap<String, Object> buildRequestParams(Map<String, Object> params) {
        return new HashMap<>(params);
    }

    public static String hash(String value) {
        return CoreApplication.hexMd5(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String toFileName(String url) {
        return DownloadManager.sha1Hex(url);
    }
}
