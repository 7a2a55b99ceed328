/*
 * Builds a titleless dialog from a custom layout that shows a message and one or two buttons and
 * reports which button was pressed through an optional callback. The dialog is returned without
 * being shown.
 */
package jalrira.com.imworking.ui_components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jalrira.com.imworking.R;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

public class CustomAlertDialogBuilder {

    public static Dialog build(Context context, String message, Action<Boolean> callBack, String action1, String action2) {
        // -1 means no colour override.
        return build(context,message,callBack,action1,action2,-1);
    }

    public static Dialog build(Context context, String message, final Action<Boolean> callBack, String action1, String action2, int btn1BackgroundColor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custome_alert_layout);
        TextView messageTxt = dialog.findViewById(R.id.dialog_message);
        Button dialogButton = dialog.findViewById(R.id.positive_btn);
        Button cancelBtn = dialog.findViewById(R.id.negative_btn);

        // Change button color
        if (btn1BackgroundColor != -1) {
            // Any colour whose int is -1, such as opaque white (0xFFFFFFFF), counts as no override
            // and leaves the layout's background.
            dialogButton.setBackgroundColor(btn1BackgroundColor);
        }

        messageTxt.setText(message);
        // An empty label keeps the button text from the layout.
        if (Strings.notEmpty(action1)) {
            dialogButton.setText(action1);
        }
        // Without a second label the second button is hidden, leaving a single-button dialog.
        if (Strings.notEmpty(action2)) {
            cancelBtn.setText(action2);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button reports true and the second false; either way the dialog is
                // dismissed afterwards. Closing it any other way calls no callback.
                if (callBack != null) {
                    callBack.call(true);
                }
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.call(false);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
