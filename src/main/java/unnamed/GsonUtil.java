/*
 * Converts between JSON text and Java objects through one shared Gson instance that writes nulls,
 * sends BaseModel subtypes to a dedicated adapter and skips every field without @SerializedName.
 * The fromJson and fromJsonList methods add two extras on top of Gson: org.json JSONObject
 * subtypes are built from their String constructor instead of by Gson, and any result implementing
 * Validatable is dropped when normalize() returns false. Parse failures are logged and turned into
 * null or an empty list rather than thrown, except in the Type-based fromJson, which only catches
 * syntax errors. newGson derives a customised copy of the shared configuration.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * gson工具
 *
 */
public class GsonUtil {
    private static final String LOGTAG = "GsonUtil";

    /**
     * Built once in the static block and shared by every static method here except the
     * fromJsonList overload that takes its own Gson.
     */
    private static final Gson gson;

    static {
        gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeHierarchyAdapter(BaseModel.class  , new ModelTypeAdapter<>())
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // A field without @SerializedName is neither read nor written, so a bean
                        // whose fields lack the annotation round-trips as an empty object.
                        return f.getAnnotation(SerializedName.class) == null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();

    }

    /**
     * Starts from the shared instance's builder, so nulls, the BaseModel adapter and the exclusion
     * rule are kept and the map's adapters are added on top for their exact types. GsonBuilder
     * rejects values that are not a serializer, deserializer, instance creator or TypeAdapter.
     */
    public static Gson newGson(Map<Type, Object> registerAdapters) {
        GsonBuilder gsonBuilder = gson.newBuilder();
        for (Map.Entry<Type, Object> entry : registerAdapters.entrySet()) {
            gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        return gsonBuilder.create();
    }

    /**
     * 转换成对象，切建议将javabean的所有元素都加上{@link SerializedName}注解
     *
     * @param type  解析成的类型
     */
    public static <T> T fromJson(String input, Class<T> type) {
        if (!checkParam(input, type)) {
            return null;
        }
        try {
            // JSONObject and its subclasses are created by passing the raw input to their String
            // constructor, so Gson and the SerializedName rule play no part for them.
            if (JSONObject.class.isAssignableFrom(type)) {
                Constructor<T> constructor = type.getDeclaredConstructor(String.class);
                return constructor.newInstance(input);
            }
            T ob = gson.fromJson(input, type);

            // A Validatable result is kept only if normalize() returns true; otherwise the caller
            // gets null, the same as for a parse failure.
            if (ob instanceof Validatable) {
                Validatable vormsModel = (Validatable) ob;
                if (!vormsModel.normalize()) {
                    return null;
                }
            }

            return ob;
        } catch (Exception e) {
            // Any failure, including a missing String constructor or malformed JSON, is logged and
            // reported as null.
            e.printStackTrace();
            AppLog.logError(LOGTAG, "fromJson: " + e);
            return null;
        }
    }

    /**
     * 转换为列表
     *
     * @param type  元素类型
     */
    @NotNull
    public static <T> ArrayList<T> fromJsonList(Gson gson, String input, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();

        if (!checkParam(input, type)) {
            return result;
        }
        try {
            Constructor<T> constructor = null;
            if (JSONObject.class.isAssignableFrom(type)) {
                constructor = type.getDeclaredConstructor(String.class);
            }

            // The input is first split into raw elements so that each one can be converted and
            // filtered on its own. Input "null" yields a null list, and the loop then throws,
            // which ends in the catch with an empty result.
            List<JsonElement> elements = gson.fromJson(input, new TypeToken<ArrayList<JsonElement>>() {
            }.getType());
            for (JsonElement element : elements) {
                T t = null;
                if (constructor != null) {
                    // Null entries are skipped here because the constructor would otherwise be
                    // handed the text "null".
                    if (element == null || element.isJsonNull()) {
                        continue;
                    }
                    t = constructor.newInstance(element.toString());
                } else {
                    t = gson.fromJson(element, type);
                }

                // Gson returns null for a JSON null element, so for "[{...}, null]" only the first
                // entry reaches the result.
                if (t == null) {
                    continue;
                }

                if (t instanceof Validatable) {
                    Validatable vormsModel = (Validatable) t;
                    if (!vormsModel.normalize()) {
                        continue;
                    }
                }

                result.add(t);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(LOGTAG, "fromJsonToList: " + e);
            // One bad element discards elements already converted as well; the caller gets an
            // empty list, never a partial one.
            result.clear();
            return result;
        }
    }

    @NotNull
    public static <T> ArrayList<T> fromJsonList(String input, Class<T> type) {
        // Uses the shared configuration; pass a Gson from newGson to the other overload for custom
        // adapters.
        return fromJsonList(gson, input, type);
    }

    /**
     * 转换为json串
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    //使用type，因此必须设置泛型

    /**
     * 另一种fromJson
     */
    public static <T> T fromJson(String input, Type type) {
        // Unlike the Class overload, this path does no JSONObject construction and no Validatable
        // check. Only JsonSyntaxException is caught, so other runtime failures reach the caller.
        try {
            if (TextUtils.isEmpty(input)) {
                return null;
            }

            StringReader stringReader = new StringReader(input);
            return gson.fromJson(stringReader, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean checkParam(String input, Class<?> type) {
        // Only emptiness of the input is checked; whitespace-only text passes and is left to the
        // parser. The type argument plays no part.
        if (input == null || input.isEmpty()) {
            String msg = "GsonUtil_checkParam():input is null";
            AppLog.logWarn(LOGTAG, msg);
            return false;
        }

        return true;
    }


    /**
     * Reads a JSON null as defaultValue ("") instead of null, while writing a null String still
     * emits a JSON null.
     */
    public static class StringAdapter extends TypeAdapter<String> {
        private String defaultValue = "";

        @Override
        public String read(JsonReader in) throws IOException {
            return readString(in);
        }

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            writeString(out, value);
        }

        public void writeString(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        public String readString(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                /*
                  处理Json中定义的值为"String":null的情况。
                 */
                reader.nextNull();
                return defaultValue;
            }
            return reader.nextString();
        }
    }
}
