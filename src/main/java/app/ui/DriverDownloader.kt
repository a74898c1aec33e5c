/*
 * Downloads a Turnip driver archive for Adreno generations 6 to 8 and imports it through a
 * DriverRepository. downloadDriver picks one of three release sources and asks fetchLatestAssetUrl
 * for the newest matching asset via the GitHub releases API. If that lookup gives nothing, it uses
 * the source's pinned URL. It then streams the file into the app cache and passes its file Uri to
 * importDriver. Each failure ends as a FailedResult rather than an exception, and the temporary
 * file is deleted on every exit. The network calls block, so callers have to run this off the main
 * thread.
 */
package app.ui

import android.content.Context
import android.net.Uri
import com.teltevo.recomp.R
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

// SourceInfo is a Java class, and a Java constructor takes no named arguments.
private fun SourceDescription(api: String, asset: Regex, pinned: String) = SourceInfo(api, asset, pinned)

// The release hosts can be pointed elsewhere (a local stand-in) with -Dpes17.releaseHost.
private fun releaseUrl(url: String): String =
    System.getProperty("pes17.releaseHost")?.let { url.replace(Regex("^https://(api\\.)?github\\.com"), it) } ?: url

internal object DriverDownloader {
    /**
     * Used for generations 6 and 7, and for 8 only when the PURPLE choice is not made; its pattern
     * accepts names like Turnip_v26.0.0_R8.zip.
     */
    val DEFAULT_SOURCE = SourceDescription(
        api = "https://api.github.com/repos/driver-author-one/AdrenoToolsDrivers/releases?per_page=30",
        asset = Regex("^Turnip_v[0-9.]+_R[0-9]+\\.zip$"),
        pinned = "https://github.com/driver-author-one/AdrenoToolsDrivers/releases/download/v26.0.0-rc08/Turnip_v26.0.0_R8.zip",
    )

    /**
     * Chosen only for generation 8 when the choice is anything other than PURPLE.
     */
    val GEN8_SOURCE = SourceDescription(
        api = "https://api.github.com/repos/driver-author-two/freedreno_turnip-CI/releases?per_page=30",
        asset = Regex("^Turnip_Gen8_V[0-9]+\\.zip$"),
        pinned = "https://github.com/driver-author-two/freedreno_turnip-CI/releases/download/v27.0.0-R1/Turnip_Gen8_V38.zip",
    )

    /**
     * Chosen whenever the choice is PURPLE, whatever the generation; its pattern allows any text
     * after the T number before .zip.
     */
    val PURPLE_SOURCE = SourceDescription(
        api = "https://api.github.com/repos/driver-author-three/turnip-builds/releases?per_page=30",
        asset = Regex("^turnip_driver-author-three_T[0-9]+.*\\.zip$"),
        pinned = "https://github.com/driver-author-three/turnip-builds/releases/download/vturnip_driver-author-three_T30-toasted.adpkg/turnip_driver-author-three_T30-toasted.adpkg.zip",
    )

    /**
     * Lowercases the renderer, finds "adreno", skips non-digits and divides the first three digits
     * by 100: "Adreno (TM) 740" gives 740 / 100 = 7, and a renderer with no such match gives 0.
     */
    fun adrenoGeneration(renderer: String): Int =

        Regex("adreno[^0-9]*(\\d{3})").find(renderer.lowercase())?.groupValues?.get(1)?.let { it.toInt() / 100 } ?: 0

    fun downloadDriver(context: Context, renderer: String, store: DriverRepository, choice: PresetTag): AppUtils {
        val generation = adrenoGeneration(renderer)
        // Generations outside 6..8, including the 0 for unmatched renderers, fail here before any
        // network access.
        if (generation !in 6..8) return FailedResult(context.getString(R.string.driver_needs_adreno))
        val source = when (choice) {
            PresetTag.PURPLE -> PURPLE_SOURCE
            else -> when (generation) {
                8 -> GEN8_SOURCE
                else -> DEFAULT_SOURCE
            }
        }
        // The fixed cache file name is reused by every call, and the finally block removes it
        // after success or failure.
        val download = File(context.cacheDir, "driver-download.zip")
        return try {
            // Falls back to the pinned release when the latest asset can't be resolved.
            val url = kotlin.runCatching { fetchLatestAssetUrl(source) }.getOrNull()
                ?: source.pinned
            val conn = URL(releaseUrl(url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.instanceFollowRedirects = true
            if (conn.responseCode != HttpURLConnection.HTTP_OK)
                return FailedResult(context.getString(R.string.driver_download_failed))
            // The whole body is written to the cache file before import begins.
            conn.inputStream.use { input -> FileOutputStream(download).use { output -> input.copyTo(output) } }
            when (val importResult = store.importDriver(Uri.fromFile(download), "turnip")) {
                is ImportSucceeded -> DoneResult(importResult.driver)
                is ImportFailed -> FailedResult(importResult.reason)
                else -> throw NoWhenBranchMatchedException()
            }
        } catch (t: Throwable) {
            // Failures from connecting, copying or importing surface their message, or the generic
            // download-failed text when the message is null.
            FailedResult(t.message ?: context.getString(R.string.driver_download_failed))
        } finally {
            download.delete()
        }
    }

    /**
     * Walks the releases in the order the API returns them, at most 30 per the query, and returns
     * the first matching asset of the first non-draft release that has one. Releases without an
     * assets array are skipped, and a non-200 response or no match yields null.
     */
    fun fetchLatestAssetUrl(source: SourceInfo): String? {
        val conn = URL(releaseUrl(source.api)).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty("Accept", "application/vnd.github+json")
        if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
        val releases = JSONArray(conn.inputStream.bufferedReader().use { it.readText() })
        for (i in 0 until releases.length()) {
            val release = releases.getJSONObject(i)
            if (release.optBoolean("draft")) continue
            val assets = release.optJSONArray("assets") ?: continue
            for (j in 0 until assets.length()) {
                val item = assets.getJSONObject(j)
                val name = item.optString("name")
                if (source.asset.matches(name)) return item.optString("browser_download_url")
            }
        }
        return null
    }
}
