/*
 * Shows the lessons of one weekday and one week mode as a vertical, scrolling list. The
 * constructor filters the application's lesson list down to that day and mode once; repaint then
 * lays out one row per lesson number, from 0 to the highest number found. Gaps become gray
 * placeholder rows tagged with their slot. Clicks and long clicks on lesson rows are passed to the
 * listener as the lesson's position, while taps on placeholder rows do nothing.
 */
package mmi.android.timetable.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.EmptyLessonTag;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.timetable.SingleDayTimetableObjectLayout;

public class SingleDayTimetableView extends ScrollView implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Holds only this day's lessons for this week mode, filtered once in the constructor; repaint
     * does not reload them.
     */
    private Vector<TimetableObject> lessons;
    private Activity activity;
    private TimetableView.TimetableViewListener listener;
    private int dayOfWeek;
    private int weekmode;

    public SingleDayTimetableView(Activity activity, TimetableView.TimetableViewListener listener, int dayOfWeek, int weekmode){
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.dayOfWeek = dayOfWeek;
        this.weekmode = weekmode;

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xffd8d8d8);

        Stundenplan stundenplan = ((Stundenplan) activity.getApplicationContext());
        // This must run before repaint, which reads lessons through getMax.
        this.lessons = TimetableObject.getLessons(dayOfWeek, stundenplan.getLessons(), weekmode);

        repaint();
    }


    /**
     * Metode zum zeichnen der Stundenobjekte
     */
    public void repaint(){
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        
        // A result of -1 means the day has no lessons. Otherwise it is the highest lesson number:
        // lessons 0, 1 and 3 give rows 0 to 3, with row 2 empty.
        int maxLesson = getMax();

        if(maxLesson == -1){
            TextView tvNoLessons = new TextView(activity);
            tvNoLessons.setTextSize(30.0f);
            tvNoLessons.setTypeface(null, Typeface.BOLD);
            tvNoLessons.setText(R.string.noLessonSingleDayTimetable);
            tvNoLessons.setGravity(Gravity.CENTER_HORIZONTAL);
            // The message is added directly to this ScrollView; parent is not attached in this
            // branch.
            addView(tvNoLessons);

        }else{
            for(int i = 0; i <= maxLesson; i++){
                TimetableObject lesson = TimetableObject.getLesson(dayOfWeek, i, weekmode, lessons);

                if(lesson != null){
                    // The third argument passes whether isNow reports this lesson as the current
                    // one.
                    SingleDayTimetableObjectLayout layout = new SingleDayTimetableObjectLayout(getContext(), lesson, lesson.isNow(getContext()));
                    layout.setTag(lesson);
                    layout.setOnLongClickListener(this);
                    layout.setOnClickListener(this);
                    parent.addView(layout);

                }else{
                    // The placeholder has an empty subject colored like the view's background
                    // (0xffd8d8d8), so the gap shows as blank space of normal row height.
                    SingleDayTimetableObjectLayout view = new SingleDayTimetableObjectLayout(activity, new TimetableObject(null, null, new Subject("", null, "", 0xffd8d8d8), "", 0, 0, 0), false);
                    // onClick acts only on TimetableObject tags, and no long-click listener is
                    // set, so a tap on this row has no effect.
                    view.setTag(new EmptyLessonTag(dayOfWeek, i, weekmode));
                    view.setOnClickListener(this);
                    parent.addView(view);
                }
            }

            //End padding below the last lesson.
            LinearLayout placeHoler = new LinearLayout(getContext());
            // Converts 72 dp to pixels with the screen density; at density 2.0 this is 144 px.
            placeHoler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density)));
            parent.addView(placeHoler);

            addView(parent);
        }
    }

    /**
     * Returns the largest lesson number among the filtered lessons, or -1 for an empty list, so
     * repaint can tell a day without lessons from a day with only lesson 0.
     */
    private int getMax(){
        int max = -1;

        if(lessons.size() != 0){
            for(TimetableObject lesson : lessons){
                if(lesson.getLesson() > max){
                    max = lesson.getLesson();
                }
            }
        }

        return max;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only lesson rows register this listener, so the tag here is always a TimetableObject;
        // the listener gets its position from getPosition.
        listener.onLessonLongClick(((TimetableObject) v.getTag()).getPosition(activity));
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag instanceof TimetableObject){
            listener.onLessonClick(((TimetableObject) tag).getPosition(activity));
        }
    }
}
