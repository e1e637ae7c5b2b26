/*
 * Stand-in for the unserved lovely-dialog library: the dialog that hosts a custom view; the app
 * only keeps one and dismisses it.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;

public class LovelyCustomDialog extends AbstractLovelyDialog<LovelyCustomDialog> {

    public LovelyCustomDialog(Context context, int themeRes) {
        super(context, themeRes);
    }
}
