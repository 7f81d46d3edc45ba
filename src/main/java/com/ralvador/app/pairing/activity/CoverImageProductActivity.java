/*
 * Lets the user manage up to five product cover images in fixed slots: delete one, move one up or
 * down, or add one by picking a photo, compressing it in place and uploading it. Every change to
 * the shared images list goes through buildServerImages, which sorts the list, renumbers sortValue
 * to 0..n-1 and rebinds the slot views and their handlers. An add goes through a permission check,
 * the gallery picker, save and uploadImg, and the list grows only when the server reports success.
 * The confirm button returns the edited list under "images".
 */
package com.ralvador.app.pairing.activity;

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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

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

/**
 * 更换封面 5割3
 */
public class CoverImageProductActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initGallery during init. setCamera needs it every time the picker opens.
	 */
	public GalleryConfig galleryConfig;
    /**
     * Recreated per add click. onRequestPermissionsResult uses it, and it is set by then because
     * request code 100 is only issued from initPermissions.
     */
    private PermissionsManager mPermissionsManager;
	/**
	 * The five slot holders. Position i shows images.get(i), so the list may hold at most five
	 * entries.
	 */
	private List<ViewUpDownInfo> imgList;
	
	/**
	 * The list every handler edits. init swaps it for the list from "info".
	 */
	private List<ImagesInfo> images = new ArrayList<>();

	@Override
	public void init() {
		setContentView(R.layout.activity_image_product);
		setTitleValue("选择服务图片");
		
		// The caller must supply a List of ImagesInfo under "info". This object is edited in place
		// and sent back on confirm.
		images = (List<ImagesInfo>) getIntentFrom("info");

		imgList = new ArrayList<>();
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(),aq.id(R.id.img_add1).getImageView(),aq.id(R.id.img_close1).getImageView(),aq.id(R.id.up_1).getTextView(),aq.id(R.id.down_1).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(),aq.id(R.id.img_add2).getImageView(),aq.id(R.id.img_close2).getImageView(),aq.id(R.id.up_2).getTextView(),aq.id(R.id.down_2).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(),aq.id(R.id.img_add3).getImageView(),aq.id(R.id.img_close3).getImageView(),aq.id(R.id.up_3).getTextView(),aq.id(R.id.down_3).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(),aq.id(R.id.img_add4).getImageView(),aq.id(R.id.img_close4).getImageView(),aq.id(R.id.up_4).getTextView(),aq.id(R.id.down_4).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(),aq.id(R.id.img_add5).getImageView(),aq.id(R.id.img_close5).getImageView(),aq.id(R.id.up_5).getTextView(),aq.id(R.id.down_5).getTextView()));

		initGallery();
		
		aq.id(R.id.btn_close).clicked(this);
		aq.id(R.id.btn_ok).clicked(this);
		aq.id(R.id.img_add).clicked(this);
		
		buildServerImages();
	}

	 @Override
	    public void onClick(View v) {
	        if(v.getId() == R.id.img_add){//选择图片
	            initPermissions();
	        }else if(v.getId() == R.id.btn_close){
	        	// Leaves without setResult, so the caller receives no list.
	        	finish();
	        }else if(v.getId() == R.id.btn_ok){
	        	// The result reuses the launching intent, so its original extras come back as
	        	// well.
	        	Intent intent = getIntent();
	        	intent.putExtra("images", (Serializable)images);
	        	setResult(Activity.RESULT_OK, intent);
	        	finish();
	        }
	    }
	 
	 private void buildServerImages() {
		 // The reorder handlers only adjust sortValue, so entries actually change places here.
		 Collections.sort(images);
		 aq.id(R.id.tv_img_size).text(""+images.size());
		 // The add button disappears when the list has five entries, one for each slot. Four
		 // entries keep it shown.
		 aq.id(R.id.img_add).visibility(images.size()>4?View.GONE:View.VISIBLE);
		 // Resets every slot to hidden so that a slot freed by a delete does not keep showing a
		 // stale image.
		 imgList.forEach(l -> l.la.setVisibility(View.GONE));
		 for(int i=0;i<images.size();i++){
			 // Position-based renumbering removes gaps and ties left by deletes, moves or uploads.
			 images.get(i).sortValue = i; 

			 imgList.get(i).la.setVisibility(View.VISIBLE);
			ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);
	        
	        ImageView tv_close = imgList.get(i).close;
	        // The handler reads the stored index when clicked. It is valid because every change
	        // re-tags all slots.
	        tv_close.setTag(i);
	        tv_close.setOnClickListener(v -> {
	        	int index = (Integer)v.getTag();
	        	// The primitive int selects List.remove(int), which removes by position.
	        	images.remove(index);
	        	buildServerImages();
	        });
	        
	        TextView tv_up = imgList.get(i).up;
	        // No up control on the first slot, so the handler's index-1 is never negative.
	        tv_up.setVisibility(i<1?View.GONE:View.VISIBLE);
	        tv_up.setTag(i);
	        // With values 0,1,2, a click on index 1 turns it into 0 and index 0 into 1. The sort
	        // swaps them and the renumbering restores 0,1,2.
	        tv_up.setOnClickListener(v -> {
	        	int index = (Integer)v.getTag();
	        	Integer value = images.get(index).sortValue;
	        	images.get(index).sortValue = images.get(index).sortValue - 1;
	        	value = images.get(index-1).sortValue;
	        	images.get(index-1).sortValue = images.get(index-1).sortValue + 1;
	        	buildServerImages();
	        });
	        
	        TextView tv_down = imgList.get(i).down;
	        // No down control on the last slot, so index+1 always exists. A single image shows
	        // neither control.
	        tv_down.setVisibility(i==images.size()-1?View.GONE:View.VISIBLE);
	        tv_down.setTag(i);
	        // At index 0 with values 0 and 1, this gives 1 and 0, so the two entries trade places
	        // on the re-sort.
	        tv_down.setOnClickListener(v -> {
	        	int index = (Integer)v.getTag();
	        	Integer value = images.get(index).sortValue;
	        	images.get(index).sortValue = images.get(index).sortValue + 1;
	        	value = images.get(index+1).sortValue;
	        	images.get(index+1).sortValue = images.get(index+1).sortValue - 1;
	        	buildServerImages();
	        });
		 }
	 }
	    
	 /**
	  * Replaces the file's contents with a JPEG at quality 40 and returns the same path. A null
	  * bitmap returns early without writing, and any exception is ignored.
	  */
	 private String save(String filePath){
	        try {
	            Bitmap bitmap =PictureUtil.getSmallBitmap(filePath);
	            if (bitmap == null) {
	                return filePath;
	            }
	            File file = new File(filePath);
	            try (FileOutputStream out = new FileOutputStream(file)) {
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
	            }
	        } catch (Exception e) {
	        }
	        return filePath;
	    }
	    
	    private void initGallery() {
	        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
	            @Override
	            public void onStart() {

	            }

	            @Override
	            public void onSuccess(List<String> photoList) {
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inSampleSize = 4;
	                // Only the first photo from the picker is compressed and uploaded.
	                String filename = save(photoList.get(0));
	                uploadImg(filename);
	            }

	            @Override
	            public void onCancel() {

	            }

	            @Override
	            public void onFinish() {

	            }

	            @Override
	            public void onError() {
	            }
	        };

	        galleryConfig = new GalleryConfig.Builder()
	                .imageLoader(new GlideImageLoader())
	                .iHandlerCallBack(iHandlerCallBack)
	                .crop(true,5,3,500,500)
	                .isShowCamera(true)
	                .filePath("/iyxcCache/image/")
	                .build();
	    }

	    /**
	     * Builds a new manager on every add click. Granting or ignoring opens the picker; a denial
	     * shows a dialog with a shortcut to the app settings screen.
	     */
	    private void initPermissions() {
	        mPermissionsManager = new PermissionsManager(CoverImageProductActivity.this) {
	            @Override
	            public void authorized(int requestCode) {
	                setCamera();
	            }

	            @Override
	            public void noAuthorization(int requestCode, String[] lacksPermissions) {
	                AlertDialog.Builder builder = new AlertDialog.Builder(CoverImageProductActivity.this);
	                builder.setTitle("提示");
	                builder.setMessage("缺少相机权限");
	                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        PermissionsManager.startAppSettings(getApplicationContext());
	                    }
	                });
	                AlertDialog dialog = builder.create();
	                dialog.show();
	            }

	            @Override
	            public void ignore() {
	            	setCamera();
	            }
	        };
	        // Code 100 must equal the value checked in onRequestPermissionsResult, or the grant
	        // result is never handled.
	        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
	    }
	    
	    private void setCamera() {
			GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(CoverImageProductActivity.this);
	    }
	    
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        if (requestCode == 100) {
	            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
	        }
	    }
	    
	    public void uploadImg(String path){
	        showProgressDialog();
	        Map<String, Object> params = new HashMap<>();
	        params.put("file",new File(path));
	    	params.put("type", 6);//图片保存类型
	        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
	            @Override
	            public void callback(String url, JSONObject jo, AjaxStatus status) {
	            	// Runs first so the progress dialog closes on every reply, including the
	            	// silent return below.
	            	dismissProgressDialog();
	                if(jo != null){
	                	BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
								new TypeToken<Collection<MyFileInfo>>(){},StringUtils.toString(jo));
	                	// An unparsable reply ends here and shows no message.
	                	if(baseJSonResult == null){
							return;	
						}

	    				if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
	    					List<MyFileInfo> data = (List<MyFileInfo>) baseJSonResult.getData();
	        	    	    ImagesInfo ii = new ImagesInfo();
	        	    	    // Takes only the first entry of the returned file list.
	        	    	    ii.ossUrl = data.get(0).fileDownloadPath;//- oss下载路径
	        	    	    ii.url = data.get(0).fileStoragePath;//- 业务储存路径
	        	    	    // Computed before the add, so with three images it is 2. The rebuild
	        	    	    // then sorts and renumbers everything to 0..n-1.
	        	    	    ii.sortValue = images.size()-1;//- 排序值
	        	    	    images.add(ii);
	        		    	
	        		    	buildServerImages();
	    				}else{
	    				    showMsg(baseJSonResult.getInfo());
	    				}

	                }else{
	            	    // A null JSON reply shows the generic HTTP error message.
	            	    showMsg(getString(R.string.msg_http));
	                }

	            }
	        };
			HttpHelper.getInstance().httpFileRequest(aq,  "https://api.example/app/common/file/upload", params, cb);
	    }
}
