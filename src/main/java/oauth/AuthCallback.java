package oauth;

/**
 * A screen that started a Weibo authorisation and is handed to the Weibo config to be told of it.
 */
public interface AuthCallback {
}
