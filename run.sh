#!/usr/bin/env bash
# Starts the MIDlet in a MicroEmulator window (240x320 large device, JSR-75 file system, file RMS)
# with the stand-ins of stubs/ and the BlueCove emulator server running. Under no display it
# starts Xvfb on :99 first.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="$(cat target/cp.txt):target/classes"
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 480x900x24 >/dev/null 2>&1 &
  export DISPLAY=:99
  sleep 1
fi
java -cp "$CP" prilavel.stubs.StandIns 8765 &
STANDINS=$!
java -cp "$CP" com.intel.bluetooth.rmi.Server &
BLUETOOTH=$!
trap 'kill $STANDINS $BLUETOOTH 2>/dev/null' EXIT
java -Dbluecove.stack=emulator -cp "$CP" org.microemu.app.Main \
  --device org/microemu/device/large/device.xml --impl org.microemu.cldc.file.FileSystem \
  --rms file --appclassloader system prilavel.com.MBook
