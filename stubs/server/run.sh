#!/bin/sh
# Compiles and starts the local stand-in for the app's web service (stubs/server):
# HTTPS on 127.0.0.1, port $1 (default 443). Gson comes from the local Maven repository.
set -e
cd "$(dirname "$0")/../.."
GSON=$(ls "$HOME"/.m2/repository/com/google/code/gson/gson/*/gson-*.jar | grep -v sources | sort -V | tail -1)
rm -rf /tmp/stubserver-classes
javac -d /tmp/stubserver-classes -cp "$GSON" stubs/server/java/stubserver/*.java
exec java -cp "/tmp/stubserver-classes:$GSON" stubserver.StubServer "${1:-443}"
