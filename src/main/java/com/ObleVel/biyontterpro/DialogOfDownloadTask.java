/*
 * Downloads an image on a background thread behind a spinner, then shows it in a themed dialog
 * with rotation, save and open-in-browser controls. If no bitmap comes back, the image URL goes to
 * ACTION_VIEW instead. Dismissing the spinner or cancelling the task sets cancelFlag, and a bitmap
 * arriving afterwards is recycled instead of shown. Once shown, the dialog owns the bitmap and
 * recycles it on dismiss, and the rotation mode persists in default SharedPreferences.
 */
package com.ObleVel.biyontterpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.widget.MatrixImageView;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

public final class DialogOfDownloadTask extends AsyncTask<String, Void, Bitmap>{

	private final Context context;
	/**
	 * Page address for the dialog's link button, separate from url, the image address that is
	 * downloaded.
	 */
	private final String original;
	private ProgressDialog waitDialog;
	private String url;
	/**
	 * Set by the spinner's dismiss listener and by onCancelled, read in onPostExecute.
	 */
	private boolean cancelFlag = false;
	private final static String ROTATIONSTATE = "BiyonRotationState";
	/**
	 * Minimum width and height, in pixels, for the image view.
	 */
	private final static int MIN = 600;
	private final static String ROTATEOFF = "\u30d4\u30f3\u30c1\u52d5\u4f5c\u3067\u62e1\u5927\u7e2e\u5c0f(\u56de\u8ee2Off)";
	private final static String ROTATEON = "\u30d4\u30f3\u30c1\u52d5\u4f5c\u3067\u62e1\u5927\u7e2e\u5c0f(\u56de\u8ee2On)";

	public DialogOfDownloadTask(Context context, String original) {
		this.context = context;
		this.original = original;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		waitDialog.setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancelFlag = true;
					}
				});
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Kept so onPostExecute can open the address if the download fails; only the first
		// argument is used.
		this.url = urls[0];
		Bitmap image = null;
		try {
			image = HttpClient.getImage(urls[0]);
		} catch (Exception e) {}
		return image;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		try{
			// Without a spinner the method returns and the result is neither shown nor recycled.
			if(waitDialog == null) return;
			waitDialog.dismiss();
			waitDialog = null;
		}catch(Exception e){
			e.printStackTrace();
		}

		if(result == null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}else{
			if(cancelFlag) {
				try {
					// Recycled at once since nothing will display it.
					result.recycle();
					System.gc();
				} catch(Exception e) {}
			}else{
				showDialog(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelFlag = true;
	}

	public void showDialog(final Bitmap result) {


		final LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.image_dialog, null);

		final int themeColor = TwitterHolder.getInstance(context).getThemeColor();
		final RelativeLayout innerLayout = (RelativeLayout)view.findViewById(R.id.PicDialog_RelativeLayout);
		final TextView textView = (TextView)view.findViewById(R.id.PicDialog_textView);
		final MatrixImageView imageView= 	(MatrixImageView)view.findViewById(R.id.PicDialog_imageView);

		// The saved choice picks which of the two labels shows and the initial setAngleRotate
		// value.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ROTATIONSTATE, false)){
			textView.setText(ROTATEON);
			imageView.setAngleRotate(true);
		} else {
			textView.setText(ROTATEOFF);
			imageView.setAngleRotate(false);
		}

		imageView.setImageBitmap(result);
		imageView.setMinimumHeight(MIN);
		imageView.setMinimumWidth(MIN);
		innerLayout.setBackgroundResource(themeColor);

		final LinearLayout imageButton = (LinearLayout)view.findViewById(R.id.PicDialog_url);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(original)));
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(context, "Not Found Browser Error!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		final LinearLayout saveButton = (LinearLayout)view.findViewById(R.id.PicDialog_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The copy applies the view's current image matrix, so the saved picture carries
				// the transform the view is displaying.
				new ImageUtils().saveImage(context, Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), imageView.getImageMatrix(), true));
			}
		});

		final LinearLayout rotateButton = (LinearLayout)view.findViewById(R.id.PicDialog_Rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Flips the mode and writes it back, so the next dialog opens in the same state.
				if(imageView.isAngleRotate()) {
					imageView.setAngleRotate(false);
					Toast.makeText(context, "Rotate Off\u2261(\u3000\u03b5:)",Toast.LENGTH_SHORT).show();
					textView.setText(ROTATEOFF);
					PreferenceManager.getDefaultSharedPreferences(context)
						.edit()
						.putBoolean(ROTATIONSTATE, false)
						.commit();
				} else {
					imageView.setAngleRotate(true);
					Toast.makeText(context, "Rotate On\u2261(\u3000\u03b5:)",Toast.LENGTH_SHORT).show();
					textView.setText(ROTATEON);
					PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putBoolean(ROTATIONSTATE, true)
					.commit();
				}
			}
		});

		final TextView  Right = (TextView)view.findViewById(R.id.PicDialog_Right);
		final TextView  Left = (TextView)view.findViewById(R.id.PicDialog_Left);

		Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.turnRight();
			}
		});

		Left .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.turnLeft();
			}
		});

		((LinearLayout)view.findViewById(R.id.PicDialog_LinearLayout)).setBackgroundResource(themeColor);

		try{
			final MyAlertDialog mdialog = new MyAlertDialog(context);
			mdialog.setView(view);
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.show();
			// Recycling here means result must not be used after the dialog closes, including by
			// the save button.
			mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					result.recycle();
					Log.v("Dialog","PictureRelease");
					System.gc();
				}
			});
		}catch(Exception e) {
			// A failure to show is reported only by a toast.
			e.printStackTrace();
			Toast.makeText(context, "Error\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
		}
	}
}
