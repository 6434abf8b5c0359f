#!/usr/bin/env bash
# Starts the app: the backend stand-in, then the launcher under Robolectric, followed to the screen
# it routes to; prints that screen and its texts and, where the machine can draw, saves
# target/start-screen.png.
set -e
cd "$(dirname "$0")"
bash stubs/parse-server/start.sh
args=
[ "$(uname -m)" = x86_64 ] && args=-Dextra.args=-Drobolectric.graphicsMode=NATIVE
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false $args
