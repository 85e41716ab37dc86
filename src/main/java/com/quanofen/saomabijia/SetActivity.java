/*
 * Settings screen whose rows clear the cache directory, open the about screen or this app's store
 * listing, and start worker threads that check the app version or refresh the barcode data file.
 * Worker threads never touch views; they post numbered messages to mHandler, which opens, updates
 * or closes one shared ProgressDialog and shows toasts. The version check fills URL, version,
 * txtcontent and current_version before posting code 4, so updateVersion can read them on the main
 * thread. When the server's barcode data number beats the local one, it posts to mhanlder, which
 * starts the barcode refresh thread. The APK download itself is handed to DownloadService.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.CustomAlertDialog;
import com.quanofen.saomabijia.util.DownloadService;
import com.quanofen.saomabijia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class SetActivity extends Activity implements View.OnClickListener
{
	private ImageView iv_return;
	private TextView tv_title;
	private RelativeLayout rl_checknew, rl_qchc, rl_about, rl_yjfk, rl_jptj, rl_pingjia, rl_update;
	/**
	 * Set to the cache directory in onCreate; the clear-cache confirmation deletes whatever this
	 * holds, and the download runnable reassigns it to the saved APK so openFile can launch it.
	 */
	File file = null;
	private TextView tv_imagesize;
	/**
	 * Built along with the activity, so its messages run on the main thread. Codes 1, 5 and 12
	 * open the dialog with different text, 2 closes it, 3 closes it and says the app is up to
	 * date, 4 shows the update prompt, 10 shows the download percentage from the "size" extra, and
	 * 11 closes it and reports the "txm" result.
	 */
	private Handler mHandler = new Handler()
	{
		// Each show() overwrites this reference; the null checks cover close messages that arrive
		// before any dialog was opened.
		ProgressDialog progressDialog;
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					progressDialog = ProgressDialog.show(SetActivity.this, "提示", "正在检测最新版本...", true,
							true);
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				case 2:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					break;
				case 3:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					Toast.makeText(SetActivity.this, "您的版本已经是最新版本", Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					// Reads the fields that GetSoftVersion set before posting code 4.
					updateVersion(current_version, version);
					break;
				case 5:
					progressDialog = ProgressDialog.show(SetActivity.this, "提示", "正在下载新版本...", true,
							true);
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				case 10:
					Bundle mBundle = msg.getData();
					String size = mBundle.getString("size");
					if (progressDialog != null)
					{
						progressDialog.setMessage("正在下载新版本...(" + size + "%)");
					}
					break;
				case 11:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					String txm = msg.getData().getString("txm");
					// A null or empty body counts as failure, the same test GetUpdateTxm uses
					// before rewriting the local file.
					if (txm != null && !txm.equals(""))
					{
						Toast.makeText(SetActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(SetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 12:
					progressDialog = ProgressDialog.show(SetActivity.this, "提示", "正在检测更新条形码库...",
							true, true);
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		App.SetSatus(this);
		file = getCacheDir();
		findViewId();
		// Runs after findViewId, because listeners are attached to the views looked up there.
		setStup();
	}

	private void findViewId()
	{
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		rl_qchc = (RelativeLayout) findViewById(R.id.rl_qchc);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_yjfk = (RelativeLayout) findViewById(R.id.rl_yjfk);
		rl_jptj = (RelativeLayout) findViewById(R.id.rl_jptj);
		rl_pingjia = (RelativeLayout) findViewById(R.id.rl_pingjia);
		rl_checknew = (RelativeLayout) findViewById(R.id.rl_checknew);
		tv_imagesize = (TextView) findViewById(R.id.tv_imagesize);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);

	}

	private void setStup()
	{
		iv_return.setOnClickListener(this);
		rl_qchc.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_yjfk.setOnClickListener(this);
		rl_jptj.setOnClickListener(this);
		rl_pingjia.setOnClickListener(this);
		rl_checknew.setOnClickListener(this);
		rl_update.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			case R.id.rl_qchc:
				// Nothing is deleted until the user confirms; the cancel button has no listener
				// and only closes the dialog.
				new AlertDialog.Builder(SetActivity.this)
						.setTitle("温馨提示")
						.setMessage("是否清除所有缓存？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (file.exists())
								{
									try
									{
										deleteFile(file);
										Toast.makeText(SetActivity.this, "缓存清理完成",
												Toast.LENGTH_SHORT).show();
									}
									catch (Exception e)
									{
										e.printStackTrace();
										Toast.makeText(SetActivity.this, "缓存清理失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
				break;
			case R.id.rl_about:
				Intent intent_about = new Intent(this, AboutActivity.class);
				startActivity(intent_about);
				break;
			case R.id.rl_pingjia:
				// Opens this package's listing through the market URI scheme.
				Intent intent_pingjia = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.quanofen.saomabijia"));
				startActivity(intent_pingjia);
				break;
			case R.id.rl_checknew:
				// The check runs on a worker thread, and its results reach the screen only through
				// mHandler messages.
				new GetSoftVersion().start();
				break;
			case R.id.rl_update:
				new GetUpdateTxm().start();
				break;
		}
	}

	/**
	 * Depth-first delete: a file is removed directly, while a directory has each child deleted
	 * recursively before the directory itself. Example: cache/a.txt and cache/img/b.png go first,
	 * then cache/img, then cache.
	 */
	public void deleteFile(File f)
	{
		if (f.exists())
		{
			if (f.isFile())
			{
				f.delete();
			} else if (f.isDirectory())
			{
				File[] files = f.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++)
				{ // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// Reached for files and directories alike; a directory is removed here only once the
			// loop above has emptied it.
			f.delete();
		}
	}

	/**
	 * Builds the prompt from fields GetSoftVersion filled. The change notes use semicolons as
	 * separators, and each one is followed by a line break, so "a;b" shows as "a;" and "b" on two
	 * lines. Confirming starts DownloadService with the download URL and version as extras, and no
	 * download happens here.
	 */
	private void updateVersion(String currentVersion, String newVersion)
	{
		// Gives at most one decimal place, e.g. 42.857 formats as "42.9".
		df = new DecimalFormat("#.#");
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(SetActivity.this)
		{
			@Override
			public void onRightBtnClick()
			{
				super.onRightBtnClick();
				Intent intent = new Intent(SetActivity.this, DownloadService.class);
				intent.putExtra("downloadUrl", URL);
				intent.putExtra("version", version);
				startService(intent);
			}
		};
		customAlertDialog.setCanceledOnTouchOutside(false);
		customAlertDialog.setMsg("当前版本:" + currentVersion + ", 有新版本:" + newVersion + ", 是否更新？\r\n \r\n"
				+ "更新内容:\r\n" + txtcontent.replace(";", ";\r\n"));
		customAlertDialog.show();
	}

	/**
	 * Reads the server's version record by position: [0] new version, [1] download URL, [2] change
	 * notes, [3] a flag for App.isShowCp, [4] barcode data number, [5] a value passed to
	 * App.updateType.
	 */
	private class GetSoftVersion extends Thread
	{
		@Override
		public void run()
		{
			// Gives this worker a message queue; each path that later calls loop() quits it first
			// so the thread can end.
			Looper.prepare();
			Bundle softVersionB = Network
					.getSoftVersion("http://update-server.example/app/version.txt");
			if (softVersionB == null)
			{
				// Quit first, so loop() handles what is queued and returns.
				Looper.myLooper().quitSafely();
				Looper.loop();
				return;
			}
			// A Result of "0" ends the check here without posting any message, so the user sees no
			// toast.
			if (softVersionB.getString("Result").equals("0"))
			{
				return;
			}
			versionInfo = softVersionB.getStringArray("versionInfo");
			URL = versionInfo[1];
			version = versionInfo[0];
			txtcontent = versionInfo[2];
			// Indexes 3 and 4 are read only when the record has at least five entries.
			if (versionInfo.length > 4)
			{
				isOpenCp = versionInfo[3];
				App.isShowCp = isOpenCp.equals("1");
				try
				{
					// A refresh is requested when no local barcode file exists, when the server
					// number is larger (e.g. 12 against a local 11), or when the server value is
					// not a number. A local value that fails to parse is only logged.
					int size = Integer.parseInt(versionInfo[4]);
					if (Util.isTxmFileExit())
					{
						try
						{
							String txmString = Util.getTxmVersion();
							if (size > Integer.parseInt(txmString))
							{
								// mhanlder runs on the main thread, so GetUpdateTxm is started
								// from there and not from this worker.
								mhanlder.sendEmptyMessage(0);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						mhanlder.sendEmptyMessage(0);
					}
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					mhanlder.sendEmptyMessage(0);
				}
			}
			// Index 5 is read only when the record has exactly six entries.
			if (versionInfo.length == 6)
			{
				App.updateType(SetActivity.this, versionInfo[5]);
			}

			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try
			{
				pi = pm.getPackageInfo(getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			current_version = pi.versionName;

			// The dot is escaped because split takes a regular expression, so "2.3.1" splits into
			// "2", "3" and "1".
			String[] currBigVersion = current_version.split("\\.");
			String[] netBigVersion = version.split("\\.");

			// A local part that is not a number stays 0, e.g. "2.x.1" compares as 2.0.1.
			int current_big = 0;
			try
			{
				current_big = Integer.valueOf(currBigVersion[0]);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			int current_middle = 0;
			try
			{
				current_middle = Integer.valueOf(currBigVersion[1]);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			int current_little = 0;
			try
			{
				current_little = Integer.valueOf(currBigVersion[2]);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

			// 逐段比较 主.次.修订 版本号，服务器版本更高时提示更新
			if (current_big < Integer.valueOf(netBigVersion[0]))
			{
				mHandler.sendEmptyMessage(4);
				return;
			} else if (current_big > Integer.valueOf(netBigVersion[0]))
			{
				return;
			} else if (current_middle < Integer.valueOf(netBigVersion[1]))
			{
				mHandler.sendEmptyMessage(4);
				return;
			} else if (current_middle > Integer.valueOf(netBigVersion[1]))
			{
				return;
			} else if (current_little < Integer.valueOf(netBigVersion[2]))
			{
				// Only the patch-level case falls through to the looper shutdown below instead of
				// returning.
				mHandler.sendEmptyMessage(4);
			} else
			{
				// Reached when major and minor are equal and the local patch is not lower. Local
				// 2.3.1 against server 2.3.1 lands here, and so does local 2.3.2 against 2.3.1,
				// and both are reported as up to date.
				mHandler.sendEmptyMessage(3);
				return;
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * Built with the activity, so it runs on the main thread; any message, whatever its code,
	 * starts a barcode refresh.
	 */
	private Handler mhanlder = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			new GetUpdateTxm().start();
		}
	};

	/**
	 * Downloads the barcode data text and replaces the local copy only when the body is non-empty,
	 * so a failed fetch keeps the old file.
	 */
	private class GetUpdateTxm extends Thread
	{
		@Override
		public void run()
		{
			// Posted before the fetch so the dialog is visible while it runs.
			mHandler.sendEmptyMessage(12);
			Looper.prepare();
			String txm = Network
					.getNewTxm("http://update-server.example/app/txm.txt");
			Message msg = new Message();
			msg.what = 11;
			Bundle bundle = new Bundle();
			bundle.putString("txm", txm);
			msg.setData(bundle);
			if (txm != null && !txm.equals(""))
			{
				// The old file is deleted first and then the new text is written.
				Util.delteTxmFile();
				Util.writeToSDcardFile(txm);
			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	private DecimalFormat df;
	double count = 0;
	String fileName;

	boolean ifTrue = false;
	private String isOpenCp;

	private Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			Looper.prepare();
			mHandler.sendEmptyMessage(5);
			ifTrue = false;
			fileName = "查查条形码比价+" + version + ".apk";
			File dir = new File("//sdcard");

			if (!dir.exists())
			{
				dir.mkdir();
			}
			file = new File("//sdcard//" + fileName);
			float fLength = 0;
			try
			{
				URL url_ = new URL(URL);
				try
				{
					HttpURLConnection huc = (HttpURLConnection) url_.openConnection();
					/** 请求所有文件，建立输入流 **/
					InputStream inStream = huc.getInputStream();
					/** 构建写入流，从动态URL链接下载文件 **/
					FileOutputStream os = new FileOutputStream(file);
					int length = huc.getContentLength();
					byte buffer[] = new byte[1024];
					int ch = 0;
					int n = 0;
					huc.connect();
					count = 0;
					/** 下载成功的话，则把下载所得内容写入本地 **/
					if (huc.getResponseCode() < 400)
					{
						while (count <= 100 && inStream != null)
						{
							/** 边从URL下载边写入本地文件 **/
							ch = inStream.read(buffer);
							if (ch <= 0)
							{
								break;
							}

							os.write(buffer, 0, ch);
							fLength += ch;
							n++;
							// 调用进度更新方法
							if (n == 100)
							{
								Message handlerMsg = new Message();
								handlerMsg.what = 10;
								Bundle bundle = new Bundle();
								bundle.putString("size", df.format(fLength / length * 100));
								handlerMsg.setData(bundle);
								mHandler.sendMessage(handlerMsg);
								n = 0;
							}

						}
					} else
					{
						Toast.makeText(SetActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
						Log.i("time", "time exceed");
					}
					/** 下载完文件后，断开链接 **/
					huc.disconnect();
					os.close();
					inStream.close();
					ifTrue = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					ifTrue = false;
				}

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				ifTrue = false;
			} finally
			{
				mHandler.sendEmptyMessage(2);
				isAnZhang(ifTrue);
				Looper.loop();
			}
		}
	};

	private void isAnZhang(boolean tag)
	{
		// With tag true it offers to open the saved file, otherwise it shows a failure dialog;
		// neither appears once the activity is finishing.
		if (tag & !isFinishing())
		{
			System.out.print("OK");
			new AlertDialog.Builder(SetActivity.this)
					.setTitle("提示")
					.setMessage("下载完成，已保存为sdcard/" + fileName + "，是否安装?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							openFile(file);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.show();
			System.out.print("NO");
		} else
		{
			if (!isFinishing())
			{
				new AlertDialog.Builder(SetActivity.this)
						.setTitle("提示")
						.setMessage("下载失败，请重新下载")
						.setPositiveButton("确认", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	/**
	 * Asks the system to open the file as an Android package through a file URI;
	 * FLAG_ACTIVITY_NEW_TASK starts it as a new task.
	 */
	public void openFile(File file)
	{
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}

	/**
	 * This field and the ones below are written by GetSoftVersion on its worker thread and read on
	 * the main thread by updateVersion after code 4.
	 */
	private String txtcontent;
	private String URL;
	private String version = "";
	private String current_version = "";
	private String[] versionInfo;
}
