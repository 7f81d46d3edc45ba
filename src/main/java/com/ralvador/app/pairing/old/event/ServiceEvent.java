package com.ralvador.app.pairing.old.event;

/**
 * 有关服务的操作
 */
public class ServiceEvent {

}
