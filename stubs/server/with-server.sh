#!/usr/bin/env bash
# Runs a command with the local replacement server (LocalServer.java) up on this machine's
# loopback: makes a certificate for the code's host names (the app's JVM trusts it through
# target/local-server/trust.jks) and a hosts file that points those names at 127.0.0.1, starts the
# server on port 443, runs the command, then stops the server.
# With WITH_SERVER_TEST_USERS=<file>, the server also loads that users file (tests only).
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/local-server
hosts="publisher.example newsapp.example editions.example id.newspaper.example www.google-analytics.com newspaper.example digitaleditions.newspaper.example"
mkdir -p "$dir/classes"
if [ ! -f "$dir/trust.jks" ]; then
  san=$(printf 'dns:%s,' $hosts)dns:localhost
  keytool -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 3650 -dname CN=local-server -ext "SAN=$san" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias local -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias local -file "$dir/server.pem" -keystore "$dir/trust.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 $hosts" > "$dir/hosts"
javac -d "$dir/classes" stubs/server/LocalServer.java
java -cp "$dir/classes" LocalServer stubs/data 443 "$dir/server.p12" changeit ${WITH_SERVER_TEST_USERS:-} > "$dir/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do grep -q "LocalServer on" "$dir/server.log" 2>/dev/null && break; sleep 0.2; done
"$@"
