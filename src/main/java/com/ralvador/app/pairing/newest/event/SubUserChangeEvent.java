package com.ralvador.app.pairing.newest.event;

/**
 * 子级用户有增删、编辑
 */
public class SubUserChangeEvent {
}
