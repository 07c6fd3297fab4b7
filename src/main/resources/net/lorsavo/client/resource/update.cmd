@echo off
rem Holt das portable Zip (Constants.DOWNLOAD_WINPORTABLE) und entpackt es ueber den Ordner dieses Skripts.
cd /d "%~dp0"
curl -fsSL -o "%TEMP%\portable-win64.zip" https://downloads.sourceforge.net/project/lorsavo/portable-win64.zip && tar -xf "%TEMP%\portable-win64.zip" -C .
del "%TEMP%\portable-win64.zip"
