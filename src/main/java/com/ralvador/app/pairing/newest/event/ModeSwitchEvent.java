package com.ralvador.app.pairing.newest.event;

/**
 * 模式切换的通知
 */
public class ModeSwitchEvent {
}
