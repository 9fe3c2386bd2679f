/*
 * Sends JSON requests for numbered actions, whose URLs come from JsonAction.getURL, through Apache
 * HttpClient, and reports results through JsonCallBack. Each request carries the app version, JSON
 * content headers and, depending on the method, the auth token stored by SharePreferenceUtil; the
 * response is parsed with the shared Gson into the caller's class. post, get, delete, put and
 * getVersion run on their own threads, while backPost, send and getMessage block the caller. The
 * threaded methods except getVersion check the network first and bracket their work with
 * showProgress and closeProgress, which share a counter and one static ProgressDialog, with all
 * dialog work posted to a main-looper Handler. A relative-time formatter and an image loader sit
 * alongside.
 */
package in.galbeza.yhjf.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import in.galbeza.yhjf.dto.DResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Net {

	/**
	 * Counts showProgress calls not yet matched by closeProgress; it is read and written only
	 * inside the two synchronized static methods, which lock on the class.
	 */
	private static int dialogCount = 0;// 保证在多条线程中不会频繁弹出dialog
	/**
	 * One spinner shared by every request; it is created, shown and dismissed only inside
	 * Runnables posted to handler, so only the main thread touches it.
	 */
	static ProgressDialog dialog;
	
	/**
	 * True while the network-settings alert is on screen, so failures from several threads at once
	 * show a single alert; either button sets it back to false.
	 */
	public static boolean  isShowCheck = false;
	
	public static final Gson gson;
	private static Handler handler;

	static {
		GsonBuilder builder = new GsonBuilder();// 生成常用Gson
		builder.excludeFieldsWithoutExposeAnnotation();
		// Dates in request and response bodies must match this exact layout for Gson to read or
		// write them.
		builder.setDateFormat("yyyy-MM-ddHH:mm:ss ZZ");
		gson = builder.create();
		// Bound to the main looper so that dialogs requested from worker threads are built and
		// shown on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Runs on a new thread, and the callback is invoked on that thread, not the UI thread. The
	 * JsonError codes mean an encoding, protocol and I/O failure (IO also a body that is not the
	 * expected JSON); any other code is an HTTP status.
	 */
	public static <T> void post(final boolean showDialog, final int action,
			final Activity activity, final Object entity,
			final JsonCallBack callback, final Class<T> c, final String param) {
		// The network check, the request and every callback run on this new thread; only the
		// dialog work is handed to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (showDialog) {
					showProgress(activity);
				}
				// With no usable network, no request is sent and the callback is never invoked;
				// the user only sees the settings alert.
				boolean isNetworkOK = checkNet(activity);

				if (!isNetworkOK) {
					if (showDialog) {
						closeProgress();
					}

					showNetSetting(activity);
				} else {
					// A null entity sends an empty body; otherwise the body is the Gson JSON of
					// its @Expose fields.
					String gsonString = "";
					if (entity == null) {
						gsonString = "";
					} else {
						gsonString = gson.toJson(entity);
					}
					// 30-second connect and read timeouts; a timeout surfaces as an IOException
					// and becomes onFail(JsonError.IO, null).
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							30000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					// The page argument is null for POST, so the URL depends only on action and
					// param.
					HttpPost httpPost = new HttpPost(JsonAction.getURL(action,
							param, null));
					SharePreferenceUtil spUtil = new SharePreferenceUtil(
							activity);
					// The token is read from preferences on every call, so a token saved by a
					// later login is used by the next request.
					String token = spUtil.getAuthToken();
					try {
						StringEntity se = new StringEntity(gsonString, "utf-8");
						// Login and sign-up are sent without the auth token even when one is stored.
						if (!TextUtils.isEmpty(token) && action != JsonAction.ACTION_LOGIN
								&& action != JsonAction.ACTION_SIGNUP) {
							httpPost.addHeader("app_auth_token", token);
						}
						// Sent as "and_" plus versionName; for example, version 2.3 gives the
						// header value "and_2.3". If the lookup throws NameNotFoundException, the
						// catch below only prints it and the callback is not invoked.
						String version = activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionName;
						httpPost.addHeader("APP_VERSION", "and_" + version);
						httpPost.addHeader("Content-Type", "application/json");
						httpPost.addHeader("Accept", "application/json");
						httpPost.setEntity(se);
						HttpResponse response = client.execute(httpPost);
						int status = response.getStatusLine().getStatusCode();
						// Only 200 and 201 count as success; any other status, including other 2xx
						// codes such as 204, goes to onFail with that status.
						if (status == 200 || status == 201) {
							String res = EntityUtils
									.toString(response.getEntity());
							T t = gson.fromJson(res, c);
							callback.onSuccess(t);

						} else {
							String res = EntityUtils
									.toString(response.getEntity());
							// Error bodies are parsed into the same class c so the caller can read
							// server error fields; any exception while parsing gives
							// onFail(status, null).
							try{
								T t = gson.fromJson(res, c);
								callback.onFail(status, t);
								}catch(Exception e){
									callback.onFail(status, null);
								}						
						}

					} catch (UnsupportedEncodingException e) {
						
						// UnsupportedEncodingException and ClientProtocolException both extend
						// IOException, so they are caught before the IOException clause to keep
						// their own codes.
						e.printStackTrace();
						callback.onFail(JsonError.UnsupportedEncoding, null);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						callback.onFail(JsonError.ClientProtocol, null);
					} catch (IOException e) {

						e.printStackTrace();
						callback.onFail(JsonError.IO, null);
					} catch (JsonParseException e) {
						// A body that is not the expected JSON fails as in backPost.
						callback.onFail(JsonError.IO, null);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					// Runs after every handled outcome so that each showProgress at the start is
					// matched by one closeProgress.
					if (showDialog) {
						closeProgress();
					}
				}
			}
		}).start();
	}

	
	
	/**
	 * Blocks the calling thread, and callback may be null. Because the last catch takes Exception,
	 * a parse failure on a 2xx response is reported as onFail(JsonError.IO, null).
	 */
	public static <T> void backPost(final int action,
			final Context activity, final Object entity,
			final JsonCallBack callback, final Class<T> c, final String param) {
		// Builds the same request as post, but runs on the caller's thread with no network check
		// and no progress dialog.
		String gsonString = "";
		if (entity == null) {
			gsonString = "";
		} else {
			gsonString = gson.toJson(entity);
		}
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(JsonAction.getURL(action, param, null));
		SharePreferenceUtil spUtil = new SharePreferenceUtil(
				activity);
		String token = spUtil.getAuthToken();
		try {
			StringEntity se = new StringEntity(gsonString, "utf-8");
			// As in post, login and sign-up go out without the stored token.
			if (!TextUtils.isEmpty(token)
					&& action != JsonAction.ACTION_LOGIN
					&& action != JsonAction.ACTION_SIGNUP) {
				httpPost.addHeader("app_auth_token", token);
			}
			String version = activity
					.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionName;
			httpPost.addHeader("APP_VERSION", "and_"
					+ version);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");
			httpPost.setEntity(se);
			HttpResponse response = client.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
            if(status == 200 || status == 201){
				String res = EntityUtils.toString(response
						.getEntity());
				T t = gson.fromJson(res, c);
				// Every callback use is null-checked, so callers that only need the side effect
				// can pass null.
				if (callback != null)
					callback.onSuccess(t);
            }else{

	            String res = EntityUtils.toString(response.getEntity());
				try {
					T t = gson.fromJson(res, c);

					if (callback != null)
						callback.onFail(status, t);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(status, null);
				}
            }
        }
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			if (callback != null)
				callback.onFail(JsonError.UnsupportedEncoding, null);

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			if (callback != null)
				callback.onFail(JsonError.ClientProtocol, null);

		} catch (Exception e) {

			// NameNotFoundException also lands here, so unlike post, a failed package lookup is
			// reported as JsonError.IO. Called on the main thread, the platform's
			// NetworkOnMainThreadException would also be caught here and reported the same way.
			e.printStackTrace();
			if (callback != null)
				callback.onFail(JsonError.IO, null);

		}



	}

	/**
	 * Blocking POST of an already serialized JSON string. It returns the id of the DResponse
	 * parsed from a 200 or 201 body, and null for any other status or caught failure.
	 */
	public static String send(int action, Context activity, String data) {
		SharePreferenceUtil spUtil = new SharePreferenceUtil(activity);
		String token = spUtil.getAuthToken();
		HttpParams httpParameters = new BasicHttpParams();
		// 90-second timeouts, three times those of the other requests.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 90000);
		HttpConnectionParams.setSoTimeout(httpParameters, 90000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(JsonAction.getURL(action, null, null));
		try {
			StringEntity se = new StringEntity(data, "utf-8");
			String version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			httpPost.addHeader("APP_VERSION", "and_" + version);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");
			// The token header is added for every action, without the empty check and
			// login/sign-up exclusion used in post.
			httpPost.addHeader("app_auth_token", token);
			httpPost.setEntity(se);
			HttpResponse response = client.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200 || status == 201) {
				String res = EntityUtils.toString(response.getEntity());
				DResponse t = gson.fromJson(res, DResponse.class);
				return t.getId();
			}

		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached for non-success statuses and after every caught exception, so null does not say
		// which failure happened.
		return null;
	}

	/**
	 * Blocks the caller while it opens the URL's content stream and decodes it into a Drawable.
	 * The stream is closed by try-with-resources, and any exception, such as content that is not
	 * an InputStream, returns null.
	 */
	public static Drawable LoadImageFromWeb(String url) {
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * param and page both go to JsonAction.getURL; unlike post, the token is sent for every action
	 * whenever it is non-empty.
	 */
	public static <T> void get(final boolean showDialog, final int action,
			final Activity activity, final JsonCallBack callback,
			final Class<T> c, final String param, final String page) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				if (showDialog)
					showProgress(activity);
				
				boolean isNetworkOK = checkNet(activity);

				if (!isNetworkOK) {
					if (showDialog)
						closeProgress();
					
					showNetSetting(activity);
				}  else {
					
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							30000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpGet httpGet = new HttpGet(JsonAction.getURL(action,
							param, page));
					SharePreferenceUtil spUtil = new SharePreferenceUtil(
							activity);
					String token = spUtil.getAuthToken();
					try {
						String version = activity
								.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionName;
						httpGet.addHeader("APP_VERSION", "and_" + version);
						httpGet.addHeader("Content-Type", "application/json");
						httpGet.addHeader("Accept", "application/json");
						if (!TextUtils.isEmpty(token))
							httpGet.addHeader("app_auth_token", token);
						HttpResponse response = client.execute(httpGet);
						int status = response.getStatusLine().getStatusCode();
						if (status == 200 || status == 201) {
							String res = EntityUtils.toString(response
									.getEntity());
							// A 2xx body that fails to parse still calls onSuccess, with null, so
							// callers of get must handle a null result on success.
							try {
								T t = gson.fromJson(res, c);
								callback.onSuccess(t);
							} catch (Exception e) {
								callback.onSuccess(null);
							}

						} else {
							// The error body is read and dropped, so onFail always gets null here,
							// unlike post.
							EntityUtils.toString(response
									.getEntity());
							callback.onFail(status, null);
						}

					} catch (UnsupportedEncodingException e) {
						
						callback.onFail(JsonError.UnsupportedEncoding, null);
					} catch (ClientProtocolException e) {

						callback.onFail(JsonError.ClientProtocol, null);
					} catch (IOException e) {

						callback.onFail(JsonError.IO, null);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (showDialog)
						closeProgress();
				}

			}
		}).start();
	}

	/**
	 * Always requests the version check. A 2xx body that fails to parse produces no callback at all.
	 */
	public static <T> void getVersion(final Activity activity,
			final JsonCallBack callback, final Class<T> c) {

		// Runs with no network check and no progress dialog, so nothing here calls showProgress or
		// closeProgress.
		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet(JsonAction.getURL(
						JsonAction.ACTION_GET_VERSION, null, null));
				// The token is attached only when non-empty; the server may answer either way.
				SharePreferenceUtil spUtil = new SharePreferenceUtil(activity);
				String token = spUtil.getAuthToken();
				try {
					String version = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;
					httpGet.addHeader("Content-Type", "application/json");
					httpGet.addHeader("APP_VERSION", "and_" + version);
					httpGet.addHeader("Accept", "application/json");
					if (!TextUtils.isEmpty(token))
						httpGet.addHeader("app_auth_token", token);
					HttpResponse response = client.execute(httpGet);
					int status = response.getStatusLine().getStatusCode();
					if (status == 200 || status == 201) {
						String res = EntityUtils.toString(response.getEntity());
						try {
							T t = gson.fromJson(res, c);
							callback.onSuccess(t);
						} catch (Exception e) {
						}

					} else {
						// The error body is discarded, and onFail receives only the status.
						EntityUtils.toString(response.getEntity());
						callback.onFail(status, null);
					}

				} catch (UnsupportedEncodingException e) {

					callback.onFail(JsonError.UnsupportedEncoding, null);
				} catch (ClientProtocolException e) {

					callback.onFail(JsonError.ClientProtocol, null);
				} catch (IOException e) {

					callback.onFail(JsonError.IO, null);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Always shows the progress dialog, because there is no showDialog flag. uid is passed to
	 * getURL in the position that get uses for page.
	 */
	public static <T> void delete(final int action, final Activity activity,
			final JsonCallBack callback, final Class<T> c, final String param,
			final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				showProgress(activity);
				
				boolean isNetworkOK = checkNet(activity);

				if (!isNetworkOK) {
					closeProgress();
					
					showNetSetting(activity);
				}  else {
					
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							30000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpDelete httpDelete = new HttpDelete(JsonAction.getURL(
							action, param, uid));
					SharePreferenceUtil spUtil = new SharePreferenceUtil(
							activity);
					String token = spUtil.getAuthToken();
					try {
						String version = activity
								.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionName;
						httpDelete.addHeader("APP_VERSION", "and_" + version);
						httpDelete.addHeader("Content-Type", "application/json");
						httpDelete.addHeader("Accept", "application/json");
						if (!TextUtils.isEmpty(token))
							httpDelete.addHeader("app_auth_token", token);
						HttpResponse response = client.execute(httpDelete);
						int status = response.getStatusLine().getStatusCode();
						if (status == 200 || status == 201) {
							String res = EntityUtils.toString(response
									.getEntity());
							// A parse failure here throws JsonParseException, which the clause
							// below turns into onFail(JsonError.IO, null).
							T t = gson.fromJson(res, c);
							callback.onSuccess(t);

						} else {
							EntityUtils.toString(response
									.getEntity());
							// Error bodies are not parsed, so onFail always gets null.
							callback.onFail(status, null);
						}

					} catch (UnsupportedEncodingException e) {
						
						callback.onFail(JsonError.UnsupportedEncoding, null);
					} catch (ClientProtocolException e) {

						callback.onFail(JsonError.ClientProtocol, null);
					} catch (IOException e) {

						callback.onFail(JsonError.IO, null);
					} catch (JsonParseException e) {
						// A body that is not the expected JSON fails as in backPost.
						callback.onFail(JsonError.IO, null);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					// Matches the unconditional showProgress at the start of run.
					closeProgress();
				}

			}
		}).start();
	}

	/**
	 * Always shows the progress dialog. obj is serialized without a null check; Gson writes a null
	 * object as the JSON literal null, whereas post sends an empty body.
	 */
	public static <T> void put(final int action, final Activity activity,
			final Object obj, final JsonCallBack callback, final Class<T> c,
			final String param) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				showProgress(activity);
				
				boolean isNetworkOK = checkNet(activity);

				if (!isNetworkOK) {
					closeProgress();
					
					showNetSetting(activity);
				}  else {
					String gsonString = gson.toJson(obj);

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							30000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPut httpPut = new HttpPut(JsonAction.getURL(action,
							param, null));
					SharePreferenceUtil spUtil = new SharePreferenceUtil(
							activity);
					String token = spUtil.getAuthToken();
					try {
						StringEntity se = new StringEntity(gsonString, "utf-8");
						String version = activity
								.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionName;
						httpPut.addHeader("APP_VERSION", "and_" + version);
						httpPut.addHeader("Content-Type", "application/json");
						httpPut.addHeader("Accept", "application/json");
						// Added for every action, with no empty check on the token.
						httpPut.addHeader("app_auth_token", token);
						httpPut.setEntity(se);
						HttpResponse response = client.execute(httpPut);
						int status = response.getStatusLine().getStatusCode();
						// Logs each response status under the tag "dhj" before branching on it.
						Log.i("dhj", "status:" + status);
						if (status == 200 || status == 201) {
							String res = EntityUtils.toString(response
									.getEntity());
							T t = gson.fromJson(res, c);
							callback.onSuccess(t);

						} else {
							String res = EntityUtils.toString(response
									.getEntity());
							// As in post, an error body that is not JSON gives onFail a null.
							try {
								T t = gson.fromJson(res, c);
								callback.onFail(status, t);
							} catch (JsonParseException e) {
								callback.onFail(status, null);
							}
						}

					} catch (UnsupportedEncodingException e) {

						callback.onFail(JsonError.UnsupportedEncoding, null);
					} catch (ClientProtocolException e) {

						callback.onFail(JsonError.ClientProtocol, null);
					} catch (IOException e) {

						callback.onFail(JsonError.IO, null);
					} catch (JsonParseException e) {
						// A body that is not the expected JSON fails as in backPost.
						callback.onFail(JsonError.IO, null);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					closeProgress();
				}

			}
		}).start();
	}

	/**
	 * Blocking GET with no param or page, no network check and no dialog; the token header is
	 * always added.
	 */
	public static <T> void getMessage(final int action,
			final Context activity, final JsonCallBack callback, final Class<T> c) {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(JsonAction.getURL(action, null, null));
		SharePreferenceUtil spUtil = new SharePreferenceUtil(activity);
		String token = spUtil.getAuthToken();
		try {
			String version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			httpGet.addHeader("APP_VERSION", "and_" + version);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("app_auth_token", token);
			HttpResponse response = client.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200 || status == 201) {
				String res = EntityUtils.toString(response.getEntity());
				// This parse is not inside a catch for JsonParseException, so a malformed 2xx body
				// ends the method with that exception in the caller instead of a callback.
				T t = gson.fromJson(res, c);
				callback.onSuccess(t);

			} else {
				EntityUtils.toString(response.getEntity());
				callback.onFail(status, null);
			}

		} catch (UnsupportedEncodingException e) {
			
			callback.onFail(JsonError.UnsupportedEncoding, null);
		} catch (ClientProtocolException e) {

			callback.onFail(JsonError.ClientProtocol, null);
		} catch (IOException e) {

			callback.onFail(JsonError.IO, null);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The lock on the class, shared with closeProgress, keeps counter updates from request threads
	 * in order. With two overlapping requests, the first call raises the count to 1 and posts the
	 * dialog, and the second raises it to 2 and posts nothing. The dialog is dismissed only when
	 * both have closed and the count is back to 0.
	 */
	private synchronized static void showProgress(final Activity activity) {

		dialogCount++;

		if (dialogCount <= 1) {
			handler.post(new Runnable() {
				@Override
				public synchronized void run() {
					// Built on the main thread inside the posted Runnable, using the activity of
					// the request that raised the count to 1.
					dialog = new ProgressDialog(activity);
					dialog.setCancelable(false);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setIndeterminate(true);
					dialog.setMessage("请稍后");
					if (dialog != null && !dialog.isShowing()) {
						try {
							// Exceptions from show, such as one thrown when the activity's window
							// is already gone, are swallowed, and the request continues without a
							// spinner.
							dialog.show();
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	// 检查网络是否连接
	public static boolean checkNet(final Context context) {
		boolean flag = false;
		try {
			// The application context is used so the lookup does not depend on the passed
			// context.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// An active network that reports itself available counts as usable; no active
				// network gives null and so false, as does any exception.
				if (info != null && info.isAvailable())
					flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	//如果网络连接不可用就提示设置网络，弹出dialog
	public static void showNetSetting(final Activity activity) {
		// Runs on the main thread, so posted alerts execute one after another; the first sets
		// isShowCheck after showing, and later ones skip while it stays true.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!isShowCheck){
					new AlertDialog.Builder(activity)
					.setTitle("联网提示")
					.setMessage("当前应用涉及到联网功能，请设置好网络链接后再次尝试！")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									System.gc();
									// Opens the system wireless settings with request code 0, so
									// the activity receives onActivityResult with requestCode 0
									// when the user returns.
									activity.startActivityForResult(
											new Intent(
													Settings.ACTION_WIRELESS_SETTINGS),
											0);
									isShowCheck = false;
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									isShowCheck = false;
								}
							}).setCancelable(false).show();
					isShowCheck = true;
				}
				
			}
		});
	}

	/**
	 * Decrements under the same class lock as showProgress, and posts a dismissal only once the
	 * count reaches zero or below.
	 */
	private synchronized static void closeProgress() {
		dialogCount--;
		if (dialogCount <= 0) {
			handler.post(new Runnable() {
				@Override
				public synchronized void run() {
					if (dialog != null && dialog.isShowing()) {
						try {
							// dismiss throws IllegalArgumentException when the dialog's window is
							// no longer attached; it is printed and otherwise ignored.
							dialog.dismiss();
						} catch (IllegalArgumentException e) {
							System.out.println(e.getMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Turns both times into 14-digit yyyyMMddHHmmss numbers, using the default time zone for each.
	 * Dividing by 10^10, 10^8, 10^6, 10^4 and 10^2 keeps the digits up to year, month, day, hour
	 * and minute. The first unit whose prefix differs gives the count.
	 */
	public static String getDaysBeforeNow(Date d1) {
		long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()));
		long lastTime = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(d1));

		String yearDesc = "年前";
		String monthDesc = "月前";
		String dayDesc = "天前";
		String hourDesc = "小时前";
		String minDesc = "分钟前";
		String secDesc = "秒前";
		if (lastTime == 0)
			return "";
		String result = "";
		try {
			// Each later branch is reached only when all larger units are equal, so its difference
			// is just that field's difference. For example, 23:59 one day and 00:01 the next gives
			// 1 day, and the same minute 10 seconds apart gives 10 seconds.
			long year = now / 10000000000L - lastTime / 10000000000L;
			if (year > 0) {
				result = year + yearDesc;
			} else {
				long month = now / 100000000L - lastTime / 100000000L;
				if (month > 0) {
					result = month + monthDesc;
				} else {
					long day = now / 1000000L - lastTime / 1000000L;
					if (day > 0) {
						result = day + dayDesc;
					} else {
						long hour = now / 10000L - lastTime / 10000L;
						if (hour > 0) {
							result = hour + hourDesc;
						} else {
							long min = now / 100L - lastTime / 100L;
							if (min > 0) {
								result = min + minDesc;
							} else {
								long sec = now - lastTime;
								if (sec > 0) {
									result = sec + secDesc;
								} else {
									// A time in the same second or in the future reports one
									// second ago.
									result = 1 + secDesc;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
