/*
 * Glide target that, once the bitmap has loaded, switches the given notification builder to a
 * big-picture style titled with the given text. It then posts the notification again under id 1,
 * replacing the one already shown with that id.
 */
package com.game.fastfun.service

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class NotificationImageTarget(
    private val builder: NotificationCompat.Builder,
    private val title: String,
    private val manager: NotificationManager
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
            .bigPicture(resource)
            .setBigContentTitle(title)

        builder.setStyle(bigPictureStyle)
        manager.notify(1, builder.build())
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
