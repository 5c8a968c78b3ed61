package com.syberen.werow.main;

import com.syberen.werow.BaseActivity;

/**
 * 新浪微博分享的中转Activity
 */
public class WBShareActivity extends BaseActivity{
}
