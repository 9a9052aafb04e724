// Stand-in for the native library loader: the engine here is the JVM stand-in AFHydra, so loading
// only records the library's name.
package com.anchorfree.relinker

import android.content.Context

object ReLinker {
    val loadedLibraries: MutableList<String> = mutableListOf()

    @JvmStatic
    fun loadLibrary(context: Context, library: String) {
        // Unlike ReLinker, which loads the native library, this stub only keeps each name, repeats
        // included.
        loadedLibraries.add(library)
    }
}
