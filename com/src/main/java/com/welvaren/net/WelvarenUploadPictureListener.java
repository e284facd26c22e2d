/*
 * Upload callbacks for uploadPicture; each listener is set on the UploadHandler that is passed to
 * the base.
 */
package com.welvaren.net;

public interface WelvarenUploadPictureListener {
    void onStart();

    void onLoading(int current, int total);

    void onSuccess(String result);

    void onFailure(String msg);
}
