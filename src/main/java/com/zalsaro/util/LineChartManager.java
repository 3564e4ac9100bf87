/*
 * Reuses BarChartManager unchanged: a LineChartView is passed where a BarGraphView is taken, and
 * showLineChart simply runs showBarChart.
 */
package com.zalsaro.util;

import android.support.v7.widget.RecyclerView;

import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.LineChartView;

/**
 * Shows chart_data in a line chart with its legend, in the bar chart's format.
 */
public class LineChartManager extends BarChartManager {
    public LineChartManager(LineChartView chart, RecyclerView legend) {
        super(chart, legend);
    }

    public void showLineChart(JsonObject chartData) {
        showBarChart(chartData);
    }
}
