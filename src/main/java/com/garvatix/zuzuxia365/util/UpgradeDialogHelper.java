/*
 * Drives the in-app upgrade flow. It shows a prompt or a styled upgrade dialog, and when the user
 * accepts, it opens a progress dialog and starts the APK download through UpGradeAppManager. The
 * constructor fixes the target file once, so each download from one instance writes to the same
 * path.
 */
package com.garvatix.zuzuxia365.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.ArrowDownloadButton;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

public class UpgradeDialogHelper {

    private Context context;
    private String url;
    private String[] fileNames;
    private String versionName;
    private boolean forceUpdate = false;
    /**
     * Replaced by each startDownload call and then updated from the download's progress callback.
     */
    private ArrowDownloadButton downloadButton;
    private AlertDialog downloadDialog;//下载更新对话框
    private String downloadDir = "";//下载路径
    private String apkPath = "";//下载路径

    /**
     * Read by the button listeners, which can only fire after create has assigned this field in
     * the above-KitKat branch.
     */
    @SuppressLint("InflateParams")
    AlertDialog upgradeDialog;//升级对话框

    /*升级对话框提示*/
    public UpgradeDialogHelper(Context context, String url, String[] fileNames,
                               String versionName, boolean forceUpdate) {
        this.context = context;
        // Creates the folder on storage if it is missing. The returned path ends with a separator,
        // so the file name is appended directly.
        downloadDir = FileUtils.getStoragePath("ZDownlaod");
        apkPath = downloadDir+"zushixiong.apk";
        //设置apk下载目录
        /*要进行更新的版本下载地址*/
        this.url = url;
        /*要进行更新的版本下载文件名*/
        this.fileNames = fileNames;
        /*要进行更新的版本名称*/
        this.versionName = versionName;
        /*是否要强制更新*/
        this.forceUpdate = forceUpdate;
    }

    @SuppressLint("InflateParams")
    public void showPromptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("请升级到最新版本(V" + versionName +")");
        // The prompt has only this button. Accepting always starts the download, and the
        // AlertDialog closes on the click.
        builder.setPositiveButton("立即升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });

        AlertDialog promptDialog = builder.create();
        // Both flags follow forceUpdate, so a forced prompt cannot be closed by back or outside
        // taps, leaving upgrading as the only choice.
        promptDialog.setCanceledOnTouchOutside(!forceUpdate);
        promptDialog.setCancelable(!forceUpdate);
        promptDialog.show();
    }

    public void showUpgradeDialog() {

        // Above KitKat, a themed AlertDialog hosts the custom layout. On KitKat and below, a
        // DialogPlus with the same layout is used instead, centered on a transparent background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NoBackGroundDialog);
            //设置对话框布局
            View upgradeDialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_upgrade_new, null);
            Button appUpdate = upgradeDialogView
                    .findViewById(R.id.app_update);
            appUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before startDownload, so only the download dialog
                    // stays on screen.
                    upgradeDialog.dismiss();
                    startDownload();
                }
            });
            ImageView appUpdateCancel = upgradeDialogView
                    .findViewById(R.id.app_update_cancel);
            appUpdateCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cancel icon closes the dialog even when forceUpdate is set; only back
                    // and outside taps are blocked.
                    upgradeDialog.dismiss();

                }
            });

            builder.setView(upgradeDialogView);
            upgradeDialog = builder.create();
            upgradeDialog.setCanceledOnTouchOutside(!forceUpdate);
            upgradeDialog.setCancelable(forceUpdate?false:true);
            //显示对话框
            upgradeDialog.show();
        }else{
            DialogPlus.newDialog(context)
                    .setContentHolder(new ViewHolder(R.layout.dialog_upgrade_new))
                    .setCancelable(forceUpdate?false:true)
                    .setGravity(Gravity.CENTER)
                    .setMargin(DensityUtil.dpToPx(context, 40.0F), 0, 0,0)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // Clicks are routed by view id within the content layout, matching the
                            // same two controls as the AlertDialog branch.
                            switch (view.getId()){
                                case R.id.app_update:
                                    dialog.dismiss();
                                    startDownload();
                                    break;
                                case R.id.app_update_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create().show();
        }
    }

    private void startDownload() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //设置对话框布局
        View downloadDialogView = LayoutInflater.from(context).inflate(
                R.layout.downloaddialog, null);

        downloadButton = downloadDialogView
                .findViewById(R.id.arrow_download_button);
        // Resets the freshly inflated button before any progress is reported to it.
        downloadButton.reset();

        builder.setView(downloadDialogView);
        // Dismisses only the dialog. Nothing here stops the download, whose later callbacks still
        // update downloadButton and dismiss downloadDialog.
        builder.setNegativeButton("后台下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                    }
                });

        downloadDialog = builder.create();
        // Back and outside taps are blocked, so the dialog stays until onFinished runs or the
        // background button is pressed.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        // Downloads to apkPath. The listener forwards progress to the arrow button, and on finish
        // it shows a failure toast when done is false, then closes the dialog either way.
        UpGradeAppManager.start(context, url, apkPath, new UpGradeAppManager.AppUpdateService.UpdateListener() {
            @Override
            public void onProgress(int progress) {
            downloadButton.setProgress(progress);
            }

            @Override
            public void onFinished(boolean done) {

                if(!done){
                    Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
                }
                downloadDialog.dismiss();
            }
        });
    }

}
