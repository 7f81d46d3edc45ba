package com.ralvador.app.pairing.newest.event;

/**
 * IM相关
 */
public class IMEvent {
	
	/**
	 * IM登录成功
	 */
	public static class LoginSuccess{}
}
