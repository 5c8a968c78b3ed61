package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

/**
 * 清空好友
 */
public class ClearFriendResponse extends BaseResponse {
}
