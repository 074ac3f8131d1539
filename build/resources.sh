#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path, runs aapt over the app's and the AARs' resources
# (R for every package the sources use R in, and target/resources.ap_), and writes Robolectric's test config.
set -euo pipefail
base=$1; t=$base/target
mkdir -p "$t/aar" "$t/aar-test" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # $1 folder of .aar files, $2 where to unpack, $3 where the classes go
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$2/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$3"; fi; done
  done
}
# target/classes starts afresh each build, so that no class of a file since left out or changed stays behind
rm -rf "$t/classes"; mkdir -p "$t/classes"
unpack "$t/aar-files" "$t/aar" "$t/classes"
unpack "$t/aar-test-files" "$t/aar-test" "$t/test-classes"
res=(-S "$base/src/main/res"); pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
while read -r p; do [ -n "$p" ] && pkgs+=("$p"); done < "$base/build/r-packages.txt"
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.yahoo.hkdeals
P
