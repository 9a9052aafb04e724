package unified.vpn.sdk

import java.io.File

object FileCombiner {
    /**
     * Writes the lines of the files, one file after another, into a new temporary file and returns
     * its path.
     */
    @JvmStatic
    fun combine(name: String, files: List<File>): String {
        // The name needs at least three characters, or createTempFile throws
        // IllegalArgumentException.
        val combined = File.createTempFile(name, ".txt")
        // Every line gets a separator, so a file with no final newline does not run into the next
        // file.
        combined.bufferedWriter().use { out ->
            files.forEach { file -> file.forEachLine { out.write(it); out.newLine() } }
        }
        return combined.absolutePath
    }
}
