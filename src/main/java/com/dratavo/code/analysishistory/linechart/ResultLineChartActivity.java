/*
 * Builds a line chart of skin-analysis metrics and lets toggle buttons choose which metric is
 * drawn. onInit binds the title and the toggle buttons, then setupChart finds the LineChart, and
 * setChartDataSets fills one data-set list per metric and shows them all together. On each button
 * click, onClick swaps the chart data for a single metric's list, or for the combined list from
 * getAllChartDataSets when the view-all button is pressed. The per-metric lists are shared state,
 * written once during init and only read afterwards.
 */
package com.dratavo.code.analysishistory.linechart;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.dratavo.code.R;
import com.dratavo.code.customui.BaseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class ResultLineChartActivity extends BaseActivity {

    /**
     * Bound in onInit; the metric buttons may be disabled by setChartDataSets when their series
     * has fewer than two points, so they must be assigned before that runs.
     */
    private ToggleButton mBtnAll, mBtnPores, mBtnWrinkles, mBtnSebum, mBtnImpurity;
    private ToggleButton btnHydration, btnSpots, btnDarkCircle;

    /**
     * Null until setupChart looks it up; setChartData dereferences it, so no chart data can be set
     * before setupChart.
     */
    public LineChart mGraphView = null;

    //GraphSeries
    private ArrayList<ILineDataSet> moistureDataTSets = new ArrayList<>();
    private ArrayList<ILineDataSet> moistureDataUSets = new ArrayList<>();
    /**
     * Each of these lists holds at most one ILineDataSet for its metric, added once in
     * setChartDataSets; onClick passes these same lists to setChartData.
     */
    private ArrayList<ILineDataSet> poresDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> wrinklesDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> impuritiesDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> sebumDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> hydrationDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> spotsDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> darkcircleDataSets = new ArrayList<>();

    @Override
    protected int onGetContentViewResource() {
        // Layout resource id handed to BaseActivity as this screen's content view.
        return R.layout.result_line_chart_activity;
    }

    @Override
    protected void onInit() {
        //Get Define Area UI
        TextView txtTitle = findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle);
        txtTitle.setText(getResources().getText(R.string.professional_results));

        mBtnAll = findViewById(R.id.btnViewAll);
        mBtnPores = findViewById(R.id.btnPores);
        mBtnWrinkles = findViewById(R.id.btnWrinkles);
        mBtnSebum = findViewById(R.id.btnSebum);
        mBtnImpurity = findViewById(R.id.btnImpurities);

        btnHydration = findViewById(R.id.btnHydration);
        btnSpots = findViewById(R.id.btnSpots);
        btnDarkCircle = findViewById(R.id.btnDarkCircle);

        // Runs last because setChartDataSets may call setEnabled on the buttons found above, which
        // would fail on a still-null field.
        setupChart();
    }

    private void setupChart(){
        mGraphView = findViewById(R.id.view_graphview);
        setChartDataSets();
    }

    private void setChartDataSets(){
        // Each metric gets its own Entry list, where x is the point index and y the score.
        ArrayList<Entry> entriesT = new ArrayList<Entry>();
        ArrayList<Entry> entriesU = new ArrayList<Entry>();
        ArrayList<Entry> entriesPores = new ArrayList<Entry>();
        ArrayList<Entry> entriesWrinkles = new ArrayList<Entry>();
        ArrayList<Entry> entriesImpurities = new ArrayList<Entry>();
        ArrayList<Entry> entriesHydration = new ArrayList<Entry>();
        ArrayList<Entry> entriesSpots = new ArrayList<Entry>();
        ArrayList<Entry> entriesDarkCircle = new ArrayList<Entry>();
        ArrayList<Entry> entriesSebum = new ArrayList<Entry>();

        // random sample values
        for (int i=0; i<5; i++) {
            // Adds five points per series at x 0 to 4; Math.random() returns a value in [0,1), so
            // multiplying by 100 and casting to int yields 0 to 99, for example 0.537 becomes 53.
            entriesSebum.add(new Entry(i, (int) (Math.random() * 100)));
            entriesT.add(new Entry(i, (int) (Math.random() * 100)));
            entriesU.add(new Entry(i, (int) (Math.random() * 100)));
            entriesPores.add(new Entry(i, (int) (Math.random() * 100)));
            entriesWrinkles.add(new Entry(i, (int) (Math.random() * 100)));
            entriesImpurities.add(new Entry(i, (int) (Math.random() * 100)));
            entriesHydration.add(new Entry(i, (int) (Math.random() * 100)));
            entriesSpots.add(new Entry(i, (int) (Math.random() * 100)));
            entriesDarkCircle.add(new Entry(i, (int) (Math.random() * 100)));
        }

        // a line needs at least two points, otherwise its button is disabled
        if (entriesPores.size()>=2) {
            // createLineDataSet takes the entries, a localized label and a color resolved to an
            // int; on the else branch the list stays empty and its button is disabled, so that
            // metric cannot be selected.
            poresDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesPores, getString(R.string.pores), ContextCompat.getColor(this,R.color.chartComparePores)));
        }else{mBtnPores.setEnabled(false);}
        if (entriesWrinkles.size()>=2) {
            wrinklesDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesWrinkles,getString(R.string.wrinkles), ContextCompat.getColor(this,R.color.chartCompareWrinkles)));
        }else{mBtnWrinkles.setEnabled(false);}
        if (entriesImpurities.size() >= 2) {
            impuritiesDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesImpurities, getString(R.string.impurities), ContextCompat.getColor(this,R.color.chartCompareImpurities)));
        }else{mBtnImpurity.setEnabled(false);}

        if (entriesHydration.size() >= 2) {
            hydrationDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesHydration, getString(R.string.hydration), ContextCompat.getColor(this,R.color.chartHydration)));
        }else{btnHydration.setEnabled(false);}
        if (entriesSpots.size() >= 2) {
            spotsDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesSpots, getString(R.string.spots), ContextCompat.getColor(this,R.color.chartSpots)));
        }else{btnSpots.setEnabled(false);}
        if (entriesDarkCircle.size() >= 2) {
            darkcircleDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesDarkCircle, getString(R.string.dark_circles), ContextCompat.getColor(this,R.color.chartCompareDarkC)));
        }else{btnDarkCircle.setEnabled(false);}
        if (entriesSebum.size() >= 2) {
            sebumDataSets.add(ResultLineChart.Companion.createLineDataSet(entriesSebum, getString(R.string.sebum), ContextCompat.getColor(this,R.color.chartSebum)));
        }else{mBtnSebum.setEnabled(false);}
        // Starts with every metric drawn at once, the same data the view-all button shows.
        setChartData(getAllChartDataSets());
    }

    private ArrayList<ILineDataSet> getAllChartDataSets(){
        // Concatenates the per-metric lists into a new list, so the order of these calls fixes
        // each set's index in the resulting LineData; an empty list contributes nothing.
        ArrayList<ILineDataSet> allChartDataSets = new ArrayList<>();
        allChartDataSets.addAll(moistureDataTSets);
        allChartDataSets.addAll(moistureDataUSets);
        allChartDataSets.addAll(poresDataSets);
        allChartDataSets.addAll(wrinklesDataSets);
        allChartDataSets.addAll(impuritiesDataSets);

        allChartDataSets.addAll(hydrationDataSets);
        allChartDataSets.addAll(spotsDataSets);
        allChartDataSets.addAll(darkcircleDataSets);
        allChartDataSets.addAll(sebumDataSets);
        return allChartDataSets;
    }

    private void setChartData(ArrayList<ILineDataSet> chartSelectedDataSets){
        // Each call wraps the given list in a new LineData and replaces whatever the chart held
        // before; setDrawValues(false) hides the numeric label at each point.
        LineData data = new LineData(chartSelectedDataSets);
        data.setDrawValues(false);
        mGraphView.setData(data);
    }
    //******************* ON CLICK **********************//
    public void onClick(View v) {
        // Each case flips its own button's checked state and shows only that metric's list, while
        // view-all rebuilds the combined list on every press; an id not listed here leaves the
        // chart unchanged.
        switch (v.getId()) {
            case R.id.btnViewAll:
                mBtnAll.setChecked(!mBtnAll.isChecked());
                setChartData(getAllChartDataSets());
                break;

            case R.id.btnPores:
                mBtnPores.setChecked(!mBtnPores.isChecked());
                setChartData(poresDataSets);
                break;

            case R.id.btnWrinkles:
                mBtnWrinkles.setChecked(!mBtnWrinkles.isChecked());
                setChartData(wrinklesDataSets);
                break;

            case R.id.btnSebum:
                mBtnSebum.setChecked(!mBtnSebum.isChecked());
                setChartData(sebumDataSets);
                break;

            case R.id.btnImpurities:
                mBtnImpurity.setChecked(!mBtnImpurity.isChecked());
                setChartData(impuritiesDataSets);
                break;

            case R.id.btnHydration:
                btnHydration.setChecked(!btnHydration.isChecked());
                setChartData(hydrationDataSets);
                break;

            case R.id.btnSpots:
                btnSpots.setChecked(!btnSpots.isChecked());
                setChartData(spotsDataSets);
                break;

            case R.id.btnDarkCircle:
                btnDarkCircle.setChecked(!btnDarkCircle.isChecked());
                setChartData(darkcircleDataSets);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
