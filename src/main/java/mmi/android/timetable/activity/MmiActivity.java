package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

import mmi.android.timetable.interfaces.OnClientUpdateListener;
import mmi.android.timetable.sync.CommandSender;
import mmi.android.timetable.tools.Constants;

/**
 * Base activity which un- and registers a BroadcastReceiver that calls onUpdate() when the client container is updated
 */

public class MmiActivity extends ActionBarActivity implements OnClientUpdateListener
{
	private BroadcastReceiver syncReceiver;
	protected Stundenplan stundenplan;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Each instance registers its own receiver here and unregisters it in onDestroy, so the
		// two calls pair up per instance.
		syncReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				onUpdate();
			}
		};
		registerReceiver(syncReceiver, new IntentFilter(Constants.ACTION_UPDATE_FROM_CLIENT));
		// The application object must be a Stundenplan, or this cast throws.
		stundenplan = (Stundenplan) getApplicationContext();
		super.onCreate(savedInstanceState);
		
		ActionBar ab = null;
		// If fetching the action bar throws, ab stays null and the styling below is skipped.
		try
		{
			ab = getSupportActionBar();
		}
		catch (Exception e) {}
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			// ARGB with alpha FF, so the bar is fully opaque.
			ab.setBackgroundDrawable(new ColorDrawable(Constants.ACTIONBAR_COLOR));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}
	
	public void startActivity(Class<?> cls)
	{
		startActivity(new Intent(this, cls));
	}
	
	@Override
	public void onUpdate() {}
	
	/**
	 * Sends the whole data to the sync client, when a client IP is set. CommandSender opens its
	 * socket on the calling thread, so the sending runs on a thread of its own; errors are ignored.
	 */
	public void sendDataToClient()
	{
		String ip = stundenplan.getClientIP();
		if (ip != null && ip.length() > 0)
		{
			final String data = Stundenplan.getData(this);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						new CommandSender(MmiActivity.this).sendCommand(data);
					}
					catch (IOException e) {}
				}
			}).start();
		}
	}
	
	/**
	 * Returns whether or not the device is a tablet.
	 * 
	 * @return a boolean value corresponding to whether or not the device is a tablet
	 */

	public boolean isTablet()
	{
		stundenplan = (Stundenplan) getApplicationContext();
		return stundenplan.isTablet();
	}
	
	/**
	 * Returns whether or not the device is in portrait mode.
	 * 
	 * @return a boolean value corresponding to whether or not the device is in portrait mode
	 */

	public boolean isPortrait()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Returns whether or not the device is in landscape mode.
	 * 
	 * @return a boolean value corresponding to whether or not the device is in landscape mode
	 */

	public boolean isLandscape()
	{
		return !isPortrait();
	}
	
	/**
	 * Returns whether or not the device has a camera.
	 * 
	 * @return a boolean value corresponding to whether or not the device has a camera
	 */
	
	protected boolean hasCamera()
	{
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	protected boolean canWriteStorage()
	{
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	protected int getDisplayWidth()
	{
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	protected int getDisplayHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Call this after super.onCreate, since it reads the support action bar. On tablets the window
	 * is dimmed behind and shrunk along its long side. For example, a 1920 px wide landscape
	 * display gives a 1280 px wide window at full height.
	 */
	protected void showAsPopup()
	{
		// setFinishOnTouchOutside needs API 11 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(true);

		if (isTablet() && getSupportActionBar() != null)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);

            if (isLandscape())
                getWindow().setLayout((int) (getDisplayWidth() / 1.5f), WindowManager.LayoutParams.MATCH_PARENT);
            else
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (getDisplayHeight() / 1.5f));
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
	}
	
	/**
	 * Locks the current orientation. Because isLandscape is !isPortrait, any non-portrait
	 * configuration locks to landscape.
	 */
	protected void forceOrientation()
	{
		if (isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
