package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a BaseModel as its key and reads it back as the constant of the target type with that
 * key; an unknown key or a type without constants reads as null.
 */
public class ModelTypeAdapter<T extends BaseModel> implements JsonSerializer<T>, JsonDeserializer<T> {

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(src.getKey());
    }

    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull() || !(typeOfT instanceof Class)) {
            return null;
        }
        String key = json.getAsString();
        Object[] constants = ((Class<?>) typeOfT).getEnumConstants();
        if (constants == null) {
            return null;
        }
        for (Object constant : constants) {
            if (key.equals(((BaseModel) constant).getKey())) {
                return (T) constant;
            }
        }
        return null;
    }
}
