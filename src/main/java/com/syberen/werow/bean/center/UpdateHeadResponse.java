package com.syberen.werow.bean.center;

import com.syberen.werow.bean.BaseResponse;

/**
 * 更换头像
 *
 */
public class UpdateHeadResponse extends BaseResponse {
}
