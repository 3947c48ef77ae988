/*
 * Holds the action-name strings that tag app-update and finish-login message events.
 */
package com.talsato.getinsfollow.framwork.message

object MessageAction {
    const val ACTION_APP_UPDATE = "com.syretor.android.message.event.ACTION_APP_UPDATE"

    const val ACTION_FINISH_LOGIN_ACTIVITY = "com.syretor.android.message.event.ACTION_FINISH_LOGIN_ACTIVITY"


}
