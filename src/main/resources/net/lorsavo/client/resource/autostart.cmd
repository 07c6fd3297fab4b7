@echo off
rem Startet das Portal aus dem Ordner, in dem dieses Skript liegt.
cd /d "%~dp0"
start "" javaw -jar lib\portal.jar %*
