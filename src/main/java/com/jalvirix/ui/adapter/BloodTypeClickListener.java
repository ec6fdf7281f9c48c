/*
 * Handles a tap on a blood-type row: it puts the row's name under the "result" extra, sets
 * RESULT_OK on the adapter's activity and finishes it, so the caller receives the choice.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class BloodTypeClickListener implements View.OnClickListener {
    final BloodTypeAdapter adapter;
    final String name;

    BloodTypeClickListener(BloodTypeAdapter adapter, String name) {
        this.adapter = adapter;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        intent.putExtra("result", name);
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();
    }
}
