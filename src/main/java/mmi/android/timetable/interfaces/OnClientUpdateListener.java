/*
 * Callback interface with a single method that takes no arguments; implementers get no data from
 * the call itself.
 */
package mmi.android.timetable.interfaces;

public interface OnClientUpdateListener
{
	public void onUpdate();
}
