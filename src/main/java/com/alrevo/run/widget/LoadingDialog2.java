/*
 * Loading dialog with a custom style and layout that the user cannot dismiss, and that does
 * nothing when shown after its activity has begun finishing.
 */
package com.alrevo.run.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alrevo.run.R;

public class LoadingDialog2 extends Dialog {

    private final Context context;

    public LoadingDialog2(Context context){
        super(context, R.style.CustomLoading);
        this.context = context;
        setContentView(R.layout.custom_popup_loading);
        setCancelable(false);
    }


    @Override
    public void show() {
        // The cast requires the context to be an Activity.
        if(!((Activity)context).isFinishing())
            super.show();
    }
}
