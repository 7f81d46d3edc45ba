package com.ralvador.app.pairing.newest.event;

/**
 * 退出登录
 */
public class LoginOutEvent {
}
