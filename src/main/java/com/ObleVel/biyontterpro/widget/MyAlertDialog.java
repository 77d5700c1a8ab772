package com.ObleVel.biyontterpro.widget;

import android.app.AlertDialog;
import android.content.Context;

/** The app's AlertDialog, in the theme of the Activity that opens it */
public class MyAlertDialog extends AlertDialog {

	public MyAlertDialog(Context context) {
		super(context);
	}
}
