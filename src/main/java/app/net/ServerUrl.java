/*
 * Maps each named server endpoint to a fixed base URL string that callers read through getUrl.
 */
package app.net;

public enum  ServerUrl {

	URL_HEAD_HEROOK("http://main.service.example"),
	URL_HEAD_OKEHERO("http://web.service.example"),
	URL_HEAD_STAR("http://star.service.example"),
	URL_HEAD_CT("http://ct.service.example"),
	URL_HEAD_MD("http://md.service.example"),
	URL_HEAD_UP("http://up.service.example"),
	URL_HEAD_UP2("http://up2.service.example"),
	URL_HEAD_CHAT("http://chat.service.example"),
	URL_HEAD_CHAT2("http://chat2.service.example"),
	URL_HEAD_LOG("http://log.service.example"),
	URL_HEAD_HOADGOMUMU("http://ad.service.example"),
	/**
	 * The port stays inside the stored string, so callers get it back with the host.
	 */
	URL_HEAD_PAY("http://pay.service.example:8080"),
	URL_HEAD_IMG("http://img.service.example:81"),
	URL_HEAD_OKELIVE("http://live.service.example"),
	URL_GO_HEROOK("http://go.service.example"),
	URL_HEAD_UP3("http://up3.service.example"),
	URL_GO_HEROOK2("http://go2.service.example"),
	URL_TEST("http://test1.test-service.example"),
	URL_GO_TEST("http://203.0.113.10:9005");

    /**
     * Set once by the constructor from the constant's argument and read only through getUrl.
     */
    private String url;
    
    ServerUrl(String url){
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
