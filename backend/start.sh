#!/usr/bin/env bash
# Starts the app's Parse Server (http://127.0.0.1:1337/parse) on PostgreSQL in the background and waits until it
# is healthy. Installs PostgreSQL if missing, creates its role and database, runs `npm ci` when node_modules is
# missing or older than package-lock.json. Returns at once when the server already answers. Log: backend/server.log.
set -euo pipefail
cd "$(dirname "$0")"
HEALTH=http://127.0.0.1:1337/parse/health

healthy() {
    node -e "fetch('$HEALTH').then(r => r.json()).then(b => process.exit(b.status === 'ok' ? 0 : 1), () => process.exit(1))"
}
as_root() { if [ "$(id -u)" -eq 0 ]; then "$@"; else sudo "$@"; fi; }
psql_pg() { as_root runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAq "$@"; }

healthy && { echo "Parse Server already running at $HEALTH"; exit 0; }

if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    as_root apt-get update
    as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
as_root pg_ctlcluster 15 main status >/dev/null || as_root pg_ctlcluster 15 main start
[ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'outdoorchef'")" = 1 ] ||
    psql_pg -c "CREATE ROLE outdoorchef LOGIN PASSWORD 'outdoorchef'"
[ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname = 'outdoorchef'")" = 1 ] ||
    psql_pg -c "CREATE DATABASE outdoorchef OWNER outdoorchef"

if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
    npm ci --no-audit --no-fund
fi

setsid nohup node server.js >> server.log 2>&1 < /dev/null &
pid=$!
for _ in $(seq 1 120); do
    healthy && { echo "Parse Server running at $HEALTH (pid $pid, log backend/server.log)"; exit 0; }
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
done
echo "Parse Server did not become healthy; last lines of backend/server.log:" >&2
tail -n 30 server.log >&2
exit 1
