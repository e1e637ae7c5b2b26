#!/bin/bash
# Starts the app's stand-in backend: a private PostgreSQL 15 cluster (.data/pg, 127.0.0.1:5433, db
# "onemind" with PostGIS) and Parse Server (node index.js, http://127.0.0.1:1337/parse, log in
# server.log). Safe to run again; stop.sh ends both. PIDs go to server.pid (node, then postgres).
set -e
cd "$(dirname "$0")"
DIR=$(pwd)
PGBIN=/usr/lib/postgresql/15/bin
PGDIR=${PGDIR:-$DIR/.data/pg}
PIDFILE=$DIR/server.pid
HEALTH=http://127.0.0.1:1337/parse/health
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
node_alive() { [ -f "$PIDFILE" ] && grep -qs index.js "/proc/$(head -1 "$PIDFILE")/cmdline"; }

if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  apt-get install -y postgresql-15 postgresql-15-postgis-3 || { apt-get update && apt-get install -y postgresql-15 postgresql-15-postgis-3; }
fi

# PostgreSQL: create the cluster once, start it unless it runs, make sure the db and PostGIS exist.
if [ ! -f "$PGDIR/PG_VERSION" ]; then
  rm -rf "$PGDIR" && mkdir -p "$PGDIR"
  [ "$(id -u)" = 0 ] && chown postgres: "$PGDIR"
  as_pg $PGBIN/initdb -D "$PGDIR" -U postgres --auth=trust -E UTF8 --no-locale >/dev/null
  printf "listen_addresses = '127.0.0.1'\nport = 5433\nunix_socket_directories = '/tmp'\n" >> "$PGDIR/postgresql.conf"
fi
as_pg $PGBIN/pg_ctl status -D "$PGDIR" >/dev/null || as_pg $PGBIN/pg_ctl start -w -D "$PGDIR" -l "$PGDIR/postgres.log" >/dev/null
PSQL="$PGBIN/psql -h 127.0.0.1 -p 5433 -U postgres -v ON_ERROR_STOP=1 -qtA"
[ "$($PSQL -d postgres -c "SELECT 1 FROM pg_database WHERE datname = 'onemind'")" = 1 ] || $PSQL -d postgres -c 'CREATE DATABASE onemind'
$PSQL -d onemind -c 'SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis'

# Parse Server
if [ ! -d node_modules ]; then
  if [ -f package-lock.json ]; then npm ci --no-audit --no-fund; else npm install --no-audit --no-fund; fi
fi
if ! node_alive; then
  if curl -sf "$HEALTH" >/dev/null; then echo "port 1337 is taken by another server" >&2; exit 1; fi
  setsid nohup node index.js > server.log 2>&1 < /dev/null &
  echo $! > "$PIDFILE"
fi
echo "$(head -1 "$PIDFILE")" > "$PIDFILE.tmp" && head -1 "$PGDIR/postmaster.pid" >> "$PIDFILE.tmp" && mv "$PIDFILE.tmp" "$PIDFILE"
for i in $(seq 60); do
  if curl -sf "$HEALTH" >/dev/null && grep -q 'backend ready' server.log; then echo "backend up: http://127.0.0.1:1337/parse"; exit 0; fi
  node_alive || break
  sleep 1
done
echo "backend did not come up; see $DIR/server.log" >&2; tail -20 server.log >&2; exit 1
