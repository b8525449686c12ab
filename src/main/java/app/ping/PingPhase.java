/*
 * Selects which callback method receives a successful ping reply.
 */
package app.ping;

public enum PingPhase {
    START_PING, DO_PING, END_PING
}
