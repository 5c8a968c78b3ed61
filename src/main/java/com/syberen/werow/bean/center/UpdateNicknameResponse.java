package com.syberen.werow.bean.center;

import com.syberen.werow.bean.BaseResponse;

/**
 * 更改昵称
 *
 */
public class UpdateNicknameResponse extends BaseResponse {
}
