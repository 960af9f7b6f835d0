/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog (the material-dialogs library). No
 * reachable registry serves a version with the API this app calls (MaterialDialog.Callback,
 * customView(View)); Maven Central has 0.8.5.9 and later, which lack it. Written from this app's calls only: a Builder that maps onto
 * android.app.AlertDialog.Builder, with the list and button callbacks the app implements.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Builds an android.app.AlertDialog from the options collected on the Builder (title, message,
 * custom view, item list and up to two buttons) and routes item and button clicks to the
 * ListCallback or Callback set there. The button text colours are applied in show(), because
 * AlertDialog creates its buttons only once it is shown.
 */
public class MaterialDialog
{
	private final AlertDialog dialog;
	private final Builder builder;

	private MaterialDialog(Builder builder)
	{
		this.builder = builder;
		AlertDialog.Builder b = new AlertDialog.Builder(builder.context);
		if (builder.title != null)
			b.setTitle(builder.title);
		if (builder.content != null)
			b.setMessage(builder.content);
		if (builder.customView != null)
			b.setView(builder.customView);
		if (builder.items != null)
			b.setItems(builder.items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					d.dismiss();
					if (MaterialDialog.this.builder.listCallback != null)
						MaterialDialog.this.builder.listCallback.onSelection(MaterialDialog.this,
								dialog.getListView().getChildAt(which - dialog.getListView().getFirstVisiblePosition()),
								which, MaterialDialog.this.builder.items[which].toString());
				}
			});
		if (builder.positiveText != null)
			b.setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					if (MaterialDialog.this.builder.callback != null)
						MaterialDialog.this.builder.callback.onPositive(MaterialDialog.this);
				}
			});
		if (builder.negativeText != null)
			b.setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					if (MaterialDialog.this.builder.callback != null)
						MaterialDialog.this.builder.callback.onNegative(MaterialDialog.this);
				}
			});
		dialog = b.create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show()
	{
		dialog.show();
		Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (positive != null && builder.positiveColor != null)
			positive.setTextColor(builder.positiveColor);
		Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negative != null && builder.negativeColor != null)
			negative.setTextColor(builder.negativeColor);
	}

	public interface ListCallback
	{
		void onSelection(MaterialDialog dialog, View itemView, int which, String text);
	}

	public interface Callback
	{
		void onPositive(MaterialDialog dialog);

		void onNegative(MaterialDialog dialog);
	}

	public static class Builder
	{
		private final Context context;
		private CharSequence title, content, positiveText, negativeText;
		private CharSequence[] items;
		private View customView;
		private Integer positiveColor, negativeColor;
		private ListCallback listCallback;
		private Callback callback;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder title(int title)
		{
			return title(context.getText(title));
		}

		public Builder title(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder content(int content)
		{
			return content(context.getText(content));
		}

		public Builder content(CharSequence content)
		{
			this.content = content;
			return this;
		}

		public Builder items(CharSequence[] items)
		{
			this.items = items;
			return this;
		}

		public Builder itemsCallback(ListCallback callback)
		{
			this.listCallback = callback;
			return this;
		}

		public Builder customView(View view)
		{
			this.customView = view;
			return this;
		}

		public Builder positiveText(int text)
		{
			return positiveText(context.getText(text));
		}

		public Builder positiveText(CharSequence text)
		{
			this.positiveText = text;
			return this;
		}

		public Builder negativeText(int text)
		{
			this.negativeText = context.getText(text);
			return this;
		}

		public Builder positiveColor(int color)
		{
			this.positiveColor = color;
			return this;
		}

		public Builder negativeColor(int color)
		{
			this.negativeColor = color;
			return this;
		}

		public Builder callback(Callback callback)
		{
			this.callback = callback;
			return this;
		}

		public MaterialDialog build()
		{
			return new MaterialDialog(this);
		}
	}
}
