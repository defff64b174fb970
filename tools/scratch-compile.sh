#!/usr/bin/env bash
# Scratch compile of the files still in pending/ (part C): copies this tree to a scratch folder,
# moves every pending/ file into src/main/java there (the repeats named in the README stay out)
# and runs the Maven compile.
# Usage: tools/scratch-compile.sh <log>
set -u
log=$(readlink -f "$1")
src=$(cd "$(dirname "$0")/.." && pwd); tmp=$(mktemp -d)
(cd "$src" && tar --exclude=./target --exclude=./.git -cf - .) | (cd "$tmp" && tar xf -)
cd "$tmp"
for f in app/gift/GiftApi.2.kt app/hero/flow/HostMusicApi.1.kt app/hero/flow/HostMusicApi.2.kt \
    app/hero/flow/HostMusicApi.3.kt app/hero/flow/HostMusicApi.4.kt \
    app/hero/decorate/RoomDecorateRepository.2.kt; do rm -f "pending/$f"; done
cp -r pending/* src/main/java/
mvn -q -B -o compile > "$log" 2>&1
sed -i "s|file://$tmp/src/main/java/||; s|$tmp/src/main/java/||" "$log"
echo "Kotlin errors: $(grep -cE '^\[ERROR\] [^ ]+\.kt:[0-9]+:[0-9]+ ' "$log")"
echo "javac errors:  $(grep -E '^\[ERROR\] [^ ]+\.java:\[[0-9]+,[0-9]+\]' "$log" | sort -u | wc -l)"
rm -rf "$tmp"
