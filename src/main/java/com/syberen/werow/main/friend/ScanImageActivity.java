package com.syberen.werow.main.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 识别相册图片中的二维码："WeRow://用户id" 打开好友详情，其他内容提示无效
 */
public class ScanImageActivity extends BaseActivity {

	/**
	 * Matches the picker's result to this screen in onActivityResult.
	 */
	private static final int PICK_IMAGE_REQUEST_CODE = 10060;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_image);
		initTitle();
		// Launches only on a fresh start, so a recreated screen does not open a second picker.
		if (savedInstanceState == null) {
			Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
			intentPick.setType("image/*");
			startActivityForResult(intentPick, PICK_IMAGE_REQUEST_CODE);
		}
	}

	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.scan_image_title));
		headView.setHiddenRight();
	}

	/**
	 * 解析图片中的二维码，失败返回 null
	 */
	private String decode(Uri uri) {
		// Decodes the stream to a bitmap, copies its ARGB pixels, builds a luminance source and
		// binarizes it with HybridBinarizer for QRCodeReader. Returns null for an unreadable
		// image, an I/O failure, or when no QR code is found (ReaderException).
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One int per pixel, read with a row stride equal to the width.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (IOException | ReaderException e) {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE_REQUEST_CODE) {
			// A cancelled pick or a missing Uri skips decoding but still reaches finish below.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				String resCode = decode(data.getData());
				if (GeneralUtils.isNotNullOrZeroLenght(resCode) && resCode.contains("WeRow://")) {
					String mUid = resCode.replace("WeRow://", "");
					// 打开好友详情
					Intent intentDetail = new Intent(this, FriendDetailActivity.class);
					intentDetail.putExtra(IntentCode.USER_ID, mUid);
					startActivity(intentDetail);
				} else {
					ToastUtil.makeText(this, "无效的二维码");
				}
			}
			// Runs for every result of this request code, whether the code was valid or the pick
			// was cancelled.
			finish();
		}
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
		}
	}
}
