/*
 * Stand-in for RongCloud's IM kit (io.rong.imkit.RongIM): the chat service can't be reached from
 * this machine, so connect reports an error unless a test sets another answer, and a chat opens
 * empty in ConversationServerActivity through the app's rong:// intent filter.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongIMClient.init(context);
    }

    /** Answers on the main thread: an error, or what a test set with RongIMClient.setConnectAnswer. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public void logout() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * info is ignored here; the library passes it, as customer-service info, on to the
     * conversation it opens.
     */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title, Object info) {
        if (context == null) {
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/customer_service").buildUpon()
                .appendQueryParameter("targetId", customerServiceId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
