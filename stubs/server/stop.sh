#!/bin/bash
# Stops what start.sh started: the node process recorded in server.pid, then the PostgreSQL cluster.
cd "$(dirname "$0")"
PGDIR=${PGDIR:-$(pwd)/.data/pg}
if [ -f server.pid ]; then
  pid=$(head -1 server.pid)
  if kill -0 "$pid" 2>/dev/null && grep -q index.js "/proc/$pid/cmdline"; then
    kill "$pid"
    for i in $(seq 15); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f server.pid
fi
if [ -f "$PGDIR/postmaster.pid" ]; then
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl stop -m fast -D "$PGDIR"
  else /usr/lib/postgresql/15/bin/pg_ctl stop -m fast -D "$PGDIR"; fi
fi
echo "backend stopped"
