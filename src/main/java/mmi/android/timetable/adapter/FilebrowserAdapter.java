/*
 * Lists files and folders, each row showing a name and an icon. getView inflates a new row on each
 * call, fills in the file name, and picks the folder icon for directories and the timetable icon
 * for everything else.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mmi.android.timetable.R;

public class FilebrowserAdapter extends ArrayAdapter<File> {
	private Context context;
	private int layoutId;
	private List<File> files;
	/**
	 * Replaced on each getView call; it only holds the views of the row being built.
	 */
	private Holder holder;
	
	public FilebrowserAdapter(Context context, int textViewResourceId,
			List<File> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		layoutId = textViewResourceId;
		files = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		File file = files.get(position);
		
		listItem = ((Activity) context).getLayoutInflater().inflate(layoutId,
				parent, false);
		
		holder = new Holder();
		holder.fileName = (TextView) listItem.findViewById(R.id.tvFileName);
		holder.fileIcon = (ImageView) listItem.findViewById(R.id.ivFileType);
		
		holder.fileName.setText(file.getName());
		holder.fileIcon
				.setImageResource(file.isDirectory() ? R.drawable.folder
						: R.drawable.timetable);
		return listItem;
	}

	static class Holder {
		TextView fileName;
		ImageView fileIcon;
	}
}
