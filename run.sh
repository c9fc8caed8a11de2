#!/usr/bin/env bash
# Starts the mod in the host stand-in and prints what it did (see README, "Start"):
#   ./run.sh [--loader fabric|neoforge] [--ticks N] [--gameDir DIR] [--world NAME] [-Dname=value ...]
set -euo pipefail
cd "$(dirname "$0")"
for jdk in "${JAVA_HOME:-}" /usr/lib/jvm/temurin-25-jdk-amd64 /usr/lib/jvm/temurin-25-jdk-arm64; do
    if [ -n "$jdk" ] && [ -x "$jdk/bin/java" ]; then export JAVA_HOME="$jdk"; break; fi
done
jvm=() args=()
for a in "$@"; do case "$a" in -D*) jvm+=("$a") ;; *) args+=("$a") ;; esac; done
mvn -q -B -ntp compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeScope=runtime
exec "$JAVA_HOME/bin/java" -Xshare:off --enable-native-access=ALL-UNNAMED -Djava.system.class.loader=launcher.boot.GameClassLoader \
    ${jvm[@]+"${jvm[@]}"} -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main ${args[@]+"${args[@]}"}
