/*
 * Checks how errorMessage maps a throwable to a string from resources. A ConnectException gives
 * the network text, and a SocketTimeoutException gives the cmp_error_security text. An
 * AppException keeps its own message unless that message is empty, and the other tested throwable
 * gives the unknown text.
 */
package app.flow3;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.app.hero.model.AppException;
import com.app.hero.ui.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void networkAndTimeoutFailuresGetTheirTexts() {
		assertEquals(res.getString(R.string.cmp_error_network),
				ErrorMessageKt.errorMessage(new ConnectException("refused"), res));
		assertEquals(res.getString(R.string.cmp_error_security),
				ErrorMessageKt.errorMessage(new SocketTimeoutException("slow"), res));
	}

	@Test
	public void otherFailuresKeepTheirOwnMessageOrFallBackToUnknown() {
		assertEquals("server said no", ErrorMessageKt.errorMessage(new AppException(1234, "server said no", null), res));
		assertEquals(res.getString(R.string.cmp_error_unknown),
				ErrorMessageKt.errorMessage(new AppException(1234, "", null), res));
		// Unlike an AppException, an IllegalStateException's message is dropped for the unknown
		// text.
		assertEquals(res.getString(R.string.cmp_error_unknown),
				ErrorMessageKt.errorMessage(new IllegalStateException("boom"), res));
	}
}
