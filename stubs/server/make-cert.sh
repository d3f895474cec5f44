#!/bin/bash
# Stand-in for S3's HTTPS certificate: makes a throwaway self-signed certificate and key for the
# bucket host names, which stubs/server/s3.py serves with --cert/--key, and a truststore holding it,
# which the test JVM trusts through -Djavax.net.ssl.trustStore (pom.xml, surefire argLine).
#   bash stubs/server/make-cert.sh OUTPUT_DIR    -> OUTPUT_DIR/s3-cert.pem, s3-key.pem, s3-trust.p12
# The build makes them afresh in target/s3-tls before the tests; they are never committed.
set -euo pipefail
out="${1:?output directory}"
mkdir -p "$out"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=*.s3.amazonaws.com" \
    -addext "subjectAltName=DNS:*.s3.amazonaws.com,DNS:*.s3-eu-west-1.amazonaws.com,DNS:*.s3-us-west-1.amazonaws.com,DNS:s3.amazonaws.com" \
    -keyout "$out/s3-key.pem" -out "$out/s3-cert.pem" 2>/dev/null
rm -f "$out/s3-trust.p12"
keytool -importcert -noprompt -alias s3-stub -file "$out/s3-cert.pem" \
    -keystore "$out/s3-trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
