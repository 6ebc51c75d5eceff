#!/bin/bash
# Start command: builds if needed, starts the licence stand-in (stubs/LicenceServer.java), opens the game in
# MicroEmulator's window and stops the stand-in when the emulator closes. Without a display (DISPLAY unset)
# the emulator runs under xvfb-run.
set -e
cd "$(dirname "$0")"

if [ ! -f target/football.jar ] || [ -n "$(find src stubs pom.xml -newer target/football.jar | head -1)" ]; then
	mvn -B -q package -DskipTests
fi
if [ ! -f target/emulator.cp ] || [ pom.xml -nt target/emulator.cp ]; then
	mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.cp
fi

port=$(sed -n 's|^Subscription_ServerUrl: http://127.0.0.1:\([0-9]*\)/.*|\1|p' target/football.jad)
java stubs/LicenceServer.java "$port" &
licence=$!
trap 'kill $licence 2>/dev/null' EXIT
for i in $(seq 1 100); do
	(exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
	sleep 0.2
done

run=()
if [ -z "$DISPLAY" ]; then
	echo "DISPLAY is not set: running the emulator under xvfb-run"
	run=(xvfb-run -a)
fi
# the MIDlet from the built jar, its properties from the JAD (so it starts at once, without the emulator's list); the
# phone from emulator/phone/device.xml (the 176 x 205 screen, keys of their own for * and #)
"${run[@]}" java -cp "emulator:$(cat target/emulator.cp)" org.microemu.app.Main --quit --device phone/device.xml \
	--appclasspath target/football.jar com.ea.game.MainMIDlet --propertiesjad target/football.jad
