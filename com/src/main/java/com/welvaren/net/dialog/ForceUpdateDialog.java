/*
 * Builds a dialog from plain views in code that the user cannot cancel, and switches it between
 * two states. reset shows only the progress bar, and showMessage hides the bar and shows the
 * message and the button row. The network button reports the type and code stored by the latest
 * showMessage call. showDetail adds the detail line, and a click anywhere on that line calls
 * openHelp.
 */
package com.welvaren.net.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaren.net.PluginDownloadTask;

/**
 * The force-update dialog, built in code: a progress bar while the check runs, then the message
 * with its buttons and a detail line that links to customer service.
 */
@SuppressWarnings("deprecation")
public class ForceUpdateDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView detailView;
    private final LinearLayout buttons;
    private final Button networkButton;
    /**
     * Stored by showMessage and read when the network button is clicked.
     */
    private int type;
    private int code;

    public ForceUpdateDialog(Activity activity, final ExceptionDialogListener listener) {
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Setting the max to 100 makes setProgress values read as percentages, so 42 fills 42% of
        // the bar.
        progressBar.setMax(100);
        messageView = new TextView(activity);
        detailView = new TextView(activity);
        detailView.setOnClickListener(v -> listener.openHelp());
        buttons = new LinearLayout(activity);
        // The lambda reads type and code when clicked, not when it is built, so it always reports
        // the latest showMessage values.
        networkButton = addButton(buttons, "授权网络", v -> listener.onDialogAction(type, "授权网络", code));
        addButton(buttons, "重新加载", v -> listener.relaunchGame());
        addButton(buttons, "退出游戏", v -> listener.exitApp());

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not dp, so it looks smaller on dense screens.
        root.setPadding(48, 48, 48, 48);
        root.addView(progressBar);
        root.addView(messageView);
        root.addView(detailView);
        root.addView(buttons);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The back key and outside touches do not close it, so only dismiss or a button action
        // ends the dialog.
        dialog.setCancelable(false);
    }

    private static Button addButton(LinearLayout row, String text, View.OnClickListener onClick) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        row.addView(button);
        return button;
    }

    /**
     * Shows the dialog in its progress state.
     */
    public void reset() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        buttons.setVisibility(View.GONE);
        // Visibility is set before show, so the dialog never appears with the previous message
        // still visible.
        dialog.show();
    }

    public void setProgress(Integer progress) {
        if (progress != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * msg may carry font tags. "授权网络" shows only for CODE_NETWORK_NOT_AUTHORIZED.
     */
    public void showMessage(String msg, int type, int code) {
        this.type = type;
        this.code = code;
        progressBar.setVisibility(View.GONE);
        // The text is parsed as HTML, so a message such as <font color='red'>...</font> shows
        // colored.
        messageView.setText(Html.fromHtml(msg));
        messageView.setVisibility(View.VISIBLE);
        networkButton.setVisibility(code == PluginDownloadTask.CODE_NETWORK_NOT_AUTHORIZED ? View.VISIBLE : View.GONE);
        buttons.setVisibility(View.VISIBLE);
        dialog.show();
    }

    public void showDetail(String text) {
        // escapeHtml keeps the caller's text literal, so "a<b" shows as typed; only the appended
        // underlined part is markup.
        detailView.setText(Html.fromHtml(Html.escapeHtml(text) + " <u>联系客服</u>"));
        detailView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
