/*
 * Callback interface with a single method that takes no arguments, so implementers must read any
 * new state themselves.
 */
package mmi.android.timetable.interfaces;

public interface CheckListener
{
	public void onCheckChanged();
}
