/*
 * An empty BaseResponse subtype; every field it has comes from BaseResponse.
 */
package com.syberen.werow.bean.ship;

import com.syberen.werow.bean.BaseResponse;

public class StartRespose extends BaseResponse {
}
