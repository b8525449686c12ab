#!/usr/bin/env bash
# The start: the app in Robolectric (the TV host) against the API stand-in server.
# Commands on standard input: up down left right ok back menu guide info chup chdown volup voldown search 0-9
# "text WORDS" "voice WORDS" "open ACTIVITY key=value ..." "wait SECONDS" "shot FILE" quit
# BUILD_CONFIG=DIR: a build config DIR/META-INF/app.properties (e.g. {"isLauncher": "1"}) goes first on the class path.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.cp >&2
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false \
  -cp "${BUILD_CONFIG:+$BUILD_CONFIG:}target/test-classes:target/classes:$(cat target/start.cp):target/monitor/classes.jar" \
  org.junit.runner.JUnitCore start.AppStart
