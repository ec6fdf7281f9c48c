package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the barcode scanner screen (a camera device; zxing core has no such Activity): one text
 * field and one button. The typed code comes back as the result extra "result" (RESULT_OK); leaving
 * with Back gives RESULT_CANCELED and no data.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
    /** Kind of the last code: 1 = bar code (a typed code counts as one), 2 = QR code. A test may set it. */
    public static int b = 1;

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeEdit = new EditText(this);
        codeEdit.setHint("Code");
        codeEdit.setSingleLine(true);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        layout.addView(codeEdit);
        layout.addView(okButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("result", codeEdit.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
