package io.dravoza.dna.core.log

import io.dravoza.dna.core.peer.signaling.MessageSerializer
import io.dravoza.dna.core.peer.signaling.SdpEncoder

/**
 * Each call returns a new serializer whose SDP encoder has compression turned off.
 */
internal object SignalingSerializerProvider : () -> MessageSerializer {

    // The first encoder argument keeps its default value.
    override fun invoke(): MessageSerializer =
        MessageSerializer(SdpEncoder(compressionEnabled = false))

}
