/*
 * Lets the user write a post, attach up to five picked images, optionally share it, and then
 * publishes it. Picked images are compressed on a background thread, and messageHandler brings
 * each pass result back to the main thread. From there uploadImages sends the files, and
 * publishComment posts the text with the returned URLs. The submit click can come before, during
 * or after that chain; imagesChanged, uploadSucceeded and submitPending decide whether it
 * publishes at once, waits for the upload callback to publish, or starts a new compression. The
 * grid shows imageUris, which follows selectedImages with an add tile at the end while fewer than
 * five are chosen, and the screen closes through finishWithSuccess once the publish has succeeded
 * and any share started by the submit has ended.
 */
package com.garvatix.zuzuxia365.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.api.DiscoverApi;
import com.garvatix.zuzuxia365.event.DiscoverEvent;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentUploadEntity;
import com.garvatix.zuzuxia365.util.FileUtils;
import com.garvatix.zuzuxia365.util.ImageCompressor;
import com.garvatix.zuzuxia365.util.ImagePickerImageLoader;
import com.garvatix.zuzuxia365.util.KeyboardUtil;
import com.garvatix.zuzuxia365.widget.MyGridView;
import com.garvatix.zuzuxia365.widget.ShareView;
import com.classichu.lineseditview.LinesEditView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The fields title, apiFactory, disposables, imageLoader and imageOptions are not declared here
 * and come from BaseActivity; the three view fields are filled by DiscoverActivity_ViewBinding.
 */
public class DiscoverActivity extends BaseActivity {


    /**
     * Multi-line editor whose content text is the post body; a submit with empty text is refused
     * with a toast.
     */
    @BindView(R.id.et_app)
    LinesEditView etApp;
    @BindView(R.id.gv_app)
    MyGridView gvApp;
    /**
     * Done button, made visible when the editor gains focus and hidden again by its own click,
     * which also hides the keyboard.
     */
    @BindView(R.id.wancheng)
    TextView wancheng;
    /**
     * Maps an image name to its place in compressedPaths (the upload order) when it was deleted
     * while no compression was running. publishComment leaves out the uploaded URLs at these
     * positions; a new compression pass clears it.
     */
    HashMap<String, Integer> removedIndexes;
    /**
     * Images returned by the picker, in picker order; compression passes copy it, and grid
     * deletions remove from it by position.
     */
    ArrayList<ImageItem> selectedImages;
    /**
     * Grid content: one file URI per selected image, then placeholderUri while fewer than
     * maxImages are chosen. A size above one is the test for "at least one image" before sharing.
     */
    ArrayList<Uri> imageUris;
    /**
     * Compared by reference (==) in the grid, so the instance put into imageUris must be this one.
     */
    Uri placeholderUri;
    /**
     * Paths produced by the latest compression pass, in selection order; uploadImages builds one
     * upload part per entry.
     */
    ArrayList<String> compressedPaths;
    ArrayList<MultipartBody.Part> uploadParts;
    /**
     * URLs from the latest successful upload reply, in reply order; publishComment filters them
     * against removedIndexes.
     */
    ArrayList<String> uploadedUrls;
    ImageAdapter imageAdapter;
    String cacheDir;
    String token;
    ProgressDialog progressDialog;
    /**
     * Share targets toggled by the three check boxes; a platform is recorded only while the grid
     * holds at least one image.
     */
    ArrayList<SHARE_MEDIA> selectedPlatforms;
    ShareView shareDialog;
    /**
     * True while a pass runs; the delete handler uses it to choose between restarting compression
     * and recording a removed position.
     */
    boolean compressing = false;
    /**
     * Blocks a second submit until the publish call ends or a failure resets it.
     */
    boolean submitting = false;
    /**
     * Set when the picker returns new images and cleared when an upload ends or a pass fails;
     * while set, a submit waits for the upload callback to publish.
     */
    boolean imagesChanged = false;
    /**
     * Marks a submit that is waiting for compression or upload; the upload callback publishes only
     * when it is set.
     */
    boolean submitPending = false;
    /**
     * True after an upload returned code 0; a later submit with no image change then publishes at
     * once.
     */
    boolean uploadSucceeded = false;
    /** Set when the publish succeeds; a share that ends after it closes the screen. */
    boolean published = false;
    /** Set when the share of the last submit has ended; the publish reply then closes the screen. */
    boolean shareEnded = false;
    /**
     * Used both as the picker's select limit and as the image count at which the add tile leaves
     * the grid.
     */
    final int maxImages = 5;
    /**
     * Raised while the picker is open; a pass that sees it at its next image fails with message 0.
     */
    private boolean listLocked = false;
    /**
     * Counts compression passes. A pass stops at its next image once a newer one has started (or
     * the screen is destroyed), and its message is then dropped.
     */
    private volatile int compressPass = 0;
    /**
     * Message 1 (compression succeeded) starts the upload. Message 0 (failed or stopped) starts
     * none; it ends a submit that waits for the upload, and the next submit compresses again.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the pass number given in compressImagesAsync, so results from any older
            // pass are ignored here.
            if (msg.arg1 != compressPass) return;
            switch (msg.what) {
                // 1: compression finished, upload the images
                case 1:
                    uploadImages();
                    break;
                case 0:
                    imagesChanged = false;
                    uploadSucceeded = false;
                    if (submitPending) {
                        submitting = false;
                        submitPending = false;
                        progressDialog.dismiss();
                        Toast.makeText(DiscoverActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * URL list sent with the post: either a filtered copy or the uploadedUrls list object itself.
     */
    private ArrayList<String> pendingUrls = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.fabufaxian);
        // initData must run first: it creates imageUris with the add tile and the other lists that
        // the adapter and the grid read.
        initData();
        initImagePicker();
        initAdapter();
        setupGridView();
        // The done button appears on focus; losing focus does not hide it, only its own click
        // does.
        etApp.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) wancheng.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化选择图片
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerImageLoader());
        imagePicker.setMultiMode(true);
        // The limit equals maxImages, so the picker cannot return more images than the grid
        // allows.
        imagePicker.setSelectLimit(maxImages);
        imagePicker.setCrop(false);
    }

    /**
     * 初始化
     */
    private void initData() {
        shareDialog = new ShareView(this);
        // Both outcomes end the same way apart from the failure toast: the screen closes here only
        // if the publish has already succeeded; otherwise handlePublish closes it when it sees
        // shareEnded.
        shareDialog.setShareCallBackListener(new ShareView.ShareCallback() {
            @Override
            public void onShareFinished(boolean isSuccess) {
                Log.d("goShares", "isSuccess: " + isSuccess);
                shareEnded = true;
                if (!isSuccess) {
                    Toast.makeText(DiscoverActivity.this, "同时分享失败", Toast.LENGTH_LONG).show();

                    // The post is out already when only the share failed.
                    if (published) finishWithSuccess();
                } else {
                    Log.d("goShares", "finishAll ");
                    if (published) finishWithSuccess();
                }
            }
        });

        // The same token is sent with both the image upload and the publish request.
        token = ((MyApplication) getApplication()).getToken();
        removedIndexes = new HashMap<>();
        imageUris = new ArrayList<>();
        selectedImages = new ArrayList<>();
        compressedPaths = new ArrayList<>();
        uploadParts = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        selectedPlatforms = new ArrayList<>();
        // Resource URI of the add-tile drawable, built once so its identity stays the same for the
        // == checks.
        placeholderUri =
                Uri.parse("android.resource://com.garvatix.zuzuxia365/" + R.drawable.add_image_placeholder);
        // The grid starts with just the add tile.
        imageUris.add(placeholderUri);
        // Compressed files are written to this path with the image name appended directly; the
        // whole folder is deleted after a successful publish.
        cacheDir = FileUtils.getCachePath(this, "zsx");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("评价中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither a touch outside nor the back key closes the dialog; only the code paths in this
        // class dismiss it.
        progressDialog.setCancelable(false);
    }


    /**
     * Called when the picker returns, when a delete hits a running pass, and from a submit that
     * needs a fresh upload. The result reaches messageHandler as what 1 or 0 with the pass number
     * in arg1.
     */
    private void compressImagesAsync() {
        final int pass = ++compressPass;
        // The pass reads its own copy, as the main thread may delete from the selection meanwhile;
        // positions recorded against the earlier pass's compressedPaths no longer apply.
        final ArrayList<ImageItem> images = new ArrayList<>(selectedImages);
        removedIndexes.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = compressImages(images, pass);
                if (success) {
                    messageHandler.obtainMessage(1, pass, 0).sendToTarget();
                } else {
                    messageHandler.obtainMessage(0, pass, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the background thread yet writes compressing and compressedPaths, which the main
     * thread also reads. Returns true once every image was either skipped or compressed; an empty
     * list returns true with compressedPaths empty, so the upload that follows sends no parts.
     */
    private boolean compressImages(ArrayList<ImageItem> images, int pass) {
        this.compressing = true;
        this.compressedPaths.clear();
        for (ImageItem image : images) {
            // An item whose file at this path already exists is skipped and adds no entry to
            // compressedPaths.
            if (new File(this.cacheDir + image).exists()) continue;
            String compressedPath =
                    ImageCompressor.compressImage(this, image.path, this.cacheDir + image.name, 80);
            // An empty result, a raised lock or a newer pass ends the whole pass with false.
            // compressedPaths then holds only the images done so far.
            if (TextUtils.isEmpty(compressedPath) || listLocked || pass != compressPass) {
                // A newer pass still runs and keeps the flag.
                if (pass == compressPass) this.compressing = false;
                return false;
            }
            this.compressedPaths.add(compressedPath);
        }
        this.compressing = false;
        return true;
    }

    /**
     * Wraps one file as a multipart part under the form field file[], named by the file name, with
     * the MIME type FileUtils derives from that name; OkHttp reads the file when the request body
     * is written.
     */
    private void addUploadPart(String filePath) {
        File upFile = new File(filePath);
        RequestBody fileBody =
                RequestBody.create(MediaType.parse(FileUtils.getMimeType(upFile.getName())),
                        upFile);
        uploadParts.add(MultipartBody.Part.createFormData("file[]",
                upFile.getName(), fileBody));
    }

    /**
     * Runs on the main thread from messageHandler. All parts go out in one request; the
     * subscription is added to disposables. Code 0 replaces uploadedUrls and lets a waiting submit
     * publish; any other code or an error ends a waiting submit with a failure toast.
     */
    private void uploadImages() {
        // Rebuilt from scratch so parts from an earlier upload are not sent again.
        uploadParts.clear();
        for (String path : this.compressedPaths) {
            addUploadPart(path);
        }

        disposables.add(apiFactory.create(CommentApi.class)
                .uploadComment(this.token,
                        this.uploadParts)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The reply is cast to CommentUploadEntity; any other type would throw
                        // here.
                        handleUpload((CommentUploadEntity) o);
                    }

                    public void handleUpload(CommentUploadEntity entity) {
                        if (entity.getCode() == 0) {
                            uploadSucceeded = true;
                            // Replaced, not appended, so positions in uploadedUrls match only this
                            // upload's order.
                            uploadedUrls.clear();
                            for (CommentUploadEntity.CommentUpload value : entity.getData()) {
                                uploadedUrls.add(value.getUrl());
                            }
                            if (submitPending) {
                                publishComment();
                            }

                        } else {
                            // imagesChanged is cleared in onComplete, which RxJava calls after
                            // onNext when the stream completes normally.
                            uploadSucceeded = false;
                            if (submitPending) {
                                submitting = false;
                                submitPending = false;
                                progressDialog.dismiss();
                                Toast.makeText(DiscoverActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete does not run after an error, so imagesChanged is cleared here
                        // as well.
                        imagesChanged = false;
                        uploadSucceeded = false;
                        if (submitPending) {
                            submitting = false;
                            submitPending = false;
                            progressDialog.dismiss();
                            Toast.makeText(DiscoverActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        imagesChanged = false;
                    }
                }));
    }

    private void initAdapter() {
        imageAdapter = new ImageAdapter();
    }

    /**
     * Taps on image tiles do nothing; only the add tile opens the picker, which receives the
     * current selection.
     */
    private void setupGridView() {
        gvApp.setAdapter(imageAdapter);
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (imageUris.get(position) == placeholderUri) {
                    // Raised so a pass still running while the picker is open fails instead of
                    // finishing; onActivityResult lowers it.
                    listLocked = true;
                    Intent intent = new Intent(DiscoverActivity.this,
                            ImageGridActivity.class);
                    intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectedImages);
                    // Request code 123 marks the picker result in onActivityResult.
                    startActivityForResult(intent,
                            123);
                }
            }
        });
    }

    /**
     * Rebuilds the grid list from selectedImages. Example: 3 images give 3 file URIs plus the add
     * tile, 4 entries; 5 images give 5 entries with no add tile.
     */
    private void refreshImageUris() {
        imageUris.clear();

        for (ImageItem selectedImage : selectedImages) {
            imageUris.add(Uri.fromFile(new File(selectedImage.path)));
        }

        if (selectedImages.size() < maxImages) {
            imageUris.add(placeholderUri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        // Any return from the picker clears listLocked, so later passes can run.
        if (requestCode == 123) listLocked = false;
        // Other result codes leave the selection and grid as they were.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            listLocked = false;
            if (data != null && requestCode == 123) {
                // Marks the images as changing, so a submit before this upload ends waits for the
                // upload callback.
                imagesChanged = true;
                selectedImages.clear();
                selectedImages.addAll((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
                // The new pass takes its own copy of selectedImages, so it is unaffected by the
                // grid refresh that follows.
                compressImagesAsync();
                refreshImageUris();
                imageAdapter.notifyDataSetChanged();
            } else {
                // The items result code without data, or from another request, empties the
                // selection and leaves only the add tile.
                selectedImages.clear();
                imageUris.clear();
                imageUris.add(placeholderUri);
            }
        }
        // Every result, whatever its request code, is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode,
                resultCode,
                data);
    }

    /**
     * Deletes the whole cache folder with the compressed files; it is called only after a
     * successful publish.
     */
    private void clearCacheDir() {
        FileUtils.deleteRecursively(new File(this.cacheDir));
    }

    /**
     * Runs on the main thread, from a submit or from the upload callback. A non-zero reply code or
     * an error cancels the share dialog and dismisses progress; submitting and submitPending are
     * reset in onComplete or onError.
     */
    private void publishComment() {
        // The counts differ when images were deleted after the upload. Uploaded URLs are then
        // copied afresh, skipping every removed position; contains() keeps a URL from being added
        // twice. Example: URLs a,b,c with indexes 0 and 2 removed give b.
        if (this.selectedImages.size() != this.uploadedUrls.size()) {
            pendingUrls = new ArrayList<>();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (!removedIndexes.containsValue(i) && !pendingUrls.contains(uploadedUrls.get(i))) {
                    pendingUrls.add(uploadedUrls.get(i));
                }
            }
        } else {
            // With equal counts the list is sent unfiltered and is the same object as
            // uploadedUrls.
            pendingUrls = this.uploadedUrls;
        }

        disposables.add(apiFactory.create(DiscoverApi.class)
                .addDiscover(this.token,
                        this.etApp.getContentText(),
                        pendingUrls)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The reply is cast to BaseEntity; code 0 means the post was accepted.
                        handlePublish((BaseEntity) o);
                    }

                    public void handlePublish(BaseEntity entity) {
                        Log.d("toShare", "onNext: ");
                        if (entity.getCode() == 0) {

                            clearCacheDir();
                            published = true;

                            // When sharing, finishing is left to the share callback, unless the
                            // share has ended already
                            if (selectedPlatforms.size() <= 0 || imageUris.size() <= 1 || shareEnded) {
                                finishWithSuccess();
                            }
                        } else {

                            // The server's message is shown; the button becomes usable again once
                            // onComplete resets submitting.
                            shareDialog.cancel();
                            Toast.makeText(DiscoverActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        shareDialog.cancel();
                        Toast.makeText(DiscoverActivity.this,
                                "服务器开小差了",
                                Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        // onComplete does not run after an error, so the submit state is reset
                        // here.
                        submitting = false;
                        submitPending = false;
                    }

                    @Override
                    public void onComplete() {

                        // Reached after any reply; after code 0 the screen may already be
                        // finishing.
                        submitting = false;
                        submitPending = false;
                    }
                }));
    }


    /**
     * One handler for the done button, the submit button and the three share check boxes;
     * DiscoverActivity_ViewBinding routes all five clicks here.
     */
    @OnClick({R.id.wancheng, R.id.deal_btn, R.id.circle_app,
            R.id.sina_app, R.id.qq_app})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_app:
                // The same check repeats for each platform: with only the add tile, nothing is
                // recorded and a toast asks for an image first.
                if (imageUris.size() > 1) {
                    boolean isClick = ((CheckBox) view).isChecked();
                    if (isClick) {
                        selectedPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        selectedPlatforms.remove(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                } else {
                    Toast.makeText(DiscoverActivity.this, "请至上传图片，才能进行分享", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sina_app:
                if (imageUris.size() > 1) {
                    boolean isClick = ((CheckBox) view).isChecked();
                    if (isClick) {
                        selectedPlatforms.add(SHARE_MEDIA.SINA);
                    } else {
                        selectedPlatforms.remove(SHARE_MEDIA.SINA);
                    }
                } else {
                    Toast.makeText(DiscoverActivity.this, "请至上传图片，才能进行分享", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.qq_app:
                if (imageUris.size() > 1) {
                    boolean isClick = ((CheckBox) view).isChecked();
                    if (isClick) {
                        selectedPlatforms.add(SHARE_MEDIA.QQ);
                    } else {
                        selectedPlatforms.remove(SHARE_MEDIA.QQ);
                    }
                } else {
                    Toast.makeText(DiscoverActivity.this, "请至上传图片，才能进行分享", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.wancheng:
                etApp.clearFocus();
                view.setVisibility(View.GONE);
                KeyboardUtil.hideKeyboard(view,
                        this);
                break;
            case R.id.deal_btn:
                // A press while a submit is in progress does nothing.
                if (!submitting) {
                    if (TextUtils.isEmpty(etApp.getContentText())) {
                        Toast.makeText(this, "请填写评价内容", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // The share dialog opens first; when sharing applies, whichever of
                        // onShareFinished and the publish callback comes last closes the screen.
                        shareEnded = false;
                        // The share dialog receives the account avatar, the first grid image, the
                        // nickname, a fixed string resource and the chosen platforms.
                        if (selectedPlatforms.size() > 0 && imageUris.size() > 1) shareDialog
                                .showForPlatforms(((MyApplication) getApplication()).getAccount()
                                                .getAvatar(),
                                        imageUris.get(0),
                                        ((MyApplication) getApplication()).getAccount()
                                                .getNickname(),
                                        getString(R.string.zaizushifen),
                                        selectedPlatforms);
                        submitting = true;
                        progressDialog.show();
                        // Three paths: images still changing → the upload callback publishes;
                        // upload done or no images → publish now; otherwise compress and upload
                        // again and publish on success.
                        if (imagesChanged) {
                            submitPending = true;
                        } else {
                            // An empty selection needs no upload, so it also publishes at once.
                            if (uploadSucceeded || selectedImages.size() == 0) {
                                publishComment();
                            } else {
                                submitPending = true;
                                compressImagesAsync();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Grid adapter over imageUris. Each call inflates a new row without reusing convertView, and
     * each image tile gets a delete button tagged with its position.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.activity_appreciation_item,
                    parent,
                    false);
            ImageView imageView = view.findViewById(R.id.imageView);
            ImageView deleteView = view.findViewById(R.id.deleteView);

            // The tag is the position at bind time; notifyDataSetChanged rebinds the rows, so the
            // tags follow the new order.
            deleteView.setTag(position);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At five images there is no add tile, so one is appended before the removal.
                    // Example: 5 images plus the tile make 6 entries, and after removing one there
                    // are 4 images and the tile.
                    if (imageUris.size() == maxImages && !imageUris.contains(
                            placeholderUri)) {
                        imageUris.add(placeholderUri);
                    }
                    // The same position indexes selectedImages, because the add tile sits after
                    // every image entry.
                    imageUris.remove((int) view.getTag());
                    ImageAdapter.this.notifyDataSetChanged();

                    if (compressing) {
                        listLocked = true;
                        // make the running compression stop, then start it again
                        selectedImages.remove((int) view.getTag());
                        listLocked = false;
                        compressImagesAsync();
                    } else {
                        // Keyed by image name, so deleting two images with the same name keeps
                        // only the last position. The position is the image's place in
                        // compressedPaths, the order of the upload, which earlier deletions do
                        // not shift.
                        removedIndexes.put(selectedImages.get((int) view.getTag()).name
                                ,
                                compressedPaths.indexOf(cacheDir + selectedImages.get((int) view.getTag()).name));
                        selectedImages.remove((int) view.getTag());
                    }
                }
            });
            // The add tile has no delete button.
            if (imageUris.get(position) == placeholderUri) {
                deleteView.setVisibility(View.GONE);
            }

            // The loader gets the URI as a string: a file URI for images, the resource URI for the
            // add tile.
            imageLoader.loadImage(DiscoverActivity.this,
                    imageOptions.url(imageUris.get(position)
                            .toString())
                            .imageView(imageView)
                            .build());
            return view;
        }

    }

    /**
     * The dialog is dismissed before finish() so it does not outlive the activity. The
     * DiscoverEvent event is posted before finishing.
     */
    public void finishWithSuccess() {
        progressDialog.dismiss();
        EventBus.getDefault().post(new DiscoverEvent());
        finish();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_discover;
    }

    @Override
    protected void onDestroy() {
        // Raising compressPass makes any running pass stop at its next image, and its message no
        // longer matches.
        super.onDestroy();
        // Stops a running compression pass and drops its message before the lists are nulled.
        compressPass++;
        // Each list is emptied and its field set to null; the share dialog releases its bitmap and
        // is dropped.
        if (removedIndexes != null) {
            removedIndexes.clear();
            removedIndexes = null;
        }
        if (selectedImages != null) {
            selectedImages.clear();
            selectedImages = null;
        }
        if (imageUris != null) {
            imageUris.clear();
            imageUris = null;
        }
        if (compressedPaths != null) {
            compressedPaths.clear();
            compressedPaths = null;
        }
        if (uploadParts != null) {
            uploadParts.clear();
            uploadParts = null;
        }
        if (uploadedUrls != null) {
            uploadedUrls.clear();
            uploadedUrls = null;
        }
        if (selectedPlatforms != null) {
            selectedPlatforms.clear();
            selectedPlatforms = null;
        }
        if (shareDialog != null) {
            shareDialog.recycleBitmap();
            shareDialog = null;
        }
    }
}
