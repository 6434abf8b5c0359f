#!/usr/bin/env bash
# Starts the backend stand-in on this machine: PostgreSQL, its role, the npm packages from the
# lock file, a new database, then parse-server in the background until /parse/health answers.
set -e
cd "$(dirname "$0")"
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 ||
  su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
  echo "backend stand-in already up"; exit 0
fi
# a new database at each start, so that the server loads the seed as it stands
su postgres -c "dropdb --if-exists zipzapdeals && createdb -O parse zipzapdeals"
nohup node index.js > server.log 2>&1 &
echo $! > server.pid
for i in $(seq 1 60); do
  if grep -q ready server.log; then
    echo "backend stand-in up on http://127.0.0.1:1337/parse"; exit 0
  fi
  sleep 1
done
cat server.log; exit 1
