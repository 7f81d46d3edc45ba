/*
 * Handles the chat side: it fetches and caches the user signature, logs into the Tencent TUI chat
 * service with it, and opens group chat screens. reLogin clears the cached signature, fetches a
 * fresh one, logs in, and on success posts IMEvent.LoginSuccess on the default EventBus. startChat
 * first asks the backend for the group id tied to an interest, choosing the endpoint by
 * AOSUtils.isDaiLi, then opens the group chat activity with that id. Network work runs on the io
 * scheduler and results arrive on the main thread.
 */
package com.ralvador.app.pairing.newest.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvador.app.pairing.newest.entity.SimpleEntity;
import com.ralvador.app.pairing.newest.event.IMEvent;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * IM相关管理
 */
public class IMManger {
	
	private static final String TAG = "IMManger";
	
	public static IMManger getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private static class SingletonHolder {
		private static final IMManger INSTANCE = new IMManger();
	}
	
	/**
	 * Cached signature response; it is set on each successful fetch and cleared only by reLogin.
	 */
	private SimpleEntity userSig;
	
	/**
	 * 获取用户签名，缓存一波能用
	 */
	public void getChatUserSig(Callback<SimpleEntity> callback) {
		//找到缓存，直接返回
		if (callback != null && userSig != null) {
			// A cache hit needs both a callback and a stored value. With a null callback the
			// method always fetches, which refreshes the cache.
			callback.callback(userSig);
			return;
		}
		
		HttpService service = RetrofitManager.getInstance().create(HttpService.class);
		service.getUserSig()
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new HttpObserver<SimpleEntity>() {
					@Override
					public void onSuccess(Root<SimpleEntity> baseObject) {
						userSig = baseObject.getData();
						if (callback != null) callback.callback(baseObject.getData());
					}
				});
	}
	
	/**
	 * 重新登录
	 */
	public void reLogin(Context context) {
		// Cleared first so that getChatUserSig fetches a new signature instead of reusing the
		// cached one.
		userSig = null;
		getChatUserSig(new Callback<SimpleEntity>() {
			@Override
			public void callback(SimpleEntity t) {
				TUILogin.login(context, Api.IM_KEY, t.getUserId(), t.getUserSig(), new TUICallback() {
					@Override
					public void onError(int errorCode, String errorMessage) {
						Log.e(TAG, "腾讯IM登录失败：" + errorCode + "," + errorMessage);
					}
					
					@Override
					public void onSuccess() {
						Log.e(TAG, "腾讯IM登录成功！！");
						// Listeners learn of a successful login only through this event; a failed
						// login is only logged.
						EventBus.getDefault().post(new IMEvent.LoginSuccess());
					}
				});
			}
		});
	}
	
	/**
	 * 打开群聊界面
	 */
	public void startGroupChat(){
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", 2);
		// Opens the group chat screen with an empty chat id.
		bundle.putString("chatId", "");
		TUICore.startActivity("TUIGroupChatActivity", bundle);
	}
	
	/**
	 * 打开聊天界面
	 */
	public void startChat(Context context,int type, int interestId, int groupId, String groupName) {
		HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
		
		boolean daiLi = AOSUtils.isDaiLi();
		
		Observable<Root<RequireInterestInfo>> observable;
		// The agent role queries by interest id alone; otherwise type is sent as well.
		if (daiLi) {
			observable = httpService.requireOneShortRequirement(interestId);
		} else {
			observable = httpService.requireOneShortServer(type, interestId);
		}
		
		observable.compose(ProgressTransformer.applyProgressBar(context))
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new HttpObserver<RequireInterestInfo>() {
					@Override
					public void onSuccess(Root<RequireInterestInfo> baseObject) {
						RequireInterestInfo info = baseObject.getData();
						// A null payload ends the call silently, without opening a chat.
						if (info == null) return;
						
						String chatId = info.extGroupId;
						
						Gson gson = new Gson();
						
						Bundle bundle = new Bundle();
						bundle.putInt("chatType", 2);
						bundle.putString("chatId", chatId);
						TUICore.startActivity("TUIGroupChatActivity", bundle);
					}
				});
	}
	
	/**
	 * 打开聊天界面
	 */
	public void startChat(Context context,int type, int interestId) {
		// Delegates with group id 0 and an empty group name.
		startChat(context,type, interestId, 0, "");
	}
	
}
