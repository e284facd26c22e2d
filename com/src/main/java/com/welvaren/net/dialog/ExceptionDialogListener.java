package com.welvaren.net.dialog;

/**
 * What the force-update dialog's links and buttons ask for.
 */
public interface ExceptionDialogListener {
    void openHelp();

    void onDialogAction(int type, String text, int code);

    void exitApp();

    void relaunchGame();
}
