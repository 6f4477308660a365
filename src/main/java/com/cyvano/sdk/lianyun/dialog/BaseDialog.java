/*
 * Gives SDK dialogs a shared setup: subclasses name their layout, and onCreate inflates it by
 * name, sets it as content, then calls initChildView.
 */
package com.cyvano.sdk.lianyun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.cyvano.sdk.common.SdkResourceUtils;

/**
 * Dialog without a title whose content is the layout named by getLayoutName(); the type "full"
 * opens it full screen.
 */
public abstract class BaseDialog extends Dialog {
    protected View rootView;
    protected Activity activity;

    public BaseDialog(Context context) {
        this(context, "");
    }

    public BaseDialog(Context context, String type) {
        // Theme 0 selects the context's default dialog theme for any type other than "full".
        super(context, "full".equals(type) ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : 0);
        // The context must be an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a null parent, the layout's root layout parameters are not applied.
        rootView = LayoutInflater.from(getContext()).inflate(SdkResourceUtils.getLayout(getContext(), getLayoutName()), null);
        setContentView(rootView);
        // Called last, so subclasses can look views up in rootView.
        initChildView();
    }

    public abstract void initChildView();

    public abstract String getLayoutName();

    protected abstract <T extends View> T getPaletteView(String aName);
}
