/*
 * Translates broadcast intents carrying fixed action strings into EventBus posts, so audio control
 * and friendship-request actions reach whichever subscribers handle those event types. Unknown or
 * missing actions, including a null intent, match no branch and post nothing.
 */
package com.lorrolio.apps.igub2.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lorrolio.apps.igub2.utils.Utils

import org.greenrobot.eventbus.EventBus

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "previous" -> {
                EventBus.getDefault().post(Utils.PrevAudio())
            }
            "play" -> {
                EventBus.getDefault().post(Utils.PlayAudio())
            }
            "next" -> {
                EventBus.getDefault().post(Utils.NextAudio())
            }
            "exit" -> {
                EventBus.getDefault().post(Utils.ExitAudio())
            }
            "friendship-accept" -> {
                // The user_id may be null when the extra is absent, and the notification_id falls
                // back to 0 when missing.
                EventBus.getDefault().post(Utils.FriendshipRequestAccepted(intent?.getStringExtra("user_id"), intent?.getIntExtra("notification_id", 0) ?: 0))
            }
            "friendship-decline" -> {
                EventBus.getDefault().post(Utils.FriendshipRequestDeclined(intent?.getStringExtra("user_id"), intent?.getIntExtra("notification_id", 0) ?: 0))
            }
        }
    }
}
