package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.tools.Tools;

/**
 * Base for screens that show image files as two-column thumbnails. filepaths, pictures, folder and
 * llPictures are never assigned here, so they must be set before BitmapImporter or
 * paintImageCollection runs.
 */
public abstract class ShowImageActivity extends MmiActivity implements OnClickListener {
	private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;

	private int displayWidth;
	/** File name in folder of the photo the camera is taking. */
	private String photoName;
	protected File folder;
	protected Vector<String> filepaths;
	protected Vector<Bitmap> pictures;
	protected LinearLayout llPictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists only from API 13; older releases offer only getWidth.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
		}
		// On tablets in landscape only two thirds of the width is used for thumbnails, e.g. 1280
		// px becomes 853.
		if (stundenplan.isTablet()) {
			if (isLandscape()) {
				displayWidth = (int) (displayWidth / 1.5f);
			}
		}
	}

	/**
	 * Loads the bitmaps of the stored file paths and drops paths whose file
	 * no longer exists.
	 */
	private void fillBitmapVector() {
		// Cleared first so a reload does not append duplicates; pictures must stay index-aligned
		// with filepaths.
		pictures.removeAllElements();
		Iterator<String> iterator = filepaths.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			File file;
			// A path containing a slash is used as is; a bare file name is resolved inside folder.
			if (path.contains("/")) {
				file = new File(path);
			} else {
				file = new File(folder, path);
			}
			if (file.exists()) {
				// Each thumbnail is decoded for half the display width because two images share a
				// row.
				pictures.add(Tools.decodeImageFile(file, displayWidth / 2, displayWidth / 2));
			} else {
				// Removing through the iterator drops stale paths without a
				// ConcurrentModificationException and keeps both vectors aligned.
				iterator.remove();
			}
		}
	}

	protected void paintImageCollection() {
		llPictures.removeAllViews();
		// With no pictures the whole layout is hidden instead of left empty.
		if (pictures.size() == 0) {
			llPictures.setVisibility(View.GONE);
		} else {
			llPictures.setVisibility(View.VISIBLE);
			for (int i = 0; i < pictures.size(); i++) {
				addImage(i);
			}
		}
	}

	/**
	 * Adds an image to the picture layout, two images per row
	 * 
	 * @param i
	 *            Image index
	 */
	protected void addImage(final int i) {
		float density = getResources().getDisplayMetrics().density;
		FrameLayout layout = new FrameLayout(this);
		ImageView ivRemove = new ImageView(this);
		ivRemove.setImageResource(R.drawable.ic_remove);
		// 25 dp remove icon in the bottom-right corner with a 5 dp margin; density converts dp to
		// pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (25 * density), (int) (25 * density));
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params.setMargins(0, 0, (int) (5 * density), (int) (5 * density));
		ivRemove.setLayoutParams(params);
		// The tag carries the index that the delete confirmation reads back.
		ivRemove.setTag(i);
		ivRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				LinearLayout parent = new LinearLayout(ShowImageActivity.this);
				parent.setPadding(10, 10, 10, 10);

				ImageView iv = new ImageView(ShowImageActivity.this);
				iv.setImageBitmap(pictures.get(i));
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER_HORIZONTAL;
				iv.setLayoutParams(p);

				TextView tv = new TextView(ShowImageActivity.this);
				tv.setText(R.string.dialogDeletePicture);
				tv.setTextSize(16);
				tv.setLayoutParams(p);

				parent.setOrientation(LinearLayout.VERTICAL);
				parent.addView(iv);
				parent.addView(tv);

				new AlertDialog.Builder(ShowImageActivity.this).setView(parent).setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Integer i = (Integer) view.getTag();
								String path = filepaths.elementAt(i);
								File f;
								if (path.contains("/")) {
									f = new File(path);
								} else {
									f = new File(folder, path);
								}								
								f.delete();
								// Path and bitmap are removed at the same index so both vectors
								// stay aligned, then the subclass stores the change.
								filepaths.remove(i.intValue());
								pictures.remove(i.intValue());
								updateObject();
							}
						}).show();
			}
		});
		ImageView iv = new ImageView(ShowImageActivity.this);
		iv.setImageBitmap(pictures.elementAt(i));
		iv.setTag(i);
		iv.setOnClickListener(ShowImageActivity.this);
		layout.addView(iv);
		layout.addView(ivRemove);

		// Even indexes start a new row; odd ones join row i / 2, e.g. image 3 goes next to image 2
		// in row 1. Images must therefore be added in ascending order.
		if (i % 2 == 0) {
			LinearLayout l = new LinearLayout(this);
			l.addView(layout);
			llPictures.addView(l);
		} else {
			((LinearLayout) llPictures.getChildAt(i / 2)).addView(layout);
		}
	}

	/**
	 * The picture buttons of the create screens. The camera is offered only when it can store its
	 * photo in folder.
	 */
	protected void setupPictureButtons() {
		View takePhoto = findViewById(R.id.btnTakePhoto);
		takePhoto.setOnClickListener(this);
		if (!hasCamera() || !canWriteStorage())
			takePhoto.setVisibility(View.GONE);
		findViewById(R.id.btnAddPicture).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera photos are stored by bare name inside folder, gallery pictures by absolute path.
		String path = null;
		if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA)
			path = photoName;
		else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY && data != null)
			path = Tools.getFilePath(this, data.getData());
		if (path != null) {
			filepaths.add(path);
			new BitmapImporter().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Invoked when the user taps a picture button, or selects an image from the picture layout,
	 * which opens the image in another app.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTakePhoto) {
			photoName = System.currentTimeMillis() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, photoName)));
			startActivityForResult(camera, REQUEST_CAMERA);
		} else if (v.getId() == R.id.btnAddPicture) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
		} else if (v instanceof ImageView) {
			String path = filepaths.elementAt(((Integer) v.getTag()));
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File f;
			if (path.contains("/")) {
				f = new File(path);
			} else {
				f = new File(folder, path);
			}						
			// The MIME type is always PNG, whatever the file holds.
			intent.setDataAndType(Uri.fromFile(f), "image/png");
			// A negative request code means no result is delivered back.
			startActivityForResult(intent, -1);
		}
	}

	/**
	 * Loads the <b>{@link Bitmap}s</b> of the file paths in the background
	 * and paints them into the picture layout afterwards
	 */
	class BitmapImporter extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			pictures.clear();
			// Paired with the reset to SCREEN_ORIENTATION_UNSPECIFIED in onPostExecute once
			// painting is done.
			forceOrientation();
			fillBitmapVector();
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ShowImageActivity.this);
			dialog.setMessage(getString(R.string.loadingImages));
			// Not cancelable, so the screen cannot be used before the bitmaps are painted.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			paintImageCollection();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			super.onPostExecute(result);
		}
	}

	/**
	 * Called after an image is deleted so the subclass can persist the changed paths.
	 */
	protected abstract void updateObject();

}
