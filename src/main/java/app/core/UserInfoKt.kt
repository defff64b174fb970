/*
 * Compares with the raw current account id, without CurrentUser's mapping of empty ids to "0".
 */
package app.core

import app.download2.AccountDbManager
import com.app.hero.model.UserInfo

val UserInfo.isSelf: Boolean get() = AccountDbManager.getInstance().getCurrentUserId() == userId
