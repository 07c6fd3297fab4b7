#!/bin/sh
# Holt das portable Zip (Constants.DOWNLOAD_LINPORTABLE) und entpackt es über den Ordner dieses Skripts.
cd "$(dirname "$0")" || exit 1
zip=$(mktemp) || exit 1
curl -fsSL -o "$zip" https://downloads.sourceforge.net/project/lorsavo/portable-linux.zip && unzip -o -q "$zip" -d .
status=$?
rm -f "$zip"
exit $status
