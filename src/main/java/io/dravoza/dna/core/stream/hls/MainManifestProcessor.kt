package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.utils.copyInto
import io.dravoza.dna.core.utils.startIndexOfNextLine

/**
 * MainManifestProcessor is parsing the manifest to rewrite each line starting with http(s) so that it keeps its path
 * and carries the encoded origin in the dnaOrigin query parameter:
 * example: http://host.example/path/to/file.m3u8 -> /path/to/file.m3u8?dnaOrigin=<encoded http://host.example>
 * lines holding a latency tag are handed to the ignore line processor
 */
internal class MainManifestProcessor(private val absoluteUrlLineProcessor: LineProcessor,
                                     private val ignoreLineProcessor: LineProcessor) : ManifestProcessor {
    override fun processManifest(manifest: String): String {
        val manifestStringBuilder = StringBuilder(manifest.length)
        var indexInManifest = 0
        // Text from lastCopiedIndex to indexInManifest is unchanged and is copied in one block
        // just before the next rewritten line or at the end.
        var lastCopiedIndex = indexInManifest

        while (indexInManifest < manifest.length) {
            when {
                manifest.httpOrHttps(indexInManifest) -> {
                    manifest.copyInto(manifestStringBuilder, lastCopiedIndex, indexInManifest)
                    indexInManifest = absoluteUrlLineProcessor.processLine(manifestStringBuilder, manifest, indexInManifest)
                    lastCopiedIndex = indexInManifest
                }
                manifest.isLatencyTagAtPosition(indexInManifest) -> {
                    manifest.copyInto(manifestStringBuilder, lastCopiedIndex, indexInManifest)
                    indexInManifest = ignoreLineProcessor.processLine(manifestStringBuilder, manifest, indexInManifest)
                    lastCopiedIndex = indexInManifest
                }
                else -> indexInManifest = startIndexOfNextLine(manifest, indexInManifest)
            }
        }
        // lastCopiedIndex stays 0 only if no line was handed to a processor, so the original
        // string is returned without building a copy.
        return when {
            lastCopiedIndex == 0 && (indexInManifest >= manifest.length) -> {
                manifest
            }
            else -> {
                manifest.copyInto(manifestStringBuilder, lastCopiedIndex, indexInManifest)
                manifestStringBuilder.toString()
            }
        }
    }
}
