// Stand-in server (stands in for the app's server, which is not part of this project): reports and
// charts computed from the submitted forms. app.json "reports" maps a report id to the form it
// lists and its columns; a chart id is a form id and shows the submissions per day.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

final class Reports {

    private Reports() {
    }

    static String html(AppData app, Store store, String reportId) throws IOException {
        JsonObject reports = app.app.getAsJsonObject("reports");
        if (reports == null || !reports.has(reportId))
            return "";
        JsonObject report = reports.getAsJsonObject(reportId);
        String formId = JsonCalls.str(report, "form");
        StringBuilder html = new StringBuilder("<table border=\"1\"><caption>")
                .append(escape(JsonCalls.str(report, "title"))).append("</caption><tr><th>Time</th>");
        for (JsonElement column : report.getAsJsonArray("columns"))
            html.append("<th>").append(escape(JsonCalls.str(column.getAsJsonObject(), "label"))).append("</th>");
        html.append("</tr>");
        int rows = 0;
        for (JsonObject submission : store.all("submissions")) {
            JsonObject main = submission.getAsJsonObject("data").getAsJsonObject("mainform");
            if (!JsonCalls.str(main, "formid").equals(formId))
                continue;
            Map<String, String> values = new TreeMap<>();
            if (main.has("fields"))
                for (JsonElement field : main.getAsJsonArray("fields"))
                    values.put(JsonCalls.str(field.getAsJsonObject(), "fieldid"), JsonCalls.str(field.getAsJsonObject(), "value"));
            html.append("<tr><td>").append(escape(JsonCalls.str(submission, "time"))).append("</td>");
            for (JsonElement c : report.getAsJsonArray("columns")) {
                JsonObject column = c.getAsJsonObject();
                String value = values.getOrDefault(JsonCalls.str(column, "field"), "");
                if (column.has("lookup"))
                    value = JsonCalls.lookupNames(app.lookup(JsonCalls.str(column, "lookup"))).getOrDefault(value, value);
                html.append("<td>").append(escape(value)).append("</td>");
            }
            html.append("</tr>");
            rows++;
        }
        return html.append("</table><p>").append(rows).append(" submission(s)</p>").toString();
    }

    /** Submissions of a form per day, in the app's bar chart format. */
    static JsonObject chart(Store store, String formId) {
        Map<String, Integer> perDay = new TreeMap<>();
        for (JsonObject submission : store.all("submissions")) {
            JsonObject main = submission.getAsJsonObject("data").getAsJsonObject("mainform");
            if (JsonCalls.str(main, "formid").equals(formId))
                perDay.merge(JsonCalls.str(submission, "time").substring(0, 10), 1, Integer::sum);
        }
        JsonArray xAxis = new JsonArray(), yAxis = new JsonArray();
        int i = 0;
        for (Map.Entry<String, Integer> day : perDay.entrySet()) {
            JsonObject x = new JsonObject(), y = new JsonObject();
            JsonArray xData = new JsonArray(), yData = new JsonArray();
            xData.add(i);
            xData.add(day.getKey());
            yData.add(i);
            yData.add(day.getValue());
            x.add("Data", xData);
            y.add("Data", yData);
            xAxis.add(x);
            yAxis.add(y);
            i++;
        }
        JsonObject set = new JsonObject();
        set.add("XAxis", xAxis);
        set.add("YAxis", yAxis);
        JsonArray dataset = new JsonArray();
        dataset.add(set);
        JsonObject chart = new JsonObject();
        chart.add("Dataset", dataset);
        return chart;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
