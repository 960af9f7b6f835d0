/*
 * Builds one lesson cell of the timetable grid: a relative layout whose background and padding
 * frame an inner vertical layout filled with the subject colour. The inner layout shows the
 * subject short name in bold on one line, with the room below it. Text size follows the same
 * orientation and weekend rules as the header cells, and text colour follows the app-wide setting.
 * A stretched overlay image marks lessons that are not enabled on the date derived from their
 * weekday and week mode. The lesson is kept so it can be read back from the view.
 */
package mmi.android.timetable.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

@SuppressLint("ViewConstructor")
public class TimetableObjectLayout extends RelativeLayout {

    private LinearLayout backgroundLayout;
    private TimetableObject lesson;
    private TextView subject;
    private TextView tvRoom;

    public TimetableObjectLayout(Context ctx, TimetableObject lesson,
                                 int widthLL, int heightLL, boolean homework) {
        super(ctx);
        float factor = ctx.getResources().getDisplayMetrics().density;
        ImageView iv = new ImageView(ctx);
        iv.setImageResource(R.drawable.lessondisabled);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        this.lesson = lesson;
        int color1 = lesson.getSubject().getColor();

        String room = lesson.getRoom();
        String subjectString = lesson.getSubject().getShortName();

        boolean landscape = false;
        int orientation = ctx.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }

        // Two density-independent pixels converted to pixels; at density 2.0 this gives 4 px,
        // truncated to int.
        int margin = (int) (2 * factor);

        // Without homework, white padding on the right and bottom only draws thin separators
        // between neighbouring cells. With homework, padding on all sides shows the inverted
        // subject colour as a frame with alpha forced opaque, for example 0xFF008000 framed by
        // 0xFFFF7FFF.
        if (!homework) {
            this.setBackgroundColor(Color.WHITE);
            this.setPadding(0, 0, margin, margin);
        } else {
            this.setBackgroundColor(~color1 | 0xFF000000);
            this.setPadding(margin, margin, margin, margin);
        }

        float textsize;
        Stundenplan stundenplan = (Stundenplan) ctx.getApplicationContext();
        if(stundenplan.isSundayEnabled()||stundenplan.saturdayIsEnabled()){
            textsize = ctx.getResources().getInteger(landscape ? R.integer.timetableTextSizeLandSatSun : R.integer.timetableTextSizeSatSun);
        }else{
            textsize = ctx.getResources().getInteger(landscape ? R.integer.timetableTextSizeLand : R.integer.timetableTextSize);
        }

        this.backgroundLayout = new LinearLayout(ctx);
        this.backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        this.backgroundLayout.setBackgroundColor(color1);
        LayoutParams lparam = new LayoutParams(widthLL, heightLL);
        this.setLayoutParams(lparam);

        // These are RelativeLayout parameters, which suit the inner layout as a child of this
        // cell, and they give it the same size as the cell.
        LayoutParams lparams = new LayoutParams(widthLL, heightLL);
        this.backgroundLayout.setLayoutParams(lparams);

        subject = new TextView(ctx);
        tvRoom = new TextView(ctx);
        int actColor;
        int timetableColor = stundenplan.getDefaultTimetableTextColor();
        if(timetableColor == 0) {
            // Setting 0 uses a channel-sum threshold of 150: red 0xFFFF0000 sums to 255, giving
            // black, while green 0xFF008000 sums to 128, giving white. Setting 1 is white, 2 is
            // black, and any other value is the inverted subject colour.
            actColor = Color.red(color1) + Color.green(color1) + Color.blue(color1) > 0x96 ? Color.BLACK: Color.WHITE;
        } else if (timetableColor == 1) {
            actColor = Color.WHITE;
        } else if (timetableColor == 2) {
            actColor = Color.BLACK;
        } else {
            actColor = (~color1) | 0xFF000000;
        }
        tvRoom.setTextColor(actColor);
        subject.setTextColor(actColor);
        subject.setGravity(Gravity.CENTER_HORIZONTAL);
        tvRoom.setGravity(Gravity.CENTER_HORIZONTAL);
        subject.setTypeface(null, Typeface.BOLD);
        // Keeps the short name on one line so it does not wrap into the room line below.
        subject.setSingleLine(true);


        this.backgroundLayout.addView(subject);
        this.backgroundLayout.addView(tvRoom);
        tvRoom.setTextSize(textsize);
        subject.setTextSize(textsize);
        this.addView(backgroundLayout);

        // The image is added after the coloured layout, so the relative layout draws it, stretched
        // by FIT_XY, over the cell content.
        if (!lesson.isEnabled(ctx, lesson.getWeekMode(), Tools.getDate(ctx, lesson.getDayOfWeek(), lesson.getWeekMode()))) {
            this.addView(iv);
        }
        tvRoom.setText(room);
        subject.setText(subjectString);

    }

    /**
     * Returns the lesson passed to the constructor, so code holding the view can get back to its
     * data.
     */
    public TimetableObject getLesson() {
        return lesson;
    }

}
