/*
 * Stand-in for RongCloud's conversation screen (io.rong.imkit.fragment.ConversationFragment): the
 * chat service can't be reached from this machine, so the conversation opens empty.
 */
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无消息");
        return empty;
    }

    /** The empty conversation has nothing of its own to close. */
    public boolean onBackPressed() {
        return false;
    }
}
