package com.rendatec.imobs.core.update;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rendatec.imobs.core.forms.LoggedIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The logged-in app against a server that serves a copy of the app definition, which a test changes as an admin would. */
abstract class CopiedData extends LoggedIn {

    protected Path data;

    @Override
    protected Path data() throws Exception {
        Path from = Paths.get("stubs/server/data");
        data = Files.createTempDirectory("data");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.collect(Collectors.toList());
        }
        for (Path file : files) {
            Path to = data.resolve(from.relativize(file).toString());
            if (Files.isDirectory(file))
                Files.createDirectories(to);
            else
                Files.copy(file, to, StandardCopyOption.COPY_ATTRIBUTES); // the server dates settings by their files' times
        }
        return data;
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
