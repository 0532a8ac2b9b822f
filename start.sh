#!/usr/bin/env bash
# The start command: builds the app, starts the stand-ins of stubs/ on a free loopback port, and runs the app in
# Robolectric from its launcher, driven by a script of user actions (default start-example.txt; the steps are listed
# at the top of that file). Prints each step's screen; screenshots go to target/screens/, what the stand-ins
# received to target/stubs-received.jsonl. Usage: bash start.sh [script]   (LOG=1 also prints the app's log)
set -euo pipefail
cd "$(dirname "$0")"
script=$(realpath "${1:-start-example.txt}")
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mkdir -p target
rm -rf target/screens target/stubs-received.jsonl target/stubs.log
python3 stubs/server.py --port 0 --record target/stubs-received.jsonl >target/stubs.log 2>&1 &
stubs=$!
trap 'kill $stubs 2>/dev/null || true' EXIT
for _ in $(seq 100); do
    port=$(sed -n 's/^listening on //p' target/stubs.log)
    [ -n "$port" ] && break
    sleep 0.1
done
[ -n "$port" ] || { cat target/stubs.log; echo "the stand-ins did not start" >&2; exit 1; }
echo "stand-ins on 127.0.0.1:$port"
mvn -q -B test -Dtest=StartDriver -Dsurefire.failIfNoSpecifiedTests=false \
    -Dfastfun.script="$script" -Dfastfun.hosts="127.0.0.1:$port" ${LOG:+-Drobolectric.logging=stdout}
