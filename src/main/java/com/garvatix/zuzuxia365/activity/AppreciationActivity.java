/*
 * Lets the user rate an ordered item with stars, a text of at least five characters, optional
 * problem tags and up to five images, then sends the comment through CommentApi. Picked images are
 * compressed into a cache folder on a background thread, the result returns to the main thread
 * through a Handler, and uploadImages sends the compressed files as multipart parts and keeps the
 * URLs the server returns. submitComment sends the rating, text, one selected tag and those URLs,
 * leaving out URLs of images deleted after upload. The flags compressing, imagesChanged,
 * submitPending, uploadDone and submitting decide whether a submit tap waits for compression and
 * upload or posts at once. Rank tips and tag names come from the application's cached settings,
 * from AppInitApi, or from built-in defaults.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AppInitApi;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentUploadEntity;
import com.garvatix.zuzuxia365.entity.DefaultSettingEntity;
import com.garvatix.zuzuxia365.event.AppreciationSubmittedEvent;
import com.garvatix.zuzuxia365.util.FileUtils;
import com.garvatix.zuzuxia365.util.ImagePickerImageLoader;
import com.garvatix.zuzuxia365.util.ImageCompressor;
import com.garvatix.zuzuxia365.util.KeyboardUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The fields title, apiClient, compositeDisposable, imageLoader and imageOptions are used here
 * without being declared, so they come from BaseActivity. All network results are observed on the
 * main thread, and only compressImages runs elsewhere.
 */
public class AppreciationActivity extends BaseActivity {
    @BindView(R.id.gv_app)
    GridView gvApp;
    /**
     * Set when the picker is launched and cleared when it returns; a compression pass that sees it
     * set stops, because the selection is about to be replaced.
     */
    private boolean pickerOpened = false;


    HashMap<String, Integer> deletedIndexes;//key-图片名称，value-删除的下标
    ArrayList<ImageItem> selectedImages;//当前所选图片
    ArrayList<Uri> displayUris;//正在显示的图片
    Uri addUri;//添加按钮的uri

    /**
     * Paths produced by the latest compression pass, in selection order. uploadImages builds its
     * parts from this list, and a deletion records an image's index in it.
     */
    ArrayList<String> compressedPaths;

    ArrayList<MultipartBody.Part> uploadParts;//将要上传的文件
    ArrayList<String> uploadedUrls;//上传成功后获取的图片地址
    /**
     * Also used as the picker's select limit and as the count at which the add tile leaves the
     * grid.
     */
    final int maxImages = 5;//可上传最大图片数量

    ImageAdapter adapter;

    @BindView(R.id.deal_btn)
    SuperButton dealBtn;

    @BindView(R.id.et_app)
    EditText etApp;

    @BindView(R.id.nickname)
    SuperTextView nickname;

    @BindView(R.id.start_comment)
    TextView startComment;

    @BindView(R.id.starts)
    RatingBar starts;

    @BindView(R.id.start_problem)
    TextView startProblem;

    @BindView(R.id.start_tfl)
    TagFlowLayout startTfl;

    @BindView(R.id.start_problem_layout)
    LinearLayout startProblemLayout;

    /**
     * Used as a plain prefix: a compressed image is written to cacheDir + image name, and
     * clearCache deletes the whole folder after a successful submit.
     */
    String cacheDir;

    /**
     * URLs sent with the comment; either uploadedUrls itself or a filtered copy built in
     * submitComment.
     */
    private ArrayList<String> resultUrls = new ArrayList<>();

    /**
     * Holds the per-rank tips and placeholders and the problem tag names; stays null until
     * loadSettings or fetchSettings fills it, and every reader checks for null first.
     */
    DefaultSettingEntity.DefaultSetting.SettingComment settingComment;

    String token;
    String orderSn;
    /**
     * Falls back to -1 when the starting intent has no goodsId extra.
     */
    long goodsId;

    /**
     * Built not cancelable, so it stays up until a failure path or a completed comment request
     * dismisses it.
     */
    ProgressDialog progressDialog;

    boolean compressing = false;//是否正在压缩图片
    boolean submitting = false;//是否正在提交
    boolean imagesChanged = false;//已选图片是否改变
    boolean submitPending = false;//是否等待提交
    boolean uploadDone = false;//图片上传是否完成

    /**
     * Guards the tag adapter so it is built only once, on the first time tags are shown with
     * settings present.
     */
    boolean problemTagsShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initData must run before initGridView, because the adapter reads displayUris and the
        // click listener compares against addUri.
        super.onCreate(savedInstanceState);

        title.setText(R.string.pingjia);
        dealBtn.setText(R.string.tijiao);

        loadSettings();

        initImagePicker();

        initData();

        initAdapter();
        initGridView();
        setupRatingBar();
    }

    /**
     * Each rating change shows or hides the problem tags and, once settings exist, swaps the tip
     * text and the input hint for that rank.
     */
    private void setupRatingBar() {
        starts.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d("onRatingChanged", "onRatingChanged: rating-" + rating);
                // Ratings below 4 show the tags, so 3.5 shows them and 4.0 hides them.
                showProblemTags(rating < 4);
                if (settingComment != null && rating >= 1) {
                    // The rating is truncated and shifted to a zero-based index into goods_rank.
                    // For example, a rating of 3.5 gives (int) 3.5 - 1 = 2. No star keeps the
                    // current tips.
                    startComment.setText(settingComment.getGoods_rank().get(((int) rating) - 1).getTips());
                    etApp.setHint(settingComment.getGoods_rank().get(((int) rating) - 1).getPlaceholder());
                }
            }
        });
    }

    /**
     * Hiding only changes visibility, so tags chosen earlier stay selected if a low rating is
     * picked again.
     */
    private void showProblemTags(boolean show) {
        if (show) {
            startProblemLayout.setVisibility(View.VISIBLE);
            // If settings were still missing on the first show, the adapter is built on a later
            // show after they arrive.
            if (settingComment != null && !problemTagsShown) {
                startProblem.setText(settingComment.getType().getTips());
                TagAdapter<String> adapter = new TagAdapter<String>(settingComment.getType().getName()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView item = (TextView) getLayoutInflater().inflate(R.layout.activity_appreciation_problem_item, startTfl, false);
                        item.setText(s);
                        return item;
                    }
                };
                startTfl.setAdapter(adapter);
                problemTagsShown = true;
            }
        } else {
            startProblemLayout.setVisibility(View.GONE);
        }

    }

    private void initImagePicker() {
        // ImagePicker is a shared instance, so these settings apply to every picker opened after
        // this point.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(maxImages);
        imagePicker.setCrop(false);
    }

    private void initData() {
        token = ((MyApplication) getApplication()).getToken();
        orderSn = getIntent().getStringExtra("orderSn");
        goodsId = getIntent().getLongExtra("goodsId", -1);
        Log.d("initData", "initData: orderSn=" + orderSn);
        Log.d("initData", "initData: goodsId=" + goodsId);

        deletedIndexes = new HashMap<>();
        displayUris = new ArrayList<>();
        selectedImages = new ArrayList<>();
        compressedPaths = new ArrayList<>();
        uploadParts = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        // The grid detects the add tile by reference comparison with this Uri object, so the same
        // instance must be reused everywhere.
        addUri = Uri.parse("android.resource://com.garvatix.zuzuxia365/" + R.mipmap.icon_add_image);
        displayUris.add(addUri);

        cacheDir = FileUtils.getCachePath(this, "zsx");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("评价中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    //压缩成功后(what == 1)开始上传图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was created on the main thread during construction, so these cases run
            // on the main thread even though the compression thread posts them.
            switch (msg.what) {
                case 1:
                    uploadImages();
                    break;
                case 0:
                    // A pass that failed or stopped ends a submission waiting for it, unless a newer
                    // pass for the changed selection is still running.
                    if (!compressing) {
                        imagesChanged = false;
                        if (submitPending) {
                            submitPending = false;
                            submitting = false;
                            progressDialog.dismiss();
                            Toast.makeText(AppreciationActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };

    private void startCompressing() {
        // Each call starts a new thread; because compressImages is synchronized, passes queue up
        // and run one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (compressImages()) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }).start();
    }

    @OnClick({R.id.wancheng, R.id.deal_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wancheng:
                // Only hides the keyboard and does not submit.
                KeyboardUtil.hideKeyboard(view, this);
                break;
            case R.id.deal_btn:
                if (submitting) {
                    return;
                }

                // A rating below 1 means no star was chosen.
                if (starts.getRating() < 1) {
                    Toast.makeText(this, "请选择评分", Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(etApp.getText().toString())){
                    Toast.makeText(this, "请填写评价内容", Toast.LENGTH_LONG).show();
                    return;
                }

                // Counts Java chars, so four characters are rejected and five pass.
                if (etApp.getText().toString().length()<5){
                    Toast.makeText(this, "请最少填写5个文字的评论内容", Toast.LENGTH_LONG).show();
                    return;
                }

                // Which path is taken here decides whether submission waits for images. If the
                // selection changed, the compression thread ends by calling uploadImages, and that
                // submits once submitPending is set. If nothing is uploaded yet but images exist,
                // they are compressed again (a pass stopped by the picker left only some) and then
                // uploaded. Otherwise there are no images or they are already uploaded, so the
                // comment is sent directly.
                submitting = true;
                progressDialog.show();
                if (imagesChanged) {
                    submitPending = true;
                    break;
                }
                if (!uploadDone) {
                    if (selectedImages.size() != 0) {
                        submitPending = true;
                        startCompressing();
                        break;
                    }
                }
                submitComment();
                break;
        }
    }

    /**
     * Returns true only when every image that needed it was compressed in this pass; the caller
     * turns true into message 1 (upload) and false into message 0.
     */
    private synchronized boolean compressImages() {
        // The screen may have been destroyed while this pass waited for the one before it.
        if (selectedImages == null) {
            return false;
        }
        compressing = true;
        String path;
        // Cleared at the start of each pass so an upload never mixes paths from an older
        // selection.
        compressedPaths.clear();
        // Keeps the list this pass started with, so a deletion that swaps selectedImages for a new
        // list is noticed below.
        ArrayList<ImageItem> images = selectedImages;
        for (ImageItem item : images) {
            if (!new File(cacheDir + item).exists()) {
                path = ImageCompressor.compressImage(this, item.path, cacheDir + item.name, 80);
                // A compression pass aborts with false if the picker has been opened again
                // meanwhile, or an image was deleted (selectedImages is then a new list). This
                // stops a selection that is about to be replaced from being queued for upload.
                if (!TextUtils.isEmpty(path) && !pickerOpened && images == selectedImages) {
                    compressedPaths.add(path);
                } else {
                    // After a deletion the newer pass is still to run.
                    compressing = images != selectedImages;
                    return false;
                }
            }
        }
        // Reached only when the pass finished without a stop, so it is safe to report that no
        // compression is running.
        compressing = false;
        return true;
    }

    /**
     * Called only after the comment is accepted, so compressed files survive failed attempts.
     */
    private void clearCache() {
        FileUtils.deleteRecursively(new File(cacheDir));
    }

    private void addUploadPart(String path) {
        File file = new File(path);
        // The MIME type is chosen from the file name by FileUtils.
        MediaType mediaType = MediaType.parse(FileUtils.getMimeType(file.getName()));
        RequestBody body = RequestBody.create(mediaType, file);
        // Every image goes under the same form field name "file[]", so the server receives them as
        // one list in compressedPaths order.
        uploadParts.add(MultipartBody.Part.createFormData("file[]", file.getName(), body));
    }

    /**
     * Called from the Handler after a full compression pass; it uploads the whole compressed set
     * each time rather than only new images.
     */
    private void uploadImages() {
        // Parts from an earlier upload are dropped so the request matches the current
        // compressedPaths.
        uploadParts.clear();
        for (String path : compressedPaths) {
            addUploadPart(path);
        }
        ResourceSubscriber<CommentUploadEntity> subscriber = new ResourceSubscriber<CommentUploadEntity>() {
            @Override
            public void onNext(CommentUploadEntity result) {
                handleResult(result);
            }

            public void handleResult(CommentUploadEntity entity) {
                // On code 0 the returned URLs replace any earlier ones, in the order the server
                // lists them, and a submit waiting for images continues at once.
                if (entity.getCode() == 0) {
                    uploadDone = true;
                    uploadedUrls.clear();
                    for (CommentUploadEntity.CommentUpload upload : entity.getData()) {
                        uploadedUrls.add(upload.getUrl());
                    }
                    if (submitPending) {
                        submitPending = false;
                        submitComment();
                    }
                } else {
                    // A non-zero code leaves uploadDone false, so the next submit tap compresses
                    // and uploads again.
                    uploadDone = false;
                    if (submitPending) {
                        submitPending = false;
                        submitting = false;
                        progressDialog.dismiss();
                        Toast.makeText(AppreciationActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Clearing imagesChanged and uploadDone sends the next submit tap down the
                // recompress path instead of waiting for a pass that will not come.
                imagesChanged = false;
                uploadDone = false;
                t.printStackTrace();
                if (submitPending) {
                    submitPending = false;
                    submitting = false;
                    progressDialog.dismiss();
                    Toast.makeText(AppreciationActivity.this, "评价失败！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
                // Once the upload finishes, later submits no longer wait on a selection change.
                imagesChanged = false;
            }
        };
        // The request runs on a new thread and reports on the main thread; adding it to
        // compositeDisposable ties it to the base class's disposal.
        compositeDisposable.add(apiClient.create(CommentApi.class)
                .uploadComment(token, uploadParts)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
    }

    private void initAdapter() {
        adapter = new ImageAdapter();
    }

    private void initGridView() {
        gvApp.setAdapter(adapter);
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the picker; taps on image tiles do nothing.
                if (displayUris.get(position) == addUri) {
                    pickerOpened = true;
                    Intent intent = new Intent(AppreciationActivity.this, ImageGridActivity.class);
                    // The current selection is passed in so the picker opens with it already
                    // checked; the result comes back in onActivityResult under request code 123.
                    intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectedImages);
                    startActivityForResult(intent, 123);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appreciation;
    }

    /**
     * displayUris holds the selected images in selection order followed by the add tile, so a grid
     * position is also the image's index in selectedImages.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayUris.size();
        }

        @Override
        public Object getItem(int position) {
            return displayUris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for each call and convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.activity_appreciation_item, parent, false);
            ImageView imageView = view.findViewById(R.id.imageView);
            ImageView deleteView = view.findViewById(R.id.deleteView);
            // The position is stored on the delete icon so the click handler knows which entry to
            // remove.
            deleteView.setTag(position);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the grid is full there is no add tile, so one is put back before
                    // removing. For example, with five images deleting position 2 gives six
                    // entries, then four images plus the add tile.
                    if (displayUris.size() == maxImages && !displayUris.contains(addUri))
                        displayUris.add(addUri);

                    //界面更新
                    displayUris.remove((int) view.getTag());
                    notifyDataSetChanged();

                    // While a compression pass is running, the image is removed from a new list and
                    // compression starts again for it. The running pass keeps its old list, stops
                    // when it sees the new one, and the new pass waits for it to end.
                    if (compressing) {
                        selectedImages = new ArrayList<>(selectedImages);
                        selectedImages.remove((int) view.getTag());
                        startCompressing();
                    } else {
                        // Otherwise the image name and its position among the compressed (and
                        // uploaded) images are recorded, so that submitComment can leave out the
                        // URL already uploaded for that image.
                        deletedIndexes.put(selectedImages.get((int) view.getTag()).name,
                                compressedPaths.indexOf(cacheDir + selectedImages.get((int) view.getTag()).name));
                        selectedImages.remove((int) view.getTag());
                    }
                }
            });
            // The add tile cannot be deleted, so its delete icon is hidden.
            if (displayUris.get(position) == addUri)
                deleteView.setVisibility(View.GONE);
            imageLoader.loadImage(AppreciationActivity.this, imageOptions.url(displayUris.get(position).toString()).imageView(imageView).build());
            return view;
        }
    }

    /**
     * Rebuilds the grid list from selectedImages, using file Uris of the original picked paths
     * rather than the compressed copies.
     */
    private void refreshDisplayUris() {
        displayUris.clear();
        for (ImageItem item : selectedImages) {
            displayUris.add(Uri.fromFile(new File(item.path)));
        }
        // For example, five selected images leave no add tile, while four get one at the end.
        if (selectedImages.size() < maxImages)
            displayUris.add(addUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CODE_ITEMS is the result code this screen accepts from the picker. With no data or
        // another request code, the selection falls back to just the add tile. Any return from the
        // picker lets compression run again.
        if (requestCode == 123) pickerOpened = false;
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            pickerOpened = false;
            if (data != null && requestCode == 123) {
                // A new selection drops old deletion records, since their indexes refer to the
                // previous compressedPaths, and marks the images as changed so a submit tap waits
                // for this pass.
                imagesChanged = true;
                deletedIndexes.clear();
                selectedImages.clear();
                selectedImages.addAll((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
                startCompressing();
                refreshDisplayUris();
                adapter.notifyDataSetChanged();
            } else {
                // This branch also runs when the picker result came for another request code.
                selectedImages.clear();
                displayUris.clear();
                displayUris.add(addUri);
            }
        }
    }

    private void submitComment() {
        // Counts differ when images were deleted after upload. For example, uploaded URLs a, b, c
        // with the image at index 1 deleted give deletedIndexes value 1, so the loop keeps a and
        // c.
        if (selectedImages.size() != uploadedUrls.size()) {
            resultUrls = new ArrayList<>();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                // Duplicate URLs are also dropped, so each address is sent once.
                if (!deletedIndexes.containsValue(i) && !resultUrls.contains(uploadedUrls.get(i))) {
                    resultUrls.add(uploadedUrls.get(i));
                }
            }
        } else {
            resultUrls = uploadedUrls;
        }

        // Takes the first position the selected set yields; it stays 0 when no tag is selected.
        int commentType = 0;
        for (Integer i : startTfl.getSelectedList()) {
            commentType = i;
            break;
        }

        ResourceSubscriber<BaseEntity> subscriber = new ResourceSubscriber<BaseEntity>() {
            @Override
            public void onNext(BaseEntity result) {
                handleResult(result);
            }

            public void handleResult(BaseEntity entity) {
                // On success the compressed-image cache is deleted and AppreciationSubmittedEvent is
                // posted before the screen closes.
                if (entity.getCode() == 0) {
                    clearCache();
                    EventBus.getDefault().post(new AppreciationSubmittedEvent());
                    finish();
                } else {
                    // A refused comment shows the server's message, and onComplete still resets
                    // the dialog and the submitting flag.
                    Toast.makeText(AppreciationActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                Toast.makeText(AppreciationActivity.this, "服务器开小差了", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                submitting = false;
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                submitting = false;
            }
        };
        // The rating goes as a truncated int, so 4.5 stars is sent as 4, and the nickname switch
        // is sent as 1 when checked, else 0.
        compositeDisposable.add(apiClient.create(CommentApi.class)
                .addComment(
                        token,
                        orderSn,
                        goodsId,
                        (int) starts.getRating(),
                        etApp.getText().toString(),
                        commentType,
                        resultUrls,
                        nickname.getSwitchIsChecked() ? 1 : 0
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
    }

    /**
     * Prefers settings the application already holds; the last goods_rank entry gives the first
     * tip and hint shown.
     */
    private void loadSettings() {
        DefaultSettingEntity.DefaultSetting settings = ((MyApplication) getApplication()).getDefaultSetting();
        if (settings != null && settings.getComment() != null) {
            settingComment = settings.getComment();
            startComment.setText(settingComment.getGoods_rank().get(settingComment.getGoods_rank().size() - 1).getTips());
            etApp.setHint(settingComment.getGoods_rank().get(settingComment.getGoods_rank().size() - 1).getPlaceholder());
        } else {
            fetchSettings();
        }
    }

    private void fetchSettings() {
        ResourceSubscriber<DefaultSettingEntity> subscriber = new ResourceSubscriber<DefaultSettingEntity>() {

            @Override
            public void onNext(DefaultSettingEntity result) {
                handleResult(result);
            }

            public void handleResult(DefaultSettingEntity entity) {
                // Only a code of 0 takes the server's comment settings; any other code falls back
                // to the built-in defaults.
                if (entity.getCode() == 0) {
                    settingComment = entity.getData().getComment();
                } else {
                    useDefaultSettings();
                }
            }

            @Override
            public void onError(Throwable t) {
                // On error the defaults are stored for later rating changes and tag display.
                useDefaultSettings();
            }

            @Override
            public void onComplete() {
                // Applies the same last goods_rank entry that loadSettings uses for cached
                // settings.
                startComment.setText(settingComment.getGoods_rank().get(settingComment.getGoods_rank().size() - 1).getTips());
                etApp.setHint(settingComment.getGoods_rank().get(settingComment.getGoods_rank().size() - 1).getPlaceholder());
            }
        };

        compositeDisposable.add(apiClient.create(AppInitApi.class)
                .getAppInit()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
    }

    private void useDefaultSettings() {
        // Builds a comment setting locally so the screen works without server settings.
        settingComment = new DefaultSettingEntity.DefaultSetting.SettingComment();
        DefaultSettingEntity.DefaultSetting.SettingComment.SettingType type = new DefaultSettingEntity.DefaultSetting.SettingComment.SettingType();
        ArrayList<String> names = new ArrayList<>();
        type.setTips("遇到什么问题呢，租师兄会努力解决哦~");
        type.setName(new ArrayList<String>(Arrays.asList("商品问题", "其他问题", "客服问题", "包装破损或物流问题")));
        // Six entries are built, an empty one followed by ranks 1 to 5; the last entry supplies
        // the initial tip and hint.
        ArrayList<DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank> goodsRanks = new ArrayList<>(Arrays.asList(
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(),
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(1, "本宝宝很不满意，生气", "消消气，跟小猪说说遇到了啥问题，我们一定帮你解决"),
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(2, "哎，感觉有些失望呢", "遇到了啥问题，跟小猪说说吧，我们一定帮你解决"),
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(3, "感觉一般，还需要改进哦", "告诉小猪需要改进的地方吧，我们一定努力做好"),
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(4, "还不错，本宝宝喜欢", "说说你的使用感受吧，给其他小伙伴一些帮助"),
                new DefaultSettingEntity.DefaultSetting.SettingComment.SettingGoodsRank(5, "超赞，特别喜欢", "快告诉小伙伴宝贝有多好吧，大家都等着你的使用心得呢")
        ));
        settingComment.setType(type);
        settingComment.setGoods_rank(goodsRanks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pass still running stops at its next image, as selectedImages is no longer its list;
        // its queued result is dropped.
        handler.removeCallbacksAndMessages(null);
        // Each list is cleared and set to null, and a queued compression pass that starts after
        // this returns false at once.
        if (deletedIndexes != null) {
            deletedIndexes.clear();
            deletedIndexes = null;
        }
        if (selectedImages != null) {
            selectedImages.clear();
            selectedImages = null;
        }
        if (displayUris != null) {
            displayUris.clear();
            displayUris = null;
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
    }
}
