/*
 * Fills rows of a caller-chosen layout with an icon, a title and an optional extra-info line for
 * each ImageWithText item. The showText flag from the constructor hides the title and the info
 * line for every row. The info line also depends on the application's showAdditionalInfo setting
 * and on the item having info. The application context must be a Stundenplan and the context an
 * Activity, or the casts fail.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.ImageWithText;

public class ImageWithTextAdapter extends ArrayAdapter<ImageWithText> {
	private Context context;
	private int layoutResourceId;
	private List<ImageWithText> mainScreenItems;
	private boolean showText;
	private Stundenplan stundenplan;

	public ImageWithTextAdapter(Context context, int layoutResourceId, List<ImageWithText> data, boolean showText) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.mainScreenItems = data;
		this.showText = showText;

		// The application object is fetched once here so each row can read the additional-info
		// setting.
		stundenplan = (Stundenplan) context.getApplicationContext();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		MainScreenHolder holder = null;

		if (listItem == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			listItem = inflater.inflate(layoutResourceId, parent, false);
			holder = new MainScreenHolder();

			holder.info = (TextView) listItem.findViewById(R.id.extraInfo);
			holder.icon = (ImageView) listItem.findViewById(R.id.icon);
			holder.title = (TextView) listItem.findViewById(R.id.title);

			listItem.setTag(holder);
		}
		else {
			holder = (MainScreenHolder) listItem.getTag();
		}

		// Info starts out hidden on every call so that a recycled row that once showed info does
		// not keep it.
		holder.info.setVisibility(View.GONE);
		holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/robotoLight.ttf"));
		holder.info.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/robotoLight.ttf"));

		ImageWithText mainScreenItem = mainScreenItems.get(position);

		holder.title.setText(mainScreenItem.getTitle());
		holder.icon.setImageResource(mainScreenItem.getImage());

		holder.title.setVisibility(showText ? View.VISIBLE : View.GONE);

		String info = mainScreenItem.getInfo();

		// Info is shown only when the setting is on, the item's info is not null and text is
		// enabled; an empty string still counts as info and gives a visible, empty line.
		if (stundenplan.showAdditionalInfo() && info != null && showText) {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(info);
		}
		else
			holder.info.setVisibility(View.GONE);

		return listItem;
	}


	static class MainScreenHolder {
		TextView title;
		ImageView icon;
		TextView info;
	}



}
