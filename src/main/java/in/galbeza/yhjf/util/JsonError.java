/*
 * Small int codes that tell apart three failure kinds: encoding, protocol and IO.
 */
package in.galbeza.yhjf.util;

public class JsonError {
	public static final int UnsupportedEncoding=1;
	public static final int ClientProtocol=2;
	public static final int IO=3;
}
