/*
 * Shows the share parameters held in ShareDemoUtils in a non-cancelable dialog that offers two
 * ways out. One button reports success straight to the share listeners on SdkProxyChannel, and the
 * other sends the text through Android's share chooser; both then dismiss the dialog. The static
 * fields are read once, when initChildView runs, so they must be set before that point.
 */
package com.cyvano.sdk.lianyun.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.common.SdkResourceUtils;
import com.cyvano.sdk.lianyun.dialog.BaseDialog;

import org.json.JSONObject;

public class ShareDemoDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvShareTitle;
    private TextView tvShareContent;
    private ImageView ivShare;
    private Button btShareGo;
    private Button btShareSystem;

    public ShareDemoDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        setCancelable(false);
        tvShareTitle = getPaletteView("tv_share_title");
        tvShareContent = getPaletteView("tv_share_content");
        ivShare = getPaletteView("iv_share_bit");
        btShareGo = getPaletteView("bt_share_go");
        btShareSystem = getPaletteView("bt_share_go_system");
        btShareGo.setOnClickListener(this);
        btShareSystem.setOnClickListener(this);

        // Empty fields leave the layout's own text in place.
        if (!ShareDemoUtils.shareTitle.isEmpty()) {
            tvShareTitle.setText(ShareDemoUtils.shareTitle);
        }
        if (!ShareDemoUtils.shareContent.isEmpty()) {
            tvShareContent.setText(ShareDemoUtils.shareContent);
        }
        LogUtil.i("ShareDemoUtils.shareBitmap:" + ShareDemoUtils.shareBitmap);
        // The source bitmap is recycled once the 150x150 copy exists, so
        // ShareDemoUtils.shareBitmap must be set again before it is used a second time. Scaling
        // may return the source itself, which is then shown and not recycled.
        if (ShareDemoUtils.shareBitmap != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(ShareDemoUtils.shareBitmap, 150, 150, true);
            if (bitmap != ShareDemoUtils.shareBitmap)
                ShareDemoUtils.shareBitmap.recycle();
            ivShare.setImageBitmap(bitmap);
        }
    }

    @Override
    protected <T extends View> T getPaletteView(String aName) {
        return rootView.findViewById(SdkResourceUtils.getId(getContext(), aName));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the fields set in initChildView.
        if (v == btShareGo) {
            if (SdkProxyChannel.getInstance().shareListener != null) {
                SdkProxyChannel.getInstance().shareListener.onSuccess("");
            }

            if (SdkProxyChannel.getInstance().getShareInfoListener != null) {
                try {
                    // The info listener gets a JSON object whose share_id and from_uid are fixed
                    // strings and whose game is the configured game code.
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("share_id", "4681");
                    callbackData.put("game", SdkConf.getInstance().getGameCode());
                    callbackData.put("from_uid", "12_291_1");
                    // shareExtraMessage is nested as an object when it parses as JSON, e.g.
                    // {"a":1} appears as {"a":1} under query; otherwise, including the empty
                    // default, it is stored as a plain string.
                    try {
                        callbackData.put("query", new JSONObject(ShareDemoUtils.shareExtraMessage));
                    } catch (Exception e) {
                        callbackData.put("query", ShareDemoUtils.shareExtraMessage);
                    }
                    SdkProxyChannel.getInstance().getShareInfoListener.onSuccess(callbackData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dismiss();
        } else if (v == btShareSystem) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Fields are joined with newlines, so an empty field leaves a blank line in the shared
            // text.
            intent.putExtra(Intent.EXTRA_TEXT, ShareDemoUtils.shareTitle + "\n" + ShareDemoUtils.shareContent + "\n" + ShareDemoUtils.shareUrl + "\n" + ShareDemoUtils.shareExtraMessage);
            activity.startActivity(Intent.createChooser(intent, "分享"));
            // Success is reported as soon as the chooser is started, before the user picks or
            // cancels a target.
            if (SdkProxyChannel.getInstance().shareListener != null) {
                SdkProxyChannel.getInstance().shareListener.onSuccess("分享成功");
            }
            dismiss();

        }


    }

    @Override
    public String getLayoutName() {
        return "dialog_share_demo";
    }

}
