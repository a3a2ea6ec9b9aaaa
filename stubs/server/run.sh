#!/usr/bin/env bash
# Starts the stand-in servers (quote/trade 127.0.0.1:9528, HTTP 127.0.0.1:18080, push 127.0.0.1:9887) in the
# foreground. They need only the JDK, so Main and what it uses are compiled here on their own, outside target/.
# Usage: stubs/server/run.sh [tcpPort [httpPort [tickMillis]]]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${STUB_SERVER_CLASSES:-${TMPDIR:-/tmp}/stubserver-classes}"
mkdir -p "$out"
javac -d "$out" -sourcepath "$here" "$here"/stubserver/Main.java
# They keep the exchanges' and the client's time zone, GMT+8, as the tests' JVM does.
exec java -Duser.timezone=GMT+8 -cp "$out" stubserver.Main "$@"
