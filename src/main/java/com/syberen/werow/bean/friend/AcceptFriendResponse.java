package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

/**
 * 同意添加为好友
 */
public class AcceptFriendResponse extends BaseResponse {
}
