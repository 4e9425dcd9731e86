#!/bin/sh
# Stand-in for the chat service the program's chat panel talks to (XMPP on talk.host:talk.port):
# installs Debian's prosody, serves the VirtualHost "localhost" (the host the settings of
# stubs/server/boot.txt name: talk.host=localhost, talk.port=5222) with TLS on its self-signed
# certificate, and creates chat accounts. The program signs in to chat with the SHA-1 hex of the
# account password (as it signs in to the web services), so that is the password stored here.
#
# Usage (as root): sh stubs/chat/setup.sh [name password]...
# Default accounts: alice/secret1 and bob/secret1 (sign up the same names on the stand-in server).
set -e
HOST=localhost

if ! command -v prosodyctl >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y prosody
fi

# The host's own config file (Debian links conf.d/localhost.cfg.lua to conf.avail/) is replaced.
CONF=/etc/prosody/conf.d/$HOST.cfg.lua
rm -f "$CONF" /etc/prosody/conf.d/callera-localhost.cfg.lua
cat > "$CONF" <<CFG
-- Written by stubs/chat/setup.sh: the host the program's chat connects to (TLS is required by
-- the program; the certificate is /etc/prosody/certs/$HOST.crt).
VirtualHost "$HOST"
CFG

# Debian's package makes a certificate for localhost; make one if it is missing.
if [ ! -f /etc/prosody/certs/$HOST.crt ]; then
	openssl req -new -x509 -nodes -days 3650 -subj "/CN=$HOST" \
		-keyout /etc/prosody/certs/$HOST.key -out /etc/prosody/certs/$HOST.crt
	chown root:prosody /etc/prosody/certs/$HOST.key
	chmod 640 /etc/prosody/certs/$HOST.key
fi

# Without systemd the pid file folder is not made at boot.
mkdir -p /run/prosody
chown prosody:prosody /run/prosody

if [ $# -eq 0 ]; then
	set -- alice secret1 bob secret1
fi

while [ $# -ge 2 ]; do
	HASH=$(printf %s "$2" | sha1sum | cut -d' ' -f1)
	prosodyctl register "$(echo "$1" | tr ' ' '_')" "$HOST" "$HASH"
	echo "chat account $1@$HOST"
	shift 2
done

if command -v systemctl >/dev/null 2>&1 && systemctl is-system-running >/dev/null 2>&1; then
	systemctl restart prosody
else
	prosodyctl restart || prosodyctl start
fi
