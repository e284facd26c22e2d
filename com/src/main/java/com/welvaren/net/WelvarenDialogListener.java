package com.welvaren.net;

import android.os.Bundle;

/**
 * Gets the result of a login dialog: the login bundle, a cancel, or what went wrong.
 */
public interface WelvarenDialogListener {
    void onComplete(Bundle values);

    void onCancel();

    void onError(DialogError e);

    void onWelvarenException(WelvarenException e);
}
