#!/usr/bin/env bash
# Puts into the local Maven repository the libraries that Maven Central serves only for a newer Java
# than this build's 17, taken from Debian's packages instead:
#   org.eclipse.swtchart (Central has only 1.1.0, built for Java 21) <- Debian libeclipse-swtchart-java 0.13.0-4
set -euo pipefail
repo=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null || echo "$HOME/.m2/repository")
[ -f "$repo/org/eclipse/swtchart/org.eclipse.swtchart/0.13.0-4/org.eclipse.swtchart-0.13.0-4.jar" ] && exit 0
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cd "$work"
apt-get download libeclipse-swtchart-java=0.13.0-4 >/dev/null 2>&1 || { apt-get update -qq; apt-get download libeclipse-swtchart-java=0.13.0-4; }
dpkg-deb -x libeclipse-swtchart-java_*.deb x
mvn -B -q install:install-file -Dfile=x/usr/share/java/org.eclipse.swtchart.jar \
  -DgroupId=org.eclipse.swtchart -DartifactId=org.eclipse.swtchart -Dversion=0.13.0-4 -Dpackaging=jar
