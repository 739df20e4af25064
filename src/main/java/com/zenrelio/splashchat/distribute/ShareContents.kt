package com.zenrelio.splashchat.distribute

/**
 * One shared file as Gson writes it into flutter.shareAndroidContent: its path, its kind (1 image,
 * 2 video, 3 other) and its MIME type.
 */
class ShareContents(val path: String?, val fileType: Int, val type: String?)
