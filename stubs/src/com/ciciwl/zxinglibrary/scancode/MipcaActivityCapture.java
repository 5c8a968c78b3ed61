// Stand-in for the camera QR scanner, a device that can't be had here: a plain screen with the
// scanner's two ways out, "my code" (result 10030) and "from album" (result 10040); it scans nothing.
package com.ciciwl.zxinglibrary.scancode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {
    private static final int RESULT_MY_CODE = 10030;
    private static final int RESULT_ALBUM = 10040;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("我的二维码", RESULT_MY_CODE));
        layout.addView(button("从相册选取", RESULT_ALBUM));
        setContentView(layout);
    }

    private Button button(String text, final int resultCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        return button;
    }
}
