#!/usr/bin/env bash
# Starts Debian's Samba on 127.0.0.1:4445 for the SMB tests, installing it when missing.
# Share "music" is the folder /tmp/zalvira-samba/music (the tests put their files there);
# user "zalvira", password "zalvira-test". SMB1 stays on for jcifs 1.3.17, which speaks nothing newer.
set -euo pipefail
D=/tmp/zalvira-samba PORT=4445 USER_NAME=zalvira PASSWORD=zalvira-test
if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then exit 0; fi
if ! command -v smbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba
fi
mkdir -p $D/music $D/private $D/lock $D/state $D/cache $D/run $D/ncalrpc
chmod 777 $D/music
cat > $D/smb.conf <<CONF
[global]
  server role = standalone server
  interfaces = 127.0.0.1/8
  bind interfaces only = yes
  smb ports = $PORT
  disable netbios = yes
  server min protocol = NT1
  passdb backend = tdbsam:$D/private/passdb.tdb
  private dir = $D/private
  lock directory = $D/lock
  state directory = $D/state
  cache directory = $D/cache
  pid directory = $D/run
  ncalrpc dir = $D/ncalrpc
  log file = $D/smbd.log
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
[music]
  path = $D/music
  read only = yes
  valid users = $USER_NAME
CONF
id $USER_NAME >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin $USER_NAME
printf '%s\n%s\n' $PASSWORD $PASSWORD | smbpasswd -c $D/smb.conf -s -a $USER_NAME >/dev/null
smbd -D -s $D/smb.conf
for _ in $(seq 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "smbd did not start; see $D/smbd.log" >&2
exit 1
