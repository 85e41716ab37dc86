/*
 * Comment entry screen for the item whose id arrives as the "videoid" extra. The name field is
 * filled from shared preferences, or else a default built from the device model and four random
 * characters, and its contents are saved back when the activity is destroyed. Submitting checks
 * the input on the main thread, then a worker thread calls Network.InsertComment and posts codes
 * 0, 1 or 2. The handler uses these to show progress, to return RESULT_OK and close, or to report
 * failure.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.net.Network;

import java.util.UUID;

public class SubmitCommentActivity extends Activity implements View.OnClickListener
{
	private ImageView iv_return;
	private TextView tv_title;
	private EditText et_username, et_content;
	private Button btn_finish;
	private SubmitPinglun submitPinglun;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	String videoid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitcomment_activity);
		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so callers must pass videoid.
		videoid = bundle.getString("videoid");
		sp = getSharedPreferences("nnanews", MODE_PRIVATE);
		editor = sp.edit();
		findViewId();
		setEvents();
	}

	private void findViewId()
	{
		et_username = (EditText) findViewById(R.id.et_username);
		et_content = (EditText) findViewById(R.id.et_content);
		// A saved name takes priority; until one is saved, the default suffix changes on each
		// launch.
		et_username.setText(sp.getString("username", "用户"+ Build.MODEL + getUniqueId()));
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}
	
	// 取随机 UUID 的末 4 位作为默认用户名后缀
	private String getUniqueId()
	{
		// A UUID string is 36 characters, so the length check always passes and substring(32, 36)
		// keeps the last four hex digits, e.g. "...-1a2b3c4d5e6f" gives "5e6f".
		String uid = UUID.randomUUID().toString();
		int length = uid.length();
		if (length > 4)
		{
			uid = uid.substring(length - 4, length);
		}
		return uid;
	}

	private void setEvents()
	{
		iv_return.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pending messages are removed so a late result cannot call finish() or show a dialog
		// after destruction.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		// Saves the name as it stands, even if edited or emptied; commit writes synchronously.
		editor.putString("username", et_username.getText().toString());
		editor.commit();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			case R.id.btn_finish:
				// The name is compared untrimmed, so a name of only spaces passes, while content
				// is trimmed before its checks.
				if (et_username.getText().toString().equals(""))
				{
					Toast.makeText(SubmitCommentActivity.this, "名称不能为空",
							Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (et_content.getText().toString().trim().equals(""))
				{
					Toast.makeText(SubmitCommentActivity.this, "内容不能为空",
							Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The limit uses the trimmed length: 139 characters pass and 140 are rejected.
				if (et_content.getText().toString().trim().length() >= 140)
				{
					Toast.makeText(SubmitCommentActivity.this, "内容不能超过140个字",
							Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Taps are ignored while the previous submission thread is still alive, so one
				// request runs at a time.
				if (submitPinglun != null && submitPinglun.isAlive())
				{
					return;
				}
				submitPinglun = new SubmitPinglun();
				submitPinglun.start();
				break;
		}
	}

	/**
	 * Reads the EditText values from this worker thread; a Result of "1" counts as success and any
	 * other value as failure.
	 */
	private class SubmitPinglun extends Thread
	{
		@Override
		public void run()
		{
			handler.sendEmptyMessage(0);
			Bundle pingluns = Network.InsertComment(et_username.getText().toString(),
					et_content.getText().toString().trim(), videoid, "");
			String result = pingluns.getString("Result");
			if (result.equals("1"))
			{
				handler.sendEmptyMessage(1);
			} else
			{
				handler.sendEmptyMessage(2);
			}

		}
	}

	ProgressDialog progressDialog;
	/**
	 * Built with the activity, so every case runs on the main thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					progressDialog = ProgressDialog.show(SubmitCommentActivity.this, "",
							"正在提交数据", true, true);
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				case 1:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					// Returns the launching intent with RESULT_OK so the caller can tell that a
					// comment was posted.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 2:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					Toast.makeText(SubmitCommentActivity.this, "提交失败", Toast.LENGTH_SHORT)
							.show();
					break;
			}
		}
	};

}
