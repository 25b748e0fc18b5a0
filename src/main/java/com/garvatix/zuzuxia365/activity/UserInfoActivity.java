/*
 * Loads the signed-in user's profile when the screen opens and lets the user change the avatar,
 * nickname or mobile number. The token is read once in onCreate, before the first request, and
 * every request here sends it. Responses from both the load and the update go through
 * handleUserInfo, which fills the three rows. A successful update also hands the returned account
 * to MyApplication and to EventBus subscribers. The mobile row does not call the server; it reads
 * the number back from the user/setMobile event instead.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.UserApi;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.UserEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.StringWrapper;
import com.garvatix.zuzuxia365.util.FileUtils;
import com.garvatix.zuzuxia365.util.ImagePickerImageLoader;
import com.garvatix.zuzuxia365.widget.imageloader.transform.CircleCropTransform;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The account's profile: avatar, nickname and mobile number, loaded from user/info. The avatar
 * and the nickname are changed through user/setInfo, which always sends the nickname and sends
 * the avatar file only when a new one was picked. The number is changed in ChangeMobileActivity,
 * whose StringWrapper brings the new one back here.
 */
public class UserInfoActivity extends EventBusActivity {

    @BindView(R.id.user_avatar)
    ImageView userAvatar;
    @BindView(R.id.user_nickname)
    TextView userNickname;
    @BindView(R.id.user_mobile)
    TextView userMobile;

    /**
     * Taken from MyApplication only in onCreate, so a token that changes later is not seen by this
     * screen.
     */
    String token;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before loadUserInfo, because that request sends the token.
        token = ((MyApplication) getApplication()).getToken();
        loadUserInfo();
    }

    @OnClick({R.id.user_avatar_layout, R.id.user_nickname_layout, R.id.user_mobile_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.user_avatar_layout:
                pickAvatar();
                break;
            case R.id.user_nickname_layout:
                showNicknameDialog();
                break;
            case R.id.user_mobile_layout:
                Intent intent = new Intent(this, ChangeMobileActivity.class);
                // This is the number the row shows right now, which may be one set by
                // onMobileChanged rather than by the last server reply.
                intent.putExtra("oldPhone", userMobile.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * The new number, posted by ChangeMobileActivity after user/setMobile succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMobileChanged(StringWrapper mobile) {
        // ThreadMode.MAIN delivers this on the UI thread, so the TextView can be touched directly.
        // Only the row changes; the account stored in MyApplication is left as it is.
        userMobile.setText(mobile.value);
    }

    private void loadUserInfo() {
        // The request runs on a new thread and its result is observed on the main thread, so
        // handleUserInfo may touch views. On an error the stack trace is only printed and the rows
        // keep their layout defaults.
        disposables.add(apiFactory.create(UserApi.class).getUserInfo(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<UserEntity>() {
                    @Override
                    public void onNext(UserEntity userEntity) {
                        handleUserInfo(userEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Sends the nickname, and the avatar when avatarPath is not null.
     */
    private void updateUserInfo(String nickname, String avatarPath) {
        // With a null avatarPath the part stays null and is passed as null, so the call carries
        // only the nickname.
        MultipartBody.Part avatarPart = null;
        if (avatarPath != null) {
            File avatarFile = new File(avatarPath);
            // The form field is "avatar". The part's file name and its media type both come from
            // the picked file's name, through FileUtils.getMimeType.
            avatarPart = MultipartBody.Part.createFormData("avatar", avatarFile.getName(),
                    RequestBody.create(MediaType.parse(FileUtils.getMimeType(avatarFile.getName())), avatarFile));
        }
        // The nickname is always sent as a text/plain part. When only the avatar changes, the
        // caller passes the nickname the row currently shows, so it is sent back unchanged.
        disposables.add(apiFactory.create(UserApi.class)
                .updateUserInfo(token, RequestBody.create(MediaType.parse("text/plain"), nickname), avatarPart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<UserEntity>() {
                    @Override
                    public void onNext(UserEntity userEntity) {
                        // Only code 0 updates the stored account and posts the event. The account
                        // is set on MyApplication before the AccountWrapper goes out.
                        if (userEntity.getCode() == 0) {
                            Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The saved account and the Mine tab take the changed profile.
                            ((MyApplication) getApplication()).setAccount(userEntity.getData());
                            EventBus.getDefault().post(new AccountWrapper(userEntity.getData()));
                        }
                        // This runs for every reply. Code 0 redraws the rows from the returned
                        // account, and any other code shows the server's msg.
                        handleUserInfo(userEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network or parse failure leaves the rows unchanged and shows the
                        // failure toast.
                        t.printStackTrace();
                        Toast.makeText(UserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Code 0 shows the account it carries; any other code shows the server's message.
     */
    private void handleUserInfo(UserEntity userEntity) {
        if (userEntity.getCode() == 0) {
            AccountEntity.Account account = userEntity.getData();
            userNickname.setText(account.getNickname());
            userMobile.setText(account.getMobile());
            // The shared imageOptions builder gets the avatar URL, a circle crop and the target
            // view before build() produces the load request.
            imageLoader.loadImage(this, imageOptions.url(account.getAvatar())
                    .transformation(new CircleCropTransform(this)).imageView(userAvatar).build());
            // imageOptions is shared by the screen's loads, so the crop goes again.
            imageOptions.transformation(null);
        } else {
            // On a non-zero code getData() is never read, so a reply without data is handled here
            // without touching the rows.
            Toast.makeText(this, userEntity.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showNicknameDialog() {
        // The field starts with the current nickname. setSelection puts the cursor at the end: for
        // "Tom" it goes to index 3.
        final EditText input = new EditText(this);
        input.setText(userNickname.getText());
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(this)
                .setTitle("修改昵称")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed before the empty check, so an input of only spaces
                        // is rejected like an empty one. The dialog closes either way, because the
                        // positive button dismisses it.
                        String nickname = input.getText().toString().trim();
                        if (TextUtils.isEmpty(nickname)) {
                            Toast.makeText(UserInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // A null avatarPath sends only the nickname.
                            updateUserInfo(nickname, null);
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the picker for one image, without cropping.
     */
    private void pickAvatar() {
        // ImagePicker is a shared instance, so its loader, single mode and no-crop settings are
        // set again each time before the picker opens.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        // 123 is the request code that onActivityResult checks for.
        startActivityForResult(new Intent(this, ImageGridActivity.class), 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass: a cancelled pick, another request code or a null intent
        // changes nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 123 && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && !images.isEmpty()) {
                // Only the first image is used, and the nickname shown in its row is sent with it.
                updateUserInfo(userNickname.getText().toString(), images.get(0).path);
            }
        }
    }
}
