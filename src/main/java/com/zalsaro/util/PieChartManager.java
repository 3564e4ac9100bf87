/*
 * Reads the slices under "list" into parallel title, value and colour arrays, index for index, and
 * hands them to the PieChart.
 */
package com.zalsaro.util;

import com.github.mikephil.charting.charts.PieChart;
import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * Shows chart_data in a pie chart: under "list" one slice each with "title", "color" and "value".
 */
public class PieChartManager {
    private final PieChart chart;

    public PieChartManager(PieChart chart) {
        this.chart = chart;
    }

    public void showPieChart(JsonObject chartData) {
        List<JsonObject> slices = chartData.getList();
        String[] titles = new String[slices.size()];
        float[] values = new float[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = slices.get(i).getString("title");
            // A missing or unreadable value counts as 0.
            values[i] = slices.get(i).getFloat("value");
        }
        chart.setData(titles, values, BarChartManager.colors(slices));
    }
}
