// Stand-in for the Tapjoy offer wall service (not rebuilt): the answer to setUserID.
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
