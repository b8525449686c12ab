/*
 * Serves main and playlist DASH manifests by starting the rewrite in a child coroutine while
 * passing the unmodified content to the optional handler, then returning the rewritten text.
 * Handler failures go to handleException, so the caller still gets the rewrite; a failure of the
 * rewrite itself surfaces from await. After close the handler is dropped and loads only rewrite.
 */
package io.dravoza.dna.core.stream.dash

import gh.v_2
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.stream.ManifestHandler
import io.dravoza.dna.core.stream.ManifestRewriter
import io.dravoza.dna.core.stream.ManifestService
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@DnaBean(disposable = false)
internal class DashManifestService(private var manifestHandler: ManifestHandler?, private val manifestRewriter: ManifestRewriter) : ManifestService, AutoCloseable {

    override fun close() {
        manifestHandler = null
    }

    override suspend fun loadMainManifest(
            manifestUrl: v_2,
            manifestContent: String
    ): String = coroutineScope {
        val newContentJob = async { manifestRewriter.rewrite(manifestContent) }
        try {
            manifestHandler?.updateMainManifest(manifestUrl, manifestContent)
        } catch (e: Exception) {
            handleException(e)
        }
        newContentJob.await()
    }

    override suspend fun loadPlaylistManifest(
            manifestUrl: v_2,
            manifestContent: String
    ): String = coroutineScope {
        val newContentJob = async { manifestRewriter.rewrite(manifestContent) }
        try {
            manifestHandler?.updatePlaylistManifest(manifestUrl, manifestContent)
        } catch (e: Exception) {
            handleException(e)
        }
        newContentJob.await()
    }
}
