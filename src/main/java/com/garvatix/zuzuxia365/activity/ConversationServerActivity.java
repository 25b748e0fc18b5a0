/*
 * Hosts the IM kit's conversation fragment in a screen whose header shows the title passed as the
 * "title" query parameter of the intent's data URI. Back presses go to the fragment first, and the
 * activity finishes only when the fragment does not handle them.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationServerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (back != null) {
            back.setLeftImageViewClickListener(new SuperTextView.OnLeftImageViewClickListener() {
                @Override
                public void onClickListener(ImageView imageView) {
                    onBackPressed();
                }
            });
            // Reads the title from the intent's data URI, so this screen expects to be opened with
            // a URI.
            back.setCenterString(getIntent().getData().getQueryParameter("title"));
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation_server;
    }

    @Override
    public void onBackPressed() {
        // The fragment with id conversation must be a ConversationFragment; when its onBackPressed
        // returns true the press is consumed and the activity stays open.
        if (!((ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation)).onBackPressed()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
