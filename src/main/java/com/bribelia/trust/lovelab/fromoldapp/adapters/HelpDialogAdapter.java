/*
 * Renders the help dialog's option labels, inflating a fresh helpdialoglistitems row for each
 * position, and greys the "Report Profile" option while the app is in guest mode.
 */
package com.bribelia.trust.lovelab.fromoldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

//Adapter for the options list of the help dialog.
public class HelpDialogAdapter extends ArrayAdapter<String> {

	Context mContext;
	String[] helptext;
	
	private boolean isGuestMode = false;



	public HelpDialogAdapter(Context context, String[] title) {
		super(context, R.layout.addphoto_items, title);
		this.mContext = context;
		this.helptext = title;
		// Read once at construction from SharedPrefs with default true, so a missing key counts as
		// guest mode; a later change of mode needs a new adapter.
		isGuestMode = SharedPrefs.getBoolean("is_guest_mode",true);
	}

	@Override
	public int getCount() {
		// Counts helptext, so after setData the count follows the new array rather than the one
		// given to the superclass.
		return helptext.length;
	}

	public void setData(String[] data1) {
	this.helptext = data1; 
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no grey color from an
		// earlier option carries over.
		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.helpdialoglistitems, parent, false);
        TextView textview = (TextView) view1.findViewById(R.id.helptxt);
		textview.setText(helptext[position]);
		
		String currentOption = helptext[position];
		if(currentOption!=null){
			if(currentOption.equals("View Tutorial")){
				
			}
			if(isGuestMode){
				// Case-insensitive match, e.g. "report profile" is greyed as well.
				if(currentOption.equalsIgnoreCase("Report Profile")){
					textview.setTextColor(AppConstants.COLOR_LIGHT_GREY);
				}
			}
		}
		
		return view1;
	}
	
	public void greyOutText(){
		
	}
}
