/*
 * Draws the week timetable as a grid inside a scroll view, with an optional weekday header, an
 * optional lesson-number column and one column per enabled weekday. The cell size comes from the
 * screen width shared among the visible columns and is computed once in the constructor. repaint
 * rebuilds the whole view tree from the shared lesson list and the current week, edit and copy
 * modes; setEditMode and setCopyMode trigger it. Clicks reach the listener according to the tag
 * type of the tapped view. In edit mode a long press starts a drag that moves a lesson to an empty
 * cell or deletes it over a trash icon, updating both the lesson list and the database.
 */
package mmi.android.timetable.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.shamanland.fab.FloatingActionButton;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.EmptyLessonTag;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.timetable.TextViewLayout;
import mmi.android.timetable.timetable.TimetableObjectLayout;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * Klasse zur graphischen Darstellung des Stundenplans
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class TimetableView extends FrameLayout implements View.OnLongClickListener, View.OnClickListener{

	/**
	 * Read once from the application in the constructor. The drop handlers change
	 * stundenplan.getLessons(), and repaint then reads this field.
	 */
	private Vector<TimetableObject> lessons;
	private MmiActivity activity;
	/**
	 * Usable width in pixels: the full screen width on phones, and on tablets 80% in portrait or
	 * two thirds in landscape.
	 */
	private int displayWidth;
	/**
	 * Side length in pixels of one grid cell; header and number-column parts are derived from it.
	 */
	private int lessonSize;
	private ImageView ivDelete;
	private TimetableViewListener listener;
	private Stundenplan stundenplan;
	/**
	 * Highest lesson index drawn per day column. In edit mode setEditMode sets it once; otherwise
	 * repaint recomputes it for each weekday.
	 */
	private int maxLessons;
	private ScrollView scrollView;
	private int weekmode;
	/**
	 * Together with scrollY, this is saved on each click and long click, so repaint can restore
	 * the position after it replaces the scroll view.
	 */
	private int scrollX;
	private int scrollY;
	private boolean editMode = false;
	private boolean copyMode;
	/**
	 * Reused container that repaint empties and refills. The field initializer runs after the
	 * super constructor, so getContext() is already set.
	 */
	private LinearLayout timetableLayout = new LinearLayout(getContext());

	public TimetableView(MmiActivity activity, TimetableViewListener listener){
		super(activity);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		timetableLayout.setLayoutParams(params);

		this.listener = listener;
		stundenplan = ((Stundenplan) activity.getApplicationContext());
		lessons = stundenplan.getLessons();
		this.activity = activity;

		Display display = activity.getWindowManager().getDefaultDisplay();

		//Ermitteln der Bildschirmbreite
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			// Display.getSize only exists from Honeycomb MR2 on, so older platforms fall back to
			// the deprecated getWidth.
			int width = display.getWidth();
			displayWidth = (int) (width * (activity.isTablet() ? (activity.isPortrait() ? 0.80 : 0.66666666666666) : 1));

		}else{
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			displayWidth = (int) (width * (activity.isTablet() ? (activity.isPortrait() ? 0.80 : 0.66666666666666) : 1));
		}

		// Number of cell widths the display is split into: 5 weekdays, plus one each for Saturday
		// and Sunday, plus half a cell for the lesson-number column. With Saturday and the column
		// on this is 6.5, so 720 px gives 110 px cells.
		float streckFaktor = 5;

		if(stundenplan.saturdayIsEnabled()){
			streckFaktor++;
		}

		if(stundenplan.isSundayEnabled()){
			streckFaktor++;
		}

		if(stundenplan.lessonIsEnabled()){
			streckFaktor = streckFaktor + 0.5f;
		}

		lessonSize = (int) (displayWidth / streckFaktor);

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		timetableLayout.setOrientation(LinearLayout.VERTICAL);

		// repaint reads lessonSize, so it has to run after the size is computed.
		repaint();
		setWeekmode(0);
	}

	public void setWeekmode(int weekmode){
		this.weekmode = weekmode;
	}

	/**
	 * Maps a weekday constant to its short label. Any value other than Monday to Saturday gets the
	 * Sunday label.
	 */
	private String getShortWeekday(int weekday){
		String string;

		switch(weekday){
			case TimetableObject.MONDAY:
				string = activity.getString(R.string.shortmonday);
				break;
			case TimetableObject.TUESDAY:
				string = activity.getString(R.string.shorttuesday);
				break;
			case TimetableObject.WEDNESDAY:
				string = activity.getString(R.string.shortwednesday);
				break;
			case TimetableObject.THURSDAY:
				string = activity.getString(R.string.shortthursday);
				break;
			case TimetableObject.FRIDAY:
				string = activity.getString(R.string.shortfriday);
				break;
			case TimetableObject.SATURDAY:
				string = activity.getString(R.string.shortsaturday);
				break;
			default:
				string = activity.getString(R.string.shortsunday);
				break;
		}

		return string;
	}

	/**
	 * Repaints the TimetableView
	 */
	public void repaint(){
		// Both the reused inner layout and this frame are emptied, so each call rebuilds
		// everything, including the floating button.
		timetableLayout.removeAllViews();
		removeAllViews();

		// Number of visible day columns, from 5 to 7.
		int ZAHL = 5;

		if(stundenplan.saturdayIsEnabled()){
			ZAHL = ZAHL + 1;
		}

		if(stundenplan.isSundayEnabled()){
			ZAHL = ZAHL + 1;
		}

		int[] weekdays = new int[ZAHL];
		// Fills the columns by stepping j upward from the configured first day. A disabled
		// Saturday jumps to Sunday. A value past Saturday with Sunday disabled, or past Sunday,
		// wraps back to Monday.
		int j = stundenplan.getFirstDayOfWeek();

		for(int i = 0; i < weekdays.length; i++){
			if(j == TimetableObject.SATURDAY && !stundenplan.saturdayIsEnabled()){
				j = TimetableObject.SUNDAY;
			}

			if(j > TimetableObject.SATURDAY && !stundenplan.isSundayEnabled()){
				j = TimetableObject.MONDAY;

			}else if(j > TimetableObject.SUNDAY){
				j = TimetableObject.MONDAY;
			}

			weekdays[i] = j;
			j = j + 1;
		}

		// A new ScrollView is created on each call. The posted runnable runs only after layout,
		// when the content has a size, so scrollTo can restore the saved offsets.
		scrollView = new ScrollView(activity);

		scrollView.post(new Runnable(){
			@Override
			public void run(){
				scrollView.scrollTo(scrollX, scrollY);
			}
		});

		LinearLayout parent = new LinearLayout(activity);
		parent.setOrientation(LinearLayout.VERTICAL);

		// In copy mode, a button at the top ends copy mode; setCopyMode then repaints without the
		// button.
		if(isCopyMode()){
			Button endCopyMode = new Button(activity);
			endCopyMode.setText(R.string.endCopying);
			timetableLayout.addView(endCopyMode);
			endCopyMode.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					setCopyMode(false);
				}
			});
		}

		// With no lessons at all, a message replaces the grid. Edit mode still draws the grid so
		// that empty cells can be tapped.
		if(lessons.size() == 0 && !editMode){
			View noClasses = activity.getLayoutInflater().inflate(R.layout.no, null, false);
			TextView noText = (TextView) noClasses.findViewById(R.id.no_text);
			noText.setText(R.string.nolesson);
			timetableLayout.addView(noClasses);

		}else{

			LinearLayout lessonParent = new LinearLayout(activity);
			lessonParent.setOrientation(LinearLayout.VERTICAL);

			LinearLayout lessonView = new LinearLayout(activity);

			// The lesson-number column is half a cell wide, with one row per lesson number up to
			// getTotalMaxLesson and a filler view of MATCH_PARENT height beneath.
			if(stundenplan.lessonIsEnabled()){
				LinearLayout llLessons = new LinearLayout(activity);
				llLessons.setOrientation(LinearLayout.VERTICAL);

				for(int i = 0; i < getTotalMaxLesson(); i++){
					TextViewLayout view = new TextViewLayout(activity, Integer.toString(i + 1), lessonSize / 2, lessonSize, false);
					llLessons.addView(view);
				}

				View v = new View(activity);
				v.setBackgroundColor(0xe5ebebeb);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lessonSize / 2, LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
				llLessons.addView(v);

				lessonView.addView(llLessons);
			}

			for(int weekday : weekdays){

				LinearLayout llWeekday = new LinearLayout(activity);
				// A weight of 1 shares the width left over by the number column equally among the
				// day columns.
				llWeekday.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
				llWeekday.setOrientation(LinearLayout.VERTICAL);
				// Outside edit mode, each column is only as tall as its own highest lesson. In
				// edit mode, all columns use the fixed maxLessons from setEditMode.
				if(!editMode){
					maxLessons = getMaxLessons(weekday);
				}

				// -1 from getMaxLessons marks a day without lessons.
				if(maxLessons >= 0){
					for(int hour = 0; hour <= maxLessons; hour++){
						final TimetableObject lesson = TimetableObject.getLesson(weekday, hour, weekmode, lessons);

						// Outside edit mode, only lessons for which isFirstOrSingleLesson holds
						// are drawn, and their height is multiplied by getSameLessonAmountAfter; a
						// count of 2 gives a block two cells tall. Later hours covered by such a
						// block match neither branch and add no view. In edit mode, every hour
						// gets its own cell.
						if(lesson != null && (lesson.isFirstOrSingleLesson(activity, weekmode) || editMode)){
							int height = lessonSize;

							if(!editMode){
								int afterLessons = lesson.getSameLessonAmountAfter(activity, weekmode);
								height = height * afterLessons;
							}

							// Highlighting applies only when the shown week mode equals the one
							// Tools reports for now. Edit mode uses isNow; normal mode uses
							// isHighlighted.
							boolean highlighted = (editMode ? lesson.isNow(activity) : lesson.isHighlighted(activity)) && Tools.getWeekMode(activity) == weekmode;
							TimetableObjectLayout tol = new TimetableObjectLayout(activity, lesson, lessonSize, height, highlighted);
							tol.setTag(lesson);
							tol.setOnClickListener(this);
							tol.setOnLongClickListener(this);
							llWeekday.addView(tol);

						}else if(lesson == null){
							// Empty cells show their 1-based hour number only in edit mode.
							EmptyLessonView view = new EmptyLessonView(activity, editMode ? Integer.toString(hour + 1) : "", lessonSize);
							view.setOnClickListener(this);

							// Drag targets exist only from Honeycomb on; on older devices empty
							// cells are only clickable.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								view.setOnDragListener(new OnDragListener(){
									@Override
									public boolean onDrag(View v, DragEvent event){
										// On a drop, the dragged lesson is taken from the
										// TimetableObjectLayout that onLongClick passes as local
										// state. It leaves its old slot, and a new lesson with the
										// same subject and room is added at this cell's weekday
										// and hour, using the start and end times for that hour.
										if(v instanceof EmptyLessonView){
											switch(event.getAction()){
												case DragEvent.ACTION_DROP:
													Log.d("Drag", "Dropped");
													TimetableObjectLayout tol = (TimetableObjectLayout) event.getLocalState();
													TimetableObject ttoTag = tol.getLesson();
													// The position is read before the list changes,
													// because removing an entry shifts the indices after
													// it.
													int delPos = ttoTag.getPosition(getContext());
													EmptyLessonTag tag = (EmptyLessonTag) v.getTag();

													TimetableObjectDatabase database = new TimetableObjectDatabase(getContext());

													// A lesson held in both weeks is only removed from the current week
													if(ttoTag.getWeekMode() == TimetableObject.WEEK_AB && stundenplan.abWeekIsEnabled()){
														// A lesson held in both weeks is narrowed to the
														// other week: moving it while week A is shown leaves
														// it in week B.
														ttoTag.setWeekMode(getWeekmode() == TimetableObject.WEEK_A ? TimetableObject.WEEK_B : TimetableObject.WEEK_A);
														stundenplan.getLessons().set(delPos, ttoTag);
														database.set(delPos, ttoTag);

													}else{
														// The database row and the list entry are removed at
														// the same index, so the two stay in step.
														database.deleteRow(delPos);
														stundenplan.getLessons().remove(delPos);
													}

													// The new lesson belongs to the shown week, or to
													// both weeks when A/B weeks are off.
													TimetableObject tto = new TimetableObject(stundenplan.getTimeStartForLesson(tag.getHour()), stundenplan.getTimeEndForLesson(tag.getHour()), ttoTag.getSubject(), ttoTag.getRoom(), tag.getWeekday(), tag.getHour(), stundenplan.abWeekIsEnabled() ? getWeekmode() : TimetableObject.WEEK_AB);
													stundenplan.getLessons().add(tto);
													database.add(tto);

													// Rebuilds the grid and refreshes the home-screen
													// widget so both show the move.
													repaint();
													TimetableWidgetProvider.update(getContext());
													break;
											}
										}
										return true;
									}
								});
							}

							// The tag carries this slot to the drop handler and to onClick.
							view.setTag(new EmptyLessonTag(weekday, hour, weekmode));
							llWeekday.addView(view);
						}
					}
					lessonView.addView(llWeekday);

				}else{
					// A day without lessons gets a single white square, one cell in size, instead
					// of a column.
					View view = new View(activity);
					view.setBackgroundColor(Color.WHITE);
					lessonView.addView(view, lessonSize, lessonSize);
				}
			}

			lessonParent.addView(lessonView);

			if(!editMode){
				//End padding for adding lessons by clicking on "FAB +".
				LinearLayout placeHoler = new LinearLayout(getContext());
				// 72 dp matches the height of the floating button, so the last row can scroll out
				// from under it.
				placeHoler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density)));
				lessonParent.addView(placeHoler);
			}

			// The header row has a blank half-cell corner when the number column is shown, then
			// one label per column in grid order. The last argument is true for today's weekday.
			if(stundenplan.daysOfWeekAreEnabled()){
				LinearLayout llWeekdays = new LinearLayout(activity);

				if(stundenplan.lessonIsEnabled()){
					TextViewLayout view = new TextViewLayout(activity, "", lessonSize, LayoutParams.WRAP_CONTENT, false);
					view.setBackgroundColor(0x55ebebeb);
					llWeekdays.addView(view, lessonSize / 2, lessonSize / 2);
				}

				int dayToday = Stundenplan.getDayOfWeek();

				for(int weekday : weekdays){
					TextViewLayout tvl = new TextViewLayout(activity, getShortWeekday(weekday), lessonSize, LayoutParams.WRAP_CONTENT, dayToday == weekday);
					llWeekdays.addView(tvl);

					// The Integer tag makes onClick report a weekday click.
					tvl.setTag(weekday);
					tvl.setOnClickListener(this);
				}

				// The header is added to timetableLayout before the scroll view, so it stays fixed
				// while the grid scrolls.
				timetableLayout.addView(llWeekdays);
			}

			parent.addView(lessonParent);

			RelativeLayout rLayout = new RelativeLayout(activity);

			scrollView.addView(parent);
			rLayout.addView(scrollView);
			timetableLayout.addView(rLayout);
			// Trash target two thirds of a cell wide, hidden until onLongClick starts a drag.
			ivDelete = new ImageView(activity);
			ivDelete.setImageResource(R.drawable.ic_delete_lesson);
			ivDelete.setLayoutParams(new LinearLayout.LayoutParams((int) (lessonSize / 1.5), (int) (lessonSize / 1.5)));
			ivDelete.setVisibility(GONE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                ivDelete.setOnDragListener(new OnDragListener(){
                    @Override
                    public boolean onDrag(View v, DragEvent event){
                        // Entering the target gives a 25 ms vibration. A drop deletes the lesson,
                        // or keeps an A/B lesson only in the other week when A/B weeks are on. A
                        // drop or the end of the drag hides the icon.
                        if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED){
                            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(25);

                        }else if(event.getAction() == DragEvent.ACTION_DROP){
                            TimetableObjectLayout tol = (TimetableObjectLayout) event.getLocalState();
                            TimetableObject ttoTag = tol.getLesson();
                            int delPos = ttoTag.getPosition(getContext());

                            TimetableObjectDatabase database = new TimetableObjectDatabase(getContext());

                            if(ttoTag.getWeekMode() == TimetableObject.WEEK_AB && stundenplan.abWeekIsEnabled()){
                                ttoTag.setWeekMode(getWeekmode() == TimetableObject.WEEK_A ? TimetableObject.WEEK_B : TimetableObject.WEEK_A);
                                stundenplan.getLessons().set(delPos, ttoTag);
                                database.set(delPos, ttoTag);

                            }else{
                                database.deleteRow(delPos);
                                stundenplan.getLessons().remove(delPos);

                            }

                            repaint();
                            TimetableWidgetProvider.update(getContext());

                            ivDelete.setVisibility(View.GONE);
                        }else if(event.getAction() == DragEvent.ACTION_DRAG_ENDED){
                            ivDelete.setVisibility(View.GONE);
                        }

                        return true;
                    }
                });
			}
			rLayout.addView(ivDelete);
		}
		addView(timetableLayout);
		//Shows the FloatingActionButton for adding new lessons.
		if(!editMode){
			View fabView = inflate(getContext(), R.layout.floating_action_button, null);
			FloatingActionButton fab = (FloatingActionButton) fabView;
			fab.setOnClickListener(this);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// setAlpha needs API 11, so older devices show the button fully opaque.
				fab.setAlpha(0.95f);
			}

			// Density converts dp to pixels: at density 3.0 the 72 dp button is 216 px with 48 px
			// margins, anchored bottom right over the grid.
			float scale = getContext().getResources().getDisplayMetrics().density;
			LayoutParams params = new LayoutParams((int) (72 * scale), (int) (72 * scale));
			params.setMargins(0, 0, (int) (16 * scale), (int) (16 * scale));
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

			addView(fab, params);
		}
	}

	/**
	 * Number of rows in the lesson-number column: the highest lesson index among lessons in the
	 * current week mode or both weeks, plus one. An empty list gives 0, any other list at least 1;
	 * indices 0 to 5 give 6 rows.
	 */
	private int getTotalMaxLesson(){
		int max;

		if(lessons.size() == 0){
			max = 0;

		}else{
			max = 0;

			for(TimetableObject lesson : lessons){
				if((lesson.getWeekMode() == weekmode || lesson.getWeekMode() == TimetableObject.WEEK_AB) && lesson.getLesson() > max){
					max = lesson.getLesson();
				}
			}

			max = max + 1;
		}

		return max;
	}

	/**
	 * Highest lesson index for one weekday in the current week mode, using
	 * TimetableObject.getLessons to filter, or -1 when the day has none.
	 */
	private int getMaxLessons(int weekday){
		Vector<TimetableObject> forWeekDay = TimetableObject.getLessons(weekday, lessons, weekmode);
		int max;

		if(forWeekDay.size() == 0){
			max = -1;

		}else{
			max = 0;

			for(TimetableObject lesson : forWeekDay){
				if(lesson.getLesson() > max){
					max = lesson.getLesson();
				}
			}
		}

		return max;
	}

	@Override
	public void onClick(View v){
		if(v instanceof FloatingActionButton){
			listener.onEditClick();

		}else{
			// Saving the offsets before the listener acts lets the next repaint return to the same
			// spot.
			scrollY = scrollView.getScrollY();
			scrollX = scrollView.getScrollX();
			Object tag = v.getTag();

			if(tag instanceof TimetableObject){
				listener.onLessonClick(((TimetableObject) tag).getPosition(activity));

			}else if(tag instanceof Integer){
				listener.onDayOfWeekClick((Integer) tag);

			}else{
				EmptyLessonTag lessonTag = (EmptyLessonTag) v.getTag();
				listener.onEmptyLessonClick(lessonTag.getHour(), lessonTag.getWeekday(), lessonTag.getWeekmode());
			}
		}
	}

	@Override
	public boolean onLongClick(View v){
		scrollY = scrollView.getScrollY();
		scrollX = scrollView.getScrollX();

		// From Honeycomb on, in edit mode, a long press shows the trash icon and drags the cell,
		// passing the view itself as local state for the drop handlers. Otherwise it reports a
		// long click.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && editMode){
			ivDelete.setVisibility(VISIBLE);
			// The clip data is empty; the drop handlers use only the local state.
			ClipData data = ClipData.newPlainText("", "");
			DragShadowBuilder shadowBuilder = new ShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);

		}else{
			listener.onLessonLongClick(((TimetableObject) v.getTag()).getPosition(activity));
		}

		return true;
	}

	public int getWeekmode(){
		return weekmode;
	}

	/**
	 * Edit mode fixes every column at the configured lesson count as a zero-based highest index; 8
	 * lessons give indices 0 to 7.
	 */
	public void setEditMode(boolean editMode){
		this.editMode = editMode;

		if(editMode){
			maxLessons = stundenplan.getMaxLessons() - 1;
		}

		repaint();
	}

	public boolean isEditMode(){
		return editMode;
	}

	/**
	 * Repaints so the end-copying button appears or disappears.
	 */
	public void setCopyMode(boolean copyMode){
		this.copyMode = copyMode;
		repaint();
	}

	public boolean isCopyMode(){
		return copyMode;
	}

	public boolean isCopyModeOn(){
		return copyMode;
	}

	/**
	 * Callbacks for taps on the grid. Positions are those returned by TimetableObject.getPosition.
	 */
	public interface TimetableViewListener{
		public void onDayOfWeekClick(int dayOfWeek);

		public void onLessonClick(int position);

		public void onLessonLongClick(int position);

		public void onEmptyLessonClick(int lesson, int weekday, int weekmode);

		public void onEditClick();
	}

	/**
	 * Drag shadow drawn by the default builder from the dragged view, 5 px smaller than the view
	 * in each dimension and held at its center under the finger.
	 */
	class ShadowBuilder extends View.DragShadowBuilder{

		private ColorDrawable drawable = new ColorDrawable(Color.BLUE);
		private View view;

		public ShadowBuilder(View view){
			super(view);
			this.view = view;
		}

		@Override
		public void onDrawShadow(Canvas canvas){
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint){
			drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
			shadowSize.set(view.getWidth() - 5, view.getHeight() - 5);
			shadowTouchPoint.set(view.getWidth() / 2, view.getHeight() / 2);
		}
	}

}
