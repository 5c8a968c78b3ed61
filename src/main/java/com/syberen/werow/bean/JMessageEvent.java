package com.syberen.werow.bean;

/**
 * 推送消息: the extras of an opened push notification, parsed from their JSON. Nothing reads a
 * field yet.
 */
public class JMessageEvent extends BaseResponse {
}
