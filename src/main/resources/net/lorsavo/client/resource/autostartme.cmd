@echo off
rem Traegt autostart.cmd (aus dem Ordner dieses Skripts) in den Autostart der Anmeldung ein.
echo @call "%~dp0autostart.cmd" > "%APPDATA%\Microsoft\Windows\Start Menu\Programs\Startup\lorsavo.cmd"
