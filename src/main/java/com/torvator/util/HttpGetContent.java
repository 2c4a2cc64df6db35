package com.torvator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTPでの通信を行うライブラリ群です
 * 
 */
public abstract class HttpGetContent {

	/*
	 * 定数定義
	 */
	/** ログ用タグ */
	public static final String TAG = "HttpGetContent";

	/** GET時の文字コード初期値 */
	public static final String HTTP_GET_CHARSET = "UTF-8";

	/** POST時の文字コード初期値 */
	public static final String HTTP_POST_CHARSET = "UTF-8";

	/** レスポンスの文字コード初期値 */
	public static final String HTTP_CONTENT_CHARSET = "UTF-8";

	/**
	 * HTTP接続時のコネクションタイムアウト初期値
	 */
	public static final String HTTP_CONNECTION_TIMEOUT = "5000";

	/**
	 * HTTP接続時のソケットタイムアウト初期値
	 */
	public static final String HTTP_SOCKET_TIMEOUT = "3000";

	/**
	 * パラメータのデフォルト値を取得する
	 * 
	 * <BR>
	 * 
	 * @return properties 設定プロパティ
	 */
	public static Properties getPropertis() {

		/** デフォルトインスタンス生成 */
		Properties properties = new Properties();

		// 接続時文字コードの設定
		properties.setProperty("get.charset", HTTP_GET_CHARSET);
		// POST bodies are encoded with this charset when the caller leaves post.charset unset.
		properties.setProperty("post.charset", HTTP_POST_CHARSET);
		// Used both by the HTTP params and by getHttpString to turn the body bytes into text.
		properties.setProperty("content.charset", HTTP_CONTENT_CHARSET);

		// 各種タイムアウトの設定
		properties.setProperty("http.connection.timeout",
				HTTP_CONNECTION_TIMEOUT);
		// Timeouts are stored as strings and parsed with Integer.parseInt later, so a non-numeric
		// value throws NumberFormatException at request time.
		properties.setProperty("http.socket.timeout", HTTP_SOCKET_TIMEOUT);

		// プロキシサーバの設定
		String proxyHost = System.getProperty("http.proxyHost");
		// Host and port are copied separately; a proxy is only applied when both end up present.
		if (proxyHost != null && !proxyHost.equals("")) {
			properties.put("http.proxy.host", proxyHost);
		}
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyPort != null && !proxyPort.equals("")) {
			properties.put("http.proxy.port", proxyPort);
		}

		return properties;
	}

	/**
	 * URIに渡したパラメータを連結します
	 * 
	 * @param url
	 *            元URI
	 * @param getParams
	 *            URLに連結するパラメータ
	 * @param charset
	 *            エンコード文字コード
	 * @return working 作成後URI
	 */
	public static String getUri(String url, List<NameValuePair> getParams,
			String charset) {

		/** ワーク */
		String working = url;

		// パラメータ指定がある場合のみ分岐
		if (getParams != null && getParams.size() >= 1) {
			/** パラメータ文字コードワーク */
			String workingCharset = charset;

			// 文字コード指定のない場合、設定値から取得する
			if (workingCharset == null) {
				// A null charset falls back to UTF-8; an empty list or null getParams returns url
				// unchanged and never encodes.
				workingCharset = HTTP_GET_CHARSET;
			}

			// パラメータをURLエンコードする
			String param = URLEncodedUtils.format(getParams, workingCharset);

			// 既に「?」を含む場合と含まない場合で作成URIを変える
			if (url.contains("?")) {
				// 一度でもパラメータを設定している場合は、「&」でパラメータ連結する
				working = String.format("%s&%s", url, param);
			} else {
				working = String.format("%s?%s", url, param);
			}
		}

		return working;
	}

	/**
	 * HTTPからバイト配列でコンテンツを取得します。
	 * 
	 * <BR>
	 * GET/POSTは自動判定されます。POSTパラメータの指定がある場合はPOST、ない場合はGETで送信します。
	 * 
	 * ※本メソッドはエラーハンドリングを行わず、キャッチャーに全て伝播します。
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @return byte [] 取得バイト配列
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static byte[] getHttpByteArray(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams)
			throws IOException {

		// A null properties argument means the defaults from getPropertis() are used.
		return getHttpByteArray(uri, getParams, postParams, null);
	}

	/**
	 * HTTPからバイト配列でコンテンツを取得します。
	 * 
	 * <BR>
	 * GET/POSTは自動判定されます。POSTパラメータの指定がある場合はPOST、ない場合はGETで送信します。
	 * 
	 * ※本メソッドはエラーハンドリングを行わず、キャッチャーに全て伝播します。
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @param properties
	 *            プロパティ
	 * @return byte [] 取得バイト配列
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static byte[] getHttpByteArray(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams,
			Properties properties) throws IOException {

		/** コネクションタイムアウト時間 */
		Integer connectionTimeOut = Integer.parseInt(HTTP_CONNECTION_TIMEOUT);
		/** ソケットタイムアウト時間 */
		Integer socketTimeout = Integer.parseInt(HTTP_SOCKET_TIMEOUT);
		/** GET文字コード */
		String getCharset = HTTP_GET_CHARSET;
		/** POST文字コード */
		String postCharset = HTTP_POST_CHARSET;
		/** CONTENTS文字コード */
		String contentCharset = HTTP_CONTENT_CHARSET;

		/** HTTPパラメータインスタンス */
		HttpParams params = new BasicHttpParams();

		// プロトコルバージョン設定
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// 文字コード・タイムアウト設定値を設定する
		/** プロパテインスタンス */
		Properties propWorking = properties;
		// プロパティ指定のない場合、設定値から取得する
		if (properties == null) {
			// A caller-supplied Properties is used as-is, so keys missing from it keep the class
			// constants rather than the getPropertis() values, including the proxy.
			propWorking = getPropertis();
		}

		// Each setting only overrides its default when the key exists; an empty string still
		// overrides and may fail later.
		if (propWorking.getProperty("content.charset") != null) {
			contentCharset = propWorking.getProperty("content.charset");
		}
		HttpProtocolParams.setContentCharset(params, contentCharset);

		if (propWorking.getProperty("http.connection.timeout") != null) {
			connectionTimeOut = Integer.parseInt(propWorking
					.getProperty("http.connection.timeout"));
		}

		if (propWorking.getProperty("http.socket.timeout") != null) {
			socketTimeout = Integer.parseInt(propWorking
					.getProperty("http.socket.timeout"));
		}

		if (propWorking.getProperty("get.charset") != null) {
			getCharset = propWorking.getProperty("get.charset");
		}

		if (propWorking.getProperty("post.charset") != null) {
			postCharset = propWorking.getProperty("post.charset");
		}

		// プロキシサーバを設定する
		if (propWorking.getProperty("http.proxy.host") != null
				&& propWorking.getProperty("http.proxy.port") != null) {

			/** プロキシ接続ホスト */
			String host = propWorking.getProperty("http.proxy.host");

			/** プロキシ接続ホストのポート */
			Integer port = Integer
					.parseInt(propWorking.getProperty("http.proxy.port"));

			/** HTTPオプションにプロキシをセットする */
			HttpHost proxy = new HttpHost(host, port);
			// Both proxy keys must be set; a port that is not an integer throws
			// NumberFormatException here.
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// GET系情報を設定し、URLからGETのパラメータを設定する
		/** アクセスするURL */
		String url = getUri(uri, getParams, getCharset);
		// The logged URL includes the encoded GET parameters.
		Log.d(TAG, String.format("URL:%s", url));

		// Connection timeout bounds the connect phase, socket timeout bounds each read gap, both
		// in milliseconds (5000 and 3000 by default).
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		/** メソッドリクエストクラスのインスタンス */
		HttpUriRequest request;

		// POSTパラメータの指定がある場合、POSTにする、ない場合はGET
		// （POSTデータは必要な場合のみ設定する）
		if (postParams != null) {
			// POST送信とする
			HttpPost objPost = new HttpPost(url);

			// POSTパラメータをエンコードする
			/** POSTエンティティ */
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams,
					postCharset);
			// The entity is built even for an empty list, so an empty non-null postParams still
			// sends a POST with no fields.
			objPost.setEntity(entity);
			request = objPost;
		} else {
			// GET送信とする
			request = new HttpGet(url);
		}

		/** HTTP/HTTPSのスキーマを登録 */
		SchemeRegistry registry = new SchemeRegistry();
		// A fresh registry and connection manager are built per call, so no connections are pooled
		// between calls.
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 複数Scheme対応のクライアントインスタンスを利用する
		/** HTTPクライアント */
		DefaultHttpClient client = null;
		/** リクエスト結果 */
		HttpResponse response = null;
		/** リクエスト結果ステータス */
		StatusLine status = null;
		/** リクエスト結果のバイトストリーム取得結果 */
		InputStream ins = null;
		/** 変換格納オブジェクト */
		ByteArrayOutputStream dataOut = null;
		// Everything that opens a resource sits inside this try so the finally block can release
		// it.
		try {
			// HTTPクライアントのインスタンスを取得する
			/** HTTPクライアントのインスタンス取得 */
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(
					params, registry), params);

			// Httpリクエストを実行
			response = client.execute(request);
			// Any status other than 200, including other 2xx and redirects the client does not
			// follow, is treated as failure.
			status = response.getStatusLine();
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				// リクエスト結果のステータスを判定する
				/** 例外メッセージ */
				String exeptionMessage = String.format(
						"ファイルの取得に失敗しました。HTTPステータス:%d%sURI:%s",
						status.getStatusCode(), System.getProperty("line.separator"), url);

				// POSTは送信データをメッセージに追加する
				if (postParams != null) {
					// POST values are copied into the exception message, so they also reach the
					// error log below.
					exeptionMessage = String.format("%s%sPOST:%s",
							exeptionMessage, System.getProperty("line.separator"),
							postParams.toString());
				}
				// FileNotFoundException is an IOException, so callers get a non-200 reply through
				// the same throws clause.
				throw new FileNotFoundException(exeptionMessage);
			}

			// 戻り値であるHttpEntityのコンテントを取得する
			ins = response.getEntity().getContent();

			// The whole body is held in memory; large responses cost their full size.
			dataOut = new ByteArrayOutputStream();

			// InputStreamから、ByteArrayOutputStreamへ変換
			/** 読み取りバッファ */
			byte[] buffer = new byte[1024];
			/** 読み取り中サイズバイト数 */
			int read;
			// Reads in 1024-byte chunks until end of stream; a zero-length body gives an empty
			// array.
			while (true) {
				read = ins.read(buffer);
				if (read == -1)
					break;
				dataOut.write(buffer, 0, read);
			}
			// The array is built before finally runs, so closing the streams does not affect the
			// returned data.
			return dataOut.toByteArray();
		} catch (IOException e) {
			// IOExceptions are logged and rethrown unchanged; runtime exceptions pass through
			// without this log.
			Log.e(TAG,
					String.format("%s:%s", e.getClass().getName(), e.getMessage()));
			throw e;
		} finally {
			//HTTPセッション領域を適切にクローズする
			try{
				// Closing the content stream comes before shutting down the manager, which
				// releases the connection.
				if (ins != null) {
					ins.close();
				}
				if (dataOut != null) {
					dataOut.close();
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}catch(Exception e){
				// Errors during cleanup are only logged so they never replace the result or the
				// original exception.
				Log.e(TAG,
						String.format("%s:%s", e.getClass().getName(), e.getMessage()));
			}
		}
	}

	/**
	 * HTTPからInputStream形式でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @return InputStream 取得ストリーム
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static InputStream getHttpInputStream(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams)
			throws IOException {

		return getHttpInputStream(uri, getParams, postParams, null);
	}

	/**
	 * HTTPからInputStream形式でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @param properties
	 *            プロパティ
	 * @return InputStream 取得ストリーム
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static InputStream getHttpInputStream(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams,
			Properties properties) throws IOException {

		// The stream wraps a fully downloaded array; the connection is already closed when it is
		// returned.
		return new ByteArrayInputStream(getHttpByteArray(uri, getParams,
				postParams, properties));
	}

	/**
	 * HTTPから文字列でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @return String 取得文字列
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static String getHttpString(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams)
			throws IOException {

		return getHttpString(uri, getParams, postParams, null);
	}

	/**
	 * HTTPから文字列でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @param properties
	 *            プロパティ
	 * @return String 取得文字列
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static String getHttpString(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams,
			Properties properties) throws IOException {

		/** HTTPコンテントを取得し、Stringを生成する */
		/** 取得バイトデータ */
		byte[] data = getHttpByteArray(uri, getParams, postParams, properties);
		/** コンテンツの文字コード */
		String contentCharset = HTTP_CONTENT_CHARSET;
		// Only an explicit properties argument changes the decoding charset; with null it is
		// always UTF-8, matching the request default.
		if (properties != null && properties.getProperty("content.charset") != null) {
			contentCharset = properties.getProperty("content.charset");
		}

		// An unknown charset name throws UnsupportedEncodingException, which is an IOException.
		return new String(data, contentCharset);
	}

	/**
	 * HTTPから画像でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param url
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @return Bitmap 取得画像イメージ
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static Bitmap getHttpBitmap(String url,
			List<NameValuePair> getParams, List<NameValuePair> postParams)
			throws IOException {

		return getHttpBitmap(url, getParams, postParams, null);
	}

	/**
	 * HTTPから画像でコンテンツを取得するメソッドです
	 * 
	 * <BR>
	 * 
	 * @param uri
	 *            リクエストURL（POST送信時URL）
	 * @param getParams
	 *            GET URL
	 * @param postParams
	 *            POST URL
	 * @param properties
	 *            プロパティ
	 * @return Bitmap 取得画像イメージ
	 * @exception IOException
	 *                入出力関連例外
	 */
	public static Bitmap getHttpBitmap(String uri,
			List<NameValuePair> getParams, List<NameValuePair> postParams,
			Properties properties) throws IOException {

		/** HTTPコンテントを取得し、Bitmapを生成する */
		/** 取得バイトデータ */
		byte[] data = getHttpByteArray(uri, getParams, postParams, properties);
		// decodeByteArray returns null rather than throwing when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

}
