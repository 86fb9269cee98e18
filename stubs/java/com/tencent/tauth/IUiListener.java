// Stand-in for the Tencent Open SDK (QQ) callback interface: written from this app's calls only.
package com.tencent.tauth;

/**
 * Receives the result of a stand-in {@link Tencent} or {@link com.tencent.connect.UserInfo}
 * call. Results are delivered on the main thread.
 */
public interface IUiListener {

    /** The call succeeded; {@code response} is an {@link org.json.JSONObject}. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
