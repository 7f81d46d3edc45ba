/*
 * Editor for up to three identity images that arrive in the "info" extra and are handed back as
 * the result. The images sit in three fixed slots, where each can be deleted or moved up and down.
 * A new picture is added by checking the camera permission, opening the gallery picker,
 * compressing the chosen file in place and uploading it. Every change goes through
 * buildServerImages, which sorts the list, renumbers each sortValue by position and rebuilds the
 * slots and their click handlers. Confirming returns the edited list in the "images" extra with
 * RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewChooseImageActivity extends BaseActivity   implements View.OnClickListener  {

	/**
	 * Shared by the UI handlers and the upload callback; its order and sortValue numbers are
	 * rewritten on each render.
	 */
	private List<IdentityImagesPo>              images   = new ArrayList<>();
	private List<ViewUpDownInfo>                imgList;
	private GalleryConfig galleryConfig;
	private PermissionsManager mPermissionsManager;
	/**
	 * Only used to number the incoming list; for three images it ends at 3.
	 */
	private int                                 imageIndex=0;
	
	@Override
	public void init() {
		setContentView(R.layout.activity_choose_image);
		setTitleValue("设置");
		images = (List<IdentityImagesPo>) getIntentFrom("info");
		// A missing extra starts an empty list so the rest of the screen still works.
		if (images == null) {
			images = new ArrayList<>();
		}
		// 按传入顺序编号
		images.forEach(po -> po.sortValue = imageIndex++);
		// 三个图片位
		imgList = new ArrayList<>();
		// Each ViewUpDownInfo groups one slot's container, image, delete, up and down views; the
		// slot at list position i shows image i.
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(),aq.id(R.id.up_1).getTextView(),aq.id(R.id.down_1).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(),aq.id(R.id.up_2).getTextView(),aq.id(R.id.down_2).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(),aq.id(R.id.up_3).getTextView(),aq.id(R.id.down_3).getTextView()));
		
		// The gallery config is built once here, before any click can open the picker.
		initGallery();
		
		aq.id(R.id.btn_ok).clicked(this);
		aq.id(R.id.img_add).clicked(this);
		
		buildServerImages();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_add) {
			// The permission check runs on every tap; the picker opens only from the manager's
			// authorized or ignore callbacks.
			initPermissions();
		} else if (v.getId() == R.id.btn_ok) {
			//确定
			Intent intent = getIntent();
			// The list is put back into the intent that started this screen, so the caller
			// receives it alongside that intent's original extras.
			intent.putExtra("images", (Serializable) images);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 显示服务器端图片
	 */
	private void buildServerImages() {
		// 排序
		Collections.sort(images);
		aq.id(R.id.tv_img_size).text(""+images.size());
		// There are three slots, so the add control is hidden once three images are present and
		// shown again after a delete.
		aq.id(R.id.img_add).visibility(images.size() > 2 ? View.GONE : View.VISIBLE);
		// Hiding every slot first means a slot freed by a delete stays hidden.
		imgList.forEach(info -> info.la.setVisibility(View.GONE));
		for (int i = 0; i < images.size(); i++) {
			// After sorting, sortValue is reset to the list position, so the move handlers below
			// always start from 0, 1, 2.
			images.get(i).sortValue = i;
			imgList.get(i).la.setVisibility(View.VISIBLE);
			ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).imageUrl);
			// 删除标志
			ImageView mTagIv = imgList.get(i).close;
			// Tags carry the slot index at render time; every change re-renders, so the tags stay
			// in step with the list.
			mTagIv.setTag(i);
			mTagIv.setOnClickListener(view -> {
				int index = (int) view.getTag();
				// Removing shifts later images down one place, and the re-render moves them into
				// the earlier slots.
				images.remove(index);
				buildServerImages();
			});
			TextView up = imgList.get(i).up;
			// The first slot has no up control and the last shown slot has no down control, so
			// index-1 and index+1 always stay inside the list.
			up.setVisibility(i<1?View.GONE:View.VISIBLE);
			up.setTag(i);
			up.setOnClickListener(view -> {
				// 上移
				int index = (int) view.getTag();
				IdentityImagesPo currentPo = images.get(index);
				// Moving image 2 up sets its sortValue from 2 to 1 and its neighbour's from 1 to
				// 2. The list itself is not reordered here; the swapped numbers go to the sort at
				// the start of the next render.
				currentPo.sortValue = currentPo.sortValue-1;
				IdentityImagesPo frontPo = images.get(index-1);
				frontPo.sortValue = frontPo.sortValue+1;
				buildServerImages();
			});
			TextView down = imgList.get(i).down;
			down.setVisibility(i==images.size()-1?View.GONE:View.VISIBLE);
			down.setTag(i);
			down.setOnClickListener(view -> {
				// 下移
				int index = (int) view.getTag();
				IdentityImagesPo currentPo = images.get(index);
				// Mirror of the up move: this image's number goes up by one and the next image's
				// goes down by one.
				currentPo.sortValue = currentPo.sortValue+1;
				IdentityImagesPo frontPo = images.get(index+1);
				frontPo.sortValue = frontPo.sortValue-1;
				buildServerImages();
			});
		}
		
	}
	
	/**
	 * 压缩并覆盖保存待上传的图片
	 * 
	 * @param fileName
	 */
	private String save(String fileName) {
		try {
			// A file that cannot be decoded is left as is and its path is returned unchanged; the
			// same happens if writing fails, since the exception is swallowed.
			Bitmap bitmap = PictureUtil.getSmallBitmap(fileName);
			if (bitmap == null) {
				return fileName;
			}
			try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
				// Re-encodes the picture as JPEG at quality 40 over the picked file itself, so the
				// picture at that path is replaced.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			}
			return fileName;
		} catch (Exception e) {
		}
		return fileName;
	}
	
	private void initGallery() {
		IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(List<String> photoList) {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = 4;
				// Only the first picked path is used, so each pick adds at most one image.
				String photoPath = save(photoList.get(0));
				uploadImg(photoPath);
				
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onError() {
			}
			
			@Override
			public void onCancel() {
			}
		};
		
		// Cropping is off and the camera entry is shown in the picker; picked files go through the
		// callback above.
		galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader()).iHandlerCallBack(iHandlerCallBack).crop(false)
			.isShowCamera(true)
			.filePath("/iyxcCache/image/")
			.build();
	}
	
	private void initPermissions() {
		mPermissionsManager = new PermissionsManager(this) {
			@Override
			public void authorized(int requestCode) {
				setCamera();
			}
			
			@Override
			public void noAuthorization(int requestCode, String[] lacksPermissions) {
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(NewChooseImageActivity.this);
				mAlertDialog.setTitle("提示");
				mAlertDialog.setMessage("缺少相机权限");
				mAlertDialog.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionsManager.startAppSettings(NewChooseImageActivity.this.getApplicationContext());
					}
				});
				mAlertDialog.create().show();
			}
			
			@Override
			public void ignore() {
				setCamera();
			}
		};
		// The request code 100 must match the case in onRequestPermissionsResult, which passes the
		// system's answer back to this same manager instance.
		mPermissionsManager.checkPermissions(100, new String[] { Manifest.permission.CAMERA });
	}
	
	/** 打开相册或相机 */
	private void setCamera() {
		GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 100:
			// 权限返回
			mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
			break;
		}
	}
	
	public void uploadImg(String path) {
		// The dialog is dismissed at the start of the callback, before any result check, so it
		// closes on every response path.
		showProgressDialog();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("file", new File(path));
		maps.put("type", 4);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				// 判断请求结果，如果失败的结果显示错误消息
				if (json == null) {
					// A null JSON body means the request failed; the generic network message is
					// shown and the list is left unchanged.
					showMsg(getString(R.string.msg_http));
				} else {
					BaseJSonResult<List<MyFileInfo>> base = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
					}, StringUtils.toString(json));
					if (base == null) {
						// A body that cannot be parsed ends the callback without a message.
						return;
					}
					// The result code and the succeed flag must both match before the first
					// returned file's download and storage paths become a new image at the end of
					// the list.
					if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
						List<MyFileInfo> mList = base.getData();
						IdentityImagesPo po = new IdentityImagesPo();
						po.imageUrl = mList.get(0).fileDownloadPath;
						po.imagePath = mList.get(0).fileStoragePath;
						po.sortValue = images.size() -1;
						images.add(po);
						// Re-rendering gives the new image its final sortValue and hides the add
						// control if this was the third image.
						buildServerImages();
					} else {
						showMsg(base.getInfo());
					}
				}
				
			}
			
		};
		HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, maps, cb);
		
	}
	
}
