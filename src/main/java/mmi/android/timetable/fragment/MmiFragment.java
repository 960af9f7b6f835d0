package mmi.android.timetable.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import mmi.android.timetable.interfaces.OnClientUpdateListener;

/**
 * Base fragment that acts as its own update listener: its sync receiver, registered on creation
 * and unregistered on destroy, calls onUpdate() when the client has changed the data.
 */
public abstract class MmiFragment extends Fragment implements OnClientUpdateListener {

	/** a broadcast receiver for sync messages, unregistered on destroy */
	private BroadcastReceiver syncReceiver;

	/** the update listener, set to this fragment on creation */
    protected OnClientUpdateListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.listener = this;
		syncReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onUpdate();
			}
		};
		getActivity().registerReceiver(syncReceiver, new IntentFilter("mmi.android.timetable.ACTION_UPDATE_FROM_CLIENT"));
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered throws, hence the null check.
		if (syncReceiver != null)
			getActivity().unregisterReceiver(syncReceiver);
		super.onDestroy();
	}
}
