// Stand-in for the jsconfiguration library (name.xibyte.jsconfiguration), which no registry serves:
// layers .conf.js files (JavaScript object literals), later files over earlier ones.
package name.xibyte.jsconfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

public class ConfigurationBuilder {

    private final JsonObject root = new JsonObject();

    public static ConfigurationBuilder create() {
        return new ConfigurationBuilder();
    }

    public ConfigurationBuilder addFileResource(File file) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setLenient(true);
            merge(root, JsonParser.parseReader(jsonReader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read configuration " + file, e);
        }
        return this;
    }

    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            JsonElement old = target.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    public Configuration build() {
        return new JsonConfiguration(root.deepCopy());
    }

    private static class JsonConfiguration implements Configuration {

        private final JsonObject root;
        private final com.google.gson.Gson gson = new com.google.gson.Gson();

        JsonConfiguration(JsonObject root) {
            this.root = root;
        }

        private JsonElement lookup(Object... path) {
            List<String> keys = new ArrayList<String>();
            for (Object element : path) {
                if (element instanceof Property) {
                    keys.add(((Property) element).getName());
                } else {
                    for (String key : String.valueOf(element).split("\\.")) {
                        keys.add(key);
                    }
                }
            }
            JsonElement current = root;
            for (String key : keys) {
                if (current == null || !current.isJsonObject()) {
                    return null;
                }
                current = current.getAsJsonObject().get(key);
            }
            return current == null || current.isJsonNull() ? null : current;
        }

        public <T> T get(Class<T> type, Object... path) {
            T value = find(type, path);
            if (value == null) {
                throw new IllegalArgumentException("No configuration value for " + java.util.Arrays.toString(path));
            }
            return value;
        }

        public <T> T find(Class<T> type, Object... path) {
            JsonElement element = lookup(path);
            return element == null ? null : gson.fromJson(element, type);
        }

        public <T> T getBean(Class<T> type, String key) {
            return get(type, key);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> findMap(String key) {
            return find(Map.class, key);
        }

        public Iterable<Property> getProperties(Object... path) {
            List<Property> properties = new ArrayList<Property>();
            JsonElement element = lookup(path);
            if (element != null && element.isJsonObject()) {
                for (String name : element.getAsJsonObject().keySet()) {
                    properties.add(new Property(name));
                }
            }
            return properties;
        }
    }
}
