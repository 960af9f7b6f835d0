/*
 * Lets the user pick a backup to restore from the backup folder on external storage, with a layout
 * built in code. The list shows folders first, then ".ttbl" files; tapping a folder enters it and
 * the up row leaves it. Tapping a file, or long-pressing one and choosing restore, asks for
 * confirmation and then returns its absolute path under EXTRA_FILEPATH with RESULT_OK. Long-press
 * can also delete a file, after which the folder is reloaded. dir holds the folder shown and files
 * the list backing the adapter, so list positions index into files.
 */
package mmi.android.timetable.backup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.adapter.FilebrowserAdapter;

public class FileBrowserActivity extends MmiActivity implements OnItemClickListener,OnItemLongClickListener,OnClickListener
{

	/**
	 * Intent extra key under which the chosen file's absolute path is returned.
	 */
	public static final String EXTRA_FILEPATH = "filepath";
	private TextView path,tv,noBackups;
	private ListView lvBackups;
	private Vector<File> files;
	private FilebrowserAdapter adapter;
	/**
	 * Current folder; onItemClick moves it down a level and onClick moves it up.
	 */
	private File dir;
	
	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lvBackups = new ListView(this);
		LinearLayout parent = new LinearLayout(this);
		parent.setPadding(5, 5, 5, 5);
		parent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout line = new LinearLayout(this);
		line.setBackgroundColor(0xFF33b5e5);
		ImageView iv = new ImageView(this);
		// Both the icon and the label beside it go up a level through onClick.
		iv.setOnClickListener(this);
		iv.setImageResource(R.drawable.up);
		
		path = new TextView(this);
		path.setText(Environment.getExternalStorageDirectory()+"/.mmi.android.timetable/Backups");
		path.setTextSize(15);
		
		tv = new TextView(this);
		tv.setOnClickListener(this);
		noBackups = new TextView(this);
		noBackups.setText(R.string.noBackupsFound);
		noBackups.setTextSize(15);
		noBackups.setVisibility(View.GONE);
		tv.setText(R.string.up);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		LinearLayout top = new LinearLayout(this);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.addView(iv);
		top.addView(tv,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		parent.addView(path);
		parent.addView(top);
		parent.addView(line,LayoutParams.MATCH_PARENT,4);
		parent.addView(noBackups);
		parent.addView(lvBackups);
		
		dir = new File(Environment.getExternalStorageDirectory(),".mmi.android.timetable/Backups");
		// Creates the backup folder on first use; if it still can't be listed, files stays null
		// and no adapter is set.
		dir.mkdirs();
		files = getBackupFilesAndFolders(dir.listFiles());
		if(files!=null)
		{
			adapter = new FilebrowserAdapter(this, R.layout.filebrowser_list_item, files);
			lvBackups.setAdapter(adapter);
		}
		lvBackups.setOnItemClickListener(this);
		lvBackups.setOnItemLongClickListener(this);
		setContentView(parent);
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		
		AlertDialog.Builder b;
		String[] items = { getString(R.string.restore), getString(R.string.delete) };
		// Folders get no dialog, yet true is still returned, so the long press is consumed.
		if (!files.elementAt(position).isDirectory())
		{
			b = new AlertDialog.Builder(this).setTitle(files.elementAt(position).getName()).setItems(items, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						// Cases follow the order of items: 0 is restore, 1 is delete.
						case (0) :
						{
							sendResult(files.elementAt(position));
							break;
						}
						case (1) :
						{
							files.elementAt(position).delete();
							// Reloads from disk, so the list shows what is really left after the
							// delete.
							refreshAdapter(dir);
							break;
						}
					}
				}
			});
			b.show();
		}
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (files.elementAt(position).isDirectory())
		{
			dir = new File(dir.getAbsolutePath() + "/" + ((File) (parent.getItemAtPosition(position))).getName());
			refreshAdapter(dir);
			// refreshAdapter hides the "no backups" text, so it reappears only for an empty
			// folder.
			if(files.size()==0)
			{
				noBackups.setVisibility(View.VISIBLE);
			}
		} else
		{	File file = new File(dir.getAbsoluteFile() + "/" + ((File) (parent.getItemAtPosition(position))).getName());
			sendResult(file);
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Returns null when the listing is null, otherwise only ".ttbl" files and folders, ordered by
	 * sort.
	 */
	private Vector<File> getBackupFilesAndFolders(File[] f)
	{
		Vector<File> backup = new Vector<>();
		if (f == null)
		{
			return null;
		}
		for (File file : f)
		{
			if (file.getName().endsWith(".ttbl") || file.isDirectory())
			{
				backup.add(file);
			}
		}
		return sort(backup);
	}

	private void refreshAdapter(File f)
	{
		if (f.isDirectory())
		{
			// At the filesystem root the label reads "back", since clicking it there closes the
			// activity.
			if(f.getParentFile()==null)
			{
				tv.setText(R.string.back);
			}else {
				tv.setText(R.string.up);
			}
			files = getBackupFilesAndFolders(f.listFiles());
			// unreadable directories are shown as empty
			if(files==null)
			{
				files = new Vector<>();
			}
			path.setText(f.toString());
			noBackups.setVisibility(View.GONE);
			adapter = new FilebrowserAdapter(this, R.layout.filebrowser_list_item, files);
			lvBackups.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v)
	{
		// At the root there is nowhere up to go, so the browser closes without a result.
		if (dir.getParentFile() == null)
		{
			finish();
		} else
		{
			dir = dir.getParentFile();
			refreshAdapter(dir);
		}
	}

	/**
	 * Folders come before backup files, each group ordered by sortFileNames.
	 */
	private Vector<File> sort(Vector<File> files)
	{
		Vector<File> dirs = new Vector<>();
		Vector<File> baks = new Vector<>();
		for(File f :files)
		{
			if(f.isDirectory())
			{
				dirs.add(f);
			}else {
				baks.add(f);
			}
		}
		dirs = sortFileNames(dirs);
		baks = sortFileNames(baks);
		Vector<File> result = new Vector<>();
		result.addAll(dirs);
		result.addAll(baks);
		return result;
	}
	private Vector<File> sortFileNames(Vector<File> files)
	{
		File max;
		int maxPos;
		if(files.size()==0)
		{
			return files;
		}
		max=files.elementAt(0);
		maxPos = 0;
		for(int i = 0;i<files.size();i++)
		{
			for(int j = 0;j<files.size()-i;j++)
			{
				for(int k =0;k<files.elementAt(j).getName().length();k++)
				{
					if(max.getName().length()!=j)
					{
						if(Character.getNumericValue(max.getName().charAt(k))>Character.getNumericValue(files.elementAt(j).getName().charAt(k)))
						{
							break;
						}
						max=files.elementAt(j);
						maxPos=j;
					}
				}
			}
			// Each pass moves the chosen entry to position size - i - 1, the end of the part not
			// yet placed.
			files = swapFiles(files, maxPos, files.size()-i-1);
			max=files.elementAt(0);
		}
		return files;
	}
	/**
	 * Copies into an array, exchanges positions f1 and f2 and returns a new Vector; the passed
	 * Vector keeps its order.
	 */
	private Vector<File> swapFiles(Vector<File> dateien, int f1, int f2)
	{
		File[] file = new File[dateien.size()];
		for(int i = 0;i<dateien.size();i++)
		{
			file[i]=dateien.elementAt(i);
		}
		File übergang;
		übergang = file[f1];
		file[f1] = file[f2];
		file[f2] = übergang;
		Vector<File> result = new Vector<>();
		for(int i =0;i<file.length;i++)
		{
			result.add(file[i]);
		}
		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The home button closes the browser; the superclass still sees the item afterwards.
			case android.R.id.home :
			{
				finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Cancel only closes the dialog and leaves the browser open; restore returns the path and
	 * finishes.
	 */
	private void sendResult(final File file)
	{
		new AlertDialog.Builder(this).setTitle(file.getName()).setMessage(R.string.restoreDialog).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.restore, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i = new Intent();
				i.putExtra(EXTRA_FILEPATH,file.getAbsolutePath());
				setResult(Activity.RESULT_OK, i);
				finish();
			}}
		).show();
	}
}
