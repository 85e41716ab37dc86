/*
 * Sends HTTP GET requests to fixed endpoints and turns the replies into strings or Android
 * Bundles; an instance also holds a TCP socket that its constructor opens and destroy() closes.
 * Most Bundle-returning methods share one path: build a URL with values escaped by encodeParam,
 * fetch it with getResponse (a stream, or null on any failure), read the whole body, decode it,
 * parse it, and report through a "Result" key ("1" or "0") plus a "Reason" message. The static
 * methods work only on local variables, so each can be called on its own. The constructor reads
 * the public static ip and duankou when it runs, so changing them affects only instances created
 * afterwards.
 */
package com.quanofen.saomabijia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.quanofen.saomabijia.util.CommentListParcelable;
import com.quanofen.saomabijia.util.TxmCommentList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Network {
	private static InputStream mInputStream;

	private static final String NAMESPACE = "http://tempuri.org/";
	private static Object detail;

	// 网络接入类型
	private static final int CMWAP = 2;
	/**
	 * Values returned by getAPNType; -1 there means no active network or a type that is neither
	 * mobile nor Wi-Fi.
	 */
	private static final int CMNET = 3;
	private static final int WIFI = 1;

	/**
	 * Port for the socket the constructor opens, paired with ip below.
	 */
	public static int duankou = 2332;
	public static String ip = "203.0.113.9";

	public static int getaddress = 1;
	public static String START_URL = "http://m.u12580.com/bussinesstone/";
	public static String VersionType = "0201016";
	/**
	 * Charset used by inputStreamTOString for every comment and review reply, unlike the gb2312 or
	 * UTF-8 readers elsewhere.
	 */
	private static String code = "gbk";  

	private Context mContext;
	/**
	 * Null when the constructor's connect failed; the reader and writer below are then null too.
	 */
	private Socket mSocket;
	private InputStream mSocketReader;
	private OutputStream mSocketWriter;

	public String mUserId = "0";
	public String mObjectId = "0";

	/**
	 * Connects as soon as the object is built, so this blocks until the connect succeeds or fails.
	 * A failure is only printed and leaves the socket fields null, which destroy() allows for.
	 */
	public Network(Context context) {
		mContext = context;
		try {
			mSocket = new Socket(ip, duankou);
			mSocket.setKeepAlive(true);
			mSocket.setTcpNoDelay(true);
			// Reads on mSocketReader throw SocketTimeoutException after 10 seconds without data
			// instead of waiting forever.
			mSocket.setSoTimeout(10000);
			mSocketReader = mSocket.getInputStream();
			mSocketWriter = mSocket.getOutputStream();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the reader, then the writer, then the socket. An IOException from an earlier close
	 * skips the later ones.
	 */
	public void destroy() {
		try {
			// 连接失败时这些对象可能为空
			if (mSocketReader != null) {
				mSocketReader.close();
			}
			if (mSocketWriter != null) {
				mSocketWriter.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String httpGet(String url, Map<String, String> params) {
		try {
			// 使用StringBuffer对象拼接请求路径
			StringBuffer path = new StringBuffer(url);
			// 如果传递的参数存在时
			if (params != null && params.size() > 0) {
				// 判断url中是否存在?
				if (url.indexOf("?") >= 0) {
					//有的话，当成参数拼
					path.append("&");
				}else{
					// No "?" yet, so the first parameter starts the query string.
					path.append("?");
				}
				// 遍历所有参数
				for (String key : params.keySet()) {
					// 追加数据
					path.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "utf-8")).append("&");
				}
				// 删除最后一个&
				path.deleteCharAt(path.length() - 1);
			}

			// url对象
			URL requestUrl = new URL(path.toString());
			// 打开连接
			HttpURLConnection conn = (HttpURLConnection) requestUrl
					.openConnection();
			// 允许接收输入流
			conn.setDoInput(true);
			// 不允许输出流
			conn.setDoOutput(false);
			// 不使用缓存
			conn.setUseCaches(false);
			// 请求的方式
			conn.setRequestMethod("GET");
			// 设置字符集
			conn.setRequestProperty("Charset", "utf-8");
			// 判断返回码是否为200
			if (conn.getResponseCode() == 200) {
				// Logs every response header before the body is read; this does not affect the
				// result.
				Map<String, List<String>> map = conn.getHeaderFields();
				for(String key:map.keySet()){
				    List<String> list = map.get(key);
				    for(String v : list){
				        Log.i("", "header: key:" + key + "  values:" + v);
				    }
				}
				// 获取返回的数据流
				InputStream is = conn.getInputStream();
				// The body is decoded as UTF-8, the charset the request asks for.
				InputStreamReader reader = new InputStreamReader(is, "utf-8");
				StringBuilder sb = new StringBuilder();
				int c = -1;
				// Reads one char at a time until the stream ends, so line breaks in the body are
				// kept.
				while ((c = reader.read()) != -1) {
					sb.append((char) c);
				}
				is.close();
				conn.disconnect();

				return sb.toString();
			} else {
				// Caught just below, so a non-200 status also ends in a null return.
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Escapes one query value. null becomes the text "null", and "+" from the encoder is changed
	 * to "%20". A literal plus is already "%2B" by then, so "a b+c" becomes "a%20b%2Bc". UTF-8 is
	 * always supported, so the wrapped exception is not expected.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the body stream of a 200 reply, or null for another status or any exception. The
	 * caller owns the stream and must close it. Only the connect step has a timeout here (10 s).
	 */
	public static InputStream getResponse(String url) {
		InputStream is = null;
		try {
			URL url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/** 检测网络类型 */
	public static int getAPNType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network at all, for example in airplane mode.
		if (networkInfo == null) {
			return -1;
		}
		// Stays -1 for network types other than mobile and Wi-Fi.
		int netType = -1;
		int nType = networkInfo.getType();
		System.out.println("networkInfo.getExtraInfo() is "
				+ networkInfo.getExtraInfo());
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// A mobile network may give no extra info (APN name); it is then not "cmnet".
			if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}

	/**
	 * Fetches url and parses the body as a JSON object. Lines are joined without separators and
	 * decoded with the platform default charset. On any failure, the empty builder fails to parse,
	 * so an empty JSONObject is returned rather than null.
	 */
	private static JSONObject geocodeAddr(String url) {
		StringBuilder addrJsonStrBuilder = new StringBuilder();
		try {
			URL lookup = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) lookup.openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(in));
			String line;
			while ((line = responseReader.readLine()) != null) {
				addrJsonStrBuilder.append(line);
			}
			responseReader.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject addrJson = new JSONObject();
		try {
			addrJson = new JSONObject(addrJsonStrBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addrJson;
	}

	/**
	 * Buffers the whole stream in memory before decoding, so a multi-byte character split across
	 * two 1024-byte reads still decodes correctly. All bytes are kept, including trailing
	 * newlines. The stream is not closed here; callers close it.
	 */
	public static String inputStreamTOString(InputStream in, String encoding)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = in.read(buffer, 0, 1024)) != -1) {
			outStream.write(buffer, 0, len);
		}
		return new String(outStream.toByteArray(), encoding);
	}

	
	/**
	 * Returns the gb2312-decoded body with line breaks removed, or "" when there is no 200 reply
	 * or reading fails. Closing the reader also closes the stream.
	 */
	public static String getNewTxm(String strUrl) {
		InputStream mInputStream = null;
		mInputStream = getResponse(strUrl);
		try {
			StringBuffer buffer = new StringBuffer();
			if (mInputStream != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mInputStream, "gb2312"));
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				return buffer.toString();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads a "&&&"-separated reply. For example, "a&&&b&&&c" has three parts, so Result is "1"
	 * and versionInfo holds all three parts. Fewer parts, no 200 reply, or a read error gives
	 * Result "0" with a Reason.
	 */
	public static Bundle getSoftVersion(String strUrl) {
		InputStream mInputStream = null;
		mInputStream = getResponse(strUrl);
		Bundle mBundle = new Bundle();
		try {
			StringBuffer buffer = new StringBuffer();
			if (mInputStream != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mInputStream, "gb2312"));
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				String[] result = buffer.toString().split("&&&");
				if (result != null) {
					// Needs at least three parts; getZFBVersion below accepts two.
					if (result.length > 2) {
						mBundle.putString("Result", "1");
						mBundle.putStringArray("versionInfo", result);
						return mBundle;
					} else {
						mBundle.putString("Result", "0");
						mBundle.putString("Reason", "新版本检测失败");
						return mBundle;
					}
				} else {
					mBundle.putString("Result", "0");
					mBundle.putString("Reason", "新版本检测失败");
					return mBundle;
				}
			} else {
				mBundle.putString("Result", "0");
				mBundle.putString("Reason", "新版本检测失败");
			}
		} catch (IOException e) {

			// Only a read failure reaches here; a missing reply is handled in the else branch
			// above.
			mBundle.putString("Result", "0");
			mBundle.putString("Reason", "网络连接失败");
			e.printStackTrace();
		}

		return mBundle;
	}

	/**
	 * Same as getSoftVersion except that two parts are enough. For example, "a&&&b" succeeds here
	 * but fails there.
	 */
	public static Bundle getZFBVersion(String strUrl) {
		InputStream mInputStream = null;
		mInputStream = getResponse(strUrl);
		Bundle mBundle = new Bundle();
		try {
			StringBuffer buffer = new StringBuffer();
			if (mInputStream != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mInputStream, "gb2312"));
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				String[] result = buffer.toString().split("&&&");
				if (result != null) {
					if (result.length > 1) {
						mBundle.putString("Result", "1");
						mBundle.putStringArray("versionInfo", result);
						return mBundle;
					} else {
						mBundle.putString("Result", "0");
						mBundle.putString("Reason", "新版本检测失败");
						return mBundle;
					}
				} else {
					mBundle.putString("Result", "0");
					mBundle.putString("Reason", "新版本检测失败");
					return mBundle;
				}
			} else {
				mBundle.putString("Result", "0");
				mBundle.putString("Reason", "新版本检测失败");
			}

		} catch (IOException e) {
			mBundle.putString("Result", "0");
			mBundle.putString("Reason", "网络连接失败");
			e.printStackTrace();
		}

		return mBundle;
	}

	/*结果：
	 * json数组，三个数据，返回总数，当前页，评论列表
	 * 00：输出结果：
	 * 返回总数0，表示失败
	 * */
	public static Bundle GetCommentList(int p,int psize,String videoid) {
		InputStream mInputStream = null;
		Bundle m = new Bundle();
		// For example, p=2, psize=10, videoid "v 1" gives
		// "...CommentList?p=2&psize=10&videoid=v%201".
		String url = String.format("%s?p=%d&psize=%d&videoid=%s", "http://comments.example/CommentList", p,psize,encodeParam(videoid));
	
		mInputStream = getResponse(url);

		try {
			if (mInputStream != null) {
				// Decoded as gbk through code; the stream is closed right after.
				String str =inputStreamTOString(mInputStream,code);
				mInputStream.close();
				if (str!=null) {
					try {
						// Expects
						// {"nba":[{"count":..,"p":..},{"comment":[{id,username,content,createtime,remark},..]}]}.
						// A reply that is not a JSON object fails the cast, and the outer catch
						// sets Result "0".
						JSONObject jsonnba = (JSONObject)new JSONTokener(str.toString()).nextValue();
						JSONArray jsonproduct = jsonnba.getJSONArray("nba");
						JSONObject page = (JSONObject) jsonproduct.opt(0);
						// count is compared as text, so a numeric 0 and a string "0" both mean no
						// comments.
						if(page.get("count").toString().equals("0")){
							m.putString("Result", "0");
							m.putString("Reason", "暂无评论");
						}else{
							m.putString("count", page.get("count").toString());
							m.putString("p", page.get("p").toString());
							
							// Set before the list is parsed. If any comment lacks a field, the
							// catch below overwrites Result with "0", but count and p stay in the
							// Bundle.
							m.putString("Result", "1");
							JSONObject jsoncommentlist = (JSONObject)jsonproduct.opt(1);
							JSONArray comment = jsoncommentlist.getJSONArray("comment");
							ArrayList<CommentListParcelable> MCommentList = new ArrayList<CommentListParcelable>();
							for (int i = 0; i < comment.length(); i++) {
								JSONObject temp = (JSONObject)comment.opt(i);
								CommentListParcelable comm =new CommentListParcelable();		
								comm.id = temp.get("id").toString();
								comm.username = temp.get("username").toString();
								comm.content = temp.get("content").toString();
								comm.createtime = temp.get("createtime").toString();
								comm.remark = temp.get("remark").toString();
								MCommentList.add(comm);
							}
							m.putParcelableArrayList("commentlist", MCommentList);
						}
						}catch (JSONException je) {
							je.printStackTrace();
							m.putString("Result", "0");
							m.putString("Reason", "暂无评论");	
						}
				}else{
					m.putString("Result", "0");
					m.putString("Reason", "暂无评论");
				}

			} else {
				m.putString("Result", "0");
				m.putString("Reason", "暂无评论");
			}
		} catch (Exception e) {
			// Also catches a NullPointerException when the "nba" array is empty, because opt(0)
			// then returns null.
			e.printStackTrace();
			m.putString("Result", "0");
			m.putString("Reason", "暂无评论");
		}

		return m;
	}
	
	/*00：输出结果：
	 * 返回文本中包含提示信息：
	 * 评论成功
	 * 评论失败
	 * */
	public static Bundle InsertComment(String username,String content,String videoid,String remark) {
		Bundle m = new Bundle();
		InputStream mInputStream = null;
		// Each value is escaped separately, so an "&" or "=" inside content cannot split the
		// query.
		String url = "http://comments.example/InsertComment?username="+encodeParam(username)+"&content="+encodeParam(content)+"&videoid="+encodeParam(videoid)+"&remark="+encodeParam(remark);
	
		mInputStream = getResponse(url);

		try {
			if (mInputStream != null) {
				String insertCommentJson =inputStreamTOString(mInputStream,code);
				mInputStream.close();
				if (insertCommentJson!=null) {
					try {
						JSONObject insertjsonnba = (JSONObject)new JSONTokener(insertCommentJson.toString()).nextValue();
						JSONArray insertjsonproduct = insertjsonnba.getJSONArray("comment");
						JSONObject insertproduct = (JSONObject) insertjsonproduct.opt(0);
						// Expects {"comment":[{"result":"1"}]}. Any other result value counts as a
						// failure; a missing key or array goes to the parse-failure catch.
						if(insertproduct.getString("result").equals("1")){
							m.putString("Result", "1");
							m.putString("Reason", "评论成功");
						}else{
							m.putString("Result", "0");
							m.putString("Reason", "评论失败");
						}
						}catch (JSONException ex) {
							ex.printStackTrace();
							m.putString("Result", "0");
							m.putString("Reason", "解析失败");	
						}
				}else{
					m.putString("Result", "0");
					m.putString("Reason", "解析失败");
				}

			} else{
				m.putString("Result", "0");
				m.putString("Reason", "连接失败");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			m.putString("Result", "0");
			m.putString("Reason", "转换失败");
		}

		return m;
	}
	
	/**Http get请求**/
	public static String executeHttpGet(String URL) {
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		String result=null;
		try{
			conn = (HttpURLConnection) new URL(URL)
					.openConnection();
			// Sets a fixed Referer header on the request. No timeouts are set here, unlike
			// executeTaobaoHttpGet below. Returns the gb2312-decoded body without line breaks, or
			// null on failure.
			conn.setRequestProperty("Referer", "http://www.anccnet.com/");
			
		    isr=new InputStreamReader(conn.getInputStream(),"gb2312");
			BufferedReader bd=new BufferedReader(isr);
			StringBuffer html=new StringBuffer();  //存储输入缓冲区中的数据  
			String temp;  
			while((temp= bd .readLine())!=null){  
				html.append(temp);
			}
			result=html.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (conn != null) {
				conn.disconnect();
			}
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**Http get请求**/
	public static String executeTaobaoHttpGet(String URL) {
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		String result=null;
		try{
			conn = (HttpURLConnection) new URL(URL)
					.openConnection();
			// Connect and read are each limited to 10 seconds. The body is decoded as UTF-8 and
			// returned without line breaks, or null on failure.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
		    isr=new InputStreamReader(conn.getInputStream(),"UTF-8");
			BufferedReader bd=new BufferedReader(isr);
			StringBuffer html=new StringBuffer();  //存储输入缓冲区中的数据  
			String temp;  
			while((temp= bd .readLine())!=null){  
				html.append(temp);
			}
			result=html.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (conn != null) {
				conn.disconnect();
			}
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/*评论列表接口*/
	/*结果：
	 * json数组，两个数据，返回总数，评论列表
	 * 00：输出结果：
	 * 返回总数0，表示失败
	 * */
	public static Bundle GetTxmPlList(int p,int psize,String ean) {
		Bundle m = new Bundle();
		InputStream mInputStream = null;
		// Same paging parameters as GetCommentList, keyed by the escaped ean.
		String url = String.format("http://barcode-reviews.example/GetTxmCommentList?p=%d&psize=%d&ean=%s", p,psize,encodeParam(ean));
	
		mInputStream = getResponse(url);

		try {
			if (mInputStream != null) {
				String TxmCommentJson =inputStreamTOString(mInputStream,code);
				mInputStream.close();
				if (TxmCommentJson!=null) {
					try {
						JSONObject txmjsonnba = (JSONObject)new JSONTokener(TxmCommentJson.toString()).nextValue();
						JSONArray txmjsonproduct = txmjsonnba.getJSONArray("data");
						// Uses get rather than opt, so a missing first or second element throws
						// JSONException and reports a parse failure instead of a
						// NullPointerException.
						JSONObject txmpage = (JSONObject) txmjsonproduct.get(0);
						if(txmpage.get("count").toString().equals("0")){
							m.putString("Result", "0");
							m.putString("Reason", "评论加载失败");
						}else{
							m.putString("count", txmpage.get("count").toString());
							
							m.putString("Result", "1");
							JSONObject txmcommentlist = (JSONObject)txmjsonproduct.get(1);
							JSONArray txmcomment = txmcommentlist.getJSONArray("lists");
							ArrayList<TxmCommentList> MTxmCommentList = new ArrayList<TxmCommentList>();
							for (int i = 0; i < txmcomment.length(); i++) {
								JSONObject temp = (JSONObject)txmcomment.opt(i);
								TxmCommentList txm =new TxmCommentList();		
								txm.id = temp.get("id").toString();
								txm.person = temp.get("person").toString();
								txm.name = temp.get("name").toString();
								txm.ean = temp.get("ean").toString();
								txm.price = temp.get("price").toString();
								txm.content = temp.get("content").toString();
								// A missing or non-integer agree is only printed; the item is
								// still added with whatever agree held before.
								try {
									txm.agree = temp.getInt("agree");
								} catch (Exception e) {
									e.printStackTrace();
								}
								txm.createTime = temp.get("createTime").toString();
								txm.remark = temp.get("remark").toString();
								MTxmCommentList.add(txm);
							}
							m.putParcelableArrayList("txmpllist", MTxmCommentList);
						}
						}catch (JSONException je) {
							// Only parse errors reach here; the Result "1" and count already
							// stored are kept unless overwritten, and Result is set to "0".
							je.printStackTrace();
							m.putString("Result", "0");
							m.putString("Reason", "解析失败");	
						}
				}else{
					m.putString("Result", "0");
					m.putString("Reason", "连接失败，请检测网络连通性");
				}

			} else {
				m.putString("Result", "0");
				m.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			m.putString("Result", "0");
			m.putString("Reason", "转换JSON失败");
		}

		return m;
	}
	
	/*评论点赞接口*/
	public static Bundle ClickZan(String id) {
		InputStream mInputStream = null;
		Bundle m = new Bundle();
		// The reply is compared as raw text, not JSON.
		String url = String.format("http://barcode-reviews.example/AgreeTxmComment?id=%s", encodeParam(id));
	
		mInputStream = getResponse(url);

		try {
			if (mInputStream != null) {
				String TxmCommentJson =inputStreamTOString(mInputStream,code);
				mInputStream.close();
				if (TxmCommentJson!=null) {
					// The whole body must be exactly "1"; a trailing newline or surrounding spaces
					// make this a failure, because inputStreamTOString keeps every byte.
					if(TxmCommentJson.equals("1")){
						m.putString("Result", "1");
						m.putString("Reason", "点赞成功");
					}else{
						m.putString("Result", "0");
						m.putString("Reason", "点赞失败");
					}
				}else{
					m.putString("Result", "0");
					m.putString("Reason", "连接失败，请检测网络连通性");
				}

			} else {
				m.putString("Result", "0");
				m.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			m.putString("Result", "0");
			m.putString("Reason", "连接失败，请检测网络连通性");
		}

		return m;
	}
	
	/**
	 * Sends the review fields as query values and returns a Bundle with Result and Reason.
	 */
	public static Bundle InsertTXMComment(String ean,String Person,String name,String price,String content,String remark) {
		
		InputStream mInputStream = null;
		Bundle m = new Bundle();
		// agree is always sent as a literal 0, so a new review starts with no likes.
		String url = "http://barcode-reviews.example/InsertTxmComment?ean="+encodeParam(ean)+"&person="+encodeParam(Person)+"&name="+encodeParam(name)+"&price="+encodeParam(price)
				+"&content="+encodeParam(content)+"&agree=0&remark="+encodeParam(remark);
		url = url.replace(" ", "%20");
		mInputStream = getResponse(url);

		// Success means only that the server answered 200. The response body is never read or
		// checked, only closed.
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m.putString("Result", "1");
			m.putString("Reason", "评论成功");
		} else{
			m.putString("Result", "0");
			m.putString("Reason", "连接失败，请检测网络连通性");
		}

		return m;
	}

}
