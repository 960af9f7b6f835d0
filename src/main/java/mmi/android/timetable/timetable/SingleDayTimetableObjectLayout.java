/*
 * Builds the view for one lesson in a single-day timetable: a vertical outer layout whose
 * background and padding form a frame around an inner layout filled with the subject colour. The
 * inner layout stacks the subject, the time range and the room. Text colour follows the app-wide
 * timetable text colour setting. All three texts are struck through when the lesson is not enabled
 * on the date derived from its weekday and week mode.
 */
package mmi.android.timetable.timetable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

public class SingleDayTimetableObjectLayout extends LinearLayout {
    TextView tvSubject;
    TextView tvRoom;
    TextView tvTime;

    public SingleDayTimetableObjectLayout(Context ctx, TimetableObject lesson, boolean enabled) {
        super(ctx);

        int color1 = lesson.getSubject().getColor();
        // Lesson number 0 gets no spacing; any other lesson gets 3, which is doubled to 6 px of
        // padding below.
        int margin = lesson.getLesson() == 0 ? 0: 3;

        // The enabled argument only chooses the frame: a disabled cell gets a grey background and
        // padding only at the top.
        if (!enabled) {
            this.setBackgroundColor(0xFFD8D8D8);
            this.setPadding(0, margin*2, 0, 0);
        } else {
            // Inverts the RGB bits and forces full alpha, because inverting an opaque colour would
            // give alpha 0; for example 0xFF33B5E5 becomes 0xFFCC4A1A, so the subject colour is
            // framed by its complement.
            this.setBackgroundColor(~color1 | 0xFF000000);
            this.setPadding(margin*2, margin*2, margin*2, margin*2);
        }

        this.setOrientation(LinearLayout.VERTICAL);

        int actColor;
        int timetableColor = ((Stundenplan) ctx.getApplicationContext()).getDefaultTimetableTextColor();
        if(timetableColor == 0) {
            // Setting 0 picks a readable colour from the channel sum: blue 0xFF0000FF sums to 255,
            // above 170, so black; 0xFF000080 sums to 128, so white. Setting 1 is white, 3 is the
            // inverted subject colour, and any other value is black.
            actColor = Color.red(color1) + Color.green(color1) + Color.blue(color1) > 0xAA ? Color.BLACK: Color.WHITE;
        } else if (timetableColor == 1) {
            actColor = Color.WHITE;
        } else if (timetableColor == 3) {
            actColor = (~color1) | 0xFF000000;
        } else {
            actColor = Color.BLACK;
        }
        tvSubject = new TextView(ctx);
        tvSubject.setTextSize(30);
        tvSubject.setGravity(Gravity.CENTER);
        tvSubject.setText(lesson.getSubject().toString());
        tvSubject.setTextColor(actColor);

        tvRoom = new TextView(ctx);
        tvRoom.setTextSize(30);
        tvRoom.setGravity(Gravity.CENTER);
        tvRoom.setText(lesson.getRoom());
        tvRoom.setTextColor(actColor);
        tvRoom.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/robotoLight.ttf"));

        tvTime = new TextView(ctx);
        tvTime.setTextSize(15);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/robotoLight.ttf"));
        // Strike-through depends on the lesson's own enabled state for a computed date,
        // independently of the enabled constructor argument.
        if (!lesson.isEnabled(ctx, lesson.getWeekMode(), Tools.getDate(ctx, lesson.getDayOfWeek(), lesson.getWeekMode()))) {
            tvSubject.setPaintFlags(tvSubject.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoom.setPaintFlags(tvRoom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvTime.setPaintFlags(tvTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // A lesson without a start time shows an empty time line; otherwise the end time is
        // appended after a dash.
        if (lesson.getTimeStart() != null)
            tvTime.setText(lesson.getTimeStart().toString() + " - " + lesson.getTimeEnd());
        else tvTime.setText("");
        tvTime.setTextColor(actColor);


        LinearLayout background = new LinearLayout(ctx);
        background.setOrientation(LinearLayout.VERTICAL);
        background.setBackgroundColor(lesson.getSubject().getColor());
        background.addView(tvSubject);
        background.addView(tvTime);
        background.addView(tvRoom);
        this.addView(background);
    }
}
