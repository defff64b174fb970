package app.adapter2;

public class FilePathItem {
	public int index;
	private String path;
	public String title;
	public String fileName;


	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		// path must not be null. fileName runs from the last '/' onward, e.g. "/a/b.mp3" gives
		// "/b.mp3"; with no '/', fileName keeps its old value.
		this.path = path;
		int last = path.lastIndexOf("/");
		if(last!=-1){
			fileName = this.path.substring(last);
		}	
	}
	
}
