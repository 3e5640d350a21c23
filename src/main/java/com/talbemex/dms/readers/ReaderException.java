/*
 * Checked exception whose message is either the given text or a string resource resolved through
 * the application context.
 */
package com.talbemex.dms.readers;

import androidx.annotation.StringRes;

import com.talbemex.dms.internal.SdkInitProvider;

public class ReaderException extends Exception
{
    public ReaderException(String msg)
    {
        super(msg);
    }

    public ReaderException(@StringRes int stringResId)
    {
        super(SdkInitProvider.getAppContext().getResources().getString(stringResId));
    }
}
