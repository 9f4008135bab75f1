#!/usr/bin/env bash
# Starts the stand-in dedicated server (stubs/) with the mod and opens its console: ./start.sh [client|datagen|hardcore]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.server.Main "$@"
