package com.syberen.werow.bean.center;

import com.syberen.werow.bean.BaseResponse;

/**
 * 更改密码
 *
 */
public class UpdatePasswordResponse extends BaseResponse {
}
