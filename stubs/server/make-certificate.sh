#!/bin/sh
# Makes the stand-in server's self-signed TLS certificate (run from the project folder):
#   standin-tls.p12    its key pair, which the server reads (password "standin")
#   standin-trust.p12  the certificate alone, for the JVMs that call the server:
#     -Djavax.net.ssl.trustStore=stubs/server/standin-trust.p12 -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
#   standin-cert.pem   the certificate, e.g. for curl --cacert
# The names are the https hosts that the code names itself (routing, tiles, Twitter); stubs/server/hosts
# maps them to this machine.
set -e
cd "$(dirname "$0")"
rm -f standin-tls.p12 standin-trust.p12 standin-cert.pem
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 9000 \
	-dname "CN=routing.outdooractive.com, O=Stand-in server" \
	-ext "SAN=dns:routing.outdooractive.com,dns:s1.outdooractive.com,dns:s2.outdooractive.com,dns:s3.outdooractive.com,dns:s4.outdooractive.com,dns:api.twitter.com,dns:localhost,ip:127.0.0.1" \
	-keystore standin-tls.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -rfc -alias standin -keystore standin-tls.p12 -storetype PKCS12 -storepass standin -file standin-cert.pem
keytool -importcert -noprompt -alias standin -file standin-cert.pem -keystore standin-trust.p12 -storetype PKCS12 -storepass standin
