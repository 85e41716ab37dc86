/*
 * Shows the about screen: a titled bar whose back arrow finishes the activity, and a version line
 * read from the app's own package info.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于：显示版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		App.SetSatus(this);
		((TextView) findViewById(R.id.tv_title)).setText("关于");
		ImageView iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// The app looks up its own package, so a failed lookup only logs and leaves the
			// version text as the layout has it.
			tv_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
