/*
 * Binds rows of UserListAdapter under Robolectric and checks the name, role tag, level badge and
 * song-name visibility, as well as which users are reported through onUserShown. AvatarLoader's
 * role lookup and level config are global, so each test sets them and an @After step resets them.
 * The listener records shown ids into the shown list.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import app.hero.util.AvatarLoader
import app.live.databinding.LiveDrawerUserItemBinding
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.utils.LiveRole
import com.app.hero.ui.page.live.utils.RoomUser
import com.bumptech.glide.Glide
import loadmore.BindingViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserListAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val shown = mutableListOf<Long>()
    /**
     * Only onUserShown does anything; the ids it receives go into shown for the assertions.
     */
    private val adapter = UserListAdapter(Glide.with(context), object : UserListAdapter.Listener {
        override fun onSongClick(item: ExtendedSong, position: Int, lastIndex: Int) = Unit
        override fun onUserClick(user: ExtendedSong) = Unit
        override fun onUserShown(id: Long) { shown += id }
    })

    @After
    fun reset() {
        // Resets the global level config to null and every role to Member after each test, so one
        // test's settings cannot leak into the next.
        AvatarLoader.levelConfig = null
        AvatarLoader.roleOf = { LiveRole.Member }
    }

    private fun bind(user: ExtendedSong): LiveDrawerUserItemBinding {
        // A bare FrameLayout serves as the parent for inflation, with view type 0.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        // bindItem is not public, so it is looked up by reflection with its exact parameter types:
        // holder, an int position, the item, a second int and a payload object. It is invoked
        // below with 0 and null for the last two.
        val bindItem = UserListAdapter::class.java.getDeclaredMethod("bindItem", BindingViewHolder::class.java,
            Int::class.javaPrimitiveType, ExtendedSong::class.java, Int::class.javaPrimitiveType, Any::class.java)
        // Turning off the access check lets invoke call the non-public method.
        bindItem.isAccessible = true
        bindItem.invoke(adapter, holder, 0, user, 0, null)
        return holder.binding
    }

    @Test
    fun bindShowsNameRoleTagAndLevelBadgeOfTheRoom() {
        // Only uid "7" resolves to Owner; every other id is a Member.
        AvatarLoader.roleOf = { if (it == "7") LiveRole.Owner else LiveRole.Member }
        // Only level 3 has a config entry, and that entry carries an icon.
        AvatarLoader.levelConfig = LevelConfig(cfg = mapOf(3 to LevelInfo(level = 3, levelIcon = "lv3.png")))

        // uid 7 at level 3 shows its name, the owner tag and the badge, because level 3 is in the
        // config.
        val owner = bind(RoomUser(uid = 7, userName = "host", userLevel = 3))

        assertEquals("host", owner.userName.text.toString())
        // A room user is not enabled, so its song name shows and it is not reported as shown.
        assertEquals(View.VISIBLE, owner.songName.visibility)
        assertTrue(shown.isEmpty())
        assertEquals(View.VISIBLE, owner.userRole.visibility)
        assertEquals(context.getString(R.string.owner), owner.userRole.text.toString())
        assertEquals(View.VISIBLE, owner.userLevel.visibility)

        // uid 8 is a Member, so it gets no role tag; level 9 has no config entry, so its badge is
        // hidden as well.
        val member = bind(RoomUser(uid = 8, userName = "guest", userLevel = 9))
        assertEquals(View.GONE, member.userRole.visibility)
        assertEquals(View.GONE, member.userLevel.visibility)
    }
}
