#!/usr/bin/env bash
# Starts the app from its launcher activity under Robolectric, the device here, and prints what it shows.
# Usage: bash start.sh [--rooted] [--press positive|negative[,...]] [FLAG VERSION MESSAGE]
#   FLAG VERSION MESSAGE: the version-server stand-in (stubs/VersionServer.java) runs on this machine and answers
#   with them; without them it is not started, and the app's version request fails.
#   --rooted: the device is a rooted one. --press: the dialog buttons to press, one a dialog, in order.
set -euo pipefail
cd "$(dirname "$0")"
props=()
while [ $# -gt 0 ] && [ "${1#--}" != "$1" ]; do
    case $1 in
        --rooted) props+=(-Dlaunch.rooted=true); shift ;;
        --press) props+=("-Dlaunch.press=$2"); shift 2 ;;
        *) echo "unknown option $1" >&2; exit 2 ;;
    esac
done
mvn -q test-compile
if [ $# -ge 3 ]; then
    java -Dfile.encoding=UTF-8 stubs/VersionServer.java target/stub-keystore.p12 changeit 443 "$@" &
    server=$!
    trap 'kill $server' EXIT
    for _ in $(seq 100); do
        (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
        sleep 0.2
    done
fi
mvn -q surefire:test -Dtest=Launcher "${props[@]}"
