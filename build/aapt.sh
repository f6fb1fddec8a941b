#!/usr/bin/env bash
# Build step run by maven-antrun (phase generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes,
# runs aapt over the app's and the AARs' resources (R classes + resource apk) and writes
# Robolectric's test_config.properties.  $1 = framework-res.apk
set -eu
fw="$1"
base=$(pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r"
res=() pkgs=(com.jalrolix.core.res)
while IFS= read -r a; do
  d="${a%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -q -o "$a" -d "$d"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$t/classes" -x "META-INF/*" || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < <(find "$t/aar" -name '*.aar' 2>/dev/null | sort)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/app.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.jalrolix.dms.lite
P
