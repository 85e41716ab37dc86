/*
 * Collects a review for a product. The name and price are prefilled from the launch extras and the
 * user writes the content. Submit requires all three fields to be non-empty, then runs
 * AysncSubmit, which sends them with the ean and a device label through Network.InsertTXMComment
 * in the background. A result bundle whose Result is "1" shows its Reason, returns RESULT_OK to
 * the caller and closes the screen; any other result shows the Reason and keeps the form open.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.net.Network;

import java.util.UUID;

public class PingJiaActivity extends Activity implements View.OnClickListener {
	private ImageView iv_return;
	private TextView tv_title;
	private EditText et_name;
	private EditText et_price;
	private EditText et_content;
	private Button btn_submit;
	/**
	 * The launching intent is kept so it can be handed back with RESULT_OK.
	 */
	private Intent intent;
	String ean = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pingjia);
		App.SetSatus(PingJiaActivity.this);
		intent = getIntent();
		Bundle bdl = intent.getExtras();
		findViewId();
		et_name.setText(bdl.getString("name"));
		String price = bdl.getString("price");
		// A price that is null or "0" leaves the field blank, so the user must enter one before
		// submit accepts the form.
		if (price != null && !price.equals("0")) {
			et_price.setText(price);
		} else {
			et_price.setText("");
		}
		ean = bdl.getString("ean");
	}

	private void findViewId() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_price = (EditText) findViewById(R.id.et_price);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		tv_title.setText("商品评价");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (et_name.getText().toString().equals("")) {
				Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_price.getText().toString().equals("")) {
				Toast.makeText(this, "商品价格不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_content.getText().toString().equals("")) {
				Toast.makeText(this, "说点什么吧！", Toast.LENGTH_SHORT).show();
				return;
			}
			new AysncSubmit().execute();
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}

	private class AysncSubmit extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled in the background and read in onPostExecute; it stays null if the call returned
		 * nothing.
		 */
		Bundle bundle = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The device label is the model name plus the last four characters of a fresh random
			// UUID. For example, model X with a UUID ending "3f9a" gives "X_3f9a". A new label is
			// made for each submission.
			UUID uuid = UUID.randomUUID();
			String uid = uuid.toString();
			String uniqueID = uid.substring(uid.length() - 4, uid.length());
			bundle = Network.InsertTXMComment(
					ean,
					Build.MODEL + "_" + uniqueID,
					et_name.getText().toString(),
					et_price.getText().toString(),
					et_content.getText().toString(),
					"");
			// Always returns true; the real outcome travels in the bundle field instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With a null bundle nothing is shown and the form stays open.
			if (bundle != null) {
				if (bundle.getString("Result").equals("1")) {
					Toast.makeText(PingJiaActivity.this,
							bundle.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(PingJiaActivity.this,
							bundle.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
