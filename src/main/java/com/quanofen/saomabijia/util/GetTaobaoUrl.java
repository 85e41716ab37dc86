/*
 * Builds request URLs as strings for the comparison backend and the Taobao TOP gateway; nothing is
 * sent here. The TOP URL is signed by ResultActivity.signTopRequest over its sorted parameter map
 * before the query string is written.
 */
package com.quanofen.saomabijia.util;

import com.quanofen.saomabijia.ResultActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 比价和淘宝客商品搜索的请求地址
 */
public class GetTaobaoUrl {
	private static final String BIJIA_URL = "http://bijia-api.example/search";
	private static final String TAOBAO_URL = "http://gw.api.taobao.com/router/rest";
	private static final String APP_KEY = "YOUR_TAOBAO_APP_KEY";
	private static final String APP_SECRET = "YOUR_TAOBAO_APP_SECRET";

	/** 比价数据：关键字为条形码或商品名，第 page 页，每页 pageSize 条 */
	public static String GetBiJiaData(String keyword, int page, int pageSize) {
		return BIJIA_URL + "?keyword=" + encode(keyword) + "&page=" + page + "&pagesize=" + pageSize;
	}

	/** taobao.tbk.item.get：按商品名 q 搜索，sort 排序，第 page 页，每页 20 条 */
	public static String GetTaoBaoQing(String timestamp, String q, String sort, String page) {
		// TreeMap keeps keys sorted, the order TOP signing expects, and gives the query string a
		// fixed order.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("method", "taobao.tbk.item.get");
		params.put("app_key", APP_KEY);
		params.put("timestamp", timestamp);
		params.put("format", "json");
		params.put("v", "2.0");
		params.put("sign_method", "md5");
		params.put("fields", "num_iid,title,pict_url,reserve_price,zk_final_price,provcity,item_url,volume");
		params.put("q", q);
		params.put("sort", sort);
		params.put("page_no", page);
		params.put("page_size", "20");
		try {
			// The signature is computed over all other parameters and added last, so it is not
			// part of its own input.
			params.put("sign", ResultActivity.signTopRequest(params, APP_SECRET, "md5"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Values are URL-encoded but keys are written raw; every key here is plain ASCII.
		StringBuilder url = new StringBuilder(TAOBAO_URL).append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url.append(entry.getKey()).append("=").append(encode(entry.getValue())).append("&");
		}
		// Drops the trailing "&" the loop leaves: "?a=1&b=2&" becomes "?a=1&b=2".
		return url.substring(0, url.length() - 1);
	}

	private static String encode(String value) {
		try {
			// null becomes an empty value, e.g. a null keyword gives "keyword=&page=1".
			return URLEncoder.encode(value == null ? "" : value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every JVM, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
