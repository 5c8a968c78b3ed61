package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

/**
 * 添加到好友列表
 */
public class FriendDetailAddResponse extends BaseResponse {
}
