/*
 * Shows a modal dialog with a title, a message and two buttons, built from dialog_custom_alert in
 * the SW_Dialog style. The constructor inflates the layout and looks up the views, so the chaining
 * setters can be called right after construction and before show. A button click first dismisses
 * the dialog and then calls onLeftBtnClick or onRightBtnClick. Both are empty here, so a subclass
 * overrides them to act on the choice. The Back key is ignored, so only the buttons close the
 * dialog.
 */
package com.quanofen.saomabijia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanofen.saomabijia.R;

/**
 * 自定义对话框
 * */
public class CustomAlertDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView titleTV, msgTV;
	private Button leftBtn, rightBtn;
	private Context mContext;
	private View diView;

	public CustomAlertDialog(Context context) {
		super(context, R.style.SW_Dialog);
		this.mContext = context;
		initDialog();
	}

	private void initDialog() {
		View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_alert,
				null);
		setContentView(customView);
		titleTV = (TextView) customView.findViewById(R.id.tv_title);
		msgTV = (TextView) customView.findViewById(R.id.tv_msg);
		leftBtn = (Button) customView.findViewById(R.id.btn_alert_left);
		rightBtn = (Button) customView.findViewById(R.id.btn_alert_right);

		diView = customView.findViewById(R.id.di_line);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	public CustomAlertDialog setCusTitle(int sid) {
		titleTV.setText(sid);
		return this;
	}

	/**
	 * Also makes the message view visible in case it was hidden, so the text always shows.
	 */
	public CustomAlertDialog setMsg(int sid) {
		msgTV.setVisibility(View.VISIBLE);
		msgTV.setText(sid);
		return this;
	}

	public CustomAlertDialog setMsg(CharSequence text) {
		msgTV.setVisibility(View.VISIBLE);
		msgTV.setText(text);
		return this;
	}

	public CustomAlertDialog setLeftBtnText(int sid) {
		leftBtn.setText(sid);
		return this;
	}

	public CustomAlertDialog setRightBtnText(int sid) {
		rightBtn.setText(sid);
		return this;
	}

	public CustomAlertDialog setLeftBtnColor(int color) {
		leftBtn.setTextColor(color);
		return this;
	}

	public CustomAlertDialog setRightBtnColor(int color) {
		rightBtn.setTextColor(color);
		return this;
	}

	/**
	 * Hiding the left button also hides the divider next to it and gives the right button the
	 * btn_dialog_bottom background, so it fills the bottom alone. Showing the left button again
	 * does not restore the right button's earlier background.
	 */
	public void setLeftButtonVisible(boolean isVisible) {
		leftBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		diView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (!isVisible) {
			rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
		}
	}

	@Override
	public void onBackPressed() {
		// 不响应Back键
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback runs, so it is closed even if the callback
		// throws.
		switch (v.getId()) {
		case R.id.btn_alert_left:
			dismiss();
			onLeftBtnClick();
			break;

		case R.id.btn_alert_right:
			dismiss();
			onRightBtnClick();
			break;

		default:
			break;
		}
	}

	public void onLeftBtnClick() {
	}

	public void onRightBtnClick() {
	}

}
