/*
 * Shows a one-button alert with the given message as soon as it is constructed; the OK button has
 * no listener, so pressing it only closes the dialog.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.AlertDialog;

public final class MessageDialog {
	private Activity activity;
	private String message;
	 
	public MessageDialog(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
		AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(activity);
		messageDialogBuilder.setMessage(message);
		messageDialogBuilder.setNeutralButton(activity.getString(android.R.string.ok), null);
		messageDialogBuilder.show();
	  }
}
