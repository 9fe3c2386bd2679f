/*
 * A version record read after parsing: code, new version name, content text and link. All are
 * strings with no setters, so the record is fixed once parsed.
 */
package in.galbeza.yhjf.dto.app;

import com.google.gson.annotations.Expose;

public class DVersion {
	@Expose
	private String code;
	@Expose
	private String newVersion;
	@Expose
	private String content;
	@Expose
	private String link;

	public String getCode() {
		return code;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}
}
