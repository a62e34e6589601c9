/*
 * Stand-in for the camera text-capture screen: the camera and text recognizer are a device that
 * can't run here, so a person types the text the camera would have read, and it is returned as
 * the capture result under EXTRA_TEXT.
 */
package com.zalnotor.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OcrCaptureActivity extends Activity {
    public static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setHint("Text seen by the camera");
        Button capture = new Button(this);
        capture.setText("Capture");
        capture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, text.getText().toString()));
                finish();
            }
        });
        layout.addView(text);
        layout.addView(capture);
        setContentView(layout);
    }
}
