/*
 * Builds a header cell that shows a day or label name on a translucent light grey background of
 * the given width and height. The text size comes from integer resources chosen by orientation and
 * by whether Saturday or Sunday is enabled. setHomework later recolours the label.
 */
package mmi.android.timetable.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;

@SuppressLint("ViewConstructor")
public class TextViewLayout extends LinearLayout {
    private TextView day;

    public TextViewLayout(Context ctx, String tagName, int widthLL, int heightLL, boolean homework){
        super(ctx);

        boolean landscape = false;
        int orientation = ctx.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            landscape = true;
        }

        float textsize;
        Stundenplan stundenplan = (Stundenplan) ctx.getApplicationContext();
        // If either weekend day is enabled, the SatSun resources are used, the same rule the
        // lesson cells apply.
        if(stundenplan.isSundayEnabled()||stundenplan.saturdayIsEnabled()){
            textsize = ctx.getResources().getInteger(landscape ? R.integer.timetableTextSizeLandSatSun : R.integer.timetableTextSizeSatSun);
        }else{
            textsize = ctx.getResources().getInteger(landscape ? R.integer.timetableTextSizeLand : R.integer.timetableTextSize);
        }

        LinearLayout background = new LinearLayout(ctx);
        background.setBackgroundColor(0xE5EBEBEB);
        background.setGravity(Gravity.CENTER);
        LayoutParams lparam = new LayoutParams(widthLL, heightLL);
        background.setLayoutParams(lparam);

        LayoutParams lparams = new LinearLayout.LayoutParams(widthLL,heightLL);

            day = new TextView(ctx);
            day.setText(tagName);
            day.setTextSize(textsize);
            day.setWidth(widthLL);
            // Measures with unspecified constraints so the view computes its size from its text
            // before it is added.
            day.measure(0, 0);
            day.setTextColor(Color.BLACK);
            day.setTypeface(null, Typeface.BOLD);
            // Overrides the black set just above: homework true keeps black, otherwise the label
            // is grey rgb(130,130,130).
            if(homework)day.setTextColor(Color.BLACK);else day.setTextColor(Color.rgb(130,130,130));

            // Replaces the CENTER gravity set earlier, so the label is centred horizontally only.
            background.setGravity(Gravity.CENTER_HORIZONTAL);
            day.setGravity(Gravity.CENTER_HORIZONTAL);
            background.addView(day);
        this.addView(background);

    }

    /**
     * Uses the label created in the constructor; true turns it red, and false turns it black
     * rather than back to the constructor's grey.
     */
    public void setHomework(boolean homework){
        day.setTextColor(homework ? Color.RED : Color.BLACK);
        Log.d(this.toString(), "Boolean: " + homework);
    }
}
