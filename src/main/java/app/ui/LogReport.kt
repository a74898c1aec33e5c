/*
 * Builds the launcher's plain-text log report from files in the app's files directory and the
 * launcher log text passed in. It reads the tail of the game log and the last crash text, and
 * summarises the latest run: LogCollector supplies each line's level letter, a key with hex
 * addresses masked, and a shortened text. Repeated warnings and errors are grouped by that key,
 * and the most recent lines are listed with repeat counts. When the game log, the crash text and
 * the launcher log are all blank, only the "logs empty" string is returned.
 */
package app.ui

import com.teltevo.recomp.MainActivity
import com.teltevo.recomp.NativeBridge.INSTANCE as NativeBridge
import com.teltevo.recomp.R
import java.io.File

/** The log report of the launcher: game log summary, last crash and the most recent lines. */
object LogReport {

    @JvmStatic
    fun build(activity: MainActivity, launcherLog: String): String {
        // Renderer info is asked for only once native code is ready. Any throwable becomes an
        // empty string, and a blank value drops the GPU line from the report.
        val gpuInfo = if (activity.nativeReady) {

            try {

                NativeBridge.nativeRendererInfo()

            } catch (t: Throwable) {

                ""

            }

        } else ""

        // Each read takes at most the last 1 shl 20 = 1,048,576 bytes of the file.
        fun readTail(name: String) =

            AppUtils.readFileTail(File(activity.filesDir, name), 1 shl 20)

        // launcher.log is read only when the tail of game.log is blank.
        val gameLog = readTail("game.log").ifBlank { readTail("launcher.log") }

        // The game crash file comes before the launcher one. Missing or zero-length files are
        // skipped, and when both are skipped CrashLog's last crash file supplies the text.
        val crash = listOf("last-crash-game.txt", "last-crash-launcher.txt")

            .firstNotNullOfOrNull { name ->

                val f = File(activity.filesDir, name)

                if (f.exists() && f.length() > 0)

                    AppUtils.readFileTail(f, 8000) else null

            }

            ?: CrashLog.readFile(activity, CrashLog.lastCrashFileName())

        val report = if (gameLog.isBlank() && crash.isBlank() && launcherLog.isBlank()) {

            activity.getString(R.string.logs_empty)

        } else {

            // Only the most recent run of the game log is summarised.
            val current = gameLog.substringAfterLast("===== new run")

            val lines = current.lines().filterNot { it.isBlank() }

            // The letters are compared exactly, so only 'E' and lowercase 'w' are counted and any
            // other letter is ignored.
            val errCount = lines.count { LogCollector.parseFlag(it) == 'E' }

            val warnCount = lines.count { LogCollector.parseFlag(it) == 'w' }

            val groups = LinkedHashMap<String, Int>()

            val sample = LinkedHashMap<String, String>()

            // Both maps keep insertion order, so groups print in first-seen order and sample holds
            // the first raw line of each key, truncated.
            lines.forEach { line ->

                val lvl = LogCollector.parseFlag(line) ?: return@forEach

                if (lvl != 'w' && lvl != 'E') return@forEach

                val key = LogCollector.maskHexAddresses(line)

                if (key !in groups) sample[key] = LogCollector.truncate(line)

                groups[key] = (groups[key] ?: 0) + 1

            }

            // Only the first 20 keys are printed. For example, 23 groups print 20, and
            // droppedGroups = 3 goes into the logs_more line.
            val topGroups = groups.keys.toList().take(20)

            val droppedGroups = groups.size - topGroups.size

            // These are the last 48 non-blank lines of the current run. If the run has none, the
            // last 48 non-blank launcher log lines are used instead.
            val tail = lines.takeLast(48)

                .ifEmpty {

                    launcherLog.lines().filterNot { it.isBlank() }.takeLast(48)

                }

            // Consecutive lines that differ only in addresses are collapsed into one entry with a count.
            val tailGrouped = ArrayList<Pair<String, Int>>()

            tail.forEach { l ->

                val last = tailGrouped.lastOrNull()

                // Only the previous entry is compared, so the lines A, B, A give three entries,
                // not two.
                if (last != null && LogCollector.maskHexAddresses(last.first) == LogCollector.maskHexAddresses(l)) {

                    tailGrouped[tailGrouped.size - 1] =

                        Pair(last.first, last.second + 1)

                } else {

                    tailGrouped += Pair(LogCollector.truncate(l), 1)

                }

            }

            buildString {

                appendLine(activity.getString(R.string.app_name) + " · build " + "425cb0d")

                if (gpuInfo.isNotBlank())

                    // Fields separated by '|' are shown joined with " · ".
                    appendLine(gpuInfo.split('|').joinToString(" · "))

                if (crash.isNotBlank()) {

                    appendLine()

                    appendLine(activity.getString(R.string.logs_last_crash))

                    // Only the last 14 non-blank crash lines are shown, each cut to 160
                    // characters.
                    crash.lines().filter { it.isNotBlank() }.takeLast(14)

                        .forEach { appendLine(LogCollector.truncate(it)) }

                }

                appendLine()

                if (errCount == 0 && warnCount == 0)

                    appendLine(activity.getString(R.string.logs_no_problems))

                else

                    appendLine(activity.getString(R.string.logs_counts, errCount, warnCount))

                topGroups.forEach { key ->

                    append(sample[key])

                    val n = groups[key] ?: 1

                    // The "×n" suffix appears only for keys seen more than once.
                    if (n > 1) append("  ×$n")

                    appendLine()

                }

                if (droppedGroups > 0)

                    appendLine(activity.getString(R.string.logs_more, droppedGroups))

                // Up to 48 raw lines are collapsed first, and then only the last 12 grouped
                // entries are printed.
                val tailShown = tailGrouped.takeLast(12)

                if (tailShown.isNotEmpty()) {

                    appendLine()

                    appendLine(activity.getString(R.string.logs_recent_lines))

                    tailShown.forEach { x ->

                        append(x.first)

                        if (x.second > 1) append("  ×${x.second}")

                        appendLine()

                    }

                }

                appendLine()

                append(activity.getString(R.string.logs_footer))

            }

        }

        return report
    }
}
