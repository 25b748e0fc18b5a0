/*
 * Shows a full-screen dimmed popup with camera, album and cancel choices, and hands the chosen
 * Intent to a PhotoResultListener instead of starting it itself. Each choice dismisses the popup
 * first. The camera choice also builds a timestamped .jpg path in the app cache and passes it
 * along, so the caller can read the file after the capture. If no listener is set, the Intent is
 * silently dropped.
 */
package com.garvatix.zuzuxia365.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.util.FileUtils;

import java.io.File;

public class PhotoPickerPopup extends PopupWindow 
{
	private Context context;
	private LinearLayout contentView;
	private TextView photographButton;
	private TextView albumsButton;
	private TextView cancelButton;
	
	/**
	 * Receives each built Intent; while it is null, pressing a button only dismisses the popup.
	 */
	private PhotoResultListener listener;
	
	public interface PhotoResultListener
	{
		void onPhotoResult(Intent intent, String imgPath);
	}
	
	@SuppressLint("InflateParams")
	public PhotoPickerPopup(Context context)
	{
		this.context = context;
		
		// Focusable plus outside-touchable lets the back key and outside taps dismiss the window.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The semi-transparent black fills the match-parent window and dims the screen behind the
		// buttons.
		setBackgroundDrawable(new ColorDrawable(0x90000000));
		
		contentView = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.popupwindow_select_photo, null);
    	setContentView(contentView);
    	
    	setAnimationStyle(android.R.style.Animation_InputMethod);
    	
    	initViews();
	}
	
	public void setListener(PhotoResultListener listener)
	{
		this.listener = listener;
	}
	
	
    private void initViews() 
    {
    	photographButton = contentView.findViewById(R.id.photograph);
    	albumsButton = contentView.findViewById(R.id.albums);
    	cancelButton = contentView.findViewById(R.id.crm_cancel);
    	
    	// The inflated root spans the whole window, so a tap on the dimmed area outside the
    	// buttons closes the popup.
    	contentView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dismiss();
			}
		});
    	
    	photographButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dismiss();
				
				takePhoto();
			}
		});
    	
    	albumsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dismiss();
				
				pickFromAlbum();
			}
		});
    	
    	cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dismiss();
			}
		});
	}
	
    public void show(View view) 
    {
        // Gravity.FILL with zero offsets lays the full-size window over the screen that holds the
        // given view.
        showAtLocation(view, Gravity.FILL, 0, 0);
    }
    
    private void takePhoto()
	{
		Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		try
		{
			// If building the path or file throws, the exception is only printed and the listener
			// is never called.
			File imgFile = new File(createFilePath());
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
			
			if(listener != null)
			{
				// The camera writes to EXTRA_OUTPUT, so the caller reads the picture from this
				// path.
				listener.onPhotoResult(intent,imgFile.getAbsolutePath());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void pickFromAlbum()
	{
		Intent intent= new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		
		if(listener != null)
		{
			// The empty path tells the listener that no file was prepared; the picked image comes
			// back in the result Intent instead.
			listener.onPhotoResult(intent,"");
		}
	}
	
	private String createFilePath()
	{
		String fileDir = FileUtils.getCachePath(context, "zuzuxia_picture");
		// Millisecond names keep successive captures apart: a time of 1234567 ms gives
		// 1234567.jpg, appended directly to fileDir with no separator added here.
		String fileName = System.currentTimeMillis()+".jpg";
		return fileDir+fileName;
	}
}
