/*
 * Shows a consent dialog that back presses and outside taps cannot close, so the user has to
 * answer with one of its two buttons. Either button first dismisses the dialog and then reports
 * the choice to the listener set through setDialogClickListener. Tapping the text view opens
 * WebViewActivity with a page address in its "url" extra and leaves the dialog open.
 */
package com.quanofen.saomabijia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanofen.saomabijia.R;
import com.quanofen.saomabijia.WebViewActivity;

public class YingsizcDialog extends Dialog  implements View.OnClickListener{

	private Context mContext;
	private Button btn_go;//赞成
	private Button btn_cancel;//不同意
	private TextView tv_ysxy;// 隐私协议

	private OnDialogClickListener mOnDialogClickListener;

	public YingsizcDialog(Context context) {
		super(context, R.style.myDialog);
		this.mContext = context;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yingzc, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		btn_go = (Button) view.findViewById(R.id.btn_go);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		tv_ysxy = (TextView) view.findViewById(R.id.tv_ysxy);
		btn_go.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_ysxy.setOnClickListener(this);
	}

	public void setDialogClickListener(OnDialogClickListener clickListener) {
		mOnDialogClickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_go:
				dismiss();
				// The listener is called without a null check, so setDialogClickListener must run
				// before either button can be pressed.
				mOnDialogClickListener.onGoBtnClick();
				break;
			case R.id.btn_cancel:
				dismiss();
				mOnDialogClickListener.onCancelBtnClick();
				break;
			case R.id.tv_ysxy:
				// There is no dismiss here, so when the web page is closed the user comes back to
				// the dialog, which is still open.
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "http://www.appsite.example/policy.jsp");
				mContext.startActivity(intent);
				break;
		}
	}

	public void onClickYsxy(View view) {
	}

	public interface OnDialogClickListener {

		void onCancelBtnClick();

		void onGoBtnClick();
	}
}
