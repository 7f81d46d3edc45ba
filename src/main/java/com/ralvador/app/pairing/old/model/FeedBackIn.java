/*
 * Carries the feedback text and a user id as plain public strings.
 */
package com.ralvador.app.pairing.old.model;

/**
 * 反馈的
 */
public class FeedBackIn {
    public String content;
    public String userId;
}
