/*
 * Builds an MPAndroidChart bar chart control from a layout node's id attribute and fills it twice:
 * first from a locally saved JSON copy, then from a background web request. CreateChart must run
 * before anything that touches barChart, since it creates the view. It renders the cached data
 * synchronously, then starts ChartLoader, whose onPostExecute hands the fetched JSON to SetData on
 * the main thread. SetData parses a Dataset array, turns each entry's XAxis pairs into labels and
 * its YAxis pairs into bars, and updates or appends one BarDataSet per dataset index. It then
 * writes the JSON back to the cache file. OnResume runs the stored resume script through the
 * hosting activity.
 */
package com.rendatec.imobs.core.chart;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class IM_BarChart implements IMobi_CtrlBase
{

    /**
     * Taken from the node's id attribute; it names the cache file ch_<id> and the chart requested
     * from the server.
     */
    String chartId;
    Activity activity;
    private String mBeforeScript;
    private String mAfterScript;
    private String monResume;
    BarChart barChart;


    public IM_BarChart(Activity _activity, Node node)
    {
        activity = _activity;
        GetAttributes(node);
    }

    /**
     * If the id attribute is missing, the exception is only printed and chartId stays null, so the
     * cache name becomes ch_null.
     */
    private void GetAttributes(Node node)
    {
        try
        {

            chartId = node.getAttributes().getNamedItem("id").getNodeValue();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each XAxis element holds a Data array of [position, label]; e.g. {"Data":[2,"Mar"]} maps 2
     * to Mar. A later duplicate position overwrites an earlier one, and a parse error stops the
     * loop but returns the pairs read so far.
     */
    private HashMap<Integer, String> GetXAxisData(JSONObject json)
    {
        HashMap<Integer,String> axisData = new HashMap<Integer, String>();
        try {

            JSONArray xaxis = json.getJSONArray("XAxis");

            for (int i = 0; i < xaxis.length(); i++)
            {
                JSONArray xaxisArray = xaxis.getJSONObject(i).getJSONArray("Data");
                axisData.put(xaxisArray.getInt(0), xaxisArray.getString(1));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return axisData;
    }

    private HashMap<Integer, String> GetYAxisData(JSONObject json)
    {
        HashMap<Integer,String> axisData = new HashMap<Integer, String>();
        try {

            JSONArray yaxis = json.getJSONArray("XAxis");

            for (int i = 0; i < yaxis.length(); i++)
            {
                JSONArray yaxisArray = yaxis.getJSONObject(i).getJSONArray("Data");
                axisData.put(yaxisArray.getInt(0), yaxisArray.getString(1));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return axisData;
    }

    /**
     * Reads the cache that SaveFile writes under the same ch_ prefixed name.
     */
    private String ReadFile()
    {
        return FileManager.ReadFile(activity, "ch_"+chartId);
    }

    private void SaveFile(String json)
    {
        FileManager.SaveFileToSD(activity, "ch_"+chartId,json);
    }

    /**
     * Text that fails to parse is printed and leaves both the chart and the cache file unchanged.
     * A failure partway through keeps the sets already applied for earlier datasets.
     */
    private void SetData(String strData)
    {
        try
        {
            JSONObject json = new JSONObject(strData);

            JSONArray dataset = json.getJSONArray("Dataset");

            for (int c=0;c<dataset.length();c++)
            {
                ArrayList<BarEntry> values = new ArrayList<>();
                JSONObject chartSet = dataset.getJSONObject(c);
                // Labels are rebuilt for each dataset and the same XAxis receives a new formatter
                // every pass, so the last dataset's labels decide every x label.
                HashMap<Integer, String> xAxisLabels = GetXAxisData(chartSet);

                JSONArray Yaxis = chartSet.getJSONArray("YAxis");

                for (int i=0;i<Yaxis.length();i++)
                {
                    JSONArray currentset = Yaxis.getJSONObject(i).getJSONArray("Data");
                    // Each YAxis Data pair is [x, y]; e.g. [2, 15.5] draws a bar of height 15.5 at
                    // x 2, which the XAxis entry for 2 labels.
                    values.add(new BarEntry((float) currentset.getDouble(0),(float) currentset.getDouble(1)));

                }
                AxisFormatter xAisValues = new AxisFormatter(xAxisLabels);
                // Styling is reapplied on every pass. Granularity 1 keeps labels on whole
                // positions, so the integer lookup in AxisFormatter matches the keys from
                // GetXAxisData.
                XAxis xAxis = barChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelRotationAngle(340f);
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(1f);
                xAxis.setLabelCount(7);
                xAxis.setValueFormatter(xAisValues);
                // When the chart already holds a set at this index, e.g. from the cached render
                // before the web result arrives, its values are replaced in place instead of
                // adding a second set.
                if (barChart.getData() != null &&
                        barChart.getData().getDataSetCount() > c)
                {
                    ((BarDataSet)barChart.getData().getDataSetByIndex(c)).setValues(values);
                    barChart.getData().notifyDataChanged();
                    barChart.notifyDataSetChanged();
                } else {
                    BarDataSet set1;

                    set1 = new BarDataSet(values, "");

                    set1.setDrawIcons(false);

                    set1.setColors(ColorTemplate.MATERIAL_COLORS);

                    // An index past the existing sets is appended to the current BarData; the
                    // first set on an empty chart creates the BarData itself.
                    if (barChart.getData() != null) {
                        barChart.getData().addDataSet(set1);
                        barChart.getData().notifyDataChanged();
                    } else {
                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set1);

                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    // Bars sit one unit apart, so a width of 0.9 leaves a small gap between
                    // neighbours.
                    data.setBarWidth(0.9f);

                    barChart.setData(data);
                    }
                }
            }
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        // The cache is rewritten only after the whole parse succeeded, so the next CreateChart
        // starts from the last good data.
        SaveFile(strData);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }




    }

    private void setData(int count, float range) {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = (int) 1f; i < count + 1f + 1f; i++) {
            float val = (float) (Math.random() * (range + 1));
                values.add(new BarEntry(i, val));
        }


        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            ((BarDataSet)barChart.getData().getDataSetByIndex(0)).setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            // create a dataset
            BarDataSet set1;

            set1 = new BarDataSet(values, "The year 2017");

            set1.setDrawIcons(false);

            set1.setColors(ColorTemplate.MATERIAL_COLORS);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.9f);

            barChart.setData(data);
        }
    }

    @Override
    public void SetText(String status) {

    }

    @Override
    public void SetOnLoad(String Url) {

    }

    @Override
    public String getOnLoad() {
        return null;
    }

    @Override
    public void SetOnBeforeClick(String script)
    {
        mBeforeScript = script;
    }

    @Override
    public void SetOnAfterClick(String script)
    {
        mAfterScript = script;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout _imLayout) {
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }

    @Override
    public void AddChild(View view) {

    }

    /**
     * Show and Hide need the view created by CreateChart.
     */
    @Override
    public void Show()
    {
        barChart.setVisibility(View.VISIBLE);
    }

    @Override
    public void Hide()
    {
        barChart.setVisibility(View.GONE);
    }

    @Override
    public void SetonResume(String script)
    {
        monResume = script;
    }

    /**
     * The hosting activity must be an AppBase, otherwise the cast throws; a null or empty script
     * does nothing.
     */
    @Override
    public void OnResume()
    {
        if(monResume != null && monResume.length() > 0)
        {
            AppBase appBase = (AppBase) activity;
            appBase.getWebCommandhandler().Execute(monResume);
        }
    }

    /**
     * Configures the chart, draws the cached JSON at once, then starts the download; the returned
     * view is the one Show and Hide toggle.
     */
    public BarChart CreateChart()
    {
        barChart = new BarChart(activity);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.getDescription().setEnabled(false);
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        String savedresult = ReadFile();
        SetData(savedresult);

        ChartLoader chartLoader = new ChartLoader(activity, chartId);
        chartLoader.execute();
        return barChart;
    }
    /**
     * doInBackground only fetches the bar chart JSON for chartId; parsing and drawing wait for
     * onPostExecute so chart changes happen on the main thread.
     */
    public class ChartLoader extends AsyncTask {

        String chartId;
        String json;
        Context context;
        public ChartLoader(Context _context, String _chartId)
        {
            context=_context;
            chartId=_chartId;

        }
        @Override
        protected Object doInBackground(Object[] params)
        {

            json = JSONParser.GetInstance(context).JsonChart("bar", chartId);
            return null;
        }
        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
                // The fetched text goes through the same SetData path as the cache, replacing sets
                // by index and refreshing the saved copy on success.
                SetData(json);

        }

    }
}
