package zalviren.com.seekfish.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson helpers. The server answers {"code":1,"msg":"...","data":...}; the *FromJson / *JsonData
 * methods take that whole body and read its code or its data. A body that can't be read gives
 * null (or 0).
 */
public class GsonUtils {

    private static Gson gson = new Gson();

    public static String serializedToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * An empty string gives null.
     */
    public static <T> T deSerializedFromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plain JSON (not a server body) to a bean.
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return deSerializedFromJson(json, clazz);
    }

    /**
     * The body's data as a bean.
     */
    public static <T> T getModelFromJson(String response, Class<T> clazz) {
        try {
            return gson.fromJson(getData(response), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The body's data as a list, e.g. type = new TypeToken&lt;List&lt;UserBean&gt;&gt;(){}.getType().
     */
    public static <T> List<T> jsonToBeanList(String response, Type type) {
        try {
            return gson.fromJson(getData(response), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getCodeFromJSON(String response) {
        try {
            return parse(response).get("code").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A member of the body as text: a string as it is, an object or array as its JSON.
     */
    public static String getStringFromJSON(String response, String key) {
        try {
            JsonElement element = parse(response).get(key);
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * is_register of a login's data: 0 when the third-party account has no user yet. A data
     * without the member is a logged-in user, so it counts as registered (1).
     */
    public static int getIsRegisterJSON(String data) {
        try {
            JsonObject object = parse(data);
            return object.has("is_register") ? object.get("is_register").getAsInt() : 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntFromJsonData(String response, String key) {
        try {
            return getData(response).getAsJsonObject().get(key).getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongFromJsonData(String response, String key) {
        try {
            return getData(response).getAsJsonObject().get(key).getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getStringFromJsonData(String response, String key) {
        try {
            return getData(response).getAsJsonObject().get(key).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static JsonElement getData(String response) {
        return parse(response).get("data");
    }
}
