#!/usr/bin/env bash
# Unpacks each AAR that the dependency plugin copied to $T/aar (classes.jar and libs/*.jar into
# $T/classes, or $T/test-classes for test-only AARs), then makes R for the app package and
# for every library that has resources with Debian's aapt, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}   # the build directory
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  out=$T/classes; case "$n" in androidx.test.*) out=$T/test-classes;; esac
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "../$n.aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (j=$(realpath "$j"); cd $out && jar xf "$j"); done
    rm -rf $T/classes/META-INF
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tribe.mytribe\n' \
  "$PWD/src/main/AndroidManifest.xml" "$(cd "$T" && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
