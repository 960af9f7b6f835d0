/*
 * Builds a square white cell of the given pixel size with gray, centered text, used to fill a
 * timetable slot that holds no lesson.
 */
package mmi.android.timetable.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mmi.android.timetable.R;

public class EmptyLessonView extends LinearLayout{

    public EmptyLessonView(Context context, String text, int size){
        super(context);
        // Both width and height are size, so the cell stays square.
        setLayoutParams(new LayoutParams(size, size));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);

        TextView tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        // setTextSize takes the integer resource as scaled pixels, so the text follows the user's
        // font scaling.
        tv.setTextSize(context.getResources().getInteger(R.integer.timetableTextSize));
        tv.setText(text);
        addView(tv);
    }

}
