/*
 * Checks the script URL that callJavascript evaluates on a WebView. It is the function name after
 * javascript:, with each argument turned to a string and wrapped in single quotes, and quotes and
 * backslashes escaped by a backslash. With no arguments the call gets empty parentheses.
 */
package app.flow3;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebViewScriptsTest {

	@Test
	public void callJavascriptQuotesAndEscapesEachArgument() {
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		// The number 3 is quoted just like the strings.
		WebViewScriptsKt.callJavascript(webView, "show", new Object[] {"it's", 3, "a\\b"}, null);
		assertEquals("javascript:show('it\\'s','3','a\\\\b')",
				Shadows.shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void callJavascriptWithoutArgumentsCallsWithEmptyParentheses() {
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		WebViewScriptsKt.callJavascript(webView, "refresh", new Object[0], null);
		assertEquals("javascript:refresh()", Shadows.shadowOf(webView).getLastEvaluatedJavascript());
	}
}
