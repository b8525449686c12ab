package io.dravoza.dna.core.utils

object Debug {
    // The build type is fixed when the library is built.
    fun isQAorDebug(): Boolean {
        // Both operands are fixed literals, so this always returns false.
        return "release" == "debug" || "release" == "qa"
    }
}
