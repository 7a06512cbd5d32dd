/*
 * Wraps a ProgressDialog and keeps its message and cancelable flag, creating the real dialog only
 * when show is called. show dismisses any existing dialog first and builds a new one from the
 * current fields, so setMessage and setCancelable only take effect on the next show. dismiss and
 * isShowing work even if no dialog was ever created.
 */
package com.fennoto.common.common.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;

public class ProgressDynDialog {
	private Context context;
	private ProgressDialog progressDialog;
	private CharSequence message;
	/**
	 * Defaults to true for the constructors that do not take the flag.
	 */
	private boolean cancelable = true;
	public ProgressDynDialog(Context ctx) {
		this.context = ctx;
	}
	public ProgressDynDialog(Context ctx, CharSequence message) {
		this.context = ctx;
		this.message = message;
	}
	public ProgressDynDialog(Context ctx, CharSequence message, boolean cancelable) {
		this.context = ctx;
		this.message = message;
		this.cancelable = cancelable;
	}
	@SuppressWarnings("deprecation")
	private ProgressDialog initAndShowProgressDialog(Context ctx, CharSequence title) {
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(title);
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        // A dim amount of 0.01 keeps the screen behind the dialog almost undimmed while
        // FLAG_DIM_BEHIND stays set.
        params.dimAmount=0.01f;
        progressDialog.getWindow().setAttributes(params);
        // The back-key handler is only attached when the dialog is cancelable; it dismisses and
        // returns false so the event is not consumed.
        if (cancelable){
	        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK){
						progressDialog.dismiss();
					}
					return false;
				}
	        });
        }
		return progressDialog;
	}
	public void dismiss(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	public CharSequence getMessage() {
		return message;
	}
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	public boolean isCancelable() {
		return cancelable;
	}
	public boolean isShowing() {
		return progressDialog != null ? progressDialog.isShowing() : false;
	}
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	public void setMessage(CharSequence message) {
		this.message = message;
	}
	public void show(){
		// Dismissing first means calling show twice replaces the earlier dialog instead of
		// stacking a second one.
		this.dismiss();
		progressDialog = initAndShowProgressDialog(context, message);
	}
}
