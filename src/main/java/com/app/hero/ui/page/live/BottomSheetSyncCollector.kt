/*
 * Keeps one dialog per bottom sheet slot in step with the state. Each slot index maps to a
 * fragment tag. A dialog that differs from its content is dismissed, and a new one is shown unless
 * the slot is empty.
 */
package com.app.hero.ui.page.live

import androidx.core.os.bundleOf
import app.bottomsheet.BottomSheetContent
import app.bottomsheet.LiveBottomSheetViewState
import app.bottomsheet.LiveBottomSheetDialog

internal class BottomSheetSyncCollector(private val activity: LiveActivity) {
	suspend operator fun invoke(state: LiveBottomSheetViewState) {
		state.sheetContents.forEachIndexed { index, content ->
			val tag = "LiveBottomSheetDialog#$index"
			val fragment = activity.supportFragmentManager
				.findFragmentByTag(tag) as? LiveBottomSheetDialog
			
			// A missing fragment makes the left side null, and null != 0, so it counts as a
			// mismatch too.
			if (fragment?.compareTo(content) != 0) {
				fragment?.dismiss()
				
				if (content !is BottomSheetContent.EmptyContent) {
					// The dialog gets only its slot index, under the "bottom_sheet#index" key.
					LiveBottomSheetDialog()
						.apply { arguments = bundleOf("bottom_sheet#index" to index) }
						.show(
							activity.supportFragmentManager,
							tag
						)
				}
			}
		}
	}
}
