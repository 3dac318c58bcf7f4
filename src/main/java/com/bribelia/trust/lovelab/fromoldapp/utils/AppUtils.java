/*
 * Static helpers for the UI: a network check, a local-time date string, logging, toasts, share
 * text, email and password checks, and many setFont overloads. The font methods read the light,
 * black, regular or Lucida typeface from MyApplication into the static tf fields on every call,
 * then apply it to the given view; most of them swallow exceptions, so a missing view or font
 * leaves the view unchanged. The array and map variants loop and delegate to the single-view
 * overloads, and Java picks the most specific view type among those. Loading the class first calls
 * MyApplication.getInstance().
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

public final class AppUtils {
	static boolean viewed = false;
	static ProgressDialog pDialog;
	static Bitmap bitmap;
	//Setting up fonts
	
	static Typeface tfRegular, tfLucida, tfBlack,tfLight;

	// Touch the application singleton when the class is loaded
	static {
		MyApplication.getInstance();
	}

	/**
	 * Returns true as soon as any reported network is in CONNECTED state, otherwise false. A toast
	 * appears only when the manager returns a null network list, not when the list simply holds no
	 * connected entry.
	 */
	public static final boolean isConnectedToInternet(Context context) {
		boolean isOnline = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			} else {
				postAToast(context, "Please check you Internet connection");
			}
		}
		return isOnline;
	}

	/**
	 * Builds the local wall-clock time as MM/dd HH:mm by adding the default zone's offset to the
	 * instant and then formatting in UTC; any exception yields an empty string.
	 */
	public static String getDateCurrentTimeZone(long timestamp) {
        String str_date = "";
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp);
            // Example: timestamp 0 in a zone at UTC+2 becomes 7,200,000 ms, which formats as 01/01
            // 02:00.
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
            // Formatting in UTC stops the formatter from applying the zone offset a second time on
            // top of the shift above.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date shiftedDate = calendar.getTime();
            str_date = sdf.format(shiftedDate);
        } catch (Exception e) {
        }
        return str_date;
    }

	/**
	 * Tag and message are joined with no separator before going to Logger.debug.
	 */
	public static final void log(String Tag, String msg) {
			Logger.debug(Tag + msg);
	}

	public static final void postAToast(Context context, String msgTxt) {
		Toast.makeText(context, msgTxt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shared static array that every shareMyCodeString call replaces; callers holding an earlier
	 * result keep the old array.
	 */
	public static String[] SHARE_MY_CODE;

	/**
	 * Returns two strings: index 0 is an invitation line naming the user, index 1 a message that
	 * embeds verifyCode in a profile link.
	 */
	public static String[] shareMyCodeString(String userName, String verifyCode) {
		SHARE_MY_CODE = new String[2];
		SHARE_MY_CODE[0] = userName + " wants you to join Heart Hub.";
		SHARE_MY_CODE[1] = "You can see I'm verified by Heart Hub at http://hearthub.example/u/" + verifyCode + " Download the app, verify yourself for free and request a match with me to chat.";

		return SHARE_MY_CODE;
	}

	/**
	 * Null or empty input fails; otherwise the whole string must match Android's EMAIL_ADDRESS
	 * pattern.
	 */
	public static final boolean validateEmail(String email) {
		if (StringUtils.isNullOrEmpty(email))
			return false;

		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Only length is checked, so "abc" passes and "ab" fails; the argument must be non-null.
	 */
	public static final boolean validatePassword(String password) {
		return password.length() >= 3;
	}

	
	/**
	 * Passes a null context, which the FancyButton overload never reads.
	 */
	public static void setFont(FancyButton btn, boolean isBold){
		setFont(null, btn, isBold);
	}
	/**
	 * Sets the font by asset path, Lato Black when bold and Lato Light otherwise; errors from
	 * loading the asset are ignored.
	 */
	public static void setFont(Context ctx, FancyButton btn, boolean isBold){
		try{
			if(isBold){
				btn.setCustomTextFont("fonts/lato_black.ttf");
			}else{
				btn.setCustomTextFont("fonts/lato_light.ttf");
			}
		}catch(Exception e){}
	}

	/**
	 * Applies the black typeface when bold and the light one otherwise; both are re-read from
	 * MyApplication on each call.
	 */
	public static <T extends TextView> void setFont(Context ctx, T view, boolean isBold){
		try{
			tfLight = MyApplication.getTfLight();
			tfBlack = MyApplication.getTfBlack();
			if(isBold){
				view.setTypeface(tfBlack);
			}else{
				view.setTypeface(tfLight);
			}
		}catch(Exception e){
		}
    }
	/**
	 * Same as the TextView form; Java selects this overload for EditText arguments because it is
	 * more specific.
	 */
	public static <T extends EditText> void setFont(Context ctx, T edit, boolean isBold){
		try{
			tfLight = MyApplication.getTfLight();
			tfBlack = MyApplication.getTfBlack();
			if(isBold){
				edit.setTypeface(tfBlack);
			}else{
				edit.setTypeface(tfLight);
			}
		}catch(Exception e){
		}
    }
	/**
	 * Same as the TextView form; Java selects this overload for Button arguments because it is
	 * more specific.
	 */
	public static <T extends Button> void setFont(Context ctx,T btn, boolean isBold){
		try{
			tfLight = MyApplication.getTfLight();
			tfBlack = MyApplication.getTfBlack();
			if(isBold){
				btn.setTypeface(tfBlack);
			}else{
				btn.setTypeface(tfLight);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Styles only the first non-null view in the order tv, edTxt, btn and ignores the rest. isBold
	 * is unboxed, so a null flag throws an exception that the catch absorbs; the final branch also
	 * throws and is absorbed when all three views are null.
	 */
	public static void setFont(Activity act, TextView tv, EditText edTxt,Button btn, Boolean isBold) {
		try
       	{
	        	tfLight = MyApplication.getTfLight();
	        	tfBlack = MyApplication.getTfBlack();
	        	if (isBold && tv!=null) {
	        		tv.setTypeface(tfBlack);
				}
	        	else if (!isBold && tv!=null) {
	        		tv.setTypeface(tfLight);
				}
	        	else if (isBold && edTxt!=null) {
	        		edTxt.setTypeface(tfBlack);
				}
	        	else if (!isBold && edTxt!=null) {
	        		edTxt.setTypeface(tfLight);
				}
	        	else if (isBold && btn!=null) {
	        		btn.setTypeface(tfBlack);
				}
	        	else {
	        		btn.setTypeface(tfLight);
				}
         }catch(Exception e)
         {
        	 
         }
    }
	
	/**
	 * Context variant with the same first-non-null rule as the Activity form.
	 */
	public static void setFont(Context ctx, TextView tv, EditText edTxt,Button btn, Boolean isBold){
		try{
			tfLight = MyApplication.getTfLight();
			tfBlack = MyApplication.getTfBlack();
			if (isBold && tv!=null) {
        		tv.setTypeface(tfBlack);
			}
        	else if (!isBold && tv!=null) {
        		tv.setTypeface(tfLight);
			}
        	else if (isBold && edTxt!=null) {
        		edTxt.setTypeface(tfBlack);
			}
        	else if (!isBold && edTxt!=null) {
        		edTxt.setTypeface(tfLight);
			}
        	else if (isBold && btn!=null) {
        		btn.setTypeface(tfBlack);
			}
        	else {
        		btn.setTypeface(tfLight);
			}
	    }catch(Exception e){
	
	    }
	}

	/**
	 * A null button is left untouched. There is no try block, so any exception reaches the caller,
	 * including a null isBold failing on unboxing.
	 */
	public static void setFont(Context ctx, RadioButton btn, Boolean isBold){
		tfLight = MyApplication.getTfLight();
		tfBlack = MyApplication.getTfBlack();

		if (!isBold && btn!=null){
			btn.setTypeface(tfLight);
		}else if (isBold && btn!=null){
			btn.setTypeface(tfBlack);
		}
	}
	
	/**
	 * The context is not used and a null view is skipped.
	 */
	public static void setLucidaFont(Context context, TextView tv) {

		tfLucida = MyApplication.getTfLucida();
		if (tv != null)
			tv.setTypeface(tfLucida);
	}

	/**
	 * Sets the regular typeface on the first non-null of tv, edTxt and btn only; if all three are
	 * null, nothing happens.
	 */
	public static void setRegFont(Context context, TextView tv, EditText edTxt, Button btn) {
		tfRegular = MyApplication.getTfRegular();
		if (tv != null) {
			tv.setTypeface(tfRegular);
		} else if (edTxt != null) {
			edTxt.setTypeface(tfRegular);
		} else if (btn != null) {
			btn.setTypeface(tfRegular);
		}
	}
	
	/**
	 * Applies each entry's flag to its view; null keys are skipped and a null flag counts as not
	 * bold. Because the catch sits outside the loop, any exception skips the remaining entries.
	 */
	public static <T extends TextView> void setFontBulkTV(Context ctx,  Map<T, Boolean> data){
		try{
			    for (Map.Entry<T, Boolean> pairs : data.entrySet()) {
			    	TextView tv = pairs.getKey();
			    	Boolean isBold = pairs.getValue();
			    	if(tv!=null){
			    		setFont(ctx,tv,isBold != null ? isBold : false);
			    	}
			    }
		}catch(Exception e){}
	}
	
	/**
	 * Each element goes through the TextView overload, whose own catch absorbs a null element; a
	 * null array ends the method silently.
	 */
	public static <T extends TextView> void setFont(Context ctx, T[] tvs, boolean isBold){
		try{
			for(T tv: tvs){
				setFont(ctx, tv, isBold);
			}
		}catch(Exception e){}
	}
	/**
	 * Each element is routed to the EditText overload.
	 */
	public static <T extends EditText> void setFont(Context ctx, T[] edtSs, boolean isBold){
		try{
			for(T edt: edtSs){
				setFont(ctx, edt, isBold);
			}
		}catch(Exception e){}
	}
	/**
	 * Each element is routed to the Button overload.
	 */
	public static <T extends Button> void setFont(Context ctx, T[] btns, boolean isBold){
		try{
			for(T btn: btns){
				setFont(ctx, btn, isBold);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Same entry rules as setFontBulkTV, sent to the EditText overload.
	 */
	public static <T extends EditText> void setFontBulkET(Context ctx,  Map<T, Boolean> data){
		try{
			    for (Map.Entry<T, Boolean> pairs : data.entrySet()) {
			    	EditText edt = pairs.getKey();
			    	Boolean isBold = pairs.getValue();
			    	if(edt!=null){
			    		setFont(ctx,edt,isBold != null ? isBold : false);
			    	}
			    }
		}catch(Exception e){}
	}
	/**
	 * Same entry rules as setFontBulkTV, sent to the Button overload.
	 */
	public static <T extends Button> void setFontBulkBT(Context ctx,  Map<T, Boolean> data){
		try{
			    for (Map.Entry<T, Boolean> pairs : data.entrySet()) {
			    	Button btn = pairs.getKey();
			    	Boolean isBold = pairs.getValue();
			    	if(btn!=null){
			    		setFont(ctx,btn,isBold != null ? isBold : false);
			    	}
			    }
		}catch(Exception e){}
	}

}
