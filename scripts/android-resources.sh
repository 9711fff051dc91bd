#!/usr/bin/env bash
# Unpacks each AAR that the dependency plugin copied to target/aar (classes.jar and libs/*.jar into
# target/classes, or target/test-classes for test-only AARs), then makes R for the app package and
# for every library that has resources with Debian's aapt, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=() pkgs=()
for f in target/aar/*.aar; do
  n=$(basename "$f" .aar); d=target/aar/$n
  out=target/classes; case "$n" in androidx.test.*) out=target/test-classes;; esac
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "../$n.aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j"); done
    rm -rf target/classes/META-INF
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tribe.mytribe\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
