/*
 * Builds an AlertDialog, without showing it, that sends the user to a store search or, in Kill
 * mode, to a purchase web page. Every resource is resolved by name at runtime against the calling
 * package, so the layout, strings and icon must exist under these names in whichever app uses this
 * class. The caller must show the returned dialog.
 */
package com.welsalin.commons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

//Dialog to launch play store or purchase page

public final class checkDialog 
{
	public Dialog setupDialog(final Context context, final Boolean Kill)
	{
		int check_body, checkok, checkcancel, bodyText, title, icon;
		
		int layout = context.getResources().getIdentifier("check_entry", "layout", context.getPackageName());
		checkok = context.getResources().getIdentifier("check_ok", "string", context.getPackageName());
		checkcancel = context.getResources().getIdentifier("check_later", "string", context.getPackageName());
		bodyText = context.getResources().getIdentifier("body_text", "id", context.getPackageName());
		title = context.getResources().getIdentifier("check_upgradetitle", "string", context.getPackageName());
		icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
	    View checkView = LayoutInflater.from(context).inflate(layout, null);	
	    TextView body = (TextView)checkView.findViewById(bodyText);
	    
	    // Kill swaps the title, the body text and the negative-button label; otherwise the body
	    // keeps the layout's own text.
	    if (Kill)
	    {
	    	check_body = context.getResources().getIdentifier("check_killversion", "string", context.getPackageName());
	    	checkcancel = context.getResources().getIdentifier("check_popcrowd", "string", context.getPackageName());
	    	title = context.getResources().getIdentifier("check_killtitle", "string", context.getPackageName());
	    	body.setText(check_body);
		}
	    
		AlertDialog.Builder checkBuilder = new AlertDialog.Builder(context);
		checkBuilder.setView(checkView);
		checkBuilder.setIcon(icon);
		checkBuilder.setTitle(title);
		// The positive button always opens a store search through an ACTION_VIEW intent with a
		// market URI.
		checkBuilder.setPositiveButton(checkok, new DialogInterface.OnClickListener() 
    	{
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	String MY_MARKET_APP = "Brightfield";
	        	Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	        	marketLaunch.setData(Uri.parse("market://search?q="+MY_MARKET_APP));
	        	context.startActivity(marketLaunch);
	        }
	    });
		// The negative button opens the purchase page only in Kill mode; otherwise clicking it
		// just closes the dialog.
		checkBuilder.setNegativeButton(checkcancel, new DialogInterface.OnClickListener()
		{ 
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	if (Kill)
			   	{
	        		Intent webLaunch = new Intent(Intent.ACTION_VIEW);
	        		webLaunch.setData(Uri.parse("http://www.brightfield.example/purchase"));
			   		context.startActivity(webLaunch);
	        	}
	        }
	    });
	    return checkBuilder.create();
	}
    
}
