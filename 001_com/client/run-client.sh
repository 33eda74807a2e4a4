#!/usr/bin/env bash
# Starts the NMP desktop client in its Eclipse 4 host (Equinox with the e4 workbench).
#
# Lays out 001_com/target/e4client:
#   plugins/BrivaNo/          the client as one directory bundle: META-INF/MANIFEST.MF (client/MANIFEST.MF with a
#                             Bundle-ClassPath listing target/classes and the runtime jars of target/classpath.txt),
#                             plugin.xml, Application.e4xmi, icons/ and images/ from target/classes
#   plugins/<wrappers>/       bundles made here for plain jars the host needs as bundles (batik-css and its jars as
#                             org.apache.batik.css, javax.inject) or whose manifest asks for more than they use
#                             (commons-jxpath)
#   configuration/config.ini  the framework and the bundles to install (reference:file:)
# and launches org.eclipse.equinox.launcher with the product BrivaNo.product (application BrivaNo.application).
#
# Needs: a built 001_com (target/classes) and target/classpath.txt
#   (mvn -B -q -pl 001_com dependency:build-classpath -Dmdep.outputFile=target/classpath.txt);
#   the host bundles in $NMP_HOST_BUNDLES (default 001_com/target/e4host), fetched here with Maven from
#   client/host-pom.xml when that folder is missing.
# Runs in the current folder when it holds product.ini (the product's class and variant: the Enterprise variant
# starts the client of a running NMP server, the others the standalone NMP), else in src/main/resources.
# Arguments are passed on to the client; -l <login> -p <password> -ip <address> are read by the standalone client only
# (NmpV2Init): the client of a server (NmpV2ClientInit) takes none and asks for its server and login.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
m=$(dirname "$here")                       # 001_com
classes=$m/target/classes
cpfile=$m/target/classpath.txt
host=${NMP_HOST_BUNDLES:-$m/target/e4host}
out=$m/target/e4client

[ -d "$classes/brivano" ] || { echo "run-client: $classes is not built (mvn -B install)"; exit 2; }
[ -s "$cpfile" ] || { echo "run-client: $cpfile missing (mvn -B -q -pl 001_com dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)"; exit 2; }
if [ ! -d "$host" ]; then
  mvn -B -q -f "$here/host-pom.xml" dependency:copy-dependencies -DoutputDirectory="$host"
fi

bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }
# packages (folders holding classes) of the given jars, as an Export-Package list with the given version
packages() {
  local v=$1; shift
  for j in "$@"; do unzip -Z1 "$j" '*.class' 2>/dev/null; done | sed -n 's#/[^/]*\.class$##p' | grep -v '^META-INF' |
    sort -u | tr / . | sed "s/\$/;version=\"$v\"/" | paste -sd, | sed 's/,/,\n /g'
}
# a directory bundle wrapping plain jars: wrap <name> <version> <jar>...
wrap() {
  local name=$1 v=$2; shift 2
  local d=$out/plugins/$name
  mkdir -p "$d/META-INF" "$d/lib"
  local cp=""
  for j in "$@"; do ln -sf "$j" "$d/lib/$(basename "$j")"; cp="$cp${cp:+,\n }lib/$(basename "$j")"; done
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nBundle-ClassPath: %b\nExport-Package: %s\nDynamicImport-Package: *\n' \
    "$name" "$v" "$cp" "$(packages "$v" "$@")" > "$d/META-INF/MANIFEST.MF"
  bundles="$bundles,reference:file:$d"
}

rm -rf "$out"
mkdir -p "$out/configuration" "$out/plugins"
bundles=""
framework="" launcher="" plain=()
for j in "$host"/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-[0-9]*) framework=$j; continue ;;
    org.eclipse.equinox.launcher-[0-9]*) launcher=$j; continue ;;
  esac
  n=$(bsn "$j")
  if [ -z "$n" ]; then plain+=("$j"); continue; fi
  case "$n" in
    # its manifest requires servlet, JSP and JDOM packages the e4 model never uses
    org.apache.commons.jxpath) wrap org.apache.commons.jxpath 1.3.0 "$j" ;;
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) bundles="$bundles,reference:file:$j@2:start" ;;
    org.eclipse.core.runtime) bundles="$bundles,reference:file:$j@start" ;;
    *) bundles="$bundles,reference:file:$j" ;;
  esac
done
[ -n "$framework" ] && [ -n "$launcher" ] || { echo "run-client: no org.eclipse.osgi or launcher jar in $host"; exit 2; }
# the css engine requires bundle org.apache.batik.css and package org.w3c.css.sac: batik and its jars as one bundle
[ ${#plain[@]} -gt 0 ] && wrap org.apache.batik.css 1.17.0 "${plain[@]}"

# the client bundle: its classes and runtime jars; the host's own bundles are wired, not embedded
b=$out/plugins/BrivaNo
mkdir -p "$b/META-INF" "$b/lib"
ln -s "$classes" "$b/classes"
for f in plugin.xml Application.e4xmi icons images; do ln -s "$classes/$f" "$b/$f"; done
cp="classes/"
for j in $(tr ':' '\n' < "$cpfile" | grep '\.jar$'); do
  case "$j" in
    */org/eclipse/platform/*|*/org/eclipse/emf/*|*/org/osgi/*|*/org/apache/felix/*|*/jakarta/inject/*|*/jakarta/annotation/*) continue ;;
    */javax.inject-1.jar) wrap javax.inject 1.0.0 "$j"; continue ;;
    */javax.annotation-api-*.jar) bundles="$bundles,reference:file:$j"; continue ;;
  esac
  [ -e "$j" ] || continue
  l=$(basename "$j"); [ -d "$j" ] && l=$(echo "$j" | tr / _)
  ln -sf "$j" "$b/lib/$l"; cp="$cp,\n lib/$l"
done
{ sed '/^$/d' "$here/MANIFEST.MF"; printf 'Bundle-ClassPath: %b\n' "$cp"; } > "$b/META-INF/MANIFEST.MF"
bundles="$bundles,reference:file:$b@start"

cat > "$out/configuration/config.ini" <<EOF
osgi.framework=file\:$framework
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.product=BrivaNo.product
eclipse.application=BrivaNo.application
EOF

[ -f product.ini ] || cd "$m/src/main/resources"
exec java -jar "$launcher" -install "$out" -configuration "$out/configuration" -data "$out/workspace" \
  -product BrivaNo.product -application BrivaNo.application -consoleLog "$@"
