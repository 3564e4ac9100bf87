/*
 * Turns a chart_data object into arrays for a BarGraphView and into a horizontal legend list. Each
 * series gives one row of values and one colour, both in list order, so values[i] and colors[i]
 * belong to the same series, and the labels are shared by all series. The legend adapter shows
 * each series title in its own colour. The colour helper is shared with PieChartManager.
 */
package com.zalsaro.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.BarGraphView;

import java.util.List;

/**
 * Shows chart_data in a bar chart with its legend: "labels" ("a,b,c") and under "list" one series
 * each with "title", "color" and "values" ("1,2,3").
 */
public class BarChartManager {
    private final BarGraphView chart;
    private final RecyclerView legend;

    public BarChartManager(BarGraphView chart, RecyclerView legend) {
        this.chart = chart;
        this.legend = legend;
    }

    public void showBarChart(JsonObject chartData) {
        List<JsonObject> series = chartData.getList();
        // One row per series; rows may differ in length, since each holds as many numbers as its
        // own values text.
        float[][] values = new float[series.size()][];
        for (int i = 0; i < values.length; i++) {
            values[i] = numbers(series.get(i).getString("values"));
        }
        // Labels keep their spaces, since only the value parts are trimmed.
        chart.setData(chartData.getString("labels").split(","), colors(series), values);
        // Set anew on every call, so the legend follows the latest chart_data.
        legend.setLayoutManager(new LinearLayoutManager(legend.getContext(), LinearLayoutManager.HORIZONTAL, false));
        legend.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_chart_legend, series) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                TextView text = (TextView) helper.getView(R.id.tv_legend);
                text.setText("■ " + item.getString("title"));
                // A colour that is missing or unreadable gives 0 from getColor, which is fully
                // transparent.
                text.setTextColor(item.getColor("color"));
            }
        });
    }

    /**
     * Package-private so PieChartManager can colour its slices the same way.
     */
    static int[] colors(List<JsonObject> items) {
        int[] colors = new int[items.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = items.get(i).getColor("color");
        }
        return colors;
    }

    private static float[] numbers(String text) {
        // An empty text gives no values, and "1, 2.5,3" gives 1, 2.5 and 3; each part must parse
        // as a float.
        String[] parts = text.isEmpty() ? new String[0] : text.split(",");
        float[] numbers = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Float.parseFloat(parts[i].trim());
        }
        return numbers;
    }
}
