#!/usr/bin/env bash
# Builds and starts the Eclipse IDE workbench with both plug-ins and the stand-ins in stubs/.
#   ./workbench.sh build            build every module (Maven, Temurin 25 JDK)
#   ./workbench.sh start [WORKSPACE] start the workbench (default workspace: target/workspace)
#   ./workbench.sh test             build, then run the tests inside the started workbench
# It uses the display it finds in DISPLAY, or starts Xvfb on :99.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here"
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export PATH="$JAVA_HOME/bin:$PATH"

build() { mvn -B -q install -DskipTests; }

run() { # run WORKSPACE [extra bundle jars...]
  local ws=$1 conf=$here/target/configuration list=() j entry
  shift
  for j in runtime/target/bundles/*.jar runtime/batik-css/target/*.jar stubs/*/target/*.jar 00*/target/*.jar "$@"; do
    [[ $j == */org.eclipse.osgi-* ]] && continue
    [[ $(unzip -p "$j" META-INF/MANIFEST.MF) == *Bundle-SymbolicName* ]] || continue
    entry="reference\:file\:$here/$j"
    case $(basename "$j") in
      org.apache.felix.scr-*) entry+="@1\:start" ;;
      org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entry+="@2\:start" ;;
      org.eclipse.core.runtime-*) entry+="@start" ;;
    esac
    list+=("$entry")
  done
  mkdir -p "$conf"
  { echo "osgi.bundles=$(IFS=,; echo "${list[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
    echo "osgi.instance.area.default=$ws"; } > "$conf/config.ini"
  if [ -z "${DISPLAY:-}" ]; then
    Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
    export DISPLAY=:99
    sleep 2
  fi
  java $JAVA_OPTS_EXTRA -jar runtime/target/bundles/org.eclipse.osgi-*.jar -configuration "file:$conf" -data "$ws" -consoleLog -clean
}

JAVA_OPTS_EXTRA=""
case "${1:-start}" in
  build) build ;;
  start) run "${2:-$here/target/workspace}" ;;
  test)
    build
    rm -rf target/test-workspace
    JAVA_OPTS_EXTRA="-Dreqtests.run=true -Dreqtests.examples=$here/examples"
    run "$here/target/test-workspace" tests/target/*.jar ;;
  *) echo "usage: $0 build|start [WORKSPACE]|test" >&2; exit 2 ;;
esac
