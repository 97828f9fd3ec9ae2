#!/bin/sh
# Starts the content-server stand-in (stubs/java/stubserver/ContentServer.java) from the built
# classes; build first (mvn compile). Usage: stubs/start-server.sh [port] [data folder]
# (defaults 8089 and stubs/content, relative to the project folder).
cd "$(dirname "$0")/.." && exec java -cp target/classes stubserver.ContentServer "$@"
