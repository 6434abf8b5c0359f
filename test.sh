#!/usr/bin/env bash
# Installs what a clean checkout lacks, starts the backend stand-in, builds and runs every test.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
bash stubs/parse-server/start.sh
mvn -B -ntp test
