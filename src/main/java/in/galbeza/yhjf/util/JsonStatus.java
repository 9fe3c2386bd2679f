/*
 * Names the HTTP status codes 200, 201, 400, 404 and 500; here 404 is called STATUS_CLOSE.
 */
package in.galbeza.yhjf.util;

public class JsonStatus {

	public final static int STATUS_SUCCESS = 200;
	public final static int STATUS_SUCCESS_CREATE = 201;
	public final static int STATUS_BAD_REQUEST = 400;
	public final static int STATUS_ERROR = 500;
	public final static int STATUS_CLOSE = 404;

}
