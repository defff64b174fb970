/*
 * Holds one upload's file name, md5, file key, save path and progress, with a public remoteUrl
 * field. uploadToken, fileExt, isPublic, cover and status have no accessors here, so nothing in
 * this class moves status from its initial 1.
 */
package app.data.model;

import java.io.Serializable;

public class UploadInfo implements Serializable {
	private static final long serialVersionUID = 6488005079205779371L;

	private String fileName = null;
	private String md5 = null;
	private String uploadToken = null;
	private String fileKey = null;
	private int progress = 0;

	public String remoteUrl = null;
	private String fileExt = null;
	private boolean isPublic = false;

	private String cover = null;
	private int status = 1;
	private String savePath = null;

	public int getProgress() {
		return progress;
	}

	public String getSavePath() {
	    return savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMd5() {
		return md5;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setProgress(int p) {
		this.progress = p;
	}

	public void setSavePath(String p) {
		this.savePath = p;
	}

	public void setFileName(String p) {
		this.fileName = p;
	}

	public void setMd5(String m) {
		this.md5 = m;
	}

	public void setFileKey(String f) {
		this.fileKey = f;
	}
}
