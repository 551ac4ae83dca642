#!/usr/bin/env bash
# Starts the program: builds it, starts the server stand-in on this machine (port $PORT, data in
# run/server), then runs the app in Robolectric as Android would, pointed at it by -Dhost/-Dport.
# Each screen reached is printed and drawn into run/screens/*.png; the server's console is run/server.log.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8123}
mkdir -p run/screens
rm -f run/screens/*.png
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test > /dev/null
java -cp "target/classes:$(cat target/cp.txt)" -Ddata=run/server memo.server.MemoServer "$PORT" < /dev/null > run/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=StartProgram -Dhost=127.0.0.1 -Dport="$PORT"
echo "screens: $(ls run/screens)"
