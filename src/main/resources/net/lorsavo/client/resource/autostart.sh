#!/bin/sh
# Startet das Portal aus dem Ordner, in dem dieses Skript liegt.
cd "$(dirname "$0")" || exit 1
exec java -jar lib/portal.jar "$@"
