/*
 * Describes a named grade group with an integer weighting and an on/off flag, and derives group
 * lists from the shared grade and group vectors of the Stundenplan application object. Grades hold
 * a reference to their group object, and equals is not overridden here, so membership checks
 * compare by identity.
 */
package mmi.android.timetable.object;

import android.content.Context;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

public class GradeGroup {
	
	private String name;
	private int weighting;
	private boolean activated;
	
	public GradeGroup(String name, int weighting, boolean activated) {
		this.setName(name);
		this.setWeighting(weighting);
		this.activated = activated;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getWeighting() {
		return weighting;
	}
	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}
	public boolean isActivated() {
		return activated;
	}
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public Vector<GradeGroup> getEnabledGradeGroups() {
		Stundenplan s = Stundenplan.getInstance();
		Vector<Grade> grades = s.getGrades();
		Vector<GradeGroup> gradeGroups = new Vector<GradeGroup>();
		// Collects each distinct group referenced by some grade, in order of first appearance; the
		// receiver itself is not used.
		for (Grade g : grades) {
			GradeGroup gg = g.getGradeGroup();
			if (gg == null) continue;
			if (!gradeGroups.contains(gg)) {
				gradeGroups.add(gg);
			}
		}
		return gradeGroups;
	}
	public static Vector<GradeGroup> getActivatedGroups() {
		Vector<GradeGroup> gg = Stundenplan.getInstance().getGradeGroups();
		Vector<GradeGroup> activated = new Vector<GradeGroup>();
		for (GradeGroup g : gg) {
			if (g.isActivated()) {
				// An activated group counts only when at least one grade belongs to it, so
				// getActivatedGroupCount can be lower than the number of activated groups.
				if (Grade.getGradesByGradeGroup(g).size() == 0) continue;
				activated.add(g);
			}
		}
		return activated;
	}
	public static int getActivatedGroupCount() {
		return getActivatedGroups().size();
	}
	
	/**
	 * 
	 * @param context Die aktuelle Activity
	 * @param name Der Name der GradeGroup, nach der gesucht wird
	 * @return Die gesuchte GradeGroup oder null wenn keine Gruppe zu dem Namen gefunden wurde
	 */
	public static GradeGroup findGradeGroupByName(Context context,String name) {
		Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		Vector<GradeGroup> gradeGroups = stundenplan.getGradeGroups();
		for (GradeGroup group : gradeGroups) {
			// Case-sensitive exact match; the first group with that name wins.
			if (group.getName().equals(name)) {
				return group;
			}
		}
		return null;
	}
	
}
