#!/usr/bin/env bash
# Starts the stand-in YouTube server from stubs/ and the app under Robolectric (its host here),
# prints what the app's three main pages show, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
java stubs/server/YouTubeStandIn.java "$port" stubs/server &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmusic.api.base_url="http://127.0.0.1:$port/" | sed -n '/^== Page/,/^\[INFO\] Tests run/p'
