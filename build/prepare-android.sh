#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt) and makes R with
# final ids plus target/resources.ap_, which Robolectric reads (src/test/resources/com/android/tools).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -f "$d/AndroidManifest.xml" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
# Robolectric's androidx.test AARs: classes only, onto the test class path
mkdir -p "$T/test-classes"
for a in "$T"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo "$a" classes.jar -d "$T/test-aar-tmp" && unzip -qo "$T/test-aar-tmp/classes.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
  rm -rf "$T/test-aar-tmp"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"
