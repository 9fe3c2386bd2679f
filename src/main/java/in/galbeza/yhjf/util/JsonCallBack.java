/*
 * Three outcomes for a request: a success object, an int error code, or a response code with an
 * object.
 */
package in.galbeza.yhjf.util;

public interface JsonCallBack {
	public void onSuccess(Object json);
	public void onError(int errorCode);
	public void onFail(int responseCode,Object obj);
}
