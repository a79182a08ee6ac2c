/*
 * Row that shows a chart's name next to a leading text view, which is hidden for the first row.
 * Both values come from XML attributes at construction and can be changed through setIsFirst and
 * setChart.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Chart;
import com.jalvidor.collection.R;

public class ChartView extends LinearLayout {

    private TextView textViewFirstView;
    private TextView textViewChartName;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are copied and recycled before inflating. The index numbers are positions in
        // the ChartView styleable array.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ChartView, 0, 0);
        Boolean isFirstView = attributes.getBoolean(1, false);
        String chartName = attributes.getString(0);
        attributes.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_chart_view, this, true);

        textViewFirstView = (TextView) findViewById(R.id.component_chart_view_textViewFirst);
        textViewChartName = (TextView) findViewById(R.id.component_chart_view_textViewChartName);

        textViewChartName.setText("");
        setIsFirst(isFirstView);
        setChartName(chartName);
    }

    /**
     * The flag is inverted: true makes the leading view GONE, and false makes it VISIBLE.
     */
    public void setIsFirst(Boolean isFirstView) {
        if (textViewFirstView != null) {
            textViewFirstView.setVisibility(isFirstView ? GONE : VISIBLE);
        }
    }

    private void setChartName(String chartName) {
        if (textViewChartName != null) {
            textViewChartName.setText(chartName == null ? "" : chartName);
        }
    }

    /**
     * A null chart blanks the name instead of keeping the previous one. A chart whose name is null
     * also yields empty text through setChartName.
     */
    public void setChart(Chart chart) {
        if (chart != null) {
            setChartName(chart.getChartName());
        } else {
            setChartName("");
        }
    }

}
