// Stand-in for the app's backend (see BackendServer): its data. The JSON files of the data folder
// are read once, with "{base}" replaced by the server's own URL and "now+Nd"/"now-Nd" turned into
// epoch milliseconds; what the app creates or changes (accounts, settings, reviews, likes, shares)
// is kept in memory. Keys starting with "_" are the server's own and never sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)d");

    final File dir;
    final JsonArray faces, designers, brands, categories, help, notices, config, home, popups, reviews, backgrounds, cities;
    /** Accounts and settings by owner: a neoId for a signed-in account, else the device uuid. */
    final Map<String, JsonObject> people = new HashMap<>();
    /** One entry per like: owner, type and target joined by tabs. */
    final Set<String> likes = new LinkedHashSet<>();
    final Map<String, JsonObject> shares = new HashMap<>();
    /** Every call as {"path": ..., params...}, for whoever wants to see what the app sent. */
    final List<Map<String, String>> received = new ArrayList<>();
    int reviewNo;

    Store(File dir, String base) throws IOException {
        this.dir = dir;
        faces = load("faces", base);
        designers = load("designers", base);
        brands = load("brands", base);
        categories = load("categories", base);
        help = load("help", base);
        notices = load("notices", base);
        config = load("config", base);
        home = load("home", base);
        popups = load("popups", base);
        reviews = load("reviews", base);
        backgrounds = load("backgrounds", base);
        cities = load("cities", base);
        reviewNo = reviews.size();
    }

    private JsonArray load(String name, String base) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8);
        JsonArray rows = JsonParser.parseString(text.replace("{base}", base)).getAsJsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement row : rows) {
            for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                Matcher m = value.isJsonPrimitive() ? RELATIVE_DATE.matcher(value.getAsString()) : null;
                if (m != null && m.matches()) {
                    field.setValue(new JsonPrimitive(now + Long.parseLong(m.group(1)) * 86400000L));
                }
            }
        }
        return rows;
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (value != null && value.equals(str(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A copy of the row as sent: without the server's own "_" keys. */
    static JsonObject out(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (!field.getKey().startsWith("_")) {
                copy.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return copy;
    }

    JsonObject person(String owner) {
        JsonObject person = people.get(owner);
        if (person == null) {
            person = new JsonObject();
            person.addProperty("no", 1000 + people.size());
            people.put(owner, person);
        }
        return person;
    }

    /** How many likes the target has, from anyone. */
    int likeCount(String type, String target) {
        int count = 0;
        for (String like : likes) {
            if (like.endsWith("\t" + type + "\t" + target)) {
                count++;
            }
        }
        return count;
    }
}
