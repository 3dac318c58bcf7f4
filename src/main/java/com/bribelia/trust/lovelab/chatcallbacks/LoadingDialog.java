/*
 * Loading dialog in one of two styles chosen at construction: an SVG animation replayed on a
 * timer, or an elastic download bar driven by progress values. The static builders return it with
 * a transparent, undimmed window; onCreate inflates the chosen style's layout and show starts its
 * animation. The SVG loop runs until dismiss or onStop sets stopSVG and cancels the timer.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.misc.AppLog;

import is.arontibo.library.ElasticDownloadView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends ProgressDialog {
	private final static int SVG_DIALOG = 0;
	private final static int ELASTIC_DIALOG = 1;

	private int whichSelected;
	private Timer timer;
	private AnimatedSvgView animated_svg_view;
	private ElasticDownloadView elastic_download_view;
	/**
	 * Set on close so a pending timer task schedules no further SVG cycle; read and written under
	 * this object's lock, as is timer.
	 */
	private boolean stopSVG = false;

	public LoadingDialog(Context context) {
		super(context);
		whichSelected = SVG_DIALOG;
	}

	public LoadingDialog(Context context, int whichSelected) {
		super(context);
		this.whichSelected = whichSelected;
	}

	public static ProgressDialog buildElasticDialog(Context context) {
		return buildElasticDialog(context, false);
	}

	public static ProgressDialog buildElasticDialog(Context context,
			boolean cancelable) {
		LoadingDialog loadingDialog = new LoadingDialog(context, ELASTIC_DIALOG);
		loadingDialog.setCancelable(cancelable);
		Window window = loadingDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(
				AppConstants.COLOR_TRANSPARENT));

		WindowManager.LayoutParams params = window.getAttributes();
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		return loadingDialog;
	}

	public static ProgressDialog buildSVGDialog(Context context) {
		return buildSVGDialog(context, false);
	}

	public static ProgressDialog buildSVGDialog(Context context,
			boolean cancelable) {
		LoadingDialog loadingDialog = new LoadingDialog(context, SVG_DIALOG);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(cancelable);
		Window window = loadingDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(
				AppConstants.COLOR_TRANSPARENT));

		WindowManager.LayoutParams params = window.getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		return loadingDialog;
	}

	private void startElasticAnimation() {
		elastic_download_view.startIntro();
	}

	
	
	private void testing(){
	}
	/**
	 * Starts one SVG pass and, unless stopSVG is set, schedules a task 2100 ms later that resets
	 * the view and calls this method again. Synchronized so this check cannot interleave with the
	 * cancel in dismiss or onStop.
	 */
	private synchronized void startSVGAnimation() {
		animated_svg_view.start();
		
		if(!stopSVG){
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					animated_svg_view.reset();
					startSVGAnimation();
				}
			}, 2100); // For 2.1 second.
		}
		

	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
			// stopSVG is set under the lock, so a timer task already waiting on it finds the flag
			// and schedules nothing.
			synchronized (this) {
				stopSVG = true;
				timer.cancel();
				timer = null;
			}
			animated_svg_view.reset();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the chosen style's view is looked up; the other view field stays null.
		switch (whichSelected) {
		case SVG_DIALOG:
			setContentView(R.layout.custom_alert_dialog_svg);
			animated_svg_view = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
			break;
		case ELASTIC_DIALOG:
			setContentView(R.layout.custom_alert_dialog_elastic);
			elastic_download_view = (ElasticDownloadView) findViewById(R.id.elastic_download_view);
			elastic_download_view.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
			break;

		}
	}

	@Override
	protected void onStop() {
		try{
			synchronized (this) {
				stopSVG = true;
				timer.cancel();
				timer = null;
			}
			animated_svg_view.reset();
		}catch(Exception e){}
		
		
		super.onStop();

	}
	
	public void setElasticProgress(float progress){
	}
	
	
	public void setElasticProgress(int progress){
	
		elastic_download_view.setProgress(progress);
	}

	@Override
	public void setProgress(int progress) {
		// Values outside 0 to 100 mark the bar as failed. Inside the range only multiples of 5 are
		// drawn, so 37 is logged and skipped while 40 updates the bar; 100 is drawn and then
		// marked as success.
		if( (progress < 0) || (progress > 100)){
			elastic_download_view.fail();
		}else{
			if (progress % 5 != 0){
				AppLog.log("SKIPPING DOWNLOAD VIEW!!!");
			}else{
				elastic_download_view.setProgress(progress);
			}
			if (progress==100){
				elastic_download_view.success();
			}
			
		}
	}

	@Override
	public void show() {
		try{
			super.show();
			switch (whichSelected) {
				case SVG_DIALOG:
					// Cleared so a dialog shown again after a close restarts the SVG loop.
					stopSVG = false;
					startSVGAnimation();
				break;
				case ELASTIC_DIALOG:
					startElasticAnimation();
				break;
	
			}
		}catch(Exception e){}
		
	}

	public void updateProgress(int percent) {
	}

}
