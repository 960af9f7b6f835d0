package mmi.android.timetable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.SubjectMissedClassesFragment;

public class SubjectMissedClassesActivity extends MmiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);
        Intent i = getIntent();
        // The subject is handed over through stundenplan before the fragment is created; -1 when
        // the extra is missing.
        int pos = i.getIntExtra("subjectPos", -1);
        stundenplan.setSubjectPosition(pos);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SubjectMissedClassesFragment fragment = new SubjectMissedClassesFragment();
        // Pager page and category both default to 0.
        fragment.setPagerIndex(i.getIntExtra("pagerIndex", 0));
        fragment.setSelectedCategory(i.getIntExtra("categoryIndex", 0));
        transaction.replace(R.id.placeholder, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back always opens MissedClassesActivity before finishing, whatever screen started this
        // one.
        startActivity(MissedClassesActivity.class);
        super.onBackPressed();
    }
}
