/*
 * Read-only viewer for a list of images. The title and the list come from the "title" and "list"
 * extras. Each image is loaded into one of three fixed slots, and no delete, move or add actions
 * are wired up.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class NewChooseImageShowActivity extends BaseActivity {

	private List<IdentityImagesPo> images = new ArrayList<>();
	private List<ViewUpDownInfo>   imgList;
	
	@Override
	public void init() {
		setContentView(R.layout.activity_choose_image_show);
		setTitleValue((String) getIntentFrom("title"));
		images = (List<IdentityImagesPo>) getIntentFrom("list");
		if (images == null) {
			// Without a list the screen closes at once.
			finish();
			return;
		}
		images.size();
		// 三个图片位
		imgList = new ArrayList<>();
		// Same slot grouping as the editing screen, but only the container and image views are
		// used here.
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(),aq.id(R.id.up_1).getTextView(),aq.id(R.id.down_1).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(),aq.id(R.id.up_2).getTextView(),aq.id(R.id.down_2).getTextView()));
		imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(),aq.id(R.id.up_3).getTextView(),aq.id(R.id.down_3).getTextView()));
		buildServerImages();
	}
	
	/**
	 * 显示服务器端图片
	 */
	private void buildServerImages() {
		aq.id(R.id.tv_img_size).text(""+images.size());
		// Every slot is hidden first, then the first images.size() slots are shown, one per image.
		imgList.forEach(info -> info.la.setVisibility(View.GONE));
		for (int i = 0; i < images.size(); i++) {
			// Unlike the editing screen, the list is not sorted; sortValue simply becomes each
			// image's position in the list as passed in.
			images.get(i).sortValue = i;
			imgList.get(i).la.setVisibility(View.VISIBLE);
			ImageLoadHelper.getInstance().load(imgList.get(i).img,images.get(i).imageUrl);
		}
		
	}
	
}
