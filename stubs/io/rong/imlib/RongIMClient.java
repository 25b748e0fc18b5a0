/*
 * Stand-in for RongCloud's IM client (io.rong.imlib.RongIMClient): no chat server can be reached
 * from this machine, so connect answers RC_NET_UNAVAILABLE on the main thread. Only a test's own
 * call to setConnectAnswer may make it answer otherwise.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static String connectAnswer;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, while the library sets up its IM client at this call.
     */
    public static void init(Context context) {
    }

    /** For tests only: a user id makes connect succeed with it; null restores the error. */
    public static void setConnectAnswer(String userId) {
        connectAnswer = userId;
    }

    public void connect(String token, final ConnectCallback callback) {
        final String userId = connectAnswer;
        status = userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId != null) {
                    callback.onSuccess(userId);
                } else {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public enum ErrorCode {
        /**
         * Only this code exists here; the library's ErrorCode lists many more.
         */
        RC_NET_UNAVAILABLE
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        /**
         * Never called by this stub.
         */
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Only three states here; the library's enum has more, such as NETWORK_UNAVAILABLE and
             * KICKED_OFFLINE_BY_OTHER_CLIENT.
             */
            CONNECTED, CONNECTING, DISCONNECTED
        }
    }
}
