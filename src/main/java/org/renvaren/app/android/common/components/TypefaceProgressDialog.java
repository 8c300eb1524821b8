/*
 * A progress dialog that, once created, puts a given typeface on its message text view when both
 * the view and the typeface are present.
 */
package org.renvaren.app.android.common.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class TypefaceProgressDialog extends ProgressDialog
{
	private Typeface typeface;
	
	public TypefaceProgressDialog(Context context, Typeface typeface) 
	{
		super(context);
		this.typeface = typeface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The message view is looked up after super.onCreate, which builds the dialog's layout.
		TextView tv = (TextView) this.findViewById(android.R.id.message);
		if (tv != null && this.typeface != null)
		{
			tv.setTypeface(this.typeface);
		}
	}
}
