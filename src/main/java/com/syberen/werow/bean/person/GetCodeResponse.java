/*
 * Adds no fields, so callers get only what BaseResponse itself carries.
 */
package com.syberen.werow.bean.person;

import com.syberen.werow.bean.BaseResponse;

public class GetCodeResponse extends BaseResponse {
}
