package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry

import java.io.File

object FileUtils {

    /**
     * Create a new file in cache folder, if the name of existing, then replace it
     */
    fun createCacheFile(fileName : String) : File{
        // The existing file is deleted but no new file is created; the returned File may not exist
        // yet.
        val file = File(cacheFolder, fileName)
        if(file.exists()){
            file.delete()
        }
        return file
    }

    /**
     * Create a new file in internal folder, if the name of existing, then replace it
     */
    fun createInternalFile(fileName : String) : File{
        val file = File(internalFolder, fileName)
        if(file.exists()){
            file.delete()
        }
        return file
    }

    /**
     * Unlike createInternalFile, any existing file is left in place.
     */
    fun getInternalFile(fileName: String) : File{
        return File(internalFolder, fileName)
    }

    /**
     * Get cache folder
     */
    val cacheFolder : File get() {
        // mkdirs runs on every access in case the cache directory has been removed.
        val folder = ContextRegistry.applicationContext.cacheDir
        if(!folder!!.exists()){
            folder.mkdirs()
        }
        return folder
    }

    /**
     * Get internal folder
     */
    val internalFolder : File get() {
        // Returned without an existence check, unlike cacheFolder.
        return ContextRegistry.applicationContext.filesDir
    }
}
