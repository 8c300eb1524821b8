/*
 * A list preference whose summary is a format string filled in with the selected entry's label.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SummaryListPreference extends ListPreference
{
	public SummaryListPreference(Context context)
	{
		this(context, null);
	}
	
    public SummaryListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary()
    {
        final CharSequence entry = getEntry();
        final CharSequence summary = super.getSummary();
        // Without both a summary and a selected entry the summary is null; summary "Mode: %s" with
        // entry "Dark" gives "Mode: Dark".
        return (summary != null && entry != null)
                ? String.format(summary.toString(), entry)
                : null;
    }
    
    @Override
    public void setValue(String value)
    {
        super.setValue(value);
        // Notifying the change makes the displayed summary refresh to the new entry.
        notifyChanged();
    }
}
