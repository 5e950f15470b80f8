#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator (240x320, the project's descriptor).
# Extra arguments go to the emulator, e.g. --rms memory. With no display, it runs under xvfb-run.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cmd=(java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main
     --resizableDevice 240 320 --propertiesjad dcdistrict.jad "$@" DCDistrict)
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a "${cmd[@]}"
fi
exec "${cmd[@]}"
