/*
 * Shows SendOptionsFragment in a fresh activity and records each type code it reports through
 * SendTypeListener. In non-family mode all four options send their codes. In family mode the gift
 * option is hidden, and it stays hidden after the activity is recreated.
 */
package app.chat.message

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendOptionsFragmentTest {
    /**
     * Codes are collected in click order, so one list comparison checks both values and order.
     */
    private val sent = mutableListOf<Int>()
    private val listener = object : SendTypeListener {
        override fun onSendTypeSelected(type: Int) { sent += type }
    }

    private fun show(isFamily: Boolean): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SendOptionsFragment(isFamily)
        fragment.setListener(listener)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun eachOptionSendsItsTypeCode() {
        val root = show(isFamily = false)
        // Photo, camera, gift and file are expected to send 1, 2, 3 and 4.
        listOf(R.id.send_msg_photo, R.id.send_msg_camera, R.id.send_msg_gift, R.id.send_msg_file)
            .forEach { root.findViewById<View>(it).performClick() }
        assertEquals(listOf(1, 2, 3, 4), sent)
    }

    @Test
    fun familyChatsHideTheGiftOption() {
        val root = show(isFamily = true)
        assertEquals(View.GONE, root.findViewById<View>(R.id.send_msg_gift).visibility)
    }

    @Test
    fun familyChatKeepsTheGiftOptionHiddenAfterRotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SendOptionsFragment(true), "options").commitNow()

        controller.recreate()

        val fragment = controller.get().supportFragmentManager.findFragmentByTag("options")!!
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.send_msg_gift).visibility)
    }
}
