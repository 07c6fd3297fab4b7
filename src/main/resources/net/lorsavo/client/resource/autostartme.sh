#!/bin/sh
# Trägt autostart.sh (aus dem Ordner dieses Skripts) in den Start des Desktops bei der Anmeldung ein.
dir=$(cd "$(dirname "$0")" && pwd) || exit 1
mkdir -p "${XDG_CONFIG_HOME:-$HOME/.config}/autostart" || exit 1
cat > "${XDG_CONFIG_HOME:-$HOME/.config}/autostart/lorsavo.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Lorsavo
Exec="$dir/autostart.sh"
X-GNOME-Autostart-enabled=true
DESKTOP
