package report

import android.app.Activity
import app.core.CurrentUser
import app.ui.dialog.ReportHelper
import com.app.hero.ui.page.live.LiveViewModel

/**
 * Lets the signed-in user report the room shown by [viewModel]: the reasons list opens, and the
 * chosen reason goes to the report form as a room report (type 2), as a family is reported, with
 * the room's id in place of the family's (sub type 1).
 */
fun Activity.reportRoom(viewModel: LiveViewModel) {
    val helper = ReportHelper(this)
    val roomId = viewModel.getRoomInfoFlow().value.roomId
    helper.setReportArgs(CurrentUser.userId, null, 2, 1, "0", roomId.toString(), null, "0")
    helper.showReportDialog()
}
