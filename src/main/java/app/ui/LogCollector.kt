package app.ui

/** Reads the game log's lines for the log report: level, grouping key and shortened text. */
object LogCollector {

    private val level = Regex("""^[^\[]{0,40}\[([A-Za-z])]""")

    private val hexAddress = Regex("0x[0-9a-fA-F]+")

    /** The level letter of a line such as "12.5 [E] text" ('E' error, 'w' warning), or null. */
    fun parseFlag(line: String): Char? = level.find(line)?.groupValues?.get(1)?.get(0)

    /** Lines that differ only in their addresses get the same key. */
    fun maskHexAddresses(line: String): String = hexAddress.replace(line, "0x…")

    fun truncate(line: String): String = if (line.length > 160) line.take(159) + "…" else line
}
