/*
 * Fills a vertical LinearLayout with one child per file of a chat message, choosing an ImageView
 * or a TextView from the file name. A remote file takes its name from the name query parameter
 * that buildFileUrl appends. setMaxWidth must be called before setFiles, because the width is
 * copied into each child when the child is made.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import app.util.ImageLoaderHelper
import java.io.File

/**
 * The files of one chat message, one under another: pictures, and the names of other files.
 * Files are local paths (sent from here or cached) or URLs from MessageUtils.buildFileUrl.
 */
class ChatAttachView(ctx: Context, attrs: AttributeSet?) : LinearLayout(ctx, attrs) {
    private var maxWidth = 0

    init {
        orientation = VERTICAL
    }

    /** Pictures are scaled down to fit this width (and as much height). */
    fun setMaxWidth(width: Int) {
        maxWidth = width
    }

    /** Replaces the files shown, since a list row is reused for other messages. */
    fun setFiles(files: List<String>) {
        removeAllViews()
        for (file in files) {
            // A URL whose name parameter is photo.jpg is shown as a picture; a URL without that
            // parameter uses the whole URL as its name.
            val remote = file.startsWith("http")
            val name = if (remote) Uri.parse(file).getQueryParameter("name") ?: file else File(file).name
            if (AppUtils.isImageFile(name)) {
                val image = ImageView(context)
                image.adjustViewBounds = true
                image.maxWidth = maxWidth
                image.maxHeight = maxWidth
                addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                if (remote) {
                    ImageLoaderHelper.display(file, image)
                } else {
                    ImageLoaderHelper.displayImageOrLocalFile(Uri.decode("file://$file"), image)
                }
            } else {
                val text = TextView(context)
                text.text = name
                text.maxWidth = maxWidth
                addView(text)
            }
        }
    }
}
