// Stand-in for the Tapjoy offer wall service (not rebuilt): the answer to connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure(int errorCode, String errorMessage);
}
