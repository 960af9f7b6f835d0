/*
 * Shows the grade types from stundenplan in a list, lets the user pick one, and lets them add,
 * rename or delete entries. Tapping an entry finishes the activity with RESULT_OK and puts the
 * chosen name in the result Intent's type field. A long press offers edit or delete. Every change
 * is applied both to the shared gradeTypes Vector and to GradeTypeDatabase. Rows are addressed by
 * list position, so the Vector and the database rows must stay in the same order. The
 * list_view_layout_llNo placeholder is shown only while the list is empty.
 */
package mmi.android.timetable.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.GradeTypeDatabase;

public class GradeTypeActivity extends MmiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Not read or written by any code shown.
     */
    private boolean dialog;
    /**
     * Wraps gradeTypes itself, so adapter.add appends to the same Vector, and direct edits to the
     * Vector only need a notify call.
     */
    private ArrayAdapter<String> adapter;
    private ListView lvTypes;
    private Vector<String> gradeTypes;
    private GradeTypeDatabase gradeTypeDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout; tablets keep the manifest theme.
        if (!isTablet()) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        showAsPopup();
        setContentView(R.layout.list_view_layout);
        // Tapping the empty-list placeholder opens the add dialog, the same as the menu action.
        findViewById(R.id.list_view_layout_llNo).setOnClickListener(this);
        ((TextView)findViewById(R.id.list_view_layout_tvNo)).setText(R.string.noGradeTypes);
        lvTypes = (ListView) findViewById(R.id.list_view_layout_ll);

        gradeTypes = stundenplan.getGradeTypes();
        if (gradeTypes.size() > 0) {
            findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, gradeTypes);
        lvTypes.setAdapter(adapter);
        lvTypes.setOnItemLongClickListener(this);

        // Opened after the adapter is attached, but before any add, edit or delete callback can
        // reach it.
        gradeTypeDatabase = new GradeTypeDatabase(this);
        lvTypes.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        createNewType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addmenu, menu);
        // The first item of the shared add menu is retitled for grade types.
        menu.getItem(0).setTitle(R.string.addtype);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.addMenuAdd:
                createNewType();
                break;
            // Any other item, such as the home button, closes the activity without setting a
            // result.
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validation runs in a fixed order: duplicates first, then empty text. On either failure a
     * toast is shown and the method calls itself, which opens a fresh, blank dialog.
     */
    private void createNewType() {
        final EditText type = new EditText(this);
        // On Gingerbread and earlier the text is forced to white, presumably so it stays readable
        // on the dialog background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            type.setTextColor(Color.WHITE);
        }
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(type);
        main.setPadding(5,5,5,5);

        new MaterialDialog.Builder(this)
                .title(R.string.newtype)
                .customView(main)
                .negativeText(R.string.cancel)
                .positiveText(R.string.add)
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        // The comparison is exact and case-sensitive: "Test" and "test" count as
                        // different types.
                        for (String s: gradeTypes) {
                            if (s.equals(type.getText().toString())) {
                                Toast.makeText(getApplicationContext(), R.string.typealreadyexists, Toast.LENGTH_SHORT).show();
                                createNewType();
                                return;
                            }
                        }
                        if (type.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.textFieldError, Toast.LENGTH_SHORT).show();
                            createNewType();
                        } else {
                            // Through the shared Vector, the new name goes at the end, matching
                            // the row appended by gradeTypeDatabase.add below, so positions stay
                            // aligned.
                            adapter.add(type.getText().toString());
                            lvTypes.setVisibility(View.VISIBLE);
                            findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            gradeTypeDatabase.add(type.getText().toString());
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {

                    }
                })
                .positiveColor(getResources().getColor(R.color.dialog_button_color))
                .negativeColor(getResources().getColor(R.color.dialog_button_color))
                .build()
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Intent.setType is used as a plain string carrier for the chosen type name, not as a MIME
        // type.
        i.setType(gradeTypes.elementAt(position));
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
        // Gives a 25 ms haptic pulse if a vibrator service is available.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(25);
        }
        String[] items = new String[]{getString(R.string.edit),getString(R.string.delete)};
        new MaterialDialog.Builder(GradeTypeActivity.this)
                .title(R.string.type)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, String text) {
                        // Item 0 is Edit; any other index falls through to Delete.
                        if (which == 0) {
                            editType(gradeTypes.elementAt(pos), pos);
                        } else {
                            // The item is removed from the Vector before the database row at the
                            // same position is deleted. Later positions shift down by one in both,
                            // for example deleting position 1 of three turns old position 2 into
                            // position 1.
                            gradeTypes.remove(pos);
                            gradeTypeDatabase.deleteRow(pos);
                            if (gradeTypes.size() == 0) {
                                findViewById(R.id.list_view_layout_llNo).setVisibility(View.VISIBLE);
                                // With the list now empty, the placeholder is shown and the
                                // adapter is invalidated rather than just notified.
                                adapter.notifyDataSetInvalidated();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                })
                .build()
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire and close the
        // activity.
        return true;
    }

    /**
     * Same dialog as createNewType, but prefilled with oldType. On a failed check it reopens with
     * oldType again, so the rejected input is lost.
     */
    private void editType(final String oldType, final int pos) {
        final EditText type = new EditText(this);
        type.setText(oldType);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            type.setTextColor(Color.WHITE);
        }
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(type);
        main.setPadding(5,5,5,5);

        new MaterialDialog.Builder(this)
                .title(R.string.type)
                .customView(main)
                .negativeColor(getResources().getColor(R.color.dialog_button_color))
                .negativeText(R.string.cancel)
                .positiveColor(getResources().getColor(R.color.dialog_button_color))
                .positiveText(R.string.edit)
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        for (String s: gradeTypes) {
                            // A match with oldType is skipped, so saving the name unchanged is
                            // accepted. For example, renaming "Exam" to "Exam" passes, while
                            // renaming it to an existing "Quiz" is refused.
                            if (s.equals(type.getText().toString()) && !s.equals(oldType)) {
                                Toast.makeText(getApplicationContext(), R.string.typealreadyexists, Toast.LENGTH_SHORT).show();
                                editType(oldType, pos);
                                return;
                            }
                        }
                        if (type.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.textFieldError, Toast.LENGTH_SHORT).show();
                            editType(oldType, pos);
                        } else {
                            String sType = type.getText().toString();
                            // The Vector and the database row at the same position are both
                            // updated, so the list and the stored order stay in step.
                            gradeTypes.set(pos, sType);
                            gradeTypeDatabase.update(pos, sType);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {

                    }
                })
                .build()
                .show();
    }
}
