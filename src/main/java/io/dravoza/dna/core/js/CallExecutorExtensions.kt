/*
 * Lets callers compose a JavaScript call in a fresh StringBuilder and pass its text to execute or
 * to the suspending executeString.
 */
@file:JvmName("CallExecutorKt")

package io.dravoza.dna.core.js

inline fun CallExecutor.buildAndExecute(crossinline builderAction: StringBuilder.() -> Unit): Unit = execute(StringBuilder().apply(builderAction).toString())
inline suspend fun CallExecutor.buildAndExecuteString(builderAction: StringBuilder.() -> Unit): String? = executeString(StringBuilder().apply(builderAction).toString())
