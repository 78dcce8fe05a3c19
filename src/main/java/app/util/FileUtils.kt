/*
 * Moves files between the camera, content providers and upload. createExternalTempFile gives the
 * camera a target, getPath turns a picked uri into a readable file path, and fixImageOrientation
 * turns that path into the file to upload. Each step works on plain paths, so the result of one
 * can feed the next.
 */
package app.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Files the app writes (photos, signatures) and reads (picked files).
 */
object FileUtils {
    /** Longest side of an uploaded photo for image quality 1 (high), 2 (medium) and 3 (low). */
    private val MAX_SIDES = intArrayOf(0, 1920, 1280, 800)

    /**
     * A new empty file in the app's own pictures folder, named prefix + random part + suffix. The
     * folder is the one the FileProvider shares with the camera app.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createExternalTempFile(context: Context?, prefix: String, suffix: String): File {
        // A null context throws NullPointerException here. getExternalFilesDir returns null when
        // shared storage is not available, and then the file goes to internal storage.
        val dir = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // createTempFile needs a prefix of at least three characters, and it throws IOException
        // when the file cannot be made.
        return File.createTempFile(prefix, suffix, dir)
    }

    @JvmStatic
    fun getFileName(path: String?): String {
        if (path == null) return ""
        // "a/b/photo.jpg" gives "photo.jpg". A path with no slash comes back whole, since
        // lastIndexOf returns -1.
        return path.substring(path.lastIndexOf('/') + 1)
    }

    /**
     * A file path for a picked uri: the path itself for file uris; for content uris the file the
     * provider names, or else a copy of its content in the cache under the shown name. Null when
     * the content cannot be read.
     */
    @JvmStatic
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // File uris need no copy, so their path is used as it is.
            return uri.path
        }
        val resolver = context.contentResolver
        var name: String? = null
        try {
            // use closes the cursor even on the early return below, which leaves getPath directly.
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val dataIndex = cursor.getColumnIndex("_data")
                    if (dataIndex >= 0) {
                        val data = cursor.getString(dataIndex)
                        // The _data column is used only when the file it names can actually be
                        // read; otherwise the content is copied.
                        if (data != null && File(data).canRead()) {
                            return data
                        }
                    }
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) {
                        name = cursor.getString(nameIndex)
                    }
                }
            }
            val input = resolver.openInputStream(uri) ?: return null
            val dir = File(context.cacheDir, "picked")
            dir.mkdirs()
            // A picked file with the same name as an earlier one overwrites that copy. Without a
            // name, the current time in milliseconds is used.
            val file = File(dir, name ?: ("file_" + System.currentTimeMillis()))
            input.use { stream -> FileOutputStream(file).use { stream.copyTo(it) } }
            return file.path
        } catch (e: Exception) {
            Logger.logError("Cannot read the picked file", e)
            return null
        }
    }

    /**
     * Prepares a JPEG photo for upload: turned upright as its EXIF data says and, for image quality
     * 1..3, scaled down to the quality's longest side. The result is a copy in an "upload" folder
     * beside the photo, under the same file name; other files, and photos that need neither, keep their path.
     */
    @JvmStatic
    fun fixImageOrientation(path: String, quality: Int): String {
        val name = getFileName(path)
        val lower = name.lowercase()
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) {
            return path
        }
        try {
            // Mirrored orientations fall under else and are not turned.
            val rotation = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            // Quality 2 gives 1280. Quality 0, or any value outside 1..3, means no scaling.
            val maxSide = if (quality in 1..3) MAX_SIDES[quality] else 0
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            // With inJustDecodeBounds only the size is read. An undecodable file leaves -1 in
            // both, so it is never scaled.
            BitmapFactory.decodeFile(path, bounds)
            val longest = Math.max(bounds.outWidth, bounds.outHeight)
            // A photo that is already upright and small enough keeps its path, and no copy is
            // made.
            if (rotation == 0 && (maxSide == 0 || longest <= maxSide)) {
                return path
            }
            val source = BitmapFactory.decodeFile(path) ?: return path
            val matrix = Matrix()
            // For example, a 4000 x 3000 photo at quality 2 scales by 1280 / 4000 = 0.32 to 1280 x
            // 960. A 90 degree turn then makes it 960 x 1280. Scaling before rotating keeps the
            // limit on the longest side either way.
            if (maxSide != 0 && longest > maxSide) {
                val scale = maxSide.toFloat() / longest
                matrix.postScale(scale, scale)
            }
            matrix.postRotate(rotation.toFloat())
            val result = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            val dir = File(File(path).parentFile, "upload")
            dir.mkdirs()
            val out = File(dir, name)
            // The copy is written without EXIF data, so viewers take its pixels as upright. JPEG
            // quality is 90.
            FileOutputStream(out).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The copy keeps the same name in the upload folder, so preparing the same photo twice
            // overwrites the first copy.
            return out.path
        } catch (e: IOException) {
            Logger.logError("Cannot prepare the photo", e)
            return path
        }
    }
}
