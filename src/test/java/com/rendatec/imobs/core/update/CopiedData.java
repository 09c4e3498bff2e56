package com.rendatec.imobs.core.update;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rendatec.imobs.core.forms.LoggedIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/** The logged-in app against a server that serves a copy of the app definition, which a test changes as an admin would. */
abstract class CopiedData extends LoggedIn {

    protected Path data;

    @Override
    protected Path data() throws Exception {
        return data = copyOfTheData();
    }

    /** FileProvider keeps the folders of the first app it served in this JVM (a test run); an app's process starts without them. */
    static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Sets key of the object named object in the served JSON file. */
    protected void set(String file, String object, String key, Object value) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(data.resolve(file))).getAsJsonObject();
        json.getAsJsonObject(object).add(key, value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString()));
        Files.writeString(data.resolve(file), json.toString());
    }
}
