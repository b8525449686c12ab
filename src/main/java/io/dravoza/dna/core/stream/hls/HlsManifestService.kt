/*
 * Rewrites HLS main and playlist manifests through injected processors while passing the
 * unmodified content to an optional handler. Each load starts the rewrite as a child coroutine,
 * then calls the handler, then awaits and returns the rewritten text. Handler exceptions go to
 * handleException, so they never replace the result; processor exceptions surface from await.
 * After close the handler is dropped and loads only rewrite.
 */
package io.dravoza.dna.core.stream.hls

import gh.v_2
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.stream.ManifestHandler
import io.dravoza.dna.core.stream.ManifestService
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@DnaBean(disposable = false)
internal class HlsManifestService(private var manifestHandler: ManifestHandler?,
                                  private val mainManifestProcessor: ManifestProcessor,
                                  private val playlistManifestProcessor: ManifestProcessor)
    : ManifestService, AutoCloseable {

    override suspend fun loadMainManifest(manifestUrl: v_2, manifestContent: String): String {
        val newMainManifest = coroutineScope {
            // Started before the handler call so the rewrite need not wait for it; a failure here
            // cancels the scope and is rethrown by coroutineScope.
            val manifestJob = async {
                Logger.d { "[MANIFEST] Start main manifest rewriting -> $manifestUrl" }
                Logger.d { "[MANIFEST] original -> $manifestContent" }
                val manifestProcessed = mainManifestProcessor.processManifest(manifestContent)
                Logger.d { "[MANIFEST] End main manifest rewriting -> $manifestUrl" }
                Logger.d { "[MANIFEST] final -> $manifestProcessed" }
                manifestProcessed
            }
            // let reads the var once, so a close during this call cannot null the handler mid-use.
            manifestHandler?.let { manifestHandler ->
                try {
                    // The handler gets the original content, not the rewritten output.
                    manifestHandler.updateMainManifest(manifestUrl, manifestContent)
                } catch (ex: Exception) { // handler failures are handled here so the rewritten manifest is still returned
                    ex.handleException()
                }
            }
            manifestJob.await()
        }
        return newMainManifest
    }

    override fun close() {
        // Later loads skip the handler branch but still rewrite.
        manifestHandler = null
    }

    /**
     * Same flow as loadMainManifest, using the playlist processor and updatePlaylistManifest.
     */
    override suspend fun loadPlaylistManifest(manifestUrl: v_2, manifestContent: String): String {
        val newMediasegment = coroutineScope {
            val manifestJob = async {
                Logger.d { "[MANIFEST] Start playlist manifest rewriting -> $manifestUrl" }
                Logger.d { "[MANIFEST] original -> $manifestContent" }
                val manifestProcessed = playlistManifestProcessor.processManifest(manifestContent)
                Logger.d { "[MANIFEST] End playlist manifest rewriting -> $manifestUrl" }
                Logger.d { "[MANIFEST] final -> $manifestProcessed" }
                manifestProcessed
            }
            manifestHandler?.let { manifestHandler ->
                try {
                    manifestHandler.updatePlaylistManifest(manifestUrl, manifestContent)
                } catch (ex: Exception) { // handler failures are handled here so the rewritten manifest is still returned
                    ex.handleException()
                }
            }
            manifestJob.await()
        }
        return newMediasegment
    }
}
